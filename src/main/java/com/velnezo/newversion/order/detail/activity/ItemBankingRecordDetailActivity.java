/*
 * Shows one deposit record from the "bankingDetail" intent extra and, for offline deposits, offers
 * a button that asks the server to cancel it. onCreate reads the operator id and two keys from the
 * "SHARED_PREFERENCES_VISIT_KEYS" preferences before initView and getData run. getData also stores
 * depositFlowNo, which cancleOfflineBanking later encrypts and posts with those keys. A successful
 * cancel starts OrderDataDetailUpdateService and closes the screen.
 */
package com.velnezo.newversion.order.detail.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.velnezo.newversion.account.entity.Deposit;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ItemBankingRecordDetailActivity extends Activity implements
		View.OnClickListener {

	private TextView tvTitle;
	private TextView tvDetailItem0;
	private TextView tvDetailItem1;
	private TextView tvDetailItem2;
	private TextView tvDetailItem3;
	private TextView tvDetailItem4;
	private TextView tvDetailItem5;
	private TextView tvDetailItem6;
	/**
	 * A per-activity formatter, used only in getData to render createTime as, for example,
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context mContext;
	private SharedPreferences sp;
	/**
	 * These three values are null when the preference keys are absent. They are passed on
	 * unchanged to the encryption call and the request body.
	 */
	private String operateId;
	private String encryptKeyTrim;
	private String signKeyTrim;
	/**
	 * Its visibility is set only in getData. Channel 1 makes it visible, status -2 makes it
	 * invisible, and every other case keeps the layout's initial visibility.
	 */
	private Button btCancleOpetation;
	/**
	 * Set by getData and read when the cancel request is built, so a click uses the flow number of
	 * the record shown.
	 */
	private String depositFlowNo;
	private String serverUrl;
	private String processCancleOfflineBankingUrl;
	private HttpUtils http;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_banking_detail);
		Util.BackMenu(ItemBankingRecordDetailActivity.this,
				R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(ItemBankingRecordDetailActivity.this);
		mContext=this;
		sp = mContext.getSharedPreferences(
				"SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,
				null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		initView();
		getData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("存款记录详情");
		tvDetailItem0 = (TextView) findViewById(R.id.tv_detail_item_0);
		tvDetailItem1 = (TextView) findViewById(R.id.tv_detail_item_1);
		tvDetailItem2 = (TextView) findViewById(R.id.tv_detail_item_2);
		tvDetailItem3 = (TextView) findViewById(R.id.tv_detail_item_3);
		tvDetailItem4 = (TextView) findViewById(R.id.tv_detail_item_4);
		tvDetailItem5 = (TextView) findViewById(R.id.tv_detail_item_5);
		tvDetailItem6 = (TextView) findViewById(R.id.tv_detail_item_6);
		btCancleOpetation = (Button) findViewById(R.id.btn_cancle_offline_banking);

		// The request URL is formed later by plain concatenation of these two resources, with no
		// separator added.
		serverUrl = getString(R.string.server_url);
		processCancleOfflineBankingUrl = getString(R.string.process_cancle_offline_banking_uri);
		btCancleOpetation.setOnClickListener(this);
	}

	private void getData() {
		Deposit bankingItemDeatal = (Deposit) getIntent()
				.getSerializableExtra("bankingDetail");
		depositFlowNo = bankingItemDeatal.getDepositFlowNo();
		String money = bankingItemDeatal.getMoney();
		// The channel id is narrowed to int before it is compared against the constants 1 to 11.
		// Unknown values leave tvDetailItem2 untouched.
		int channelId = (int) bankingItemDeatal.getChannelId();
		double serviceCharge = bankingItemDeatal.getServiceCharge();
		int status = bankingItemDeatal.getStatus();
		String remark = bankingItemDeatal.getRemark();
		Date createTime = bankingItemDeatal.getCreateTime();
		tvDetailItem0.setText(depositFlowNo);
		tvDetailItem1.setText(money);
		if (channelId == 1) {
			tvDetailItem2.setText("线下存款");
			btCancleOpetation.setVisibility(View.VISIBLE);
		} else if (channelId == 2) {
			tvDetailItem2.setText("湖北通联存款");
		} else if (channelId == 3) {
			tvDetailItem2.setText("永乐财付通存款");
		} else if (channelId == 4) {
			tvDetailItem2.setText("邮政柜台存款");
		} else if (channelId == 5) {
			tvDetailItem2.setText("建行柜台存款");
		} else if (channelId == 6) {
			tvDetailItem2.setText("佳靖财付通");
		} else if(channelId == 7){
			tvDetailItem2.setText("农行电子钱包存款");
		}else if(channelId==8){
			tvDetailItem2.setText("银联在线");
		}else if(channelId==9){
			tvDetailItem2.setText("安徽通联存款");
		}else if(channelId==10){
			tvDetailItem2.setText("安徽永乐财付通存款");
		}else if(channelId==11){
			tvDetailItem2.setText("全民付");
		}

		// String.valueOf prints the double without rounding, so 2.5 gives "2.5" and 2 gives "2.0".
		tvDetailItem3.setText(String.valueOf(serviceCharge));
		// The status branch runs after the channel branch. A channel-1 deposit with status -2 is
		// first made visible, then hidden, and so ends with no cancel button.
		if (status == 0) {
			tvDetailItem4.setText("处理中");
		} else if (status == 1) {
			tvDetailItem4.setText("存款成功");
		} else if (status == -1) {
			tvDetailItem4.setText("存款失败 ");
		} else if (status == -2) {
			tvDetailItem4.setText("人工取消存款单 ");
			btCancleOpetation.setVisibility(View.INVISIBLE);
		}
		tvDetailItem5.setText(remark);
		// createTime must be non-null, since the formatter is given it directly.
		tvDetailItem6.setText(sdf.format(createTime));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_offline_banking:
			cancleOfflineBanking();
			break;

		default:
			break;
		}
	}

	/**
	 * Encrypts a one-entry JSON map {"depositFlowNo": ...} with the stored keys and posts it. Any
	 * exception while encrypting shows a retry message and sends nothing. A null result shows the
	 * data-damaged message instead.
	 */
	private void cancleOfflineBanking() {
		String transferData = null;
		try {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("depositFlowNo", depositFlowNo);
			transferData = AppEncryptUtil.encryptRequestData(JSON
					.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (transferData != null) {
			// A new dialog and HttpUtils are created on each click. The callback's onStart shows
			// the dialog, and both the failure and success paths dismiss it.
			progressDialog = new ProgressDialog(mContext);
			http = new HttpUtils();
			// 10 * 1000 sets a 10000 ms cache expiry for this client's requests.
			http.configCurrentHttpCacheExpiry(10 * 1000);
			// Sharing AppConfig.COOKIE_STORE makes this request carry the cookies held there.
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			// The body has two fields: "data" holds the encrypted payload and "id" holds the
			// operator id read at startup.
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST, serverUrl + processCancleOfflineBankingUrl,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progressDialog.setMessage("正在取消存款");
							progressDialog.show();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException arg0, String msg) {
							LogUtil.d(msg);
							progressDialog.dismiss();
							Util.showMsg(mContext, "取消失败，请重试！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The dialog is dismissed before parsing, so it closes even when the
							// code below throws into the catch.
							progressDialog.dismiss();
							try {
								// The response is a JSON envelope whose "data" field holds the
								// encrypted reply. That field is decrypted with the same keys used
								// for the request.
								String result = JSON.parseObject(responseInfo.result)
										.getString("data");

								result = AppEncryptUtil.decryptResponseData(
										result, encryptKeyTrim, signKeyTrim);
								LogUtil.e("【取消线下存款返回信息==】" + result);
								// A null decryption result is treated as corrupted data rather
								// than as a server refusal.
								if (result == null) {
									Util
											.showMsg(mContext,
													"系统数据被破坏,请打开应用！");
								} else {
									JSONObject jsonResult = JSON
											.parseObject(result);
									LogUtil.e("【取消线下存款相关信息==】" + jsonResult);
									// getBoolean yields a Boolean. A missing "status" makes
									// unboxing throw, which falls into the catch and shows the
									// generic verification message.
									if (jsonResult.getBoolean("status")) {
										Util.showMsg(mContext, jsonResult
												.getString("result"));
										// On success the update service is started before
										// finish(), so the service start is issued while this
										// activity is still alive.
										Intent intent = new Intent(
												ItemBankingRecordDetailActivity.this,
												OrderDataDetailUpdateService.class);
										startService(intent);
										finish();
									} else {
										Util
												.showMsg(mContext, jsonResult
														.getString("externalMessage"));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Util.showMsg(mContext, "验证信息失败，请重试");
							}
						}
					});
		} else {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
		}
	}
}
