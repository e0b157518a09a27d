/*
 * Loads today's study records as soon as the screen opens, and offers a top-bar button to go back
 * to adding records. onCreate sets up the title bar, then initView reads the stored preferences
 * and binds an empty Listadapter. initHttp then posts today's date and the saved user token to the
 * same record query URL used by StudyChaActivity. The success callback parses the returned beans
 * into StudyBean objects, adds them to list, and hands that list to the adapter. The top-bar
 * button opens StudyAddActivity after 500 ms and closes this screen.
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
import org.ixrelia.jkxy.bean.StudyBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.DateUtil;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 今日学风记录
 */
public class StudyChaTodayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the activity itself, for use by the HTTP callbacks and the adapter.
     */
    private Context context = this;
    private TextView tv_top_title, tv_top_save;
    /**
     * Created once in initView and only ever added to. That is enough because initHttp runs a
     * single time, from onCreate.
     */
    private List<StudyBean> list;
    private TextView study_cha_day;
    private TextView study_cha_period;
    private TextView study_cha_remark;
    private TextView study_cha_team;
    private TextView study_cha_reason;
    private TextView study_cha_org;
    private TextView study_cha_dept;
    private TextView study_cha_user_sno;
    private TextView study_cha_user_name;
    private Listadapter listadapter;
    private ListView jkxy_study_cha_list_today;
    private TextView study_cha_lesson; //课程
    /**
     * Preference values read in initView; initHttp takes the user token from this map.
     */
    private Map<String, String> map;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_study_cha_today);

        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        tv_top_title.setText("今日学风记录");

        // The top bar's save view is reused as a visible "continue adding" button that is handled
        // by this class's onClick.
        tv_top_save = (TextView)findViewById(R.id.tv_top_save);
        tv_top_save.setVisibility(View.VISIBLE);
        tv_top_save.setText("继续添加");
        tv_top_save.setOnClickListener(this);


		InterfaceConfig.activityList.add(this);

		// initView must come first, because initHttp reads map and adds to list, and both are
		// created in initView.
		initView();
        initHttp();
    }

    private void initView() {
        map = SharedPreferencesConfig.config(this);
        jkxy_study_cha_list_today = (ListView)findViewById(R.id.jkxy_study_cha_list_today);
        listadapter = new Listadapter();
        // The adapter is bound before any data arrives, so the list stays empty (getCount returns
        // 0) until a successful reply.
        jkxy_study_cha_list_today.setAdapter(listadapter);
        list = new ArrayList<StudyBean>();
    }
    //初始化网络请求
    private void initHttp() {
        if (!NetUtil.isNetworkAvailable(this)){
            ToastUtil.show(this, "网络连接不可用, 请稍后重试");
        } else {
	          RequestParams params = new RequestParams();
	          // The filter is today's date, formatted by DateUtil with this year-month-day
	          // pattern, sent together with the token.
	          params.addQueryStringParameter("registrationDay", DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));
	          // The token is read from the preferences map under the InterfaceConfig.USER_TOKEN
	          // key.
	          params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN));

	          HttpUtils httpS = new HttpUtils();
	          httpS.send(HttpRequest.HttpMethod.POST,
	        		InterfaceConfig.HOME_URL + InterfaceConfig.CHA_STUDY_RECORD_URL,
	                params,new RequestCallBack<String>() {
	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {
	                        if (isUploading) {
	                            System.out.println("upload: " + current + "/" + total);
	                        } else {
	                            System.out.println("reply: " + current + "/" + total);
	                        }
	                    }
	                    @Override
	                    public void onFailure(HttpException e, String msg) {
	                        // On failure the user only gets a toast, and the list stays empty.
	                        ToastUtil.show(context, "服务请求出错!");
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                        System.out.println("学风当日记录返回值：" + responseInfo.result);
	                        try {
	                            JSONObject jsonObject = new JSONObject(responseInfo.result);
	                            // A result other than "success" shows nothing at all, with no
	                            // toast.
	                            if(jsonObject.getString("result").equals("success")){
	                                JSONArray jsonArray = jsonObject.getJSONArray("beans");
	                                // If any of the eleven keys is missing, getString throws, and
	                                // the catch block shows the parse-error toast. setDataList is
	                                // never reached in that case, so none of the beans parsed so
	                                // far are displayed.
	                                for(int i=0; i < jsonArray.length(); i++){
	                                    JSONObject js = jsonArray.getJSONObject(i);
	                                    StudyBean bean = new StudyBean();
	                                    bean.setBanji(js.getString("banji"));
	                                    bean.setDepartment(js.getString("department"));
	                                    bean.setName(js.getString("name"));
	                                    bean.setReason(js.getString("reason"));
	                                    bean.setRegistrationOrg(js.getString("registrationOrg"));
	                                    bean.setSno(js.getString("sno"));
	                                    bean.setRegistrationPeriod(js.getString("registrationPeriod"));
	                                    bean.setRegistrationLesson(js.getString("registrationLesson"));
	                                    bean.setRegistrationDay(js.getString("registrationDay"));
	                                    bean.setRemark(js.getString("remark"));
	                                    bean.setUuid(js.getString("id"));
	                                    list.add(bean);
	                                }
	                                // With no beans the user gets a "no data" toast and the
	                                // adapter keeps showing zero rows.
	                                if((list == null) || (list.size() <= 0)) {
	                                    ToastUtil.show(context, "暂无数据");
	                                } else {
	                                    // Hands the activity's own list to the adapter, then asks
	                                    // the list view to redraw.
	                                    listadapter.setDataList(list);
	                                    listadapter.notifyDataSetChanged();
	                                    ToastUtil.show(context, "今日学风记录获取成功");
	                                }
	                            }
                        	} catch (Exception e) { //出现异常
	                        	System.out.println(e.getMessage());
	                        	LogUtil.e("StudyChaTodayActivity", "数据解析异常");
	                        	ToastUtil.show(context, "数据解析异常");
	                        }

	                    }
	                    
	                });
	         }

    }
    
    /**
     * The same row adapter as on the search screen: lists stays null until setDataList, and
     * getCount returns 0 until then.
     */
    private class Listadapter extends BaseAdapter {
		private List<StudyBean> lists;
		
		public void setDataList(List<StudyBean> newsList) {
			lists = newsList;
		}

		@Override
		public int getCount() {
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
			// A row is inflated only when no recycled view is passed in. Every text field is
			// rewritten for each position, so recycled rows do not keep old text.
			if (convertView == null) {
		        convertView = View.inflate(context, R.layout.jkxy_study_cha_template, null);
		        
		    }
			study_cha_org = (TextView)convertView.findViewById(R.id.study_cha_org);
			study_cha_dept = (TextView)convertView.findViewById(R.id.study_cha_dept);
			study_cha_user_sno = (TextView)convertView.findViewById(R.id.study_cha_user_sno);
			study_cha_user_name = (TextView)convertView.findViewById(R.id.study_cha_user_name);
			study_cha_reason = (TextView)convertView.findViewById(R.id.study_cha_reason);
			study_cha_team = (TextView)convertView.findViewById(R.id.study_cha_team);
			study_cha_remark = (TextView)convertView.findViewById(R.id.study_cha_remark);
			study_cha_period = (TextView)convertView.findViewById(R.id.study_cha_period);
			study_cha_day = (TextView)convertView.findViewById(R.id.study_cha_day);
			study_cha_lesson = (TextView)convertView.findViewById(R.id.study_cha_lesson);

			study_cha_org.setText(lists.get(position).getRegistrationOrg());
			study_cha_dept.setText(lists.get(position).getDepartment());
			study_cha_user_sno.setText(lists.get(position).getSno());
			study_cha_user_name.setText(lists.get(position).getName());
			study_cha_reason.setText(lists.get(position).getReason());
			study_cha_team.setText(lists.get(position).getBanji());
			study_cha_remark.setText(lists.get(position).getRemark());
			study_cha_period.setText(lists.get(position).getRegistrationPeriod());
			study_cha_day.setText(lists.get(position).getRegistrationDay());
			study_cha_lesson.setText(lists.get(position).getRegistrationLesson());
			return convertView;
		}
    	
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar button is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_top_save:
                // Opens the add screen after 500 ms. finish() removes this screen, so pressing
                // back on the add screen does not return here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, StudyAddActivity.class );
                        startActivity(intent);
                        finish();
                    }
                }, 500);
                break;
        }
    }
}
