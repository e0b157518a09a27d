/*
 * Covers record keeping: which entries the + popup on the main screen offers to each role, where
 * those entries lead, adding study and dorm records for a chosen student, and querying those
 * records with filters. Accounts log in through ServerTestBase, and each role sees a different set
 * of popup sections. Adding a record walks from a selection screen to a student list and then to a
 * record form. The form validates its fields in a fixed order, and a successful save ends on the
 * day's record list. The query tests run without a login and narrow their results by spinner
 * choices, name, student number and day.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.DormAddActivity;
import org.ixrelia.jkxy.view.DormAddRecordActivity;
import org.ixrelia.jkxy.view.DormChaActivity;
import org.ixrelia.jkxy.view.DormChaTodayActivity;
import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.NoteActivity;
import org.ixrelia.jkxy.view.StudyAddActivity;
import org.ixrelia.jkxy.view.StudyAddRecordActivity;
import org.ixrelia.jkxy.view.StudyChaActivity;
import org.ixrelia.jkxy.view.StudyChaTodayActivity;

public class RecordTest extends ServerTestBase {

    /** Taps the + button; returns the sections the popup shows, or the toast when none opens. */
    private static String plus(MainActivity main) {
        // The toast is cleared first so that an older toast cannot be returned when no popup
        // opens.
        ShadowToast.reset();
        click(main, R.id.toggle_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup from an earlier call may still be the latest one, which is why each popup is
        // dismissed before returning. A dismissed popup fails isShowing, so the toast is read
        // instead, possibly null.
        if (popup == null || !popup.isShowing()) {
            return ShadowToast.getTextOfLatestToast();
        }
        View content = popup.getContentView();
        String sections = "";
        // ids and names are parallel arrays, and sections are listed in this order. For example,
        // with the master and note sections visible the result is master note.
        int[] ids = { R.id.master_layout, R.id.study_layout, R.id.dorm_layout, R.id.note_layout };
        String[] names = { "master", "study", "dorm", "note" };
        for (int i = 0; i < ids.length; i++) {
            if (content.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                sections += sections.isEmpty() ? names[i] : " " + names[i];
            }
        }
        popup.dismiss();
        return sections;
    }

    private static MainActivity mainAs(String username) throws Exception {
        // Every test account uses the password 123456.
        return launch(login(username, "123456"));
    }

    @Test
    public void plusPopupShowsEntriesByRole() throws Exception {
        // Logged out, the + button shows a no-permission toast; xsh01 gets a failure to read its
        // permissions, and guest gets the visitor refusal. The other accounts get a popup whose
        // sections follow their role: master and note for admin and xshzx, note for the student,
        // study for xxb01 and dorm for sgb01.
        assertEquals("暂无权限", plus(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals("用户权限获取失败……", plus(mainAs("xsh01")));
        assertEquals("访客用户无操作权限", plus(mainAs("guest")));
        assertEquals("master note", plus(mainAs("admin")));
        assertEquals("master note", plus(mainAs("xshzx")));
        assertEquals("note", plus(mainAs("201300101")));
        assertEquals("study", plus(mainAs("xxb01")));
        assertEquals("dorm", plus(mainAs("sgb01")));
    }

    @Test
    public void popupEntriesOpenTheirScreens() throws Exception {
        // Rows are grouped by account, and each row gives an entry id and the screen that entry
        // must start.
        Object[][] entries = {
                { "admin", R.id.master_study_add_record, StudyAddActivity.class },
                { "admin", R.id.master_study_cha_record, StudyChaActivity.class },
                { "admin", R.id.master_dorm_add_record, DormAddActivity.class },
                { "admin", R.id.master_dorm_cha_record, DormChaActivity.class },
                { "admin", R.id.note_common, NoteActivity.class },
                { "xxb01", R.id.study_add_record, StudyAddActivity.class },
                { "xxb01", R.id.study_cha_record, StudyChaActivity.class },
                { "xxb01", R.id.study_note, NoteActivity.class },
                { "sgb01", R.id.dorm_add_record, DormAddActivity.class },
                { "sgb01", R.id.dorm_cha_record, DormChaActivity.class },
                { "sgb01", R.id.dorm_note, NoteActivity.class } };
        MainActivity main = null;
        for (int i = 0; i < entries.length; i++) {
            // A new login happens only when the account differs from the previous row, so rows of
            // one account must stay next to each other. For example, row 5 switches from admin to
            // xxb01 and logs in again.
            if (i == 0 || !entries[i][0].equals(entries[i - 1][0])) {
                main = mainAs((String) entries[i][0]);
            }
            // The popup is opened afresh for each entry, and idle runs the click's queued work
            // before the started screen is looked up.
            click(main, R.id.toggle_btn);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById((Integer) entries[i][1]).performClick();
            idle();
            waitForStarted(main, (Class<?>) entries[i][2]);
        }
    }

    @Test
    public void studyRecordIsAddedForAClassStudentAndListedToday() throws Exception {
        login("xxb01", "123456");
        StudyAddActivity add = Robolectric.buildActivity(StudyAddActivity.class).setup().get();
        Spinner classes = (Spinner) add.findViewById(R.id.study_add_class);
        // The spinner has four entries with the prompt selected first, and submitting while the
        // prompt is still selected asks for a class.
        assertEquals(4, classes.getCount());
        assertEquals("请选择班级", classes.getSelectedItem().toString());
        click(add, R.id.study_add_rl_submit);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        select(add, R.id.study_add_class, 2);
        click(add, R.id.study_add_rl_submit);
        // The class at position 2 lists three students, and row 1 is 马超.
        ListView students = (ListView) add.findViewById(R.id.study_add_lv_result);
        waitForRows(students, 3);
        tapRow(students, 1);

        StudyAddRecordActivity record = launch(waitForStarted(add, StudyAddRecordActivity.class));
        assertEquals("马超", text(record, R.id.study_record_realname));
        click(record, R.id.tv_top_save);
        // The form checks reason, then week, then lesson; the remark is optional.
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        select(record, R.id.study_record_reason, 2);
        click(record, R.id.tv_top_save);
        assertEquals("请选择周次", ShadowToast.getTextOfLatestToast());
        select(record, R.id.study_record_period, 15);
        click(record, R.id.tv_top_save);
        assertEquals("请选择课次", ShadowToast.getTextOfLatestToast());
        select(record, R.id.study_record_lesson, 2);
        type(record, R.id.study_record_remark, "未请假");
        click(record, R.id.tv_top_save);

        StudyChaTodayActivity today = launch(waitForStarted(record, StudyChaTodayActivity.class));
        ListView listed = (ListView) today.findViewById(R.id.jkxy_study_cha_list_today);
        waitForRows(listed, 1);
        View row = listed.getAdapter().getView(0, null, listed);
        assertEquals("马超", text(row, R.id.study_cha_user_name));
        // The listed row shows each choice as text: reason position 2 as 旷课, week position 15 as
        // 第十五周, and lesson position 2 as 0102.
        assertEquals("旷课", text(row, R.id.study_cha_reason));
        assertEquals("第十五周", text(row, R.id.study_cha_period));
        assertEquals("0102", text(row, R.id.study_cha_lesson));
        // The top-bar button on today's list goes back to adding records.
        click(today, R.id.tv_top_save);
        waitForStarted(today, StudyAddActivity.class);
    }

    @Test
    public void unknownTokenOnSaveAsksToLogInAgain() throws Exception {
        // The record form's intent is captured while logged in. After server.reset(), saving is
        // refused with a prompt to log in again and LoginActivity opens, while the studyRecords
        // table keeps its 6 rows.
        Intent recordIntent = firstStudentRecord();
        server.reset();
        StudyAddRecordActivity record = launch(recordIntent);
        select(record, R.id.study_record_reason, 1);
        select(record, R.id.study_record_period, 3);
        select(record, R.id.study_record_lesson, 1);
        click(record, R.id.tv_top_save);
        waitForToast("请重新登录后再添加!");
        waitForStarted(record, LoginActivity.class);
        assertEquals(6, server.table("studyRecords").size());
    }

    @Test
    public void studyRecordQueryNeedsClassAndNarrowsByNameNumberAndDay() {
        // Runs with no login.
        StudyChaActivity query = Robolectric.buildActivity(StudyChaActivity.class).setup().get();
        ListView list = (ListView) query.findViewById(R.id.study_cha_lv_result);
        click(query, R.id.study_cha_rl_submit);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // A class is required. Class 1 has three records, and the name fragment 孙 narrows them to
        // one.
        select(query, R.id.study_cha_class, 1);
        click(query, R.id.study_cha_rl_submit);
        waitForRows(list, 3);
        type(query, R.id.study_cha_name, "孙");
        click(query, R.id.study_cha_rl_submit);
        waitForRows(list, 1);
        type(query, R.id.study_cha_name, "");
        type(query, R.id.study_cha_sno, "201300104");
        // The toast is reset so that the awaited success toast must come from this submit, which
        // finds one record by student number.
        ShadowToast.reset();
        click(query, R.id.study_cha_rl_submit);
        waitForToast("学风记录查询成功");
        assertEquals(1, list.getAdapter().getCount());
        type(query, R.id.study_cha_sno, "");
        ((TextView) query.findViewById(R.id.study_cha_record_day)).setText("2016-03-15");
        click(query, R.id.study_cha_rl_submit);
        waitForRows(list, 2);
    }

    @Test
    public void dormRecordIsAddedForARoomStudentAndListedToday() throws Exception {
        login("sgb01", "123456");
        DormAddActivity add = Robolectric.buildActivity(DormAddActivity.class).setup().get();
        click(add, R.id.dorm_add_rl_submit);
        assertEquals("请选择楼栋", ShadowToast.getTextOfLatestToast());
        // The building is required first. Choosing position 1 for building, floor and room lists
        // two students, and row 1 is 冯程 in room 2A101.
        select(add, R.id.dorm_add_buildings, 1);
        select(add, R.id.dorm_add_floors, 1);
        select(add, R.id.dorm_add_number, 1);
        click(add, R.id.dorm_add_rl_submit);
        ListView students = (ListView) add.findViewById(R.id.dorm_add_lv_result);
        waitForRows(students, 2);
        tapRow(students, 1);

        DormAddRecordActivity record = launch(waitForStarted(add, DormAddRecordActivity.class));
        assertEquals("冯程", text(record, R.id.dorm_record_realname));
        assertEquals("2A101", text(record, R.id.dorm_record_address));
        click(record, R.id.tv_top_save);
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        // Reason is checked before week, and reason position 1 is listed as 卫生差.
        select(record, R.id.dorm_record_reason, 1);
        click(record, R.id.tv_top_save);
        assertEquals("请选择周次", ShadowToast.getTextOfLatestToast());
        select(record, R.id.dorm_record_period, 15);
        click(record, R.id.tv_top_save);

        DormChaTodayActivity today = launch(waitForStarted(record, DormChaTodayActivity.class));
        ListView listed = (ListView) today.findViewById(R.id.jkxy_dorm_cha_list_today);
        waitForRows(listed, 1);
        View row = listed.getAdapter().getView(0, null, listed);
        assertEquals("冯程", text(row, R.id.dorm_cha_user_name));
        assertEquals("卫生差", text(row, R.id.dorm_cha_reason));
        click(today, R.id.tv_top_save);
        waitForStarted(today, DormAddActivity.class);
    }

    @Test
    public void dormRecordQueryNeedsFullRoomAndNarrowsByNameNumberAndDay() {
        DormChaActivity query = Robolectric.buildActivity(DormChaActivity.class).setup().get();
        ListView list = (ListView) query.findViewById(R.id.dorm_cha_lv_result);
        click(query, R.id.dorm_cha_rl_submit);
        // Submitting with no building lists five records. Once a building is chosen, the floor and
        // then the room number become required.
        waitForRows(list, 5);
        select(query, R.id.dorm_cha_buildings, 1);
        click(query, R.id.dorm_cha_rl_submit);
        assertEquals("请选择楼层", ShadowToast.getTextOfLatestToast());
        select(query, R.id.dorm_cha_floors, 1);
        click(query, R.id.dorm_cha_rl_submit);
        assertEquals("请选择房号", ShadowToast.getTextOfLatestToast());
        select(query, R.id.dorm_cha_number, 1);
        click(query, R.id.dorm_cha_rl_submit);
        // The full room gives two records, and the name fragment 冯 narrows them to one.
        waitForRows(list, 2);
        type(query, R.id.dorm_cha_name, "冯");
        click(query, R.id.dorm_cha_rl_submit);
        waitForRows(list, 1);
        type(query, R.id.dorm_cha_name, "");
        type(query, R.id.dorm_cha_sno, "201300102");
        ((TextView) query.findViewById(R.id.dorm_cha_record_day)).setText("2016年03月22日");
        ShadowToast.reset();
        click(query, R.id.dorm_cha_rl_submit);
        waitForToast("寝风记录查询成功");
        assertEquals(1, list.getAdapter().getCount());
        ((TextView) query.findViewById(R.id.dorm_cha_record_day)).setText("2016-04-07");
        click(query, R.id.dorm_cha_rl_submit);
        waitForToast("暂无数据");
    }
}
