/*
 * Shows the user page and sends taps to profile, password, feedback, activity or logout actions.
 * onCreateView adds the host activity to the shared InterfaceConfig.activityList and reads the
 * login map and the "user_default" preferences. It then calls initView, initListener and setView
 * in that order, since the last two use the views found by the first. onClick rereads the login
 * map and posts a task that runs 500 ms later. That task sends the user to the login screen when
 * USER_ID is absent, or else to the chosen screen. Logout clears stored data, finishes every
 * listed activity and opens the login screen.
 */
package org.ixrelia.jkxy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesUtil;
import org.ixrelia.jkxy.utils.ImageOptions;
import org.ixrelia.jkxy.utils.StringUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.view.LoginActivity;
import org.ixrelia.jkxy.view.PersonFeedbackActivity;
import org.ixrelia.jkxy.view.PersonProfileActivity;
import org.ixrelia.jkxy.view.PersonRepwdActivity;
import org.ixrelia.jkxy.widget.CircleImageView;
import org.ixrelia.jkxy.widget.RippleLayout;

/**
 * 用户模块的Fragment
 */
public class MainFragmentPerson extends Fragment implements OnClickListener {
	private RippleLayout rl_person_center;
	private RippleLayout rl_account_security;
	private RippleLayout rl_user_feedback;
	private RippleLayout rl_my_activity;
	private RippleLayout bt_logout;

	private TextView person_tv_name;
	private TextView person_tv_no;
	private CircleImageView person_civ_head;

	/**
	 * Shared singleton. init is called on it each time the view is created, before setView asks it
	 * to display the avatar.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Login data keyed by InterfaceConfig constants. It is replaced on every click, and the posted
	 * tasks read this field when they run, not when they are posted.
	 */
	private Map<String, String> map;

