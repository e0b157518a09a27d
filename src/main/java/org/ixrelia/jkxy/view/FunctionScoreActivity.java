/*
 * Lets the signed-in student look up their course scores. The student picks a semester from a
 * spinner and may type a course name. Tapping the submit ripple waits 500 ms, then POSTs both,
 * with the stored student number, to the score endpoint while a loading dialog shows. On a
 * "success" reply, each element of the "beans" array becomes a FunctionScoreBean appended to list,
 * and a fresh Listadapter shows them in the result ListView. The spinner listener sets semester;
 * the click handler clears the placeholder, fills kcname, resets list and only then calls
 * initHttp.
 */
package org.ixrelia.jkxy.view;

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
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.FunctionScoreBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能 : 我的成绩查询
 */
public class FunctionScoreActivity extends BaseActivity {
    /**
     * Outer-instance reference used as the Context inside the anonymous callbacks and inner
     * classes, where this would point at those classes instead.
     */
    public FunctionScoreActivity mThis = this;
    
    /**
     * Views of one result row; Listadapter.getView looks them up again in each row it binds, so
     * they only hold the views of the row bound last.
     */
    private TextView score_tv_sno, score_tv_sname, score_tv_semester, score_tv_kcname, score_tv_kcscore,
                    score_tv_kcNature, score_tv_kcType, score_tv_kcHour, score_tv_kcCredit, score_tv_examNature;
    private Spinner score_spinner_semester;    
    /**
     * Query inputs read by initHttp; semester is set by the spinner listener, and kcname by the
     * click handler just before each request.
     */
    private String semester, kcname;
    private EditText score_et_kcname;
    /**
     * Filled by onSuccess and handed by reference to the adapter through setDataList.
     */
    private List<FunctionScoreBean> list;
    private Listadapter listadapter;
    private RippleLayout score_rl_submit; 
    private ListView score_lv_result;
    private SpotsDialog dialogs;
    /**
     * Spinner choices; the click handler turns the first entry into an empty semester parameter,
     * and the others are sent as they are.
     */
    private static final String[] m_Semester={"请选择", "2014-2015-2", "2015-2016-1", "2015-2016-2"};    
    
    private ArrayAdapter<String> adapter;
    /**
     * Saved login settings; initHttp reads the student number from this map under
     * InterfaceConfig.USER_NAME.
     */
    private Map<String, String> map;
    
