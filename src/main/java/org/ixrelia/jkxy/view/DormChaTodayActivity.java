/*
 * Shows the current day's dorm records. On creation it registers the activity in
 * InterfaceConfig.activityList and attaches an empty list adapter. It then posts today's date and
 * the stored token to the record endpoint. The success callback parses the JSON beans into
 * DormBean objects, appends them to the activity's list, hands that list to the adapter and
 * refreshes it. The top-bar button opens DormAddActivity after a short delay and closes this
 * screen.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.DormBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.DateUtil;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class DormChaTodayActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	/**
	 * Row widgets shared by every call to getView; after a bind they point at the widgets of the
	 * most recently bound row.
	 */
	private TextView dorm_cha_org,dorm_cha_dept,dorm_cha_user_sno,dorm_cha_user_name,dorm_cha_reason ,dorm_cha_team,dorm_cha_remark,dorm_cha_period,dorm_cha_day;
	private List<DormBean> list;
	private Listadapter listadapter;
	private ListView jkxy_dorm_cha_list_today;
	private Map<String, String> map;
	private  TextView tv_top_title,tv_top_save;
	/**
	 * The top bar is set up first, then initView must run before initHttp, because initHttp reads
	 * the token from map and its callback writes into list and listadapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_dorm_cha_today);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("今日寝风记录");
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("继续添加");
		tv_top_save.setOnClickListener(this);
		InterfaceConfig.activityList.add(this);
		initView();
		initHttp();
	}

	private void initView() {
		map = SharedPreferencesConfig.config(this);
		jkxy_dorm_cha_list_today = (ListView) findViewById(R.id.jkxy_dorm_cha_list_today);
		listadapter = new Listadapter();
		jkxy_dorm_cha_list_today.setAdapter(listadapter);
		// The list is created after the adapter is attached, and the adapter only receives it on a
		// successful response; until then getCount reports 0 because the adapter's own reference
		// is null.
		list=new ArrayList<DormBean>();
	}
      
	private void initHttp(){
		// With no network only a toast is shown and no request is sent, so the list stays empty
		// for the life of the screen.
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		}else {
		RequestParams params = new RequestParams();
		// Today's date is formatted with the year/month/day pattern and sent as registrationDay,
		// so only records filed under that exact day string are requested.
		String regtime=DateUtil.formatDate(new Date(), "yyyy年MM月dd日");
        params.addQueryStringParameter("registrationDay",regtime);
        params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN));
		HttpUtils httpS = new HttpUtils();
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.CHA_DORM_RECORD_URL,
				params, new RequestCallBack<String>() {

					// Progress is only printed to standard output; it does not affect the UI.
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
					public void onFailure(HttpException e, String msg) {
						// On transport failure only a toast is shown; the list and adapter keep
						// whatever they held before.
						ToastUtil.show(context, "服务请求出错!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("寝风当日记录返回值：" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String result = jsonObject.getString("result");
							// Any result other than "success" falls through without parsing the
							// beans and without a toast.
							if (result.equals("success")) {
								JSONArray jsonArray = jsonObject.getJSONArray("beans");
								// Each getString throws if its key is missing. A single incomplete
								// bean therefore jumps to the catch block, and the beans added
								// before it stay in list while the adapter is not refreshed.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject js = jsonArray.getJSONObject(i);
									DormBean bean = new DormBean();
									bean.setBanji(js.getString("banji"));
									bean.setDepartment(js.getString("department"));
									bean.setName(js.getString("name"));
									bean.setReason(js.getString("reason"));
									bean.setRegistrationOrg(js.getString("registrationOrg"));
									bean.setSno(js.getString("sno"));
									bean.setRegistrationPeriod(js.getString("registrationPeriod"));
									bean.setRegistrationDay(js.getString("registrationDay"));
									bean.setRemark(js.getString("remark"));
									// The server's id field is stored as the bean's uuid.
									bean.setUuid(js.getString("id"));
									list.add(bean);
								}
								// list is never null here because initView created it. An empty
								// beans array leaves the adapter untouched and only reports that
								// there is no data.
								if (list != null && list.size() > 0) {
									// The adapter keeps the same list object, not a copy of its
									// contents, so any later appends show after the next
									// notifyDataSetChanged.
									listadapter.setDataList(list);
								listadapter.notifyDataSetChanged();		
								ToastUtil.show(context, "今日寝风记录获取成功");
								
								} else {
									ToastUtil.show(context, "暂无数据");
								}
								
					     }

						} catch (Exception e) {
							  System.out.println(e.getMessage());
							LogUtil.e(DormChaTodayActivity.class
									.getSimpleName(), "数据解析异常");
							ToastUtil.show(context, "数据解析异常");
						}
					}
				});
	    }
	}


	private class Listadapter extends BaseAdapter {
		
		 private List<DormBean> lists;

	        public Listadapter() {
	           super();
	        }
	        public void setDataList(List<DormBean> newsList) {
	            lists = newsList;
	        }
		
		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Valid only after setDataList has given the adapter a list; before that lists is
			// null.
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids follow list order rather than identifying
			// a record.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the ListView offers no recycled view. The lookups and
			// the text binding run on every call, so a recycled row is fully overwritten with the
			// bean at position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.jkxy_dorm_cha_template, null);
			}
			dorm_cha_org = (TextView)convertView.findViewById(R.id.dorm_cha_org);
			dorm_cha_dept = (TextView)convertView.findViewById(R.id.dorm_cha_dept);
			dorm_cha_user_sno = (TextView)convertView.findViewById(R.id.dorm_cha_user_sno);
			dorm_cha_user_name = (TextView)convertView.findViewById(R.id.dorm_cha_user_name);
			dorm_cha_reason = (TextView)convertView.findViewById(R.id.dorm_cha_reason);
			dorm_cha_team = (TextView)convertView.findViewById(R.id.dorm_cha_team);
			dorm_cha_remark = (TextView)convertView.findViewById(R.id.dorm_cha_remark);
			dorm_cha_period = (TextView)convertView.findViewById(R.id.dorm_cha_period);
			dorm_cha_day = (TextView)convertView.findViewById(R.id.dorm_cha_day);
			dorm_cha_org.setText(lists.get(position).getRegistrationOrg());
			dorm_cha_dept.setText(lists.get(position).getDepartment());
			dorm_cha_user_sno.setText(lists.get(position).getSno());
			dorm_cha_user_name.setText(lists.get(position).getName());
			dorm_cha_reason.setText(lists.get(position).getReason());
			dorm_cha_team.setText(lists.get(position).getBanji());
			dorm_cha_remark.setText(lists.get(position).getRemark());
			dorm_cha_period.setText(lists.get(position).getRegistrationPeriod());
			dorm_cha_day.setText(lists.get(position).getRegistrationDay());
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_save:
			// 添加寝风
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, DormAddActivity.class);
					startActivity(intent);
					finish();
				}
			}, 500);
			break;
		
		default:
			break;
		}

	}
}
