package org.ixrelia.jkxy.common.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.ixrelia.jkxy.common.InterfaceConfig;

/**
 * 配置SharedPreference保存信息
 */
public class SharedPreferencesConfig {


    public static SharedPreferences sharedPreferences;
    public static final String CONFIG_NAME = "SP_MOBILE_CONFIG_NAME";

    public synchronized static Map<String, String> config(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        map.put(InterfaceConfig.USER_ID, sharedPreferences.getString(InterfaceConfig.USER_ID, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_PIC, sharedPreferences.getString(InterfaceConfig.USER_PIC, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_NAME, sharedPreferences.getString(InterfaceConfig.USER_NAME, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_ICON, sharedPreferences.getString(InterfaceConfig.USER_ICON, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.REAL_NAME, sharedPreferences.getString(InterfaceConfig.REAL_NAME, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_EMAIL, sharedPreferences.getString(InterfaceConfig.USER_EMAIL, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_PHONE, sharedPreferences.getString(InterfaceConfig.USER_PHONE, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_STATE, sharedPreferences.getString(InterfaceConfig.USER_STATE, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_ROLE, sharedPreferences.getString(InterfaceConfig.USER_ROLE, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_ORGNAME, sharedPreferences.getString(InterfaceConfig.USER_ORGNAME, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.USER_ORGLEVEL, sharedPreferences.getString(InterfaceConfig.USER_ORGLEVEL, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.LOGIN_STATE, sharedPreferences.getString(InterfaceConfig.LOGIN_STATE, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.team, sharedPreferences.getString(InterfaceConfig.team, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.dorm, sharedPreferences.getString(InterfaceConfig.dorm, InterfaceConfig.EMPTY_STRING));
        map.put(InterfaceConfig.dept, sharedPreferences.getString(InterfaceConfig.dept, InterfaceConfig.EMPTY_STRING));

        return map;
    }

    public synchronized static void saveConfig(Context context, String key, String obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putString(key, obj);
        et.commit();
    }

    public static void clearData() {
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().commit();
        }

    }


}
