/*
 * Hosts the app's main screen: a bottom bar of four tabs swaps fragments into one content frame,
 * and a plus button opens a popup of record and note shortcuts chosen by the signed-in user's
 * role. onCreate reads saved user data into map, binds views, wires every click to the single
 * onClick switch, shows the first tab and starts an update check. If the saved login flag is
 * "logined", initHttp posts the stored token and sends the user to the login screen when the
 * server answers "error". clickToggleBtn must run before showPopupWindow, because it loads the
 * role, orgLevel and orgName fields that the popup builder reads. The back key opens the device
 * home screen instead of closing this activity.
 */
package org.ixrelia.jkxy.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.fragment.MainFragmentFunction;
import org.ixrelia.jkxy.fragment.MainFragmentIndex;
import org.ixrelia.jkxy.fragment.MainFragmentMessage;
import org.ixrelia.jkxy.fragment.MainFragmentPerson;
import org.ixrelia.jkxy.update.AppUpdateManager;
import org.ixrelia.jkxy.utils.LogUtil;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.StringUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams", "ClickableViewAccessibility" })
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	// Used only in onCreate to commit the first fragment; later tab switches open their own
	// transactions.
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	// The four tab containers; each tab method marks exactly one of them, and its icon, as
	// selected.
	private FrameLayout indexFl;// 首页
	private FrameLayout functionFl;// 功能
	private FrameLayout messageFl;// 消息
	private FrameLayout personFl;// 个人

	private ImageView indexIv;
	private ImageView functionIv;
	private ImageView messageIv;
	private ImageView personIv;

	private ImageView toggleImageView;
	private ImageView plusImageView;
	private ImageView main_user_head;
	private ImageView main_system_setting;

	// All four of these end up pointing at the same main_top_title view; whichever tab was tapped
	// last set its text.
	private TextView indexTv;
	private TextView functionTv;
	private TextView messageTv;
	private TextView personTv;

	// 四个Fragment
	private MainFragmentIndex fragmentIndex;
	private MainFragmentFunction fragmentFunction;
	private MainFragmentMessage fragmentMessage;
	private MainFragmentPerson fragmentPerson;

	// Filled once in onCreate and never refreshed, so changes to stored data made elsewhere are
	// not seen until the activity is created again.
	private Map<String, String> map; // 从shared提取的数据

	private String loginState; // 登陆标识
	private String orgLevel;
	private String orgName;


	// Built lazily by showPopupWindow. closePop sets it back to null, so the next open rebuilds
	// the view and recomputes which sections show for the current role.
	private PopupWindow popWindow;

	private LinearLayout master_layout;
	private LinearLayout study_layout;
	private LinearLayout dorm_layout;

	private LinearLayout note_layout;

	private LinearLayout master_study_add_record;
	private LinearLayout master_study_cha_record;
	private LinearLayout master_dorm_add_record;
	private LinearLayout master_dorm_cha_record;

	private LinearLayout study_add_record;
	private LinearLayout study_cha_record;
	private LinearLayout study_note;

	private LinearLayout dorm_add_record;
	private LinearLayout dorm_cha_record;
	private LinearLayout dorm_note;

	private LinearLayout note_common;
	// Written when the popup is first built and used to size it.
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_main);
		// Adds this activity to a list shared through InterfaceConfig.
		InterfaceConfig.activityList.add(this);
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		Fragment fragment = new MainFragmentIndex();// 默认第一个tab
		// Shows a first tab right away; clickIndexBtn below replaces it with its own instance and
		// also sets the tab highlight.
		transaction.replace(R.id.frame_content, fragment);
		transaction.commit();

		// Must be loaded before initView, which reads the login flag from it, and before any click
		// handler uses it.
		map = SharedPreferencesConfig.config(this);
		initView();
		initListener();
		clickIndexBtn();

		// 检查版本更新
		AppUpdateManager.getInstance(this, true).checkUpdate();
	}

	// 初始化控件
	private void initView() {
		// 首页
		indexFl = (FrameLayout) findViewById(R.id.layout_index);
		// 功能
		functionFl = (FrameLayout) findViewById(R.id.layout_function);
		// 消息
		messageFl = (FrameLayout) findViewById(R.id.layout_message);
		// 个人
		personFl = (FrameLayout) findViewById(R.id.layout_person);

		indexIv = (ImageView) findViewById(R.id.image_index);
		functionIv = (ImageView) findViewById(R.id.image_function);
		messageIv = (ImageView) findViewById(R.id.image_message);
		personIv = (ImageView) findViewById(R.id.image_person);

		toggleImageView = (ImageView) findViewById(R.id.toggle_btn);
		plusImageView = (ImageView) findViewById(R.id.plus_btn);
		main_user_head = (ImageView) findViewById(R.id.main_user_head);
		main_system_setting = (ImageView) findViewById(R.id.main_system_setting);

		// The automatic login check runs only when the stored flag is exactly "logined"; a missing
		// flag or any other value skips the network call.
		loginState = map.get(InterfaceConfig.LOGIN_STATE);
		if (loginState != null && loginState.equals("logined")) {
			initHttp();
		}
	}

	// 初始化监听事件
	private void initListener() {
		// Popup rows register this same listener when the popup is built, so onClick also handles
		// their ids.
		main_user_head.setOnClickListener(this);
		main_system_setting.setOnClickListener(this);
		indexFl.setOnClickListener(this);
		functionFl.setOnClickListener(this);
		messageFl.setOnClickListener(this);
		personFl.setOnClickListener(this);
		toggleImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_user_head: // 用户头像
			clickUserHeadBtn();
			break;
		case R.id.main_system_setting: // 系统设置
			clickSystemSettingBtn();
			break;
		case R.id.layout_index: // 首页
			clickIndexBtn();
			break;
		case R.id.layout_function: // 功能
			clickFunctionBtn();
			break;
		case R.id.layout_message: // 消息
			clickMessageBtn();
			break;
		case R.id.layout_person: // 个人
			clickPersonBtn();
			break;
		case R.id.toggle_btn: // +号按钮切换弹出框
			// Role lookup in clickToggleBtn needs the stored map, so the plus button does nothing
			// while it is absent.
			if (map != null) {
				clickToggleBtn();
			}
			break;
		case R.id.master_study_add_record: // 主持人学习添加记录
			// Each popup shortcut closes the popup first and opens its screen 500 ms later on the
			// main thread; shortcuts that share a target, such as both study add rows, open the
			// same activity.
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(MainActivity.this,
							StudyAddActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.master_study_cha_record: // 主持人学习查询记录
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(MainActivity.this,
							StudyChaActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.master_dorm_add_record: // 主持人宿舍添加记录
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(MainActivity.this,
							DormAddActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.master_dorm_cha_record: // 主持人宿舍查询记录
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(MainActivity.this,
							DormChaActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.study_add_record:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							StudyAddActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.study_cha_record:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							StudyChaActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.study_note:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							NoteActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case R.id.dorm_add_record:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							DormAddActivity.class);
					startActivity(intent);
				}
			}, 500);

			break;
		case R.id.dorm_cha_record:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							DormChaActivity.class);
					startActivity(intent);
				}
			}, 500);

			break;
		case R.id.dorm_note:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							NoteActivity.class);
					startActivity(intent);
				}
			}, 500);

			break;
		case R.id.note_common:
			this.closePop();
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(MainActivity.this,
							NoteActivity.class);
					startActivity(intent);
				}
			}, 500);

			break;
		}
	}

	private void clickUserHeadBtn() {
		// With no stored user id the head icon opens the login screen; any stored id, even an
		// empty one, opens the user info screen instead.
		if (map.get(InterfaceConfig.USER_ID) == null) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
		} else {
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
		}
	}

	private void clickSystemSettingBtn() {
		Intent intent = new Intent(this, SystemSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 首页按钮点击事件
	 */
	private void clickIndexBtn() {
		// Each tab method builds a new fragment on every tap rather than reusing the stored one,
		// so tapping the current tab again reloads it.
		indexTv = (TextView) findViewById(R.id.main_top_title);
		indexTv.setText("首页");

		fragmentIndex = new MainFragmentIndex();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentIndex);
		fragmentTransaction.commit();
		// Sets all eight selection states explicitly so the highlight never stays on a previously
		// chosen tab.
		indexFl.setSelected(true);
		indexIv.setSelected(true);
		functionFl.setSelected(false);
		functionIv.setSelected(false);
		messageFl.setSelected(false);
		messageIv.setSelected(false);
		personFl.setSelected(false);
		personIv.setSelected(false);
	}

	/**
	 * 功能按钮点击事件 MainFragmentFunction对应的界面
	 */
	private void clickFunctionBtn() {
		functionTv = (TextView) findViewById(R.id.main_top_title);
		functionTv.setText("功能");

		fragmentFunction = new MainFragmentFunction();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentFunction);
		fragmentTransaction.commit();
		indexFl.setSelected(false);
		indexIv.setSelected(false);
		functionFl.setSelected(true);
		functionIv.setSelected(true);
		messageFl.setSelected(false);
		messageIv.setSelected(false);
		personFl.setSelected(false);
		personIv.setSelected(false);
	}

	/**
	 * 我按钮点击事件 MainFragmentPerson对应的界面
	 */
	private void clickPersonBtn() {
		personTv = (TextView) findViewById(R.id.main_top_title);
		personTv.setText("我");

		fragmentPerson = new MainFragmentPerson();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentPerson);
		fragmentTransaction.commit();
		indexFl.setSelected(false);
		indexIv.setSelected(false);
		functionFl.setSelected(false);
		functionIv.setSelected(false);
		messageFl.setSelected(false);
		messageIv.setSelected(false);
		personFl.setSelected(true);
		personIv.setSelected(true);
	}

	/**
	 * 消息按钮点击事件 MainFragmentMessage对应的界面
	 */
	private void clickMessageBtn() {
		messageTv = (TextView) findViewById(R.id.main_top_title);
		messageTv.setText("消息");

		fragmentMessage = new MainFragmentMessage();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragmentMessage);
		fragmentTransaction.commit();
		indexFl.setSelected(false);
		indexIv.setSelected(false);
		functionFl.setSelected(false);
		functionIv.setSelected(false);
		messageFl.setSelected(true);
		messageIv.setSelected(true);
		personFl.setSelected(false);
		personIv.setSelected(false);
	}

	// 切换按钮
	private String role; // 角色
	// Decides from the stored role, org level and org name whether the popup may open, and lights
	// the plus icon when it opens. Branches are tried in order; for example role "5" with orgLevel
	// "5" and orgName "学习部" fails the first four branches and the "8" check, then opens the popup
	// in the study department branch.
	private void clickToggleBtn() {
		// These fields stay set after this call and are read again by showPopupWindow when it
		// builds the popup.
		role = map.get(InterfaceConfig.USER_ROLE);
		orgLevel = map.get(InterfaceConfig.USER_ORGLEVEL);
		orgName = map.get(InterfaceConfig.USER_ORGNAME);
		// A null or blank role is refused before any equals call on role.
		if (StringUtil.isBlank(role)) { // 没有角色时无权限
			ToastUtil.showShort(this, "暂无权限");
		} else {
			// 角色1-4、学生会主席和共青团团副的权限
			if (role.equals("1") || role.equals("2") || role.equals("3")
					|| role.equals("4")) {
				// Roles "1" to "4" open the popup with no check on org level or name.
				showPopupWindow(toggleImageView);
				plusImageView.setSelected(true);
			} else if (role.equals("5") && "5".equals(orgLevel)
					&& orgName.equals("学生会主席")) {
				// "5".equals(orgLevel) avoids a null check on the level, but the orgName
				// comparison runs on the stored value as is.
				showPopupWindow(toggleImageView);
				plusImageView.setSelected(true);
			} else if (role.equals("5") && "5".equals(orgLevel)
					&& orgName.equals("共青团团副")) {
				showPopupWindow(toggleImageView);
				plusImageView.setSelected(true);
			}
			// 角色6、7的权限
			else if (role.equals("6") || role.equals("7")) {
				showPopupWindow(toggleImageView);
				plusImageView.setSelected(true);
			}
			// 访客用户, 无权限操作
			else if (role.equals("8")) {
				// Role "8" shows a message and never opens the popup.
				ToastUtil.showShort(this, "访客用户无操作权限");
				plusImageView.setSelected(false);
			}
			// 学习部权限
			else if (role.equals("5") && "5".equals(orgLevel)
					&& orgName.equals("学习部")) {
				showPopupWindow(toggleImageView);
				plusImageView.setSelected(true);
			}
			// 宿管部权限
			else if (role.equals("5") && "5".equals(orgLevel)
					&& orgName.equals("宿管部")) {
				showPopupWindow(toggleImageView);
				plusImageView.setSelected(true);
			}
			// 其他角色
			else {
				// Reached by any role string not listed above, including "5" with another level or
				// org name.
				ToastUtil.showShort(this, "用户权限获取失败……");
				plusImageView.setSelected(false);
			}
		}
	}

	// Resets the plus icon; called from both the dismiss listener and the touch interceptor.
	private void changeButtonImage() {
		plusImageView.setSelected(false);
	}

	// The parent argument is the anchor passed to showAtLocation; it is always the toggle button
	// in this class.
	private void showPopupWindow(View parent) {
		// Inflating, binding and role-based visibility run only when no window exists; a window
		// dismissed by an outside touch is not nulled, so it is shown again with the layout built
		// earlier.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.jkxy_popwindow_layout, null);

			master_layout = (LinearLayout) view
					.findViewById(R.id.master_layout);
			study_layout = (LinearLayout) view.findViewById(R.id.study_layout);
			dorm_layout = (LinearLayout) view.findViewById(R.id.dorm_layout);

			note_layout = (LinearLayout) view.findViewById(R.id.note_layout);

			master_study_add_record = (LinearLayout) view
					.findViewById(R.id.master_study_add_record);
			master_study_cha_record = (LinearLayout) view
					.findViewById(R.id.master_study_cha_record);
			master_dorm_add_record = (LinearLayout) view
					.findViewById(R.id.master_dorm_add_record);
			master_dorm_cha_record = (LinearLayout) view
					.findViewById(R.id.master_dorm_cha_record);

			study_add_record = (LinearLayout) view
					.findViewById(R.id.study_add_record);
			study_cha_record = (LinearLayout) view
					.findViewById(R.id.study_cha_record);
			study_note = (LinearLayout) view.findViewById(R.id.study_note);

			dorm_add_record = (LinearLayout) view
					.findViewById(R.id.dorm_add_record);
			dorm_cha_record = (LinearLayout) view
					.findViewById(R.id.dorm_cha_record);
			dorm_note = (LinearLayout) view.findViewById(R.id.dorm_note);

			note_common = (LinearLayout) view.findViewById(R.id.note_common);

			// The four section containers also get this listener, but onClick has no case for
			// their ids, so taps on them fall through the switch.
			master_layout.setOnClickListener(this);
			study_layout.setOnClickListener(this);
			dorm_layout.setOnClickListener(this);
			note_layout.setOnClickListener(this);

			master_study_add_record.setOnClickListener(this);
			master_study_cha_record.setOnClickListener(this);
			master_dorm_add_record.setOnClickListener(this);
			master_dorm_cha_record.setOnClickListener(this);

			study_add_record.setOnClickListener(this);
			study_cha_record.setOnClickListener(this);
			study_note.setOnClickListener(this);

			dorm_add_record.setOnClickListener(this);
			dorm_cha_record.setOnClickListener(this);
			dorm_note.setOnClickListener(this);

			note_common.setOnClickListener(this);

			// Same role order as clickToggleBtn; each case picks which of the four sections are
			// visible. Sections without a setVisibility call here keep their inflated layout
			// state.
			if (role.equals("1") || role.equals("2") || role.equals("3")
					|| role.equals("4")) { // 角色1-4
				master_layout.setVisibility(View.VISIBLE);
				study_layout.setVisibility(View.GONE);
				dorm_layout.setVisibility(View.GONE);
				note_layout.setVisibility(View.VISIBLE);

			} else if (role.equals("5") && orgLevel.equals("5")
					&& orgName.equals("学生会主席")) { // 学生会主席
				master_layout.setVisibility(View.VISIBLE);
				study_layout.setVisibility(View.GONE);
				dorm_layout.setVisibility(View.GONE);
				note_layout.setVisibility(View.VISIBLE);

			} else if (role.equals("5") && orgLevel.equals("5")
					&& orgName.equals("共青团团副")) { // 共青团团副
				master_layout.setVisibility(View.VISIBLE);
				study_layout.setVisibility(View.GONE);
				dorm_layout.setVisibility(View.GONE);
				note_layout.setVisibility(View.VISIBLE);

			} else if (role.equals("6") || role.equals("7")) { // 角色6、7
				master_layout.setVisibility(View.GONE);
				study_layout.setVisibility(View.GONE);
				dorm_layout.setVisibility(View.GONE);
				note_layout.setVisibility(View.VISIBLE);

			} else if (role.equals("8")) { // 访客用户
				// Role "8" is refused in clickToggleBtn before this method is reached.
				plusImageView.setSelected(false);

			} else if (role.equals("5") && orgLevel.equals("5")
					&& orgName.equals("学习部")) { // 学习部
				master_layout.setVisibility(View.GONE);
				study_layout.setVisibility(View.VISIBLE);
				dorm_layout.setVisibility(View.GONE);
				note_layout.setVisibility(View.GONE);

			} else if (role.equals("5") && orgLevel.equals("5")
					&& orgName.equals("宿管部")) { // 宿管部
				master_layout.setVisibility(View.GONE);
				study_layout.setVisibility(View.GONE);
				dorm_layout.setVisibility(View.VISIBLE);
				note_layout.setVisibility(View.GONE);

			} else {
				// No section visibility is changed in this case, yet the window below is still
				// created.
				ToastUtil.showShort(this, "用户权限获取失败……");
			}

			// 弹窗宽度为屏幕宽度的4/5
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width is 4/5 of the screen width in integer pixels, multiplied before dividing; a
			// 1080 px wide screen gives 1080 * 4 / 5 = 864 px. Height follows the content.
			popWindow = new PopupWindow(view, dm.widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 使其获取焦点
		popWindow.setFocusable(true);
		// 设置允许在外点击消失
		popWindow.setOutsideTouchable(true);
		// 设置背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		// Makes sure the anchor view is visible before the window is placed in the center of the
		// screen relative to it.
		parent.setVisibility(View.VISIBLE);
		// 弹窗位置设置
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		// 弹窗消失时恢复按钮状态
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs whenever the window closes, whether from a shortcut, closePop or a touch
				// outside, so the plus icon returns to normal.
				changeButtonImage();
			}

		});

		// 设置所在布局的触摸事件监听
		popWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch reaching the popup window clears the plus icon's selected state, even
				// before the window closes.
				changeButtonImage();
				// Returning false lets the window handle the touch normally, so taps on rows and
				// outside dismissal still work.
				return false;
			}
		});
	}

	/**
	 * 关闭window
	 */
	private void closePop() {
		if (popWindow != null) {
			popWindow.dismiss();
			// Dropping the reference forces a full rebuild on the next open, which picks up the
			// current role fields.
			popWindow = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Resolves the device's home activity on every key press, before the key code is checked.
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

		boolean handle;
		// Back does not finish this activity; it launches the resolved home activity and reports
		// the key as consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Targets the home activity by package and class name taken from the resolved
			// ActivityInfo.
			startIntent.setComponent(new ComponentName(ai.packageName,
					ai.name));
			startActivitySafely(startIntent);
			handle = true;
		} else {
			// All other keys keep the default FragmentActivity behavior.
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	// 跳转前的安全检测
	private void startActivitySafely(Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A missing target or a permission refusal is caught and shown as a short toast instead of
		// crashing the activity.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}

	// 初始化自动登陆网络请求
	private void initHttp() {
		// Without a network connection no request is sent and the user only gets a toast; the
		// login flag is not checked again later.
		if (!NetUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			// The stored token goes in the query string of a POST request; if no token is stored
			// the map returns null for it.
			params.addQueryStringParameter("token",
					map.get(InterfaceConfig.USER_TOKEN));
			HttpUtils httpS = new HttpUtils();
			// The callbacks run asynchronously after the request, so the main screen is already
			// shown when any redirect to login happens.
			httpS.send(HttpRequest.HttpMethod.POST,
					InterfaceConfig.HOME_URL + InterfaceConfig.LOGIN_OL_URL, params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Progress is only printed to standard output, labeled by direction.
							if (isUploading) {
								System.out.println("upload: " + current + "/"
										+ total);
							} else {
								System.out.println("reply: " + current + "/"
										+ total);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failures are logged with the library's message and reported with a
							// generic toast; the user stays on the main screen.
							LogUtil.d("MainActivity", msg);
							ToastUtil.show(MainActivity.this, "服务请求出错");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("返回值：" + responseInfo.result);
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								// Expects a JSON object with a string field "result"; a missing
								// field or a body that is not JSON throws and lands in the catch
								// below.
								String result = json.getString("result");
								// Only the exact value "error" sends the user to the login screen;
								// any other value is treated as a valid session and nothing
								// happens.
								if (result.equals("error")) {
									ToastUtil.show(MainActivity.this,
											"登录超时，请重新登录!");
									Intent intent = new Intent(
											MainActivity.this,
											LoginActivity.class);
									// The login screen opens on top of this activity, which is not
									// finished.
									startActivity(intent);
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								LogUtil.e("MainActivity", "数据解析异常");
							}
						}
					});
		}

	}

}
