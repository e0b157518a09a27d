/*
 * Lets the user search study records by class, name, student number and registration date, then
 * lists the records the server returns. onCreate looks up the views in initView, then attaches the
 * spinner and click listeners in initListener. The spinner callbacks keep sGrade and sClass up to
 * date. A submit click in MyClickListener copies the form into the team, name, sno and day fields,
 * and 500 ms later creates a fresh list and calls initHttp. initHttp's callback parses the JSON
 * reply into StudyBean objects and binds them to the result list through Listadapter.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.ixrelia.jkxy.bean.StudyBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SelectDate;
import org.ixrelia.jkxy.widget.SpinnerItem;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 查询学风记录
 */
public class StudyChaActivity extends BaseActivity {
    /**
     * Holds the activity itself, so the anonymous HTTP callbacks and the adapter can use it for
     * toasts and row inflation.
     */
    private Context context = this;
    private TextView tv_top_title;
    private RippleLayout study_cha_rl_submit;
    private EditText study_cha_name;
    private EditText study_cha_sno;
    /**
     * A new list is created on every submit just before initHttp runs. onSuccess clears and
     * refills it, and the adapter is then given this same list object.
     */
    private List<StudyBean> list;
    private Spinner study_cha_grade;
    private Spinner study_cha_class;
    private String sGrade;
    private String sClass;
    /**
     * team, day, name and sno are written by the submit handler and read by initHttp as the four
     * query parameters, so a request always uses the values from the latest submit.
     */
    private String team;
    private String day;
    private String name;
    private String sno;
    /**
     * These row views are reassigned on every getView call, so at any moment they refer only to
     * the row that was built last.
     */
    private TextView study_cha_day;
    private TextView study_cha_period;
    private TextView study_cha_remark;
    private TextView study_cha_team;
    private TextView study_cha_reason;
    private ArrayAdapter<String> gradeAdapter;
    private ArrayAdapter<SpinnerItem> classAdapter;
    private TextView study_cha_org;
    private TextView study_cha_dept;
    private TextView study_cha_user_sno;
    private TextView study_cha_user_name;
    private SpotsDialog dialogs;
    private Listadapter listadapter;
    private ListView study_cha_lv_result;
    private TextView study_cha_lesson;
    private TextView study_cha_record_day;

