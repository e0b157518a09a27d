/*
 * Lists the signed-in user's notes and lets them create, open, edit or delete one. onCreate
 * registers the activity in InterfaceConfig.activityList, publishes itself through the static
 * instance, attaches an adapter and calls initHttp. initHttp posts the stored user name and token
 * and fills list from the JSON "beans" array. Tapping a row or choosing the edit menu item opens
 * NoteOpActivity with that NoteBean under "nb", and the "新建" button opens it with no extra.
 * Deleting posts the note id to the delete endpoint and, on a plain "success" reply, calls refresh
 * to clear and reload the list.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.NoteBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoteActivity extends BaseActivity {

	/**
	 * Static handle that NoteOpActivity uses to finish this screen after a save; it refers to the
	 * most recently created NoteActivity.
	 */
	public static NoteActivity instance = null;
	private Context context = this;
	private ListView jkxy_note_list;
	private TextView jkxy_note_title;
	private TextView jkxy_note_author;
	private TextView jkxy_note_dt;
	private Listadapter listadapter;
	private List<NoteBean> list;
	private TextView tv_top_title;
	private TextView tv_top_save;
	/**
	 * Stored preferences read once in onCreate; initHttp and initHttpD take the user name and
	 * token from it.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_note);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("我的记事本");
		InterfaceConfig.activityList.add(this);
		map = SharedPreferencesConfig.config(this);
		instance = this;
		listadapter = new Listadapter();
		list = new ArrayList<NoteBean>();
		jkxy_note_list = (ListView) findViewById(R.id.jkxy_note_list);
		// The adapter starts with a null list and shows zero rows until the first successful query
		// calls setDataList.
		jkxy_note_list.setAdapter(listadapter);
		jkxy_note_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(context, NoteOpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("nb", listadapter.lists.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		jkxy_note_list
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("操作");
						// Item ids 0 and 1 are the values onContextItemSelected switches on, so
						// the two places must stay in step.
						menu.add(0, 0, 0, "删除");
						menu.add(0, 1, 0, "修改");

					}
				});
		tv_top_save = (TextView) findViewById(R.id.tv_top_save);
		tv_top_save.setVisibility(View.VISIBLE);
		tv_top_save.setText("新建");
		tv_top_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoteOpActivity.class);
				startActivity(intent);
			}
		});
		// initHttp runs last, after the adapter and all listeners are in place.
		initHttp();
	}

	private void initHttp() {
		// 判断网络是否可用
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("author",
					map.get(InterfaceConfig.USER_NAME));
			params.addQueryStringParameter("token",
					map.get(InterfaceConfig.USER_TOKEN));
			HttpUtils httpS = new HttpUtils();
			httpS.send(HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.NOTE_QUERY_URL,
					params, new RequestCallBack<String>() {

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
							ToastUtil.show(context, "服务请求出错!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// {"result":"success","beans":[]}
							System.out.println("获取我的记事本返回值："
									+ responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String result = jsonObject.getString("result");
								// Only a "success" result updates the view; other results are
								// ignored without a message.
								if (result.equals("success")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("beans");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject js = jsonArray
												.getJSONObject(i);
										NoteBean nb = new NoteBean();
										nb.setAuthor(js.getString("author"));
										nb.setContent(js.getString("content"));
										nb.setDt(js.getString("dt"));
										nb.setTitle(js.getString("title"));
										// The server's id field becomes the note's uuid, which the
										// delete and edit paths later send back.
										nb.setUuid(js.getString("id"));
										list.add(nb);
									}
									// On an empty reply the method returns before touching the
									// adapter; after refresh the adapter was already notified of
									// the cleared list, so the view shows no rows.
									if (list.size() == 0) {
										ToastUtil.show(context, "暂无数据");
										return;
									}
									// Passes the same list instance, so a later list.clear() in
									// refresh also empties what the adapter shows.
									listadapter.setDataList(list);
									listadapter.notifyDataSetChanged();
									ToastUtil.show(context, "获取我的记事本记录成功");
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								LogUtil.e("NoteActivity", "数据解析异常");
							}
						}
					});
		}
	}

	/**
	 * 重新加载记事列表
	 */
	private void refresh() {
		// initHttp only appends, so clearing first keeps existing notes from being duplicated;
		// notifying before the new request empties the view while it is in flight.
		list.clear();
		listadapter.notifyDataSetChanged();
		initHttp();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo(); // 获取被长按的列表项信息
		switch (item.getItemId()) {
		case 0:
			try {
				// menuInfo.position is the long-pressed row's index in the adapter's list, and the
				// uuid of that NoteBean names the note to delete.
				String id = listadapter.lists.get(menuInfo.position).getUuid();
				initHttpD(id);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case 1:
			try {
				Intent intent = new Intent(context, NoteOpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("nb", listadapter.lists.get(menuInfo.position));
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		// Both handled cases still return the superclass result rather than returning true.
		return super.onContextItemSelected(item);
	}

	private void initHttpD(String id) {
		// 判断网络是否可用
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", id);
			params.addQueryStringParameter("token",
					map.get(InterfaceConfig.USER_TOKEN));
			HttpUtils httpS = new HttpUtils();
			httpS.send(HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.NOTE_DELETE_URL,
					params, new RequestCallBack<String>() {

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
							ToastUtil.show(context, "服务请求出错!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("删除记事本返回值："
									+ responseInfo.result);
							try {
								// The delete reply is compared as the whole body text, not parsed
								// as JSON the way the query reply is.
								if (responseInfo.result.equals("success")) {
									refresh();
									ToastUtil.show(context, "删除成功");
								} else {
									ToastUtil.show(context, "删除出错");
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								LogUtil.e("NoteActivity", "删除数据解析异常");
							}
						}
					});
		}
	}

	/**
	 * Binds each row to one note's title, author and dt, reusing recycled row views and refilling
	 * their three text fields.
	 */
	private class Listadapter extends BaseAdapter {

		private List<NoteBean> lists;

		public void setDataList(List<NoteBean> newsList) {
			this.lists = newsList;
		}

		@Override
		public int getCount() {
			// A null list means setDataList has not run yet, so the ListView shows zero rows.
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
			// 如果传取过来的View有复用对象就直接复用
			if (convertView == null) {
				view = View.inflate(context, R.layout.jkxy_note_template, null);
			} else {
				view = convertView;
			}

			// 获取模版里面的控件
			jkxy_note_title = (TextView) view
					.findViewById(R.id.jkxy_note_title);
			jkxy_note_author = (TextView) view
					.findViewById(R.id.jkxy_note_author);
			jkxy_note_dt = (TextView) view.findViewById(R.id.jkxy_note_dt);
			jkxy_note_title.setText(lists.get(position).getTitle());
			jkxy_note_author.setText(lists.get(position).getAuthor());
			jkxy_note_dt.setText(lists.get(position).getDt());
			return view;
		}
	}

}
