/*
 * Collects the server address, the relative path of each service call, the key names for locally
 * stored user data, and two shared in-memory lists. Full addresses are built once, when the class
 * loads, by appending to HOME_BASE_URL, which itself comes from the server setting. Most endpoint
 * paths are relative and carry no host of their own, whereas CHECK_UPDATE is already complete. The
 * key names are plain mutable strings that the preference helper reads, so each key must stay in
 * step with the stored data it names.
 */
package org.ixrelia.jkxy.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.ixrelia.jkxy.bean.MessageBean;

/**
 * 有关接口的配置
 */
public class InterfaceConfig {
    // 登录
    public static final String LOGIN_URL = "auth/login.do";
    // 自动登录
    public static final String LOGIN_OL_URL = "auth/autoLogin.do";
    //上传文件
    public static final String UPLOADFILE_URL = "auth/uploadfile.do";
    // 更新用户信息
    public static final String UPDATE_USER_URL = "auth/updateUser.do";
    // 修改密码
    public static final String UPDATE_PWD_URL = "auth/updatePassword.do";
    // 首页活动
    public static final String INDEX_ACT_URL = "activity/queryNotice.do";
    // 首页IP
    public static final String INDEX_TIP_URL = "news/queryAllNews.do";
    // 首页IP点击次数累加
    public static final String INDEX_TIP_CLICK_URL = "news/addClick.do";
    // 消息查询
    public static final String MESSAGE_VIEW_URL = "message/viewMsg.do";
    // 消息标记已读
    public static final String MESSAGE_READ_URL = "message/readMsg.do";
    // 学生成绩
    public static final String FUNCTION_SCORE_URL = "info/queryChengji.do";
    // 学生课表
    public static final String FUNCTION_TIMETABLE_URL = "info/queryKebiao.do";
    // 学生课表详情
    public static final String FUNCTION_TIMETABLE_DETAIL_URL = "info/queryKebiaoDetail.do";
    // 学生课堂记录查询
    public static final String CHA_STUDY_RECORD_URL = "jcjl/queryStudy.do";
    // 学生课堂记录保存
    public static final String SAVE_STUDY_RECORD_URL = "jcjl/saveStudy.do";
    // 学生寝室记录查询
    public static final String CHA_DORM_RECORD_URL = "jcjl/queryDorm.do";
    // 学生寝室记录保存
    public static final String SAVE_DORM_RECORD_URL = "jcjl/saveDorm.do";
    // 筛查班级学生
    public static final String GET_STUDENT_CLASS_URL = "student/queryClass.do";
    // 筛查寝室学生
    public static final String GET_STUDENT_DORM_URL = "student/queryDorm.do";
    // 学生申请提醒
    public static final String FUNCTION_AD_URL = "sc/queryAd.do";
    //查看笔记
    public static final String NOTE_QUERY_URL = "note/queryMyNote.do";
    //查看一条笔记
    public static final String NOTE_GET_URL = "note/getOneNote.do";
    //保存笔记
    public static final String NOTE_SAVE_URL = "note/saveNote.do";
    //删除一条
    public static final String NOTE_DELETE_URL = "note/deleteNote.do";
    //修改笔记
    public static final String NOTE_UPDATE_URL = "note/updateNote.do";
    // 学生反馈
    public static final String PERSON_FB_URL = "sc/saveFb.do";
    // 服务器地址，可由系统属性 jkxy.server 设置（如 http://127.0.0.1:8080）
    public static final String SERVER = System.getProperty("jkxy.server", "http://203.0.113.10:8080");
    public static final String HOME_BASE_URL = SERVER + "/jkxy-web-admin/";
    //发送验证码
    public static final String SENDMESSAGE = "auth/mobile/sendMessage.do";
    public static final String LOADUSER_URL = "auth/loadUser.do";

    // 手机服务器地址
     public static final String HOME_URL = HOME_BASE_URL + "mobile/";
     public static final String HOME_UPLOAD_URL = HOME_BASE_URL + "upload/";//图片服务器地址
    /**
     * Holds the same path string as SENDMESSAGE.
     */
    public static final String CHANGEPASSWORD = "auth/mobile/sendMessage.do";

    // 获取字典
    public static final String GET_DICT_URL = "base/queryDictType.do";
    // 本地字段名配置
    public static String USER_ID = "USER_ID";
    /**
     * Renaming this key would leave a token saved under the old name unread.
     */
    public static String USER_TOKEN = "USER_PIC"; // 登录令牌，沿用已保存的键名

    public static String USER_NAME = "USER_NAME";
    public static String REAL_NAME = "REAL_NAME";
    public static String USER_ICON = "USER_ICON";
    public static String USER_EMAIL = "USER_EMAIL";
    public static String USER_PHONE = "USER_PHONE";
    public static String USER_STATE = "USER_STATE";
    public static String USER_ROLE = "USER_ROLE";
    public static String USER_ORGNAME = "USER_ORGNAME";
    public static String USER_ORGLEVEL = "USER_ORGLEVEL";
    public static String LOGIN_STATE = "LOGIN_STATE";
    public static String team = "team";
    public static String dorm = "dorm";
    public static String dept = "dept";
    /**
     * Used as the default when reading preferences, so a key that was never saved reads back as
     * null.
     */
    public static final String NO_VALUE = null;
    public static final String CHECK_UPDATE = HOME_BASE_URL + "static/plugins/json/mobile.json";

    /**
     * final fixes only the reference: any code may add or remove entries, and ArrayList does no
     * locking of its own.
     */
    public static final List<MessageBean> messageBeanList = new ArrayList<MessageBean>();  //用于存放消息
    /**
     * Holds strong references to the Activity objects added here until they are removed.
     */
    public static final List<Activity> activityList = new ArrayList<Activity>();    //用于记录正在运行的Activity对象
}
