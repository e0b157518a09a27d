/*
 * Shows a form for recording one dorm conduct entry against the student passed in through the
 * launching Intent, and posts it to the server. onCreate sets up the title bar and registers the
 * activity. initView then fills the fixed fields from the student bean and saved preferences, and
 * initListener wires the spinners, the radio group and the click handlers that keep the reason,
 * period and award fields current. Tapping save waits half a second, checks the reason, week and
 * date, and copies the remaining text fields. initHttp then POSTs every field plus the stored
 * token as query parameters. The JSON "result" value decides whether to open today's list, show an
 * error, or go back to login.
 */
package org.ixrelia.jkxy.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.StudentBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.DateUtil;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.MyDatePicker;
import org.ixrelia.jkxy.widget.SelectDate;
import org.ixrelia.jkxy.widget.SpinnerItem;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONObject;

/**
 * 添加寝风记录（添加个人）
 *
 */
public class DormAddRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_title;
	private TextView tv_top_save;
	
	/**
	 * Holds the ID of the selected reason item, not its label; the placeholder item gives an empty
	 * string, which save rejects.
	 */
	private String reason;
	private String registrant;
	private String registrationDay;
	private String registrationWeek;
	private String registrationPeriod;
	private String registrationOrg;
	private String score;
	private String remark;
	private String address;
	private String department;
	private String sno;
	private String banji;
	private String name;
	/**
	 * Set to "1" or "0" by the radio group; stays "0" if the user never changes the selection.
	 */
	private String award = "0";
	// 待处理数据
	private TextView dorm_record_realname;
	private TextView dorm_record_department;
	private TextView dorm_record_team;
	private TextView dorm_record_sno;
	private TextView dorm_record_week;
	private TextView dorm_record_day;
	private TextView dorm_record_score;
	private TextView dorm_record_address;
	private TextView dorm_record_remark;
	private TextView dorm_record_registrant;
	private TextView dorm_record_org;

	private Spinner dorm_record_period;
	private Spinner dorm_record_reason;
	private ArrayAdapter<SpinnerItem> reasonAdapter;
	private ArrayAdapter<String> periodAdapter;
	private RadioGroup dorm_record_award;

	/**
	 * Index 0 is the placeholder "请选择", which the save check rejects as no week chosen.
	 */
	private static final String[] m_Period = { "请选择", "第一周", "第二周", "第三周", "第四周",
			"第五周", "第六周", "第七周", "第八周", "第九周", "第十周", "第十一周", "第十二周",
			"第十三周", "第十四周", "第十五周", "第十六周", "第十七周", "第十八周", "第十九周", "第二十周",
			"第二十一周" };

	private Calendar calendar;
	private SpotsDialog dialogs;

	/**
	 * Preferences read once in initView; they supply the registrant's real name and the request
	 * token.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_dorm_add_record);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("添加寝风记录");
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("保存");

		// Registers this activity in the shared static list kept by InterfaceConfig.
		InterfaceConfig.activityList.add(this);

		initView();
		initListener();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		map = SharedPreferencesConfig.config(this);
		dialogs = new SpotsDialog(DormAddRecordActivity.this);
		calendar = Calendar.getInstance();
		// The student bean under extra "ub" supplies the name, number, major, class, dorm and
		// class number shown or sent below.
		StudentBean bean = (StudentBean) getIntent().getSerializableExtra("ub");
		
		// A placeholder with an empty ID is put at position 0, so the reason spinner starts on it
		// and reason starts as "".
		List<SpinnerItem> sis = initDict("dorm_record");
		
		SpinnerItem si = new SpinnerItem("", "请选择原因");
		sis.add(0, si);

		dorm_record_period = (Spinner) findViewById(R.id.dorm_record_period);
		dorm_record_reason = (Spinner) findViewById(R.id.dorm_record_reason);
		// 将可选内容与ArrayAdapter连接起来
		periodAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_Period);
		reasonAdapter = new ArrayAdapter<SpinnerItem>(this,
				android.R.layout.simple_spinner_item, sis);
		// 将adapter 添加到spinner中
		dorm_record_period.setAdapter(periodAdapter);
		dorm_record_reason.setAdapter(reasonAdapter);
		// 设置下拉列表的风格
		periodAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reasonAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dorm_record_realname = (TextView) findViewById(R.id.dorm_record_realname);
		dorm_record_department = (TextView) findViewById(R.id.dorm_record_department);
		dorm_record_sno = (TextView) findViewById(R.id.dorm_record_sno);
		dorm_record_team = (TextView) findViewById(R.id.dorm_record_team);
		dorm_record_day = (TextView) findViewById(R.id.dorm_record_day);
		dorm_record_week = (TextView) findViewById(R.id.dorm_record_week);
		dorm_record_score = (TextView) findViewById(R.id.dorm_record_score);
		dorm_record_address = (TextView) findViewById(R.id.dorm_record_address);
		dorm_record_remark = (TextView) findViewById(R.id.dorm_record_remark);
		dorm_record_registrant = (TextView) findViewById(R.id.dorm_record_registrant);
		dorm_record_org = (TextView) findViewById(R.id.dorm_record_org);
		dorm_record_award = (RadioGroup) super
				.findViewById(R.id.dorm_record_award); // 实例化RadioGroup

		dorm_record_realname.setText(bean.getStudentName());
		dorm_record_sno.setText(bean.getStudentNo());
		dorm_record_department.setText(bean.getMajor());
		dorm_record_team.setText(bean.getClassName());

		calendar = Calendar.getInstance();
		// The day label shows today's date; the week label is built from the calendar's
		// DAY_OF_WEEK number for the same moment.
		dorm_record_day.setText(DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));
		dorm_record_week.setText("星期" + MyDatePicker.getDayOfWeekCN(calendar.get(Calendar.DAY_OF_WEEK)));
		dorm_record_registrant.setText(map.get(InterfaceConfig.REAL_NAME));
		// registrant, org, score, address, name, sno and department are captured once here, so
		// they hold the values shown at creation. Only remark, day and week are read again at save
		// time.
		registrant = dorm_record_registrant.getText().toString();
		dorm_record_address.setText(bean.getDorm());
		registrationOrg = dorm_record_org.getText() + "";
		score = dorm_record_score.getText() + "";
		address = dorm_record_address.getText() + "";
		name = dorm_record_realname.getText() + "";
		sno = dorm_record_sno.getText() + "";
		department = dorm_record_department.getText() + "";
		// banji comes straight from the bean rather than from a view, unlike the other student
		// fields.
		banji = bean.getClassNum();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		dorm_record_day.setOnClickListener(this);
		tv_top_save.setOnClickListener(this);
		dorm_record_award
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to the award flag: dorm_record_true gives "1",
						// dorm_record_false gives "0"; any other ID leaves it unchanged.
						switch (checkedId) {
						case R.id.dorm_record_true:
							award = "1";
							break;
						case R.id.dorm_record_false:
							award = "0";
						default:
							break;
						}
					}
				});

		dorm_record_period
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the label text, not the index; for example position 3 gives
						// "第三周", and position 0 gives "请选择".
						registrationPeriod = dorm_record_period
								.getSelectedItem().toString();
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dorm_record_reason
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						SpinnerItem it = (SpinnerItem) dorm_record_reason
								.getSelectedItem();
						// Keeps only the item's ID; the placeholder at position 0 yields "", which
						// the save check catches.
						reason = it.GetID();
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dorm_record_day:
			// Opens the date selector after a 500 ms delay. SelectDate is given both the day and
			// the week views, and save later reads both back.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new SelectDate(DormAddRecordActivity.this,
							dorm_record_day, dorm_record_week);
				}
			}, 500);
			break;
		case R.id.tv_top_save:
			// Validation runs after a 500 ms delay on the main thread's Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checks run in order reason, then week, then date. The first one that fails
					// shows a toast and nothing is sent.
					if (reason.equals("")) {
						ToastUtil.showShort(DormAddRecordActivity.this, "请选择原因");
					} else if (registrationPeriod.equals("请选择")) {
						ToastUtil.showShort(DormAddRecordActivity.this, "请选择周次");
					} else if (dorm_record_day.getText().toString().equals("")) {
						ToastUtil.showShort(DormAddRecordActivity.this, "请选择日期");
					} else {
						// These three are read at save time, so edits made through the date
						// selector or the remark box are included.
						remark = dorm_record_remark.getText() + "";
						registrationDay = dorm_record_day.getText() + "";
						registrationWeek = dorm_record_week.getText() + "";
						initHttp();
					}
					
				}
			}, 500);
		}
	}

	private void initHttp() {
		// The network check happens before the progress dialog, so no dialog appears when offline.
		if (!NetUtil.isNetworkAvailable(DormAddRecordActivity.this)) {
			ToastUtil.show(DormAddRecordActivity.this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reason", reason);
			params.addQueryStringParameter("registrant", registrant);
			params.addQueryStringParameter("registrationDay", registrationDay);
			params.addQueryStringParameter("registrationWeek", registrationWeek);
			params.addQueryStringParameter("registrationPeriod", registrationPeriod);
			params.addQueryStringParameter("registrationOrg", registrationOrg);
			params.addQueryStringParameter("score", score);
			params.addQueryStringParameter("remark", remark);
			params.addQueryStringParameter("address", address);
			params.addQueryStringParameter("department", department);
			params.addQueryStringParameter("name", name);
			params.addQueryStringParameter("sno", sno);
			params.addQueryStringParameter("banji", banji);
			params.addQueryStringParameter("award", award);
			// The token from preferences travels as one more query parameter alongside the form
			// fields.
			params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN));

			HttpUtils httpS = new HttpUtils();
			// The dialog is shown just before sending and is cancelled in both the failure and the
			// success callbacks.
			dialogs.show();
			// Target URL is HOME_URL followed by SAVE_DORM_RECORD_URL. The method is POST, but
			// every value goes as a query string parameter.
			httpS.send(HttpRequest.HttpMethod.POST, InterfaceConfig.HOME_URL + InterfaceConfig.SAVE_DORM_RECORD_URL,
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Prints upload or reply progress as current/total bytes for
							// debugging.
							if (isUploading) {
								System.out.println("upload: " + current + "/"
										+ total);
							} else {
								System.out.println("reply: " + current + "/"
										+ total);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Cancels the dialog, logs the message and tells the user the request
							// failed; the form stays open for retry.
							if (dialogs != null) {
								dialogs.cancel();
							}
							LogUtil.d("DormAddRecordActivity", msg);
							ToastUtil.show(DormAddRecordActivity.this,
									"服务请求出错!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialogs != null) {
								dialogs.cancel();
							}
							System.out.println("添加寝风记录返回值："
									+ responseInfo.result);
							try {
								// A body that is not JSON, or lacks "result", throws here and is
								// handled by the catch below.
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String result = jsonObject.getString("result");
								// On "success", this screen is finished and today's record list is
								// opened in its place.
								if (result.equals("success")) {
									Intent intent = new Intent(
											DormAddRecordActivity.this,
											DormChaTodayActivity.class);
									DormAddRecordActivity.this.finish();
									DormAddRecordActivity.this.startActivity(intent);
								}else if (result.equals("error")) {
									// On "error", a failure toast is shown and the form stays open
									// with its values intact.
									ToastUtil.show(DormAddRecordActivity.this,"添加失败");
								}else if (result.equals("log")) {
									// On "log", the user is sent to the login screen and this form
									// is closed. Any other result value is ignored.
									ToastUtil.show(DormAddRecordActivity.this,"请重新登录后再添加!");
									Intent intent = new Intent(DormAddRecordActivity.this,LoginActivity.class);
									DormAddRecordActivity.this.startActivity(intent);
									DormAddRecordActivity.this.finish();
								}
							} catch (Exception e) {
								// The dialog was already cancelled above, so a parse failure only
								// prints, logs and shows a toast.
								System.out.println(e.getMessage());
								LogUtil.e("DormAddRecordActivity", "数据解析异常");
								ToastUtil.show(DormAddRecordActivity.this, "数据解析异常");
							}
						}
					});
		}

	}
}
