/*
 * Runs a bank-card deposit screen for the logged-in user: on creation it reads the stored login id
 * and two keys, then posts a request for the bound cards, decrypts the reply into mDatas and shows
 * the card at index or a prompt to bind one. Submitting checks the typed amount and asks the
 * server for a limit. It sets turnToFlag by comparing the amount with that limit, then fetches a
 * token and opens the password screen with the card details, amount, token and flag. The
 * card-choice and binding screens report back through onActivityResult, which queries the card
 * list again. Each request builds a fresh HttpUtils sharing AppConfig.COOKIE_STORE, and the
 * callbacks share mDatas, index and turnToFlag.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dealpassword.BankingInputDealPassword;
import com.velnezo.newversion.adapter.BankCardAndUserAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.BankCardAndUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 通联存款的activity
 */
public class MoneyInUniversalBankingActivity extends Activity implements View.OnClickListener {

	private EditText etInputMoney;// 输入金额
	private ImageView ivDelete;// 删除输入框内容
	private BankCardAndUserAdapter adapter;
	private RelativeLayout layoutBankChoose;// 银行卡选择
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	private String serverUrl;
	/**
	 * Endpoint paths read from string resources in initView; each request appends one to
	 * serverUrl.
	 */
	private String validateMoneyUri, tokenCodeBuildUri;
	private Context mContext;
	private String operateId;
	private Map<Integer, Boolean> isSelected;
	/**
	 * Read once in onCreate and passed to every decryptResponseData call; null if the preferences
	 * hold no value.
	 */
	private String encryptKeyTrim, signKeyTrim;
	private int selItem;
	private HttpUtils http;
	private ProgressDialog progressDialog;
	private String bindingBankCardUri;
	private TextView tvBankCardUser;// 银行卡账户信息
	private TextView tvBankCardEndNumber;// 银行卡尾号
	private TextView tvBankName;// 银行名字
	private ImageView bankLogo;// 银行logo
	private RelativeLayout layoutBankBinding;// 银行卡绑定
	private RelativeLayout layoutSubmit;
	// 银行卡集合
	private List<BankCardAndUser> mDatas = new ArrayList<>();
	/**
	 * Position in mDatas of the card shown on screen, replaced by the position the chooser
	 * returns.
	 */
	private int index = 0;
	/**
	 * Set to "1" when the amount is at or above the server limit, else "0"; null until the first
	 * successful limit check, and forwarded as an extra to the password screen.
	 */
	private String turnToFlag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_in_universal_banking);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// The values are read only here, so later changes to these preferences are not seen until
		// the activity is created again.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		// initView must run before initData because the query callback writes into the views and
		// URLs that initView sets up.
		initView();
		initData();
	}

	// 初始化控件
	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText("通联存款");
		layoutSubmit = (RelativeLayout) findViewById(R.id.layout_submit);
		layoutBankChoose = (RelativeLayout) findViewById(R.id.layout_bank_choose);
		layoutBankBinding = (RelativeLayout) findViewById(R.id.layout_bank_binding);
		tvBankCardUser = (TextView) findViewById(R.id.tv_bankcard_user);
		tvBankCardEndNumber = (TextView) findViewById(R.id.tv_bankcard_endnumber);
		tvBankName = (TextView) findViewById(R.id.tv_bank_name);
		bankLogo = (ImageView)findViewById(R.id.iv_bank_logo);
		serverUrl = getString(R.string.server_url);
		tokenCodeBuildUri = getString(R.string.process_telephone_recharge_token_for_app_uri);
		bindingBankCardUri = getString(R.string.process_query_binding_bankcard_uri);
		validateMoneyUri = getString(R.string.process_query_universal_banking_max_money_uri);
		etInputMoney = (EditText) findViewById(R.id.et_input_money);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);
		Util.WatchTextChanged(this, etInputMoney, ivDelete);
		layoutBankChoose.setOnClickListener(this);
		layoutSubmit.setOnClickListener(this);
		layoutBankBinding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bank_choose:// 选择银行卡
			// The list stays empty while the first query is pending, after it fails or when no
			// card is bound, so the chooser is not opened then.
			if(mDatas.size()==0){
				LogUtil.e("连接异常，请重试！");
				return;
			}
			Intent intent = new Intent(this, BankChooseActivity.class);
			intent.putExtra("type", "1");// 标记为通联
			// Request code 1 is matched in onActivityResult together with result code 2.
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_submit:// 提交
			if(mDatas.size()==0){
				Util.showMsg(mContext, "连接异常，请重试！");
				return;
			}
			validateMoney();
			break;
		case R.id.layout_bank_binding://绑定银行卡
			Intent intent2= new Intent(mContext, MoneyInUniversalBankBindingActivity.class);
			intent2.putExtra("type", "4");
			// Request code 4 with result code 4 triggers a fresh card query on return.
			startActivityForResult(intent2,4);
			break;
		default:
			break;
		}
	}

	// 初始化数据
	private void initData() {
		queryBindingBankCard(index);
	}
   
	//查询绑定银行卡信息
	private void queryBindingBankCard(final int index) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请求中...");
		progressDialog.setCanceledOnTouchOutside(false);
		// 180 * 1000 gives a timeout of 180000 ms, three minutes.
		http = new HttpUtils(180 * 1000);// 设置连接时间
		http.configCookieStore(AppConfig.COOKIE_STORE);
		http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存,如果在10秒内访问服务器http,则直接使用缓存不会再次请求
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", operateId);
		http.send(HttpRequest.HttpMethod.POST, serverUrl + bindingBankCardUri, params, new RequestCallBack<String>() {
			

			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				progressDialog.dismiss();
				Util.showMsg(mContext, "网络连接不稳定，请检查!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				progressDialog.dismiss();
				try {
					// The reply wraps an encrypted payload under "data"; once decrypted it is JSON
					// whose "result" is the array of bound cards.
					String data = JSON.parseObject(response.result).getString("data");
					String jsonString = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
					JSONArray jsonArray = JSONObject.parseObject(jsonString).getJSONArray("result");
					LogUtil.e("【jsonArray===】" + jsonArray);
					// Clearing first makes a repeated query replace the list instead of appending
					// duplicates.
					mDatas.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						BankCardAndUser item = new BankCardAndUser();
						JSONObject cardJson = jsonArray.getJSONObject(i);
						String bankKey = cardJson.getString("bankKey");
						String bankName = cardJson.getString("bankName");
						String bankCardName = cardJson.getString("bankCardName");
						String bankCardNo = cardJson.getString("bankCardNo");
						item.setBankFlag(bankKey);
						item.setBankName(bankName);
						item.setUserName(bankCardName);
						item.setBankCardEndNumber(bankCardNo);
						LogUtil.e("绑定信息：" + item.toString());
						mDatas.add(item);
					}
					// Called only after the whole array is read, so the display never shows a
					// half-built list.
					fillUpContent(mDatas,index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * Shows the card at index in the choose row and hides the bind row; with three cards and index
	 * 2, the third card's logo, bank name, holder and number are shown.
	 */
	protected void fillUpContent(List<BankCardAndUser> mDatas, int index) {
		if(mDatas!=null&&mDatas.size()>0){
			layoutBankChoose.setVisibility(View.VISIBLE);
			layoutBankBinding.setVisibility(View.GONE);
			BankCardAndUser bankCardAndUser = mDatas.get(index);
			 Util.setImageResource(bankCardAndUser.getBankName(), bankLogo);
			 tvBankName.setText(bankCardAndUser.getBankName());
			 tvBankCardUser.setText(bankCardAndUser.getUserName());
			 tvBankCardEndNumber.setText(bankCardAndUser.getBankCardEndNumber());
		}
		else if(mDatas.size()==0){
			layoutBankChoose.setVisibility(View.GONE);
			layoutBankBinding.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 存款
	 */
	private void validateMoney() {
		if (mDatas.size() == 0) {
			Util.showMsg(mContext, "请绑定银行卡！");
		} else {
			// 校验金额
			if (etInputMoney.getText().toString() != null && !etInputMoney.getText().toString().equals("")) {
				// Only whole numbers above zero pass; the amount is parsed as an int here and
				// again once the limit arrives. An amount too large for an int is refused too.
				int amount;
				try {
					amount = Integer.parseInt(etInputMoney.getText().toString());
				} catch (NumberFormatException e) {
					amount = 0;
				}
				// Traced examples: "0" and "-5" fail this test; "abc" and "3000000000" throw
				// NumberFormatException, become 0 and fail too; "500" goes on to the limit
				// request.
				if (amount <= 0) {
					Util.showMsg(mContext, "存款金额有误");
				} else {
					http = new HttpUtils(180 * 1000);// 设置连接时间
					http.configCookieStore(AppConfig.COOKIE_STORE);
					http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存,如果在10秒内访问服务器http,则直接使用缓存不会再次请求
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", operateId);
					// onStart does nothing here, so no progress dialog appears while the limit is
					// fetched.
					http.send(HttpRequest.HttpMethod.POST, serverUrl + validateMoneyUri, params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onFailure(HttpException exception, String message) {
									LogUtil.e("查询上限金额---" + message);
									Util.showMsg(mContext, "网络连接不稳定，请检查!");
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									try {
										String data = JSON.parseObject(response.result).getString("data");
										data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
										LogUtil.e("预警数据data===" + data);
										// A false status stops the flow and shows the server's
										// externalMessage to the user.
										Boolean flag = JSON.parseObject(data).getBoolean("status");
										if (!flag) {// 查询失败
											LogUtil.e("预警金额查询失败：" + JSON.parseObject(data).getString("externalMessage"));
											Util.showMsg(mContext, JSON.parseObject(data).getString("externalMessage"));
										} else {
											String maxMoney = JSON.parseObject(data).getString("result");
											// 取出预警金额
											LogUtil.e("【预警金额】===" + maxMoney);
											String inputMoney = etInputMoney.getText().toString();
											// The limit must be an integer string; otherwise
											// parsing throws, the catch below takes it and no
											// token is requested.
											int maxBankingMoney = Integer.parseInt(maxMoney);
											int inputBankingMoney = Integer.parseInt(inputMoney);
											// With a limit of 50000, an input of 50000 sets "1"
											// and 49999 sets "0".
											if (inputBankingMoney >= maxBankingMoney) {
												turnToFlag = "1";
											} else {
												turnToFlag = "0";
											}
											// The token request starts only after turnToFlag is
											// set, because getTokenCode puts that flag into its
											// intent.
											getTokenCode();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							});
				}
			} else {// 输入金额为空
				Util.showMsg(mContext, "存款金额不能为空!");
			}
		}
	}

	/**
	 * @explain 获取存款交易所需的token
	 */
	public void getTokenCode() {

		// A new dialog replaces the field each time, so dismiss acts on the one created for this
		// request.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("信息提交中...");
		progressDialog.setCanceledOnTouchOutside(false);

		http = new HttpUtils(180 * 1000);// 设置连接时间
		http.configCookieStore(AppConfig.COOKIE_STORE);
		http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存,如果在10秒内访问服务器http,则直接使用缓存不会再次请求
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", operateId);
		http.send(HttpRequest.HttpMethod.POST, serverUrl + tokenCodeBuildUri, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtil.d(message);
				progressDialog.dismiss();
				Util.showMsg(mContext, "网络连接不稳定，请检查!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					progressDialog.dismiss();
					String data = JSON.parseObject(response.result).getString("data");
					String jsonString = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
					// The decrypted reply carries the token string under "result".
					String rechargeTokenCode = JSON.parseObject(jsonString).getString("result");
					Intent intent = new Intent(mContext, BankingInputDealPassword.class);
					// The details come from the views that fillUpContent filled, so they match the
					// card currently displayed rather than a separate lookup in mDatas.
					String bankName = tvBankName.getText().toString();
					String customerName = tvBankCardUser.getText().toString();
					String bankCard = tvBankCardEndNumber.getText().toString();
					// The amount is read again when the reply arrives, so text edited during the
					// requests is what gets passed on.
					String money = etInputMoney.getText().toString();
					intent.putExtra("bankName", bankName);
					intent.putExtra("customerName", customerName);
					intent.putExtra("bankCard", bankCard);
					intent.putExtra("money", money);
					intent.putExtra("token", rechargeTokenCode);
					// "1" is the same channel mark sent to the card chooser.
					intent.putExtra("type", "1");// 标记为通联
					intent.putExtra("turnToFlag", turnToFlag);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser answers with result code 2 and a "position" extra; the list is queried again
		// and that position shown.
		if (requestCode == 1 && resultCode == 2) {
			int position = data.getExtras().getInt("position");
			LogUtil.e("通联存款接收到....................." + position);
			index = position;
			queryBindingBankCard(index);
		}else if(requestCode == 4 && resultCode ==4){
			queryBindingBankCard(index);
		}
	}
}
