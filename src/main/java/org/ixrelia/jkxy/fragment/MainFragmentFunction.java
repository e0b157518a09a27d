/*
 * Shows a function page with an ad carousel sized to a third of the screen height and three tiles:
 * timetable, score lookup and a placeholder for more features. onCreateView starts the ad request,
 * then looks up the views and makes this fragment the tiles' click listener. On a successful reply
 * the image URLs and names are stored in parallel lists, and only then is the ImageCycleView given
 * its images. If there is no network or the request fails, the carousel stays empty. A tile click
 * re-reads the saved login map and, after a short delay, opens either the login screen or the
 * chosen feature.
 */
package org.ixrelia.jkxy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.view.FunctionScoreActivity;
import org.ixrelia.jkxy.view.FunctionTimetableActivity;
import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.widget.ImageCycleView;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragmentFunction extends Fragment implements View.OnClickListener {
    private Context context;
    private LinearLayout function_timetable, function_scorerecord, function_addmore;//功能块控件
    /**
     * Login values from SharedPreferencesConfig; a null USER_ID entry is treated as not logged in.
     */
    private Map<String, String> map;//判断是否登录
    private LinearLayout function_ad_view_ll;
    private DisplayMetrics dm;// 屏幕尺寸信息
    //图片轮播控件
    private ImageCycleView mAdView;
    //存放图片地址
    private ArrayList<String> mImageUrl = null;
    //存放图片名称
    private ArrayList<String> mNameUrl = null;
    /**
     * mImageUrl, mNameUrl and mUrl are filled in step, so index i of each describes the same ad.
     * All three are null until the first reply arrives.
     */
    private ArrayList<String> mUrl = null;

    /**
     * The shared ImageLoader singleton, used by the carousel's displayImage callback.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public MainFragmentFunction() {
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jkxy_function, container, false);
        // context is set here, once the fragment is attached, and the ad request's failure toast
        // uses it.
        context = getActivity();
        //初始化数据
        initHttp(view);
        // initHttp only starts the request. Its reply handler finds the carousel through the view
        // passed in, so it does not depend on initView having run first.
        initView(view);
        initListener();
        return view;
    }

    private void initView(View parentView) {
        // The login map is read here and again on each tile click, so a login made afterwards is
        // seen.
        map = SharedPreferencesConfig.config(getActivity().getApplicationContext());
        function_timetable = (LinearLayout) parentView.findViewById(R.id.function_timetable);
        function_scorerecord = (LinearLayout) parentView.findViewById(R.id.function_scorerecord);
        function_addmore = (LinearLayout) parentView.findViewById(R.id.function_addmore);
        function_ad_view_ll = (LinearLayout) parentView.findViewById(R.id.function_ad_view_ll);
        // 广告栏高度取屏幕高度的三分之一
        dm = new DisplayMetrics();
        // dm.heightPixels / 3 truncates. Example: a display 1920 pixels high gives the ad
        // container a full-width height of 640 pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dm.heightPixels / 3);
        function_ad_view_ll.setLayoutParams(params);
    }

    private void initListener() {
        //设置点击监听
        function_timetable.setOnClickListener(this);
        function_scorerecord.setOnClickListener(this);
        function_addmore.setOnClickListener(this);
    }

    /*初始化顶部图片轮播控件*/
    private void initImageCycleView(View myView) {
        // This is called only from the reply handler, after the three lists are built.
        mAdView = (ImageCycleView) myView.findViewById(R.id.function_ad_view);
        mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
    }

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {// 单击图片事件
            // position indexes mNameUrl, which lines up with mImageUrl, so the toast names the ad
            // that was tapped.
            ToastUtil.showShort(getActivity().getApplicationContext(), "谢谢观赏，position->" + mNameUrl.get(position));
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // The shared loader is initialized with a default configuration from the application
            // context before each image is shown.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
            imageLoader.displayImage(imageURL, imageView, options);
        }
    };

    private void initHttp(final View httpView){
        // Without a network only a toast appears and the ad lists stay null, so the carousel is
        // never set up.
        if (!NetUtil.isNetworkAvailable(getActivity())) {//网络监控
            ToastUtil.show(getActivity(), "网络连接不可用, 请稍后重试");
        } else {
            //创建参数对象用来封装请求参数
            RequestParams params = new RequestParams();
            // The fixed pushAddr parameter is sent as a query parameter on the POST to HOME_URL +
            // FUNCTION_AD_URL.
            params.addQueryStringParameter("pushAddr", "mf");
            //创建工具对象发送请求创建请求时需要制定请求方式
            HttpUtils httpS = new HttpUtils();
            httpS.send(HttpRequest.HttpMethod.POST, InterfaceConfig.HOME_URL + InterfaceConfig.FUNCTION_AD_URL,
                    params, new RequestCallBack<String>() {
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
                    // A failure only shows a toast, and the carousel is not set up.
                    ToastUtil.show(context, "服务请求出错!");
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("获取广告返回值：" + responseInfo.result);
                    String img, name, url;
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String result = jsonObject.getString("result");
                        // The lists are recreated before the result check. A reply whose result is
                        // not "success" therefore still reaches initImageCycleView, with three
                        // empty lists.
                        mImageUrl = new ArrayList<String>();
                        mNameUrl = new ArrayList<String>();
                        mUrl = new ArrayList<String>();
                        if (result.equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("beans");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                // A missing key throws JSONException into the catch, which only
                                // logs, so the carousel is not set up.
                                img = js.get("img").toString();
                                name = js.get("name").toString();
                                // The ad's url is stored in mUrl, which nothing in this class reads.
                                url = js.get("url").toString();
                                // Image paths come back relative, and each one becomes
                                // HOME_UPLOAD_URL followed by the img value.
                                String imageUrl = InterfaceConfig.HOME_UPLOAD_URL + img;
                                //保存数据
                                mImageUrl.add(imageUrl);//图片下标从0--length-1
                                mNameUrl.add(name);
                                mUrl.add(url);
                            }
                        }
                        initImageCycleView(httpView);
                    } catch (Exception e) {
                        LogUtil.e("function", "数据解析异常");
                    }
                }
            });
        }
    }


    @Override//监听点击事件
    public void onClick(View v) {
        // The map is fetched before the delay starts, and each Runnable reads the map field when
        // it runs.
        map = SharedPreferencesConfig.config(getActivity().getApplicationContext());
        switch (v.getId()) {
            case R.id.function_timetable:
                //延时执行
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded guards the delayed code: if the fragment was detached during the
                        // 500 ms wait, getActivity would return null and no Intent could be built
                        // from it.
                        if (!isAdded()) return;
                        // A missing USER_ID sends the user to LoginActivity instead of the
                        // timetable.
                        if (map.get(InterfaceConfig.USER_ID)==null){
                            //跳转到登陆界面
                            Intent loginIntent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                            startActivity(loginIntent);
                        }else{
                            //跳转到课程表界面
                            Intent intent = new Intent(getActivity().getApplicationContext(), FunctionTimetableActivity.class);
                            startActivity(intent);
                        }
                    }
                }, 500);
                break;
            case R.id.function_scorerecord:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Same login check as the timetable tile, with FunctionScoreActivity as
                        // the target.
                        if (map.get(InterfaceConfig.USER_ID)==null){
                            //跳转到登陆界面
                            Intent loginIntent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                            startActivity(loginIntent);
                        }else{
                            //跳转到成绩查询界面
                            Intent intent = new Intent(getActivity().getApplicationContext(), FunctionScoreActivity.class);
                            startActivity(intent);
                        }
                    }
                }, 500);
                break;
            case R.id.function_addmore:
                //提示功能开发中
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This tile needs no login and only shows a toast after 100 ms.
                        if (!isAdded()) return;
                        ToastUtil.show(getActivity().getApplicationContext(), "更多功能正在开发，敬请期待！");
                    }
                }, 100);
                break;
            default:
                break;
        }
    }
}
