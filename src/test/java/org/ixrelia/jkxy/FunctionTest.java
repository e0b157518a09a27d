/*
 * Tests the function tab: the ad carousel, the tiles that need a login, and the timetable and
 * score screens. Tile taps while logged out are expected to start the login screen. Score queries
 * are narrowed first by semester and then by course name, and each step is checked by row count.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.FunctionScoreActivity;
import org.ixrelia.jkxy.view.FunctionTimetableActivity;
import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.MainActivity;

public class FunctionTest extends ServerTestBase {

    @Test
    public void functionTabShowsAdsAndSendsLoggedOutTilesToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layout_function);
        assertEquals("功能", text(main, R.id.main_top_title));
        // The test reads the ad view's first child as its ViewPager.
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.function_ad_view)).getChildAt(0);
        // Polls until the pager has an adapter holding three pages.
        waitFor("three ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);
        // Lets queued layout work run so the pager has child pages to click.
        idle();
        ads.getChildAt(0).performClick();
        // The click toast ends with the tapped ad's title.
        assertEquals("谢谢观赏，position->学风建设月", ShadowToast.getTextOfLatestToast());

        click(main, R.id.function_timetable);
        waitForStarted(main, LoginActivity.class);
        click(main, R.id.function_scorerecord);
        waitForStarted(main, LoginActivity.class);
        // After logging in, the same tile opens the timetable instead.
        login("201300101", "123456");
        click(main, R.id.function_timetable);
        waitForStarted(main, FunctionTimetableActivity.class);
        main.findViewById(R.id.function_addmore).performClick();
        waitForToast("更多功能正在开发，敬请期待！");
    }

    @Test
    public void loggedInTilesOpenTimetableAndScores() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_function);
        click(main, R.id.function_timetable);
        FunctionTimetableActivity timetable = launch(waitForStarted(main, FunctionTimetableActivity.class));
        ListView courses = (ListView) timetable.findViewById(R.id.timetable_lv_result);
        // Six course rows are expected, and the first is 操作系统 on 星期一.
        waitForRows(courses, 6);
        ViewGroup first = (ViewGroup) courses.getAdapter().getView(0, null, courses);
        assertEquals("星期一", text(first, R.id.timetable_tv_week));
        assertEquals("操作系统", text(first, R.id.timetable_tv_kcname));

        click(main, R.id.function_scorerecord);
        waitForStarted(main, FunctionScoreActivity.class);
        // Taps the tile again and switches to the home tab at once, expecting no further activity
        // to start.
        main.findViewById(R.id.function_timetable).performClick();
        click(main, R.id.layout_index);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scoresFilterBySemesterAndCourse() {
        login("201300101", "123456");
        FunctionScoreActivity scores = Robolectric.buildActivity(FunctionScoreActivity.class).setup().get();
        ListView list = (ListView) scores.findViewById(R.id.score_lv_result);
        // The default filters return nine scores.
        click(scores, R.id.score_rl_submit);
        waitForRows(list, 9);

        ((Spinner) scores.findViewById(R.id.score_spinner_semester)).setSelection(3);
        // Semester entry 3 was just selected; running pending work puts the selection into effect
        // before submitting, which should narrow the list to three rows.
        idle();
        click(scores, R.id.score_rl_submit);
        waitForRows(list, 3);
        // A partial course name matches one course, scored 93.
        type(scores, R.id.score_et_kcname, "操作");
        click(scores, R.id.score_rl_submit);
        waitForRows(list, 1);
        assertEquals("93", text(list.getAdapter().getView(0, null, list), R.id.score_tv_kcscore));

        type(scores, R.id.score_et_kcname, "高等数学");
        click(scores, R.id.score_rl_submit);
        // A query with no results shows "暂无数据" and leaves the list empty rather than showing the
        // previous row.
        waitForToast("暂无数据");
        assertTrue(list.getAdapter().isEmpty());
    }
}
