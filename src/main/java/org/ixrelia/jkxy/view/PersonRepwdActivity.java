/*
 * Changes the user's password through a POST request after checking the three input fields
 * locally. A tap on the button schedules a check 500 ms later. The check reads the fields,
 * confirms the old and new passwords are non-empty and that the confirmation matches, and only
 * then calls initHttp. The server's text reply chooses among three messages, and "success" calls
 * redirectTo and closes the screen.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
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
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpotsDialog;

/**
 * @Title 修改密码
 *
 */
public class PersonRepwdActivity extends BaseActivity implements
		View.OnClickListener {

	private RippleLayout person_repwd_btn;
	private TextView tv_top_title;
	private EditText person_repwd_oldpwd, person_repwd_newpwd,
			person_repwd_repwd;
	/**
	 * These are filled by getValueView each time the delayed check runs, and initHttp then reads
	 * them for the request body.
	 */
	private String oldpwd, newpwd, repwd;
	private SpotsDialog dialogs;
	private Map<String, String> map;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_person_repwd);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("账户安全-修改密码");
		map = SharedPreferencesConfig.config(this);
		dialogs = new SpotsDialog(context);
		InterfaceConfig.activityList.add(this);
		initView();
		initListener();
	}

	private void initView() {
		person_repwd_oldpwd = (EditText) findViewById(R.id.person_repwd_oldpwd);
		person_repwd_newpwd = (EditText) findViewById(R.id.person_repwd_newpwd);
		person_repwd_repwd = (EditText) findViewById(R.id.person_repwd_repwd);
		person_repwd_btn = (RippleLayout) findViewById(R.id.person_repwd_btn);
	}

	private void initListener() {
		person_repwd_btn.setOnClickListener(this);
		person_repwd_oldpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	private void getValueView() {
		// Concatenating with "" turns each Editable into a String, so the equals checks below work
		// on plain text.
		oldpwd = person_repwd_oldpwd.getText() + "";
		newpwd = person_repwd_newpwd.getText() + "";
		repwd = person_repwd_repwd.getText() + "";
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.person_repwd_btn:
			// A new Handler created in onClick posts to the UI thread's looper, so the check and
			// initHttp run on the main thread half a second after the tap. Each tap queues its own
			// check, so rapid taps can send more than one request.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getValueView();
					// The checks run in order: old password, then new password, then the match. An
					// empty confirmation with a non-empty new password fails at the mismatch step,
					// for example "abc" against "".
					if (oldpwd.equals("")) {
						ToastUtil.show(context, "请输入原密码");
					} else if (newpwd.equals("")) {
						ToastUtil.show(context, "请输入新密码");
					} else {
						if (!newpwd.equals(repwd)) {
							ToastUtil.show(context, "两次密码不一致");
						} else {
							initHttp();
						}
					}
				}
			}, 500);

			break;

		default:
			break;
		}
	}

	private void initHttp() {
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			// The id and token go in the query string, while both passwords go as form body
			// parameters of the POST.
			params.addQueryStringParameter("id", map.get(InterfaceConfig.USER_ID));
			params.addBodyParameter("oldPassword", oldpwd);
			params.addBodyParameter("plainPassword", newpwd);
			params.addQueryStringParameter("token",
					map.get(InterfaceConfig.USER_TOKEN));
			HttpUtils httpS = new HttpUtils();
			dialogs.show();
			httpS.send(HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.UPDATE_PWD_URL,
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
						public void onFailure(HttpException exception,
								String msg) {
							// The dialog is shown just before send, and this null check guards the
							// cancel before the error toast.
							if (dialogs != null) {
								dialogs.cancel();
							}
							ToastUtil.show(context, "服务请求出错");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialogs != null) {
								dialogs.cancel();
							}
							System.out.println("修改密码返回值：" + responseInfo.result);
							String result = responseInfo.result;
							// The reply text picks the outcome: "fail" means the old password was
							// rejected, "success" leads to the redirect, and anything else gives a
							// generic error message.
							if (result.equals("fail")) {
								ToastUtil.show(context, "原密码验证出错");
							} else if (result.equals("success")) {
								ToastUtil.show(context, "密码修改成改，请重新登录");
								// redirectTo runs before finish, so the redirect is started while
								// this activity is still alive.
								redirectTo();
								finish();
							} else {
								ToastUtil.show(context, "密码修改异常");
							}
						}
					});
		}
	}
}
