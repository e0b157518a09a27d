/*
 * Reads and writes the logged-in user's details in one private preferences file, using the key
 * names from InterfaceConfig. config copies fifteen keys into a new map and, as a side effect,
 * keeps the opened preferences object in a static field. clearData wipes the file only through
 * that field, so it does nothing before config has run once. saveConfig writes one key at a time
 * through its own local reference.
 */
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


    /**
     * Set by config and never by saveConfig, whose local variable of the same name shadows it.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Name of the preferences file; changing it points every read and write at a different,
     * initially empty file.
     */
    public static final String CONFIG_NAME = "SP_MOBILE_CONFIG_NAME";

    /**
     * Missing keys map to null through NO_VALUE. The returned map is new on each call, so changing
     * it does not touch the stored values.
     */
    public synchronized static Map<String, String> config(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        map.put(InterfaceConfig.USER_ID, sharedPreferences.getString(InterfaceConfig.USER_ID, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_TOKEN, sharedPreferences.getString(InterfaceConfig.USER_TOKEN, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_NAME, sharedPreferences.getString(InterfaceConfig.USER_NAME, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_ICON, sharedPreferences.getString(InterfaceConfig.USER_ICON, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.REAL_NAME, sharedPreferences.getString(InterfaceConfig.REAL_NAME, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_EMAIL, sharedPreferences.getString(InterfaceConfig.USER_EMAIL, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_PHONE, sharedPreferences.getString(InterfaceConfig.USER_PHONE, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_STATE, sharedPreferences.getString(InterfaceConfig.USER_STATE, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_ROLE, sharedPreferences.getString(InterfaceConfig.USER_ROLE, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_ORGNAME, sharedPreferences.getString(InterfaceConfig.USER_ORGNAME, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.USER_ORGLEVEL, sharedPreferences.getString(InterfaceConfig.USER_ORGLEVEL, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.LOGIN_STATE, sharedPreferences.getString(InterfaceConfig.LOGIN_STATE, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.team, sharedPreferences.getString(InterfaceConfig.team, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.dorm, sharedPreferences.getString(InterfaceConfig.dorm, InterfaceConfig.NO_VALUE));
        map.put(InterfaceConfig.dept, sharedPreferences.getString(InterfaceConfig.dept, InterfaceConfig.NO_VALUE));

        return map;
    }

    public synchronized static void saveConfig(Context context, String key, String obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putString(key, obj);
        // commit blocks until the write finishes; its boolean result is not checked.
        et.commit();
    }

    /**
     * Not synchronized, unlike the two methods above. It removes every key in the file, not just
     * the fifteen that config reads.
     */
    public static void clearData() {
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().commit();
        }

    }


}
