/*
 * Fetches the user's study notice messages and shows them in a list; a tap opens the chosen one in
 * MessageDetailActivity. onCreate reads the saved user id and token, shows a loading dialog and
 * issues an asynchronous POST. On success, the callback builds a PushBean from each entry of the
 * JSON "beans" array into the shared list, and only after that creates the adapter and attaches
 * it. Item clicks read from that adapter, so they assume a successful response. The chosen
 * PushBean is passed along as the serializable extra "mb".
 */
package org.ixrelia.jkxy.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.PushBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageStudyActivity extends BaseActivity implements
		DialogInterface.OnClickListener {

	public MessageStudyActivity mThis = MessageStudyActivity.this;
	private ListView message_lv_list;
	private TextView tv_top_title;
	/**
	 * initHttp takes the user id and token from this map, so it is filled first.
	 */
	private Map<String, String> map;
	private TextView message_title;
	private TextView message_sendtime;
	private Listadapter listadapter;
	/**
	 * Gathers all parsed messages; the adapter receives this same list through setDataList.
	 */
	private List<PushBean> list;
	private SpotsDialog dialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_message_list);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("学风通报");
		map = SharedPreferencesConfig.config(this);
		dialogs = new SpotsDialog(this);
		list = new ArrayList<PushBean>();
		// The request does not use the ListView; only its callback does.
		initHttp();

		message_lv_list = (ListView) findViewById(R.id.message_lv_list);
		message_lv_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mThis,
								MessageDetailActivity.class);
						Bundle bundle = new Bundle();
						// listadapter remains null until a response has been parsed successfully.
						PushBean news = listadapter.lists
								.get(position);
						bundle.putSerializable("mb", news);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	/**
	 * 网络请求
	 */
	private void initHttp() {
		// Without network nothing is requested and no dialog is shown.
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			// Only this msgType value differs from the request sent by the other message lists.
			params.addQueryStringParameter("msgType", "0003");
			params.addQueryStringParameter("userId",
					map.get(InterfaceConfig.USER_ID));
			params.addQueryStringParameter("token",
					map.get(InterfaceConfig.USER_TOKEN));

			HttpUtils httpS = new HttpUtils();
			dialogs.show();
			// The loading dialog shown above is closed by both onFailure and onSuccess.
			httpS.send(HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.MESSAGE_VIEW_URL, params,
					new RequestCallBack<String>() {

						// Writes transfer progress to standard output and changes nothing on
						// screen.
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (isUploading) {
								System.out.println("upload: " + current + "/"
										+ total);
							} else {
								System.out.println("reply: " + current + "/"
										+ total);
							}
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							if (dialogs != null) {
								dialogs.cancel();
							}
							// Logs the library's failure message before the toast.
							LogUtils.d(msg);
							ToastUtil.show(mThis, "服务请求出错!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialogs != null) {
								dialogs.cancel();
							}
							System.out.println("返回值："
									+ responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String serviceStatus = jsonObject
										.getString("result");
								// A result other than success ends here with no rows and no toast.
								if (serviceStatus.equals("success")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("beans");
									// Each bean needs message, sendTime and messageTitle; if one
									// is absent, getString throws and the catch below runs.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject js = jsonArray
												.getJSONObject(i);
										PushBean pushBean = new PushBean();
										pushBean.setMsgContent(js
												.getString("message"));
										pushBean.setCreateTime(js
												.getString("sendTime"));
										pushBean.setTitle(js
												.getString("messageTitle"));
										list.add(pushBean);
									}
									listadapter = new Listadapter();
									message_lv_list.setAdapter(listadapter);
									// Example: an empty beans array leaves list empty, getCount
									// returns 0 and the user sees the no-data toast.
									if (null != list && list.size() > 0) {
										listadapter.setDataList(list);
										listadapter.notifyDataSetChanged();
										ToastUtil.show(mThis, "学风通报消息查询成功");
									} else {
										ToastUtil.show(mThis, "暂无数据");
									}
								}
							} catch (Exception e) {
								LogUtil.e("", "数据解析异常");
								ToastUtil.show(mThis, "数据解析异常");
							}
						}
					});
		}
	}

	/**
	 * Rows carry title and send time; the message body is shown on the detail screen.
	 */
	private class Listadapter extends BaseAdapter {
		private List<PushBean> lists;

		public void setDataList(List<PushBean> newsList) {
			this.lists = newsList;
		}

		@Override
		public int getCount() {
			// Zero rows until setDataList supplies a list.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Inflates the row template only when no recycled view is available.
			if (convertView == null) {
				view = View.inflate(mThis,
						R.layout.jkxy_message_list_template, null);
			} else {
				view = convertView;
			}
			// Shared activity fields that are overwritten per row, so they end up pointing at the
			// last row drawn.
			message_title = (TextView) view.findViewById(R.id.message_title);
			message_sendtime = (TextView) view
					.findViewById(R.id.message_sendtime);
			message_title.setText(lists.get(position).getTitle());
			message_sendtime.setText(lists.get(position).getCreateTime());
			return view;
		}
	}

	/**
	 * Does nothing; it only satisfies DialogInterface.OnClickListener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
