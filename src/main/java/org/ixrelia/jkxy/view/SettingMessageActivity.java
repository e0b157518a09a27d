/*
 * Message-push settings screen that only inflates its layout and sets the top title text; it
 * attaches no listeners and sends no requests.
 */
package org.ixrelia.jkxy.view;

import android.os.Bundle;
import android.widget.TextView;

import org.ixrelia.jkxy.R;

/**
 * @Title 消息设置
 *
 */
public class SettingMessageActivity extends BaseActivity{
	
	private TextView tv_top_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_setting_message);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("消息推送设置");
	}

}
