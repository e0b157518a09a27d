/*
 * Lets the user look up the students of a chosen class, optionally narrowed by a typed name, and
 * lists the matches. onCreate binds the views, fills the class spinner with a blank-ID placeholder
 * first, and attaches listeners. The class spinner's listener keeps the chosen ID in sClass. A
 * submit click builds team and name, then after 500 ms starts a fresh list and calls initHttp.
 * initHttp posts both values and, on a success reply, fills list and hands it to a new
 * Listadapter. Tapping a row passes that StudentBean as "ub" to StudyAddRecordActivity.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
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
import org.ixrelia.jkxy.bean.StudentBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpinnerItem;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名： StudyAddActivity
 * 说明：查询班级成员
 */
public class StudyAddActivity extends BaseActivity {

	//Context，声明上下文
	private Context context = this;

	/**
	 * Holds SpinnerItem entries; index 0 is the placeholder with an empty ID, which the submit
	 * handler refuses.
	 */
	private ArrayAdapter<SpinnerItem> classAdapter;
	private ArrayAdapter<String> gradeAdapter;

	private Spinner study_add_grade, study_add_class;

	private TextView tv_top_title, study_user_name, study_user_sno,
			study_user_grade, study_user_class;

	private EditText study_add_name;

	private RippleLayout study_add_rl_submit;

	private ListView study_add_lv_result;

	private List<StudentBean> list;

	private Listadapter listadapter;

	/**
	 * The grade spinner's only entry is this prompt.
	 */
	private static final String[] m_grade = { "入学年份？" };

	/**
	 * sGrade and sClass are written by the spinner listeners; team and name are set on submit and
	 * then read by initHttp.
	 */
	private String sGrade, sClass, team, name;

	private SpotsDialog dialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_study_add);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("查询班级学生");
		// Registers this screen in InterfaceConfig's static activityList.
		InterfaceConfig.activityList.add(this);
		initView();
		initListener();
		study_add_lv_result = (ListView) findViewById(R.id.study_add_lv_result);
		study_add_lv_result
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context,
								StudyAddRecordActivity.class);
						Bundle bundle = new Bundle();
						// position indexes listadapter.lists, the same list passed to setDataList,
						// so the row tapped is the StudentBean sent.
						bundle.putSerializable("ub",
								listadapter.lists.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
	}

	/**
	 * 方法名：initView
	 * 说明：控件初始化
	 */
	private void initView() {

		dialogs = new SpotsDialog(this);
		study_add_grade = (Spinner) findViewById(R.id.study_add_grade);
		study_add_class = (Spinner) findViewById(R.id.study_add_class);
		study_add_name = (EditText) findViewById(R.id.study_add_name);
		study_add_rl_submit = (RippleLayout) findViewById(R.id.study_add_rl_submit);

		List<SpinnerItem> sis = initDict("class");

		// Inserted at index 0 so it is the spinner's initial selection; its empty ID means no
		// class has been chosen.
		SpinnerItem si = new SpinnerItem("", "请选择班级");
		sis.add(0, si);
		gradeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_grade);
		classAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, sis);
		study_add_grade.setAdapter(gradeAdapter);
		study_add_grade.setClickable(false);
		study_add_grade.setSelected(false);
		study_add_class.setAdapter(classAdapter);
		gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * 方法名：initListener
	 * 说明：事件监听初始化
	 */
	private void initListener() {
		study_add_rl_submit.setOnClickListener(new MyClickListener());
		study_add_grade.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every grade selection clears sGrade, so the grade adds nothing to team.
				sGrade = "";
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		study_add_class.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the selected item's ID; for the placeholder this is "", which blocks the
				// search.
				sClass = ((SpinnerItem) study_add_class.getSelectedItem()).GetID();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * 方法名：initHttp
	 * 说明：服务请求
	 */
	private void initHttp() {
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
			return;
		}
		RequestParams params = new RequestParams();
		// team and name go out as query parameters on a POST; name is sent as typed, even when
		// empty.
		params.addQueryStringParameter("classNum", team);
		params.addQueryStringParameter("studentName", name);

		HttpUtils httpS = new HttpUtils();
		// The dialog is shown before sending, and both onFailure and onSuccess cancel it.
		dialogs.show();
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.GET_STUDENT_CLASS_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						if (isUploading) {
							System.out.println("upload: " + current + "/" + total);
						} else {
							System.out.println("reply: " + current + "/" + total);
						}
					}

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

						System.out.println("根据班级获取学生返回值：" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Only a "success" result is handled; any other value leaves the list
							// and screen unchanged with no message. A body that is not JSON, or
							// lacks "result" or "beans", throws and ends in the catch below.
							if (jsonObject.getString("result").equals("success")) {
								JSONArray jsonArray = jsonObject.getJSONArray("beans");
								for (int i = 0; i < jsonArray.length(); i++) {
									// list was replaced by an empty ArrayList just before this
									// request, so rows from an earlier search don't pile up.
									list.add(StudentBean.fromJson(jsonArray.getJSONObject(i)));
								}
								// A new adapter on every success. When "beans" is empty,
								// setDataList is skipped, lists stays null, getCount returns 0,
								// and the old results disappear.
								listadapter = new Listadapter();
								study_add_lv_result.setAdapter(listadapter);
								if (list != null && list.size() > 0) {
									listadapter.setDataList(list);
									listadapter.notifyDataSetChanged();
									ToastUtil.show(context, "班级成员获取成功");
								} else {
									ToastUtil.show(context, "暂无数据");
								}
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
							LogUtil.e("StudyAddActivity", "数据解析异常");
							ToastUtil.show(context, "数据解析异常");
						}
					}
				});
	}

	class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		switch (v.getId()) {
			case R.id.study_add_rl_submit:
			// sClass is "" while the placeholder is selected, so the search is refused until a
			// real class is picked.
			if (sClass.equals("")) {
				ToastUtil.showShort(context, "请选择班级");
			} else {
				// For example, sGrade "" and class ID "X" give team "X". Prefixing "" turns the
				// EditText's Editable into a String.
				team = "" + sGrade + sClass;
				name = "" + study_add_name.getText();
				// A Handler made without a Looper uses the calling thread's looper, here the UI
				// thread. After 500 ms the runnable resets list and then sends the request.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						list = new ArrayList<StudentBean>();
						initHttp();
					}
				}, 500);
			}
			break;
		}
		}

	}

	private class Listadapter extends BaseAdapter {

		/**
		 * null until setDataList is called, and then refers to the activity's own list object.
		 */
		private List<StudentBean> lists;

		public void setDataList(List<StudentBean> newsList) {
			this.lists = newsList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so an adapter set without data shows no rows.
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
			View view = null;
			// A recycled row view is reused as-is; a new one is inflated from the row template
			// only when none is offered.
			if (convertView == null) {
				view = View.inflate(context, R.layout.jkxy_study_add_template, null);
			} else
				view = convertView;
				// The four text views are looked up on each call and stored in the activity's
				// fields, which end up pointing at whichever row was bound last.
				study_user_name = (TextView) view.findViewById(R.id.study_user_name);
				study_user_sno = (TextView) view.findViewById(R.id.study_user_sno);
				study_user_grade = (TextView) view.findViewById(R.id.study_user_grade);
				study_user_class = (TextView) view.findViewById(R.id.study_user_class);
				// Each text is read from the StudentBean at this position in lists.
				study_user_name.setText(lists.get(position).getStudentName());
				study_user_sno.setText(lists.get(position).getStudentNo());
				study_user_grade.setText(lists.get(position).getGrade());
				study_user_class.setText(lists.get(position).getClassName());
			return view;
		}

	}

}
