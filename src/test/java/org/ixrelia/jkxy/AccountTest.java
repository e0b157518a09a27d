/*
 * Walks the account screens through the UI against the test server: feedback, password change and
 * forgotten-password reset. Each test first submits incomplete input to check the toasts in the
 * order the screen validates its fields. It then reads the server's tables, the preferences or a
 * new login to check the outcome.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.ForgetActivity;
import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.PersonFeedbackActivity;
import org.ixrelia.jkxy.view.PersonRepwdActivity;

public class AccountTest extends ServerTestBase {

    @Test
    public void feedbackNeedsTitleAndContentThenReachesServer() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_person);
        click(main, R.id.rl_user_feedback);
        PersonFeedbackActivity feedback = launch(waitForStarted(main, PersonFeedbackActivity.class));
        // With both fields empty, the title is checked before the content.
        click(feedback, R.id.tv_top_save);
        assertEquals("请输入反馈标题", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.person_feedback_title, "课表显示");
        click(feedback, R.id.tv_top_save);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Choosing this type is expected to store "jy" as fbType.
        feedback.findViewById(R.id.person_feedback_jy).performClick();
        type(feedback, R.id.person_feedback_content, "希望课表能按周显示");
        click(feedback, R.id.tv_top_save);
        waitForToast("您反馈的问题已提交成功，我们会在1-3个工作日处理完毕");
        Map<String, String> row = server.table("feedback").get(0);
        assertEquals("课表显示", row.get("fbTitle"));
        assertEquals("jy", row.get("fbType"));

        // After a server reset, a feedback screen built directly is expected to fail to submit and
        // stay open.
        server.reset();
        PersonFeedbackActivity rejected = Robolectric.buildActivity(PersonFeedbackActivity.class).setup().get();
        rejected.findViewById(R.id.person_feedback_qt).performClick();
        type(rejected, R.id.person_feedback_title, "登录过期");
        type(rejected, R.id.person_feedback_content, "提交失败时反馈还在");
        click(rejected, R.id.tv_top_save);
        waitForToast("反馈提交出错");
        assertFalse(rejected.isFinishing());
    }

    @Test
    public void passwordChangeChecksThenLogsOut() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_person);
        click(main, R.id.rl_account_security);
        PersonRepwdActivity repwd = launch(waitForStarted(main, PersonRepwdActivity.class));
        // An empty form reports the old password first. The next step checks that the two new
        // entries match before anything reaches the server.
        click(repwd, R.id.person_repwd_btn);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(repwd, R.id.person_repwd_oldpwd, "111111");
        type(repwd, R.id.person_repwd_newpwd, "abc1234");
        type(repwd, R.id.person_repwd_repwd, "abc12345");
        click(repwd, R.id.person_repwd_btn);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(repwd, R.id.person_repwd_repwd, "abc1234");
        click(repwd, R.id.person_repwd_btn);
        // Matching entries with a wrong old password are turned down by the server check.
        waitForToast("原密码验证出错");

        type(repwd, R.id.person_repwd_oldpwd, "123456");
        click(repwd, R.id.person_repwd_btn);
        waitForToast("密码修改成改，请重新登录");
        assertFalse(secretInAnAddress());
        // A successful change expects both screens to be finishing, the login screen to be
        // started, and USER_ID to be cleared from preferences.
        waitForStarted(repwd, LoginActivity.class);
        assertTrue(repwd.isFinishing());
        assertTrue(main.isFinishing());
        assertNull(prefs("USER_ID"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_username, "201300101");
        type(login, R.id.login_et_password, "123456");
        click(login, R.id.bt_login);
        // The old password must now fail and the new one must succeed.
        waitForToast("用户名或密码错误");
        login("201300101", "abc1234");
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        click(forget, R.id.bt_yanzhengma);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edit_phone, "12345678901");
        click(forget, R.id.bt_yanzhengma);
        // This eleven-digit number is still rejected by the phone check.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edit_phone, "13800000008");
        click(forget, R.id.bt_yanzhengma);
        // The send button's label ends in "秒" once the code has gone out; the code is then read
        // from the server's sms table.
        waitFor("code received", () -> text(forget, R.id.tv_send).endsWith("秒"));
        String code = server.table("sms").get(0).get("code");

        type(forget, R.id.edit_password, "1234567");
        click(forget, R.id.tv_finishchange);
        // Digits alone fail the letter-and-digit rule; "ab12" passes that rule but is too short.
        assertEquals("密码必须是字母数字组合！", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edit_password, "ab12");
        click(forget, R.id.tv_finishchange);
        assertEquals("密码长度 必须大于6", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edit_password, "newpass1");
        // Picks a code that is certain to differ from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(forget, R.id.edit_yanzheng, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.tv_finishchange);
        waitForToast("验证码错误");

        type(forget, R.id.edit_yanzheng, code);
        click(forget, R.id.tv_finishchange);
        waitForToast("密码重置成功，请重新登录");
        // A successful reset closes this screen, and the test then logs in with the new password.
        assertTrue(forget.isFinishing());
        assertFalse(secretInAnAddress());
        login("201300101", "newpass1");
    }
}
