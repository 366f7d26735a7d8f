/*
 * Lets the user type a phone number, groups its digits three-four-four and, once the text reaches
 * 13 characters, chains two encrypted POST requests. An area lookup returns carrier, province and
 * city codes, and those codes feed a denomination query that rebuilds the grid of selectable
 * amounts. Each request body is JSON encrypted and signed with two keys read from shared
 * preferences in onCreateView, sent with the stored login id, and each response's data field is
 * decrypted the same way. The text watcher, the grid listener and the callbacks share fields such
 * as etPhoneNumbertTrim, selectedParValue, productId and fareDataFlag. Submitting hands those
 * values to the order detail activity, and a separate button queries and shows a masked balance.
 */
package com.velnezo.newversion.fragment.virtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.velnezo.newversion.activity.virtual.OrderRechargeTelephoneDetailActivity;
import com.velnezo.newversion.adapter.GridParValueAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.IMEUtil;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 固定电话充值
 */
public class RechargeTelephoneFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated layout, kept so initView can find views in it and hideIME can take it.
	 */
	private View view;

	private Context mContext;
	private EditText etPhoneNumber;
	private ImageView ivDeleteOrUserIcon;
	private TextView tvPhoneAddress;
	private TextView tvPhoneBalance;
	private TextView tvPhoneBalanceClick;
	/**
	 * Replaced by a new adapter each time the grid is rebuilt, so the selection highlight lives
	 * only as long as one grid state.
	 */
	private GridParValueAdapter gridParValueAdapter = null;
	/**
	 * Grid rows as maps with itemValue, itemText and itemStatus; itemStatus null means suspended,
	 * false sold out and true sellable.
	 */
	private List<Map> parValueItemCollection = new ArrayList<Map>();
	/**
	 * Denominations shown before any price query answers, and the count faildeDaultGridView walks.
	 */
	private Integer[] parValueCollection = { 10, 20, 30, 50, 100, 200, 300, 500 };
	private SharedPreferences sp;

	/**
	 * Login id from shared preferences, sent as the id body parameter of every request; null if
	 * never stored.
	 */
	private String operateId;
	/**
	 * Empty until a sellable cell is clicked, and cleared on every grid rebuild so submitData
	 * cannot send an amount from an earlier number.
	 */
	private String selectedParValue = "";
	/**
	 * Encryption and signing keys used for every request and response in this class; null if
	 * absent from preferences.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	private String serverUrl;
	private String processQueryPhoneNumberAreaUri;
	private String processQueryPhoneNumberBalanceUri;
	private String processQueryPhoneProdectPriceUri;
	/**
	 * Number with spaces stripped, set by asyncInputQuery and used by the balance query and the
	 * submit intent; reset to empty whenever the text is not full length.
	 */
	private String etPhoneNumbertTrim;
	private String phoneNumberAreaResult = "";

	/**
	 * Replaced by a new client on each request, so an earlier request's callback can still run
	 * after a newer one starts.
	 */
	private HttpUtils http;
	/**
	 * Becomes 0 once a full-length number has been entered; from then on, shortening the text also
	 * resets the grid.
	 */
	private int flag = 1;
	private GridView parValueGridview;

	// 归属地查询后返回的 相关参数
	private RelativeLayout submitRecharge;
	/**
	 * Always "1" here; sent to the price query and passed on to the order activity.
	 */
	String carrierProductCode = "1";
	String productProvinceCode = null;
	private ProgressDialog progressDialog;
	String productCarrierCode = null;
	String productCityCode = null;
	String productCarrierName = null;

	/**
	 * Eleven digits plus the two spaces the watcher inserts, e.g. 138 1234 5678 is 13 characters.
	 */
	private static final int PHONE_NUMBER_LENGTH = 13;

	private String provinceName;
	private String cityName;
	/**
	 * Cleared before each balance query and again after the result is shown, so it holds a value
	 * only during the success callback.
	 */
	private String userNameAndBalance;

	// 产品ID
	private String productId;
	// 产品ID集合
	private Map<String, String> itemIds;
	// 面值数据是否查询成功
	private int fareDataFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recharge_telephone, container, false);

		mContext = getActivity();
		// The keys and login id are read once here, so values stored later are not seen until the
		// view is recreated.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);

		// Runs after the keys are loaded, because the listeners it installs can trigger encrypted
		// requests.
		initView();
		return view;
	}

	private void initView() {
		parValueGridview = (GridView) view.findViewById(R.id.grid_par_value_view);
		etPhoneNumber = (EditText) view.findViewById(R.id.telephone_et_phonenumber);
		ivDeleteOrUserIcon = (ImageView) view.findViewById(R.id.iv_delete_or_user);
		submitRecharge = (RelativeLayout) view.findViewById(R.id.submit_recharge);
		tvPhoneAddress = (TextView) view.findViewById(R.id.tv_phone_address);
		tvPhoneBalance = (TextView) view.findViewById(R.id.tv_phone_number_balance);
		tvPhoneBalanceClick = (TextView) view.findViewById(R.id.tv_phone_balance_check);
		// 服务器url
		serverUrl = getString(R.string.server_url);
		// Each request URL is serverUrl followed by one of these paths.
		processQueryPhoneNumberAreaUri = getString(R.string.process_query_phone_number_area_uri);
		processQueryPhoneNumberBalanceUri = getString(R.string.process_query_phone_number_balance_uri);
		processQueryPhoneProdectPriceUri = getString(R.string.process_query_phone_product_price_uri);
		// Builds the default grid before the watcher is attached, since the watcher's branches
		// call initGridView again.
		initGridView();
		phoneNumberChanged();
		tvPhoneBalanceClick.setOnClickListener(this);
		submitRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_recharge:
			submitData();
			break;
		case R.id.tv_phone_balance_check:
			// Clears any earlier balance text before the new query.
			userNameAndBalance = null;
			clickQueryPhoneNumberBalance();
			break;
		default:
			break;
		}
	}

	private void phoneNumberChanged() {
		// The icon does nothing on click until the first text change installs a listener.
		ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Moves the cursor to the end first; the formatting step below may then reposition
				// it.
				etPhoneNumber.setSelection(s.length());
				// An empty field shows the user icon with a no-op click; any text turns the icon
				// into a clear button.
				if (s.length() == 0) {
					ivDeleteOrUserIcon.setImageResource(R.drawable.user_icon);
					tvPhoneAddress.setText("");
					ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				} else {
					ivDeleteOrUserIcon.setImageResource(R.drawable.delete1);
					ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clearing the text also fires this watcher with empty input, which
							// resets the grid and the trimmed number.
							etPhoneNumber.setText("");
							tvPhoneAddress.setText("");
							tvPhoneBalance.setText("");
							tvPhoneBalance.setVisibility(View.GONE);
							initGridView();
						}
					});
				}

				// 空格显示
				if (s != null && s.length() != 0) {
					// Rebuilds the text with spaces only after the third and seventh digits; any
					// other space the user typed is dropped.
					StringBuilder stringBuilder = new StringBuilder();
					for (int i = 0; i < s.length(); i++) {
						// Positions 3 and 8 are kept even when they hold a space, so an existing
						// separator survives in place.
						if (i == 3 || i == 8 || s.charAt(i) != ' ') {
							stringBuilder.append(s.charAt(i));
							// When the builder reaches length 4 or 9 and its last character is a
							// digit, a space goes in before that digit, e.g. 1381 becomes 138 1.
							if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
								if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
									stringBuilder.insert(stringBuilder.length() - 1, ' ');
								}
							}
						}
					}
					// setText below fires this watcher again; that pass sees already formatted
					// text, so the comparison stops further rewriting.
					if (!stringBuilder.toString().equals(s.toString())) {
						// Cursor correction: for 1381 typed at start 3 with before 0, index 3 is
						// now a space, so the cursor goes to 5, after the moved digit.
						int index = start + 1;
						// When a deletion leaves the cursor on a space, or a single character was
						// removed, the cursor steps back one place.
						if (start < stringBuilder.length() && stringBuilder.charAt(start) == ' ') {
							if (before == 0) {
								index++;
							} else {
								index--;
							}
						} else {
							if (before == 1) {
								index--;
							}
						}
						etPhoneNumber.setText(stringBuilder.toString());
						// Clamped so the cursor never passes the end of the rewritten text.
						etPhoneNumber.setSelection(Math.min(index, stringBuilder.length()));
					}
					// Characters still missing: 0 means a complete number, and a negative value
					// (longer text) matches neither branch below.
					int length = PHONE_NUMBER_LENGTH - etPhoneNumber.getText().length();
					// A complete number enables the balance button and starts the area query.
					if (length == 0) {
						tvPhoneBalanceClick.setEnabled(true);
						asyncInputQuery(s);
						flag = 0;
					}
					// Any incomplete number drops the area, balance and trimmed number, so stale
					// results cannot be submitted.
					if (length <= PHONE_NUMBER_LENGTH && length != 0) {
						tvPhoneAddress.setText("");
						tvPhoneBalance.setVisibility(View.GONE);
						etPhoneNumbertTrim = "";
						tvPhoneBalanceClick.setEnabled(false);
						if (flag == 0) {
							initGridView();
						}
					}
				} else {
					// Empty text always resets the grid, whatever flag holds.
					initGridView();
					etPhoneNumbertTrim = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Resets every denomination to itemStatus null, which the click listener reports as suspended.
	 * It also drops any previous selection, value and highlight, as the new adapter has none.
	 */
	private void initGridView() {
		// Clears the choice first so that clicks on the rebuilt grid start from nothing.
		selectedParValue = "";
		productId = null;
		if (parValueItemCollection != null && parValueItemCollection.size() > 0) {
			parValueItemCollection.clear();
		}
		for (int i = 0; i < parValueCollection.length; i++) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemText", parValueCollection[i] + "元");
			// A null status makes the click listener report the amount as suspended until a price
			// query answers.
			tempMap.put("itemStatus", null);
			parValueItemCollection.add(tempMap);
		}
		// setOnItemClickListener is called again because this method is also the first to set up
		// the grid.
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
		parValueGridview.setOnItemClickListener(new GridviewListener());
	}

	/**
	 * Checks run in order: blank number, short number, missing area, then no selection; only the
	 * first and last show a message.
	 */
	private void submitData() {
		if (LangUtil.isBlank(etPhoneNumber.getText().toString())) {
			Util.showMsg(mContext, "请输入充值号码");
		} else if (etPhoneNumber.getText().toString().length() < PHONE_NUMBER_LENGTH) {
			LogUtil.e("号码格式不正确");
		} else if (LangUtil.isBlank(tvPhoneAddress.getText().toString())) {
			LogUtil.e("归属地信息有误");
		} else if (etPhoneNumber.getText().toString().length() == PHONE_NUMBER_LENGTH && LangUtil.isBlank(selectedParValue)
				&& fareDataFlag == 0 && LangUtil.isNotBlank(tvPhoneAddress.getText().toString())) {
			// fareDataFlag 0 means the price query found no list, so an empty selection means
			// nothing can be bought.
			LogUtil.e("无有效充值面额");
		} else if (etPhoneNumber.getText().toString().length() == PHONE_NUMBER_LENGTH && LangUtil.isBlank(selectedParValue)
				&& fareDataFlag == 1 && LangUtil.isNotBlank(tvPhoneAddress.getText().toString())) {
			// fareDataFlag 1 means amounts were listed, so the user only needs to choose one.
			Util.showMsg(mContext, "请选择充值面额");
			LogUtil.e("请选择充值面额");
		} else {
			// Reached only with a full number, an area shown and a selected amount.
			Intent intent = new Intent(mContext, OrderRechargeTelephoneDetailActivity.class);

			// Sends the spaced-free number, not the displayed text.
			intent.putExtra("PHONE_NUMBER", etPhoneNumbertTrim);
			intent.putExtra("PHONE_NUMBER_AREA", tvPhoneAddress.getText().toString());
			intent.putExtra("RECHARGE_PAR_VALUE", selectedParValue);
			intent.putExtra("carrierProductCode", carrierProductCode);
			intent.putExtra("productProvinceCode", productProvinceCode);
			intent.putExtra("productCarrierCode", productCarrierCode);
			intent.putExtra("productCityCode", productCityCode);
			intent.putExtra("productCarrierName", productCarrierName);
			intent.putExtra("tvPhoneAddress", tvPhoneAddress.getText().toString());
			intent.putExtra("productId", productId);
			// type "1" is sent on every submission from this screen.
			intent.putExtra("type", "1");
			LogUtil.e("固话充值提交\n充值号码：" + etPhoneNumbertTrim + "\n充值金额：" + selectedParValue + "\n号码归属地："
					+ tvPhoneAddress.getText().toString() + "\n产品id:" + productId);
			startActivity(intent);

		}
	}

	/**
	 * 号码归属地查询
	 */
	protected void asyncInputQuery(CharSequence s) {
		// Strips the formatting spaces, so 138 1234 5678 becomes 13812345678 and passes the
		// 11-digit check.
		etPhoneNumbertTrim = s.toString().replaceAll(" ", "");
		// 数据合法性校验
		if (LangUtil.isBlank(etPhoneNumbertTrim) || etPhoneNumbertTrim.length() != 11) {
			Util.showMsg(mContext, "手机号码格式不正确，请核实");
		} else {
			// Hides the keyboard once a complete number is accepted.
			IMEUtil.hideIME(mContext, view);
			// The area and denomination of a previous number go until this number's queries answer.
			tvPhoneAddress.setText("");
			// Also clears selectedParValue and productId, so a selection made for the earlier
			// number cannot be submitted.
			initGridView();

			// 查询号码所属地
			try {
				// Errors thrown while sending are caught here and shown as an area query failure.
				queryPhoneNumberArea();
			} catch (Exception e) {
				e.printStackTrace();
				Util.showMsg(mContext, "查询号码区域失败");
			}
		}

	}

	/**
	 * The area request carries only the trimmed number; its success callback starts the price
	 * query.
	 */
	private void queryPhoneNumberArea() throws JSONException {
		// 准备好参数
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phoneNumber", etPhoneNumbertTrim);
		String transferData = null;
		try {
			// An exception or a null from encryption stops the request with a message.
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}
		// 发起网络请求
		http = new HttpUtils(180000);
		// Lets identical requests reuse a cached response for 10 seconds.
		http.configCurrentHttpCacheExpiry(10000L);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		// 添加提交的数据项
		RequestParams params = new RequestParams();
		// The server reads the encrypted payload from data and the caller from id.
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		// The 180000 passed to HttpUtils above sets its connection timeout in milliseconds.
		http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneNumberAreaUri, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				// A network failure leaves the area empty, so submission and grid clicks stay
				// blocked.
				LogUtil.e("归属地查询---网络请求失败");
				Util.showMsg(mContext, "网络连接不稳定，请检查!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("归属地查询访问成功--" + responseInfo.result);
				try {
					// The outer response is plain JSON whose data field holds the encrypted
					// payload.
					String result = JSON.parseObject(responseInfo.result).getString("data");
					// Decryption returns null on a bad payload, reported as corrupted data.
					result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
					if (result == null) {
						Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
					} else {
						JSONObject jsonResult = JSON.parseObject(result);
						LogUtil.e("【手机相关信息==】" + jsonResult);// 归属地相关信息
						// A missing status field makes getBoolean unboxing throw, which the catch
						// below reports.
						boolean status = jsonResult.getBoolean("status");
						if (!status) {
							Util.showMsg(mContext, "归属地获取失败");
							LogUtil.e("手机号码有误" + jsonResult.getString("externalMessage"));
						} else {
							// 归属地获取成功
							productCarrierCode = jsonResult.getJSONObject("result").getString("numberCarrierCode");
							// Read from the server but replaced below when the carrier code is 1,
							// 2 or 3.
							productCarrierName = jsonResult.getJSONObject("result").getString("numberCarrierName");
							productProvinceCode = jsonResult.getJSONObject("result").getString("numberProvinceCode");
							productCityCode = jsonResult.getJSONObject("result").getString("numberCityCode");
							jsonResult.getJSONObject("result").getString("numberCountryName");
							provinceName = jsonResult.getJSONObject("result").getString("numberProvinceName");
							cityName = jsonResult.getJSONObject("result").getString("numberCityName");

							LogUtil.e("归属地信息:\n" + "provinceName:" + provinceName + "\n" + "cityName：" + cityName);
							// Carrier codes 3, 2 and 1 map to fixed display names; any other code
							// keeps the server's name.
							if (productCarrierCode.equals("3")) {
								productCarrierName = "联通";
							} else if (productCarrierCode.equals("2")) {
								productCarrierName = "移动";
							} else if (productCarrierCode.equals("1")) {
								productCarrierName = "电信";
							}
							LogUtil.e("productCarrierName----" + productCarrierName);
							// A non-empty area text is what later unlocks grid clicks and
							// submission.
							tvPhoneAddress.setText(provinceName + " " + cityName + productCarrierName);
							// Runs only after the area codes above are stored, since the price
							// query sends them.
							queryParValueGrid();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "验证信息失败，请重试");
				}
			}
		});
	}

	/**
	 * 查询面值
	 * 
	 * @throws Exception
	 */
	private void queryParValueGrid() throws Exception {
		// 准备好参数
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Sends the carrier, province and city codes stored by the area query, with an empty
		// sub-product code.
		dataMap.put("carrierProductCode", carrierProductCode);
		dataMap.put("carrierSubProductCode", "");
		dataMap.put("productCarrierCode", productCarrierCode);
		dataMap.put("productProvinceCode", productProvinceCode);
		dataMap.put("productCityCode", productCityCode);

		String transferData = null;
		try {
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}
		// 发起网络请求
		http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(10000L);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		// 添加提交的数据项
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		// A failure here leaves the grid as initGridView left it, with every amount suspended.
		http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneProdectPriceUri, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtil.e("查询话费销售的面额---网络请求失败");
				Util.showMsg(mContext, "网络连接不稳定，请检查!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("查询销售的面额---网络请求成功");
				try {
					// Same envelope as the area query: decrypt data, then read result as an array.
					String result = JSON.parseObject(responseInfo.result).getString("data");
					result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
					JSONObject jsonResult = JSON.parseObject(result);
					LogUtil.e("【查询面值结果】" + jsonResult.getString("result"));

					JSONArray jsonArray = jsonResult.getJSONArray("result");
					// A missing array marks every default amount sold out; a present one replaces
					// the grid.
					if (jsonArray == null) {
						faildeDaultGridView();
					} else {
						changeGridView(jsonArray);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Util.showMsg(mContext, "查询面值失败，请重试");
				}
			}
		});
	}

	/**
	 * 默认的面额
	 */
	public void faildeDaultGridView() {
		// Marks that no amounts are available, which submitData reports as having no valid amount.
		fareDataFlag = 0;
		selectedParValue = "";
		LogUtil.e("话费面值查询失败 parValueItemCollection集合大小--" + parValueItemCollection.size());
		// Expects the list to hold at least eight rows, as initGridView leaves it; changeGridView
		// may have shortened it.
		for (int i = 0; i < parValueCollection.length; i++) {
			Map tempMap = parValueItemCollection.get(i);
			tempMap.put("itemStatus", false);
			parValueItemCollection.set(i, tempMap);
		}
		// No new click listener is needed; the grid keeps the one from initGridView.
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}

	/**
	 * 根据查询面值改变GridVIew状态，无面值的不可点击
	 */
	private void changeGridView(JSONArray saleingParValueArray) {
		// Marks that amounts were listed, so submitData asks the user to choose one.
		fareDataFlag = 1;
		selectedParValue = "";
		// 面值是否完销状态集合<面值，面值是否可售状态>
		Map<Integer, Boolean> itemStatusMap = new HashMap<Integer, Boolean>();
		// A fresh id map per response, so ids from the previous number's products cannot be looked
		// up.
		if (itemIds != null) {
			itemIds.clear();
			itemIds = null;
		}
		itemIds = new HashMap<String, String>();

		// The grid is rebuilt from the server list; the default denominations are dropped.
		parValueItemCollection.clear();
		// A non-numeric productParValue makes parseInt throw, which the callback reports as a
		// failed query.
		for (int j = 0; j < saleingParValueArray.size(); j++) {
			JSONObject json = saleingParValueArray.getJSONObject(j);
			/** 去掉产品面额为1的 面额 */
			if (Integer.parseInt(json.getString("productParValue")) != 1) {
				// The server's amount 1 is skipped; others are recorded as sellable.
				itemStatusMap.put(Integer.parseInt(json.getString("productParValue")), true);
				String itemId = json.getString("id");
				LogUtil.e("value ==" + json.getString("productParValue") + "\n" + "itemId==" + itemId);
				// Keys are the value as text, matching the string the click listener reads from
				// itemValue; duplicate values keep the last id.
				itemIds.put(json.getString("productParValue"), itemId);

				Map<String, Object> tempMap = new HashMap<String, Object>();
				// Stored as text here but as Integer in initGridView; the click listener calls
				// toString, so both forms work.
				tempMap.put("itemValue", json.getString("productParValue"));
				tempMap.put("itemText", json.getString("productParValue") + "元");
				tempMap.put("itemStatus", null);
				parValueItemCollection.add(tempMap);
			}
		}
		// Each row added above also went into itemStatusMap, so this pass sets its status from
		// that map.
		for (int i = 0; i < parValueItemCollection.size(); i++) {
			Map tempMap = parValueItemCollection.get(i);
			int tempParValue = Integer.valueOf(tempMap.get("itemValue").toString());
			LogUtil.e("tempParValue==" + tempParValue);
			if (itemStatusMap.containsKey(tempParValue)) {
				tempMap.put("itemStatus", true);
				parValueItemCollection.set(i, tempMap);
			} else {
				tempMap.put("itemStatus", false);
				parValueItemCollection.set(i, tempMap);
			}
		}
		// A new adapter starts with no selection highlighted.
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}

	/**
	 * 点击查询余额 的逻辑
	 */
	private void clickQueryPhoneNumberBalance() {
		// Uses etPhoneNumbertTrim from the area step, so a complete number must already be
		// entered.
		if (LangUtil.isBlank(etPhoneNumber.getText().toString())) {
			// 检测手机号码查询余额
			Util.showMsg(mContext, "请输入充值号码");
		} else if (etPhoneNumber.getText().toString().length() < PHONE_NUMBER_LENGTH) {
			LogUtil.e("手机号码格式不正确");
		} else {
			// 准备好参数
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Only the trimmed number is sent.
			dataMap.put("phoneNumber", etPhoneNumbertTrim);
			LogUtil.e("手机余额查询参数：\netPhoneNumbertTrim:" + etPhoneNumbertTrim);
			String transferData = null;
			try {
				transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
			} catch (Exception e1) {
				e1.printStackTrace();
				Util.showMsg(mContext, "系统处理出现异常,请重试！");
				return;
			}
			if (transferData == null) {
				Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			} else {
				// A new dialog per query; it cannot be dismissed by touching outside it.
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setCanceledOnTouchOutside(false);
				// 发起网络请求
				http = new HttpUtils(180000);
				http.configCurrentHttpCacheExpiry(10000L);
				http.configCookieStore(AppConfig.COOKIE_STORE);
				// 添加提交的数据项
				RequestParams params = new RequestParams();
				params.addBodyParameter("data", transferData);
				params.addBodyParameter("id", operateId);
				// Uses the same envelope as the area query, with the balance path.
				http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneNumberBalanceUri, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								// The dialog appears when the request starts and is dismissed in
								// both failure and success.
								progressDialog.setMessage("查询号码余额中...");
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {

							}

							@Override
							public void onFailure(HttpException exception, String message) {
								// Dismissed before the message so the dialog does not stay over
								// it.
								progressDialog.dismiss();
								LogUtil.e("查询余额---网络请求失败");
								Util.showMsg(mContext, "网络连接不稳定，请检查!");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Dismissed first, so every outcome below runs with the dialog
								// gone.
								progressDialog.dismiss();
								try {
									String result = JSON.parseObject(responseInfo.result).getString("data");
									result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
									JSONObject jsonResult = JSON.parseObject(result);
									// A false status shows the server's externalMessage text to
									// the user.
									boolean status = jsonResult.getBoolean("status");
									if (!status) {
										progressDialog.dismiss();
										Util.showMsg(mContext, jsonResult.getString("externalMessage"));
									} else {
										JSONObject jsonResultBalance = jsonResult.getJSONObject("result");
										LogUtil.e("【查询余额 jsonResult==】" + jsonResultBalance);

										if (jsonResultBalance == null) {
											Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
										} else {
											// Masks the name part: everything before the colon
											// becomes its first character plus two asterisks.
											userNameAndBalance = jsonResultBalance.getString("userNameAndBalance");
											tvPhoneBalance.setText("");
											if (LangUtil.isNotBlank(userNameAndBalance)) {
												// 有中文中文冒号时候
												int index = userNameAndBalance.indexOf("：");
												// Looks for a full-width colon first and falls back
												// to an ASCII colon when none is found after
												// position 0.
												if (index <= 0) {
													index = userNameAndBalance.indexOf(":");
												}
												if (index > 0) {
													// For example Wxyz:30.00 is shown as W**:30.00; with
													// no colon the text is shown unmasked.
													tvPhoneBalance.setText(
															userNameAndBalance.substring(0, 1) + "**" + userNameAndBalance.substring(index, userNameAndBalance.length()));
												} else {
													tvPhoneBalance.setText(userNameAndBalance);
												}
											}
											// Shown even when the string is blank, leaving an
											// empty visible field.
											tvPhoneBalance.setVisibility(View.VISIBLE);
											// Cleared so the unmasked name does not stay in the
											// field.
											userNameAndBalance = null;
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
									Util.showMsg(mContext, "验证信息失败，请重试");
								}
							}
						});
			}
		}
	}

	// 面值点击事件
	class GridviewListener implements AdapterView.OnItemClickListener {

		/**
		 * Handles a tap on a denomination: reports suspended or sold-out amounts, or selects a
		 * sellable one.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks do nothing until a full number has been entered and the area query has filled
			// the address.
			if (!LangUtil.isBlank(etPhoneNumber.getText().toString()) && etPhoneNumbertTrim.length() >= 11
					&& !LangUtil.isBlank(tvPhoneAddress.getText().toString())) {
				// 查询面值----
				Map itemMap = (Map) parent.getItemAtPosition(position);
				// A missing or blank status, as initGridView sets, is reported as a suspended
				// amount.
				if (!itemMap.containsKey("itemStatus") || LangUtil.isBlank(itemMap.get("itemStatus"))) {
					Util.showMsg(mContext, itemMap.get("itemValue").toString() + "元面额暂停销售");
				} else {
					// Only false is reported as sold out; true selects the amount.
					boolean itemStatus = Boolean.parseBoolean(itemMap.get("itemStatus").toString());
					if (!itemStatus) {
						Util.showMsg(mContext, itemMap.get("itemValue").toString() + "元面额已售完");
					} else {
						// The selected value is the text used as the itemIds key.
						selectedParValue = itemMap.get("itemValue").toString();
						// itemIds is set here because only changeGridView sets a status to true,
						// and it builds itemIds first.
						productId = itemIds.get(selectedParValue);
						// Highlights the tapped position; the adapter then redraws every cell.
						gridParValueAdapter.setSeclection(position);
						gridParValueAdapter.notifyDataSetChanged();
						LogUtil.e("手机话费面值选中详情" + "\n选中面值：" + selectedParValue + "\n对应产品id:" + productId + "\n总共的产品数："
								+ itemIds.size());
					}
				}
			}

		}
	}
}
