/*
 * Lets a logged-in user pick one of their bound bank cards and submit an offline deposit with an
 * amount and a note. On creation it reads the login id and two response keys from shared
 * preferences, then posts the id to fetch the bound cards, decrypts the reply and shows the card
 * at the current index. Tapping the card row opens a chooser, and the position it returns triggers
 * a fresh query. Submitting checks the inputs, fetches a token with the same id and hands the
 * shown card, amount, note and token to the deal-password screen. While mDatas is still null, both
 * actions are refused.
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
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.BankCardAndUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineBankingActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private String operateId;// 登录id
	private RelativeLayout layoutBankChoose;// 选择银行卡
	private TextView tvBankCardUser;// 用户名
	private TextView tvBankCardEndNumber;// 银行卡号
	private TextView tvBankName;// 银行名
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	/**
	 * Position in the card list of the card on screen. It starts at the first card, is replaced by
	 * the chooser's result, and is also sent as bankId on submit.
	 */
	private int index = 0;
	private ImageView bankLogo;
	private String tokenCodeBuildUri;
	private String serverUrl;
	private String offlineBindingBankCardUri;
	private HttpUtils http;
	private ProgressDialog progressDialog;
	private BankCardAndUserAdapter adapter;
	/**
	 * Stays null until a query reply has been fully parsed and shown; onClick and getTokenCode
	 * test it to refuse work before then.
	 */
	private List<BankCardAndUser> mDatas = null;
	private EditText etInputMoney;
	private EditText etBankingDesc;
	private ImageView ivDelete;
	private RelativeLayout layoutSubmit;// 提交信息
	private Map<Integer, Boolean> isSelected;
	private int selItem;
	private String encryptKeyTrim;// 传输加密密钥
	private String signKeyTrim;// 签名防篡改验证
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_in_banking_offline);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// These reads must come before initData, because the first query sends operateId and
		// decrypts its reply with the two keys read next.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim=sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim=sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		
		initView();
		initData();
	}
	
	
	/**
	 * 初始化各组件
	 */
	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText("线下存款");
		layoutSubmit = (RelativeLayout) findViewById(R.id.layout_submit);
		layoutBankChoose = (RelativeLayout) findViewById(R.id.layout_bank_choose);
		tvBankCardUser = (TextView) findViewById(R.id.tv_bankcard_user);
		tvBankCardEndNumber = (TextView) findViewById(R.id.tv_bankcard_endnumber);
		tvBankName = (TextView) findViewById(R.id.tv_bank_name);
		bankLogo = (ImageView) findViewById(R.id.iv_bank_logo);

		serverUrl = getString(R.string.server_url);
		tokenCodeBuildUri = getString(R.string.process_telephone_recharge_token_for_app_uri);
		offlineBindingBankCardUri = getString(R.string.process_query_offline_binding_bankcard_uri);
		etInputMoney = (EditText) findViewById(R.id.et_input_money);
		etBankingDesc = (EditText) findViewById(R.id.et_banking_desc);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);
		// Only the amount field gets the decimal and minus filtering and the clear button; the
		// description field is left as typed.
		watchEditTextInput(etInputMoney, ivDelete);
		layoutBankChoose.setOnClickListener(this);
		layoutSubmit.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Loads the card list and shows the card at index, which is 0 on first entry.
		queryBindingBankCard(index);
	}

	/**
	 * 点击事件处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bank_choose:
			// The chooser is only opened once a card list has loaded.
			if (mDatas == null) {
				Util.showMsg(mContext, "连接异常，请重试！");
				break;
			}
			Intent intent = new Intent(this, BankChooseActivity.class);
			intent.putExtra("type", "2");
			// Request code 2 is the one onActivityResult checks for, together with result code 3.
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_submit://提交信息
			getTokenCode();// 获取动态交易码
			break;
		default:
			break;
		}
	}

	/**
	 * 查询用户银行卡信息
	 */
	private void queryBindingBankCard(final int index) {
		progressDialog=new ProgressDialog(mContext);
		progressDialog.setMessage("请求中...");
		progressDialog.setCanceledOnTouchOutside(false);
		// Each query builds a new client with a 180000 ms timeout. The shared AppConfig cookie
		// store carries the login session, and the cache expiry is 10000 ms.
		http = new HttpUtils(180000);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		http.configCurrentHttpCacheExpiry(10000L);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", operateId);
		// The reply wraps an encrypted "data" field. After decryption with the two preference
		// keys, its "result" array holds one object per bound card.
		http.send(HttpRequest.HttpMethod.POST, serverUrl + offlineBindingBankCardUri, params, new RequestCallBack<String>() {
			public void onStart() {
				progressDialog.show();
			};

			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Util.showMsg(mContext, getString(R.string.network_error_tip));
			};

			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				try {
					JSONObject json = JSON.parseObject(responseInfo.result);
					String data=json.getString("data");
					JSONArray jsonArray = JSONObject.parseObject(AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim)).getJSONArray("result");
					LogUtil.e("【线下存款jsonArray===】" + jsonArray);
					// mDatas is replaced only after every card has been read and shown, so a reply that
					// fails part-way leaves it as it was (null before the first good reply).
					List<BankCardAndUser> cards = new ArrayList<BankCardAndUser>();
					for (int i = 0; i < jsonArray.size(); i++) {
						BankCardAndUser item = new BankCardAndUser();
						// Maps reply fields to the entity: bankId to bank flag, customerName to
						// user name and bankCard to the card number text.
						JSONObject cardJson = JSONObject.parseObject(jsonArray.get(i).toString());
						String bankKey = cardJson.getString("bankId");
						String bankName = cardJson.getString("bankName");
						String bankCardName = cardJson.getString("customerName");
						String bankCardNo = cardJson.getString("bankCard");
						item.setBankFlag(bankKey);
						item.setBankName(bankName);
						item.setUserName(bankCardName);
						item.setBankCardEndNumber(bankCardNo);
						LogUtil.e("线下存款绑定卡信息：" + item.toString());
						cards.add(item);
					}
					// If index is past the end of the new list, get() throws inside this try. The
					// error is shown, and the previously shown card stays on screen.
					fillUpContent(cards, index);
					mDatas = cards;
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, getString(R.string.network_error_tip));
				}
			};
		});
	}

	/**
	 * 显示所选银行卡信息
	 */
	protected void fillUpContent(final List<BankCardAndUser> list, int index) {
		// A null or empty list leaves the views as they were. A non-empty list needs index between
		// 0 and size-1.
		if (list != null && list.size() > 0) {
			BankCardAndUser bankCardAndUser = list.get(index);
			// The logo is picked from the bank name, not from the bank flag.
			Util.setImageResource(bankCardAndUser.getBankName(), bankLogo);
			tvBankName.setText(bankCardAndUser.getBankName());
			tvBankCardUser.setText(bankCardAndUser.getUserName());
			tvBankCardEndNumber.setText(bankCardAndUser.getBankCardEndNumber());
		}
	}

	/**
	 * 获取动态交易验证码
	 */
	public void getTokenCode() {
		// The checks run in order: loaded cards, then a non-blank amount, then a non-blank note.
		// The first failing check shows its message and nothing is sent.
		if (mDatas == null) {
			Util.showMsg(mContext, "连接异常，请重试！");
		} else if (LangUtil.isBlank(etInputMoney.getText().toString())) {
			Util.showMsg(mContext, "存款金额不能为空!");
		} else if (LangUtil.isBlank(etBankingDesc.getText().toString())) {
			Util.showMsg(mContext, "存款说明不能为空!");
		} else {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("信息提交中...");
			progressDialog.setCanceledOnTouchOutside(false);
			http = new HttpUtils(180000);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			http.configCurrentHttpCacheExpiry(10000L);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", operateId);
			// Only the login id is posted; the decrypted "result" string is the token passed on to
			// the next screen.
			http.send(HttpRequest.HttpMethod.POST, serverUrl + tokenCodeBuildUri, params, new RequestCallBack<String>() {
				public void onStart() {
					progressDialog.show();
				};

				public void onFailure(HttpException arg0, String msg) {
					progressDialog.dismiss();
					Util.showMsg(mContext, getString(R.string.network_error_tip));
					LogUtil.e("Token码获取----网络连接异常");
				};

				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// The dialog is dismissed before parsing, so a failure below does not
						// leave it showing.
						progressDialog.dismiss();
						JSONObject json = JSONObject.parseObject(responseInfo.result);
						String data=json.getString("data");
						json = JSONObject.parseObject(AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim));
						String rechargeTokenCode = json.getString("result");
						Intent intent = new Intent(mContext, BankingInputDealPassword.class);
						// The card fields are read back from the TextViews, so what is submitted
						// is whatever fillUpContent last displayed.
						String bankName = tvBankName.getText().toString();
						String customerName = tvBankCardUser.getText().toString();
						String bankCard = tvBankCardEndNumber.getText().toString();
						// The list position is sent as bankId, not the bank flag from the reply;
						// for example, the second card gives "1".
						String bankId = "" + index;
						String money = etInputMoney.getText().toString();
						String bankingDesc = etBankingDesc.getText().toString();
						intent.putExtra("bankName", bankName);
						intent.putExtra("customerName", customerName);
						intent.putExtra("bankCard", bankCard);
						intent.putExtra("bankId", bankId);
						intent.putExtra("money", money);
						intent.putExtra("remark", bankingDesc);
						intent.putExtra("token", rechargeTokenCode);
						intent.putExtra("type", "2");
						startActivity(intent);
					} catch (Exception e) {
						// A parse failure is only printed: the user gets no message and stays on
						// this screen.
						e.printStackTrace();
					}
				};
			});
		}
	}

	/**
	 * Activity之间的传值（返回值）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser reports success with result code 3 and the chosen list position in the
		// "position" extra. The list is queried again and that position is displayed.
		if (2 == requestCode && 3 == resultCode) {
			Bundle bundle = data.getExtras();
			int position = bundle.getInt("position");
			index = position;
			LogUtil.e("线下存款接收到....................." + index);
			queryBindingBankCard(index);
		}
	}

	/**
	 * 监听EditText及清空按钮
	 * @param et
	 * @param iv
	 */
	public void watchEditTextInput(final EditText et, final ImageView iv) {
		et.addTextChangedListener(new TextWatcher() {
			
			/**
			 * onTextChanged是输入文本内容变化的时候调用
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				// Keeps at most two decimals. For "12.345" the dot is at 2 and 2+3=5 is less than
				// 6, so the text becomes "12.34". setText fires this method again, and 5 is not
				// less than 5, so it stops there.
				if (text.contains(".")) {
					int index = text.indexOf(".");
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						et.setText(text);
						et.setSelection(text.length());
					}
				}
				// Strips every minus sign, so "-5" becomes "5". The nested call made by setText
				// finds no minus and changes nothing.
				if (text.contains("-")) {
					text = text.replace("-", "");
					et.setText(text);
					et.setSelection(text.length());
				}
				// The clear button's visibility follows the length of s. Its click listener is set
				// again on every change that leaves text in the field.
				if (0 == s.length()) {
					iv.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.VISIBLE);
					// Clearing the text fires onTextChanged with empty input, which also hides the
					// button.
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							et.setText("");
							iv.setVisibility(View.INVISIBLE);
						}
					});
				}
			}

			/**
			 * beforeTextChanged是输入文本前的时候调用
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			/**
			 * afterTextChanged是输入文本后的时候调用
			 */
			@Override
			public void afterTextChanged(Editable s) {}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			/**
			 * 输入框失去焦点时，则清空按钮不可见
			 * 
			 */
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Combined effect of the three checks: the button is hidden when the field is
				// empty or loses focus, and shown when it gains focus with text in it.
				if (0 == et.getText().toString().length())
					iv.setVisibility(View.INVISIBLE);
				if (v.getId() == et.getId() && 0 != et.getText().toString().length()) {
					iv.setVisibility(View.VISIBLE);
				}
				if (!hasFocus) {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
