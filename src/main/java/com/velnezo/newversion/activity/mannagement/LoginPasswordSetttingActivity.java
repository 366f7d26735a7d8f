/*
 * Lets the user change the login password. The three fields are checked on the device, then the
 * old and new passwords are MD5-hashed, wrapped as JSON and encrypted with keys read from
 * SharedPreferences. The result is POSTed with the stored login id. The reply is decrypted, and
 * its status field picks between showing the server's message and a success dialog. On success a
 * timer counts down and posts message 0 to the main-thread Handler, which closes the dialog and
 * finishes the activity. onCreate builds the dialog and handler before initView attaches the click
 * listener that uses them.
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

/**
 * 登录密码修改
 */
public class LoginPasswordSetttingActivity extends Activity{
	private EditText etPreviousPassword,etNewPassword,etConfrimPassword; 
	private ImageView ivDelete,ivDelete1,ivDelete2;
	private RelativeLayout confrim;
	/** 原密码 */
	private String previousLoginPassoword,
	/**  新密码 */
	newLoginPassword,
	/**  新密码确认 */
	newLoginPasswordConfrim,
	/** 登录id */
	operateId,
	/**服务器地址*/
	serverUrl,
	/**修改登录密码Uri*/
	changeLoginPasswordUri,
	signKeyTrim,
	encryptKeyTrim;
	private Handler handler;
	private AlertDialog dialog;
	private Context mContext;
	private HttpUtils http;
	private ProgressDialogDIY progressDialog;
	/**获取本地的SharedPreferences对象*/
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		// Created once and reused by showConfrimDialog, which replaces its content view each time
		// it is shown.
		dialog=builder.create();
		// Runs on the main thread. The Timer thread posts here rather than touching the dialog
		// itself, and only what == 0 closes the dialog and the activity.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dialog.dismiss();
					finish();
				}
			};
		};
		initView();
	}
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.login_password_setting);
		confrim =(RelativeLayout) findViewById(R.id.confrim);
		etPreviousPassword =(EditText) findViewById(R.id.et_previous_password);
		ivDelete =(ImageView) findViewById(R.id.iv_delete_et);
		etNewPassword =(EditText) findViewById(R.id.et_new_password);
		ivDelete1 =(ImageView) findViewById(R.id.iv_delete_et1);
		etConfrimPassword =(EditText) findViewById(R.id.et_new_password_confirm);
		ivDelete2 =(ImageView) findViewById(R.id.iv_delete_et2);
		//获得服务器地址和修改登录密码地址
		serverUrl = getString(R.string.server_url);
		changeLoginPasswordUri = getString(R.string.change_login_password_uri);
		WatchEditTextChanged();
		// Must run after the views and URLs above are set, since the click listener reads them.
		SubmitChangePassword();
	}
	/**
	 * 设置编辑框监听
	 */
	private void WatchEditTextChanged() {
		Util.WatchTextChanged(this, etPreviousPassword, ivDelete);
		Util.WatchTextChanged(this, etNewPassword, ivDelete1);
		Util.WatchTextChanged(this, etConfrimPassword, ivDelete2);
	}
	/**
	 * 点击确定时触发事件
	 */
	private void SubmitChangePassword() {
		//获取本地应用程序共享SharedPreferences
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Read fresh on every click. The two fields are later overwritten with their
				// hashes, so a retry hashes the raw text again rather than hashing a hash.
				previousLoginPassoword = etPreviousPassword.getText().toString();
				newLoginPassword = etNewPassword.getText().toString();
				newLoginPasswordConfrim = etConfrimPassword.getText().toString();
				//非空校验
				if(LangUtil.isBlank(previousLoginPassoword))
				{
					Util.showMsg(mContext, "原始密码不能为空");
					return;
				}
				if(LangUtil.isBlank(newLoginPassword))
				{
					Util.showMsg(mContext, "新密码不能为空");
					return;
				}
				if(LangUtil.isBlank(newLoginPasswordConfrim))
				{
					Util.showMsg(mContext, "密码确认不能为空");
					return;
				}
				//密码长度校验（密码最短6位最长16位）
				if(newLoginPassword.length()<6 || newLoginPasswordConfrim.length()<6){
					Util.showMsg(mContext, "新登录密码长度不能小于6位");
					return;
				}
				if(newLoginPassword.length()>16 || newLoginPasswordConfrim.length()>16){
					Util.showMsg(mContext, "新登录密码长度不能大于16位");
					return;
				}
				//新密码是否和原密码一致？
				if(previousLoginPassoword.equals(newLoginPassword))
				{
					Util.showMsg(mContext, "新登录密码不能和原登录密码相同");
					return;
				}
				//新密码一致性校验
				if(!newLoginPassword.equals(newLoginPasswordConfrim)){    
					Util.showMsg(mContext, "修改密码需保持一致");
					return;
				}
				//MD5加密
				try {
					// Only the old and new passwords are hashed. The confirmation serves only the
					// checks above.
					previousLoginPassoword = MD5Coder.md5(previousLoginPassoword);
					newLoginPassword = MD5Coder.md5(newLoginPassword);
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "系统兼容性出现异常");
					return;
				}
				Map<String, Object> dataMap = new HashMap<String,Object>();
				// The login id and both keys are read at click time, so values stored after this
				// screen opened are used. Any of them may be null if absent.
				operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
				encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
				signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
				dataMap.put("oldLoginPassword", previousLoginPassoword);
				dataMap.put("newLoginPassword", newLoginPassword);
				String transferData = null;
				try {
					transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap),
							encryptKeyTrim, signKeyTrim);
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "系统处理出现异常，请重试！");
					return;
				}
				//当转入数据出现异常
				if(transferData == null){
					Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
					return;
				}
				// A new dialog and HttpUtils are built on each click. Touching outside cannot
				// cancel the dialog, so it stays until onFailure or onSuccess dismisses it.
				progressDialog = new ProgressDialogDIY(mContext, "请求中...");
				progressDialog.setCanceledOnTouchOutside(false);
				http = new HttpUtils();
				http.configCookieStore(AppConfig.COOKIE_STORE);
				// Cache expiry is set to 10 * 1000 ms, that is 10 seconds.
				http.configCurrentHttpCacheExpiry(10 * 1000);
				RequestParams params = new RequestParams();
				params.addBodyParameter("data", transferData);
				params.addBodyParameter("id", operateId);
				http.send(HttpRequest.HttpMethod.POST,
						serverUrl + changeLoginPasswordUri,
						params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								progressDialog.dismiss();
								Util.showMsg(mContext, "连接失败.");
								return;
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
									progressDialog.dismiss();
									try {
										// The reply envelope carries an encrypted string under
										// data. It is decrypted with the same keys used to encrypt
										// the request, then its status picks the branch.
										String data = JSON.parseObject(responseInfo.result).getString("data");
										data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
										LogUtil.e("【修改登录密码验证==】"+data);
										JSONObject jsonResult = JSON.parseObject(data);
										Boolean flag = jsonResult.getBoolean("status");
										// When status is false, the server's externalMessage is
										// shown and the screen stays open for another try.
										if (!flag) {
											//消息提示
											Util.showMsg(mContext, jsonResult.getString("externalMessage"));
											return;
										} else {
											showConfrimDialog();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Any parse or decrypt error ends here with a generic
										// retry message.
										Util.showMsg(mContext, "系统处理出现异常，请重试！");
									}
								}
						});
			}

		});
	}
	/**
	 * 点击确定之后弹出提示框
	 */
	private void showConfrimDialog() {
		// The true argument makes this a daemon timer. It is cancelled from inside its own task
		// once the count reaches zero.
		final Timer time=new Timer(true);
		View view=View.inflate(this, R.layout.dialog_password_confrim, null);
		// Replaces the dialog's content with the inflated view, with zero padding on every side.
		dialog.setView(view,0, 0, 0, 0);
		TextView back =(TextView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only hides the dialog. The countdown keeps running and still finishes the
				// activity.
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		 TimerTask tt=new TimerTask() {
            // The first run, after 1 s, sets this to 2, then 1, then 0 at about 3 s. At 0 the
            // message is sent once and the timer stops.
            int countTime=3;
            @Override
            public void run() {
            	countTime--;
                if(countTime==0){
                	//倒计时结束后关闭提示框并退出当前页面
                    Message msg=new Message();
                    // countTime is 0 here, which matches the what == 0 check in the handler.
                    msg.what=countTime;
                    handler.sendMessage(msg);
                    time.cancel();
                }
            }
        };
        time.schedule(tt, 1000, 1000);
	}

}
