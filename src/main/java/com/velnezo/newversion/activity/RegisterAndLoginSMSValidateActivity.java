/*
 * Drives the SMS check shown after login. It masks and shows the security phone held in
 * AppConfig.LOGINED_DATA, asks the server to send a code, and posts the typed code back, opening
 * IndexActivity when the server reports success. Both requests encrypt a JSON map with the keys
 * read from SharedPreferences in onCreate, post it as "data" with the operator id, then decrypt
 * the "data" field of the reply and branch on its "status". A TimeCount countdown locks the code
 * button for a minute after each accepted send. The send time is stored, so a reopened screen
 * resumes the remaining wait.
 */
package com.velnezo.newversion.activity;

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
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.account.entity.UserInfo;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.ProgressDialogDIY;

import java.util.HashMap;
import java.util.Map;

public class RegisterAndLoginSMSValidateActivity extends Activity implements View.OnClickListener {

	/**
	 * Minimum gap between code sends, in milliseconds. It sets the length of a fresh countdown and
	 * is also used to work out the remaining wait in loadContent.
	 */
	private static final long SEND_SMS_MIN_INTERVAL = 60000L;// 1分钟
	private LinearLayout layout_titlebar_left;
	private LinearLayout exitActivity;
	private Context mContext;
	private HttpUtils http;
	private String serverUrl;
	private String smsValidateUri;
	private String sendSmsValidateUri;
	private ProgressDialogDIY progressDialog;
	private String safePhone;
	private TextView tvSafePhone;
	private EditText etInputValidateCode;
	private Button btnReceiveValidataCode;
	/**
	 * Login id and the two keys passed to AppEncryptUtil. All three come from SharedPreferences in
	 * onCreate and are null if never stored.
	 */
	private String operateId;
	private String encryptKeyTrim;
	private String signKeyTrim;
	private SharedPreferences sp;
	private JSONObject userJson;
	/**
	 * Current countdown. loadContent only starts a timer while this is still null.
	 */
	private TimeCount timeCount = null;
	private UserInfo userInfo;
	private RelativeLayout submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_validate);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// The id and keys are read before any request can be made, since both request methods use
		// them.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		initView();
		setListener();
		// Runs after initView because the countdown writes to btnReceiveValidataCode, which is
		// only assigned there.
		loadContent();

	}

	private void initView() {
		layout_titlebar_left = (LinearLayout) findViewById(R.id.layout_titlebar_left);
		TextView textTitle = (TextView) findViewById(R.id.tvTitle);
		textTitle.setText("短信验证");
		serverUrl = this.getString(R.string.server_url);
		smsValidateUri = this.getString(R.string.process_sms_validate_code_uri);
		sendSmsValidateUri = this.getString(R.string.process_send_sms_validate_code_uri);
		tvSafePhone = (TextView) findViewById(R.id.tv_safe_phone);
		btnReceiveValidataCode = (Button) findViewById(R.id.btn_receive_validate_code);
		etInputValidateCode = (EditText) findViewById(R.id.et_receive_validate_code);
		submit = (RelativeLayout) findViewById(R.id.submit);
		setSecurityPhoneNumber();
	}

	private void setListener() {
		btnReceiveValidataCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		layout_titlebar_left.setOnClickListener(this);
	}

	private void setSecurityPhoneNumber() {
		// Reads result.userInfo from the cached login reply and maps it to UserInfo to reach the
		// operator's security phone.
		JSONObject jsonObject = AppConfig.LOGINED_DATA.getJSONObject("result").getJSONObject("userInfo");
		UserInfo userInfo = JSON.parseObject(jsonObject.toJSONString(), UserInfo.class);
		LogUtil.e("【securityPhoneNumber:】" + userInfo.getOperator().getSecurityPhoneNumber());
		safePhone = userInfo.getOperator().getSecurityPhoneNumber();
		if (safePhone != null) {
			// Keeps the first three and last four digits, e.g. 13812345678 is shown as
			// 138****5678.
			safePhone = safePhone.substring(0, 3) + "****" + safePhone.substring(safePhone.length() - 4, safePhone.length());
			tvSafePhone.setText(safePhone);
		}
	}

	private void loadContent() {
		long lastSmsTime = getTime();
		// A stored time of 0 means no code was ever sent. E.g. a code sent 20000 ms ago leaves
		// 60000 - 20000 = 40000 ms, so the button counts down from about 40 seconds instead of
		// unlocking early.
		if (lastSmsTime != 0 && System.currentTimeMillis() - lastSmsTime < SEND_SMS_MIN_INTERVAL && timeCount == null) {
			timeCount = new TimeCount(SEND_SMS_MIN_INTERVAL - (System.currentTimeMillis() - lastSmsTime), 1000);
			timeCount.start();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				submitValidate();
				break;
			//获取验证码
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

	public void exitView() {
		// Cancelling stops further ticks from writing to the button once the screen is finishing.
		if (timeCount != null) {
			timeCount.cancel();
		}
		finish();
		this.overridePendingTransition(R.anim.tran_previous_in, R.anim.tran_previous_out);
	}

	/**
	 * Starts a full one-minute lock without sending a request or saving the send time.
	 */
	public void doReceiveValidateCode() {
		timeCount = new TimeCount(SEND_SMS_MIN_INTERVAL, 1000);
		timeCount.start();
	}

	private void receiveSmsValidateCheck() {
		// The send request encrypts an empty map; the server receives only the envelope and the
		// operator id.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String transferData;
		try {
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
			LogUtil.e("【transferData=="+"】" + transferData);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			btnReceiveValidataCode.setEnabled(true);
			btnReceiveValidataCode.setText("获取验证码");
			return;
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			btnReceiveValidataCode.setEnabled(true);
			btnReceiveValidataCode.setText("获取验证码");
			return;
		}
		progressDialog = new ProgressDialogDIY(mContext, "验证密保手机中...");
		progressDialog.setCanceledOnTouchOutside(false);
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000L);
		// Attaches the cookies held in AppConfig.COOKIE_STORE to the request.
		http.configCookieStore(AppConfig.COOKIE_STORE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		http.send(HttpRequest.HttpMethod.POST, serverUrl + sendSmsValidateUri, params, new RequestCallBack<String>() {

			public void onStart() {
				progressDialog.show();
				// Disabled while the request is in flight, so repeated taps cannot queue more
				// sends.
				btnReceiveValidataCode.setEnabled(false);
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onFailure(HttpException error, String msg) {
				LogUtil.d(msg);
				RegisterAndLoginSMSValidateActivity.this.progressDialog.dismiss();
				Util.showMsg(mContext, "获取验证码失败，请重试!");
				btnReceiveValidataCode.setEnabled(true);
				btnReceiveValidataCode.setText("获取验证码");
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				RegisterAndLoginSMSValidateActivity.this.progressDialog.dismiss();
				try {
					// The reply body is JSON whose "data" field is encrypted. It is decrypted with
					// the same keys into an object carrying "result", "status" and
					// "externalMessage".
					String result = JSON.parseObject(responseInfo.result).getString("data");
					JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim));
					LogUtil.e("【短信接受情况】" + jsonResult.getString("result"));
					Util.showMsg(UiUtils.getContext(), jsonResult.getString("result"));
					// A missing status unboxes null and throws, which falls into the catch below
					// and restores the button.
					Boolean smsFlag = jsonResult.getBoolean("status");
					if (!smsFlag) {
						btnReceiveValidataCode.setEnabled(true);
						btnReceiveValidataCode.setText("获取验证码");
						Util.showMsg(mContext, jsonResult.getString("externalMessage"));
					} else {
						// The time is saved only for an accepted send, so loadContent can resume
						// the lock after a restart. A refused send leaves the button usable at
						// once.
						saveTime();
						timeCount = new TimeCount(SEND_SMS_MIN_INTERVAL, 1000);
						timeCount.start();
					}
				} catch (Exception e) {
					btnReceiveValidataCode.setEnabled(true);
					btnReceiveValidataCode.setText("获取验证码");
					e.printStackTrace();
					Util.showMsg(mContext, "发送请求失败，请重试！");
				}
			}
		});
	}

	private void submitValidate() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String validateCode = etInputValidateCode.getText().toString();
		String transferData;
		try {
			// An empty input is still sent; only the server's status decides the outcome.
			dataMap.put("smsCode", validateCode);
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}
		progressDialog = new ProgressDialogDIY(mContext, "短信验证中...");
		// This request builds HttpUtils with 180000, while the send request uses the default
		// constructor.
		http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(10000L);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		http.send(HttpRequest.HttpMethod.POST, serverUrl + smsValidateUri, params, new RequestCallBack<String>() {

			public void onStart() {
				progressDialog.show();
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onFailure(HttpException error, String msg) {
				RegisterAndLoginSMSValidateActivity.this.progressDialog.dismiss();
				LogUtil.d(msg);
				Util.showMsg(mContext, "请求失败，请重试！");
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				RegisterAndLoginSMSValidateActivity.this.progressDialog.dismiss();
				try {
					String result = JSON.parseObject(responseInfo.result).getString("data");
					result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
					JSONObject jsonResult = JSON.parseObject(result);
					LogUtil.e("【短信校验情况】" + result);
					Boolean smsFlag = jsonResult.getBoolean("status");
					// On a false status the server's externalMessage is shown and the screen stays
					// open for another try.
					if (!smsFlag) {
						Util.showMsg(mContext, jsonResult.getString("externalMessage"));
					} else {
						toIndexActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "发送信息失败，请重试！");
				}
			}
		});
	}

	/**
	 * Finishing after starting IndexActivity means Back does not return to the SMS screen.
	 */
	protected void toIndexActivity() {
		Intent intent = new Intent(mContext, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns 0 when no send time was ever saved, which loadContent treats as no pending wait.
	 */
	private long getTime() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("SHARED_PREFERENCES_LOGIN", Context.MODE_PRIVATE);
		return sharedPreferences.getLong("login_sms_time", 0);
	}

	private void saveTime() {
		SharedPreferences sp = mContext.getSharedPreferences("SHARED_PREFERENCES_LOGIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("login_sms_time", System.currentTimeMillis());
		// commit writes synchronously, so the time is stored before the countdown starts.
		editor.commit();
	}

	/**
	 * Countdown bound to btnReceiveValidataCode. Each tick disables the button and shows the
	 * seconds left, and the end re-enables it.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发 
			btnReceiveValidataCode.setEnabled(true);
			btnReceiveValidataCode.setText("获取验证码");
			// From here on, taps on the button no longer go through the activity's onClick. This
			// listener first shows the 60-second label and disables the button, then sends;
			// receiveSmsValidateCheck re-enables the button if the send fails.
			btnReceiveValidataCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimeCount.this.onTick(SEND_SMS_MIN_INTERVAL);
					receiveSmsValidateCheck();
				}
			});
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示 

			btnReceiveValidataCode.setEnabled(false);
			// Integer division shows whole seconds, e.g. 40999 ms is displayed as 40.
			btnReceiveValidataCode.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}
