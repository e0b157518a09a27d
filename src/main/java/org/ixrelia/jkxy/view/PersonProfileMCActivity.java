/*
 * Lets the user pick their department from a fixed list of seventeen names and saves the choice to
 * the server and to the local "user_default" preferences. initView fills mlist and binds it to the
 * ListView through Listadapter, and a row tap passes the name and its index to initHttp. initHttp
 * posts the user id, token and department name. On a "success" reply it stores the name under
 * "department" and the index under "department_id", then closes. Listadapter reads "department_id"
 * back to show a check icon on the row whose position matches.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.SpotsDialog;

public class PersonProfileMCActivity extends BaseActivity {

	/**
	 * Lets the anonymous callbacks reach the activity, since inside them this refers to the
	 * callback object.
	 */
	private Context context = this;
	private ListView mc_lv_item;

	private Map<String, String> map;
	private TextView tv_top_title;

	private SharedPreferences preference;
	/**
	 * The saved department_id is an index into this list, so the order of the entries matters: a
	 * stored "2" marks the third entry, and inserting or reordering names would move that mark to
	 * another department.
	 */
	private List<String> mlist;
	/**
	 * Shown when a request starts and cancelled in both the failure and success callbacks.
	 */
	private SpotsDialog dialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_person_fix_mc);
		InterfaceConfig.activityList.add(this);
		dialogs = new SpotsDialog(context);

		map = SharedPreferencesConfig.config(this);
		initView();
	}

	private void initView() {

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("个人中心-修改系院");
		// Loaded before the adapter is attached, because getView reads department_id from it for
		// every row.
		preference = getSharedPreferences("user_default", MODE_PRIVATE);

		mlist = new ArrayList<String>();

		mlist.add("计算机科学与技术学院");
		mlist.add("经济与管理学院");
		mlist.add("法学院");
		mlist.add("文学院");
		mlist.add("新闻与传播学院");
		mlist.add("外国语学院");
		mlist.add("数学与统计学院");
		mlist.add("体育科学学院");
		mlist.add("音乐学院");
		mlist.add("美术学院");
		mlist.add("城市与旅游学院");
		mlist.add("物理与电子工程学院");
		mlist.add("教育科学学院");
		mlist.add("化学与材料科学学院");
		mlist.add("生命科学与环境学院");
		mlist.add("中兴通讯信息工程学院");
		mlist.add("南岳学院");

		mc_lv_item = (ListView) findViewById(R.id.mc_lv_item);

		Listadapter adapter = new Listadapter();
		mc_lv_item.setAdapter(adapter);

		mc_lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter maps rows one to one onto mlist, so the clicked position is also the
				// list index that gets stored.
				initHttp(mlist.get(position), position);
			}
		});

	}

	private void initHttp(final String department, final int position) {
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.showShort(context, "网络连接不可用, 请稍后重试");
			return;
		}

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("id", map.get(InterfaceConfig.USER_ID));
		// The token has "" appended, so a missing token is sent as the text "null"; the id is sent
		// as is.
		params.addQueryStringParameter("token",
				map.get(InterfaceConfig.USER_TOKEN) + "");
		try {
			URLEncoder.encode(department, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.addQueryStringParameter("department", department);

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
						System.out.println("修改用户系院返回值：" + responseInfo.result);
						try {
							// A null body would throw here and be caught below, where it is only
							// logged.
							if (responseInfo.result.equals("success")) {
								ToastUtil.showShort(context, "用户系院修改成功");
								SharedPreferences.Editor editor = preference
										.edit();
								editor.putString("department", department);
								// The index is stored as text; tapping the first row stores "0",
								// and getView parses it back.
								editor.putString("department_id", "" + position);
								editor.commit();
								finish();
							} else {
								ToastUtil.showShort(context, "用户系院修改失败");
							}
						} catch (Exception e) {
							System.err.println("数据解析异常");
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Reads mlist and preference from the enclosing activity, so it shows one row per list entry
	 * in list order.
	 */
	private class Listadapter extends BaseAdapter {
		/**
		 * Hold the views of whichever row was bound last; getView reassigns them on every call.
		 */
		private TextView tv_left;
		private ImageView iv_right;

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Rows are recycled, but the icon visibility is set on every call, so a reused row
			// does not keep another row's check mark.
			if (convertView == null)
				convertView = View.inflate(PersonProfileMCActivity.this,
						R.layout.jkxy_person_fix_mc_template, null);

			tv_left = (TextView) convertView.findViewById(R.id.mc_tv_left);
			iv_right = (ImageView) convertView.findViewById(R.id.mc_iv_right);
			// With no saved id, every row hides the icon. A saved value that is not a number would
			// make parseInt throw a NumberFormatException.
			if (preference.getString("department_id", "").equals(""))
				iv_right.setVisibility(View.GONE);
			else {
				int workposition = Integer.parseInt(preference.getString(
						"department_id", ""));
				// For example, a saved "2" shows the icon only on the third row.
				if (position == workposition)
					iv_right.setVisibility(View.VISIBLE);
				else
					iv_right.setVisibility(View.GONE);
			}

			tv_left.setText(mlist.get(position));

			return convertView;
		}
	}
}
