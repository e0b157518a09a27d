/*
 * Drives a password reset by phone number in two requests. The code button validates the number,
 * asks the server to send a verification code, stores the server's boolean in result and starts a
 * 90-second countdown that disables the button. The finish button checks the password and code
 * locally and requires result to be true from the earlier code request. It then posts phone,
 * password and code to the change-password endpoint and closes the screen when the server reports
 * success. A SpotsDialog is shown while each request is in flight.
 */
package org.ixrelia.jkxy.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.common.InterfaceConfig;
import org.ixrelia.jkxy.common.sharedpreferences.SharedPreferencesConfig;
import org.ixrelia.jkxy.utils.NetUtil;
import org.ixrelia.jkxy.utils.ToastUtil;
import org.ixrelia.jkxy.widget.RippleLayout;
import org.ixrelia.jkxy.widget.SpotsDialog;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_top_title,tv_send;
	private EditText edit_phone,edit_password,edit_yanzheng;
	private RippleLayout tv_finishchange, bt_yanzhengma;
	private Context context;
	private Map<String, String> map;
	/**
	 * Set only by the send-code response, so it stays false until then. The finish button refuses
	 * to submit before a code request has returned true.
	 */
	private boolean result=false;
	private SpotsDialog dialogs;
	/**
	 * The phone number captured when the code was requested; the change request reuses this value,
	 * not the field's current text.
	 */
	private String op;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkxy_forget);
		// 90 000 ms in total with 1 000 ms ticks; the timer is created once and started after each
		// parsed code response.
		time =new TimeCount(90000, 1000);
		InterfaceConfig.activityList.add(this);
		tv_finishchange= (RippleLayout) findViewById(R.id.tv_finishchange);
		bt_yanzhengma = (RippleLayout) findViewById(R.id.bt_yanzhengma);
		tv_top_title =(TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText("账户安全-忘记密码");
		tv_send =(TextView)findViewById(R.id.tv_send);
	    tv_finishchange.setOnClickListener(this);
		bt_yanzhengma.setOnClickListener(this);
		context=this;
		dialogs=new SpotsDialog(context);
		 map = SharedPreferencesConfig.config(this);
		 edit_phone=(EditText)findViewById(R.id.edit_phone);
		 // Caps phone input at 11 characters, the length isPhoneNumber requires.
		 edit_phone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		 edit_password=(EditText)findViewById(R.id.edit_password);
		 edit_yanzheng=(EditText)findViewById(R.id.edit_yanzheng);
		 
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_yanzhengma:
			    op=edit_phone.getText().toString();
			    // An empty number is checked first so it gets its own message; otherwise the
			    // number must pass isPhoneNumber before any request is sent.
			    if(op.equals("")){
			    	showToast("请输入手机号码");
			    	return;
			    }
			    if(!isPhoneNumber(op)){
			    	showToast("请输入正确的手机号码");
			    	return;
			    }
			   inithttpMs(op);
				break;
		case R.id.tv_finishchange:
			// 完成更改
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String np=edit_password.getText().toString();
					 String yanzheng=edit_yanzheng.getText().toString();
					    if(np.equals("")){
						showToast("请输入密码");
						return;
					}
					    // A password made only of digits, such as 12345678, is rejected. The empty
					    // string also matches this pattern but was already caught above.
					    Pattern p = Pattern.compile("[0-9]*"); 
			        	Matcher m = p.matcher(np);
			        	if(m.matches() ){ 
			        		Toast.makeText(context,"密码必须是字母数字组合！", Toast.LENGTH_SHORT).show();
			        		return;
					     }
					    // The length must be at least 7: abc123 (6 characters) is refused, while
					    // abc1234 passes.
					    if(np.length()<=6){
					    	 Toast.makeText(context,"密码长度 必须大于6",Toast.LENGTH_SHORT).show();
					    	 return;
					    }
					    if(yanzheng.equals("")){
					    	 showToast("请输入验证码");
					    	 return;
					    }
					    // result comes from the last send-code response; the entered code itself
					    // is verified only by the server in initHttp.
					    if(!result){
					    	 showToast("输入验证码错误");
					    	 return;
					    }
					 initHttp(op, np, yanzheng);
				}
			}, 500);
			break;
		default:
			break;
		}
	}
	/*手机号设置规则*/
	 public static boolean isPhoneNumber (String number) {
	        // Accepts exactly 11 digits: a three-digit prefix of 13x, 14x, 15x other than 154,
	        // 17x, or 18x other than 181, followed by eight digits. The ^ and $ anchors make find
	        // act as a full match.
	        Pattern p = Pattern.compile("^((14[0-9])|(17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0,2-9]))\\d{8}$");
	        Matcher m = p.matcher(number);
	        return m.find();
	 }
	    
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating views after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	 private void showToast(String str) {
			ToastUtil.showShort(context, str);
	}

	 class TimeCount extends CountDownTimer {          
	        public TimeCount(long millisInFuture, long countDownInterval) {   
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	    }    
	   
	        @Override    
	       public void onFinish() {//计时完毕时触发    
	    	  
	        	// Once the full countdown ends, the code button works again and the label offers a
	        	// resend.
	        	tv_send.setText("重新发送");    
	            bt_yanzhengma.setEnabled(true);
	    }    
	      
	    @Override    
	    public void onTick(long millisUntilFinished){//计时过程显示    
	    	bt_yanzhengma.setEnabled(false);
	    	 // Integer division floors the remaining time, so 45300 ms shows 45秒; the button is
	    	 // disabled again on every tick.
	    	 tv_send.setText(millisUntilFinished /1000+"秒");   
	   }     
	 }  
	 
	private void inithttpMs(String op) {
		if (!NetUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
   } else {
		// 获取输入框的内容
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobilePhone", op);
		params.addQueryStringParameter("token", map.get(InterfaceConfig.USER_TOKEN));
		HttpUtils httpS = new HttpUtils();
		
		// The dialog is cancelled in both onFailure and onSuccess, so it never outlives the
		// request.
		dialogs.show();
		// 发送http请求获取
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.SENDMESSAGE,
				params, new RequestCallBack<String>() {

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
						dialogs.cancel();
						LogUtils.d(msg);
						Toast.makeText(context,
								"服务器异常!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//  获取验证码 
						dialogs.cancel();
						 System.out.println("登录返回值：" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							
							// Stores the server's verdict for the later check in the finish
							// handler. If the key is missing or cannot be read as a boolean,
							// getBoolean throws and the catch runs without starting the timer.
							result = jsonObject.getBoolean("result");
							String resultDesc = jsonObject.get(
									"resultDesc") + "";
							if (result) {
								 System.err.println(resultDesc);
								 
							}else {								
								System.err.println(resultDesc);
								
							}
							// The countdown starts whenever the response parses, whether result is
							// true or false.
							time.start();
						} catch (Exception e) {
							System.err.println("数据解析异常");
							showToast("数据解析异常");
							e.printStackTrace();
						}
					}
				});
	 }
	}


	private void initHttp(String op,String np,String yanzheng) {
		if (!NetUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
    } else {
		// 获取输入框的内容
		RequestParams params = new RequestParams();
		// The code and password travel in the request body, while the phone number goes in the
		// query string.
		params.addBodyParameter("code", yanzheng);
		params.addQueryStringParameter("mobilePhone", op);
		params.addBodyParameter("password", np);
		HttpUtils httpS = new HttpUtils();
		
		dialogs.show();
		// 发送http请求获取
		httpS.send(HttpRequest.HttpMethod.POST,
				InterfaceConfig.HOME_URL + InterfaceConfig.CHANGEPASSWORD,
				params, new RequestCallBack<String>() {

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
						dialogs.cancel();
						LogUtils.d(msg);
						Toast.makeText(context,
								"服务器异常!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogs.cancel();
						 System.out.println("登录返回值：" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// A local variable that shadows the field, so this response does not
							// change the field result.
							boolean result = jsonObject.getBoolean("result");
							if (result) {
								
							      // Success closes the screen; the toast below still shows
							      // resultDesc in either case.
							      ForgetActivity.this.finish();
							}else {
								System.err.println("返回错误");
								}
							String resultDesc = jsonObject.get("resultDesc")+"";
							Toast.makeText(context,resultDesc,Toast.LENGTH_LONG ).show();
						} catch (Exception e) {
							// Parse failures are only printed; the dialog is already cancelled and
							// the screen stays open with no toast.
							System.err.println("数据解析异常");
							e.printStackTrace();
						}
					}
				});
	 }
	}
}
