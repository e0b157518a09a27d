package org.ixrelia.jkxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jkxy.server.SchoolServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.StudyAddActivity;
import org.ixrelia.jkxy.view.StudyAddRecordActivity;

/**
 * Starts the stand-in school server once, points the app's setting at it, and resets its data
 * before each test. Helpers drive the main looper while requests run on worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static SchoolServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = SchoolServer.start(0);
            System.setProperty("jkxy.server", server.baseUrl());
        }
        server.reset();
        InterfaceConfig.activityList.clear();
    }

    /** Runs the main looper (delayed posts included) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets pending delayed posts run (the app delays most clicks by 500 ms). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStarted(Activity activity, Class<?> target) {
        Intent[] started = new Intent[1];
        waitFor("start of " + target.getSimpleName(), () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && !target.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the login screen; returns MainActivity's intent. */
    protected static Intent login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_username, username);
        type(login, R.id.login_et_password, password);
        click(login, R.id.bt_login);
        waitForToast("登录成功");
        return waitForStarted(login, MainActivity.class);
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** As 学习部 (xxb01): 查询班级学生 in the first class, then the first student's record screen. */
    protected static Intent firstStudentRecord() {
        login("xxb01", "123456");
        StudyAddActivity add = Robolectric.buildActivity(StudyAddActivity.class).setup().get();
        select(add, R.id.study_add_class, 1);
        click(add, R.id.study_add_rl_submit);
        ListView students = (ListView) add.findViewById(R.id.study_add_lv_result);
        waitForRows(students, 4);
        tapRow(students, 0);
        return waitForStarted(add, StudyAddRecordActivity.class);
    }

    protected static void waitForRows(ListView list, int rows) {
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** Whether a password or verification code was sent in a request address. */
    protected static boolean secretInAnAddress() {
        return server.requests.toString().matches(".*[?&](password|oldPassword|plainPassword|code)=.*");
    }

    protected static String prefs(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("SP_MOBILE_CONFIG_NAME", 0).getString(key, null);
    }
}
