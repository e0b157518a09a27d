/*
 * Base class for screens, offering a blocking dictionary fetch for spinners, logout and app exit.
 * Logout and exit both finish every activity recorded in InterfaceConfig.activityList and empty
 * that list; logout also clears stored login data and opens the login screen.
 */
package org.ixrelia.jkxy.view;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesUtil;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.widget.SpinnerItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 除首页外各界面的父类
 */
public class BaseActivity extends Activity {

	/** 等待字典返回的最长时间 */
	private static final long DICT_TIMEOUT = 10000;

	/**
	 * 取服务器上某类字典（class、study_record、dorm_record）的全部条目。
	 * 调用方随即用它建下拉框，所以等请求完成后才返回；取不到时返回空列表。
	 */
	protected List<SpinnerItem> initDict(final String type) {
		// Filled by the worker thread and read here only after join returns.
		final List<SpinnerItem> items = new ArrayList<SpinnerItem>();
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The type is URL-encoded into the query string even though the request is a
					// POST with no body.
					URL url = new URL(InterfaceConfig.HOME_URL + InterfaceConfig.GET_DICT_URL
							+ "?type=" + URLEncoder.encode(type, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Reads to end of stream in 4 KB chunks, then decodes the whole body as UTF-8,
					// so multi-byte characters are not split across chunks.
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					JSONObject json = new JSONObject(out.toString("UTF-8"));
					// Any result other than "success" leaves the list empty; each entry needs both
					// "id" and "name", and a missing one ends the loop, keeping the items added so
					// far.
					if (json.getString("result").equals("success")) {
						JSONArray beans = json.getJSONArray("beans");
						for (int i = 0; i < beans.length(); i++) {
							JSONObject bean = beans.getJSONObject(i);
							items.add(new SpinnerItem(bean.getString("id"), bean.getString("name")));
						}
					}
				} catch (Exception e) {
					LogUtil.e("BaseActivity", "字典获取失败：" + type);
				}
			}
		});
		request.start();
		try {
			// Waits at most 10 seconds, which covers the 5-second connect and 5-second read
			// timeouts.
			request.join(DICT_TIMEOUT);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		// A thread still running after the wait yields a fresh empty list, so a late response
		// never reaches the caller.
		return request.isAlive() ? new ArrayList<SpinnerItem>() : items;
	}

	/**
	 * 注销并回到登录界面：清除登录信息，关闭已打开的界面
	 */
	protected void redirectTo() {
		// Clears the stored data through SharedPreferencesConfig and the share_data file before
		// finishing the screens.
		SharedPreferencesConfig.config(this);
		SharedPreferencesConfig.clearData();
		SharedPreferencesUtil.clear(this);
		closeAll();
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * 退出程序：关闭全部界面
	 */
	protected void exitApp() {
		closeAll();
		// finishAffinity also closes activities of this task that never registered in the list.
		finishAffinity();
	}

	private void closeAll() {
		for (Activity activity : InterfaceConfig.activityList) {
			activity.finish();
		}
		// Emptied after the loop so the list is not changed while being iterated.
		InterfaceConfig.activityList.clear();
	}
}
