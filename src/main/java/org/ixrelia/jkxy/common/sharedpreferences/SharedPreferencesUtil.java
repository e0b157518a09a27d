/*
 * Stores, reads and wipes string values in the single private preferences file named by FILE_NAME;
 * every value goes in as text, so callers convert it back themselves.
 */
package org.ixrelia.jkxy.common.sharedpreferences;

import android.content.Context;

/**
 * SharedPreferences存取工具（登录时缓存的用户、学生等数据）
 */
public class SharedPreferencesUtil {

	public static final String FILE_NAME = "share_data";

	/**
	 * 保存数据（按字符串保存）
	 */
	public static void put(Context context, String key, Object object) {
		// String.valueOf turns any object into text, so an int 5 reads back as "5" and a null
		// value is stored as the text "null"; commit writes before returning.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, String.valueOf(object)).commit();
	}

	/**
	 * 读取数据，没有时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		// Returns a String typed as Object; with a null default, an absent key gives null.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	/**
	 * 清除全部数据
	 */
	public static void clear(Context context) {
		// Removes every key in this file, not only the ones written by put.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.clear().commit();
	}
}
