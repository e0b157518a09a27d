/*
 * Exercises sign-in and sign-out through the login, main and user-info screens, with
 * ServerTestBase supplying the server, the login helper and the polling waits. Input checks such
 * as empty fields show their toast at once, so it is read straight from ShadowToast. Answers that
 * come from the server are awaited with waitForToast or waitForStarted. Outcomes are checked in
 * the preferences read through prefs and in a separate push preferences file. Screens built after
 * a login show the logged-in state, so each test logs in before building the screens that need a
 * user.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.UserInfoActivity;

public class LoginTest extends ServerTestBase {

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // The account is checked before the password, so the first click with both fields empty
        // names only the account. The second click, with a username typed, names the password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.bt_login);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_username, "201300101");
        click(login, R.id.bt_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_password, "654321");
        click(login, R.id.bt_login);
        // Only this third click reaches the server, so the refusal arrives asynchronously and is
        // awaited. A refused login must leave USER_ID unset.
        waitForToast("用户名或密码错误");
        assertNull(prefs("USER_ID"));
    }

    @Test
    public void loginSavesUserRoleOrgAndBindsPush() {
        login("xxb01", "123456");
        assertFalse(secretInAnAddress());
        assertEquals("5", prefs("USER_ID"));
        assertEquals("xxb01", prefs("USER_NAME"));
        assertEquals("5", prefs("USER_ROLE"));
        assertEquals("学习部", prefs("USER_ORGNAME"));
        assertEquals("5", prefs("USER_ORGLEVEL"));
        assertEquals("logined", prefs("LOGIN_STATE"));
        // Login also binds push messaging: the alias is the user id, 5 here, and the tag set must
        // contain the app's tag.
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", 0);
        assertEquals("5", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).contains("Jeexy_jkxy_Android"));

        // Logging in again as a student replaces the saved user and adds the team and dorm keys
        // this account has.
        login("201300101", "123456");
        assertEquals("2013001", prefs("team"));
        assertEquals("3B205", prefs("dorm"));
    }

    @Test
    public void headIconOpensLoginLoggedOutAndUserInfoWithStudentBlockLoggedIn() throws Exception {
        // Logged out, both tapping the head icon and merely opening UserInfoActivity lead to
        // LoginActivity.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(loggedOut, R.id.main_user_head);
        waitForStarted(loggedOut, LoginActivity.class);
        waitForStarted(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), LoginActivity.class);

        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.main_user_head);
        UserInfoActivity info = launch(waitForStarted(main, UserInfoActivity.class));
        assertEquals("我的资料", text(info, R.id.tv_top_title));
        assertEquals("孙悦", text(info, R.id.tv_user_realname));
        assertEquals("女", text(info, R.id.tv_user_sex));
        // For this student account the student block is shown and filled with class and dorm.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_user_student_info).getVisibility());
        assertEquals("计科1301班", text(info, R.id.tv_student_class));
        assertEquals("3B205", text(info, R.id.tv_student_dorm));
    }

    @Test
    public void logoutReturnsToLoginAndPersonTabAsksToLogIn() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_person);
        assertEquals("201300101", text(main, R.id.person_tv_no));
        click(main, R.id.bt_logout);
        assertEquals("账号注销成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Logout finishes the main screen, opens login and removes USER_ID.
        assertTrue(main.isFinishing());
        waitForStarted(main, LoginActivity.class);
        assertNull(prefs("USER_ID"));

        // A main screen built after logout shows the person tab's logged-out form: there is no
        // logout button, and the personal-center row asks for a login before opening
        // LoginActivity.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(loggedOut, R.id.layout_person);
        assertEquals("未登录用户", text(loggedOut, R.id.person_tv_no));
        assertEquals(View.GONE, loggedOut.findViewById(R.id.bt_logout).getVisibility());
        click(loggedOut, R.id.rl_person_center);
        assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
        waitForStarted(loggedOut, LoginActivity.class);
    }
}