	private SharedPreferences preference;

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jkxy_person, container, false);
		// Added on every view creation, so the same activity can appear in the list more than
		// once. The logout loop visits every entry.
		InterfaceConfig.activityList.add(getActivity());
		// The map is read here and again on each click; a login or logout made elsewhere shows in
		// the name and number only when the view is created again.
		map = SharedPreferencesConfig.config(getActivity());
		options = ImageOptions.getListOptions();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Source of the "sex" and "head" values that setView uses to choose the avatar.
		preference = getActivity().getSharedPreferences("user_default",
				Context.MODE_PRIVATE);

		initView(view);
		initListener();
		setView(view);
		return view;
	}

	/**
	 * Fills the header from map and preference. When the real name is blank, the name view keeps
	 * whatever text the layout gave it.
	 */
	private void setView(View parentView) {
		if (!StringUtil.isBlank(map.get(InterfaceConfig.REAL_NAME))) {
			person_tv_name.setText(map.get(InterfaceConfig.REAL_NAME)
					+ "");
		}
		// A blank USER_NAME counts as not logged in: the logout row is hidden and a placeholder
		// replaces the number.
		if (StringUtil.isBlank(map.get(InterfaceConfig.USER_NAME))) {
			bt_logout.setVisibility(View.GONE);
			person_tv_no.setText("未登录用户");
		} else {
			person_tv_no.setText(map.get(InterfaceConfig.USER_NAME)
					+ "");
		}
		String sex = preference.getString("sex", "");
		String head = preference.getString("head", "");
		// A non-blank head is appended to HOME_UPLOAD_URL and loaded from the network, e.g. head
		// "a.png" loads HOME_UPLOAD_URL followed by "a.png". Otherwise a local drawable is set as
		// the background.
		if (!StringUtil.isBlank(head)) {
			imageLoader.displayImage(
					InterfaceConfig.HOME_UPLOAD_URL + head,
					person_civ_head, options);
		}else{
			// sex defaults to "", so equals cannot throw. Any value other than "M" or "F",
			// including an empty one, falls through to the generic icon.
			if(sex.equals("M")){
				person_civ_head.setBackgroundResource(R.drawable.bg_avator_male);
			}else if(sex.equals("F")){
				person_civ_head.setBackgroundResource(R.drawable.bg_avator_female);			
			}else{
				person_civ_head.setBackgroundResource(R.drawable.iconfont_yonghu);		
			}
		}
	}

	/**
	 * 控件定义
	 */
	private void initView(View parentView) {
		person_tv_name = (TextView) parentView
				.findViewById(R.id.person_tv_name);
		person_tv_no = (TextView) parentView.findViewById(R.id.person_tv_no);
		person_civ_head = (CircleImageView) parentView
				.findViewById(R.id.person_civ_head);
		rl_person_center = (RippleLayout) parentView
				.findViewById(R.id.rl_person_center);
		rl_account_security = (RippleLayout) parentView
				.findViewById(R.id.rl_account_security);
		rl_user_feedback = (RippleLayout) parentView
				.findViewById(R.id.rl_user_feedback);
		rl_my_activity = (RippleLayout) parentView
				.findViewById(R.id.rl_my_activity);
		bt_logout = (RippleLayout) parentView.findViewById(R.id.bt_logout);
	}

	/**
	 * 控件监听注册
	 */
	private void initListener() {
		rl_person_center.setOnClickListener(this);
		rl_account_security.setOnClickListener(this);
		rl_user_feedback.setOnClickListener(this);
		rl_my_activity.setOnClickListener(this);
		bt_logout.setOnClickListener(this);
	}

	/** 控件点击事件 */
	public void onClick(View v) {
		// Reread on each click so the login check reflects the state at tap time, not at view
		// creation.
		map = SharedPreferencesConfig.config(getActivity());
		switch (v.getId()) {
		/**
		 * 用户中心
		 */
		case R.id.rl_person_center:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					// Here only a null USER_ID means logged out, whereas setView tests USER_NAME
					// for blankness. A stored empty USER_ID therefore passes this check.
					if (map.get(InterfaceConfig.USER_ID) == null) {
						ToastUtil.showShort(getActivity(), "请登录后操作");
						Intent loginIntent = new Intent(getActivity()
								.getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(),
								PersonProfileActivity.class);
						startActivity(intent);
					}
				}
			}, 500);

			break;
		/**
		 * 账户安全
		 */
		case R.id.rl_account_security:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					if (map.get(InterfaceConfig.USER_ID) == null) {
						ToastUtil.showShort(getActivity(), "请登录后操作");
						Intent loginIntent = new Intent(getActivity()
								.getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(),
								PersonRepwdActivity.class);
						startActivity(intent);
					}
				}
			}, 500);
			break;
		/**
		 * 用户反馈
		 */
		case R.id.rl_user_feedback:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					if (map.get(InterfaceConfig.USER_ID) == null) {
						ToastUtil.showShort(getActivity(), "请登录后操作");
						Intent loginIntent = new Intent(getActivity()
								.getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(),
								PersonFeedbackActivity.class);
						startActivity(intent);
					}
				}
			}, 500);
			break;
		/**
		 * 我的活动
		 */
		case R.id.rl_my_activity:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					if (map.get(InterfaceConfig.USER_ID) == null) {
						ToastUtil.showShort(getActivity(), "请登录后操作");
						Intent loginIntent = new Intent(getActivity()
								.getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
					} else {
						// Even a logged-in user only gets a toast here; no screen is opened.
						ToastUtil.show(getActivity().getApplicationContext(), "暂未开放活动！");
					}
				}
			}, 500);
			break;
		/**
		 * 退出登录
		 */
		case R.id.bt_logout:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					// Global login data is cleared first. Then, for each tracked activity, its
					// preferences are cleared and it is finished. The list itself is not emptied
					// here.
					SharedPreferencesConfig.clearData();
					for (int i = 0; i < InterfaceConfig.activityList.size(); i++) {
						SharedPreferencesUtil.clear(InterfaceConfig.activityList
								.get(i));
						InterfaceConfig.activityList.get(i).finish();
					}
					// finish() only asks for the activity to close, so the host is still returned
					// by getActivity() for this toast and the intent below.
					ToastUtil.showShort(getActivity(), "账号注销成功，请重新登录");
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		}
	}
}