    /**
     * A single entry, so the grade spinner can only ever show this prompt.
     */
    private final static String[] m_grade = {"入学年份？"};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_study_cha);

        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        tv_top_title.setText("查询学风记录");

		// Adds this activity to the static activityList kept in InterfaceConfig.
		InterfaceConfig.activityList.add(this);

		// initView must run before initListener, because the listeners are attached to the views
		// it looks up; in the other order those fields would still be null.
		initView();
		initListener();

		// The result list is looked up only here, after the listeners, and clicking an item does
		// nothing.
		study_cha_lv_result = (ListView)findViewById(R.id.study_cha_lv_result);
		study_cha_lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
    }
    //设置监听
    private void initListener() {
    	study_cha_rl_submit.setOnClickListener(new MyClickListener());
        study_cha_record_day.setOnClickListener(new MyClickListener());
        study_cha_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every grade selection sets sGrade to an empty string whatever the position, so
                // team ends up being built from the class id alone.
                sGrade = "";
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        study_cha_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id of the selected class. The placeholder at index 0 has an empty id,
                // so picking it leaves sClass empty, and the submit handler refuses that.
                SpinnerItem spinnerItem = (SpinnerItem)study_cha_class.getSelectedItem();
                sClass = spinnerItem.GetID();
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    //初始化控件
    private void initView() {
    	// One dialog is reused for every request. initHttp shows it, and both the failure and
    	// success callbacks cancel it.
    	dialogs = new SpotsDialog(this);
        study_cha_rl_submit = (RippleLayout)findViewById(R.id.study_cha_rl_submit);
        study_cha_grade = (Spinner)findViewById(R.id.study_cha_grade);
        study_cha_class = (Spinner)findViewById(R.id.study_cha_class);
        study_cha_name = (EditText)findViewById(R.id.study_cha_name);
        study_cha_rl_submit = (RippleLayout)findViewById(R.id.study_cha_rl_submit);
        // The class entries come from initDict("class"). A placeholder with an empty id and a
        // prompt label is inserted at index 0, so the class spinner starts on the prompt.
        List<SpinnerItem> sis = initDict("class");
        SpinnerItem si = new SpinnerItem("", "请选择班级");
        sis.add(0, si);
        gradeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_grade);
        classAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, sis);
        study_cha_grade.setAdapter(gradeAdapter);
        // Turns off clicks on the grade spinner, which holds only the prompt entry anyway.
        study_cha_grade.setClickable(false);
        study_cha_grade.setSelected(false);
        study_cha_class.setAdapter(classAdapter);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        study_cha_name = (EditText)findViewById(R.id.study_cha_name);
        study_cha_sno = (EditText)findViewById(R.id.study_cha_sno);
        study_cha_record_day = (TextView)findViewById(R.id.study_cha_record_day);
    }
    //初始化网络请求
    private void initHttp() {
        // With no network the user only sees a toast: no dialog is shown and no request is sent.
        if (!NetUtil.isNetworkAvailable(this)){
            ToastUtil.show(this, "网络连接不可用, 请稍后重试");
        } else {
	          RequestParams params = new RequestParams();
	          // Blank fields are still sent, as empty strings. For example, with no date picked,
	          // registrationDay is sent as "".
	          params.addQueryStringParameter("banji", team);
	          params.addQueryStringParameter("name", name);
	          params.addQueryStringParameter("sno", sno);
	          params.addQueryStringParameter("registrationDay", day);

	          HttpUtils httpS = new HttpUtils();
	          dialogs.show();  
	          // POSTs to HOME_URL + CHA_STUDY_RECORD_URL. The reply arrives through the callbacks
	          // below.
	          httpS.send(HttpRequest.HttpMethod.POST,
	        		InterfaceConfig.HOME_URL + InterfaceConfig.CHA_STUDY_RECORD_URL,
	                params,new RequestCallBack<String>() {
	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {
	                        // Progress is only printed and does not change the UI.
	                        if (isUploading) {
	                            System.out.println("upload: " + current + "/" + total);
	                        } else {
	                            System.out.println("reply: " + current + "/" + total);
	                        }
	                    }
	                    @Override
	                    public void onFailure(HttpException e, String msg) {
	                    	if(dialogs != null) dialogs.cancel();
	                        ToastUtil.show(context, "服务请求出错");
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	if(dialogs != null) dialogs.cancel();
	                        System.out.println("学风记录返回值：" + responseInfo.result);
	                        try {
	                            JSONObject jsonObject = new JSONObject(responseInfo.result);
	                            // Any result other than "success" gives a failure toast and leaves
	                            // the list and the list view as they were.
	                            if(jsonObject.getString("result").equals("success")){
	                                // Clears the list first, so beans from an earlier reply do not
	                                // pile up on the new ones.
	                                list.clear();
	                                JSONArray jsonArray = jsonObject.getJSONArray("beans");
	                                // Each bean must carry all eleven keys, with "id" stored as
	                                // the uuid. If one key is missing, getString throws, the catch
	                                // block shows the parse-error toast, and the beans added so
	                                // far stay in the list without being displayed.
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
	                                //绑定
	                                listadapter = new Listadapter();
	            					study_cha_lv_result.setAdapter(listadapter);
		        	                if(list.size() == 0){
		        	                	ToastUtil.show(context, "暂无数据");
		        	                	return;
		        	                }
		        	                // The adapter holds a reference to the activity's list rather
		        	                // than a copy of it.
		        	                listadapter.setDataList(list);
		        					listadapter.notifyDataSetChanged();
	                                ToastUtil.show(context, "学风记录查询成功");

	                            } else {
	                                ToastUtil.show(context, "学风记录查询失败");
	                            }

	                        } catch (Exception e) { //出现异常
	                        	System.out.println(e.getMessage());
	                        	LogUtil.e("StudyChaActivity", "数据解析异常");
	                        	ToastUtil.show(context, "数据解析异常");
	                        }

	                    }
	                    
	                });
	         }

    }
    
    /**
     * Shows each StudyBean as one row built from jkxy_study_cha_template.
     */
    private class Listadapter extends BaseAdapter {
		private List<StudyBean> lists;
		
		public void setDataList(List<StudyBean> newsList) {
			lists = newsList;
		}

		@Override
		public int getCount() {
			// lists stays null until setDataList is called, and in that case the list view shows
			// no rows.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position is used as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view. On a recycled row, all
			// ten text fields are rewritten below, so no old text stays on screen.
			if (convertView == null) {
		        convertView = View.inflate(context, R.layout.jkxy_study_cha_template, null);
		        
		    }
			// The child views are looked up again on every call instead of being cached on the
			// row.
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
    //点击监听
    class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.study_cha_rl_submit:
				// When the class spinner is still on the placeholder, sClass is empty: the user
				// gets a short toast and nothing is sent.
				if (sClass.equals("")) {
					ToastUtil.showShort(context, "请选择班级");
					break;
				}
				// For example, sGrade "" and sClass "12" give team "12".
				team = sGrade + sClass;
				// Adding "" turns the Editable into a String.
				name = study_cha_name.getText() + "";
				sno = study_cha_sno.getText() + "";
                day = study_cha_record_day.getText() + "";
                // While the date view still shows its placeholder, no date has been picked, so the
                // date filter is sent empty.
                if (day.equals("点击选择"))
                    day = "";

                // The request runs 500 ms later through a Handler created on the UI thread. The
                // list is recreated inside the Runnable, right before initHttp needs it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
        				list = new ArrayList<StudyBean>();
    					initHttp();
    					
                    }
                }, 500);
				break;
            case R.id.study_cha_record_day:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a SelectDate around the date TextView, again after a 500 ms
                        // delay.
                        new SelectDate(context, study_cha_record_day, null);
                    }
                }, 500);
                break;

			}
		}
    	
    }
    
    

}
