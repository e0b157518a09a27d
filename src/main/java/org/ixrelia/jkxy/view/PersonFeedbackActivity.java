/*
 * Collects a feedback title, body and category from the user and posts them, with the stored user
 * id, token and real name, to the feedback endpoint. The radio group listener records the chosen
 * category in type, and the top-bar submit button drives onClick. onClick reads both text fields
 * through getValueView and checks title, content and type in that order before scheduling initHttp
 * half a second later. initHttp sends an asynchronous POST; only a reply body of exactly "success"
 * shows a confirmation and closes the screen, and any other reply or a failure just shows a toast.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;

public class PersonFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Lets the anonymous callbacks below reach the activity, since inside them this refers to the
	 * callback object.
	 */
	private Context context = this;

	private TextView tv_top_title;
	private TextView tv_top_save;
	/**
	 * User values loaded in initView; initHttp reads the token, user id and real name from it.
	 */
	private Map<String, String> map;

	private EditText person_feedback_title;
	private EditText person_feedback_content;

	private String title;
	private String content;
	/**
	 * Stays null until a radio button is checked, and onClick treats null as no category chosen;
	 * otherwise it holds the short code sent as fbType.
	 */
	private String type;

	private RadioGroup person_feedback_rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_person_feedback);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		tv_top_title.setText("意见反馈");
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("提交");

		InterfaceConfig.activityList.add(this);
		// initView must run before initListener, because initListener attaches a listener to
		// person_feedback_rg, which only initView looks up.
		initView();
		initListener();
	}

	private void initView() {

		map = SharedPreferencesConfig.config(this);

		person_feedback_title = (EditText) findViewById(R.id.person_feedback_title);
		person_feedback_content = (EditText) findViewById(R.id.person_feedback_content);

		person_feedback_rg = (RadioGroup) super
				.findViewById(R.id.person_feedback_rg);

	}

	private void initListener() {
		tv_top_save.setOnClickListener(this);
		person_feedback_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each of the three radio ids to the code sent to the server; any
						// other id leaves type unchanged.
						switch (checkedId) {
						case R.id.person_feedback_ts:
							type = "ts";
							break;

						case R.id.person_feedback_jy:
							type = "jy";
							break;

						case R.id.person_feedback_qt:
							type = "qt";
							break;
						default:
							break;
						}
					}
				});
	}

	private void getValueView() {
		// Appending "" converts the Editable to a String, and the result is at worst an empty
		// string, so the equals checks in onClick have a value to compare.
		title = person_feedback_title.getText() + "";
		content = person_feedback_content.getText() + "";

	}

	private void initHttp() {
		// Without a network the method shows a toast and returns before any request is built.
		if (!NetUtil.isNetworkAvailable(PersonFeedbackActivity.this)) {
			ToastUtil.show(PersonFeedbackActivity.this,
					"网络连接不可用, 请稍后重试");
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fbType", type);
		params.addQueryStringParameter("fbTitle", title);
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("token",
				map.get(InterfaceConfig.USER_TOKEN));
		params.addQueryStringParameter("userId",
				map.get(InterfaceConfig.USER_ID));
		params.addQueryStringParameter("userName",
				map.get(InterfaceConfig.REAL_NAME));
		params.addQueryStringParameter("fbFrom", "Android");

		HttpUtils httpS = new HttpUtils();

		// The send is asynchronous; onClick has already returned by the time one of these
		// callbacks runs.
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.PERSON_FB_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							System.out.println("upload: " + current + "/"
									+ total);
						} else {
							System.out.println("reply: " + current + "/" + total);
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtil.show(context, "服务请求出错!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("提交反馈返回值：" + responseInfo.result);
						try {
							// Only an exact "success" body counts; for example "success\n" falls
							// to the error toast. The screen stays open on failure so the user can
							// submit again.
							if (responseInfo.result.equals("success")) {
								ToastUtil.show(context, "您反馈的问题已提交成功，我们会在1-3个工作日处理完毕");
								finish();
							} else
								ToastUtil.show(context, "反馈提交出错");
						} catch (Exception e) {
							System.out.println(e.getMessage());
							LogUtil.e("NoteOpActivity", "数据解析异常");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_save:
			getValueView();
			// Only the first missing item is reported: with both title and content empty, just the
			// title prompt appears.
			if (title.equals("")) {
				ToastUtil.showShort(context, "请输入反馈标题");
			}

			else if (content.equals("")) {
				ToastUtil.showShort(context, "请输入反馈内容");
			}

			else if (type == null) {
				ToastUtil.showShort(context, "请选择反馈类型");
			}

			else {
				// The Handler is created on the UI thread inside onClick, so initHttp runs on that
				// thread 500 ms after the tap.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initHttp();
					}
				}, 500);
			}
			break;

		default:
			break;
		}
	}
}
