/*
 * Reads the installed app's versionName from the package manager.
 */
package org.ixrelia.jkxy.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppUtil {

	/**
	 * 当前版本名，取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("AppUtil", "版本信息获取失败");
			// Callers get an empty string rather than an exception when the lookup fails; the
			// error is logged.
			return "";
		}
	}
}
