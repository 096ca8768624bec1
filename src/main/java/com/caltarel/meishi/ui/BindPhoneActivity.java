/*
 * Lets a signed-in user attach a phone number to their account by entering the number, an SMS
 * verification code and a password. The shared click listener checks the input and then calls
 * either sendCheckCode or bindPhone. The codeSending and bindingInProgress flags stop a repeated
 * tap from starting a second request while one is still pending. sendCheckCode starts a 60-second
 * countdown on the code button, and that countdown is cancelled and reset if the server rejects
 * the request or the request fails. A successful bind adds the returned binding to the in-memory
 * user session and then leaves the screen.
 */
package com.caltarel.meishi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.PhoneNumberWatcher;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.BindAccountResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.LoginEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BindPhoneActivity extends BaseActivity{
	
	private LoginEditText phoneEdit;
	private EditText phoneInput;
	private EditText pwdInput;
	private LoginEditText codeEdit;
	private EditText codeInput;
	private TextView checkCodeView;
	
	private String phone;
	/**
	 * Holds this instance so the anonymous listeners can use it as the Context for toasts and
	 * network checks.
	 */
	BindPhoneActivity activity;
	/**
	 * True from the moment a code request starts until the countdown finishes or the request
	 * fails; while it is true, taps on the code button do nothing.
	 */
	boolean codeSending;
	/**
	 * Set when a bind request is sent and cleared in both its success and error callbacks, so
	 * repeated taps on OK send only one request.
	 */
	boolean bindingInProgress;
	/**
	 * Page key passed to every StatisticsHelper call on this screen.
	 */
	String pageName = "PhoneBind";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first so the listeners and lifecycle callbacks can rely on it.
		activity = this;
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.dialog_phone_check);
 
		initViews();

	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		super.onResume();
		StatisticsHelper.endSession(activity, pageName);
	}

	private void initViews() {
		//绑定添加手机号码
		((TextView) findViewById(R.id.tv_title_middle)).setText("绑定手机号码");
		findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		phoneEdit = (LoginEditText)findViewById(R.id.et_phone);
		phoneInput = phoneEdit.getEditText();
		phoneInput.setHint("+86");
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setSingleLine(true);
		// The input is capped at 11 characters, and both click branches reject a trimmed length
		// under 11, so only an 11-character number passes.
		phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		phoneInput.setHintTextColor(Color.parseColor("#999999"));
		//验证码号码
		codeEdit = (LoginEditText)findViewById(R.id.et_chcode);
		codeInput = codeEdit.getEditText();
		codeInput.setHint("验证码");
		codeInput.setHintTextColor(Color.parseColor("#999999"));
		checkCodeView = (TextView)findViewById(R.id.tv_get_chcode);
		//密码
		LoginEditText pwdEdit = (LoginEditText)findViewById(R.id.et_pwd);
		pwdEdit.setIsPassword(true);
		pwdEdit.setPwdVisible(false);
		pwdInput = pwdEdit.getEditText();
		pwdInput.setHint("密码 6-20位字母数字组合");
		pwdInput.setHintTextColor(Color.parseColor("#999999"));
		
		phoneInput.addTextChangedListener(new PhoneNumberWatcher(phoneInput));
		// The field now points at tv_bind_check_code, which is the view that gets the click
		// listener and whose id the listener matches.
		checkCodeView = (TextView)findViewById(R.id.tv_bind_check_code);
		
	    //确定
	 	TextView tvOk = (TextView) findViewById(R.id.tv_ok);
	 	tvOk.setOnClickListener(clickListener);
	 	//获取验证码
	 	checkCodeView.setOnClickListener(clickListener);
	}
	
	/**
	 * A single listener serves both the code button and the OK button, choosing its branch by view
	 * id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_bind_check_code: //获取验证码
				//没有网络
				if (!NetStateCache.isNetworkConnected(activity)) {
					Toast.makeText(activity,
							"吃得太撑，稍后再试吧",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// While a countdown is running the tap is ignored without a message.
				if (!codeSending) {
					StatisticsHelper.logEvent(activity, pageName,
							"send_check_code");

					phone = phoneInput.getText().toString();
					// Empty or blank input and input shorter than 11 characters each get their own
					// toast, and only the remaining input triggers a code request.
					if (phone == null || "".equals(phone.trim())) {
						Toast.makeText(activity,
								"手机号不能为空!",
								Toast.LENGTH_SHORT).show();
					} else if (phone.trim().length() < 11) {
						Toast.makeText(activity, "手机号不正确!",
								Toast.LENGTH_SHORT).show();
					} else {
						sendCheckCode(phone);
					}
				}
				break;
			case R.id.tv_ok: //确定
				// Checks run in order (phone, code, password) and stop at the first failure with a
				// toast; for example, the password "abc12" has length 5, fails len < 6, and no
				// request is sent.
				String strPhone = phoneInput.getText().toString();
				if(strPhone == null || "".equals(strPhone.trim())){
					Toast.makeText(activity, "手机号不能为空!", Toast.LENGTH_SHORT).show();
					break;
				} else if(strPhone.trim().length() < 11){
					Toast.makeText(activity, "手机号不正确!",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					//验证码
					String strCheckCode = codeInput.getText().toString();
					if(strCheckCode == null || "".equals(strCheckCode.trim())){
						Toast.makeText(activity, "验证码不能为空!", Toast.LENGTH_SHORT).show();
						break;
					} else {
						//密码
						String strPwd = pwdInput.getText().toString();
						if(strPwd == null || "".equals(strPwd.trim())){
							Toast.makeText(activity, "密码不能为空!", Toast.LENGTH_SHORT).show();
							break;
						} else {
							// The length is measured on the trimmed password, but the untrimmed
							// strPwd is what gets sent.
							int len = strPwd.trim().length();
							if(len < 6 || len > 20){
								Toast.makeText(activity, "密码长度为6~20!", Toast.LENGTH_SHORT).show();
								break;
							}
							
							StatisticsHelper.logEvent(activity, pageName, "phoneBinding_click");
							// This screen only ever binds, so the action is always "add".
							bindPhone(strPhone, strCheckCode, strPwd, "add");
						}
					}
				}
				break;
	 		default:
	 			break;
	 		}
			
		}
	};

	protected void sendCheckCode(String phone) {

		// 按钮设置不能点击
		codeSending = true;
		// This phone-field state is put back with setDisable(true) in onFinish and in both failure
		// paths.
		phoneEdit.setDisable(false);
		// The timer runs 60000 ms and ticks every 1000 ms; onTick shows whole seconds left, so
		// 42500 ms remaining displays 42. It is built here but started only after the request is
		// queued.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				checkCodeView.setText(String.format("%ds重新发送", millisUntilFinished / 1000));
			}

			public void onFinish() {
				codeSending = false;
				checkCodeView.setText("获取验证码");
				phoneEdit.setDisable(true);
			}
		};
		// 发送验证码网络请求
		UILApplication.dataManager.request("https://api.cookbook.example/v5/send_reg_mobile_code.php",
				BaseResult.class, ApiRequestParams.buildMobileTypeParams(phone, "bind"),
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object result) {
						BaseResult resultItem = (BaseResult) result;
						// A null result maps to code -100, so it is treated as a failure just like
						// any code other than 1.
						int code = resultItem != null ? resultItem.code : -100;
						boolean fail = code != 1;
						// The server's message is shown when present; otherwise a generic
						// retry-later text is used.
						String msg = resultItem == null
								|| TextUtils.isEmpty(resultItem.msg) ? "吃得太撑，稍后再试吧"
								: resultItem.msg;
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

						// 是否需要恢复按钮状态
						if (fail) {
							// On failure the countdown is cancelled and the button and phone field
							// are restored, so the user can request a new code at once.
							if (countDownTimer != null) {
								countDownTimer.cancel();
							}

							codeSending = false;
							checkCodeView.setText("获取验证码");
							phoneEdit.setDisable(true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The reset and toast happen only while is_active is true; otherwise the
						// error is dropped.
						if (is_active) {
							Toast.makeText(activity, "吃得太撑，稍后再试吧",
									Toast.LENGTH_SHORT).show();

							if (countDownTimer != null) {
								countDownTimer.cancel();
							}

							codeSending = false;
							checkCodeView.setText("获取验证码");
							phoneEdit.setDisable(true);
						}
					}
				});

		// Started after the request is handed to the data manager.
		countDownTimer.start();
	}
	
	/**
	 *  绑定或解绑手机号码
	 *  act 绑定：add，解绑：del
	 * @param userId  账号
	 * @param smsCode 验证码
	 * @param pwd 密码
	 * @param action  add绑定，del解绑
	 */
	private void bindPhone(final String userId, String smsCode, final String pwd, final String action) {
		
		// A tap while a bind is pending is ignored.
		if(!bindingInProgress){
			bindingInProgress = true;
			
			// Paired with closeLoading in both response callbacks.
			showLoading();
			
	        String phoneBind = "https://api.cookbook.example/v5/bind_add.php";
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("source", "android"));
	        params.add(new BasicNameValuePair("smsCode", smsCode));
	        params.add(new BasicNameValuePair("format", "json"));
	        params.add(new BasicNameValuePair("type", "phone"));
	        params.add(new BasicNameValuePair("userId", userId));
	        params.add(new BasicNameValuePair("pwd", pwd));
			// The phone number is also sent as userId and nickName, while user_id carries the
			// signed-in account id. UserSession's userInfo must therefore be non-null here.
			params.add(new BasicNameValuePair("nickName", userId));
			params.add(new BasicNameValuePair("user_id", UserSession.getInstance().userInfo.user_id));
			params.add(new BasicNameValuePair("act", action));//add绑定，del解绑
	        
	        UILApplication.dataManager.request(phoneBind, BindAccountResult.class, params,
					new ContextResponseListener(this, "") {

				@Override
				public void onBaseResponse(Object response) {
					// The flag and the loading indicator are cleared before parsing, so any server
					// response re-enables binding.
					bindingInProgress = false;
					BindPhoneActivity.this.closeLoading();
					
					BindAccountResult result = (BindAccountResult)response;
					if(result != null){
						
						if("add".equals(action)){
							// Success needs both code 1 and a non-null bindingItem. The item is
							// appended to the session's bindingItems so the in-memory user info
							// includes the new phone, and then the screen closes.
							if(result.code == 1 && result.bindingItem != null){
								Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
								UserSession.getInstance().userInfo.bindingItems.add(result.bindingItem);//将绑定的手机更新到内存中
								BindPhoneActivity.this.onBackPressed();
							} else{
								//保存绑定信息出错
								Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
							}
						} else if("del".equals(action)){
							// This branch only shows the server message, whatever the code; the
							// click listener never passes "del".
							if(result.code == 1){
								Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
							} else{
								Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
							}
						}
					} else{
						// A null response gets a fixed bind-failed message.
						Toast.makeText(activity, "绑定失败，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				}
	        	
	        }, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// The flag is reset and the loading indicator closed, so the user can retry.
					Log.e("onErrorResponse", error + "");
					bindingInProgress = false;
					Toast.makeText(activity, "吃得太撑，稍后再试吧",
							Toast.LENGTH_SHORT).show();
					closeLoading();
				}
			});
		}
	}
	
	/**
	 * Shared between sendCheckCode and its callbacks; null until the first code request.
	 */
	CountDownTimer countDownTimer;
}
