/*
 * Provides a form for entering one study-conduct record for a student, then posts it to the
 * server. onCreate sets up the title bar and calls initView and initListener in that order.
 * initView fills the three spinners and the read-only fields from the StudentBean passed in the
 * intent and from stored preferences. The listeners copy each selection into fields. On save,
 * onClick checks those fields and calls initHttp, which sends them and then moves to the next
 * screen depending on the server's "result" value.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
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
 * All fields below are shared between the view setup, the spinner and radio listeners, and the
 * save path, so initView must run before any listener fires.
 */
public class StudyAddRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Week choices for the period spinner, shown as typed. The chosen label itself is sent as
     * registrationPeriod, and the first entry is the placeholder the save check rejects.
     */
    private final static String[] m_Period = {"请选择", "第一周", "第二周", "第三周", "第四周", "第五周", "第六周", "第七周", "第八周", "第九周", "第十周", "第十一周", "第十二周", "第十三周", "第十四周", "第十五周", "第十六周", "第十七周", "第十八周", "第十九周", "第二十周", "第二十一周"};
    private Spinner study_record_period, study_record_reason, study_record_lesson;
    private TextView study_record_realname, study_record_department, study_record_sno, study_record_team, study_record_day, study_record_week, study_record_org, study_record_registrant, study_record_score, study_record_remark;
    private EditText study_record_address;
    private RadioGroup study_record_award;

    private ArrayAdapter<String> periodAdapter;
    private ArrayAdapter<SpinnerItem> reasonAdapter, lessonAdapter;

    /**
     * award starts as "0", so a record is sent as "0" when the radio group is never touched.
     */
    private String award = "0", address, remark, score, registrationWeek;
    /**
     * These hold the values sent by initHttp. Some are set once in initView, others by listeners
     * or at save time.
     */
    private String reason, registrant, registrationDay, registrationLesson, registrationPeriod, registrationOrg, department, name, sno, banji;
    private Calendar calendar;
    private Context context = this;

    private SpotsDialog dialogs;

    /**
     * Preferences snapshot from SharedPreferencesConfig, read for the registrant's real name and
     * the user token.
     */
    private Map<String, String> map;

    private TextView tv_top_save, tv_top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_study_add_record);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("添加学风记录");
        tv_top_save = (TextView) findViewById(R.id.tv_top_save);
        tv_top_save.setVisibility(View.VISIBLE);
        tv_top_save.setText("保存");
        // Adds this activity to the shared static list in InterfaceConfig.
        InterfaceConfig.activityList.add(this);
        initView();
        initListener();
    }

    private void initView() {
        map = SharedPreferencesConfig.config(this);
        dialogs = new SpotsDialog(this);
        calendar = Calendar.getInstance();
        // The caller must put a StudentBean under the key "ub". Its fields fill the name, number,
        // major and class views, and its class number becomes banji.
        StudentBean ub = (StudentBean) getIntent().getSerializableExtra("ub");
        // Reason options come from the "study_record" dictionary. An item with an empty ID is put
        // at index 0, so an untouched spinner yields an empty reason.
        List<SpinnerItem> sis = initDict("study_record");
        SpinnerItem si = new SpinnerItem("", "请选择原因");
        sis.add(0, si);
        // Lesson IDs are fixed codes. For example, choosing "第3、4节课" makes registrationLesson
        // "0304". The first item has an empty ID and acts as the placeholder.
        List<SpinnerItem> lessons = new ArrayList<SpinnerItem>();
        SpinnerItem lesson = new SpinnerItem("", "请选择课次");
        SpinnerItem lesson0 = new SpinnerItem("0000", "早自习");
        SpinnerItem lesson1 = new SpinnerItem("0102", "第1、2节课");
        SpinnerItem lesson2 = new SpinnerItem("0304", "第3、4节课");
        SpinnerItem lesson3 = new SpinnerItem("0506", "第5、6节课");
        SpinnerItem lesson4 = new SpinnerItem("0708", "第7、8节课");
        SpinnerItem lesson5 = new SpinnerItem("0910", "第9、10节课");
        SpinnerItem lesson6 = new SpinnerItem("1111", "晚自习");
        lessons.add(lesson);
        lessons.add(lesson0);
        lessons.add(lesson1);
        lessons.add(lesson2);
        lessons.add(lesson3);
        lessons.add(lesson4);
        lessons.add(lesson5);
        lessons.add(lesson6);

        study_record_period = (Spinner) findViewById(R.id.study_record_period);
        study_record_reason = (Spinner) findViewById(R.id.study_record_reason);
        study_record_lesson = (Spinner) findViewById(R.id.study_record_lesson);
        // Period uses plain strings, while reason and lesson use SpinnerItem. That is why the
        // listeners read toString() for the period but GetID() for the other two.
        periodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_Period);
        reasonAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, sis);
        lessonAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, lessons);

        study_record_period.setAdapter(periodAdapter);
        study_record_reason.setAdapter(reasonAdapter);
        study_record_lesson.setAdapter(lessonAdapter);

        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lessonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        study_record_realname = (TextView) findViewById(R.id.study_record_realname);
        study_record_department = (TextView) findViewById(R.id.study_record_department);
        study_record_sno = (TextView) findViewById(R.id.study_record_sno);
        study_record_team = (TextView) findViewById(R.id.study_record_team);
        study_record_day = (TextView) findViewById(R.id.study_record_day);
        study_record_week = (TextView) findViewById(R.id.study_record_week);
        study_record_score = (TextView) findViewById(R.id.study_record_score);
        study_record_address = (EditText) findViewById(R.id.study_record_address);
        study_record_remark = (TextView) findViewById(R.id.study_record_remark);
        study_record_registrant = (TextView) findViewById(R.id.study_record_registrant);
        study_record_org = (TextView) findViewById(R.id.study_record_org);
        study_record_award = (RadioGroup) super.findViewById(R.id.study_record_award);

        study_record_realname.setText(ub.getStudentName());
        study_record_sno.setText(ub.getStudentNo());
        study_record_department.setText(ub.getMajor());
        study_record_team.setText(ub.getClassName());

        // Shows today's date and weekday. The weekday comes from Calendar.DAY_OF_WEEK mapped
        // through MyDatePicker.getDayOfWeekCN.
        calendar = Calendar.getInstance();
        study_record_day.setText(DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));
        study_record_week.setText("星期" + MyDatePicker.getDayOfWeekCN(calendar.get(Calendar.DAY_OF_WEEK)));

        study_record_registrant.setText(map.get(InterfaceConfig.REAL_NAME));

        // These values are copied from the views once, here. At save time only address, remark,
        // day and week are read again from the views.
        registrant = study_record_registrant.getText().toString();
        registrationOrg = "" + study_record_org.getText();
        score = "" + study_record_score.getText();
        address = "" + study_record_address.getText();
        name = "" + study_record_realname.getText();
        sno = "" + study_record_sno.getText();
        department = "" + study_record_department.getText();
        banji = ub.getClassNum();
    }

    private void initListener() {
        study_record_day.setOnClickListener(this);
        tv_top_save.setOnClickListener(this);

        study_record_award.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to the award flag: study_record_true gives "1" and
                // study_record_false gives "0". Any other id leaves award unchanged.
                switch (checkedId) {
                    case R.id.study_record_true:
                        award = "1";
                        break;
                    case R.id.study_record_false:
                        award = "0";
                        break;
                }
            }
        });

        study_record_period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Keeps the displayed label as the period value. The save check compares it with
                // the placeholder text, the first entry of m_Period.
                registrationPeriod = study_record_period.getSelectedItem().toString();
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        study_record_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the ID of the chosen reason, not its label. The placeholder's empty ID is
                // what the save check treats as "not chosen".
                reason = ((SpinnerItem) study_record_reason.getSelectedItem()).GetID();
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        study_record_lesson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the lesson code, such as "0000" or "1111". The placeholder gives an empty
                // string.
                registrationLesson = ((SpinnerItem) study_record_lesson.getSelectedItem()).GetID();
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
            case R.id.study_record_day:
                // The date picker opens after a 500 ms delay on a Handler created on the UI
                // thread. SelectDate receives both the day and week views, so it can update both.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SelectDate(context, study_record_day, study_record_week);
                    }
                }, 500);
                break;
            case R.id.tv_top_save:
                // The save handler runs after the same 500 ms delay. It checks reason, period,
                // lesson and date in that order and shows a toast for the first one that fails.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The checks depend on the spinners' selection callbacks having already
                        // stored the placeholder values, that is the empty IDs and the first
                        // m_Period entry.
                        if (reason.equals("")) {
                            ToastUtil.showShort(context, "请选择原因");
                        } else if (registrationPeriod.equals("请选择")) {
                            ToastUtil.showShort(context, "请选择周次");
                        } else if (registrationLesson.equals("")) {
                            ToastUtil.showShort(context, "请选择课次");
                        } else if (study_record_day.getText().toString().equals("")) {
                            ToastUtil.showShort(context, "请选择日期");
                        } else {
                            // These four are read again from the views just before sending, so
                            // edits made after initView are included. The date and week may have
                            // been changed by SelectDate.
                            address = "" + study_record_address.getText();
                            remark = "" + study_record_remark.getText();
                            registrationDay = "" + study_record_day.getText();
                            registrationWeek = "" + study_record_week.getText();
                            initHttp();
                        }
                    }
                }, 500);
                break;
        }
    }

    private void initHttp() {
        // When no network is available, a toast is shown and nothing is sent, so the progress
        // dialog is never opened.
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "网络连接不可用, 请稍后重试");
            return;
        }
        RequestParams params = new RequestParams();
        // Every value is added as a query-string parameter on a POST request. The token comes from
        // the preferences map.
        params.addQueryStringParameter("reason", reason);
        params.addQueryStringParameter("registrant",
                registrant);
        params.addQueryStringParameter("registrationDay",
                registrationDay);
        params
                .addQueryStringParameter("registrationWeek", registrationWeek);
        params.addQueryStringParameter("registrationLesson", registrationLesson);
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
        params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN));

        HttpUtils httpS = new HttpUtils();
        // The dialog is shown before the request starts. Both onFailure and onSuccess cancel it,
        // so it closes on either outcome.
        dialogs.show();
        // The target URL joins the base HOME_URL with the save path. The HttpUtils callbacks are
        // the only place where the request's outcome is handled.
        httpS.send(HttpRequest.HttpMethod.POST, InterfaceConfig.HOME_URL + InterfaceConfig.SAVE_STUDY_RECORD_URL, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Prints upload or download progress to standard output only. Nothing on screen
                // changes.
                if (isUploading) {
                    System.out.println("upload: " + current + "/" + total);
                } else {
                    System.out.println("reply: " + current + "/" + total);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // Any transport failure gives one generic toast. The form stays open, so the user
                // can press save again.
                if (dialogs != null) {
                    dialogs.cancel();
                }
                ToastUtil.show(context, "服务请求出错!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialogs != null) {
                    dialogs.cancel();
                }
                System.out.println("添加学风记录返回值：" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The response must be a JSON object with a string "result". If the field is
                    // missing or the JSON is malformed, the catch below runs.
                    String result = json.getString("result");
                    if (result.equals("success")) {
                        Intent intent = new Intent(context, StudyChaTodayActivity.class);
                        // On "success" this form closes and StudyChaTodayActivity starts. Because
                        // finish() comes first, back navigation does not return to the submitted
                        // form.
                        finish();
                        startActivity(intent);
                    } else if (result.equals("error")) {
                        ToastUtil.show(context, "添加失败");
                    } else if (result.equals("log")) {
                        ToastUtil.show(context, "请重新登录后再添加!");
                        Intent intent = new Intent(context, LoginActivity.class);
                        finish();
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    LogUtil.e("StudyAddRecordActivity", "数据解析异常");
                    ToastUtil.show(context, "数据解析异常");
                }
            }
        });
    }

}
