/*
 * Logs in as a student and walks the four message lists reached from the message tab, checking
 * each list's title and message count, then opens one message's detail screen.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.MessageActActivity;
import org.ixrelia.jkxy.view.MessageDetailActivity;
import org.ixrelia.jkxy.view.MessageDormActivity;
import org.ixrelia.jkxy.view.MessageStudyActivity;
import org.ixrelia.jkxy.view.MessageSystemActivity;

public class MessageTest extends ServerTestBase {

    /**
     * Opens one list from the message tab: it clicks the row on main, launches the intent that
     * click starts, checks the title, and waits until the given number of messages has loaded. The
     * main screen stays built, so the next call can click another row on it.
     */
    private Activity open(MainActivity main, int row, Class<?> screen, String title, int messages)
            throws Exception {
        click(main, row);
        Activity list = launch(waitForStarted(main, screen));
        assertEquals(title, text(list, R.id.tv_top_title));
        waitForRows((ListView) list.findViewById(R.id.message_lv_list), messages);
        return list;
    }

    @Test
    public void eachKindListsTheUsersMessagesAndOpensDetail() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_message);
        Activity study = open(main, R.id.rl_message_study, MessageStudyActivity.class, "学风通报", 3);
        open(main, R.id.rl_message_dorm, MessageDormActivity.class, "寝风通报", 2);
        open(main, R.id.rl_message_act, MessageActActivity.class, "活动消息", 2);
        open(main, R.id.rl_message_system, MessageSystemActivity.class, "系统消息", 2);

        ListView list = (ListView) study.findViewById(R.id.message_lv_list);
        // Row 1, the second study message, opens the detail screen, which shows that message's
        // title, send time and content.
        tapRow(list, 1);
        Activity detail = launch(waitForStarted(study, MessageDetailActivity.class));
        assertEquals("消息-详情页面", text(detail, R.id.tv_top_title));
        assertEquals("3月学风检查通报", text(detail, R.id.message_detail_title));
        assertEquals("2016-04-01 16:00", text(detail, R.id.message_detail_sendTime));
        assertTrue(text(detail, R.id.message_detail_content).contains("计科1302班出勤率最高"));
    }
}
