/*
 * Tests the two pages of the home tab: news with paged loading and a detail screen, and the
 * activities list with its empty state. Pages are reached through the fragments held by the home
 * ViewPager. Each test waits on row counts or visibility while data arrives from the test server.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.IndexTipDetailActivity;
import org.ixrelia.jkxy.view.MainActivity;

public class IndexTest extends ServerTestBase {

    /** The home tab's page: 0 学院公告, 1 校园活动. */
    private static View page(MainActivity main, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; a page
        // that has not been created yet gives null here.
        Fragment page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.index_viewpager + ":" + position);
        return page.getView();
    }

    @Test
    public void moreNewsFiveAtATimeUntilNoMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View news = page(main, 0);
        ListView list = (ListView) news.findViewById(R.id.lv_state);
        // Twelve news rows load in steps: 5, then 10, then the last 2.
        waitForRows(list, 5);
        TextView more = (TextView) news.findViewById(R.id.tv_moredata);
        more.performClick();
        waitForRows(list, 10);
        more.performClick();
        waitForRows(list, 12);
        // After the short last page, the button reads "没有更多的记录" and is disabled.
        assertEquals("没有更多的记录", more.getText().toString());
        assertFalse(more.isEnabled());
        // There are exactly 12 rows, so no page was added twice.
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void newsItemOpensDetailWithItsPictureAndCountsTheClick() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) page(main, 0).findViewById(R.id.lv_state);
        waitForRows(list, 5);
        // Tapping the fourth row is expected to count a click on news id 10, which raises its
        // clickTotal to 202.
        tapRow(list, 3);
        Intent detail = waitForStarted(main, IndexTipDetailActivity.class);
        waitFor("click counted", () -> "202".equals(server.table("news").stream()
                .filter(row -> row.get("id").equals("10")).findFirst().get().get("clickTotal")));

        IndexTipDetailActivity screen = launch(detail);
        assertEquals("学院公告-详情页面", text(screen, R.id.tv_top_title));
        assertEquals("图书馆开展“书香校园”读书月活动", text(screen, R.id.tip_detail_title));
        // The detail shows 201 while the server holds 202 after the tap.
        assertEquals("201", text(screen, R.id.tip_detail_clickTotal));
        assertEquals("来源：图书馆", text(screen, R.id.tip_detail_srcFrom));
        assertEquals("2016-04-23 10:00", text(screen, R.id.tip_detail_addTime));
        CharSequence content = ((TextView) screen.findViewById(R.id.tip_detail_content)).getText();
        assertTrue(content.toString().contains("图书馆开展“书香校园”读书月活动"));
        // The content keeps one ImageSpan whose source is the picture's path on the server rather
        // than a full URL.
        ImageSpan[] pictures = ((Spanned) content).getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        assertEquals("/jkxy-web-admin/upload/news1.png", pictures[0].getSource());
    }

    @Test
    public void activitiesListPagesAndTappingSaysNoMobileService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.index_tab_act).performClick();
        ListView list = (ListView) page(main, 1).findViewById(R.id.lv_state);
        waitForRows(list, 5);
        // The tab click also marks the activities tab as selected.
        assertTrue(main.findViewById(R.id.index_tab_act).isSelected());
        tapRow(list, 0);
        assertEquals("暂不提供移动端活动服务。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noActivitiesShowsEmptyNotice() {
        // The table is cleared before launch so the first load finds no activities.
        server.table("activities").clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View activities = page(main, 1);
        waitFor("empty notice", () -> activities.findViewById(R.id.act_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关活动", text(activities, R.id.tv_content));
        // The empty notice replaces the list, which is hidden with GONE.
        assertEquals(View.GONE, activities.findViewById(R.id.lv_state).getVisibility());
    }
}
