/*
 * Edits an existing note or creates a new one. onCreate fills the two fields and uuid from the
 * NoteBean passed as "nb", if any. Pressing the top-bar button reads the fields, requires a
 * non-empty title and content, and calls initHttp 500 ms later. initHttp posts to the update
 * endpoint when uuid is set and to the save endpoint otherwise. On a plain "success" reply it
 * finishes the current NoteActivity through its static instance, starts a fresh one so the list
 * reloads, and finishes itself.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.NoteBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;

public class NoteOpActivity extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private EditText jkxy_note_op_title;
	private EditText jkxy_note_op_content;
	private TextView tv_top_title;
	private TextView tv_top_save;
	private String title;
	private String content;
	/**
	 * Null for a new note and set from the passed NoteBean when editing; it decides which endpoint
	 * initHttp uses.
	 */
	private String uuid;
	private Map<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_note_op);
		InterfaceConfig.activityList.add(this);
		map = SharedPreferencesConfig.config(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("记事本详情");
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("确定");

		NoteBean nb = (NoteBean) getIntent().getSerializableExtra("nb");
		jkxy_note_op_title = (EditText) findViewById(R.id.jkxy_note_op_title);
		jkxy_note_op_content = (EditText) findViewById(R.id.jkxy_note_op_content);

		if (nb != null) {
			jkxy_note_op_title.setText(nb.getTitle());
			jkxy_note_op_content.setText(nb.getContent());
			uuid = nb.getUuid();
		}
		tv_top_save.setOnClickListener(this);
	}

	private void getValueView() {
		// Appending "" turns the Editable into a String; initHttp reads these fields, so this must
		// run before it.
		title = jkxy_note_op_title.getText() + "";
		content = jkxy_note_op_content.getText() + "";

	}

	private void initHttp() {
		// 判断网络是否可用
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("author",
					map.get(InterfaceConfig.USER_NAME));
			params.addQueryStringParameter("id", uuid);
			params.addQueryStringParameter("title", title);
			params.addQueryStringParameter("content", content);
			params.addQueryStringParameter("token",
					map.get(InterfaceConfig.USER_TOKEN));
			String url = "";
			// Example: opened from the "新建" button, nb is null, so uuid stays null and the save
			// URL is chosen; opened from a row, uuid holds that note's id and the update URL is
			// used.
			if (uuid == null || uuid.equals("")) {
				url = InterfaceConfig.NOTE_SAVE_URL;
			} else {
				url = InterfaceConfig.NOTE_UPDATE_URL;
			}
			HttpUtils httpS = new HttpUtils();
			httpS.send(HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + url,
					params, new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (isUploading) {
								System.out.println("upload: " + current + "/"
										+ total);
							} else {
								System.out.println("reply: " + current + "/"
										+ total);
							}
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							ToastUtil.show(context, "服务请求出错!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("操作返回值："
									+ responseInfo.result);
							try {
								// The reply body is compared as plain text, so only an exact
								// "success" counts as done.
								if (responseInfo.result.equals("success")) {
									ToastUtil.show(context, "操作成功");
									// The old list screen is closed and a new one started because
									// NoteActivity loads its notes only in onCreate.
									NoteActivity.instance.finish();
									Intent intent = new Intent(context,NoteActivity.class);
									startActivity(intent);
									finish();
								} else {
									ToastUtil.show(context, "操作出错");
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								LogUtil.e("NoteOpActivity", "数据解析异常");
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_save:// 保存按钮操作
			getValueView();
			// The checks run in order, so an empty title is reported even when content is also
			// empty, and no request is sent.
			if (title.equals("")) {
				ToastUtil.showShort(context, "请输入记事标题");
				return;
			} else if (content.equals("")) {
				ToastUtil.showShort(context, "请输入记事内容");
				return;
			}
			// The Handler is created on the UI thread here, so initHttp later runs on that same
			// thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initHttp();
				}
			}, 500);
			break;
		}
	}

}
