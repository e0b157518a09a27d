/*
 * Lets the user pick a building, floor and room from three spinners, queries the server for the
 * students in that room and lists them; tapping a student opens the record-entry screen with that
 * StudentBean. The submit click checks the spinners in order, builds the room string in dorm, and
 * after a short delay starts initHttp with a fresh list. A successful response installs a new
 * adapter each time, so earlier results are replaced rather than appended to.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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
import org.ixrelia.jkxy.bean.StudentBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名： DormAddActivity
 * 说明：查询寝室成员，点击学生添加寝风记录
 */
public class DormAddActivity extends BaseActivity {

	/**
	 * Captured at construction so anonymous listeners and the adapter can use the activity as a
	 * Context.
	 */
	private Context context = this;

	private Spinner dorm_add_buildings, dorm_add_floors, dorm_add_number;

	private ListView dorm_add_lv_result;

	/**
	 * Null until the first submit; each submit replaces it before the request is sent.
	 */
	private List<StudentBean> list;

	private Listadapter listadapter;

	private SpotsDialog dialogs;

	/**
	 * The concatenated room text sent as the "dorm" query parameter.
	 */
	private String dorm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_dorm_add);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("查询寝室学生");
		// Registered so logout or exit in BaseActivity can finish this screen.
		InterfaceConfig.activityList.add(this);
		dialogs = new SpotsDialog(this);

		// The three option arrays come from DormChaActivity, so both screens offer the same
		// choices.
		dorm_add_buildings = initSpinner(R.id.dorm_add_buildings, DormChaActivity.m_Buildings);
		dorm_add_floors = initSpinner(R.id.dorm_add_floors, DormChaActivity.m_Floors);
		dorm_add_number = initSpinner(R.id.dorm_add_number, DormChaActivity.m_Number);

		RippleLayout dorm_add_rl_submit = (RippleLayout) findViewById(R.id.dorm_add_rl_submit);
		dorm_add_rl_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes each array is non-empty; a spinner with no entries has no selected item
				// to turn into text.
				String buildings = dorm_add_buildings.getSelectedItem().toString();
				String floors = dorm_add_floors.getSelectedItem().toString();
				String number = dorm_add_number.getSelectedItem().toString();
				// "请选择" is the placeholder entry; the first unset spinner, checked building, then
				// floor, then room, gets the prompt and no request is sent.
				if (buildings.equals("请选择")) {
					ToastUtil.showShort(context, "请选择楼栋");
				} else if (floors.equals("请选择")) {
					ToastUtil.showShort(context, "请选择楼层");
				} else if (number.equals("请选择")) {
					ToastUtil.showShort(context, "请选择房号");
				} else {
					// Plain concatenation with no separator: selections "3", "2" and "05" would
					// give "3205".
					dorm = buildings + floors + number;
					// Runs the request half a second after the click on the main thread; the fresh
					// list keeps a second search from mixing in the first room's students.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							list = new ArrayList<StudentBean>();
							initHttp();
						}
					}, 500);
				}
			}
		});

		dorm_add_lv_result = (ListView) findViewById(R.id.dorm_add_lv_result);
		dorm_add_lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, DormAddRecordActivity.class);
				Bundle bundle = new Bundle();
				// Sends the tapped student under the key "ub"; list positions match because the
				// adapter was built from the same list.
				bundle.putSerializable("ub", listadapter.lists.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private Spinner initSpinner(int id, String[] items) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/**
	 * 方法名：initHttp
	 * 说明：服务请求
	 */
	private void initHttp() {
		// Without a network the search stops with a toast and the previous results stay on screen.
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dorm", dorm);

		HttpUtils httpS = new HttpUtils();
		// The progress dialog is cancelled in both callbacks.
		dialogs.show();
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.GET_STUDENT_DORM_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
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
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A result other than "success" leaves the previous adapter and its
							// rows in place.
							if (jsonObject.getString("result").equals("success")) {
								JSONArray jsonArray = jsonObject.getJSONArray("beans");
								for (int i = 0; i < jsonArray.length(); i++) {
									// fromJson throws on any missing key, so one incomplete entry
									// ends parsing and no new adapter is set.
									list.add(StudentBean.fromJson(jsonArray.getJSONObject(i)));
								}
								// Set before checking the size: an empty reply still swaps in an
								// adapter with no rows, clearing the old results.
								listadapter = new Listadapter();
								dorm_add_lv_result.setAdapter(listadapter);
								if (list.size() > 0) {
									listadapter.lists = list;
									listadapter.notifyDataSetChanged();
									ToastUtil.show(context, "寝室成员获取成功");
								} else {
									ToastUtil.show(context, "暂无数据");
								}
							}
						} catch (Exception e) {
							// Parse failures are only logged; the user gets no toast.
							LogUtil.e("DormAddActivity", "数据解析异常");
						}
					}
				});
	}

	private class Listadapter extends BaseAdapter {

		private List<StudentBean> lists;

		@Override
		public int getCount() {
			// Reports zero rows while lists is null, as it is after an empty reply.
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
			if (convertView == null) {
				// Reuses a recycled row when given one and fills all four fields every time, so no
				// stale text remains.
				convertView = View.inflate(context, R.layout.jkxy_study_add_template, null);
			}
			StudentBean bean = lists.get(position);
			((TextView) convertView.findViewById(R.id.study_user_name)).setText(bean.getStudentName());
			((TextView) convertView.findViewById(R.id.study_user_sno)).setText(bean.getStudentNo());
			((TextView) convertView.findViewById(R.id.study_user_grade)).setText(bean.getGrade());
			((TextView) convertView.findViewById(R.id.study_user_class)).setText(bean.getClassName());
			return convertView;
		}
	}
}
