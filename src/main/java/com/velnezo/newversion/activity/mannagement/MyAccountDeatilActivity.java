/*
 * Shows the logged-in user's account funds. On creation it reads the transfer keys and login id
 * from SharedPreferences and POSTs the id to the account-info address. The encrypted reply under
 * data is decrypted with the same keys. Its result object supplies the balance, brokerage, profit,
 * freeze and cash values for five TextViews. A ProgressDialog covers the request and is dismissed
 * on both failure and success.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

public class MyAccountDeatilActivity extends Activity{
	private TextView tvUserName,tvAccountBalance,tvAccountBrokerage,
	tvAccountProfit,tvAccountFreeze,tvAccountCount,tvTitle;
	/**服务器地址*/
	private String serverUrl,
	/**查询账户资金请求Uri*/
	checkAccountInfoUri,
	signKeyTrim,
	encryptKeyTrim;
	private ProgressDialog progressDialog;
	/**HttpUtils的实例化对象*/
	private HttpUtils http;
	private Context mContext;
	/**获取本地的SharedPreferences对象*/
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount_detail);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		mContext = this;
		//获取本地应用程序共享SharedPreferences
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		// Read once here, before the request, and reused to decrypt the reply. Either may be null
		// if nothing was stored.
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		// intiView must run first, since it sets the server address and URI that getUserInfo
		// joins.
		intiView();
		getUserInfo();
		
	}
	private void intiView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("账户资金");
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvAccountBalance =(TextView) findViewById(R.id.tv_account_balance);
		tvAccountBrokerage =(TextView) findViewById(R.id.tv_account_brokerage);
		tvAccountProfit =(TextView) findViewById(R.id.tv_account_profit);
		tvAccountFreeze =(TextView) findViewById(R.id.tv_account_freeze);
		tvAccountCount =(TextView) findViewById(R.id.tv_account_count);
		//获取服务器地址和用户信息请求
		serverUrl = getString(R.string.server_url);
		checkAccountInfoUri = getString(R.string.check_account_info_uri);
	}
	/**
	 * 获得用户信息
	 */
	private void getUserInfo() {
		String loginId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("查询中...");
		progressDialog.setCanceledOnTouchOutside(false);
		// Passes 1000 * 180 ms, that is 3 minutes, to the HttpUtils constructor.
		http = new HttpUtils(1000 * 180);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		http.configCurrentHttpCacheExpiry(10 * 1000);
		RequestParams params = new RequestParams();
		//获取登陆时的id
		params.addBodyParameter("id", loginId);
		http.send(HttpRequest.HttpMethod.POST,
				serverUrl + checkAccountInfoUri,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						//消息提示
						Util.showMsg(mContext, "网络连接不稳定，请检查!");
						return;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						try {
							// The outer JSON holds the encrypted payload under data. After
							// decryption, the payload's result entry is itself JSON text holding
							// the figures.
							String data = JSON.parseObject(responseInfo.result).getString("data");
							String result = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
							result = JSON.parseObject(result).getString("result");
							// A missing result entry gives null and a retry message, and the
							// TextViews keep whatever the layout gave them.
							if (result==null) {
								Util.showMsg(mContext, "数据获取失败,请重试...");
							} else {
								LogUtil.e("【账户信息】===测试--" + result);
								//获取返回的数据
								String balance = JSON.parseObject(result).getString(
										"balance");
								String profit = JSON.parseObject(result).getString(
										"profit");
								String freeze = JSON.parseObject(result).getString(
										"freeze");
								String cash = JSON.parseObject(result).getString("cash");
								String brokerage = JSON.parseObject(result).getString(
										"brokerage");
								JSON.parseObject(result)
										.getString("allowBrokerage");
								JSON.parseObject(result)
										.getString("allowProfit");
								//设置数据
								tvAccountBalance.setText(balance);
								tvAccountBrokerage.setText(brokerage);
								tvAccountProfit.setText(profit);
								tvAccountFreeze.setText(freeze);
								tvAccountCount.setText(cash);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse or decrypt exception shows the same retry message as a
							// missing result.
							Util.showMsg(mContext, "数据获取失败,请重试...");
							return;
						}
					}
				});
	}
}
