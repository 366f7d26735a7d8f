/*
 * Collects a trade password for a bank-card payment, hashes it with MD5 and either sends the user
 * to SMS validation or posts an encrypted payment request. onCreate reads the login id and the two
 * transfer keys from shared preferences, then getData loads the intent extras for the payment type
 * and initView resolves the endpoint strings. finishPayMethod needs all of these. It builds a
 * parameter map, encrypts and signs its JSON, and posts it with xUtils. The callback decrypts the
 * reply and opens the success screen or shows the server's message. Every outcome finishes this
 * activity.
 */
package com.velnezo.newversion.activity.dealpassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.CommonSMSValidateActivity;
import com.velnezo.newversion.activity.virtual.rechargeresult.BankingSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本卡支付输入交易密码
 */

public class BankingInputDealPassword extends Activity implements View.OnClickListener {
	/**
	 * Created anew for each payment attempt in finishPayMethod.
	 */
	private HttpUtils http;
	private Context mContext;
	/**
	 * Login id, sent as the plain "id" body parameter next to the encrypted data.
	 */
	private String operatedId;
	private ProgressDialog progressDialog;
	private RelativeLayout finishPay;
	private EditText etInputDealPassword;
	private ImageView ivCancleOrder;
	private TextView[] tvList;
	private ArrayList<Map<String, String>> valueList;
	private int currentIndex =-1;
	
	
	/**
	 * Base address; payUrl is appended to it once the payment type has chosen an endpoint.
	 */
	private String serverUrl;
	private String offlineBankingPayforUri;
	private String universalBankingPayforUri;
	private String payUrl;
	private SharedPreferences sp;
	// 加密密钥
	private String encryptKeyTrim;
	
