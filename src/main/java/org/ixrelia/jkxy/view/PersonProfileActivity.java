/*
 * Shows the signed-in user's profile and lets the user edit it. onCreate builds the views, then
 * initHttp POSTs the user id and token, copies the returned fields into the "user_default"
 * preferences and into the text views. onStart runs after onCreate and on each return to this
 * screen, and redraws the views from those same preferences. Tapping a row opens an edit screen
 * after a 500 ms delay. The avatar row opens a camera-or-gallery popup. The chosen picture is
 * cropped into tempFile, shown on the avatar and uploaded as multipart. The string fields hold the
 * values last loaded by whichever path ran most recently.
 */
package org.ixrelia.jkxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesUtil;
import org.ixrelia.jkxy.utils.ImageOptions;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.StringUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.CircleImageView;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面
 */
@SuppressLint({ "InflateParams", "InlinedApi" })
public class PersonProfileActivity extends BaseActivity implements View.OnClickListener  {
		
	// The three request codes must stay distinct, because onActivityResult tells the camera,
	// gallery and crop results apart only by these values.
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/* 头像名称 */
	private static final String PHOTO_FILE_NAME = "userHeadPhoto.jpg";
	// This static initializer calls getPath, which creates the folder when the class loads, so the
	// folder exists before onCreate creates the photo file inside it.
	private static final String PHOTO_FILE_PATH = getPath(Environment
			.getExternalStorageDirectory() + "/CutPictureDemo");
	// tempFile is one file used for four things: the camera writes to it, the crop step reads it
	// and writes back to it, decodeUriAsBitmap shows it, and initCamera uploads it.
	private File tempFile;
	
	private TextView tv_top_title;
	// These hold the values last loaded. sex holds the codes "M" or "F" rather than display text.
	private String description, department, sex, head, birthday, email, phone, qq;
	
	private RippleLayout person_profile_rl_head, person_profile_rl_desc,
			person_profile_rl_sex, person_profile_rl_work, person_profile_rl_qq,
			person_profile_rl_email, person_profile_rl_phone, person_profile_rl_birthday;
	private TextView person_profile_tv_desc, person_profile_tv_sex, person_profile_tv_work,
			person_profile_tv_qq, person_profile_tv_email, person_profile_tv_phone,
			person_profile_tv_birthday;
	
	protected CircleImageView person_profile_civ_head;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private PopupWindow pop;
	private Context context = this;
	private SpotsDialog dialogs;
	// Supplies the InterfaceConfig.USER_ID and USER_TOKEN entries that initHttp sends as query
	// parameters.
	private Map<String, String> map;
	// This is the "user_default" store: initHttp and initData write it and onStart reads it. QQ is
	// kept under "imqq" and the icon path under "head".
	private SharedPreferences preference;
	// Holds the server-side user id, which is stored under the preference key "work".
	private String uuid;
	
