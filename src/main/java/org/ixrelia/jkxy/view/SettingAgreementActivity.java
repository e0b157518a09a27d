/*
 * Shows the usage agreement: it sets a fixed title, then loads the bundled asset agreement.html
 * into a WebView with JavaScript turned on, which the lint suppression on onCreate acknowledges.
 */
package org.ixrelia.jkxy.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import org.ixrelia.jkxy.R;

/**
 *
 * @Title 使用协议
 *
 */
public class SettingAgreementActivity extends BaseActivity {

	private TextView tv_top_title;
	private WebView setting_agreement_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_setting_agreement);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("学生管理服务平台");
		setting_agreement_webview = (WebView) findViewById(R.id.setting_agreement_webview);
		// JavaScript is enabled before loadUrl so the asset page can run its scripts from the
		// first load.
		setting_agreement_webview.getSettings().setJavaScriptEnabled(true);
		setting_agreement_webview.loadUrl("file:///android_asset/agreement.html");
	}
}
