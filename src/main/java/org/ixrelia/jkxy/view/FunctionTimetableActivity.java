/*
 * Shows the signed-in user's timetable: onCreate attaches the adapter to an empty list, reads the
 * stored user map and calls initHttp once, which POSTs the user's number and appends each returned
 * course object to the list. The adapter reads those raw JSON objects directly, turning the
 * numeric weekday into a Chinese day name and showing lesson, course, teacher and room.
 */
package org.ixrelia.jkxy.view;

import android.os.Bundle;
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
import java.util.List;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.MyDatePicker;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能 : 我的课程表
 */
public class FunctionTimetableActivity extends BaseActivity {
    /**
     * Reference to this activity, used as the Context inside callbacks and the adapter.
     */
    public FunctionTimetableActivity mThis = this;

    private ListView timetable_lv_result;
    /**
     * Shared by the request callback, which appends, and the adapter, which reads.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private Listadapter listadapter = new Listadapter();
    private SpotsDialog dialogs;
    /**
     * Stored login data; only the USER_NAME entry is used, sent as the student number.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_function_timetable);

        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("我的课程表");

        InterfaceConfig.activityList.add(this);

        map = SharedPreferencesConfig.config(mThis);
        dialogs = new SpotsDialog(this);
        timetable_lv_result = (ListView) findViewById(R.id.timetable_lv_result);
        // Attached before any data, so the list starts empty and is refreshed in place by
        // notifyDataSetChanged.
        timetable_lv_result.setAdapter(listadapter);
        // Runs once per creation; nothing in this screen requests again.
        initHttp();
    }

    /**
     * 处理Http网络请求
     */
    private void initHttp() {
        // Without a network the screen stays empty after the toast.
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "网络连接不可用, 请稍后重试");
            return;
        }
        RequestParams params = new RequestParams();
        // The value stored under USER_NAME is sent as "sno"; if the map has no such entry, the
        // parameter value is null.
        params.addQueryStringParameter("sno", map.get(InterfaceConfig.USER_NAME));

        HttpUtils httpS = new HttpUtils();
        dialogs.show();
        httpS.send(HttpRequest.HttpMethod.POST, InterfaceConfig.HOME_URL + InterfaceConfig.FUNCTION_TIMETABLE_URL,
                params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                if (dialogs != null) {
                    dialogs.cancel();
                }
                LogUtil.d("FunctionTimetableActivity", msg);
                ToastUtil.show(mThis, "服务请求出错!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialogs != null) {
                    dialogs.cancel();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Any other result leaves the list empty without a toast.
                    if (jsonObject.getString("result").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("beans");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Entries are appended and never cleared, so the list holds the
                            // courses of the single request.
                            list.add(jsonArray.getJSONObject(i));
                        }
                        // The toast follows the number of entries parsed, so an empty beans array
                        // gets the no-data message.
                        if (list.size() == 0) {
                            ToastUtil.show(mThis, "暂无数据");
                        } else {
                            listadapter.notifyDataSetChanged();
                            ToastUtil.show(mThis, "课程表查询成功");
                        }
                    }
                } catch (Exception e) {
                    // A malformed entry ends the loop; courses added before it remain in the list.
                    LogUtil.e("FunctionTimetableActivity", "数据解析异常");
                }
            }
        });
    }

    /**
     * 课程列表：星期、节次、课程、教师、教室
     */
    private class Listadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared list directly, so its size is the row count.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused; all five fields are rewritten each time.
                convertView = View.inflate(mThis, R.layout.jkxy_function_timetable_template, null);
            }
            // A missing "week" reads as 0 and missing text fields as empty strings. The weekday is
            // mapped as week % 7 + 1: 1 gives 2, 6 gives 7, 7 gives 1, and a missing 0 also gives
            // 1.
            JSONObject course = list.get(position);
            // 服务器的星期1为周一，getDayOfWeekCN按Calendar以1为周日
            int week = course.optInt("week");
            ((TextView) convertView.findViewById(R.id.timetable_tv_week)).setText("星期" + MyDatePicker.getDayOfWeekCN(week % 7 + 1));
            ((TextView) convertView.findViewById(R.id.timetable_tv_lesson)).setText(course.optString("lesson"));
            ((TextView) convertView.findViewById(R.id.timetable_tv_kcname)).setText(course.optString("kcName"));
            ((TextView) convertView.findViewById(R.id.timetable_tv_teacher)).setText(course.optString("teacher"));
            ((TextView) convertView.findViewById(R.id.timetable_tv_room)).setText(course.optString("classroom"));
            return convertView;
        }
    }
}
