/*
 * Checks for a newer app build: checkUpdate sends a GET to the update endpoint, compares the
 * returned versionCode with the installed one, and opens a dialog whose confirm button hands the
 * download link to the system. The quiet flag only silences the "up to date" and failure toasts;
 * the dialog for a newer version appears either way. Each getInstance call builds a fresh manager,
 * so no state is shared between checks.
 */
package org.ixrelia.jkxy.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.json.JSONObject;

/**
 * 版本更新：读取服务器上的版本信息，有新版本时弹窗提示，确认后交给系统下载
 */
public class AppUpdateManager {

	private final Context context;
	// 静默检查：只在有新版本时提示
	private final boolean quiet;

	private AppUpdateManager(Context context, boolean quiet) {
		this.context = context;
		this.quiet = quiet;
	}

	public static AppUpdateManager getInstance(Context context, boolean quiet) {
		return new AppUpdateManager(context, quiet);
	}

	public void checkUpdate() {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, InterfaceConfig.CHECK_UPDATE,
				new RequestParams(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// getInt throws when versionCode is missing or not numeric, which
							// lands in the catch below and is reported as a failed check.
							int versionCode = json.getInt("versionCode");
							// Only a strictly larger code counts as new: server 12 against
							// installed 12 gives "up to date", 13 shows the dialog. getVersionCode
							// can also throw, handled by the same catch.
							if (versionCode > getVersionCode()) {
								// versionName and url are required and throw when absent; desc
								// uses optString, so a missing description gives an empty message.
								showUpdateDialog(json.getString("versionName"),
										json.optString("desc"), json.getString("url"));
							} else if (!quiet) {
								ToastUtil.showShort(context, "当前已是最新版本");
							}
						} catch (Exception e) {
							LogUtil.e("AppUpdateManager", "版本信息解析异常");
							if (!quiet) {
								ToastUtil.showShort(context, "检查更新失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d("AppUpdateManager", msg);
						if (!quiet) {
							ToastUtil.showShort(context, "检查更新失败");
						}
					}
				});
	}

	/**
	 * Reads the installed versionCode from the package manager for this app's own package.
	 */
	private int getVersionCode() throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	private void showUpdateDialog(String versionName, String desc, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + versionName)
				.setMessage(desc)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW with the link lets whichever app handles that URI fetch the
						// package.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
