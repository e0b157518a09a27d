/*
 * Fetches news and notice items from the server, parses each JSON bean into an IndexTipBean, and
 * shows them in a ListView five at a time. The full reply is kept in list. refresh fills the first
 * page, and loadMoreData grows reList by up to five items on each "more" click. Listadapter points
 * at whichever of the two lists is current. Tapping a row opens a detail screen with that bean and
 * reports the click to the server by its id.
 */
package org.ixrelia.jkxy.fragment;

import android.content.Context;
import android.content.Intent;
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

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.bean.IndexTipBean;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.view.IndexTipDetailActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragmentTip extends Fragment {
    private ListView lv_state;
    private Listadapter adapter;
    /**
     * Every item parsed from the last successful reply, in server order. The adapter is given this
     * list object itself only when it holds five or fewer items.
     */
    private List<IndexTipBean> list;
    /**
     * The visible page when more than five items exist: field-by-field copies of the first N items
     * of list. Because the adapter points at it, its size is also the index of the next item to
     * show.
     */
    private List<IndexTipBean> reList;
    private Context context;
    private TextView tv_moredata;
    private ProgressBar pg;
    /**
     * act_empty, iv_title and tv_content form the placeholder that replaces the list when the
     * server returns zero items.
     */
    private RelativeLayout act_empty;
    private ImageView iv_title;
    private TextView tv_content;
    /**
     * The bottom bar is hidden when there are no items or parsing fails, and shown when items
     * arrive.
     */
    private LinearLayout ll_bottom;

    /**
     * Builds fresh state each time the view is created: list is replaced by an empty one and
     * initHttp fetches again, so a recreated view reloads from the server instead of keeping
     * earlier items.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jkxy_index_fragment, container, false);
        list = new ArrayList<IndexTipBean>();
        context = getActivity();
        tv_moredata = (TextView) view.findViewById(R.id.tv_moredata);
        pg = (ProgressBar) view.findViewById(R.id.pg);
        ll_bottom=(LinearLayout)view.findViewById(R.id.ll_bottom);
        //点击加载更多，延时后显示
        tv_moredata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示进度条
                pg.setVisibility(View.VISIBLE);
                //隐藏按钮
                tv_moredata.setVisibility(View.GONE);
                // The Handler is created in onClick, so the Runnable is posted to that same
                // thread's queue. The one-second delay only keeps the progress bar on screen,
                // because loadMoreData itself finishes at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载更多数据
                        loadMoreData();
                        // The button is made visible again even when loadMoreData has just
                        // disabled it, so it still shows "没有更多的记录" once everything is listed.
                        tv_moredata.setVisibility(View.VISIBLE);
                        //隐藏进度条
                        pg.setVisibility(View.GONE);
                        //刷新listview显示
                        adapter.notifyDataSetChanged();
                    }
                    //模拟耗时操作
                }, 1000);
            }
        });
        //调用适配器
        adapter = new Listadapter();
        //显示视图
        lv_state = (ListView) view.findViewById(R.id.lv_state);
        //关联适配器
        lv_state.setAdapter(adapter);
        // The adapter was attached before it had any data, so getCount returns 0 and the list is
        // empty until onSuccess hands it a list.
        act_empty=(RelativeLayout) view.findViewById(R.id.act_empty);
        iv_title=(ImageView)view.findViewById(R.id.iv_title);
        tv_content=(TextView)view.findViewById(R.id.tv_content);
        //解析json数据显示到listview上
        initHttp();
        //点击跳转事件
        lv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes adapter.lists, the rows now on screen. The bean is passed under
                // the key "tip" as a Serializable extra.
                Intent intent = new Intent(getActivity(), IndexTipDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tip", adapter.lists.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                // The click report is sent after the detail screen is started. It uses the uuid
                // that onSuccess filled from the JSON "id" field and goes through initClick's own
                // network check.
                initClick(adapter.lists.get(position).getUuid());
            }
        });
        return view;
    }

    //网络请求数据
    private void initHttp() {
        // With no network only a toast is shown. The adapter keeps no data, and the empty
        // placeholder stays hidden because only a successful reply sets it.
        if (!NetUtil.isNetworkAvailable(context)) {//网络监控
            Toast.makeText(context, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            //创建参数对象用来封装请求参数
            RequestParams params = new RequestParams();
            //创建工具对象发送请求创建请求时需要制定请求方式
            HttpUtils httpS = new HttpUtils();
            // Sends a POST with no parameters to HOME_URL + INDEX_TIP_URL. All list and view
            // changes happen in the callbacks below.
            httpS.send(HttpRequest.HttpMethod.POST,
                    InterfaceConfig.HOME_URL + InterfaceConfig.INDEX_TIP_URL, params,
                    new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Progress is only printed to standard output, tagged upload or reply
                    // according to isUploading.
                    if (isUploading) {
                        System.out.println("upload: " + current + "/" + total);
                    } else {
                        System.out.println("reply: " + current + "/" + total);
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    LogUtils.d(msg);
                    // A failed request only logs and shows a toast, leaving list, adapter and
                    // views as they were.
                    Toast.makeText(context, "服务器异常!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("新闻通知返回值：" + responseInfo.result);
                    try {
                        // The body must be a JSON object with a string "result". Any value other
                        // than "success" skips every view update, and a missing field or a
                        // non-object body throws into the catch below.
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String result = jsonObject.getString("result");
                        if (result.equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("beans");
                            // Each bean must carry all nine fields read here, because getString
                            // and getInt throw on a missing key. Beans added before such a throw
                            // stay in list, but refresh is never reached.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                IndexTipBean tipBean = new IndexTipBean();
                                tipBean.setAddTime(js.getString("addTime"));
                                tipBean.setAuthor(js.getString("author"));
                                tipBean.setClickTotal(js.getInt("clickTotal"));
                                tipBean.setContent(js.getString("content"));
                                tipBean.setNewsType(js.getString("newsType"));
                                tipBean.setSrcFrom(js.getString("srcFrom"));
                                tipBean.setSummary(js.getString("summary"));
                                tipBean.setTitle(js.getString("title"));
                                // The server's "id" field becomes the uuid that initClick later
                                // reports.
                                tipBean.setUuid(js.getString("id"));
                                list.add(tipBean);
                            }
                            //当listview没有数据的时候需要显示
                            if (list.size() == 0) {
                                // With zero beans the list and bottom bar are hidden, and the
                                // placeholder shows an icon and the text "暂无相关活动".
                                lv_state.setVisibility(View.GONE);
                                act_empty.setVisibility(View.VISIBLE);
                                ll_bottom.setVisibility(View.GONE);
                                iv_title.setImageResource(R.drawable.iconfont_unfinish);
                                tv_content.setText("暂无相关活动");
                            }else{
                                // Otherwise refresh picks the first page and sets the button state
                                // before the adapter is told to redraw.
                                lv_state.setVisibility(View.VISIBLE);
                                act_empty.setVisibility(View.GONE);
                                ll_bottom.setVisibility(View.VISIBLE);
                                //设置默认显示5条数据
                                refresh();
                                //关联适配器更新数据
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        //解析异常时隐藏底部栏
                        ll_bottom.setVisibility(View.GONE);
                        System.err.println("数据解析异常");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //上报新闻点击
    private void initClick(String id) {
        // Reports one item click and forgets it: the item's id goes as query parameter "id" on a
        // POST to INDEX_TIP_CLICK_URL. The reply is only logged and never changes the list or the
        // click counts on screen.
        if (!NetUtil.isNetworkAvailable(context)) {//网络监控
            Toast.makeText(context, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            //创建参数对象用来封装请求参数
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("id", id);
            //创建工具对象发送请求创建请求时需要制定请求方式
            HttpUtils httpS = new HttpUtils();
            httpS.send(HttpRequest.HttpMethod.POST,
                    InterfaceConfig.HOME_URL + InterfaceConfig.INDEX_TIP_CLICK_URL, params,
                    new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (isUploading) {
                        System.out.println("upload: " + current + "/" + total);
                    } else {
                        System.out.println("reply: " + current + "/" + total);
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    LogUtils.d(msg);
                    // A failed report shows the same server-error toast as a failed list load.
                    Toast.makeText(context, "服务器异常!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("新闻通知返回值：" + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String result = jsonObject.getString("result");
                        if (result.equals("success")) {
                            LogUtil.i("tipClick", "完成一次新闻通知点击事件");
                        }
                    } catch (Exception e) {
                        System.err.println("数据解析异常");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //刷新函数
    private void refresh() {
        //先判断有多少数据
        int count = list.size();
        // Example: 12 items give count 12 > 5, so reList gets copies of items 0–4 and the button
        // reads "查看更多". With 4 items the else branch runs instead: the adapter shows list directly
        // and the button is disabled.
        if (count > 5) {
            // Because of this branch, reList stays null whenever five or fewer items exist.
            // loadMoreData appends to reList, so it may run only after this branch has run.
            reList = new ArrayList<IndexTipBean>();
            //显示部分
            for (int i = 0; i < 5; i++) {
                //改变按钮的状态
                tv_moredata.setText("查看更多");
                tv_moredata.setEnabled(true);
                // Each entry is a new bean copied field by field, so reList and list hold separate
                // objects with equal contents.
                IndexTipBean bean = new IndexTipBean();
                bean.setAddTime(list.get(i).getAddTime());
                bean.setAuthor(list.get(i).getAuthor());
                bean.setClickTotal(list.get(i).getClickTotal());
                bean.setContent(list.get(i).getContent());
                bean.setNewsType(list.get(i).getNewsType());
                bean.setSrcFrom(list.get(i).getSrcFrom());
                bean.setSummary(list.get(i).getSummary());
                bean.setTitle(list.get(i).getTitle());
                bean.setUuid(list.get(i).getUuid());
                reList.add(bean);
            }
            // The adapter now points at reList, and loadMoreData later appends to this same list
            // object.
            adapter.setDataList(reList);
        } else {
            //显示全部部分,改变按钮状态
            tv_moredata.setText("没有更多的记录");
            tv_moredata.setEnabled(false);
            adapter.setDataList(list);
        }
    }

    //每次多加载5条数据
    private void loadMoreData() {
        //适配器中有多少条数据
        int count = adapter.getCount();
        //从json解析中得到一共有多少条数据
        int allcount = list.size();
        //判断是否加载更多数据
        if ((count + 5) < allcount) {
            //截取更多的数据
            for (int i = count; i < (count + 5); i++) {
                // Full page: count is the number of rows shown, equal to reList's size, so indices
                // count to count+4 are the next five. Example with 13 items: the first click has
                // count 5, 10 < 13 holds, and items 5–9 are copied.
                IndexTipBean bean = new IndexTipBean();
                bean.setAddTime(list.get(i).getAddTime());
                bean.setAuthor(list.get(i).getAuthor());
                bean.setClickTotal(list.get(i).getClickTotal());
                bean.setContent(list.get(i).getContent());
                bean.setNewsType(list.get(i).getNewsType());
                bean.setSrcFrom(list.get(i).getSrcFrom());
                bean.setSummary(list.get(i).getSummary());
                bean.setTitle(list.get(i).getTitle());
                bean.setUuid(list.get(i).getUuid());
                reList.add(bean);
            }
        } else {
            //显示剩余部分数据
            for (int i = count; i < allcount; i++) {
                // Last page: five or fewer items remain. With 13 items the second click has count
                // 10; 15 < 13 fails, so items 10–12 are copied. With 10 items the first click
                // already lands here, because 10 < 10 fails.
                IndexTipBean bean = new IndexTipBean();
                bean.setAddTime(list.get(i).getAddTime());
                bean.setAuthor(list.get(i).getAuthor());
                bean.setClickTotal(list.get(i).getClickTotal());
                bean.setContent(list.get(i).getContent());
                bean.setNewsType(list.get(i).getNewsType());
                bean.setSrcFrom(list.get(i).getSrcFrom());
                bean.setSummary(list.get(i).getSummary());
                bean.setTitle(list.get(i).getTitle());
                bean.setUuid(list.get(i).getUuid());
                reList.add(bean);
            }
        }
        // The button is disabled by the click that lists the last items.
        if (reList.size() == allcount) {
            // In the 13-item example this happens on the second click, when reList reaches 13
            // entries.
            tv_moredata.setText("没有更多的记录");
            tv_moredata.setEnabled(false);
        }
        //重新关联适配器
        adapter.setDataList(reList);
    }

    //listview填充类
    private class Listadapter extends BaseAdapter {
        /**
         * Points at either reList or list and is never a copy. It is null until the first
         * setDataList, which getCount treats as empty.
         */
        private List<IndexTipBean> lists;

        /**
         * Only swaps the reference, so callers must call notifyDataSetChanged themselves, as the
         * load-more Runnable and onSuccess do.
         */
        public void setDataList(List<IndexTipBean> newsList) {
            this.lists = newsList;
        }

        @Override
        public int getCount() {
            return lists == null ? 0 : lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions in the current list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused when ListView passes one, but the six text views are still
            // looked up on every call.
            if (convertView == null) {
                view = View.inflate(getActivity(), R.layout.jkxy_index_tip_template, null);
            } else {
                view = convertView;
            }

            TextView tv_news_title = (TextView) view.findViewById(R.id.tv_news_title);
            TextView tv_news_author = (TextView) view.findViewById(R.id.tv_news_author);
            TextView tv_news_click = (TextView) view.findViewById(R.id.tv_news_click);
            TextView tv_news_from = (TextView) view.findViewById(R.id.tv_news_from);
            TextView tv_news_time = (TextView) view.findViewById(R.id.tv_news_time);
            TextView tv_news_type = (TextView) view.findViewById(R.id.tv_news_type);

            tv_news_title.setText(lists.get(position).getTitle());
            tv_news_author.setText(lists.get(position).getAuthor());
            tv_news_click.setText("点击量：" + lists.get(position).getClickTotal());
            tv_news_from.setText("来源：" + lists.get(position).getSrcFrom());
            tv_news_time.setText("发布于：" + lists.get(position).getAddTime());
            String type = lists.get(position).getNewsType();
            // The newsType codes "xwdt" and "tzgg" map to their two labels, and every other code
            // is labeled 其他文章.
            if (type.equals("xwdt")) {
                tv_news_type.setText("新闻动态");
            } else if (type.equals("tzgg")) {
                tv_news_type.setText("通知公告");
            } else {
                tv_news_type.setText("其他文章");
            }

            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super has stored the new value, and the result is only
        // printed to standard output.
        if (getUserVisibleHint()) {
            System.out.println("切换执行..");
        } else {
            System.out.println("没有执行..");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
