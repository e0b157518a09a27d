/*
 * Lets the user pick a gender and saves it to the server, then keeps a local copy. On create, the
 * screen reads the stored "sex" preference to tick the matching row. Tapping a row moves the tick
 * and sets the pending value "M" or "F". The save button sends that value with the user id and
 * token in a POST, shows a progress dialog, and on a "success" reply writes the value back to the
 * preference and closes.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import org.ixrelia.jkxy.widget.SpotsDialog;

/**
 * @Title 修改性别
 *
 */
public class PersonProfileSEXActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_title;
	private TextView tv_top_save;
	private Context context = PersonProfileSEXActivity.this;

	private RelativeLayout sex_rl_nan, sex_rl_nv;
	private ImageView sex_iv_right_nan, sex_iv_right_nv;
	private Map<String, String> map;
	private SpotsDialog dialogs;
	private SharedPreferences preference;
	/**
	 * Pending selection. It stays null until a row is tapped, because initView only reads the
	 * stored value to show the ticks. Pressing save without tapping a row therefore shows the
	 * prompt, even when a gender is already stored.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_person_fix_sex);
		InterfaceConfig.activityList.add(this);
		dialogs = new SpotsDialog(context);
		map = SharedPreferencesConfig.config(this);
		// This same "user_default" file is read in initView and written in onSuccess under the key
		// "sex".
		preference = getSharedPreferences("user_default", Context.MODE_PRIVATE);
		initView();
		initListener();
	}

	private void initView() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("个人中心-修改性别");
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("保存");
		sex_rl_nan = (RelativeLayout) findViewById(R.id.sex_rl_nan);
		sex_rl_nv = (RelativeLayout) findViewById(R.id.sex_rl_nv);
		sex_iv_right_nan = (ImageView) findViewById(R.id.sex_iv_right_nan);
		sex_iv_right_nv = (ImageView) findViewById(R.id.sex_iv_right_nv);
		// Empty hides both ticks, "M" shows the first row's tick and "F" the second's. Any other
		// stored value matches no branch, so both ticks keep their layout defaults.
		if (preference.getString("sex", "").equals("")) {
			sex_iv_right_nan.setVisibility(View.GONE);
			sex_iv_right_nv.setVisibility(View.GONE);
		} else if (preference.getString("sex", "").equals("M")) {
			sex_iv_right_nan.setVisibility(View.VISIBLE);
			sex_iv_right_nv.setVisibility(View.GONE);
		} else if (preference.getString("sex", "").equals("F")) {
			sex_iv_right_nan.setVisibility(View.GONE);
			sex_iv_right_nv.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		sex_rl_nan.setOnClickListener(this);
		sex_rl_nv.setOnClickListener(this);
		tv_top_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_rl_nan:
			sex_iv_right_nan.setVisibility(View.VISIBLE);
			sex_iv_right_nv.setVisibility(View.GONE);
			sex = "M";
			break;
		case R.id.sex_rl_nv:
			sex_iv_right_nan.setVisibility(View.GONE);
			sex_iv_right_nv.setVisibility(View.VISIBLE);
			sex = "F";
			break;
		case R.id.tv_top_save:
			// Only a tapped row can make sex non-null, so this check is what blocks a save with no
			// selection.
			if (sex == null || sex.equals("")) {
				ToastUtil.showShort(context, "请选择性别");
			} else {
				initHttp(sex);
			}
			break;
		}
	}
	/**
	 * The parameter is final so the anonymous callback can capture it; onSuccess stores this
	 * value, not whatever the field holds by then.
	 */
	private void initHttp(final String sex) {
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", map.get(InterfaceConfig.USER_ID));
			try {
				URLEncoder.encode(sex, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			params.addQueryStringParameter("gender", sex);

			// Appending "" turns a missing token into the text "null" instead of a null parameter;
			// the id on the line above gets no such treatment.
			params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN) + "");
			HttpUtils httpS = new HttpUtils();
			// The dialog is shown before sending and cancelled in both onFailure and onSuccess, so
			// every completed request closes it.
			dialogs.show();
			httpS.send(
					HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.UPDATE_USER_URL,
					params,
					new RequestCallBack<String>() {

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
							dialogs.cancel();
							ToastUtil.showShort(context, "服务器异常");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialogs.cancel();
							System.out.println("修改用户性别返回值："
									+ responseInfo.result);
							try {
								// The reply must be exactly "success". Only then is the preference
								// updated and the screen finished, so the stored gender changes
								// only after the server confirms. Any other text just shows the
								// failure toast.
								if (responseInfo.result.equals("success")) {
									ToastUtil
											.showShort(context, "用户性别修改成功");
									SharedPreferences.Editor editor = preference.edit();
									editor.putString("sex", sex);
									editor.commit();
									finish();
								} else {
									ToastUtil
											.showShort(context, "用户性别修改失败");
								}
							} catch (Exception e) {
								System.err.println("数据解析异常");
								e.printStackTrace();
							}
						}
					});
		}
	}
}
