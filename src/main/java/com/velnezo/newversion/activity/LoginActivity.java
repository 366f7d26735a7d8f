/*
 * Signs a user in: it checks the typed account and password, MD5-hashes the password, encrypts a
 * JSON payload with two keys held in shared preferences, and POSTs it with a stored login id to
 * the server's login URI. The response is read as a type/data pair; data is decrypted when type is
 * "cipher", then passed to doLoginReVaildate. That method stores the returned id back under the
 * same preference key and keeps the whole response in AppConfig. It then opens SMS validation or
 * the index screen. The keys and id are read only in onCreate, so they must be in preferences
 * before this screen opens.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.velnezo.newversion.account.entity.UserInfo;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity{
	
	private RelativeLayout submitLogin;
	private TextView tvForgetPassword;
	private EditText etAccount,etPassword;
	private ImageView ivDelete,ivDelete1;
	
	private Context mContext;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	
	/**
	 * Encryption and signing keys; both are passed to every encrypt and decrypt call and are null
	 * if never saved.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	/**
	 * Sent as the "id" body field; saveOperateId updates preferences but not this field, so a
	 * second try on the same screen still sends the value read at start.
	 */
	private String loginId;
	
	private String operateId;
	
	private HttpUtils http;
	private String account;//登录接口用户输入的账户
	private String password;//登录接口用户输入的登录密码
	private String serverUrl;//服务器路径
	private String loginUri;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_login);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		mContext = this;
		// Same file name as saveOperateId, so the id saved after login is what the next onCreate
		// reads here.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", MODE_PRIVATE);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		loginId = sp.getString(AppConfig.KEY_LOGIN_ID,null);
		
		initAnimation();
		initView();
	}
	private void initAnimation(){
		overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
	}
	private void initView(){
		TextView staticText  = (TextView) findViewById(R.id.tvTitle);
		staticText.setText("登录");
		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);
		ivDelete1 = (ImageView) findViewById(R.id.iv_delete_et1);
		submitLogin = (RelativeLayout) findViewById(R.id.submit_login);
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		// Request URL is serverUrl followed directly by loginUri, with no separator added.
		serverUrl = getString(R.string.server_url);
		loginUri = getString(R.string.login_uri);
		
		WatchEditTextChanged();
		LoginApp();
		forgetPassword();
	}
	
	/**
	 * 应用登录
	 */
	private void LoginApp(){
		//登录点击事件
		submitLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time so each tap validates the current text.
				account = etAccount.getText().toString();
				password = etPassword.getText().toString();
				
				// Checks run in order and only the first failure is shown: a 21-character account
				// with an empty password reports the empty password first.
				if (LangUtil.isBlank(account)) {
					Util.showMsg(mContext, "用户名不能为空");
				}else if (LangUtil.isBlank(password)) {
					Util.showMsg(mContext, "登录密码不能为空");
				}else if (account.length() > 20) {
					Util.showMsg(mContext, "登录账号长度不能超过20");
				}else if (password.length() > 20) {
					Util.showMsg(mContext, "登录密码长度不能超过20");
				}else {
					//MD5加密
					String md5Pwd = null;
					try {
						md5Pwd = MD5Coder.md5(password);
					} catch (Exception e1) {
						Util.showMsg(mContext, "系统处理出现异常，请重试！");
					}
					//拼接请求数据并加密
					String transferData = null;
					// Payload {"loginName":…, "loginPassword":<md5>} is serialized to JSON, then
					// encrypted and signed with the two preference keys.
					try {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("loginName", account);
						dataMap.put("loginPassword", md5Pwd);
						transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
					} catch (Exception e) {
						e.printStackTrace();
						Util.showMsg(mContext, "系统处理出现异常，请重试！");
					}
					// Null here means encryption threw, so no request is sent.
					if (transferData == null) {
						Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
					}else {
						//登录验证
						progressDialog = new ProgressDialog(mContext);
						progressDialog.setMessage("登录中...");
						progressDialog.setCanceledOnTouchOutside(false);
						// Timeout in milliseconds: 180000 ms = 180 s = 3 minutes.
						http = new HttpUtils(180000);//设置连接超时3分钟
						
						// Shared cookie store, so session cookies from login go along with later
						// requests using the same store.
						http.configCookieStore(AppConfig.COOKIE_STORE);
						// Cached responses expire after 10000 ms, i.e. 10 seconds.
						http.configCurrentHttpCacheExpiry(10000L);
						RequestParams params = new RequestParams();
						params.addBodyParameter("data", transferData);
						params.addBodyParameter("id", loginId);
						http.send(HttpRequest.HttpMethod.POST, serverUrl+loginUri, params, new RequestCallBack<String>() {
							
							@Override
							public void onStart() {
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {}

							@Override
							public void onFailure(HttpException arg0, String msg) {
								LogUtil.e("登录连接失败=="+msg);
								progressDialog.dismiss();
								Util.showMsg(mContext, "网络连接不稳定，请重试!");
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								progressDialog.dismiss();
								
								try {
									LogUtil.e("【登录成功后数据type:】"+JSON.parseObject(responseInfo.result).getString("type"));
									LogUtil.e("【登录成功后数据data:】"+JSON.parseObject(responseInfo.result).getString("data"));
									String type = JSON.parseObject(responseInfo.result).getString("type");
									String data = JSON.parseObject(responseInfo.result).getString("data");
									//解密data数据
									if (type.equals("cipher")) {
										data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
									}
									doLoginReVaildate(JSON.parseObject(data));
								} catch (final Exception e) {
									e.printStackTrace();
									Thread t = new Thread() {
										@Override
										public void run() {
											Message msg = Message.obtain();
											msg.what = 1;
											handler.sendMessage(msg);
										}
									};
									t.start();
									Util.showMsg(mContext, "验证信息失败，请重试");
								}
							}
						});
					}
				}
			}
		});
	 }
	
	/**
	 * 处理登陆成功后的数据
	 * @param jsonResult
	 * @throws Exception
	 */
	private void doLoginReVaildate(final JSONObject jsonResult)throws Exception{
		// Unboxing throws if "status" is missing; the exception reaches the caller's catch.
		Boolean loginFlag = jsonResult.getBoolean("status");
		if (!loginFlag) {
			Util.showMsg(mContext, jsonResult.getString("externalMessage"));
		}else {
			// A successful response must hold result.userInfo and result.id.
			JSONObject userJson = jsonResult.getJSONObject("result").getJSONObject("userInfo");
			UserInfo userInfo = JSON.parseObject(userJson.toJSONString(), UserInfo.class);
			operateId = jsonResult.getJSONObject("result").getString("id");
			// The id is saved before the loginName check, so it is persisted even when that check
			// fails.
			saveOperateId(operateId);
			if (userInfo.getOperator().getLoginName() != null ) {// 如果有用户数据信息
				LogUtil.e("【loginType:】"+userInfo.getOperator().getLoginType());
				// The whole response is kept in a static field for later screens.
				AppConfig.LOGINED_DATA = jsonResult;
				// loginType 1 opens SMS validation without finishing this screen, so Back returns
				// here; any other value goes to the index screen.
				if (userInfo.getOperator().getLoginType() == 1) {
					LogUtil.e("【进入短信验证:】--------------");
					Intent intent = new Intent(LoginActivity.this, RegisterAndLoginSMSValidateActivity.class);
					startActivity(intent);
				}else {
					toIndexActivity(jsonResult);
				}
			} else {
				Util.showMsg(mContext, "登录验证失败，请重试");
			}
		}
	}
	/**
	 * 验证信息成功后，跳转到“主页面”
	 */
	public void toIndexActivity(JSONObject jsonResult){
		// Finishing after the start keeps the login screen out of the back stack.
		Intent intent = new Intent(mContext, IndexActivity.class);
		startActivity(intent);
		this.finish();
	}
	/**
	 * 监听edittext，如有内容且获得焦点时显示删除按钮
	 */
	public void WatchEditTextChanged() {
		// Each input is paired with its own clear icon.
		Util.WatchTextChanged(LoginActivity.this, etAccount, ivDelete);
		Util.WatchTextChanged(LoginActivity.this, etPassword, ivDelete1);
	}
	
	/**
	 * 忘记密码时跳转
	 */
	private void forgetPassword(){
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			//点击事件
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, RetrievePasswordActivity.class));
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so what=1 from the worker thread is handled
	 * there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
			}
		};
	};
	
	/**
	 * commit writes synchronously, so the id is on disk before the next screen can read it.
	 */
	private void saveOperateId(String id){
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(AppConfig.KEY_LOGIN_ID, id);
		editor.commit();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
	
}
