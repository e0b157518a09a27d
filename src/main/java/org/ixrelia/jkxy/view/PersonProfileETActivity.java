/*
 * Edits one text field of the user profile, chosen by the "myet" intent extra (description, imqq,
 * email, phone or birthday), and saves it both to the server and to the local "user_default"
 * preferences. onCreate loads the stored user values and the key, then initView sets the length
 * limit, initial text, title and hint for that key and adds a watcher that shows the clear icon
 * while there is text. Tapping save sends a non-empty value through initHttp, which posts id,
 * token and the value under a parameter named after the key. On a "success" reply the same key is
 * written to preferences and the activity closes. For birthday, tapping the field opens a
 * SelectDate picker.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.SelectDate;
import org.ixrelia.jkxy.widget.SpotsDialog;

public class PersonProfileETActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Lets the anonymous callbacks reach the activity, since inside them this refers to the
	 * callback object.
	 */
	private Context context = this;
	private EditText name_et_name;
	private TextView tv_top_title;
	private TextView tv_top_save;

	/**
	 * Supplies the user id and token for the update request.
	 */
	private Map<String, String> map;
	/**
	 * Receives the new value after a successful save; PersonProfileMCActivity writes its
	 * department choice to this same file.
	 */
	private SharedPreferences preference;
	private ImageView name_iv_delete;
	/**
	 * Selects the length limit, request parameter and preference key. The caller must supply the
	 * extra, because initView calls equals on it right away.
	 */
	private String myET;
	private SpotsDialog dialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_person_fix_et);
		InterfaceConfig.activityList.add(this);
		// Shown when a request starts and cancelled in both the failure and success callbacks.
		dialogs = new SpotsDialog(context);

		map = SharedPreferencesConfig.config(this);
		preference = getSharedPreferences("user_default", MODE_PRIVATE);
		myET = getIntent().getStringExtra("myet");
		initView();
		initListener();
	}

	private void initView() {
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("保存");
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		name_et_name = (EditText) findViewById(R.id.name_et_name);
		// Each filter is set before setText, so an initial value longer than the limit is cut when
		// it is shown; for example, a 25-character email extra would stay whole under the 50
		// limit, while a 20-character QQ value would be cut to 18. A key matching none of the five
		// branches leaves the field with no filter, title or hint.
		if (myET.equals("description")) {
			name_et_name
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
			name_et_name.setText(getIntent().getStringExtra("description"));
			tv_top_title.setText("个人中心-描述");
			name_et_name.setHint("请输入个人描述");
		} else if (myET.equals("imqq")) {
			name_et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
			name_et_name.setText(getIntent().getStringExtra("imqq"));
			tv_top_title.setText("个人中心-QQ");
			name_et_name.setHint("请输入QQ");
		} else if (myET.equals("email")) {
			name_et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			name_et_name.setText(getIntent().getStringExtra("email"));
			tv_top_title.setText("个人中心-邮箱");
			name_et_name.setHint("请输入邮箱");
		} else if (myET.equals("phone")) {
			name_et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			name_et_name.setText(getIntent().getStringExtra("phone"));
			tv_top_title.setText("个人中心-电话");
			name_et_name.setHint("请输入手机号码");
		} else if (myET.equals("birthday")) {
			name_et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			name_et_name.setText(getIntent().getStringExtra("birthday"));
			// Only the birthday field gets a click listener, which routes taps to the name_et_name
			// case in onClick.
			name_et_name.setOnClickListener(this);
			tv_top_title.setText("个人中心-生日");
			name_et_name.setHint("请选择出生日期");
		}

		name_iv_delete = (ImageView) findViewById(R.id.name_iv_delete);
		// The initial text is set before this watcher is attached, so the clear icon keeps its
		// layout visibility until the first edit.
		name_et_name.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This sees the text as it was before the edit, and afterTextChanged then sets the
				// final state. For example, deleting the last character gives length 1 here
				// (visible), then length 0 afterwards (gone).
				if (s == null || s.length() == 0)
					name_iv_delete.setVisibility(View.GONE);
				else
					name_iv_delete.setVisibility(View.VISIBLE);
			}


			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || s.length() == 0)
					name_iv_delete.setVisibility(View.GONE);
				else
					name_iv_delete.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initListener() {
		tv_top_save.setOnClickListener(this);
		name_iv_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_iv_delete:
			name_et_name.setText("");
			break;

		case R.id.tv_top_save:
			// An empty field sends nothing and shows no message.
			if (!name_et_name.getText().toString().equals(""))
				// 判断是否为空
				initHttp(name_et_name.getText().toString());
			break;

		case R.id.name_et_name:
			// Opens the date picker on the UI thread 500 ms after the tap.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new SelectDate(context, name_et_name, null);
				}
			}, 500);

			break;

		}
	}

	/**
	 * et is final so that the success callback can store the same text it sent.
	 */
	private void initHttp(final String et) {
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context, "网络连接不可用, 请稍后重试");
			return;
		}

		RequestParams params = new RequestParams();

		// The token has "" appended, so a missing token is sent as the text "null", while the id
		// is passed without that conversion.
		params.addQueryStringParameter("id", map.get(InterfaceConfig.USER_ID));
		params.addQueryStringParameter("token",
				map.get(InterfaceConfig.USER_TOKEN) + "");
		try {
			URLEncoder.encode(et, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The parameter name is the key itself; an unknown key sends only id and token.
		if (myET.equals("description"))
			params.addQueryStringParameter("description", et);
		else if (myET.equals("imqq"))
			params.addQueryStringParameter("imqq", et);
		else if (myET.equals("email"))
			params.addQueryStringParameter("email", et);
		else if (myET.equals("phone"))
			params.addQueryStringParameter("phone", et);
		else if (myET.equals("birthday"))
			params.addQueryStringParameter("birthday", et);

		HttpUtils httpS = new HttpUtils();
		dialogs.show();
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.UPDATE_USER_URL, params,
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
						dialogs.cancel();
						ToastUtil.showShort(context, "服务器异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogs.cancel();
						System.out.println("修改文本框返回值：" + responseInfo.result);
						try {
							// Appending "" turns a null body into "null", so the comparison cannot
							// throw; only an exact "success" passes.
							if ((responseInfo.result + "").equals("success")) {
								ToastUtil.showShort(context, "修改成功");
								SharedPreferences.Editor editor = preference
										.edit();
								// The preference key matches the parameter sent. commit writes
								// synchronously, so the value is stored before finish closes the
								// screen.
								if (myET.equals("description"))
									editor.putString("description", et);
								else if (myET.equals("imqq"))
									editor.putString("imqq", et);
								else if (myET.equals("email"))
									editor.putString("email", et);
								else if (myET.equals("phone"))
									editor.putString("phone", et);
								else if (myET.equals("birthday"))
									editor.putString("birthday", et);
								editor.commit();
								finish();
							} else {
								ToastUtil.showShort(context, "修改失败");
							}
						} catch (Exception e) {
							System.err.println("数据解析异常");
							e.printStackTrace();
						}
					}

				});
	}

}