    private TextView tv_top_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_function_score);
        
        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        tv_top_title.setText("我的成绩");
        
        // Registers this screen in the shared activity list kept by InterfaceConfig.
        InterfaceConfig.activityList.add(this);
        
        // initView must run first, since initListener attaches listeners to the views that
        // initView looks up.
        initView();
        initListener();
    }   
    
    
    /**
     * 各种监听事件
     */
    private void initListener() {
        score_rl_submit.setOnClickListener(new MyClickListener());
        
        score_spinner_semester.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (score_spinner_semester.getItemAtPosition(position).equals("请选择")) {
                    semester = "";
                }
                // Stores the chosen item's text, for example 2015-2016-1; the placeholder entry is
                // only cleared when the query is submitted.
                semester = score_spinner_semester.getSelectedItem().toString();
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
    }

    /**
     * 各种初始化操作
     */
    private void initView() {
        // Loads the saved settings once; the same map is reused for every query.
        map = SharedPreferencesConfig.config(mThis);
        
        dialogs =  new SpotsDialog(this);
        
        score_spinner_semester = (Spinner) findViewById(R.id.score_spinner_semester);
        score_et_kcname = (EditText) findViewById(R.id.score_et_kcname);
        score_rl_submit = (RippleLayout) findViewById(R.id.score_rl_submit);
        
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_Semester);
        score_spinner_semester.setAdapter(adapter);
        // Sets the layout used for items while the drop-down is open; the closed spinner uses
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
    
    
    /**
     * 处理Http网络请求
     */
    private void initHttp() {
        // Without a network, only a toast is shown; no request is made and no dialog appears.
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "网络连接不可用, 请稍后重试");
        } else {
            RequestParams params = new RequestParams();
            // All three values go as query-string parameters; an empty kcname or semester is still
            // sent, as an empty value.
            params.addQueryStringParameter("kcName", kcname);
            params.addQueryStringParameter("semester", semester);
            params.addQueryStringParameter("sno", map.get(InterfaceConfig.USER_NAME));

            HttpUtils httpS  = new HttpUtils();
            // The dialog is shown before sending and is cancelled in both onFailure and onSuccess.
            dialogs.show();
            httpS.send(HttpRequest.HttpMethod.POST, InterfaceConfig.HOME_URL + InterfaceConfig.FUNCTION_SCORE_URL, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current,
                        boolean isUploading) {
                    // Progress is only printed to standard output, labelled by the direction of
                    // transfer.
                    if (isUploading) {
                        System.out.println("upload: " + current + "/" + total);
                    } else {
                        System.out.println("reply: " + current + "/" + total);
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    if (dialogs != null) {
                        dialogs.cancel();
                    }
                    // A failure is logged and reported by toast; list and the result view are left
                    // as they were.
                    LogUtil.d("FunctionScoreActivity", msg);
                    ToastUtil.show(mThis, "服务请求出错!");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialogs != null) {
                        dialogs.cancel();
                    }
                    
                    System.out.println("我的成绩查询返回值：" + responseInfo.result);
                    try {
                        JSONObject  jsonObject = new JSONObject(responseInfo.result);
                        // Any result other than "success" ends here, with no toast and no change
                        // to the list view.
                        if (jsonObject.getString("result").equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("beans");
                            
                            // Each getString throws JSONException if its key is missing; the catch
                            // below then reports a parse error, and beans added before it stay in
                            // list without being shown. The bean's uuid is taken from the "id"
                            // key.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                
                                FunctionScoreBean bean = new FunctionScoreBean();
                                bean.setComplement(js.getString("complement"));
                                bean.setExamNature(js.getString("examNature"));
                                bean.setKcCredit(js.getString("kcCredit"));
                                bean.setKcHour(js.getString("kcHour"));
                                bean.setKcName(js.getString("kcName"));
                                bean.setKcNature(js.getString("kcNature"));
                                bean.setKcScore(js.getString("kcScore"));
                                bean.setKcType(js.getString("kcType"));
                                bean.setScoreFlag(js.getString("scoreFlag"));
                                bean.setSemester(js.getString("semester"));
                                bean.setSname(js.getString("sname"));
                                bean.setSno(js.getString("sno"));
                                bean.setUuid(js.getString("id"));
                                list.add(bean);
                            }
                            
                            // A new adapter is attached on every successful reply. With no beans,
                            // setDataList is skipped, so the adapter's lists stays null, getCount
                            // returns 0 and any earlier results disappear from the view.
                            listadapter = new Listadapter();
                            score_lv_result = (ListView) findViewById(R.id.score_lv_result);
                            score_lv_result.setAdapter(listadapter);
                            
                            if (list.size() == 0) {
                                ToastUtil.show(mThis, "暂无数据");
                            } else {
                                listadapter.setDataList(list);
                                listadapter.notifyDataSetChanged();
                                ToastUtil.show(mThis, "成绩查询成功");
                            }
                        }
                    } catch (Exception e) {
                        // Catches JSON errors and any other failure while filling the list; the
                        // user sees a toast, and the details go to standard output and the log.
                        System.out.println(e.getMessage());
                        LogUtil.e("FunctionScoreActivity", "数据解析异常");
                        ToastUtil.show(mThis, "数据解析异常");
                    }
                    
                }
                
            });
            
        }
        
    }
    
    /**
     * list的字配器通用设置
     */
    private class Listadapter extends BaseAdapter {
        /**
         * Null until setDataList is called; getCount treats null as zero rows.
         */
        private List<FunctionScoreBean>  lists;  
        
        /**
         * Stores the caller's list reference without copying; the caller must then call
         * notifyDataSetChanged, as onSuccess does.
         */
        public void setDataList(List<FunctionScoreBean> newsList){  
            this.lists = newsList;  
        }  

        @Override
        public int getCount() {
            return (lists == null) ? 0 : lists.size();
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
            // Inflates a row only when no recycled view is offered; a recycled row is rebound
            // below with the new position's bean.
            if (convertView == null) {
                convertView = View.inflate(mThis, R.layout.jkxy_function_score_template, null);
            }
            
            // Looks up the row's views on every call, including for reused rows, and stores them
            // in the activity's fields.
            score_tv_sno = (TextView) convertView.findViewById(R.id.score_tv_sno);
            score_tv_sname = (TextView) convertView.findViewById(R.id.score_tv_sname);
            score_tv_semester = (TextView) convertView.findViewById(R.id.score_tv_semester);
            score_tv_kcname = (TextView) convertView.findViewById(R.id.score_tv_kcname);
            score_tv_kcscore = (TextView) convertView.findViewById(R.id.score_tv_kcscore);
            score_tv_kcNature = (TextView) convertView.findViewById(R.id.score_tv_kcNature);
            score_tv_kcType = (TextView) convertView.findViewById(R.id.score_tv_kcType);
            score_tv_kcHour = (TextView) convertView.findViewById(R.id.score_tv_kcHour);
            score_tv_kcCredit = (TextView) convertView.findViewById(R.id.score_tv_kcCredit);
            score_tv_examNature = (TextView) convertView.findViewById(R.id.score_tv_examNature);
            
            // Each value is shown exactly as the string received in the JSON reply.
            score_tv_sno.setText(lists.get(position).getSno());
            score_tv_sname.setText(lists.get(position).getSname());
            score_tv_semester.setText(lists.get(position).getSemester());
            score_tv_kcname.setText(lists.get(position).getKcName());
            score_tv_kcscore.setText(lists.get(position).getKcScore());
            score_tv_kcNature.setText(lists.get(position).getKcNature());
            score_tv_kcType.setText(lists.get(position).getKcType());
            score_tv_kcHour.setText(lists.get(position).getKcHour());
            score_tv_kcCredit.setText(lists.get(position).getKcCredit());
            score_tv_examNature.setText(lists.get(position).getExamNature());
            
            return convertView;
        }
        
    }
    
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.score_rl_submit:
                    // The Handler is bound to the UI thread's looper here, so run executes on that
                    // thread about 500 ms after the tap.
                    new Handler().postDelayed(new Runnable() {  
                        @Override  
                        public void run() {
                            // The placeholder becomes an empty semester; choosing 请选择 sends the
                            // semester parameter with no value.
                            if (semester.equals("请选择")) {
                                semester = "";
                            }
                            // Appending an empty string turns the Editable into a String; an empty
                            // field gives an empty course name.
                            kcname = score_et_kcname.getText() + "";                            
                            // A fresh list before each request, so onSuccess appends only this
                            // query's rows.
                            list = new ArrayList<FunctionScoreBean>();
                            initHttp();
                        }  
                    }, 500);  
                    break;
                default:
                    break;
            }
        }
    }

}
