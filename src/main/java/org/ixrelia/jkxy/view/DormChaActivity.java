/*
 * Lets the user look up dormitory conduct records by building, floor, room, name, student number
 * and day, and lists what the server returns. onCreate wires up the views in initView and then
 * attaches listeners in initListener. The spinner listeners copy each selection into a string
 * field. A submit click turns those fields and the text inputs into request values and, after a
 * 500 ms delay, calls initHttp. initHttp POSTs the values, parses the JSON reply into DormBean
 * objects held in list, and binds them through a new Listadapter.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.DormBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SelectDate;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询寝风记录
 */
public class DormChaActivity extends BaseActivity{

	// 楼栋选项
	static final String[] m_Buildings = new String[] { "请选择", "2A",
			"2B", "3A", "3B", "4A", "4B", "5A", "5B", "6A", "6B", "7A", "7B",
			"8A", "8B", "9A", "9B", "10A", "10B", "11A", "11B", "12A", "12B",
			"13A", "13B", "14A", "14B" };

	// 楼层数
	static final String[] m_Floors = new String[] { "请选择", "1", "2",
			"3", "4", "5", "6" };

	// 房号
	static final String[] m_Number = new String[] { "请选择", "01", "02",
			"03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13",
			"14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
			"25", "26", "27" };

	// 当前上下文
	private Context context = this;

	// 显示楼栋
	private Spinner dorm_cha_buildings;

	// 显示楼层
	private Spinner dorm_cha_floors;

	// 显示房号
	private Spinner dorm_cha_number;

	// 楼栋适配器
	private ArrayAdapter<String> buildingsAdapter;

	// 楼层适配器
	private ArrayAdapter<String> floorsAdapter;

	// 房号适配
	private ArrayAdapter<String> numberAdapter;

	/**
	 * Text of the currently selected building; set only by the building spinner's listener and
	 * compared with the placeholder "请选择" on submit.
	 */
	private String buildings;
	private String floors;
	private String number;
	/**
	 * Value sent as "address". It is empty when no building is chosen; otherwise it joins
	 * building, floor and room, e.g. "3A" + "2" + "05" gives "3A205".
	 */
	private String dorm;

	private EditText dorm_cha_name;
	private EditText dorm_cha_sno;
	private TextView dorm_cha_record_day;

	private RippleLayout dorm_cha_rl_submit;
	private TextView tv_top_title;
	private SpotsDialog dialogs;
	/**
	 * name, sno and day are read from the inputs on each submit and sent unchanged as request
	 * parameters.
	 */
	private String name;
	private String sno;
	private String day;

	/**
	 * Replaced with a new ArrayList on every submit, then cleared and filled in onSuccess; the
	 * adapter is given this same reference.
	 */
	private List<DormBean> list;
	private ListView dorm_cha_lv_result;

	/**
	 * These row TextViews are reassigned on every getView call, so they only point at whichever
	 * row was bound last.
	 */
	private TextView dorm_cha_org;

	private TextView dorm_cha_dept;

	private TextView dorm_cha_user_sno;

	private TextView dorm_cha_user_name;

	private TextView dorm_cha_reason;

	private TextView dorm_cha_team;

	private TextView dorm_cha_remark;

	private TextView dorm_cha_period;

	private TextView dorm_cha_day;

