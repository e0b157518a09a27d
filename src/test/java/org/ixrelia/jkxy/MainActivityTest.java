/*
 * Checks the main screen on its own: the home tab and its news list, the bottom tabs, the start-up
 * checks of the saved login and of the server's version record, and the back key. The home list is
 * filled from the server after setup, so row counts are awaited with waitForRows rather than read
 * at once. Tests that need a particular server answer change the server's tables or the saved
 * preferences before building MainActivity, because both checks shown here happen as the screen
 * starts.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.MainActivity;

public class MainActivityTest extends ServerTestBase {

    /**
     * Returns a bottom tab's caption, taken as the TextView at child index 1 of the tab's
     * ViewGroup. A layout that moves the caption elsewhere would fail the cast or read the wrong
     * view.
     */
    private static String label(MainActivity main, int tab) {
        ViewGroup frame = (ViewGroup) main.findViewById(tab);
        return ((TextView) frame.getChildAt(1)).getText().toString();
    }

    @Test
    public void opensOnHomeWithFiveNewsAndFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页", ((TextView) main.findViewById(R.id.main_top_title)).getText().toString());
        // The four captions are joined with spaces, so their text and their order are checked in
        // one assertion.
        assertEquals("首页 功能 消息 我", label(main, R.id.layout_index) + " " + label(main, R.id.layout_function)
                + " " + label(main, R.id.layout_message) + " " + label(main, R.id.layout_person));
        assertTrue(main.findViewById(R.id.image_index).isSelected());
        waitForRows((ListView) main.findViewById(R.id.lv_state), 5);

        // Leaving for the message tab and coming back must restore the home title and load the
        // five news rows again.
        click(main, R.id.layout_message);
        click(main, R.id.layout_index);
        assertEquals("首页", ((TextView) main.findViewById(R.id.main_top_title)).getText().toString());
        waitForRows((ListView) main.findViewById(R.id.lv_state), 5);
    }

    @Test
    public void homeTabNewsSurviveRecreationAndDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForRows((ListView) controller.get().findViewById(R.id.lv_state), 5);
        // The recreated instance must load its list again. Destroying it and then idling lets any
        // work still queued run after destroy, so a crash in a late callback fails this test.
        controller.recreate();
        waitForRows((ListView) controller.get().findViewById(R.id.lv_state), 5);
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void unknownTokenAtStartSendsToLogin() {
        // The saved state claims a login with a token the server does not recognise, and start-up
        // treats it as a timed-out login.
        SharedPreferences.Editor config = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SP_MOBILE_CONFIG_NAME", 0).edit();
        config.putString("LOGIN_STATE", "logined").putString("USER_PIC", "token-from-before").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("登录超时，请重新登录!");
        waitForStarted(main, LoginActivity.class);
    }

    @Test
    public void newerVersionOnServerBringsUpdateDialog() {
        MainActivity upToDate = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows((ListView) upToDate.findViewById(R.id.lv_state), 5);
        // With the version record left as seeded, start-up raises neither a dialog nor a toast.
        // This baseline makes the later dialog attributable to the changed record.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The record is changed before the second screen is built, because the version check runs
        // as that screen starts.
        server.table("version").get(0).put("versionCode", "2");
        server.table("version").get(0).put("versionName", "1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the download as an ACTION_VIEW intent whose address is built
        // from versionName. Version 1.1 gives /jkxy-web-admin/upload/jkxy-1.1.apk under the
        // server's base URL.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "/jkxy-web-admin/upload/jkxy-1.1.apk", download.getDataString());
    }

    @Test
    public void backKeyGoesToHomeScreen() {
        // A launcher is registered for the HOME intent so that the intent can be resolved. The
        // back key is then expected to be consumed and to start that launcher with
        // FLAG_ACTIVITY_NEW_TASK set.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.launcher.Home", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
