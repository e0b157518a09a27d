/*
 * Fetches a list of activities from the server and shows it five items at a time. onCreateView
 * wires the views and calls initHttp, which posts the saved user token and parses the returned
 * beans into list. If the response reports success and holds items, it calls refresh, which gives
 * the adapter either the whole list or a copy of its first five items. Each tap on the more-data
 * text waits one second and then calls loadMoreData, which appends up to five more copies to
 * reList. Listadapter draws whatever list was last passed to setDataList.
 */
package org.ixrelia.jkxy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import org.ixrelia.jkxy.bean.IndexActBean;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragmentAct extends Fragment {

	private ListView lv_state;
	private Listadapter adapter;
	private RelativeLayout act_empty;
	private ImageView iv_title;
	private TextView tv_content;
	private TextView tv_moredata;
	/**
	 * list holds every parsed item, while reList holds the copies shown page by page and is
	 * created only in refresh when more than five items arrive.
	 */
	private List<IndexActBean> list;
	private List<IndexActBean> reList;
	private ProgressBar pg;
	private LinearLayout ll_bottom;
	/**
	 * Settings read from shared preferences; only the user token entry is read here.
	 */
	private Map<String, String> map;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.jkxy_index_fragment,
				container, false);
		// A fresh list is made each time the view is created, so items from an earlier view are
		// not carried over before initHttp adds new ones.
		list = new ArrayList<IndexActBean>();
		context = getActivity();
		map = SharedPreferencesConfig.config(context);
		tv_moredata = (TextView) view.findViewById(R.id.tv_moredata);
		pg = (ProgressBar) view.findViewById(R.id.pg);
		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		tv_moredata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				tv_moredata.setVisibility(View.GONE);
				// The spinner shows for a fixed 1000 ms; loadMoreData then runs synchronously on
				// the main thread, so the text and spinner are restored straight after the rows
				// are appended.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreData();
						tv_moredata.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						// loadMoreData hands reList to the adapter again, so this notify is what
						// makes the ListView draw the new rows.
						adapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});

		// The adapter starts with no list, so getCount returns 0 until refresh gives it one.
		adapter = new Listadapter();
		lv_state = (ListView) view.findViewById(R.id.lv_state);

		lv_state.setAdapter(adapter);

		act_empty = (RelativeLayout) view.findViewById(R.id.act_empty);
		iv_title = (ImageView) view.findViewById(R.id.iv_title);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		// The request is asynchronous; list stays empty and nothing shows until onSuccess fills
		// it.
		initHttp();
		lv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping any row only shows a toast; no detail screen is opened.
				ToastUtil.showShort(context, "暂不提供移动端活动服务。");
			}
		});
		return view;
	}

	private void initHttp() {
		// Without a network only a toast is shown and no request is sent, so the list stays empty.
		if (!NetUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams params = new RequestParams();
			// The token travels as a query-string parameter even though the method is POST.
			params.addQueryStringParameter("token",map.get(InterfaceConfig.USER_TOKEN));
			HttpUtils httpS = new HttpUtils();
			httpS.send(HttpRequest.HttpMethod.POST,InterfaceConfig.HOME_URL
					+ InterfaceConfig.INDEX_ACT_URL,params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (isUploading) {
								System.out.println("upload: " + current + "/"+ total);
							} else {
								System.out.println("reply: " + current + "/"+ total);
							}
						}

						@Override
						public void onFailure(HttpException exception,String message) {
							// On failure the message is logged and a toast shown; the list is left
							// empty.
							LogUtils.d(message);
							Toast.makeText(context, "服务器异常!",Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("活动列表返回值：" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
                                        responseInfo.result);
								// Any other result value leaves the views unchanged with no
								// message, while a missing key or malformed JSON throws into the
								// catch below, which hides the bottom bar.
								if (jsonObject.getString("result").equals(
										"success")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("beans");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject js = jsonArray
                                                .getJSONObject(i);
										IndexActBean actBean = new IndexActBean();
										// getString throws if a field is missing, which stops the
										// loop; items added before it stay in list but are never
										// shown, because refresh is not reached.
										actBean.beginDate = js.getString("beginDate");
										actBean.actor = js.getString("actor");
										actBean.address = js.getString("address");
										actBean.content = js.getString("content");
										actBean.creator = js.getString("creator");
										actBean.endDate = js.getString("endDate");
										actBean.name = js.getString("name");
										actBean.organizer = js.getString("organizer");
										actBean.sponsor = js.getString("sponsor");
										actBean.undertaker = js.getString("undertaker");
										// The server's id field is stored in uuid.
										actBean.uuid = js.getString("id");
										list.add(actBean);
									}
									if (list.size() == 0) { // 没有内容
										lv_state.setVisibility(View.GONE);
										act_empty.setVisibility(View.VISIBLE);
										ll_bottom.setVisibility(View.GONE);
										iv_title
												.setImageResource(R.drawable.iconfont_unfinish);
										tv_content.setText("暂无相关活动");
									} else {
										lv_state.setVisibility(View.VISIBLE); // 有内容
										act_empty.setVisibility(View.GONE);
										ll_bottom.setVisibility(View.VISIBLE);
										// refresh must run before the notify so the adapter
										// already holds the list to draw.
										refresh();
										adapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								ll_bottom.setVisibility(View.GONE);
								System.err.println("数据解析异常");
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void refresh() {
		/*
		 * 通知列表刷新
		 */
		int count = list.size();
		// Example: with 12 items the first five are copied into reList and the more-data text is
		// enabled; with 5 or fewer the whole list is given to the adapter directly and the text is
		// disabled.
		if (count > 5) {
			reList = new ArrayList<IndexActBean>();
			for (int i = 0; i < 5; i++) {
				tv_moredata.setText("查看更多");
				tv_moredata.setEnabled(true);
				// Each field is copied into a new bean instead of sharing the object, including
				// content and creator, which the rows do not display.
				IndexActBean bean = new IndexActBean();
				bean.actor = list.get(i).actor;
				bean.beginDate = list.get(i).beginDate;
				bean.endDate = list.get(i).endDate;
				bean.address = list.get(i).address;
				bean.name = list.get(i).name;
				bean.organizer = list.get(i).organizer;
				bean.uuid = list.get(i).uuid;
				bean.undertaker = list.get(i).undertaker;
				bean.sponsor = list.get(i).sponsor;
				bean.content = list.get(i).content;
				bean.creator = list.get(i).creator;
				reList.add(bean);
			}
			adapter.setDataList(reList);
		} else {
			tv_moredata.setText("没有更多的记录");
			tv_moredata.setEnabled(false);
			adapter.setDataList(list);
		}
	}

	private void loadMoreData() {
		// The adapter's current count equals reList's size, so it is also the index of the next
		// item in list to copy.
		int count = adapter.getCount();
		int allcount = list.size();
		// Example with 12 items: the first tap has count 5, and 10 < 12, so items 5 to 9 are added
		// (10 shown); the second tap fails 15 < 12, so items 10 and 11 are added. With exactly 10
		// items the else branch copies items 5 to 9, the same result.
		if (count + 5 < allcount) {
			for (int i = count; i < count + 5; i++) {
				IndexActBean bean = new IndexActBean();
				bean.actor = list.get(i).actor;
				bean.beginDate = list.get(i).beginDate;
				bean.endDate = list.get(i).endDate;
				bean.address = list.get(i).address;
				bean.name = list.get(i).name;
				bean.organizer = list.get(i).organizer;
				bean.uuid = list.get(i).uuid;
				bean.undertaker = list.get(i).undertaker;
				bean.sponsor = list.get(i).sponsor;
				bean.content = list.get(i).content;
				bean.creator = list.get(i).creator;
				reList.add(bean);
			}
		} else {
			for (int i = count; i < allcount; i++) {
				IndexActBean bean = new IndexActBean();
				bean.actor = list.get(i).actor;
				bean.beginDate = list.get(i).beginDate;
				bean.endDate = list.get(i).endDate;
				bean.address = list.get(i).address;
				bean.name = list.get(i).name;
				bean.organizer = list.get(i).organizer;
				bean.uuid = list.get(i).uuid;
				bean.undertaker = list.get(i).undertaker;
				bean.sponsor = list.get(i).sponsor;
				bean.content = list.get(i).content;
				bean.creator = list.get(i).creator;
				reList.add(bean);
			}
		}
		// Once every item is shown the text is disabled, so it no longer fires its click listener
		// and loadMoreData is not called again.
		if (reList.size() == allcount) {
			tv_moredata.setText("没有更多的记录");
			tv_moredata.setEnabled(false);
		}
		adapter.setDataList(reList);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private class Listadapter extends BaseAdapter {

		private List<IndexActBean> lists;

		public void setDataList(List<IndexActBean> newsList) {
			lists = newsList;
		}

		@Override
		public int getCount() {
			// lists is null until setDataList is first called, which happens only after a
			// successful response.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since the beans carry no numeric id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// Recycled row views are reused, but their child views are looked up again on every
			// call.
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.jkxy_index_act_template, null);
			} else {
				view = convertView;
			}
			TextView tv_act_name = (TextView) view.findViewById(R.id.tv_act_name);
			TextView tv_act_organizer = (TextView) view.findViewById(R.id.tv_act_organizer);
			TextView tv_act_sponsor = (TextView) view.findViewById(R.id.tv_act_sponsor);
			TextView tv_act_undertaker = (TextView) view.findViewById(R.id.tv_act_undertaker);
			TextView tv_start = (TextView) view.findViewById(R.id.tv_act_begin_date);
			TextView tv_end = (TextView) view.findViewById(R.id.tv_act_end_date);

			tv_act_name.setText(lists.get(position).name);
			tv_act_organizer.setText(lists.get(position).organizer);
			tv_start.setText(lists.get(position).beginDate);
			tv_act_sponsor.setText(lists.get(position).sponsor);
			tv_act_undertaker.setText(lists.get(position).undertaker);

			// An empty end date is shown as a fixed label instead of a blank field.
			if (lists.get(position).endDate.equals("")) {
				tv_end.setText("永久");
			} else {
				tv_end.setText(lists.get(position).endDate);
			}
			return view;
		}
	}

	/*
	 * 用于感知当前fragment的显示与隐藏
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility changes are only logged here; no data is reloaded.
		if (this.getUserVisibleHint()) {
			// 当前fragment可见
			System.out.println("切换执行..");
		} else {
			// 当前fragment不可见
			System.out.println("没有执行..");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
