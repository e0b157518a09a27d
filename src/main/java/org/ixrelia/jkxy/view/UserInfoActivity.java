/*
 * Shows the logged-in user's profile, read from JSON array strings kept in shared preferences
 * under "user" and "student". onCreate registers the activity, loads the preference map, sets up
 * the image loader, then calls initView before setView because setView writes into the views
 * initView finds. onRestart calls setView again, so changes saved elsewhere show when the user
 * returns. onStart, which runs after both onCreate and onRestart, opens LoginActivity when the map
 * loaded in onCreate holds no user id.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesUtil;
import org.ixrelia.jkxy.utils.ImageOptions;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.StringUtil;
import org.ixrelia.jkxy.widget.CircleImageView;
import org.json.JSONArray;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity {

    private Context context = this;
    /**
     * Loaded once in onCreate and not reloaded in onRestart, so the login check in onStart always
     * uses the values from creation time.
     */
    private Map<String, String> map;

    //标题栏信息
    private TextView tv_top_title;

    // 头像加载选项
    private DisplayImageOptions options;

    /**
     * The library's process-wide ImageLoader instance, not one owned by this activity.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private CircleImageView civ_user_head;

    private LinearLayout ll_user_student_info;

    private TextView tv_user_realname;

    private TextView tv_user_username;

    private TextView tv_user_phone;

    private TextView tv_user_email;

    private TextView tv_user_birthday;

    private TextView tv_user_sex;

    private TextView tv_user_desc;

    private TextView tv_student_dorm;

    private TextView tv_student_class;

    private TextView tv_student_major;

    private TextView tv_student_origin;

    private TextView tv_student_grade;

    private TextView tv_student_idcard;

    private TextView tv_student_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_user_info);

        //标题
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("我的资料");

        // Adds this activity to the app-wide activity list kept in InterfaceConfig; nothing in
        // this class removes it.
        InterfaceConfig.activityList.add(this);

        // A map without a user id means no one is logged in; onStart then opens LoginActivity.
        map = SharedPreferencesConfig.config(this);

        //头像加载选项
        options = ImageOptions.getListOptions();
        //初始化ImageLoader
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(this));

        initView();
        setView();
    }

    /**
     * 页面初始化
     */
    private void initView() {
        civ_user_head = (CircleImageView) findViewById(R.id.civ_user_head);
        ll_user_student_info = (LinearLayout) findViewById(R.id.ll_user_student_info);
        tv_user_realname = (TextView) findViewById(R.id.tv_user_realname);
        tv_user_username = (TextView) findViewById(R.id.tv_user_username);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_user_email = (TextView) findViewById(R.id.tv_user_email);
        tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        tv_user_desc = (TextView) findViewById(R.id.tv_user_desc);
        tv_student_dorm = (TextView) findViewById(R.id.tv_student_dorm);
        tv_student_class = (TextView) findViewById(R.id.tv_student_class);
        tv_student_major = (TextView) findViewById(R.id.tv_student_major);
        tv_student_origin = (TextView) findViewById(R.id.tv_student_origin);
        tv_student_grade = (TextView) findViewById(R.id.tv_student_grade);
        tv_student_idcard = (TextView) findViewById(R.id.tv_student_idcard);
        tv_student_address = (TextView) findViewById(R.id.tv_student_address);
    }

    /**
     * jSON解析填充
     */
    private void setView() {
        try {
            // With the default "" the JSONArray constructor throws, so when nothing is stored the
            // catch block runs and no field is filled; the stored text must be a JSON array, not a
            // single object.
            JSONArray studentArray = new JSONArray(
                    SharedPreferencesUtil.get(context, "student", "")
                            .toString());
            JSONArray userArray = new JSONArray(SharedPreferencesUtil.get(
                    context, "user", "").toString());
            // Only the first element of each array is used. A missing name, user name or gender
            // makes get throw, which aborts the remaining fields, including the student section;
            // a missing or null phone, email, birthday or icon reads as empty.
            if (userArray.length() > 0) {
                tv_user_realname.setText(userArray.getJSONObject(0).get("realname").toString());
                tv_user_username.setText(userArray.getJSONObject(0).get("username").toString());
                // isNull is true both for a missing key and for a JSON null, so either case gives
                // "".
                String phone = userArray.getJSONObject(0).isNull("phone") ? ""
                        : userArray.getJSONObject(0).get("phone").toString();
                // Any value StringUtil.isBlank rejects is shown as empty rather than as stored.
                if (StringUtil.isBlank(phone)) {
                    tv_user_phone.setText("");
                } else {
                    tv_user_phone.setText(phone);
                }
                String email = userArray.getJSONObject(0).isNull("email") ? ""
                        : userArray.getJSONObject(0).get("email").toString();
                if (StringUtil.isBlank(email)) {
                    tv_user_email.setText("");
                } else {
                    tv_user_email.setText(email);
                }
                String birthday = userArray.getJSONObject(0).isNull("birthday") ? ""
                        : userArray.getJSONObject(0).get("birthday").toString();
                if (StringUtil.isBlank(birthday)) {
                    tv_user_birthday.setText("");
                } else {
                    tv_user_birthday.setText(birthday);
                }
                // The gender code maps "M" to 男 and "F" to 女; any other code shows nothing, and
                // sex is reused below to choose the default avatar.
                String sex = userArray.getJSONObject(0).get("gender").toString();
                if (sex.equals("M")) {
                    tv_user_sex.setText("男");
                } else if (sex.equals("F")) {
                    tv_user_sex.setText("女");
                } else {
                    tv_user_sex.setText("");
                }
                String head = userArray.getJSONObject(0).isNull("icon") ? ""
                        : userArray.getJSONObject(0).get("icon").toString();
                // A non-empty icon is a path appended to HOME_UPLOAD_URL, so an icon of "a.jpg"
                // loads HOME_UPLOAD_URL + "a.jpg"; otherwise a built-in background picked by
                // gender is used.
                if (!head.equals("")) {
                    imageLoader.displayImage(InterfaceConfig.HOME_UPLOAD_URL + head, civ_user_head, options);
                } else {
                    if (sex.equals("M")) {
                        civ_user_head.setBackgroundResource(R.drawable.bg_avator_male);
                    } else if (sex.equals("F")) {
                        civ_user_head.setBackgroundResource(R.drawable.bg_avator_female);
                    } else {
                        civ_user_head.setBackgroundResource(R.drawable.iconfont_yonghu);
                    }
                }
                // Read with get like the name fields, so a missing description key also throws and
                // leaves the student section unset.
                String description = userArray.getJSONObject(0).get("description").toString();
                if (StringUtil.isBlank(description)) {
                    tv_user_desc.setText("");
                } else {
                    tv_user_desc.setText(description);
                }
            }

            // An empty student array hides the student block. If parsing failed earlier, this line
            // is never reached and the block keeps its previous visibility.
            if (studentArray.length() > 0) {
                ll_user_student_info.setVisibility(View.VISIBLE);
                // All seven student fields use get, so one missing key stops the remaining student
                // fields from being set.
                tv_student_dorm.setText(studentArray.getJSONObject(0).get("dorm").toString());
                tv_student_class.setText(studentArray.getJSONObject(0).get("className").toString());
                tv_student_major.setText(studentArray.getJSONObject(0).get("major").toString());
                tv_student_origin.setText(studentArray.getJSONObject(0).get("originPlace").toString());
                tv_student_grade.setText(studentArray.getJSONObject(0).get("grade").toString());
                tv_student_idcard.setText(studentArray.getJSONObject(0).get("idcard").toString());
                tv_student_address.setText(studentArray.getJSONObject(0).get("homeAddress").toString());
            } else {
                ll_user_student_info.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The message goes to standard output and a fixed error to the app log; views already
            // filled keep their values.
            System.out.println(e.getMessage());
            LogUtil.e("UserInfoActivity", "数据解析异常");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the fields from preferences each time the activity comes back from the stopped
        // state.
        setView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startActivity does not finish this activity, so it stays below LoginActivity in the back
        // stack.
        if (map.get(InterfaceConfig.USER_ID) == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }


}
