/*
 * Shows the order details for one recharge passed in by Intent and sends the user on to the
 * transaction-password screen. getData reads the Intent extras and fills the summary text. onClick
 * can show the account balance and the product's discount price, fetched by getUserInfo and
 * queryDiscount, or run getTokenCode when the order is submitted. Each request posts the stored
 * operator id and decrypts the "data" field of the reply with the two keys read in onCreate. The
 * flags reviseFlag, flag and balanceFlag are shared by the toggle listener, onClick and the
 * callbacks, and they decide what the two reveal rows display.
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
import android.widget.LinearLayout;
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
import com.velnezo.newversion.activity.dealpassword.CommonInputDealPassword;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.ProgressDialogDIY;
import com.velnezo.newversion.view.ToggleButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own clicks. The layout ids are sorted by the switch in onClick.
 */
public class OrderRechargeTelephoneDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The two discount strings stay null until a queryDiscount reply arrives. productDiscount and
	 * the toggle listener then choose between them.
	 */
	private String noReversalSaleDiscount;
	private String planSaleDiscount;
	private String phoneAddressTotal;
	private String carrierSubProductCode;
	/**
	 * Holds 1 when the toggle is on and 0 when it is off; the int default is 0. It is sent to the
	 * next screen as the string "0" or "1".
	 */
	private int reviseFlag;
	private ToggleButton toggleButton;
	/**
	 * These package-private product fields are set in getData, and only some of them for each type
	 * value. Any field a type doesn't read stays null.
	 */
	String carrierProductCode=null;
	String phoneAddress=null;
	String productCarrierName=null;
	String productProvinceCode=null;
	String productCarrierCode=null;
	String productCityCode=null;
	String productId=null;
	private int flag=1;//折扣进价
	private int balanceFlag=1;//账户余额
	
	private String type;
	private LinearLayout layoutCrashIn;
	private LinearLayout layoutAccountBalance;
	private TextView tvCrash;
	private ImageView ivCrash;
	private ImageView ivAccountBalance;
	private TextView tvAccountUsable;
	private TextView tvRechargeContent;
	private TextView tvOrderPayMoney;
	private RelativeLayout rechargeCorrect,submitOrderPay;
	private String recharegeParValue;
	private String recharegePhoneNumberArea;
	private String recharegePhoneNumber;
	private ImageView ivExitOrder;
	private Context mContext;
	private HttpUtils http;
	private String checkAccountInfoUri;
	private ProgressDialog progressDialog;
	private ProgressDialogDIY progressDialogDIY;
	private String serverUrl;
	private SharedPreferences sp;
	/**
	 * Both keys are read once in onCreate and used for every encrypt and decrypt call here. If
	 * they are missing, the preference lookup returns null.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	private String tokenCodeBuildUri;
	private String queryProductDiscountUri;
	private String operateId;
	
	private String payMoney; // 该笔订单需要支付的金额, 单位:元
	//获取产品信息
	private String productReceivedType;//到账方式
	private String productEffectiveTimeType;//产品有效期
	/**
	 * The preferences and keys are loaded before getData runs. Later requests use operateId and
	 * the keys without loading them again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_pay_detail);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", MODE_PRIVATE);
		operateId=sp.getString(AppConfig.KEY_LOGIN_ID,null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);	
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		
		// initView has to run first, because getData writes into the TextViews that it looks up.
		initView();
		getData();
		
	}

	/**
	 * Binds the views and reads the server base URL and request paths from string resources. The
	 * request methods later join these as serverUrl plus path.
	 */
	private void initView() {
		ivExitOrder = (ImageView) this.findViewById(R.id.iv_exit_order);
		rechargeCorrect=(RelativeLayout) this.findViewById(R.id.recharge_correct);
		submitOrderPay = (RelativeLayout) this.findViewById(R.id.submit_order_pay);
		tvRechargeContent = (TextView) this.findViewById(R.id.tv_recharge_content);
		tvOrderPayMoney = (TextView) this.findViewById(R.id.tv_order_pay_money);
		tvAccountUsable = (TextView) this.findViewById(R.id.tv_account_balance_usable);
		layoutCrashIn = (LinearLayout) this.findViewById(R.id.layout_crash_in);
		layoutAccountBalance = (LinearLayout) this.findViewById(R.id.layout_account_balance);
		ivCrash = (ImageView) this.findViewById(R.id.iv_crash);
		tvCrash = (TextView) this.findViewById(R.id.tv_crash_in);
		ivAccountBalance = (ImageView) this.findViewById(R.id.iv_account_balance);
		serverUrl = this.getString(R.string.server_url);
		tokenCodeBuildUri = this
				.getString(R.string.process_telephone_recharge_token_for_app_uri);
		checkAccountInfoUri = this.getString(R.string.check_account_info_uri);
		queryProductDiscountUri = this
				.getString(R.string.query_product_discount_uri);
		
		//开关按钮
		toggleButton=(ToggleButton)findViewById(R.id.togglebutton);
		// When the discount is already showing (flag 0), flipping the toggle swaps the displayed
		// value straight away. When it is hidden, only reviseFlag changes, and productDiscount
		// reads it later.
		toggleButton.setOnToggleStateChangeListener(new ToggleButton.OnChangedListener() {
		     public void OnChanged(boolean CheckState)
		     {
		      if (CheckState){
                   reviseFlag=1;  
                   if(flag==0){
                	   tvCrash.setText(planSaleDiscount+"%");
                   }
		      }else{
		    	  reviseFlag=0; 
		    	  if(flag==0){
                	   tvCrash.setText(noReversalSaleDiscount+"%");
                   }
		      }
		      Toast.makeText(OrderRechargeTelephoneDetailActivity.this,
					CheckState ? "支持冲正" : "不支持冲正",
					Toast.LENGTH_SHORT).show();
		     }      
		    });
		
		submitOrderPay.setOnClickListener(this);
		ivExitOrder.setOnClickListener(this);
		ivCrash.setOnClickListener(this);
		ivAccountBalance.setOnClickListener(this);
		layoutCrashIn.setOnClickListener(this);
		layoutAccountBalance.setOnClickListener(this);

	}

	/**
	 * The "type" extra must be present. A null value would make the first equals call throw. Each
	 * branch reads its own set of extras and builds the summary line and the amount.
	 */
	private void getData() {
		Intent paramIntent = this.getIntent();
		type = paramIntent.getStringExtra("type");
		
		if (type.equals("1")) {
			recharegePhoneNumber = paramIntent.getStringExtra("PHONE_NUMBER");
			recharegePhoneNumberArea = paramIntent
					.getStringExtra("PHONE_NUMBER_AREA");
			recharegeParValue = paramIntent.getStringExtra("RECHARGE_PAR_VALUE");
		   carrierProductCode=paramIntent.getStringExtra("carrierProductCode");
		    phoneAddress=paramIntent.getStringExtra("PHONE_NUMBER_AREA");
		    productProvinceCode=paramIntent.getStringExtra("productProvinceCode");
		    productCarrierCode=paramIntent.getStringExtra("productCarrierCode");
		    productCityCode=paramIntent.getStringExtra("productCityCode");
			productCarrierName = paramIntent
					.getStringExtra("productCarrierName"); 
			phoneAddressTotal=paramIntent.getStringExtra("tvPhoneAddress");
			productId = paramIntent.getStringExtra("productId");
			System.out.println("productId------" + productId);
			// The number needs at least 11 characters, or substring throws. For example,
			// "13800138000" becomes "138-0013-8000".
			String p1 = recharegePhoneNumber .substring(0,3);
			String p2 = recharegePhoneNumber .substring(3,7);
			String p3 = recharegePhoneNumber .substring(7,11);
			String formattedPhoneNumber=p1 + "-" + p2+ "-" + p3;
			tvRechargeContent.setText(formattedPhoneNumber+" "+phoneAddress+" "+recharegeParValue + "元话费充值");
			// The amount shown is the par value with ".00元" added, so "50" is displayed as
			// "50.00元".
			tvOrderPayMoney.setText(recharegeParValue + ".00元");
		}else if(type.equals("2")){
			recharegePhoneNumber = paramIntent.getStringExtra("PHONE_NUMBER");
			recharegeParValue = paramIntent.getStringExtra("RECHARGE_PAR_VALUE");
			productCarrierCode=paramIntent.getStringExtra("productCarrierCode");
			carrierProductCode=paramIntent.getStringExtra("carrierProductCode");
			productId = paramIntent.getStringExtra("productId");
			phoneAddressTotal= paramIntent.getStringExtra("fixPhoneAddress");
			// Splits off the first 3 characters, e.g. "01012345678" becomes "010-12345678".
			String p1 = recharegePhoneNumber .substring(0,3);
			// The same three-character split is used for type "4" below, where substring(3,
			// length) gives the same result as substring(3).
			String p2 = recharegePhoneNumber .substring(3);
			String formattedPhoneNumber=p1 + "-" + p2;
			tvRechargeContent.setText(formattedPhoneNumber+" "+phoneAddressTotal+" "+recharegeParValue + "元话费充值");
			tvOrderPayMoney.setText(recharegeParValue + ".00元");
		}else if(type.equals("4")){
			recharegePhoneNumber = paramIntent.getStringExtra("PHONE_NUMBER");
			recharegeParValue = paramIntent.getStringExtra("RECHARGE_PAR_VALUE");
			productCarrierCode=paramIntent.getStringExtra("productCarrierCode");
			carrierProductCode=paramIntent.getStringExtra("carrierProductCode");
			carrierSubProductCode=paramIntent.getStringExtra("carrierSubProductCode");
			productId = paramIntent.getStringExtra("productId");
			phoneAddressTotal= paramIntent.getStringExtra("fixPhoneAddress");
			LogUtil.e("宽带号码--="+recharegePhoneNumber);
			// substring(0,3) needs at least three characters.
			int length = recharegePhoneNumber.length();
			String p1 = recharegePhoneNumber .substring(0,3);
			String p2 = recharegePhoneNumber .substring(3,length);
			String formattedPhoneNumber=p1 + "-" + p2;
			tvRechargeContent.setText(formattedPhoneNumber+" "+phoneAddressTotal+" "+recharegeParValue + "元话费充值");
			tvOrderPayMoney.setText(recharegeParValue + ".00元");
		}else if(type.equals("3")){
			// Type "3" hides the rechargeCorrect layout. Its amount comes from the "money" extra,
			// not from the par value.
			rechargeCorrect.setVisibility(View.GONE);
			recharegePhoneNumber = paramIntent.getStringExtra("PHONE_NUMBER");
			phoneAddressTotal = paramIntent.getStringExtra("tvPhoneAddress");
			recharegeParValue = paramIntent.getStringExtra("RECHARGE_PAR_VALUE");
			payMoney = paramIntent.getStringExtra("money");
			carrierSubProductCode = paramIntent.getStringExtra("carrierSubProductCode");
			String address = null;
			// carrierSubProductCode "1" gives "国内" and "2" gives "省内". Any other code leaves
			// address null, and string concatenation shows that as the text "null". A null code
			// throws on equals.
			if (carrierSubProductCode.equals("1")) {
				address = "国内";
			} else if (carrierSubProductCode.equals("2")) {
				address = "省内";
			}
			productReceivedType = paramIntent.getStringExtra("productReceivedType");//到账方式
			productEffectiveTimeType = paramIntent.getStringExtra("productEffectiveTimeType");//产品有效期
			productId = paramIntent.getStringExtra("productId");
			
			String p1 = recharegePhoneNumber .substring(0,3);
			String p2 = recharegePhoneNumber .substring(3,7);
			String p3 = recharegePhoneNumber .substring(7,11);
			String formattedPhoneNumber=p1 + "-" + p2+ "-" + p3;
			tvRechargeContent.setText(formattedPhoneNumber+" "+address+recharegeParValue+"M流量套餐");
			// For example, payMoney "20" is shown as "20.00元". The par value appears only in the
			// content line, with "M流量套餐" added after it.
			tvOrderPayMoney.setText(payMoney + ".00元");
		}
	
	}

	/**
	 * flag and balanceFlag make each row a show/hide switch. A tap on a hidden row starts a
	 * request, and a tap on a shown row puts back the placeholder label.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit_order:
			this.finish();
			break;
		case R.id.layout_crash_in:
			// flag is not set to 0 here. productDiscount sets it only after a reply is parsed. If
			// the request fails, flag stays 1, so the next tap queries again.
			if(flag==1){
				 ivCrash.setImageResource(R.drawable.eye_off);
				 queryDiscount();
			}else if(flag==0){
				ivCrash.setImageResource(R.drawable.eye);
				tvCrash.setText("折扣进价");
				flag=1;
			}
			
			
			
			break;
		case R.id.layout_account_balance:
			if(balanceFlag==1){
				ivAccountBalance.setImageResource(R.drawable.eye_off);
				getUserInfo();
				// balanceFlag turns to 0 before the request finishes. A second tap then restores
				// the label whether or not the balance ever arrived.
				balanceFlag=0;
			}else if(balanceFlag==0){
				ivAccountBalance.setImageResource(R.drawable.eye);
				tvAccountUsable.setText("账户余额");
				balanceFlag=1;
			}
			break;
		// A new order token is requested on every submit tap. Only its success callback moves on
		// to the next screen.
		case R.id.submit_order_pay:
			getTokenCode();
			break;
		default:
			break;
		}
	}
	//查询账户信息
		private void getUserInfo() {

			// The dialog is made before send so that onStart can show it. Each call replaces the
			// shared http and progressDialogDIY fields.
			progressDialogDIY = new ProgressDialogDIY(mContext, "查询中");
			// This uses a 180000 ms connection timeout and a 10 s cache expiry for this instance.
			// AppConfig.COOKIE_STORE is the cookie store shared with the other requests.
			http = new HttpUtils(180000);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			http.configCurrentHttpCacheExpiry(10 * 1000);
			// 多表单提交数据
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST, serverUrl + checkAccountInfoUri,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {

							progressDialogDIY.show();
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
								
							progressDialogDIY.dismiss();
							Util.showMsg(mContext, "网络连接不稳定，请检查!");
							LogUtil.e("用户信息查询---网络请求失败");
							tvAccountUsable.setText("账户信息获取失败");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							progressDialogDIY.dismiss();
							try {
								// The reply is a JSON object whose "data" string is encrypted.
								// After decryption its "result" field holds another JSON string,
								// which contains "balance".
								String data = JSON.parseObject(responseInfo.result).getString(
										"data");
								String transferData = AppEncryptUtil.decryptResponseData(
										data, encryptKeyTrim, signKeyTrim);
								JSONObject object = JSON.parseObject(transferData);
								String result = object.getString("result");
								LogUtil.e("【账户信息】===" + result);
								// A missing "result" shows the failure text. A parse or decryption
								// exception is only printed, and the label keeps whatever it last
								// showed.
								if (result == null) {
									tvAccountUsable.setText("账户信息获取失败");
									LogUtil.e("账户信息获取失败");
								} else {

									String moneyUsable = JSON.parseObject(result).getString(
											"balance");
									tvAccountUsable.setText(moneyUsable + "元");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

		}
		
		//查询产品折扣进价
		public void queryDiscount() {
			// 业务数据
			String requestData = null;

			// The request body is the JSON of {"productId": productId}, encrypted and signed with
			// the stored keys. If that step throws, a message is shown and no request is sent.
			try {

				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("productId", productId);
				requestData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap),
						encryptKeyTrim, signKeyTrim);

			} catch (Exception e1) {

				e1.printStackTrace();
				Util.showMsg(mContext, "系统处理出现异常，请重试！");
				return;
			}
			// A null result from encryption is treated as broken local data, and no request is
			// made.
			if (requestData == null) {
				Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			} else {

				progressDialogDIY = new ProgressDialogDIY(mContext, "查询中");
				http = new HttpUtils(180000);
				http.configCookieStore(AppConfig.COOKIE_STORE);
				http.configCurrentHttpCacheExpiry(10 * 1000);
				// 多表单提交数据
				RequestParams params = new RequestParams();
				// The encrypted payload goes in "data" and the operator id goes in plain text in
				// "id".
				params.addBodyParameter("data", requestData);
				params.addBodyParameter("id", operateId);
				http.send(HttpRequest.HttpMethod.POST, serverUrl
						+ queryProductDiscountUri, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								progressDialogDIY.show();
							}

							@Override
							public void onFailure(HttpException arg0, String message) {
								LogUtil.d(message);
								progressDialogDIY.dismiss();
								// Resetting the icon makes the row look hidden again, which
								// matches flag still being 1.
								ivCrash.setImageResource(R.drawable.eye);
								Util.showMsg(mContext, "网络连接不稳定，请重试!");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								progressDialogDIY.dismiss();
								try {

									String data = JSON.parseObject(responseInfo.result).getString(
											"data");
									String transferData = AppEncryptUtil
											.decryptResponseData(data, encryptKeyTrim,
													signKeyTrim);
									Map<String, Object> dataMap = new HashMap<String, Object>();
									JSONObject object = JSON.parseObject(transferData);
									String result = object.getString("result");
									LogUtil.e("【产品冲正信息】===" + result);
									// Both discount values are stored before productDiscount runs,
									// so a later toggle can switch between them without another
									// request.
									planSaleDiscount = JSON.parseObject(result).getString(
											"planSaleDiscount");

									noReversalSaleDiscount = JSON.parseObject(result)
											.getString("noReversalSaleDiscount");
									productDiscount();
									

								} catch (Exception e) {
									e.printStackTrace();
									ivCrash.setImageResource(R.drawable.eye);
									Util.showMsg(mContext, "系统处理出现异常，请重试！");
								}
							}

						});
			}
		}
		//获取动态交易码
		public void getTokenCode() {
			
			// The token reply is decrypted the same way as the other requests, and its "result"
			// string is the token passed to CommonInputDealPassword.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("订单提交中...");
			http = new HttpUtils(180000);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			http.configCurrentHttpCacheExpiry(10*1000);
			// 多表单提交数据
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST,serverUrl
					+ tokenCodeBuildUri, params,new RequestCallBack<String>() {
						
						@Override
						public void onStart() {

							progressDialog.show();
						}
						@Override
						public void onFailure(HttpException arg0, String message) {
							LogUtil.d(message);
							progressDialog.dismiss();
							Util.showMsg(mContext, "网络连接不稳定，请重试!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
		
							try {
								// The dialog is dismissed inside the try block, before parsing, so
								// an exception still leaves it closed.
								progressDialog.dismiss();
								String data = JSON.parseObject(responseInfo.result).getString(
										"data");
								String transferData = AppEncryptUtil
										.decryptResponseData(data, encryptKeyTrim,
												signKeyTrim);

								JSONObject object = JSON.parseObject(transferData);
								String rechargeTokenCode = object.getString("result");
								// Only whether the token is present is logged, never its value.
								LogUtil.e("【动态交易码】===" + (rechargeTokenCode == null ? "null" : "***"));

								// The common extras are added for every type. The branches below
								// add the ones only that type's flow carries. A type outside "1"
								// to "4" gets no "type" extra.
								Intent intent = new Intent(mContext,
										CommonInputDealPassword.class);
								
								//获取冲正标志
								intent.putExtra("reviseFlag", reviseFlag+"");
								intent.putExtra("recharegeParValue", recharegeParValue);
								System.out.println("recharegeParValue--流量-"+recharegeParValue);
								intent.putExtra("PHONE_NUMBER",
										recharegePhoneNumber);
								intent.putExtra("rechargeTokenCode",
										rechargeTokenCode);
								intent.putExtra("phoneAddressTotal", phoneAddressTotal);
								// Type "1" sends productCarrierName. Types "2" and "4" send the
								// carrier codes. Type "3" sends the pay amount and product terms.
								if(type.equals("1")){
									intent.putExtra("type",
											"1");
									intent.putExtra("productCarrierName",
											productCarrierName);
								}else if(type.equals("2")){
									intent.putExtra("type",
											"2");
									intent.putExtra("productCarrierCode",
											productCarrierCode);
									intent.putExtra("carrierProductCode",
											carrierProductCode);
								}else if(type.equals("4")){
									intent.putExtra("type",
											"4");	
									intent.putExtra("productCarrierCode",
											productCarrierCode);
									intent.putExtra("carrierProductCode",
											carrierProductCode);
									intent.putExtra("carrierSubProductCode",
											carrierSubProductCode);
								}else if(type.equals("3")){
									intent.putExtra("type", "3");
									//支付金额
									intent.putExtra("payMoney",payMoney);
									intent.putExtra("carrierSubProductCode",
											carrierSubProductCode);
									 //到账方式
									intent.putExtra("productReceivedType",productReceivedType);
									//产品有效期
									intent.putExtra("productEffectiveTimeType",productEffectiveTimeType);
								}
								// The activity finishes after the next screen starts, so Back does
								// not return to this order page.
								startActivity(intent);
								OrderRechargeTelephoneDetailActivity.this.finish();
								
							} catch (Exception e) {
								e.printStackTrace();
								Util.showMsg(mContext, "系统处理出现异常，请重试！");
							}
						}
					
					});
		
		}
		/**
		 * Displays whichever discount matches the current toggle. For example, with reviseFlag 1
		 * and planSaleDiscount "98.5", the row shows "98.5%".
		 */
		public void productDiscount() {
			if (reviseFlag==1) {
				tvCrash.setText(planSaleDiscount+"%");
			} else if (reviseFlag==0) {
				tvCrash.setText(noReversalSaleDiscount+"%");
			}
			// Setting flag to 0 marks the discount as shown. The next row tap then hides it, and
			// toggle changes refresh it.
			flag=0;	
		}
}