	// 签名密钥
	private String signKeyTrim;
	private String bankName;
	private String customerName;
	private String bankCard;
	private String money;
	private String type;
	private String strPassword;
	private TextView tvForget;
	private String token;
	/**
	 * For type "1", the value "1" routes the payment to the SMS validation screen instead of
	 * posting from here.
	 */
	private String turnToFlag;
	private String remark;
	private String bankId;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_inputdealpassword);

		ExitApplication.getInstance().addActivity(this);
		
		mContext = this;
		// The login id and both keys come from this private preferences file. A missing key yields
		// null, which is passed on to the encrypt and decrypt calls unchanged.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operatedId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);//加密秘钥
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);//签名秘钥
	
		getData();
		initView();
		//切换软键盘
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Toggles the soft keyboard so it is shown for the password field that initView focuses.
	    if (im.isActive()) {
	        im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	
	private void getData() {
		Intent paramIntent = getIntent();
		// Only "1" and "2" load extras. equals is called on the value, so callers must always
		// supply the "type" extra, and for "1" also "turnToFlag".
		type = paramIntent.getStringExtra("type");
		//type==1表示通联存款
		if(type.equals("1")) {
			bankName = paramIntent.getStringExtra("bankName");
			customerName = paramIntent.getStringExtra("customerName");
			bankCard = paramIntent.getStringExtra("bankCard");
			money = paramIntent.getStringExtra("money");
			token = paramIntent.getStringExtra("token");
			turnToFlag = paramIntent.getStringExtra("turnToFlag");
			LogUtil.e("通联存款短信验证turnToFlag---------"+ turnToFlag);
		} else if(type.equals("2")) {
			bankName = paramIntent.getStringExtra("bankName");
			customerName = paramIntent.getStringExtra("customerName");
			bankCard = paramIntent.getStringExtra("bankCard");
			bankId = paramIntent.getStringExtra("bankId");
			money = paramIntent.getStringExtra("money");
			token = paramIntent.getStringExtra("token");	
			remark = paramIntent.getStringExtra("remark");	
		}
		

		
	}


	/**
	 * Resolves the endpoint strings that finishPayMethod later joins to serverUrl.
	 */
	private void initView() {
		finishPay = (RelativeLayout) findViewById(R.id.finish_pay);

		ivCancleOrder = (ImageView) findViewById(R.id.iv_cancle_order_pay);
		
		serverUrl = getString(R.string.server_url);
		universalBankingPayforUri = getString(R.string.process_universal_banking_pay_uri);
		offlineBankingPayforUri = getString(R.string.process_offline_banking_pay_uri);
		
		etInputDealPassword = (EditText) findViewById(R.id.et_inputdealpassword);
		etInputDealPassword.requestFocus();
		ivCancleOrder.setOnClickListener(this);
		finishPay.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancelling closes the screen without sending any request.
		case R.id.iv_cancle_order_pay:
			finish();
			
			break;
			
		case R.id.finish_pay:
			
			finishPayMethod();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Validates the password, hashes it, and then takes one of three paths: the SMS screen (type
	 * "1", flag "1"), the universal endpoint (other type "1"), or the offline endpoint (type "2").
	 */
	public void finishPayMethod(){
		
		if (LangUtil.isBlank(etInputDealPassword.getText().toString())) {
			Util.showMsg(mContext, "密码不能为空");
			return;
		} else {
			String strPassword = etInputDealPassword.getText().toString();
			progressDialog = new ProgressDialog(BankingInputDealPassword.this);
			progressDialog.setMessage("支付中...");
			
			String mdStrPassword;
			try {
				// Only the MD5 hash leaves this method. If hashing throws, the user is told to
				// retry and nothing is sent.
				mdStrPassword = MD5Coder.md5(strPassword);
			} catch (Exception e1) {
				e1.printStackTrace();
				Util.showMsg(BankingInputDealPassword.this, "加密失败，请重试！");
				return;
			}
			Map<String, Object> dataMap = new HashMap<String, Object>();
			if(type.equals("1")) {
				// The hashed password travels as the "payPassword" extra. Finishing here keeps
				// Back from returning to the password screen.
				if(turnToFlag.equals("1")) {//直接进入短信验证界面
					Intent intent = new Intent(BankingInputDealPassword.this, CommonSMSValidateActivity.class);
					intent.putExtra("bankName", bankName);
					intent.putExtra("customerName", customerName);
					intent.putExtra("bankCard", bankCard);
					intent.putExtra("money", money);
					intent.putExtra("payPassword", mdStrPassword);
					intent.putExtra("token", token);
					intent.putExtra("type","1");	
					
					// 转入银行卡支付的短信验证界面
					startActivity(intent);
					finish();	
					return;
				} else {
					// 构造参数
					dataMap.put("bankName", bankName);
					dataMap.put("customerName", customerName);
					dataMap.put("bankCard", bankCard);
					dataMap.put("money", money);
					dataMap.put("payPassword", mdStrPassword);
					dataMap.put("token", token);
					// Type "1" without the SMS flag posts the same fields that would have gone to
					// the SMS screen.
					payUrl = universalBankingPayforUri;
				}
			} else if(type.equals("2")){
				
				dataMap.put("bankName",bankName);
				dataMap.put("customerName", customerName);
				dataMap.put("bankCard", bankCard);
				dataMap.put("bankId", bankId);
				dataMap.put("money", money);
				dataMap.put("remark", remark);
				dataMap.put("payPassword", mdStrPassword);
				dataMap.put("token", token);
				// Type "2" also carries bankId and remark, and goes to the offline endpoint.
				payUrl = offlineBankingPayforUri;
			}
			
			
			
			
			// 数据加密处理
			String transferData = null;
			try {
				// The map is serialized to JSON and then encrypted and signed with the two keys
				// read in onCreate. Any exception aborts before a request is made.
				transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
			} catch (Exception e) {
				e.printStackTrace();
				Util.showMsg(BankingInputDealPassword.this, "系统出现异常，请重试！");
				return;
			}

			// A null result means no encrypted payload could be produced, so the request is not
			// sent.
			if (transferData == null) {
				Util.showMsg(BankingInputDealPassword.this, "系统数据被破坏,请打开应用！");
				return;
			}


			http = new HttpUtils();
			
			// Uses the app-wide cookie store, so the request carries the session cookies held
			// there.
			http.configCookieStore(AppConfig.COOKIE_STORE);
			// 1 * 10 * 1000 = 10000 ms, a ten-second cache expiry.
			http.configCurrentHttpCacheExpiry(1 * 10 * 1000);
			
			RequestParams params = new RequestParams();// 添加请求参数
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operatedId);
			

			// The endpoint is serverUrl with payUrl appended. For type "2" this is serverUrl +
			// offlineBankingPayforUri.
			http.send(HttpRequest.HttpMethod.POST, serverUrl + payUrl, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					progressDialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.d(msg);
					progressDialog.dismiss();
					// A transport failure closes the screen, so the user must start the payment
					// again.
					finish();
					Util.showMsg(BankingInputDealPassword.this, "支付失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						progressDialog.dismiss();
						// The reply is a JSON envelope whose "data" field holds the encrypted
						// payload. It is decrypted with the same key pair used for the request.
						String data = JSON.parseObject(response.result).getString("data");
						// 解密数据
						data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
						LogUtil.e("【支付返回data】" + data);
						
						String resultCode = JSON.parseObject(data).getString("result");
						// Only status decides the outcome; result is used for logging alone.
						Boolean status = JSON.parseObject(data).getBoolean("status");
						
						// When status is false, the server's externalMessage is shown to the user
						// before the screen closes.
						if (!status) {
							String errorContent = JSON.parseObject(data).getString("externalMessage");
							Util.showMsg(BankingInputDealPassword.this, errorContent);
							finish();							
							return;
						} else {
							LogUtil.e("【存款成功】===" + resultCode);
							Util.showMsg(BankingInputDealPassword.this, "存款成功");
							// Passes money and type on so the success screen can show the amount
							// for this payment kind.
							Intent intent = new Intent(mContext, BankingSuccessActivity.class);
							intent.putExtra("money", money);
							intent.putExtra("type", type);
							startActivity(intent);
							finish();						
						}	
					} catch (Exception e) {
						e.printStackTrace();
						finish();
						Util.showMsg(BankingInputDealPassword.this, "支付失败");
					}
				
					
				
				}

			});

		}
	}
	
}
