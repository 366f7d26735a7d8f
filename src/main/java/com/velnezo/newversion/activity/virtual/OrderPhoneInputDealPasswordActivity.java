/*
 * Collects a six-digit payment password through an on-screen number pad and submits a phone top-up
 * or data-package order to the server. onCreate reads an operator id and two keys from shared
 * preferences, and getData copies the order details from the launching intent. The keypad's click
 * handler fills and clears six masked digit boxes, using currentIndex to track the last filled
 * box. Pressing pay joins the digits and MD5-hashes them, adds the order fields chosen by the type
 * extra, then serialises the map to JSON, encrypts it and posts it. The encrypted reply is
 * decrypted, then either shown as a failure or passed on, with the order details, to the success
 * screen.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.AsteriskPasswordTransformationMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the cancel icon; the keypad and the pay button use their own
 * anonymous listeners.
 */
public class OrderPhoneInputDealPasswordActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout finishPay;
	private TextView tvForget;
	private ImageView ivCancleOrder;
	private GridView gridView;
	private Context mContext;
	private ArrayList<Map<String, String>> valueList;
	/**
	 * Index 0 to 5 matches the order in which digits are typed, and the password is read back in
	 * the same order.
	 */
	private TextView[] tvList; // 用数组存储6个TextView控件
	private String strPassword = ""; // 保存密码
	/**
	 * Holds the index of the last filled box: -1 means all boxes are empty and 5 means all six are
	 * filled.
	 */
	private int currentIndex = -1; // 用于记录当前输入密码格位置
	/**
	 * The MD5 hash of the six digits; this, not the plain digits, is sent as paypassword.
	 */
	private String mdStrPassword;

	private HttpUtils http;
	private ProgressDialog progressDialog;
	private String serverUrl;
	/**
	 * Path appended to serverUrl for the pay request; a type "3" submission overwrites it with
	 * flowRechargeUri, and it stays that way for later clicks.
	 */
	private String rechargeUri;
	private String flowRechargeUri;
	private int inputTime = 1;
	// 从上一步接收过来的值
	private String recharegeParValue;
	private String payMoney;
	private String recharegePhoneNumber;
	private String reviseFlag;
	private String rechargeTokenCode;
	private String productCarrierCode;
	private String carrierProductCode;
	private String carrierSubProductCode;
	private String productReceivedType;
	private String productEffectiveTimeType;
	/**
	 * "2", "3" and "4" decide which extra fields are read and sent; any other value sends only the
	 * common fields.
	 */
	private String type;
	private String productCarrierName;
	private String phoneAddressTotal;
	private SharedPreferences sp;
	private String operateId;
	private String encryptKeyTrim;
	private String signKeyTrim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_input_deal_password);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// Any of the three values below is null if its key is absent; they are passed as they are
		// to the encryption helper and to the request body.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS",
				MODE_PRIVATE);
		// 获取完成支付访问要的Key值解密
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);

		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);

		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		
		getData();
		initView();
	}
	private void getData() {
		Intent paramIntent = getIntent();
		type = paramIntent.getStringExtra("type");
		// The intent must carry a "type" extra, because equals is called on it directly.
		if(type.equals("2")) {
			productCarrierCode = paramIntent.getStringExtra("productCarrierCode");
			carrierProductCode = paramIntent.getStringExtra("carrierProductCode");
			System.out
					.println("carrierProductCode===" + carrierProductCode);
					
		}else if(type.equals("4")) {
			productCarrierCode = paramIntent.getStringExtra("productCarrierCode");
			carrierProductCode = paramIntent.getStringExtra("carrierProductCode");
			carrierSubProductCode = paramIntent.getStringExtra("carrierSubProductCode");
		}else if(type.equals("3")) {
			carrierSubProductCode = paramIntent.getStringExtra("carrierSubProductCode");
			productReceivedType = paramIntent.getStringExtra("productReceivedType");
			productEffectiveTimeType = paramIntent.getStringExtra("productEffectiveTimeType");
			payMoney = paramIntent.getStringExtra("payMoney");
		}
		// These extras are read for every type.
		productCarrierName = paramIntent.getStringExtra("productCarrierName");
		recharegeParValue = paramIntent.getStringExtra("recharegeParValue");
		recharegePhoneNumber = paramIntent.getStringExtra("PHONE_NUMBER");
		rechargeTokenCode = paramIntent.getStringExtra("rechargeTokenCode");
		reviseFlag = paramIntent.getStringExtra("reviseFlag");
		phoneAddressTotal = paramIntent.getStringExtra("phoneAddressTotal");
	}
	private void initView() {
		finishPay = (RelativeLayout) findViewById(R.id.finish_pay);
		ivCancleOrder = (ImageView) findViewById(R.id.iv_cancle_order_pay);
		serverUrl = getString(R.string.server_url);
		rechargeUri = getString(R.string.process_telephone_recharge_app_uri);
		flowRechargeUri = getString(R.string.process_flow_recharge_app_uri);

		valueList = new ArrayList<Map<String, String>>();
		tvList = new TextView[6];
		tvList[0] = (TextView) findViewById(R.id.tv_pass1);
		tvList[1] = (TextView) findViewById(R.id.tv_pass2);
		tvList[2] = (TextView) findViewById(R.id.tv_pass3);
		tvList[3] = (TextView) findViewById(R.id.tv_pass4);
		tvList[4] = (TextView) findViewById(R.id.tv_pass5);
		tvList[5] = (TextView) findViewById(R.id.tv_pass6);
		// Each box displays its digit as an asterisk while getText still returns the real digit.
		tvList[0].setTransformationMethod(new AsteriskPasswordTransformationMethod()); // 把密码转换为*
		tvList[1].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[2].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[3].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[4].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[5].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		gridView = (GridView) findViewById(R.id.gv_keybord);
		// 取消按钮添加监听
		ivCancleOrder.setOnClickListener(this);
		setView();
	}

	/**
	 * 用于GridView的键值对填充数组
	 */
	private void setView() {
		// Builds 12 keys in grid order: i = 1..9 gives "1".."9" at positions 0-8, i = 10 a blank
		// at position 9, i = 11 gives "0" at position 10, and i = 12 gives "<<-" at position 11.
		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", "");
			} else if (i == 12) {
				map.put("name", "<<-");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			}
			valueList.add(map);
		}

		// The adapter field is initialised when the activity object is built, so it exists here,
		// and valueList is already filled.
		gridView.setAdapter(adapter);
		// 点击键盘
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0-8 and 10 are digits; the blank key at position 9 falls into the else
				// branch and has no effect.
				if (position < 11 && position != 9) { // 点击0~9按钮
					// Any index from -1 to 4 still leaves a box free; for example, at -1 the digit
					// goes into tvList[0] and currentIndex becomes 0. At 5, further digits are
					// ignored.
					if (currentIndex >= -1 && currentIndex < 5) { // 判断是输入位数是否已经小于6位
						tvList[++currentIndex].setText(valueList.get(position)
								.get("name"));
					}
				} else {
					if (position == 11) { // 点击退格键
						// This holds whenever at least one box is filled; for example, at 2 it
						// clears tvList[2] and leaves currentIndex at 1, while at -1 it does
						// nothing.
						if (currentIndex - 1 >= -1) { // 判断是否删除完毕
							tvList[currentIndex--].setText("");
						}
					}
				}
			}
		});
		setOnFinishInput();
		finishPayMethod();
	}

	/**
	 * Each key's label comes from valueList, so the grid shows exactly the 12 entries built in
	 * setView.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return valueList.size();
		}

		@Override
		public Object getItem(int position) {
			return valueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled cell reuses its ViewHolder from the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.gridview_deal_password_item, null);
				viewHolder = new ViewHolder();
				viewHolder.btnKey = (TextView) convertView
						.findViewById(R.id.btn_keys);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.btnKey.setText(valueList.get(position).get("name"));
			// The blank key gets the backspace background and is disabled.
			if (position == 9)
			{
				viewHolder.btnKey
						.setBackgroundResource(R.drawable.selector_key_del);
				viewHolder.btnKey.setEnabled(false);
			}
			if (position == 11) {
				viewHolder.btnKey
						.setBackgroundResource(R.drawable.selector_key_del);
			}
			return convertView;
		}
	};

	public final class ViewHolder {
		public TextView btnKey;
	}

	/**
	 * 监听输入的密码信息
	 */
	public void setOnFinishInput() {
		// Only the last box is watched: length 1 means the sixth digit was just typed. Clearing it
		// with backspace gives length 0 and leaves strPassword as it was.
		tvList[5].addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 1) {
					strPassword = "";// 每次获取时清空
					for (int i = 0; i < 6; i++) {
						strPassword += tvList[i].getText().toString().trim();
					}
				}
			}
		});
	}

	public void finishPayMethod() {
		// 完成支付按钮
		finishPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pay button rebuilds the password itself, so it does not depend on the
				// watcher; an empty box aborts with a message before any hashing or request.
				strPassword = "";// 每次获取时清空
				for (int i = 0; i < 6; i++) {
					if (tvList[i].getText().toString().equals("")) {
						Util.showMsg(mContext, "密码格式不正确，请重新输入");
						return;
					} else {
						strPassword += tvList[i].getText().toString().trim();
					}
				}
				try {
					// If hashing throws, no request is made and the user stays on this screen.
					mdStrPassword = MD5Coder.md5(strPassword);
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "加密失败，请重试！");
					return;
				}
				// These common fields are sent for every type; type-specific fields are added
				// below.
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("money", recharegeParValue);
				dataMap.put("paypassword", mdStrPassword);
				dataMap.put("phoneNumber", recharegePhoneNumber);
				dataMap.put("priceModeStatus", reviseFlag);
				dataMap.put("token", rechargeTokenCode);
				if (type.equals("2")) {
					dataMap.put("productCarrierCode", productCarrierCode);
					dataMap.put("carrierProductCode", carrierProductCode);
				} else if (type.equals("4")) {
					dataMap.put("productCarrierCode", productCarrierCode);
					dataMap.put("carrierProductCode", carrierProductCode);
					dataMap.put("carrierSubProductCode", carrierSubProductCode);
				} else if (type.equals("3")) {
					// A data-package order goes to the flow endpoint and sends recharegeParValue a
					// second time, as productSize.
					rechargeUri = flowRechargeUri;
					dataMap.put("productSize", recharegeParValue);
					dataMap.put("carrierSubProductCode", carrierSubProductCode);
					dataMap.put("productReceivedType", productReceivedType);
					dataMap.put("productEffectiveTimeType",
							productEffectiveTimeType);
				}
				String transferData;
				try {
					// The map is serialised with fastjson and encrypted with the stored keys; the
					// same keys decrypt the reply.
					transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap),
							encryptKeyTrim, signKeyTrim);
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "系统出现异常，请重试！");
					return;
				}
				// A null result shows a message and sends nothing.
				if(transferData == null) {
					Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
				}else {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setMessage("支付中...");

					// 180 * 1000 ms gives a 180-second timeout. The shared COOKIE_STORE sends
					// along whatever session cookies it holds, and cached responses expire after
					// 10 * 1000 ms.
					http = new HttpUtils(180 * 1000);
					http.configCookieStore(AppConfig.COOKIE_STORE);
					// 设置com.lidroid.xutils的缓存
					http.configCurrentHttpCacheExpiry(10 * 1000);
					// 设置请求参数对象
					RequestParams params = new RequestParams();
					// Only the encrypted payload and the operator id go in the POST body; the id
					// is sent unencrypted.
					params.addBodyParameter("data", transferData);
					params.addBodyParameter("id", operateId);
					http.send(HttpRequest.HttpMethod.POST,
							serverUrl + rechargeUri, params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									progressDialog.show();
								}

								@Override
								public void onFailure(HttpException exception,
										String message) {
									// A transport failure closes this screen as well as reporting
									// it, so the user must reopen it to retry.
									LogUtil.d(message);
									progressDialog.dismiss();
									finish();
									Util.showMsg(mContext, "支付失败");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										progressDialog.dismiss();
										// The reply is a JSON envelope whose "data" string is
										// decrypted and parsed again to read status, result and
										// externalMessage.
										String data = JSON.parseObject(responseInfo.result)
												.getString("data");
										data = AppEncryptUtil.decryptResponseData(data,
												encryptKeyTrim, signKeyTrim);
										LogUtil.e("【支付返回data】" + data);
										String resultCode = JSON
												.parseObject(data).getString(
														"result");
										Boolean status = JSON
												.parseObject(data).getBoolean(
														"status");
										// A false status shows the server's externalMessage and
										// closes the screen.
										if (status == false) {
											Util.showMsg(mContext, JSON
													.parseObject(data).getString(
															"externalMessage"));
											finish();
										} else {
											LogUtil.e("【充值成功】===" + resultCode);
											Intent intent = new Intent(
													mContext,
													OrderPhoneRechargeSuccessActivity.class);
											intent.putExtra("recharegeParValue",
													recharegeParValue);
											// The recharge time shown on the success screen is the
											// device's clock when the reply arrives, not a time
											// from the server.
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											intent.putExtra("rechargeTime",
													sdf.format(new Date()));
											intent.putExtra(
													"recharegePhoneNumber",
													recharegePhoneNumber);
											intent.putExtra(
													"phoneAddressTotal",
													phoneAddressTotal);
											// "1" is the default; putExtra with the same key
											// replaces it for types 2, 3 and 4.
											intent.putExtra("type", "1");
											if (type.equals("2")) {
												intent.putExtra(
														"productCarrierCode",
														productCarrierCode);
												intent.putExtra(
														"carrierProductCode",
														carrierProductCode);
												intent.putExtra("type", "2");
											} else if (type.equals("4")) {
												intent.putExtra(
														"productCarrierCode",
														productCarrierCode);
												intent.putExtra(
														"carrierProductCode",
														carrierProductCode);
												intent.putExtra(
														"carrierSubProductCode",
														carrierSubProductCode);
												intent.putExtra("type", "4");
											} else if (type.equals("3")) {
												intent.putExtra("type", "3");
												intent.putExtra(
														"carrierSubProductCode",
														carrierSubProductCode);
												intent.putExtra(
														"payMoney",
														payMoney);
											}
											startActivity(intent);
											finish();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Util.showMsg(mContext, "验证信息失败，请重试");
									}
								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the cancel icon is registered with this listener, so this is its only case.
		switch (v.getId()) {
		case R.id.iv_cancle_order_pay: // 返回
			finish();
			break;
		}
	}
}
