/*
 * Shows the message menu and opens one of four message screens when a row is tapped. onCreateView
 * inflates the layout, then initView looks up the four ripple rows and initListener makes this
 * fragment their click listener. onClick matches the tapped view's id and posts a task that starts
 * the matching activity 500 ms later. Each task first checks that the fragment is still attached.
 */
package org.ixrelia.jkxy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.view.MessageActActivity;
import org.ixrelia.jkxy.view.MessageDormActivity;
import org.ixrelia.jkxy.view.MessageStudyActivity;
import org.ixrelia.jkxy.view.MessageSystemActivity;
import org.ixrelia.jkxy.widget.RippleLayout;

/**
 * 消息模块的Fragment
 */
public class MainFragmentMessage extends Fragment implements
		OnClickListener {
	/**
	 * Set in initView. They stay null until onCreateView has run.
	 */
	private RippleLayout rl_message_study;
	private RippleLayout rl_message_dorm;
	private RippleLayout rl_message_act;
	private RippleLayout rl_message_system;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.jkxy_message, container, false);
		initView(view);
		// Must run after initView, because it calls setOnClickListener on the fields that initView
		// fills; if the order were swapped, the first call would throw a NullPointerException.
		initListener();
		return view;
	}

	/**
	 * 控件定义
	 */
	private void initView(View parentView) {
		rl_message_study = (RippleLayout) parentView
				.findViewById(R.id.rl_message_study);
		rl_message_dorm = (RippleLayout) parentView
				.findViewById(R.id.rl_message_dorm);
		rl_message_act = (RippleLayout) parentView
				.findViewById(R.id.rl_message_act);
		rl_message_system = (RippleLayout) parentView
				.findViewById(R.id.rl_message_system);
	}

	/**
	 * 控件监听注册
	 */
	private void initListener() {
		rl_message_study.setOnClickListener(this);
		rl_message_dorm.setOnClickListener(this);
		rl_message_act.setOnClickListener(this);
		rl_message_system.setOnClickListener(this);
	}

	/** 控件点击 */
	public void onClick(View v) {
		// Only these four ids are handled. A click from any other view does nothing.
		switch (v.getId()) {
		/**
		 * 学业消息
		 */
		case R.id.rl_message_study:
			// A Handler made with no arguments uses the current thread's looper, which is the main
			// thread for a click callback. The task runs 500 ms after the tap, so the fragment may
			// have been detached by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// getActivity() returns null once the fragment is detached. Returning early
					// stops a NullPointerException in the Intent construction below.
					if (!isAdded()) return;
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), MessageStudyActivity.class);
					startActivity(intent);
				}
			}, 500);

			break;
		/**
		 * 宿舍消息
		 */
		case R.id.rl_message_dorm:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), MessageDormActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		/**
		 * 活动消息
		 */
		case R.id.rl_message_act:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), MessageActActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		/**
		 * 系统消息
		 */
		case R.id.rl_message_system:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), MessageSystemActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		}
	}
}