	/**
	 * A new instance is created on every successful response and set on the ListView.
	 */
	private Listadapter listadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_dorm_cha);
		
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("查询寝风记录");

		// Adds this activity to the shared activity list kept in InterfaceConfig.
		InterfaceConfig.activityList.add(this); // 保存Activity栈
		// initView must run first, because initListener attaches listeners to the views it looks
		// up.
		initView();
		initListener();

		dorm_cha_lv_result = (ListView) findViewById(R.id.dorm_cha_lv_result);
		// The listener body is empty, so tapping a result row has no effect.
		dorm_cha_lv_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	private void initListener() {
		dorm_cha_rl_submit.setOnClickListener(new MyClickListener());
		dorm_cha_record_day.setOnClickListener(new MyClickListener());

		dorm_cha_buildings
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Copies the selected item's text into the field read on submit; the same
						// pattern is used for floor and room below.
						buildings = dorm_cha_buildings.getSelectedItem()
								.toString();
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dorm_cha_floors.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				floors = dorm_cha_floors.getSelectedItem().toString();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		dorm_cha_number.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				number = dorm_cha_number.getSelectedItem().toString();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initView() {
		// A single dialog instance is shown in initHttp and cancelled in both the failure and
		// success callbacks.
		dialogs = new SpotsDialog(this);

		dorm_cha_buildings = (Spinner) findViewById(R.id.dorm_cha_buildings);
		dorm_cha_floors = (Spinner) findViewById(R.id.dorm_cha_floors);
		dorm_cha_number = (Spinner) findViewById(R.id.dorm_cha_number);
		dorm_cha_rl_submit = (RippleLayout) findViewById(R.id.dorm_cha_rl_submit);
		// 楼栋
		buildingsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_Buildings);
		// 楼层
		floorsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_Floors);
		// 房号
		numberAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_Number);

		dorm_cha_buildings.setAdapter(buildingsAdapter);
		dorm_cha_floors.setAdapter(floorsAdapter);
		dorm_cha_number.setAdapter(numberAdapter);
		// Dropdown rows use the platform's dropdown layout, while the closed spinner uses
		// simple_spinner_item.
		buildingsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		floorsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numberAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dorm_cha_name = (EditText) findViewById(R.id.dorm_cha_name);
		dorm_cha_sno = (EditText) findViewById(R.id.dorm_cha_sno);
		dorm_cha_record_day = (TextView) findViewById(R.id.dorm_cha_record_day);
	}

	private void initHttp() {
		// Without a network only a toast is shown; no dialog opens and list stays as the submit
		// left it.
		if (!NetUtil.isNetworkAvailable(DormChaActivity.this)) {
			ToastUtil.show(context, "网络连接不可用, 请稍后重试");
		} else {
			// 请求参数
			RequestParams params = new RequestParams();
			// All four values go out as query-string parameters on a POST, with empty strings for
			// anything left unset.
			params.addQueryStringParameter("address", dorm);
			params.addQueryStringParameter("name", name);
			params.addQueryStringParameter("sno", sno);
			params.addQueryStringParameter("registrationDay", day);
			HttpUtils httpS = new HttpUtils();
			// Shown before sending so the user sees progress until one of the callbacks cancels
			// it.
			dialogs.show();
			httpS.send(
					HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.CHA_DORM_RECORD_URL,
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Progress is only printed and is not shown in the UI.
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
							if (dialogs != null) {
								dialogs.cancel();
							}
							LogUtil.d("DormChaActivity", msg);
							ToastUtil.show(context, "服务请求出错");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialogs != null) {
								dialogs.cancel();
							}
							System.out.println("寝风记录返回值："
									+ responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								// The list and ListView are rebuilt only when "result" is
								// "success"; any other value leaves them unchanged and shows no
								// message. A missing key throws and is handled by the catch below.
								if (jsonObject.getString("result").equals(
										"success")) {
									// Clearing first keeps records from a previous response from
									// mixing with the new ones.
									list.clear();
									JSONArray jsonArray = jsonObject
											.getJSONArray("beans");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject js = jsonArray
												.getJSONObject(i);
										DormBean bean = new DormBean();
										bean.setBanji(js.getString("banji"));
										bean.setDepartment(js
												.getString("department"));
										bean.setName(js.getString("name"));
										bean.setReason(js.getString("reason"));
										bean.setRegistrationOrg(js
												.getString("registrationOrg"));
										bean.setSno(js.getString("sno"));
										bean.setRegistrationPeriod(js
												.getString("registrationPeriod"));
										bean.setRegistrationDay(js
												.getString("registrationDay"));
										bean.setRemark(js.getString("remark"));
										// The server's "id" field is stored as the bean's uuid.
										bean.setUuid(js.getString("id"));
										list.add(bean);
									}
									// The adapter is set before it has data, and getCount returns
									// 0 while lists is null. So an empty "beans" array shows an
									// empty list plus the "no data" toast.
									listadapter = new Listadapter();
									dorm_cha_lv_result.setAdapter(listadapter);
									if (list != null && list.size() > 0) {
										listadapter.setDataList(list);
										listadapter.notifyDataSetChanged();
										ToastUtil.show(context, "寝风记录查询成功");
									} else {
										ToastUtil.show(context, "暂无数据");
									}

								}
							} catch (Exception e) {
								// Any parse error, including a missing field in one record, ends
								// up here with a toast. Beans added before the error stay in list
								// but are never bound.
								System.out.println(e.getMessage());
								LogUtil.e("DormChaActivity", "数据解析异常");
								ToastUtil.show(context, "数据解析异常");
							}
						}
					});
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////// 记录列表适配器

	private class Listadapter extends BaseAdapter {
		/**
		 * Holds the outer list reference itself, so changes to list show up after
		 * notifyDataSetChanged.
		 */
		private List<DormBean> lists;

		public void setDataList(List<DormBean> newsList) {
			this.lists = newsList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row view is reused as is; only new rows inflate the template.
			if (convertView == null) {
				// 初始缓存view
				view = View.inflate(context,
						R.layout.jkxy_dorm_cha_template, null);
			} else {
				view = convertView;
			}

			// Sub-views are looked up again on every bind, whether the row is new or recycled.
			dorm_cha_org = (TextView) view
					.findViewById(R.id.dorm_cha_org);
			dorm_cha_dept = (TextView) view
					.findViewById(R.id.dorm_cha_dept);
			dorm_cha_user_sno = (TextView) view
					.findViewById(R.id.dorm_cha_user_sno);
			dorm_cha_user_name = (TextView) view
					.findViewById(R.id.dorm_cha_user_name);
			dorm_cha_reason = (TextView) view
					.findViewById(R.id.dorm_cha_reason);
			dorm_cha_team = (TextView) view
					.findViewById(R.id.dorm_cha_team);
			dorm_cha_remark = (TextView) view
					.findViewById(R.id.dorm_cha_remark);
			dorm_cha_period = (TextView) view
					.findViewById(R.id.dorm_cha_period);
			dorm_cha_day = (TextView) view
					.findViewById(R.id.dorm_cha_day);

			// Each TextView shows one DormBean field for this position; the class shows under
			// dorm_cha_team.
			dorm_cha_org.setText(lists.get(position).getRegistrationOrg());
			dorm_cha_dept.setText(lists.get(position).getDepartment());
			dorm_cha_user_sno.setText(lists.get(position).getSno());
			dorm_cha_user_name.setText(lists.get(position).getName());
			dorm_cha_reason.setText(lists.get(position).getReason());
			dorm_cha_team.setText(lists.get(position).getBanji());
			dorm_cha_remark.setText(lists.get(position).getRemark());
			dorm_cha_period.setText(lists.get(position)
					.getRegistrationPeriod());
			dorm_cha_day.setText(lists.get(position).getRegistrationDay());

			return view;
		}
	}

	/////////////////////////////////////////////////////////////////// 点击事件

	class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Both the submit button and the day field share this listener, so the view id picks
			// the action.
			switch (v.getId()) {
			case R.id.dorm_cha_rl_submit:
				// With no building chosen, the floor and room selections are ignored and the
				// address is sent empty. With a building chosen, both floor and room are required,
				// and the break skips the request.
				if (buildings.equals("请选择")) {
					dorm = "";
				} else if (floors.equals("请选择")) {
					ToastUtil.showShort(context, "请选择楼层");
					break;
				} else if (number.equals("请选择")) {
					ToastUtil.showShort(context, "请选择房号");
					break;
				} else {
					dorm = buildings + floors + number;
				}

				// Appending "" turns the Editable into a String, so empty inputs become "".
				name = dorm_cha_name.getText() + "";
				sno = dorm_cha_sno.getText() + "";
				day = dorm_cha_record_day.getText() + "";
				// If the day field still shows its prompt text, no day is sent.
				if (day.equals("点击选择")) {
					day = "";
				}
				// The request runs 500 ms later on this thread's Handler. A fresh list is created
				// right before initHttp, so each query starts from an empty list.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						list = new ArrayList<DormBean>();
						initHttp();
					}
				}, 500);
				break;

			case R.id.dorm_cha_record_day:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Opens the date picker with the day TextView; submit later reads that
						// view's text as the day.
						new SelectDate(context, dorm_cha_record_day, null);
					}
				}, 500);
				break;

			}
		}
	}

}
