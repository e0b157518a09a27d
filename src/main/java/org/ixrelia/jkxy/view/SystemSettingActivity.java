/*
 * Settings screen that shows the cache size and app version, toggles push messages, and opens the
 * agreement, about and exit actions. Clearing the cache goes through a full-screen confirm popup
 * whose yes and no buttons route back to this activity's own onClick. showpop and closepop share
 * the popWindow field: a non-null, showing window blocks a second popup, and closepop nulls it so
 * the next tap builds a new one. The push switch reports through OnChanged, which stops or resumes
 * JPush.
 */
package org.ixrelia.jkxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.update.AppUpdateManager;
import org.ixrelia.jkxy.utils.AppUtil;
import org.ixrelia.jkxy.utils.CacheUtil;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SlidButton;

/**
 * 系统参数设置
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener, SlidButton.OnChangedListener {

    /**
     * Used as the Context for intents and toasts inside the anonymous listeners, where a bare this
     * would mean the listener.
     */
    private Context context = this;

    //标题栏信息
    private TextView tv_top_title;

    //清除缓存
    private RippleLayout setting_clear_cache;
    private TextView cache_text;

    //版本信息
    private RippleLayout setting_setup;
    private TextView setup_text;

    //消息推送
    private SlidButton slidBtn;

    private RippleLayout setting_message;

    //用户协议
    private RippleLayout setting_agreement;

    //关于我们
    private RippleLayout setting_about;

    //退出程序
    private RippleLayout setting_exit;

    //清除缓存的弹窗
    private PopupWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_system_setting);

        tv_top_title = (TextView)this.findViewById(R.id.tv_top_title);
        tv_top_title.setText("系统设置");

        //数据缓存
        setting_clear_cache = (RippleLayout)this.findViewById(R.id.setting_clear_cache);
        cache_text = (TextView)this.findViewById(R.id.cache_text);
        try {
            // If reading the size throws, only a log line is written and the label keeps whatever
            // text the layout gave it.
            cache_text.setText(CacheUtil.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            LogUtil.e("SystemSettingActivity", "数据缓存大小获取失败");
        }
        setting_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpop();
            }
        });

        //版本信息
        setting_setup = (RippleLayout)this.findViewById(R.id.setting_setup);
        setup_text = (TextView)this.findViewById(R.id.setup_text);
        setup_text.setText(AppUtil.getVersionName(context));
        setting_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Each tap starts a new update check through AppUpdateManager.
            	AppUpdateManager.getInstance(SystemSettingActivity.this, false).checkUpdate();
            }
        });

        //消息推送
        slidBtn = (SlidButton)this.findViewById(R.id.slidBtn);
        slidBtn.SetOnChangedListener(this);
        // The switch starts from the push SDK's own stopped state rather than from any saved
        // setting.
        if(JPushInterface.isPushStopped(getApplicationContext())){
          	 slidBtn.setCheck(false);
        }else{
            slidBtn.setCheck(true);
        }

        //接收信息推送
        setting_message = (RippleLayout)this.findViewById(R.id.setting_message);
        setting_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        //用户协议页面
        setting_agreement = (RippleLayout)this.findViewById(R.id.setting_agreement);
        setting_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, SettingAgreementActivity.class);
                startActivity(intent);
            }
        });

        //关于我们页面
        setting_about = (RippleLayout)this.findViewById(R.id.setting_about);
        setting_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, SettingAboutActivity.class);
                startActivity(intent);
            }
        });

        //退出程序
        setting_exit = (RippleLayout)this.findViewById(R.id.setting_exit);
        setting_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	exitApp();
            }
        });
    }

    /**
     * 显示弹窗
     */
    @SuppressLint({ "InflateParams", "InlinedApi" })
    private void showpop() {
        // A second tap while the dialog is up does nothing; once it is closed in any way, the next
        // tap builds a fresh window.
        if (popWindow == null || !popWindow.isShowing()) {
            View view = getLayoutInflater().inflate(R.layout.popsure, null);
            RippleLayout bt_yes = (RippleLayout)view.findViewById(R.id.popsure_yes);
            RippleLayout bt_no = (RippleLayout)view.findViewById(R.id.popsure_no);
            TextView tv_text = (TextView)view.findViewById(R.id.popsure_textview);
            RelativeLayout rl_layout = (RelativeLayout)view.findViewById(R.id.popsure_layout);
            // Drawable alpha runs from 0 to 255, so 100 leaves the backdrop about 39% opaque over
            // the settings screen.
            rl_layout.getBackground().setAlpha(100);
            // Both buttons share this activity's onClick, which tells them apart by view id.
            bt_yes.setOnClickListener(this);
            bt_no.setOnClickListener(this);
            tv_text.setText("确认清理缓存？");
            // The window fills the whole screen, so the dimmed backdrop covers the entire
            // activity.
            popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A background drawable is set so that outside touches and the back key can dismiss
            // the window.
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
        }
    }

    /**
     * 关闭弹窗
     */
    private void closepop() {
        if (popWindow != null) {
            popWindow.dismiss();
            // Nulling the field makes the next showpop call inflate and build a fresh window.
            popWindow = null;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the two popup buttons are handled; clicks from any other view fall to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.popsure_yes:
                // The cache is cleared before the popup closes, and the size label is then blanked
                // instead of being measured again.
                CacheUtil.clearAllCache(getApplicationContext());
                closepop();
                cache_text.setText("");
                ToastUtil.showShort(context, "缓存清理成功");
                break;
            case R.id.popsure_no:
                closepop();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnChanged(boolean checkState) {
        // true means the user switched push on, so JPush is resumed; false stops it, and either
        // way a short toast confirms.
        if(checkState){
            JPushInterface.resumePush(getApplicationContext());
            ToastUtil.showShort(context, "成功启动消息推送");
        }
        else{
            JPushInterface.stopPush(getApplicationContext());
            ToastUtil.showShort(context, "消息推送已关闭");
        }
    }
}
