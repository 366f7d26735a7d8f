/*
 * Runs an SMS-code check in two modes picked by the "type" intent extra. Mode "1" confirms a bank
 * deposit for the logged-in user; mode "2" confirms a password reset before login. onCreate reads
 * the crypto keys and login id from preferences, then caches URIs and views in initView and reads
 * the mode's extras in getData. After that, loadContent resumes any countdown still running from
 * an earlier send. Each of the three server calls JSON-encodes a map, encrypts it with the stored
 * keys and posts it as "data" plus "id". The "data" field of the reply is then decrypted and
 * branched on its "status" flag.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.commons.activity.SplashActivity;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.account.entity.UserInfo;
import com.velnezo.newversion.activity.ForgetPassWdAndChangeActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.BankingSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.ProgressDialogDIY;

import java.util.HashMap;
import java.util.Map;

public class CommonSMSValidateActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Minimum gap in milliseconds between two code requests; it is also the length of a fresh
	 * countdown and the fallback time loadContent measures against.
	 */
	private static final long SEND_SMS_MIN_INTERVAL = 60 * 1000;

	private Context            mContext;
	private SharedPreferences  sp;
	
	private HttpUtils http;

	private String operateId;

	private LinearLayout layout_titlebar_left, exitActivity;

	private TextView title;

	private String serverUrl,smsValidateUri,universalBankingPayforUri,nologinSmsValidateUri,validateSmsCodeByMobileNotLoginUri, sendSmsValidateUri;
	
	private String type,bankName,customerName,bankId,bankCard,money,token,payPassword,operatorName,loginName;

	/**
	 * The phone the code is sent to, plus the two key strings that every request and reply passes
	 * through AppEncryptUtil with.
	 */
	private String safePhone, encryptKeyTrim, signKeyTrim;	
	
	private UserInfo userInfo;
	
	/***
	 * 验证短信
	 */
	private TextView tvSafePhone;
	private Button btnReceiveValidataCode;// 获取验证码	
	private EditText etInputValidateCode;
	private RelativeLayout submit;
	
	private JSONObject userJson;
	
	/**
	 * Countdown that locks the request button; null until a code has been sent or loadContent
	 * resumes one, and checked for null before cancelling.
	 */
	private TimeCount timeCount = null;
	
	// 进度条对话框
	private ProgressDialogDIY progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_validate);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		
		// Login id and both crypto keys come from this preference file; any of them may be null if
		// nothing was saved.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);// 获取登录id

		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
	
		initView();
		getData();
		loadContent();
		
	}

	private void initView() {
		layout_titlebar_left = (LinearLayout) findViewById(R.id.layout_titlebar_left);//返回按钮
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText("通联存款短信验证");

		// 从系统配置文件中获取管理服务器url地址
		serverUrl = getString(R.string.server_url);
	
		smsValidateUri = getString(R.string.process_sms_validate_code_uri);
		sendSmsValidateUri = getString(R.string.process_send_sms_validate_code_uri);
		universalBankingPayforUri = getString(R.string.process_universal_banking_pay_uri);
		nologinSmsValidateUri = getString(R.string.process_notlogin_sms_validate_code_uri);
		// Match endpoint used only in mode "2" to check the typed code before the password change
		// screen opens.
		validateSmsCodeByMobileNotLoginUri = getString(R.string.process_notlogin_sms_validate_code_match_uri); // 短信验证后更改密码
		/**
		 * 验证短信码
		 */
		
		tvSafePhone = (TextView) findViewById(R.id.tv_safe_phone);
		btnReceiveValidataCode = (Button) findViewById(R.id.btn_receive_validate_code);// 接收短信验证码
		etInputValidateCode = (EditText) findViewById(R.id.et_receive_validate_code);
	
		submit = (RelativeLayout) findViewById(R.id.submit);
		
		// The views must be looked up first, because setListener attaches this activity to them.
		setListener();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		
		// Mode "1" keeps the deposit details for the later payment request and takes the phone
		// from the cached login data, not from the intent.
		if (type.equals("1")) {
			bankName = intent.getStringExtra("bankName");
			customerName = intent.getStringExtra("customerName");
			bankCard = intent.getStringExtra("bankCard");
			money = intent.getStringExtra("money");
			token = intent.getStringExtra("token");
			payPassword = intent.getStringExtra("payPassword");
			

			
			JSONObject obj = AppConfig.LOGINED_DATA.getJSONObject("result").getJSONObject("userInfo");
			UserInfo userInfo = JSON.parseObject(obj.toJSONString(), UserInfo.class);
			LogUtil.e("【securityPhoneNumber:】" + userInfo.getOperator().getSecurityPhoneNumber());
			safePhone = userInfo.getOperator().getSecurityPhoneNumber();
		
		} else if(type.equals("2")){
			
			// Mode "2" swaps the title and points code sending at the no-login endpoint, so
			// receiveSmsValidateCheck posts to whichever URI this leaves set.
			title.setText("找回密码短信验证");
			
			loginName = intent.getStringExtra("loginName");
			operatorName = intent.getStringExtra("operatorName");
			safePhone = intent.getStringExtra("mobile");
			sendSmsValidateUri = nologinSmsValidateUri;
		}
		
		// Runs after both branches, so a mode other than "1" or "2" leaves safePhone null and the
		// phone label unchanged.
		setSecurityPhoneNumber(safePhone);
	}
	
	private void setListener() {
		btnReceiveValidataCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		layout_titlebar_left.setOnClickListener(this);
	}
	
	private void setSecurityPhoneNumber(String safePhone) {
		if (safePhone != null) {
			// Keeps the first three and last four characters, e.g. "12345678901" shows as
			// "123****8901"; the parameter is reassigned, so the safePhone field keeps the full
			// number for requests.
			safePhone = safePhone.substring(0, 3) + "****" + safePhone.substring(safePhone.length() - 4, safePhone.length());
			tvSafePhone.setText(safePhone);
		}
	}
	
	/**
	 * 验证时间，实现加载的时候初始化一次用户点击验证码后的时间
	 */
	private void loadContent() {
		// A send time of 0 means no code has been sent yet, so no countdown starts.
		long smsTime = this.getTime();
		if (smsTime != 0 && (System.currentTimeMillis() - smsTime) < SEND_SMS_MIN_INTERVAL && timeCount == null) {
			// Resumes with only the time left, e.g. a code sent 20 000 ms ago gives a 40 000 ms
			// countdown; the null check stops a second timer starting over a running one.
			timeCount = new TimeCount((SEND_SMS_MIN_INTERVAL - (System.currentTimeMillis() - smsTime)), 1000);
			timeCount.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The same submit button calls the payment request in mode "1" and the reset-code
			// check in mode "2".
			if(type.equals("1")){
				submitValidateAndBanking();
			}else if(type.equals("2")){
				retrievePassword();
			}
			break;
		case R.id.btn_receive_validate_code:
			receiveSmsValidateCheck();
			break;
		case R.id.layout_titlebar_left:
			exitView();
			break;
		default:
			break;
		}
	}
	
	/***
	 * 退出当前页面
	 */
	public void exitView(){
		// Cancelling before finish stops onTick and onFinish from touching the button after the
		// screen closes.
		if(timeCount!=null) {
			timeCount.cancel();
		}
		finish();
		overridePendingTransition(R.anim.tran_previous_in, R.anim.tran_previous_out);
	}

	@Override
	protected void onDestroy() {
		// Every other way out (the back key, a finished payment) also stops the countdown.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 开始60秒的验证码倒计时
	 */
	public void doReceiveValidateCode() {
		// Replaces the field with a full-length timer; called only after the server confirms the
		// code was sent.
		timeCount = new TimeCount(SEND_SMS_MIN_INTERVAL, 1000);
		timeCount.start();
	}

	/**
	 * Drives the request button: each tick disables it and shows the seconds left, and the finish
	 * re-enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnReceiveValidataCode.setEnabled(true);
			btnReceiveValidataCode.setText("获取验证码");
			// Swaps out the activity's listener on the button. A tap then calls onTick to disable
			// it straight away, which blocks double taps, and requests a new code.
			btnReceiveValidataCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTick(SEND_SMS_MIN_INTERVAL);
					receiveSmsValidateCheck();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnReceiveValidataCode.setEnabled(false);
			// Whole seconds by integer division, e.g. 59 400 ms left shows 59.
			btnReceiveValidataCode.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void receiveSmsValidateCheck() {
		// 加密数据
		String data = null;
		try {		
			Map<String, Object> map = new HashMap<String, Object>();
			// The request carries only the phone number; the server learns the operator from the
			// "id" field added below.
			map.put("mobile", safePhone);

			data = AppEncryptUtil.encryptRequestData(JSON.toJSONString(map), encryptKeyTrim, signKeyTrim);
			LogUtil.e("【safePhone==】"+safePhone);
		
		} catch (Exception e) {
			e.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		// A null result without an exception is handled as damaged stored data instead of a failed
		// request.
		if (data == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}

		// 显示进度条对话框
		progressDialog = new ProgressDialogDIY(mContext, "验证安全手机...");
		progressDialog.setCanceledOnTouchOutside(false);

		// The timeout is 180 000 ms. Sharing AppConfig.COOKIE_STORE sends the same cookies as the
		// app's other requests.
		http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.configCookieStore(AppConfig.COOKIE_STORE);

		RequestParams params = new RequestParams();
		params.addBodyParameter("data", data);
		params.addBodyParameter("id", operateId);

		LogUtil.d("uri====" + sendSmsValidateUri);
		http.send(HttpRequest.HttpMethod.POST, serverUrl + sendSmsValidateUri, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progressDialog.show();
				// The button stays disabled while the request runs and is re-enabled only by a
				// failure path or, after success, by the countdown.
				btnReceiveValidataCode.setEnabled(false);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d(msg);
				progressDialog.dismiss();
				LogUtil.e("接收短信码访问失败---" + msg);

				Util.showMsg(mContext, "获取验证码失败，请重试!");
				btnReceiveValidataCode.setEnabled(true);
				btnReceiveValidataCode.setText("获取验证码");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("接收短信码访问成功---" + responseInfo.result);

				progressDialog.dismiss();
				try {
					String body = JSON.parseObject(responseInfo.result).getString("data");

					// The outer reply holds an encrypted "data" string that is decrypted with the
					// same keys used for the request.
					JSONObject json = JSON.parseObject(AppEncryptUtil.decryptResponseData(body, encryptKeyTrim, signKeyTrim));

					LogUtil.e("【短信接受情况】"+json.getString("result"));
					Util.showMsg(UiUtils.getContext(), json.getString("result"));
					// If "status" is missing, unboxing it throws, and the catch below resets the
					// button as for a failure.
					Boolean status = json.getBoolean("status");
					if (!status) {
						btnReceiveValidataCode.setEnabled(true);
						btnReceiveValidataCode.setText("获取验证码");
						Util.showMsg(mContext, json.getString("externalMessage"));
					} else {
						// 保存发送短信的时间
						saveTime();
						doReceiveValidateCode();
					}

				} catch (Exception e) {
					btnReceiveValidataCode.setEnabled(true);
					btnReceiveValidataCode.setText("获取验证码");
					e.printStackTrace();
					Util.showMsg(mContext, "验证信息失败，请重试");
				}
			}
		});
	}

	/**
	 * 提交验证信息和银行卡信息
	 */
	private void submitValidateAndBanking() {
		// An empty or blank code is rejected before anything is encrypted or sent.
		if (LangUtil.isBlank(etInputValidateCode.getText().toString())) {
			Util.showMsg(mContext, "短信验证码不能为空");
			return;
		}

		String validateCode = etInputValidateCode.getText().toString();

		// 加密数据
		String data = null;
		try {
			// The payment request bundles the details taken from the intent in getData with the
			// typed code; no phone number is sent here.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bankName", bankName);
			map.put("customerName", customerName);
			map.put("bankCard", bankCard);
			map.put("money", money);
			map.put("payPassword", payPassword);
			map.put("token", token);
			map.put("code", validateCode);
			data = AppEncryptUtil.encryptRequestData(JSON.toJSONString(map), encryptKeyTrim, signKeyTrim);

		} catch (Exception e) {
			e.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (data == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}

		// 显示进度条对话框
		progressDialog = new ProgressDialogDIY(mContext, "短信支付验证中...");

		http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.configCookieStore(AppConfig.COOKIE_STORE);

		RequestParams params = new RequestParams();
		params.addBodyParameter("data", data);
		params.addBodyParameter("id", operateId);

		http.send(HttpRequest.HttpMethod.POST, serverUrl + universalBankingPayforUri, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				LogUtil.d(msg);
				Util.showMsg(mContext, "请求失败，请重试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("【短信支付验证==请求成功】"+responseInfo.result);
				progressDialog.dismiss();
				try {
					String body = JSON.parseObject(responseInfo.result).getString("data");

					JSONObject json = JSON.parseObject(AppEncryptUtil.decryptResponseData(body, encryptKeyTrim, signKeyTrim));
					LogUtil.e("【短信支付校验情况】"+json.getString("result"));
					Boolean status = json.getBoolean("status");
					// A refused payment closes the screen after showing the server's message, so
					// the user must start over instead of retyping the code.
					if (!status) {
						Util.showMsg(mContext, json.getString("externalMessage"));
						finish();
					} else {
						Util.showMsg(mContext, json.getString("result"));
						// Success opens the result screen and finishes this one.
						toBankingSuccessActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "发送请求失败，请重试！");
				}
			}
		});
	}
	
	/**
	 * 短信支付成功跳转
	 */
	protected void toBankingSuccessActivity() {
		Intent intent = new Intent(mContext, BankingSuccessActivity.class);
		intent.putExtra("money", money);
		// Tags the result screen with the mode "1" origin and passes the amount on for display.
		intent.putExtra("type", "1");//来自通联存款
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * 转跳到短信验证成功，可以跳到 更改登录密码的页面
	 */
	protected void toChangeLoginPasswordActivity() {
		Intent intent = new Intent(mContext, ForgetPassWdAndChangeActivity.class);
		// The reset screen gets the full unmasked phone and both names given to this screen in
		// mode "2".
		intent.putExtra("mobile", safePhone);
		intent.putExtra("loginName", loginName);
		intent.putExtra("operatorName", operatorName);
		LogUtil.e("to登录密码界面携带的数据：\n登录账号:"+loginName+"\n操作员:"+operatorName+"\n手机号:"+safePhone);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 找回密码短信验证
	 */
	private void retrievePassword() {
		if (LangUtil.isBlank(etInputValidateCode.getText().toString())) {
			Util.showMsg(mContext, "短信验证码不能为空");
			return;
		}

		String validateCode = etInputValidateCode.getText().toString();
		// The typed code is passed on as read; only the blank check above guards it.
		validateSMSCode(validateCode);
	}
	
	/**
	 * 验证短信码---找回密码时
	 */
	private void validateSMSCode(String validateSMS) {
		// 加密数据
		String data = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The server matches the code against the phone, login name and operator name
			// together.
			map.put("smsCode", validateSMS);
			map.put("mobile", safePhone);
			map.put("loginName",loginName);
			map.put("operatorName",operatorName);
			data = AppEncryptUtil.encryptRequestData(JSON.toJSONString(map), encryptKeyTrim, signKeyTrim);
		} catch (Exception e) {
			e.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (data == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}

		// 显示进度条对话框
		progressDialog = new ProgressDialogDIY(mContext, "短信验证中...");

		http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.configCookieStore(AppConfig.COOKIE_STORE);

		RequestParams params = new RequestParams();
		params.addBodyParameter("data", data);
		params.addBodyParameter("id", operateId);

		http.send(HttpRequest.HttpMethod.POST, serverUrl + validateSmsCodeByMobileNotLoginUri, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				LogUtil.e("找回密码短信验证匹配 == Failure=" + msg);
				Util.showMsg(mContext, "请求失败，请重试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("【短信校验==请求成功】"+responseInfo.result);
				progressDialog.dismiss();
				try {
					String body = JSON.parseObject(responseInfo.result).getString("data");

					JSONObject json = JSON.parseObject(AppEncryptUtil.decryptResponseData(body, encryptKeyTrim, signKeyTrim));
					LogUtil.e("【忘记密码短信校验情况】"+json.getString("result"));
					Boolean status = json.getBoolean("status");
					// A rejected code sends the user back to the splash screen, not back to
					// retrying here.
					if (!status) {
						Util.showMsg(mContext, json.getString("externalMessage"));
						// The countdown is not cancelled here, but onDestroy stops it once finish
						// takes effect.
						toSplashActivity();
					} else {
						Util.showMsg(mContext, json.getString("result"));
						toChangeLoginPasswordActivity();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parse or decrypt errors leave the screen open so the user can submit again.
					Util.showMsg(mContext, "发送信息失败，请重试！");
				}
			}
		});
	} 
	
	/**
	 * 找回密码时，操作失败返回启动页面
	 */
	private void toSplashActivity() {
		Intent intent = new Intent(mContext, SplashActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 获取上次发送短信的时间
	 */
	private long getTime() {
		// This reads a different preference file from the one onCreate uses, and returns 0 when no
		// send time has been saved.
		SharedPreferences sp = mContext.getSharedPreferences("SHARED_PREFERENCES_LOGIN", MODE_PRIVATE);
		return sp.getLong("login_sms_time", 0);
	}
	
	/**
	 * 保存发送短信的时间
	 */
	private void saveTime() {
		SharedPreferences sp = mContext.getSharedPreferences("SHARED_PREFERENCES_LOGIN", MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("login_sms_time", System.currentTimeMillis());
		// commit writes synchronously, so the time is stored before the countdown starts.
		editor.commit();
	}
	
}
