/*
 * Lets a user set a new login password: the mobile, login name and operator name arrive as intent
 * extras, while the operator id and two transfer keys come from the private preferences file.
 * Pressing confirm checks both entries for presence, a length of 6 to 16, and equality. The
 * password is then MD5-hashed, put into a JSON map, run through AppEncryptUtil with the stored
 * keys, and posted together with the operator id. The response's data field is decrypted with the
 * same keys; a true status shows the server's result text and goes to SplashActivity, and
 * otherwise the server's external message is shown.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassWdAndChangeActivity extends Activity implements
		View.OnClickListener {
	private String serverUrl;
	private String smsValidateResetLoginPasswordUri;
	private RelativeLayout confrim, layoutPrevious;
	private EditText etNewPassword, etConfrimPassword;
	private ImageView ivDelete1, ivDelete2;
	private Context mContext;
	private ProgressDialog progressDialog;
	private HttpUtils http;
	private String mobile, loginName, operatorName, operateId, signKeyTrim,
			encryptKeyTrim;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// Each key read below is null when the preferences have no entry, and it is passed
		// unchanged into the encrypt and decrypt calls.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS",
				MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(
				AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		initView();
		// getData fills the fields that submitChangePassword later puts into the request map, and
		// onCreate finishes before any click can reach it.
		getData();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("修改登录密码");

		serverUrl = getString(R.string.server_url);
		smsValidateResetLoginPasswordUri = getString(R.string.process_notlogin_sms_validate_reset_login_password_uri);
		confrim = (RelativeLayout) findViewById(R.id.confrim);
		layoutPrevious = (RelativeLayout) findViewById(R.id.layout_previous);
		// The previous-step layout is hidden, and only the confirm view gets a click listener on
		// this screen.
		layoutPrevious.setVisibility(View.GONE);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		ivDelete1 = (ImageView) findViewById(R.id.iv_delete_et1);
		etConfrimPassword = (EditText) findViewById(R.id.et_new_password_confirm);
		ivDelete2 = (ImageView) findViewById(R.id.iv_delete_et2);
		// Pairs each password field with its delete icon through Util.WatchTextChanged.
		WatchEditTextChanged();
		confrim.setOnClickListener(this);
	}

	private void getData() {
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		loginName = intent.getStringExtra("loginName");
		operatorName = intent.getStringExtra("operatorName");
		mobile = intent.getStringExtra("mobile");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confrim:
			submitChangePassword();// 提交修改密码
			break;
		default:
			break;
		}
	}

	private void submitChangePassword() {
		String newLoginPassword = etNewPassword.getText().toString();
		String newLoginPasswordConfrim = etConfrimPassword.getText()
				.toString();
		// The checks run in order and stop at the first failure, so a blank field is reported
		// before length or match; for example, "12345" typed twice fails the 6-character minimum
		// before equality is tested.
		if (LangUtil.isBlank(newLoginPassword)) {
			Util.showMsg(mContext, "新密码不能为空");
		} else if (LangUtil.isBlank(newLoginPasswordConfrim)) {
			Util.showMsg(mContext, "密码确认不能为空");
		} else if (newLoginPassword.length() < 6
				|| newLoginPasswordConfrim.length() < 6) {
			Toast.makeText(mContext, "新登录密码长度不能小于6位",
					Toast.LENGTH_LONG).show();
		} else if (newLoginPassword.length() > 16
				|| newLoginPasswordConfrim.length() > 16) {
			Toast.makeText(mContext, "新登录密码长度不能大于16位",
					Toast.LENGTH_LONG).show();
		} else if (!newLoginPassword.equals(newLoginPasswordConfrim)) {
			Toast.makeText(mContext, "密码需保持一样", Toast.LENGTH_LONG)
					.show();
		} else {
			String md5Encrypt;
			try {
				// Only this digest goes into the request map, not the typed password.
				md5Encrypt = MD5Coder.md5(newLoginPassword);
			} catch (Exception e1) {
				e1.printStackTrace();
				Util.showMsg(mContext, "系统兼容性出现异常");
				// Returning here stops the submission before any network object is created.
				return;
			}
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("mobile", mobile);
			dataMap.put("loginName", loginName);
			dataMap.put("operatorName", operatorName);
			dataMap.put("loginPassword", md5Encrypt);
			LogUtil.e("【修改登录密码==信息:】" + mobile + "==" + loginName + "=="
					+ operatorName);
			String transferData;
			try {
				// The whole map is serialized to JSON and passed with both stored keys; the same
				// key pair decrypts the response below.
				transferData = AppEncryptUtil.encryptRequestData(
						JSON.toJSONString(dataMap), encryptKeyTrim,
						signKeyTrim);
			} catch (Exception e) {
				e.printStackTrace();
				Util.showMsg(mContext, "系统处理出现异常，请重试！");
				return;
			}
			// A null result without an exception is a separate failure, and it also stops before
			// the request.
			if (transferData == null) {
				Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
				return;
			}
			progressDialog = new ProgressDialog(mContext);
			// A new dialog is built for each submit, and touching outside it does not close it
			// while the request runs.
			progressDialog.setCanceledOnTouchOutside(false);
			http = new HttpUtils();
			// The shared AppConfig.COOKIE_STORE is used, so cookies held there from other requests
			// go along with this one.
			http.configCookieStore(AppConfig.COOKIE_STORE);
			// The xUtils cache expiry is given in milliseconds, so 10000 means 10 seconds.
			http.configCurrentHttpCacheExpiry(10000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			// The operator id goes as a plain body parameter next to the encrypted payload.
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST, serverUrl
					+ smsValidateResetLoginPasswordUri, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// The dialog is shown when the request starts, and both onFailure and
							// onSuccess dismiss it before doing anything else.
							progressDialog.setMessage("信息校验中...");
							progressDialog.show();
						}

						@Override
						public void onLoading(long total,
								long current, boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException arg0,
								String arg1) {
							progressDialog.dismiss();
							Util.showMsg(mContext, "连接失败.");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtil.e("【重置密码==请求成功】"
									+ responseInfo.result);
							progressDialog.dismiss();
							try {
								// The response body is JSON whose "data" field holds the encrypted
								// payload, which is decrypted and then parsed again as JSON.
								String result = JSON.parseObject(
										responseInfo.result).getString("data");
								result = AppEncryptUtil
										.decryptResponseData(result,
												encryptKeyTrim,
												signKeyTrim);
								LogUtil.e("【修改登录密码验证==】" + result);
								JSONObject jsonResult = JSON
										.parseObject(result);
								Boolean flag = jsonResult
										.getBoolean("status");
								// Any exception from parsing, decrypting or reading the status
								// lands in the catch below and shows the generic retry message.
								if (!flag) {
									Util.showMsg(
											mContext,
											jsonResult
													.getString("externalMessage"));
								} else {
									Util.showMsg(
											mContext,
											jsonResult.getString("result"));
									toSplashActivity();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Util.showMsg(mContext, "系统处理出现异常，请重试！");
							}
						}
					});
		}
	}

	// 监听输入框中删除键的显示消失
	private void WatchEditTextChanged() {
		Util.WatchTextChanged(this, etNewPassword, ivDelete1);
		Util.WatchTextChanged(this, etConfrimPassword, ivDelete2);
	}

	private void toSplashActivity() {
		Intent intent = new Intent(mContext, SplashActivity.class);
		startActivity(intent);
		// Calling finish removes this screen from the back stack, so Back from the splash screen
		// does not return here.
		finish();
	}
}
