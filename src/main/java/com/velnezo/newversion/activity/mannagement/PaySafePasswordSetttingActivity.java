/*
 * Lets a logged-in user change the payment password. The confirm button checks the three fields
 * and hashes the old and new passwords with MD5. It encrypts them with keys read from shared
 * preferences and POSTs them together with the login id. The reply's data field is decrypted with
 * the same keys. On success a dialog is shown, and a daemon timer sends message 0 to the
 * main-thread handler about three seconds later, which dismisses the dialog and finishes the
 * activity. onCreate builds the dialog and handler before initView registers the listener, so both
 * exist before any submit can reach them.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.ProgressDialogDIY;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PaySafePasswordSetttingActivity extends Activity {
	private RelativeLayout confrim;
	private EditText etPreviousPassword;
	private EditText etNewPassword;
	private EditText etConfrimPassword;
	private ImageView ivDelete, ivDelete1, ivDelete2;
	private Context mContext;
	/**
	 * Hold the raw field text taken on each click; the previous and new values are then replaced
	 * by their MD5 digests before sending.
	 */
	private String previousPayPassoword;
	private String newPayPassword;
	private String newPayPasswordConfrim;


	private SharedPreferences sp;
	private HttpUtils http;
	/**
	 * Keys and login id are read again from preferences on every submit, and onSuccess reuses the
	 * same keys to decrypt the reply.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	private String serverUrl;
	private String operateId;
	private String changePayPasswordUri;

	private ProgressDialogDIY progressDialog;
	/**
	 * Created once in onCreate; showConfrimDialog puts its view into it and the handler dismisses
	 * it.
	 */
	private AlertDialog dialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		// Runs on the main thread, so the timer thread only sends message 0 here and never touches
		// the dialog or activity itself.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dialog.dismiss();
					finish();
				}
			}
		};
		initView();
	}

	private void initView() {
		//设置标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.pay_password_setting);

		confrim = (RelativeLayout) findViewById(R.id.confrim);

		etPreviousPassword = (EditText) findViewById(R.id.et_previous_password);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);

		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		ivDelete1 = (ImageView) findViewById(R.id.iv_delete_et1);

		etConfrimPassword = (EditText) findViewById(R.id.et_new_password_confirm);
		ivDelete2 = (ImageView) findViewById(R.id.iv_delete_et2);

		serverUrl = getString(R.string.server_url);
		changePayPasswordUri = getString(R.string.change_pay_password_uri);

		WatchEditTextChanged();
		SubmitChangePassword();
	}

	private void WatchEditTextChanged() {
		Util.WatchTextChanged(PaySafePasswordSetttingActivity.this, etPreviousPassword, ivDelete);
		Util.WatchTextChanged(PaySafePasswordSetttingActivity.this, etNewPassword, ivDelete1);
		Util.WatchTextChanged(PaySafePasswordSetttingActivity.this, etConfrimPassword, ivDelete2);
	}

	private void SubmitChangePassword() {
		// The preferences are opened here but read only when the button is clicked, so values
		// stored after this screen opens are still used.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				previousPayPassoword = etPreviousPassword.getText().toString();
				newPayPassword = etNewPassword.getText().toString();
				newPayPasswordConfrim = etConfrimPassword.getText().toString();
				// Checks run in order and stop at the first failure, each showing its own message;
				// for example a new password of 12345 fails the minimum-length check before any
				// equality check runs.
				if (LangUtil.isBlank(previousPayPassoword)) {
					Util.showMsg(mContext, "原始密码不能为空");
				} else if (LangUtil.isBlank(newPayPassword)) {
					Util.showMsg(mContext, "新密码不能为空");
				} else if (LangUtil.isBlank(newPayPasswordConfrim)) {
					Util.showMsg(mContext, "密码确认不能为空");
				} else if (newPayPassword.length() < 6 || newPayPasswordConfrim.length() < 6) {
					Util.showMsg(mContext, "交易密码长度不能小于6位");
				} else if (newPayPassword.length() > 16 || newPayPasswordConfrim.length() > 16) {
					Util.showMsg(mContext, "交易密码长度不能大于16位");
				} else if (previousPayPassoword.equals(newPayPassword)) {
					Util.showMsg(mContext, "新密码不能和旧密码相同");
				} else if (!newPayPassword.equals(newPayPasswordConfrim)) {
					Util.showMsg(mContext, "修改密码需保持一致");
				} else {

					// Only the old and new passwords are hashed; the confirmation text was needed
					// only for the equality check above.
					try {
						previousPayPassoword = MD5Coder.md5(previousPayPassoword);
						newPayPassword = MD5Coder.md5(newPayPassword);
					} catch (Exception e1) {
						e1.printStackTrace();
						Util.showMsg(mContext, "系统兼容性出现异常");
						return;
					}

					Map<String, Object> dataMap = new HashMap<String, Object>();
					// A missing preference entry yields null here.
					operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
					encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
					signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);

					dataMap.put("oldPayPassword", previousPayPassoword);
					dataMap.put("newPayPassword", newPayPassword);

					String transferData = null;
					try {
						transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
					} catch (Exception e) {
						e.printStackTrace();
						Util.showMsg(mContext, "系统处理出现异常，请重试！");
						return;
					}
					// A null payload shows a message and sends nothing.
					if (transferData == null) {
						Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
					} else {
						//构造RequestParams
						progressDialog = new ProgressDialogDIY(mContext, "请求中...");
						progressDialog.setCanceledOnTouchOutside(false);
						http = new HttpUtils();
						http.configCookieStore(AppConfig.COOKIE_STORE);
						// Cached responses for this HttpUtils instance expire after 10000 ms.
						http.configCurrentHttpCacheExpiry(10000);

						RequestParams params = new RequestParams();
						params.addBodyParameter("data", transferData);
						// The login id is sent unencrypted next to the encrypted data parameter.
						params.addBodyParameter("id", operateId);

						http.send(HttpRequest.HttpMethod.POST, serverUrl + changePayPasswordUri, params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Util.showMsg(mContext, "连接失败.");
								progressDialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Dismissed before parsing, so it closes even if the code below
								// throws; such exceptions are only printed and the user sees no
								// message.
								progressDialog.dismiss();
								try {
									// The reply is JSON whose data field holds the encrypted
									// payload, decrypted with the same keys used for the request.
									String result = JSON.parseObject(responseInfo.result).getString("data");
									// 解密
									result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
									LogUtil.e("【修改交易密码验证==】" + result);
									JSONObject jsonResult = JSON.parseObject(result);

									// A false status shows the server's externalMessage and keeps
									// the screen open for another try.
									Boolean flag = jsonResult.getBoolean("status");
									if (!flag) {
										Util.showMsg(mContext, jsonResult.getString("externalMessage"));
									} else {
										showConfrimDialog();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		});
	}

	private void showConfrimDialog() {
		// Daemon timer, so it does not keep the process alive.
		final Timer timer = new Timer(true);
		View view = View.inflate(this, R.layout.dialog_password_confrim, null);
		dialog.setView(view, 0, 0, 0, 0);

		TextView back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only dismisses the dialog; the timer still fires and finishes the activity.
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final TimerTask timerTask = new TimerTask() {
			// Trace: ticks at 1 s, 2 s and 3 s take countTime from 3 to 2, 1 and 0; at 0 a message
			// with what 0 is sent, which matches the handler's check, and the timer is cancelled
			// so no more ticks run.
			int countTime = 3;

			@Override
			public void run() {
				--countTime;
				if (countTime == 0) {
					Message msg = new Message();
					msg.what = countTime;
					handler.sendMessage(msg);
					timer.cancel();
				}
			}
		};

		timer.schedule(timerTask, 1000, 1000);
	}
}
