/*
 * Shows the balance of a fixed-line or broadband account right after a recharge, fetched from the
 * server through an encrypted POST. onCreate reads the operator ID and the two transfer keys from
 * shared preferences. It then binds views in initView, reads the number, region and carrier codes
 * from the launching intent in getData, and calls queryPhoneNumberBalance. That order matters
 * because each step uses fields set by the one before. Tapping the check-balance row reruns the
 * query, tapping the continue row finishes the activity, and the decrypted reply is shown with the
 * account name masked.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.HashMap;
import java.util.Map;

public class PhoneFareRechargeAfterBalance extends Activity implements View.OnClickListener {
	 private TextView tvPhoneNumber;
     private TextView tvPhoneAddress;
     private TextView tvPhoneBalance;
     private RelativeLayout layoutRechargeContinue;
     private RelativeLayout layoutCheckBalance;
     /**服务器ip*/
     private String serverUrl;
     /**类型固话话费充值*/
     private String type;
     /**归属地--省市*/
     private String phoneAddressTotal;
     /**固话归属地编码*/
     private String productCarrierCode;
     /**固话运营商编码*/
     private String carrierProductCode;
     /**用户的用户名+余额*/
     private String userNameAndBalance;
     /**查询手机号码余额路径*/
	 private String processQueryPhoneNumberBalanceUri;
	 /*待充值手机号码*/
	 private String recharegePhoneNumber;
	
	 /**分享文件*/
	 private SharedPreferences sp;
	 private ImageView iv_icon;
	 private ProgressDialog progressDialog;
	 private HttpUtils http;
	 /**
	  * Login ID sent as the plain id body parameter next to the encrypted data.
	  */
	 private String operateId;
	 private String carrierSubProductCode;
	 /**
	  * Encryption and signing keys read in onCreate; the same pair encrypts the request and
	  * decrypts the reply.
	  */
	 private String encryptKeyTrim;
	 private String signKeyTrim;
	 private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_phone_fare_balance);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(this, R.id.layout_titlebar_left, false);
		mContext=this;
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim=sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim=sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		initView();
		getData();
		queryPhoneNumberBalance();
	}

	/**
	 * Fills the fields the query needs from the intent extras, after initView has bound the views
	 * it writes to. The type extra must be present. Only "2" (fixed line) and "4" (broadband) load
	 * carrier codes and set the icon, and "4" also reads a sub-carrier code. Any other type leaves
	 * the codes null and the icon as laid out.
	 */
	private void getData() {
		Intent intent=getIntent();
		recharegePhoneNumber=intent.getStringExtra("recharegePhoneNumber");
	    phoneAddressTotal=intent.getStringExtra("phoneAddressTotal");
		type =intent.getStringExtra("type");
		if(type.equals("2")){
			//用于查询余额的区域编码
			productCarrierCode=intent.getStringExtra("productCarrierCode");
			carrierProductCode=intent.getStringExtra("carrierProductCode");
			//设置图标
			iv_icon.setImageResource(R.drawable.fix_phone1);
		}else if(type.equals("4")){
            //用于查询余额的区域编码
			productCarrierCode=intent.getStringExtra("productCarrierCode");
			carrierProductCode=intent.getStringExtra("carrierProductCode");
			//宽带的子运营商编码
			carrierSubProductCode=intent.getStringExtra("carrierSubProductCode");
			//宽带设置图
			iv_icon.setImageResource(R.drawable.fix_phone1);
		}
		
		tvPhoneNumber.setText(recharegePhoneNumber);
		tvPhoneAddress.setText(phoneAddressTotal);

	}

	private void initView() {
		((TextView)findViewById(R.id.tvTitle)).setText("话费余额");
        tvPhoneNumber=(TextView)findViewById(R.id.tv_phone_number);
        tvPhoneAddress=(TextView)findViewById(R.id.tv_phone_address);
        tvPhoneBalance=(TextView)findViewById(R.id.tv_phone_balance);
        iv_icon=(ImageView) findViewById(R.id.iv_icon);
        layoutRechargeContinue=(RelativeLayout)findViewById(R.id.recharge_continue);
        layoutCheckBalance=(RelativeLayout)findViewById(R.id.check_balance);
        serverUrl=getString(R.string.server_url);
        processQueryPhoneNumberBalanceUri=getString(R.string.process_query_phone_number_balance_uri);
        layoutRechargeContinue.setOnClickListener(this);
        layoutCheckBalance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.recharge_continue://继续充值
        	finish();
			break;
        case R.id.check_balance:// 查询余额
    		queryPhoneNumberBalance();
            break;
		}
		
	}
	/**
	 * @function 查询号码余额
	 */
	private void queryPhoneNumberBalance() {
		// Builds the plain request body from the number plus the carrier codes that getData loaded
		// for the same type, so the type branches here and in getData must stay in step.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phoneNumber",recharegePhoneNumber);  	              
        if(type.equals("2")){
        	dataMap.put("productCarrierCode", productCarrierCode);
        	dataMap.put("carrierProductCode", carrierProductCode);
		}else if(type.equals("4")){
        	dataMap.put("productCarrierCode", productCarrierCode);
        	dataMap.put("carrierProductCode", carrierProductCode);
        	dataMap.put("carrierSubProductCode", carrierSubProductCode);
		}
		String transferData="";
		// An encryption exception or a null result stops here with a toast, so no request is sent
		// and no dialog is created.
		try {
			transferData = AppEncryptUtil.encryptRequestData(
					JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);

		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "系统处理出现异常,请重试！", Toast.LENGTH_LONG).show();
			return;
		}
		if (transferData == null) {
			Toast.makeText(mContext, "系统数据被破坏,请打开应用！", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// A new dialog and HttpUtils are made on each query; the dialog is shown from onStart and
		// dismissed in both onFailure and onSuccess.
		progressDialog=new ProgressDialog(mContext);
		progressDialog.setMessage("查询余额中...");
		// Connection timeout of 180000 ms (three minutes); cookies come from the shared
		// AppConfig.COOKIE_STORE used by other requests.
		http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(10000);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		//通过params对象把上面的用户后，存储起来了
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneNumberBalanceUri, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d(msg);
				progressDialog.dismiss();
				Util.showMsg(mContext, "网络连接不稳定，请重试!");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				progressDialog.dismiss();
				try {
					// The reply is a JSON envelope whose data field is decrypted with the same key
					// pair and parsed again; a parse or decrypt failure lands in the catch below.
					String result = JSON.parseObject(info.result).getString("data");
					JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result,
							encryptKeyTrim, signKeyTrim));
					LogUtil.e("【查询余额 jsonResult==】" + jsonResult);
					/*---------查询手机号码余额：失败--------*/
					if (!jsonResult.getBoolean("status")) {
                        // A false status means the server refused the query, and its
                        // externalMessage is shown as is.
                        Util.showMsg(mContext, jsonResult.getString("externalMessage"));
					} else {
						/*---------查询手机号码余额：成功--------*/
						JSONObject jsonResultBalance=jsonResult.getJSONObject("result");
						LogUtil.e("服务器端返回的结果进行解密后，截取result字段 —— >"+ jsonResultBalance);
						// A true status with no result object is reported as damaged data.
						if (jsonResultBalance==null) {
							Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
						}else{
							userNameAndBalance=jsonResultBalance.getString("userNameAndBalance");
							// A blank value leaves the balance view unchanged.
							if(LangUtil.isNotBlank(userNameAndBalance)){
								// Masks everything before the colon except the first character.
								// For "AB：12.50" the index is 2 and the view shows "A**：12.50".
								// The full-width colon is tried first, then the ASCII one. An
								// index of 0 counts as not found, and with no usable colon the raw
								// text is shown.
								int index = userNameAndBalance.indexOf("：");
								//没有中文冒号时查找英文冒号
								if(index<=0){
									index= userNameAndBalance.indexOf(":");
								}
								//冒号位置大于0的情况
								if(index>0){
									tvPhoneBalance.setText(userNameAndBalance.substring(0, 1)+"**"+userNameAndBalance.substring(index, userNameAndBalance.length()));
								}else{
								    tvPhoneBalance.setText(userNameAndBalance);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception in parsing, decryption or field access ends in this one
					// generic message.
					e.printStackTrace();
					Util.showMsg(mContext, "验证信息失败，请重试");
				}
			}
		});
	}
}
