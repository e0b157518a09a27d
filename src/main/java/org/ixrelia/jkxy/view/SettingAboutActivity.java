/*
 * Fills in the about screen: the top bar title, the app name from resources, and the installed
 * version name from AppUtil with "版本 " in front of it.
 */
package org.ixrelia.jkxy.view;

import android.os.Bundle;
import android.widget.TextView;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.utils.AppUtil;

/**
 * @Title 关于我们
 *
 */
public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the lookups below, because they search this layout.
		setContentView(R.layout.jkxy_setting_about);
		((TextView) findViewById(R.id.tv_top_title)).setText("关于我们");
		((TextView) findViewById(R.id.about_tv_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_tv_version)).setText("版本 " + AppUtil.getVersionName(this));
	}
}
