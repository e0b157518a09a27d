/*
 * Covers a logged-in student's note list and note editor: validation and saving of a new note, the
 * save error path, and deleting and editing through a row's context menu. Each change is checked
 * both on screen and in the server's notes table. The top-bar save button on the list opens the
 * editor, and a successful save starts a fresh list screen. That is why the tests follow the
 * started intents rather than keep using the first list.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.NoteActivity;
import org.ixrelia.jkxy.view.NoteOpActivity;

public class NoteTest extends ServerTestBase {

    /** Long-presses a row and picks an entry of the context menu. */
    private static void longPressAndPick(ListView list, int position, String entry) {
        // The context menu appears as an AlertDialog, so after idling it is taken as the latest
        // dialog. Entries are matched by their text, and a missing entry fails with an
        // AssertionError naming it.
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                tapRow(items, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    @Test
    public void newNoteNeedsTitleAndContentThenIsListed() throws Exception {
        login("201300101", "123456");
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.jkxy_note_list);
        // The student starts with two notes.
        waitForRows(list, 2);
        click(notes, R.id.tv_top_save);
        NoteOpActivity op = launch(waitForStarted(notes, NoteOpActivity.class));
        // The title is checked before the content. Both toasts appear at once and are read without
        // waiting.
        click(op, R.id.tv_top_save);
        assertEquals("请输入记事标题", ShadowToast.getTextOfLatestToast());
        type(op, R.id.jkxy_note_op_title, "实验报告");
        click(op, R.id.tv_top_save);
        assertEquals("请输入记事内容", ShadowToast.getTextOfLatestToast());
        type(op, R.id.jkxy_note_op_content, "周五前交操作系统实验报告");
        click(op, R.id.tv_top_save);
        waitForToast("操作成功");
        // A successful save finishes the old list and starts a fresh one, which shows three notes
        // with the new one at row 0.
        assertTrue(notes.isFinishing());
        NoteActivity reloaded = launch(waitForStarted(op, NoteActivity.class));
        ListView rows = (ListView) reloaded.findViewById(R.id.jkxy_note_list);
        waitForRows(rows, 3);
        assertEquals("实验报告", text(rows.getAdapter().getView(0, null, rows), R.id.jkxy_note_title));

        // After server.reset(), a save from a fresh editor fails with the error toast. The editor
        // stays open, so the typed note remains.
        server.reset();
        NoteOpActivity rejected = Robolectric.buildActivity(NoteOpActivity.class).setup().get();
        type(rejected, R.id.jkxy_note_op_title, "登录过期");
        type(rejected, R.id.jkxy_note_op_content, "保存失败时记事还在");
        click(rejected, R.id.tv_top_save);
        waitForToast("操作出错");
        assertFalse(rejected.isFinishing());
    }

    @Test
    public void longPressDeletesOrEditsANote() throws Exception {
        login("201300101", "123456");
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.jkxy_note_list);
        waitForRows(list, 2);
        // Idling lets the rows be laid out, so getChildAt in longPressAndPick finds a child view
        // for position 0.
        idle();
        longPressAndPick(list, 0, "删除");
        waitForToast("删除成功");
        waitForRows(list, 1);
        // The server must now hold exactly one note by this author, down from two.
        assertEquals(1, server.table("notes").stream().filter(n -> n.get("author").equals("201300101")).count());

        // The remaining note, id 2 on the server, opens in the editor with its title filled in.
        // Saving a changed title updates that server row.
        longPressAndPick(list, 0, "修改");
        Intent edit = waitForStarted(notes, NoteOpActivity.class);
        NoteOpActivity op = launch(edit);
        assertEquals("运动会报名", text(op, R.id.jkxy_note_op_title));
        type(op, R.id.jkxy_note_op_title, "运动会报名（已交）");
        click(op, R.id.tv_top_save);
        waitForToast("操作成功");
        assertEquals("运动会报名（已交）", server.table("notes").stream()
                .filter(n -> n.get("id").equals("2")).findFirst().get().get("title"));
    }
}
