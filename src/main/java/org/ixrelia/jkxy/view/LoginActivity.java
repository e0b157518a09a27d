/*
 * Runs the login screen. It reads the username and password, checks after a half-second delay that
 * neither is empty, and posts both to the login endpoint through xUtils HttpUtils, with a spinner
 * dialog shown until the callback runs. When the reply's "result" equals the success string, it
 * stores the user, role, org and student fields in shared preferences, registers the user id as a
 * JPush alias with a fixed tag, then finishes and opens MainActivity. Any other result text is
 * shown as a toast, and a missing network, a failed request and a parse error each have their own
 * toast.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.Set;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesUtil;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText login_et_password, login_et_username;
	private RippleLayout bt_login, forget;
	private SpotsDialog dialogs;
	/**
	 * Field initializers run when the activity object is constructed, so this always holds the
	 * activity itself.
	 */
	private Context context = this;
	/**
	 * The set is kept across login attempts, but because it is a HashSet, adding the same tag
	 * again leaves it with one entry.
	 */
	private Set<String> set = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_login);
		dialogs = new SpotsDialog(context);
		// Keeps this activity in a shared static list held by InterfaceConfig.
		InterfaceConfig.activityList.add(this);
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		login_et_username = (EditText) this.findViewById(R.id.login_et_username);
		// Input is capped at 11 characters for the username and 20 for the password.
		login_et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		login_et_password = (EditText) this.findViewById(R.id.login_et_password);
		login_et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		bt_login = (RippleLayout) this.findViewById(R.id.bt_login);
		forget = (RippleLayout) this.findViewById(R.id.forget);
	}

	/**
	 * 设置控件的监听器
	 */
	private void initListener() {
		bt_login.setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	/**
	 * These are filled by getValueView and read by initHttp, so getValueView must run before any
	 * request is built.
	 */
	private String username, password;

	private void getValueView() {
		// Appending "" turns the Editable into a String, so an empty field gives "" and never
		// null.
		username = login_et_username.getText() + "";
		password = login_et_password.getText() + "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget:
			// A Handler created here on the UI thread posts the toast 500 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showShort(context, "新用户初始密码为123456，暂不提供忘记密码服务。");
				}
			}, 500);
			break;
		case R.id.bt_login:
			// The fields are read when the delayed task runs, not at the tap, so text edited
			// within those 500 ms is what gets checked.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getValueView();
					if (username.equals("")) {
						ToastUtil.show(LoginActivity.this, "账号不能为空");
					} else if (password.equals("")) {
						ToastUtil.show(LoginActivity.this, "密码不能为空");
					} else {
						initHttp();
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
			params.addBodyParameter("username", username);
			params.addBodyParameter("password", password);
			HttpUtils httpS = new HttpUtils();
			// The dialog is shown before sending and cancelled in both onFailure and onSuccess, so
			// every reply closes it.
			dialogs.show();
			httpS.send(HttpRequest.HttpMethod.POST, InterfaceConfig.HOME_URL + InterfaceConfig.LOGIN_URL,
					params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Progress is only printed to standard output, and the UI shows nothing of it.
					if (isUploading) {
						System.out.println("upload: " + current + "/" + total);
					} else {
						System.out.println("reply: " + current + "/" + total);
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					if (dialogs != null) {
						dialogs.cancel();
					}
					ToastUtil.show(context, "服务请求出错!");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (dialogs != null) {
						dialogs.cancel();
					}
					try {
						// A malformed body or a missing key throws a JSONException, which the
						// catch below turns into the parse-error toast.
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = jsonObject.getString("result");
						if (result.equals("登录成功")) {
							JSONArray jsonArray =jsonObject.getJSONArray("user");
							// Each element writes the same preference keys, so with two user
							// entries the second one's id, token and other fields are the ones
							// that remain.
							for(int i=0;i<jsonArray.length();i++) {
								JSONObject js = jsonArray.getJSONObject(i);
								String uuid = js.get("id").toString();
								
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_ID,
										uuid);
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_TOKEN,
										js.get("authToken").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_NAME,
										js.get("username").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.REAL_NAME,
										js.get("realname").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_ICON,
										js.get("icon").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_EMAIL,
										js.get("email").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_PHONE,
										js.get("phone").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_STATE,
										js.get("state").toString());
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.dept, js.getString("department"));
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.LOGIN_STATE, "logined");
								
								set.add("Jeexy_jkxy_Android");
								// The alias is the user id from this element. The callback only
								// prints the status code, alias and tags, so a failed registration
								// does not stop the login.
								JPushInterface.setAliasAndTags(context,
										uuid, set,
										new TagAliasCallback() {
										    @Override
										    public void gotResult(int code, String alias, Set<String> tags) {
										        System.out.println("返回状态：" + code);
										        System.out.println("绑定Alias：" + alias);
										        System.out.println("绑定Tags：" + tags);
										    }
										});
								
							}
							SharedPreferencesConfig.saveConfig(LoginActivity.this,
									InterfaceConfig.USER_ROLE,
									jsonObject.getString("role"));
							JSONArray org = jsonObject.getJSONArray("org");
							// Only the first org entry is used. When the array is empty, these
							// keys keep whatever value was stored before.
							if (org.length() > 0) {
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_ORGLEVEL,
										String.valueOf(org.getJSONObject(0).get("level")));
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.USER_ORGNAME,
										org.getJSONObject(0).get("name").toString());
							}

							JSONArray student = jsonObject.getJSONArray("student");
							// Student data is handled like org: the first entry supplies the class
							// number and dorm, and an empty array skips both writes.
							if (student.length() > 0) {
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.team, student.getJSONObject(0).getString("classNum"));
								SharedPreferencesConfig.saveConfig(LoginActivity.this,
										InterfaceConfig.dorm, student.getJSONObject(0).getString("dorm"));
							}

							ToastUtil.show(LoginActivity.this, result);
							// The raw student and user arrays are also saved as JSON text,
							// alongside the separate fields above.
							SharedPreferencesUtil.put(context, "student", student.toString());
							SharedPreferencesUtil.put(context, "user", jsonArray.toString());
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							// Finishing before starting MainActivity removes the login screen from
							// the back stack, so pressing back there does not return here.
							finish();
							startActivity(intent);
						} else {
							ToastUtil.show(LoginActivity.this, result);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						LogUtil.e("LoginActivity", "数据解析异常");
						ToastUtil.show(context, "数据解析异常");
					}
					
				}
			});
		}
	}
}
