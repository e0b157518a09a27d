/*
 * Shows one message received under the "mb" extra: the title and send time as plain text, and the
 * body rendered as HTML with clickable links and images loaded by URLImageGetter.
 */
package org.ixrelia.jkxy.view;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.PushBean;
import org.ixrelia.jkxy.utils.URLImageGetter;

public class MessageDetailActivity extends BaseActivity {

	private TextView tv_top_title;
	private TextView message_detail_title;
	private TextView message_detail_sendTime;
	private TextView message_detail_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_message_detail);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("消息-详情页面");
		// The list activities put this PushBean into the intent before starting this screen.
		PushBean mb = (PushBean) getIntent().getSerializableExtra("mb");

		message_detail_title = (TextView) findViewById(R.id.message_detail_title);
		message_detail_sendTime = (TextView) findViewById(R.id.message_detail_sendTime);
		message_detail_content = (TextView) findViewById(R.id.message_detail_content);
		message_detail_title.setText(mb.getTitle());
		message_detail_sendTime.setText(mb.getCreateTime());

		URLImageGetter imageGetter = new URLImageGetter(
				message_detail_content, this);
		// Makes links inside the rendered body respond to taps.
		message_detail_content.setMovementMethod(LinkMovementMethod
				.getInstance());
		// The inner parse turns the message into styled text, and joining it into a string keeps
		// only its characters. Escaped markup is therefore decoded before the outer parse renders
		// it and requests img sources through imageGetter.
		Spanned text = Html
				.fromHtml(
						"<!doctype html><html><head><meta http-equiv=Content-Type content='text/html; charset=gb2312'></head><body>"
								+ Html.fromHtml(mb.getMsgContent())
								+ "</body></html>", imageGetter, null);
		message_detail_content.setText(text);
	}
}
