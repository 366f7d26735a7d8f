/*
 * Shows the details of an electricity bill account and lets the user go on to pay it. The account
 * type, customer number and token come from the launching intent, and the area and company labels
 * come from AppConfig selections. queryRechargeAccount builds a JSON request, encrypts and signs
 * it with keys from shared preferences, and POSTs it. On success it decrypts the reply and shows
 * the customer name and balance. The submit button forwards the entered phone and amount, with the
 * queried values, to OrderElectricRechargeDetailActivity.
 */
package com.velnezo.newversion.activity.virtual;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 电力缴费界面
 */
public class ElectriRechargeContentActivity extends Activity implements View.OnClickListener {
	private ImageView ivDelete;
	private EditText inputMoney;
	private RelativeLayout submitRecharge;
	private EditText contactPhone;
	private ProgressDialog progressDialog;
	private HttpUtils http;
	private Context mContext;
	private String serverUrl;
	private String tokenCodeBuildUri;
	/**
	 * Taken from the launching intent; it is both sent in the query and forwarded on submit.
	 */
	private String customerNumber;
	private String operateId;
	/**
	 * Stays null until a query succeeds, and transmitData forwards whatever it holds at the time
	 * of the tap.
	 */
	private String rechargeAccountName;
	private TextView tvAccountName;
	private TextView tvPayMoney ;
	/**
	 * Both keys are read in queryRechargeAccount and kept here so the callback can decrypt the
	 * reply with the same keys that built the request.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	private String electricCustomerUri;
	private SharedPreferences sp;
	private TextView tvRechargeProject;
	private TextView tvRechargeArea;
	private TextView tvRechargeCompany;
	private TextView tvRechargeNumber;
	private String rechargeTokenCode;
	private String balanceMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_electric_recharge_account_info);
		Util.BackMenu(this, R.id.layout_titlebar_left,true);
		mContext = this;
		initView();
	}

	/**
	 * init view
	 */
	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText("充值详情");
		submitRecharge = (RelativeLayout) findViewById(R.id.submit_recharge);
		contactPhone = (EditText) findViewById(R.id.et_contact_phone);
		inputMoney = (EditText) findViewById(R.id.tv_input_pay_money);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et2);

		// These must be read before queryRechargeAccount runs, because the request URL is
		// serverUrl followed by electricCustomerUri.
		serverUrl = getString(R.string.server_url);
		tokenCodeBuildUri = getString(R.string.process_telephone_recharge_token_for_app_uri);
		electricCustomerUri = getString(R.string.process_query_electric_customer_info_uri);

		tvRechargeProject = (TextView) findViewById(R.id.tv_recharge_project);
		tvRechargeArea = (TextView) findViewById(R.id.tv_recharge_area);
		tvRechargeCompany = (TextView) findViewById(R.id.tv_recharge_company);
		tvRechargeNumber = (TextView) findViewById(R.id.tv_recharge_number);
		tvAccountName = (TextView) findViewById(R.id.tv_account_name);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		
		// Runs only after every label has been looked up, since it fills them at once.
		queryRechargeAccount();
		
		submitRecharge.setOnClickListener(this);

	}

	/**
	 * shows the recharge info and queries the account to recharge;
	 */
	private void queryRechargeAccount() {
		Intent intent = this.getIntent();
		String typeName = intent.getStringExtra("type");
		customerNumber = intent.getStringExtra("customerNumber");
		rechargeTokenCode = intent.getStringExtra("rechargeTokenCode");
		
		System.out.println(typeName + "==" + customerNumber);

		tvRechargeProject.setText(typeName);
		tvRechargeArea.setText(AppConfig.SELECT_PROVINCE_NAME + " " + AppConfig.SELECT_CITY_NAME);
		tvRechargeNumber.setText(customerNumber);
		tvRechargeCompany.setText(AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME);

		//发请求查出要充值的帐号信息
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		// transferData is assigned only inside the try, and every exception returns early, so it
		// is always set by the null check below.
		String transferData;
		try {
			Map<String, Object> dataMap = new HashMap<>();

			// getString returns null for an absent key, and these values go unchanged into the
			// encryption call and the id parameter.
			operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
			encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
			signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
			// fastjson serialises the map to JSON, which is then encrypted and signed into the
			// single string sent as the data body field.
			dataMap.put("type", "1");
			dataMap.put("dartId", AppConfig.SELECT_PROVINCE_CODE);
			dataMap.put("cityId", AppConfig.SELECT_CITY_CODE);
			dataMap.put("assetsId", AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID);
			dataMap.put("customerNumber", customerNumber);
			dataMap.put("electrice_recharge_token", rechargeTokenCode);

			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e) {
			e.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		// A null result from the encryption helper is treated as damaged local data, and no
		// request is sent.
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}else {		
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("查询中...");
			http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);
			// Uses the shared AppConfig cookie store, so cookies held there by other requests go
			// with this one.
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			// The operator id is sent in plain form beside the encrypted payload.
			params.addBodyParameter("id", operateId);
			
			http.send(HttpRequest.HttpMethod.POST, serverUrl + electricCustomerUri, params,
					new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// Shown when the request starts, and dismissed on both the failure path and
					// the success path.
					progressDialog.show();
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onFailure(HttpException exception, String msg) {
					progressDialog.dismiss();
					LogUtils.d(msg);
					Util.showMsg(mContext,"查询号码区域失败，请重试！");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						// The reply is a JSON envelope whose data field holds the encrypted
						// payload.
						String result = JSON.parseObject(responseInfo.result).getString("data");
						result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
						if (result == null) {
							Util.showMsg(mContext,"系统数据被破坏,请打开应用！");
						}else {
							JSONObject jsonResult = JSON.parseObject(result);
							System.out.println("【单号相关信息==】" + jsonResult);
							// getBoolean returns a Boolean, so a reply without status unboxes null
							// and throws, which the catch below reports.
							if (!jsonResult.getBoolean("status")) {
								Util.showMsg(mContext,jsonResult.getString("externalMessage"));
							} else {
								// The name and balance both come from the nested result object,
								// and the balance is displayed with the 元 suffix.
								rechargeAccountName = jsonResult.getJSONObject("result").getString("customerName");
								balanceMoney = jsonResult.getJSONObject("result").getString("money");
								System.out.println("名称:" +rechargeAccountName +"\n余额:" + balanceMoney);
								
								tvAccountName.setText(rechargeAccountName);

								tvPayMoney.setText(balanceMoney +"元");
								// Util.WatchTextChanged links contactPhone to ivDelete only after
								// a successful reply.
								Util.WatchTextChanged(ElectriRechargeContentActivity.this, contactPhone, ivDelete);	
							}
						}
					} catch (Exception e) {
						// Any parse or decryption exception, including a missing result object,
						// shows one generic failure message.
						e.printStackTrace();
						Util.showMsg(mContext,"验证信息失败，请重试");
					}
				}
			});

		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_recharge:			
			// 传递数据值到下一个界面
			transmitData();
			break;
		default:
			break;
		}
	}

	/**
	 * Both fields are forwarded as raw text without checks, so empty input passes empty strings.
	 */
	protected void transmitData() {
		Intent intent = new Intent(mContext, OrderElectricRechargeDetailActivity.class);
		intent.putExtra("contactPhone", contactPhone.getText().toString());
		intent.putExtra("rechargeTokenCode", rechargeTokenCode);
		intent.putExtra("rechargeMoney", inputMoney.getText().toString());
		intent.putExtra("customerNumber", customerNumber);
		intent.putExtra("rechargeAccountName", rechargeAccountName);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// A query still under way must not leave its dialog on a window that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