	/**
	 * 创建个人资料界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. The layout must be set before any findViewById call. ImageLoader must
		// be initialised before onStart calls displayImage. initView must run before initListener
		// and initHttp, because both use the view fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_person_profile);
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText("个人中心-用户信息");
		preference = getSharedPreferences("user_default", MODE_PRIVATE);
		InterfaceConfig.activityList.add(this);
		dialogs = new SpotsDialog(context);
		map = SharedPreferencesConfig.config(this);
		options = ImageOptions.getListOptions();
		// ImageLoader is a singleton, so every creation of this activity re-initialises the shared
		// instance with the default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Resolves to PHOTO_FILE_PATH + "/userHeadPhoto.jpg". getFile creates the file if it is
		// missing, so the camera and crop steps have an existing target.
		tempFile = getFile(PHOTO_FILE_PATH + "/" + PHOTO_FILE_NAME);
		initView();
		initListener();
		initHttp();
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		// If any id is missing from the layout, the field is null and initListener or onStart
		// throws a NullPointerException.
		person_profile_rl_head = (RippleLayout) findViewById(R.id.person_profile_rl_head);
		person_profile_rl_desc = (RippleLayout) findViewById(R.id.person_profile_rl_desc);
		person_profile_rl_sex = (RippleLayout) findViewById(R.id.person_profile_rl_sex);
		person_profile_rl_work = (RippleLayout) findViewById(R.id.person_profile_rl_work);
		person_profile_rl_qq = (RippleLayout) findViewById(R.id.person_profile_rl_qq);
		person_profile_rl_email = (RippleLayout) findViewById(R.id.person_profile_rl_email);
		person_profile_rl_phone = (RippleLayout) findViewById(R.id.person_profile_rl_phone);
		person_profile_rl_birthday = (RippleLayout) findViewById(R.id.person_profile_rl_birthday);
		person_profile_tv_desc = (TextView) findViewById(R.id.person_profile_tv_desc);
		person_profile_tv_sex = (TextView) findViewById(R.id.person_profile_tv_sex);
		person_profile_tv_work = (TextView) findViewById(R.id.person_profile_tv_work);
		person_profile_tv_qq = (TextView) findViewById(R.id.person_profile_tv_qq);
		person_profile_tv_email = (TextView) findViewById(R.id.person_profile_tv_email);
		person_profile_tv_phone = (TextView) findViewById(R.id.person_profile_tv_phone);
		person_profile_tv_birthday = (TextView) findViewById(R.id.person_profile_tv_birthday);
		person_profile_civ_head = (CircleImageView)findViewById(R.id.person_profile_civ_head);
	}
	
	/**
	 * 设置监听
	 */
	private void initListener() {
		// Every row uses this activity as its listener, so all taps go to onClick, which switches
		// on the view id.
		person_profile_rl_head.setOnClickListener(this);
		person_profile_rl_desc.setOnClickListener(this);
		person_profile_rl_sex.setOnClickListener(this);
		person_profile_rl_work.setOnClickListener(this);
		person_profile_rl_qq.setOnClickListener(this);
		person_profile_rl_email.setOnClickListener(this);
		person_profile_rl_phone.setOnClickListener(this);
		person_profile_rl_birthday.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据,从编辑页回来，数据刷新
	 */
	@Override
    protected void onStart() {
    	// Reads the preferences at the moment the screen becomes visible. Any value written to
    	// "user_default" while another screen was in front therefore shows up on return.
    	super.onStart();
    	// A missing key yields the default "", which the blank check turns into empty text.
    	phone = preference.getString("phone", "");
		if(StringUtil.isBlank(phone)) {
			person_profile_tv_phone.setText("");
		} else {
			person_profile_tv_phone.setText(phone);
		}
		email = preference.getString("email", "");
		if(StringUtil.isBlank(email)) {
			person_profile_tv_email.setText("");
		} else {
			person_profile_tv_email.setText(email);
		}
		birthday = preference.getString("birthday", "");
		if(StringUtil.isBlank(birthday)) {
			person_profile_tv_birthday.setText("");
		} else {
			person_profile_tv_birthday.setText(birthday);
		}
		sex = preference.getString("sex", "");
		// "M" shows 男 and "F" shows 女. Any other stored value, including the "" default, clears
		// the label.
		if(sex != null && sex.equals("M")) {
			person_profile_tv_sex.setText("男");
		} else if(sex != null && sex.equals("F")) {
			person_profile_tv_sex.setText("女");
		} else {
			person_profile_tv_sex.setText("");
		}
		head = preference.getString("head", "");
		if(!StringUtil.isBlank(head)) {
			// head is a path relative to HOME_UPLOAD_URL. For example, a head of "a.jpg" loads
			// HOME_UPLOAD_URL + "a.jpg".
			imageLoader.displayImage(InterfaceConfig.HOME_UPLOAD_URL + head, 
					person_profile_civ_head, options);
		} else {
			// With no icon, a placeholder background is chosen from the same sex code. Because
			// getString defaulted to "", sex is non-null on this path.
			if (sex.equals("M")) {
				person_profile_civ_head.setBackgroundResource(R.drawable.bg_avator_male);
			} else if (sex.equals("F")) {
				person_profile_civ_head.setBackgroundResource(R.drawable.bg_avator_female);
			} else {
				person_profile_civ_head.setBackgroundResource(R.drawable.iconfont_yonghu);
			}
		}
		description = preference.getString("description", "");
		if(StringUtil.isBlank(description)) {
			person_profile_tv_desc.setText("");
		} else {
			person_profile_tv_desc.setText(description);
		}
		department = preference.getString("department", "");
		if(StringUtil.isBlank(department)) {
			person_profile_tv_work.setText("");
		} else {
			person_profile_tv_work.setText(department);
		}
		// QQ is stored under the key "imqq", not "qq".
		qq = preference.getString("imqq", "");
		if(StringUtil.isBlank(qq)) {
			person_profile_tv_qq.setText("");
		} else {
			person_profile_tv_qq.setText(qq);
		}
    }
	
	/**
	 * 初始化数据,获取缓存的个人资料数据
	 */
	private void initData() {
		// Reads a JSON array cached under "user" through SharedPreferencesUtil and uses only its
		// first element. It mirrors that element into "user_default" and then redraws the views,
		// just as initHttp does for a server response.
		try {
			// If the cached text is not a JSON array, the JSONException is caught. The fields keep
			// their earlier values and the view refresh below still runs.
			JSONArray user = new JSONArray(SharedPreferencesUtil.get(context, "user", "").toString());
			if(user.length() > 0) {
				// get throws when a key is absent. The remaining fields are then not read and
				// nothing is committed, but the earlier assignments stay.
				uuid = user.getJSONObject(0).get("id").toString();
				phone = user.getJSONObject(0).get("phone").toString();
				email = user.getJSONObject(0).get("email").toString();
				birthday = user.getJSONObject(0).get("birthday").toString();
				sex = user.getJSONObject(0).get("gender").toString();
				head = user.getJSONObject(0).get("icon").toString();
				description = user.getJSONObject(0).get("description").toString();
				department = user.getJSONObject(0).get("department").toString();
				qq = user.getJSONObject(0).get("imqq").toString();
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("work", uuid);
				// A JSON null becomes the text "null" through toString, so {"phone":null} stores
				// "null", which is not blank and is shown.
				editor.putString("phone",phone + "");
				editor.putString("email",email + "");
				editor.putString("birthday",birthday + "");
				editor.putString("sex",sex + "");
				editor.putString("head",head + "");
				editor.putString("description",description + "");
				editor.putString("department",department + "");
				// department_id is reset to an empty string on every refresh from cached data.
				editor.putString("department_id","");
				editor.putString("imqq",qq + "");
				// commit writes synchronously, so the values are stored before the views are
				// redrawn.
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uses the same display mapping as onStart, but takes the values from the fields rather
		// than from the preferences.
		if(StringUtil.isBlank(phone)) {
			person_profile_tv_phone.setText("");
		} else {
			person_profile_tv_phone.setText(phone);
		}
		if(StringUtil.isBlank(email)) {
			person_profile_tv_email.setText("");
		} else {
			person_profile_tv_email.setText(email);
		}
		if(StringUtil.isBlank(birthday)) {
			person_profile_tv_birthday.setText("");
		} else {
			person_profile_tv_birthday.setText(birthday);
		}
		if(sex != null && sex.equals("M")) {
			person_profile_tv_sex.setText("男");
		} else if(sex != null && sex.equals("F")) {
			person_profile_tv_sex.setText("女");
		} else {
			person_profile_tv_sex.setText("");
		}
		if(!StringUtil.isBlank(head)) {
			imageLoader.displayImage(InterfaceConfig.HOME_UPLOAD_URL + head, 
					person_profile_civ_head, options);
		} else {
			if (sex.equals("M")) {
				person_profile_civ_head.setBackgroundResource(R.drawable.bg_avator_male);
			} else if (sex.equals("F")) {
				person_profile_civ_head.setBackgroundResource(R.drawable.bg_avator_female);
			} else {
				person_profile_civ_head.setBackgroundResource(R.drawable.iconfont_yonghu);
			}
		}
		if(StringUtil.isBlank(description)) {
			person_profile_tv_desc.setText("");
		} else {
			person_profile_tv_desc.setText(description);
		}
		if(StringUtil.isBlank(department)) {
			person_profile_tv_work.setText("");
		} else {
			person_profile_tv_work.setText(department);
		}
		if(StringUtil.isBlank(qq)) {
			person_profile_tv_qq.setText("");
		} else {
			person_profile_tv_qq.setText(qq);
		}
	}
	
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		// Popup buttons reach this switch too, because showpopwindow registers this activity as
		// their listener.
		switch (v.getId()) {
			case R.id.tv_cancel:
				// Each popup button first closes the popup, so the camera or gallery opens with
				// the popup gone.
				closepopwindow();
				break;
			case R.id.text_camera:
				closepopwindow();
				camera();
				break;
			case R.id.text_gallery:
				closepopwindow();
				gallery();
				break;
			case R.id.person_profile_rl_head: // 头像
				showpopwindow();
				break;
			case R.id.person_profile_rl_desc: // 描述
				// The edit screen opens 500 ms after the tap. The label text is read when the
				// Runnable runs, not at tap time. The Handler is built on the UI thread, so the
				// Runnable runs there.
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileETActivity.class);
								intent.putExtra("description", person_profile_tv_desc.getText().toString());
								// "myet" names the field being edited. The current value is passed
								// in an extra whose key equals that same name.
								intent.putExtra("myet", "description");
								startActivity(intent);
							}
						}, 500);
				break;
			case R.id.person_profile_rl_sex: // 性别
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileSEXActivity.class);
								// The sex and work screens get no extras.
								startActivity(intent);
							}
						}, 500);
				break;
			case R.id.person_profile_rl_work: // 工作
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileMCActivity.class);
								startActivity(intent);
							}
						}, 500);
				break;
			case R.id.person_profile_rl_qq: // qq
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileETActivity.class);
								intent.putExtra("imqq", person_profile_tv_qq.getText().toString());
								intent.putExtra("myet", "imqq");
								startActivity(intent);
							}
						}, 500);
				break;
			case R.id.person_profile_rl_email: // 邮箱
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileETActivity.class);
								intent.putExtra("email", person_profile_tv_email.getText().toString());
								intent.putExtra("myet", "email");
								startActivity(intent);
							}
						}, 500);
				break;
			case R.id.person_profile_rl_phone: // 手机号
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileETActivity.class);
								intent.putExtra("phone", person_profile_tv_phone.getText().toString());
								intent.putExtra("myet", "phone");
								startActivity(intent);
							}
						}, 500);
				break;
			case R.id.person_profile_rl_birthday: // 出生日期
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Intent intent = new Intent(PersonProfileActivity.this, PersonProfileETActivity.class);
								intent.putExtra("birthday", person_profile_tv_birthday.getText().toString());
								intent.putExtra("myet", "birthday");
								startActivity(intent);
							}
						}, 500);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 关闭修改头像窗口
	 */
	private void closepopwindow() {
		// The null check makes a repeated close harmless. Clearing the field lets showpopwindow
		// build a fresh window next time.
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
	}

	/**
	 * 修改头像的窗口
	 */
	private void showpopwindow() {
		// A null root is passed because the view becomes the content of a full-screen PopupWindow,
		// not a child of this layout.
		View view = getLayoutInflater().inflate(
				R.layout.jkxy_person_fix_head_of_camera, null);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView text_camera = (TextView) view.findViewById(R.id.text_camera);
		TextView text_gallery = (TextView) view.findViewById(R.id.text_gallery);
		RelativeLayout ll_layout = (RelativeLayout) view.findViewById(R.id.ll_layout);
		// An alpha of 200 out of 255 makes the backdrop about 78% opaque.
		ll_layout.getBackground().setAlpha(200);
		
		tv_cancel.setOnClickListener(this);
		text_camera.setOnClickListener(this);
		text_gallery.setOnClickListener(this);

		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		// A non-null background drawable lets a focusable PopupWindow handle touches outside its
		// content and the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// At MATCH_PARENT size with NO_GRAVITY at 0,0, the popup covers the whole window.
		pop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * 初始化从服务器获取个人资料数据(访问个人信息页面调用)
	 */
	private void initHttp() {
		// Without a network, only a toast is shown. The views keep the values onStart drew from
		// the preferences.
		if(!(NetUtil.isNetworkAvailable(context))) {
			ToastUtil.showShort(context, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			// Concatenating "" turns a missing map entry into the literal text "null" rather than
			// dropping the parameter.
			params.addQueryStringParameter("id", map.get(InterfaceConfig.USER_ID) + "");
			params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN) + "");
			HttpUtils httpS = new HttpUtils();
			// The dialog is shown before sending. onSuccess and onFailure each cancel it.
			dialogs.show();
			httpS.send(HttpRequest.HttpMethod.POST, 
					InterfaceConfig.HOME_URL + InterfaceConfig.LOADUSER_URL, 
					params, 
					new RequestCallBack<String>() {
					@Override
				    // 上传进度
				    public void onLoading(long total, long current, boolean isUploading) {
			    		if (isUploading) {
			    			System.out.println("upload: " + current + "/" + total);
			    		} else {
			    			System.out.println("reply: " + current + "/" + total);
			    		}
				    }
					@Override
					public void onFailure(HttpException exception, String message) {
						// On failure, only the dialog and a toast change. The fields, preferences
						// and views keep their earlier values.
						dialogs.cancel();
						ToastUtil.showShort(context, "服务器异常");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogs.cancel();
						System.out.println("个人中心返回值：" + responseInfo.result);
						try {
								// The response is one JSON object, unlike initData's array. An
								// empty object {} stores nothing, but the views are still redrawn
								// from the current fields.
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if(jsonObject.length() > 0) {
									// A missing key throws into the catch below. Fields assigned
									// before it stay changed, nothing is committed and the views
									// are not redrawn.
									uuid = jsonObject.get("id").toString();
									phone = jsonObject.get("phone").toString();
									email = jsonObject.get("email").toString();
									birthday = jsonObject.get("birthday").toString();
									sex = jsonObject.get("gender").toString();
									head = jsonObject.get("icon").toString();
									description = jsonObject.get("description").toString();
									department = jsonObject.get("department").toString();
									qq = jsonObject.get("imqq").toString();
									SharedPreferences.Editor editor = preference.edit();
									editor.putString("work", uuid);
									editor.putString("phone",phone + "");
									editor.putString("email",email + "");
									editor.putString("birthday",birthday + "");
									editor.putString("sex",sex + "");
									editor.putString("head",head + "");
									editor.putString("description",description + "");
									editor.putString("department", department + "");
									editor.putString("department_id","");
									editor.putString("imqq",qq + "");
									editor.commit();
								}
							if(StringUtil.isBlank(phone)) {
								person_profile_tv_phone.setText("");
							} else {
								person_profile_tv_phone.setText(phone);
							}
							if(StringUtil.isBlank(email)) {
								person_profile_tv_email.setText("");
							} else {
								person_profile_tv_email.setText(email);
							}
							if(StringUtil.isBlank(birthday)) {
								person_profile_tv_birthday.setText("");
							} else {
								person_profile_tv_birthday.setText(birthday);
							}
							if(sex != null && sex.equals("M")) {
								person_profile_tv_sex.setText("男");
							} else if(sex != null && sex.equals("F")) {
								person_profile_tv_sex.setText("女");
							} else {
								person_profile_tv_sex.setText("");
							}
							if(!StringUtil.isBlank(head)) {
								imageLoader.displayImage(InterfaceConfig.HOME_UPLOAD_URL + head, 
										person_profile_civ_head, options);
							} else {
								if (sex.equals("M")) {
									person_profile_civ_head.setBackgroundResource(R.drawable.bg_avator_male);
								} else if (sex.equals("F")) {
									person_profile_civ_head.setBackgroundResource(R.drawable.bg_avator_female);
								} else {
									person_profile_civ_head.setBackgroundResource(R.drawable.iconfont_yonghu);
								}
							}
							if(StringUtil.isBlank(description)) {
								person_profile_tv_desc.setText("");
							} else {
								person_profile_tv_desc.setText(description);
							}
							if(StringUtil.isBlank(department)) {
								person_profile_tv_work.setText("");
							} else {
								person_profile_tv_work.setText(department);
							}
							if(StringUtil.isBlank(qq)) {
								person_profile_tv_qq.setText("");
							} else {
								person_profile_tv_qq.setText(qq);
							}
						} catch (Exception e) {
							System.err.println("数据解析异常");
						    e.printStackTrace();
							ToastUtil.show(context, "数据解析异常");
						}
					}
				});
		}
	}
	
	/**
	 * 从相册中去获取
	 */
	public void gallery() {
		// ACTION_PICK filtered to images. The chosen item's Uri comes back in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从相机中去获取
	 */
	public void camera() {
		// When external storage is not mounted, the tap does nothing.
		if (hasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT, the camera writes the image into tempFile. That is why the camera
			// branch of onActivityResult checks resultCode and reads the file, not data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("--------data------->" + data);
		// The gallery branch checks only data. A cancelled pick returns null data, so it is
		// skipped.
		if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
			Uri uri_gallery = data.getData();
			crop(uri_gallery, Uri.fromFile(tempFile));
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			Uri uri_camera = Uri.fromFile(tempFile);
			// The crop step reads from and writes to the same tempFile.
			crop(uri_camera, Uri.fromFile(tempFile));
		} else if (requestCode == PHOTO_REQUEST_CUT && data != null) {
			// Because crop sets return-data to false, the cropped image is read back from tempFile
			// rather than from the Intent.
			Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(tempFile));
			System.out.println("图片：" + Uri.fromFile(tempFile));
			person_profile_civ_head.setImageBitmap(bitmap);
			// Uploads the cropped file. The avatar already shows the new bitmap whatever the
			// upload result.
			initCamera(tempFile.getPath());
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			Toast.makeText(this.getApplicationContext(), "截取图片失败", Toast.LENGTH_SHORT).show();
		}
		// super is called for every request code, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Asks an external crop activity for a 4:5 region scaled to 400x500, which keeps the same
	// ratio (400/500 = 4/5). It writes a JPEG to cutImgUri and returns through PHOTO_REQUEST_CUT.
	private void crop(Uri uri, Uri cutImgUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 可裁剪
		intent.putExtra("crop", "true");
		// 指定区域，宽高比
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 5);
		// 指定裁剪后的图片大小，越大越清晰
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 500);
		// 格式化输出
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		// true-->返回数据bitmap，false-->设置uri
		intent.putExtra("return-data", false);
		// 设置输出的地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// Returns true only when the external storage state equals MEDIA_MOUNTED.
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建文件夹
	 */
	private static String getPath(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	 /**创建文件，如果文件存在不会新创建*/
	private File getFile(String path) {
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

    // Opens the Uri through the ContentResolver. Returns null when opening or closing throws, and
    // also when BitmapFactory cannot decode the stream.
    public Bitmap decodeUriAsBitmap(Uri uri) {
    	Bitmap bitmap = null;
    	try {
    		InputStream in = getContentResolver().openInputStream(uri);
    		bitmap = BitmapFactory.decodeStream(in);
    		in.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
    	return bitmap;
    }
    
    /**
	 * 修改头像
	 */
	private void initCamera(String filePath) {
		if(!(NetUtil.isNetworkAvailable(context))) {
			ToastUtil.showShort(context, "网络连接不可用, 请稍后重试");
		} else {
			RequestParams params = new RequestParams();
			// A fresh random boundary per upload, placed into the Content-Type header.
			String BOUNDARY = UUID.randomUUID().toString(); 
			params.setContentType("application/octet-stream");
			params.setHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);  
			File file = new File(filePath);  
			if (file != null) {  
				// The image is sent as the body part named "file".
				params.addBodyParameter("file", file);
			}
			HttpUtils httpS = new HttpUtils();
			dialogs.show();
			httpS.send(HttpRequest.HttpMethod.POST, 
					InterfaceConfig.HOME_URL + InterfaceConfig.UPLOADFILE_URL,
					params, 
					new RequestCallBack<String>() {
					@Override
				    // 上传进度
				    public void onLoading(long total, long current, boolean isUploading) {
			    		if (isUploading) {
			    			System.out.println("upload: " + current + "/" + total);
			    		} else {
			    			System.out.println("reply: " + current + "/" + total);
			    		}
				    }
					@Override
					public void onFailure(HttpException exception, String message) {
						dialogs.cancel();
						ToastUtil.showShort(context, "服务器异常");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogs.cancel();
						System.out.println("修改头像返回值：" + responseInfo.result);
						try {
							String result = responseInfo.result;
							// A blank response body is treated as success and any non-blank body
							// as failure.
							if(StringUtil.isBlank(result)) {
								ToastUtil.showShort(context, "头像修改成功");
							} else {
								ToastUtil.showShort(context, "头像修改失败");
							}
						} catch (Exception e) {
							System.err.println("数据解析异常");
						    e.printStackTrace();
						}
					}
				});
		}
	}
}
