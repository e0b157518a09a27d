package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.IndexActDetailActivity;
import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.PersonActActivity;
import org.ixrelia.jkxy.view.SettingAboutActivity;
import org.ixrelia.jkxy.view.SettingAgreementActivity;
import org.ixrelia.jkxy.view.SettingMessageActivity;
import org.ixrelia.jkxy.view.SystemSettingActivity;

public class SettingsTest extends ServerTestBase {

    private static SystemSettingActivity openSettings(MainActivity main) throws Exception {
        click(main, R.id.main_system_setting);
        return launch(waitForStarted(main, SystemSettingActivity.class));
    }

    @Test
    public void cacheIsMeasuredAndClearedAfterConfirmShownAgainAfterTheBackKey() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SystemSettingActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("2.0KB", text(settings, R.id.cache_text));
        click(settings, R.id.setting_clear_cache);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View backdrop = confirm.getContentView().getRootView();
        backdrop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backdrop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(confirm.isShowing());
        assertTrue(cached.exists());
        click(settings, R.id.setting_clear_cache);
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(again.isShowing());
        again.getContentView().findViewById(R.id.popsure_yes).performClick();
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("", text(settings, R.id.cache_text));
    }

    @Test
    public void versionRowChecksForUpdatesAndPushSwitchStopsAndResumes() throws Exception {
        SystemSettingActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("1.0", text(settings, R.id.setup_text));
        click(settings, R.id.setting_setup);
        waitForToast("当前已是最新版本");

        settings.findViewById(R.id.slidBtn).performClick();
        assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(JPushInterface.isPushStopped(settings));
        settings.findViewById(R.id.slidBtn).performClick();
        assertEquals("成功启动消息推送", ShadowToast.getTextOfLatestToast());
        assertFalse(JPushInterface.isPushStopped(settings));
    }

    @Test
    public void agreementAndAboutPagesOpen() throws Exception {
        SystemSettingActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(settings, R.id.setting_agreement);
        Activity agreement = launch(waitForStarted(settings, SettingAgreementActivity.class));
        WebView page = (WebView) agreement.findViewById(R.id.setting_agreement_webview);
        assertEquals("file:///android_asset/agreement.html", shadowOf(page).getLastLoadedUrl());
        agreement.getAssets().open("agreement.html").close();

        click(settings, R.id.setting_about);
        Activity about = launch(waitForStarted(settings, SettingAboutActivity.class));
        assertEquals("关于我们", text(about, R.id.tv_top_title));
        assertEquals("学生管理服务平台", text(about, R.id.about_tv_name));
        assertEquals("版本 1.0", text(about, R.id.about_tv_version));
    }

    @Test
    public void exitClosesEveryScreen() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        SystemSettingActivity settings = openSettings(main);
        click(settings, R.id.setting_exit);
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void titleOnlyScreensAndMyActivitiesRow() throws Exception {
        assertEquals("校园活动-详情页面",
                text(Robolectric.buildActivity(IndexActDetailActivity.class).setup().get(), R.id.tv_top_title));
        assertEquals("我的活动", text(Robolectric.buildActivity(PersonActActivity.class).setup().get(), R.id.tv_top_title));
        assertEquals("消息推送设置",
                text(Robolectric.buildActivity(SettingMessageActivity.class).setup().get(), R.id.tv_top_title));

        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_person);
        click(main, R.id.rl_my_activity);
        assertEquals("暂未开放活动！", ShadowToast.getTextOfLatestToast());
    }
}
