/*
 * Lets the user enter a fixed-line or broadband number, pick one of two carriers and a monthly or
 * yearly plan, see which of nine fixed par values are on sale for that number's area, choose one
 * and open the order detail screen with the choice. Typing the 11th character starts the flow:
 * asyncInputQuery calls queryPhoneNumberArea, whose success stores the area codes and calls
 * queryParValueGrid, which then marks each grid cell through changeGridView or faileDaultGridView.
 * The dialog OK buttons post messages to the handler, which resets the grid and queries again.
 * Every request sends a JSON body encrypted with keys from shared preferences, posted as "data"
 * together with the operator "id".
 */
package com.velnezo.newversion.fragment.virtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.velnezo.newversion.activity.dialogAndData.SingleChoiceDialog;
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
 * 宽带,固话充值fragment
 */
public class RechargeBroadBandFragment extends Fragment implements View.OnClickListener {

	/**
	 * Base address, joined with the three path strings that initData reads from resources.
	 */
	private String serverUrl;

	private Context mContext;
	private SingleChoiceDialog mSingleChoiceDialog;
	private SingleChoiceDialog mCarrierChooseDialog;
	private View view;
	/**
	 * Plan labels; selItem from the plan dialog indexes into this list, and handler case 2
	 * replaces it with a new list.
	 */
	private List<String> mSingleDataList = new ArrayList<String>();
	private List<String> mCarrierChooseSingleDataList = new ArrayList<String>();

	private GridView parValueGridview;
	private GridParValueAdapter gridParValueAdapter = null;
	/**
	 * One map per fixed par value, with keys itemValue (Integer), itemText and itemStatus, where
	 * null means not yet known, true means on sale and false means sold out; the adapter is built
	 * over this list.
	 */
	private List<Map> parValueItemCollection = new ArrayList<Map>();
	/**
	 * Maps the par value string sent by the server to its product id; changeGridView replaces it
	 * and a grid click reads it to set productId.
	 */
	private Map<String, String> itemIds;
	/**
	 * The grid always shows these nine values in this order; server answers only change each
	 * cell's status.
	 */
	private Integer[] parValueCollection = { 10, 20, 30, 50, 100, 200, 300, 500, 1000 };
	/**
	 * null before any reset, "" after a reset and the value string after a click; submitData
	 * treats null and "" alike as blank.
	 */
	private String selectedParValue = null;
	private RelativeLayout layoutComboChoose;
	private EditText etPhoneNumber;
	private TextView tvCombo;

	private ImageView ivDeleteOrUserIcon;
	private ImageView ivArrow;
	private RelativeLayout layoutCarrierChoose;
	private TextView tvCarrier;
	private TextView tvPhoneAddress;
	private TextView tvPhoneBalance;
	private TextView tvPhoneBalanceClick;
	private RelativeLayout submitRecharge;

	/**
	 * Request codes shared by the three queries and the order intent; productCarrierCode starts at
	 * "1", the value handler case 2 sets for the first carrier option.
	 */
	String carrierProductCode = "3";
	String carrierSubProductCode;
	String areaProvinceCode = null;
	String areaCityCode = null;
	String productCarrierCode = "1";

	private int flag = 1;
	/**
	 * 1 once a price list has been applied and 0 before that or after a failed list; submitData
	 * uses it to decide whether a missing selection gets a prompt or only a log line.
	 */
	private int fareDataFlag = 0;
	/**
	 * Shared by both dialogs: written in the OK listener just before the message is posted, then
	 * read in the handler.
	 */
	private int selItem;
	/**
	 * Only the length matters: initDialog compares it with the list sizes to decide which dialogs
	 * to build.
	 */
	private boolean[] booleansCombo;
	/**
	 * The watcher computes 18 minus the text length, so a remaining count of 7 or less means 11 or
	 * more characters have been entered.
	 */
	private static final int FIX_PHONE_NUMBER_LENGTH = 18;

	/**
	 * Read once in onCreateView and passed to every encrypt and decrypt call; both are null if
	 * nothing was stored.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;

	private String operateId;
	private SharedPreferences sp;
	private ProgressDialog progressDialog;
	private HttpUtils http;
	private String processQueryFixPhoneNumberAreaUri;
	private String processQueryPhoneNumberBalanceUri;

	private String areaCityName;
	private String areaProvinceName;
	private String processQueryPhoneProdectPriceUri;

	/**
	 * Number of the latest area lookup, cleared to "" when the input drops below 11 characters; it
	 * is used for the stale-answer check and as the number in the balance query.
	 */
	private String etFixPhoneNumbertTrim;
	private String userNameAndBalance;

	/**
	 * Set from itemIds on a grid click and passed with the order.
	 */
	private String productId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recharge_broadband, container, false);
		mContext = getActivity();
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		// Operator id and both keys come from the same private preferences file, and each is null
		// if absent.
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);

		// initView must come first, because initData wires listeners and the grid onto the views
		// that it looks up.
		initView();
		initData();
		return view;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		parValueGridview = (GridView) view.findViewById(R.id.grid_par_value_view);

		layoutComboChoose = (RelativeLayout) view.findViewById(R.id.layout_combo_choose);

		etPhoneNumber = (EditText) view.findViewById(R.id.et_broad_band_number);
		tvCombo = (TextView) view.findViewById(R.id.tv_combo);

		ivDeleteOrUserIcon = (ImageView) view.findViewById(R.id.iv_delete_or_user);
		ivArrow = (ImageView) view.findViewById(R.id.arrow1);

		tvCarrier = (TextView) view.findViewById(R.id.tv_carrier);
		tvPhoneAddress = (TextView) view.findViewById(R.id.tv_phone_address);
		tvPhoneBalance = (TextView) view.findViewById(R.id.tv_phone_number_balance);
		tvPhoneBalanceClick = (TextView) view.findViewById(R.id.tv_phone_balance_check);

		submitRecharge = (RelativeLayout) view.findViewById(R.id.submit_recharge);
		layoutCarrierChoose = (RelativeLayout) view.findViewById(R.id.layout_carrier_choose);

		// The delete or user icon gets its listener in phoneNumberChanged, not here.
		layoutComboChoose.setOnClickListener(this);
		submitRecharge.setOnClickListener(this);
		tvPhoneBalanceClick.setOnClickListener(this);
		layoutCarrierChoose.setOnClickListener(this);

	}

	/**
	 * 初始化data
	 */
	private void initData() {

		mCarrierChooseSingleDataList.add("电信宽带");
		mCarrierChooseSingleDataList.add("联通宽带");
		// Only the carrier list is filled at this point, so the two-element array matches only its
		// size and initDialog builds only the carrier dialog.
		boolean[] booleansTypes = new boolean[mCarrierChooseSingleDataList.size()];
		initDialog(booleansTypes);

		mSingleDataList.add("包月");
		mSingleDataList.add("包年");
		booleansCombo = new boolean[mSingleDataList.size()];
		// Both lists now hold two entries, so this call builds the plan dialog and also rebuilds
		// the carrier dialog.
		initDialog(booleansCombo);

		serverUrl = getString(R.string.server_url);
		processQueryFixPhoneNumberAreaUri = getString(R.string.process_query_fix_phone_number_area_uri);
		processQueryPhoneNumberBalanceUri = getString(R.string.process_query_phone_number_balance_uri);
		processQueryPhoneProdectPriceUri = getString(R.string.process_query_phone_product_price_uri);
		phoneNumberChanged();

		initGridView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_recharge:
			submitData();
			break;
		case R.id.layout_carrier_choose:
			mCarrierChooseDialog.show();
			break;
		case R.id.layout_combo_choose:
			mSingleChoiceDialog.show();
			break;
		case R.id.tv_phone_balance_check:
			// Clears the previous result before a new query fills it.
			userNameAndBalance = null;
			clickQueryPhoneNumberBalance();
			break;
		}
	}

	/**
	 * 固话号码改变时触发的监听器
	 */
	private void phoneNumberChanged() {
		// No-op listener while the field is empty; the watcher swaps it as the text changes.
		ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当前的输入框一直将光标定位到文本末尾
				etPhoneNumber.setSelection(s.length());
				if (s.length() == 0) {
					ivDeleteOrUserIcon.setImageResource(R.drawable.fix_phone1);
					ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

						}
					});
				} else {
					ivDeleteOrUserIcon.setImageResource(R.drawable.delete1);
					ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// setText("") fires this watcher again with length 0: remaining
							// becomes 18, which clears the address and balance, resets the grid
							// once a lookup has run, and restores the user icon.
							etPhoneNumber.setText("");
							tvPhoneAddress.setText("");
							tvPhoneBalance.setText("");
							gridParValueAdapter.setSeclection(-1);
							gridParValueAdapter.notifyDataSetChanged();
						}
					});
				}
				// Example: with 11 characters, 18-11=7 and a lookup runs; with 10 characters, 8
				// falls in the clearing branch. Text of 18 or more characters gives 0 or less,
				// which falls in the first branch only.
				int length = FIX_PHONE_NUMBER_LENGTH - etPhoneNumber.getText().length();
				if (length <= 7) {
					tvPhoneBalanceClick.setEnabled(true);
					// Every change at 11 or more characters sends another lookup; the callback in
					// queryPhoneNumberArea discards answers for numbers that have since changed.
					asyncInputQuery(s);
					flag = 0;
				}
				if (length <= FIX_PHONE_NUMBER_LENGTH && length != 0 && length > 7) {
					tvPhoneAddress.setText("");
					tvPhoneBalance.setVisibility(View.GONE);
					etFixPhoneNumbertTrim = "";
					tvPhoneBalanceClick.setEnabled(false);
					// flag starts at 1, so the grid is not reset before any lookup has run. Once a
					// lookup has started, flag stays 0, so every later drop below 11 characters
					// resets all cells to not yet known and drops the selection.
					if (flag == 0) {
						defaultGridView();
					}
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

	protected void asyncInputQuery(CharSequence s) {
		// Stored before the request so the callback can compare its captured number with the
		// latest one.
		etFixPhoneNumbertTrim = s.toString();
		if (LangUtil.isBlank(etFixPhoneNumbertTrim)) {
			Util.showMsg(mContext, "号码格式不正确，请核实");
		} else {
			// 根据当前的号码请求查询价格数据
			IMEUtil.hideIME(mContext, view);
			try {
				// 查询固话号码归属地
				queryPhoneNumberArea();
			} catch (Exception e) {
				e.printStackTrace();
				Util.showMsg(mContext, "查询号码区域失败");
			}
		}
	}

	/**
	 * 固话号码的归属地
	 */
	private void queryPhoneNumberArea() throws JSONException {

		String transferData;
		try {
			// 对请求的数据进行加密
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Sends the field text, which equals etFixPhoneNumbertTrim at this point because
			// asyncInputQuery has just stored it.
			dataMap.put("phoneNumber", etPhoneNumber.getText().toString());
			// 加密
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}

		// A null encryption result is reported as corrupted data and no request is sent.
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
		} else {
			// 发送请求
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(10000L);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			// 加密的数据
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			// Captured so the callback can tell whether the input has changed while the request
			// was in flight.
			final String number = etFixPhoneNumbertTrim;
			http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryFixPhoneNumberAreaUri, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// An answer for a number typed over since then is dropped; the lookup for the new one answers.
							if (!number.equals(etFixPhoneNumbertTrim)) {
								return;
							}
							LogUtil.e("宽带销售的面额---网络请求成功");
							// 当前固话或宽带的归属地
							try {
								// The outer JSON carries the encrypted payload under "data"; once
								// decrypted, it holds status, result and externalMessage.
								String result = JSON.parseObject(responseInfo.result).getString("data");
								// 解密
								result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
								if (result == null) {
									Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
								} else {
									// 序列化
									JSONObject jsonResult = JSON.parseObject(result);
									LogUtil.e("【座机相关信息==】" + jsonResult);
									// getBoolean returns a Boolean, so a missing status fails on
									// unboxing and falls into the catch below with its generic
									// message.
									if (!jsonResult.getBoolean("status")) {
										Util.showMsg(mContext, "归属地获取失败");
										LogUtil.e("固话号码有误" + jsonResult.getString("externalMessage"));
									} else {
										// These fields feed queryParValueGrid and any later query
										// made after a plan change.
										areaProvinceCode = jsonResult.getJSONObject("result").getString("areaProvinceCode");
										areaCityCode = jsonResult.getJSONObject("result").getString("areaCityCode");
										areaProvinceName = jsonResult.getJSONObject("result").getString("areaProvinceName");
										areaCityName = jsonResult.getJSONObject("result").getString("areaCityName");
										tvPhoneAddress.setText(areaProvinceName + " " + areaCityName);
										// 当前固话归属地请求成功后，会请求数据填充grid
										queryParValueGrid();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Util.showMsg(mContext, "验证信息失败，请重试");
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
							LogUtil.e("查询宽带号码归属地---网络请求失败");
							Util.showMsg(mContext, "网络连接不稳定，请检查!");
						}

					});
		}
	}

	/**
	 * 查询固话面值
	 */
	private void queryParValueGrid() throws Exception {
		// 对请求的数据加密
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("productProvinceCode", areaProvinceCode);
		dataMap.put("productCityCode", areaCityCode);
		dataMap.put("productCarrierCode", productCarrierCode);
		dataMap.put("carrierProductCode", carrierProductCode);
		// If the label matches neither plan, the previous value is sent, which stays null until
		// one matches.
		if (tvCombo.getText().toString().equals("包月")) {
			carrierSubProductCode = "1";
		} else if (tvCombo.getText().toString().equals("包年")) {
			carrierSubProductCode = "2";
		}
		LogUtil.e("carrierSubProductCode-----" + carrierSubProductCode);
		dataMap.put("carrierSubProductCode", carrierSubProductCode);// 1包月，2包年

		String transferData;
		try {
			// 加密
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
		} else {
			// 发送请求
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(10000L);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			// 加密的数据
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneProdectPriceUri, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String result = JSON.parseObject(responseInfo.result).getString("data");
								// 解密
								JSONObject jsonResult = JSON.parseObject(
										AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim));
								LogUtil.e("【固话查询面值结果】" + jsonResult.getString("result"));
								JSONArray jsonArray = jsonResult.getJSONArray("result");
								// A missing result array marks every cell sold out with
								// fareDataFlag 0, while an empty array goes to changeGridView,
								// which also marks all cells sold out but sets fareDataFlag to 1.
								if (jsonArray == null) {
									faileDaultGridView();
								} else {
									changeGridView(jsonArray);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Util.showMsg(mContext, "查询面值失败，请重试");
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
							LogUtil.e("查询宽带销售面值---网络请求失败");
							Util.showMsg(mContext, "网络连接不稳定，请重试!");
						}
					});
		}
	}

	/**
	 * 更改grid，将第三方没有的面值隐藏掉or置灰
	 * 
	 * @param saleingParValueArray
	 *            第三方有的面值认可
	 */
	private void changeGridView(JSONArray saleingParValueArray) {
		// A fresh list drops any earlier selection, and fareDataFlag 1 makes submitData prompt for
		// a choice.
		selectedParValue = "";
		fareDataFlag = 1;
		// ①获取第三方有的面值
		Map<Integer, Boolean> itemStatusMap = new HashMap<Integer, Boolean>();

		if (itemIds != null) {
			itemIds.clear();
			itemIds = null;
		}

		itemIds = new HashMap<String, String>();
		for (int j = 0; j < saleingParValueArray.size(); j++) {
			JSONObject json = saleingParValueArray.getJSONObject(j);
			// Example: {"productParValue":"50","id":"x"} adds 50→true here and "50"→"x" to
			// itemIds. A value such as "50.00" throws in parseInt and ends in the caller's catch.
			// Values outside the nine are ignored by the grid, and with duplicate values the last
			// id wins.
			itemStatusMap.put(Integer.parseInt(json.getString("productParValue")), true);
			String itemId = json.getString("id");
			itemIds.put(json.getString("productParValue"), itemId);
		}

		// ②修改面额集合
		for (int i = 0; i < parValueItemCollection.size(); i++) {
			Map tempMap = parValueItemCollection.get(i);
			// itemValue holds an Integer; converting it through toString gives the key used for
			// the status lookup.
			int tempParValue = Integer.valueOf(tempMap.get("itemValue").toString());
			LogUtil.e("tempParValue==" + tempParValue);
			if (itemStatusMap.containsKey(tempParValue)) {
				tempMap.put("itemStatus", true);// 第三方有就显示可卖
				parValueItemCollection.set(i, tempMap);
			} else {
				tempMap.put("itemStatus", false);// 第三方没有就显示不可卖
				parValueItemCollection.set(i, tempMap);
			}
		}

		// ③将修改好的面额集合传入Adapter
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}

	/**
	 * 初始化面值grid
	 */
	private void initGridView() {
		for (int i = 0; i < parValueCollection.length; i++) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemText", parValueCollection[i] + "元");
			// null status makes the click listener report the value as paused rather than sold
			// out.
			tempMap.put("itemStatus", null);// 是否可卖
			parValueItemCollection.add(tempMap);
		}
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
		// Attached once here; faileDaultGridView attaches a new instance again.
		parValueGridview.setOnItemClickListener(new GridviewListener());

	}

	/**
	 * 重置宽带grid
	 */
	public void defaultGridView() {
		// Marks every fixed value as not yet known, as initGridView does, drops the selection and
		// rebuilds the adapter so the grid redraws.
		selectedParValue = "";
		// Loops over parValueCollection but indexes the item list, which relies on both having the
		// same nine entries in the same order, as initGridView and faileDaultGridView build them.
		for (int i = 0; i < parValueCollection.length; i++) {
			Map tempMap = parValueItemCollection.get(i);
			tempMap.put("itemStatus", null);
			parValueItemCollection.set(i, tempMap);
		}
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}

	/**
	 * 初始化signleDataList
	 * 
	 * @param booleans
	 */
	private void initDialog(boolean[] booleans) {
		// 包月还是包年
		if (booleans.length == mSingleDataList.size()) {
			// Which dialogs get built depends only on the array length; once both lists hold two
			// entries, any two-element array rebuilds both dialogs.
			mSingleChoiceDialog = new SingleChoiceDialog(getActivity(), mSingleDataList, 1);
			mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selItem = mSingleChoiceDialog.getSelectItem();
					// The choice is applied through the handler: code 1 means a plan change and
					// code 2 a carrier change.
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		}
		// 电信还是联通宽带
		if (booleans.length == mCarrierChooseSingleDataList.size()) {
			mCarrierChooseDialog = new SingleChoiceDialog(getActivity(), mCarrierChooseSingleDataList, 1);
			mCarrierChooseDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selItem = mCarrierChooseDialog.getSelectItem();
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 点击按钮查询固话余额
	 */
	private void clickQueryPhoneNumberBalance() {
		// An empty field shows a message, fewer than 11 characters is only logged, and the query
		// runs only at 11 or more.
		if (etPhoneNumber.getText().toString().length() == 0) {
			Util.showMsg(mContext, "请输入正确的号码");
		} else if (etPhoneNumber.getText().toString().length() < 11) {
			LogUtil.e("宽带号码格式不正确");

		} else {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Sends the number of the latest lookup rather than the field text;
			// carrierSubProductCode is still null if no price query has matched a plan label.
			dataMap.put("phoneNumber", etFixPhoneNumbertTrim);
			dataMap.put("productCarrierCode", productCarrierCode);
			dataMap.put("carrierProductCode", carrierProductCode);
			dataMap.put("carrierSubProductCode", carrierSubProductCode);
			LogUtil.e("宽带余额查询参数：" + "\n etFixPhoneNumbertTrim:" + etFixPhoneNumbertTrim + "\nproductCarrierCode:"
					+ productCarrierCode + "\ncarrierProductCode:" + carrierProductCode + "\ncarrierSubProductCode:"
					+ carrierSubProductCode);
			// 加密
			String transferData;
			try {
				transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim,
						signKeyTrim);
			} catch (Exception e1) {
				e1.printStackTrace();
				Util.showMsg(mContext, "系统处理出现异常,请重试！");
				return;
			}
			if (transferData == null) {
				Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			} else {
				// 创建进度条弹窗
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setCanceledOnTouchOutside(false);
				// 发送请求
				http = new HttpUtils(180000);
				http.configCurrentHttpCacheExpiry(10000L);
				http.configCookieStore(AppConfig.COOKIE_STORE);
				RequestParams params = new RequestParams();
				// 加密的数据
				params.addBodyParameter("data", transferData);
				params.addBodyParameter("id", operateId);
				http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneNumberBalanceUri, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								progressDialog.setMessage("查询号码余额中...");
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Dismissed before parsing, so no path below leaves the spinner
								// up.
								progressDialog.dismiss();
								// 对数据进行解密
								try {
									// 从中拿到data的数据
									String result = JSON.parseObject(responseInfo.result).getString("data");
									JSONObject jsonResult = JSON
											.parseObject(AppEncryptUtil.decryptResponseData(result, encryptKeyTrim,
													signKeyTrim));
									LogUtil.e("【宽带余额查询jsonResult==】" + jsonResult);
									// 解密成功后，在进行实际的请求成功或报错的判断
									if (!jsonResult.getBoolean("status")) {
										progressDialog.dismiss();
										Util.showMsg(mContext, jsonResult.getString("externalMessage"));
									} else {
										// 解密得到真实数据后，解析result字段
										JSONObject jsonResultBalance = jsonResult.getJSONObject("result");
										LogUtil.e("服务器端返回的结果进行解密后，截取result字段 ——>" + jsonResultBalance);
										// 判断余额字段
										if (jsonResultBalance == null) {
											// 系统数据被更改
											Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
										} else {
											// 解析完成
											userNameAndBalance = jsonResultBalance.getString("userNameAndBalance");
											tvPhoneBalance.setText("");
											if (LangUtil.isNotBlank(userNameAndBalance)) {
												// Masks everything before the separator except its
												// first character, trying the full-width colon first
												// and the ASCII colon if it is missing or at
												// position 0. Example: "AB：12.5" has the colon at 2,
												// giving "A" + "**" + "：12.5". Without a colon, the
												// text is shown unchanged.
												int index = userNameAndBalance.indexOf("：");
												if (index <= 0) {
													index = userNameAndBalance.indexOf(":");
												}
												if (index > 0) {
													tvPhoneBalance.setText(userNameAndBalance.substring(0, 1) + "**"
															+ userNameAndBalance.substring(index,
																	userNameAndBalance.length()));
												} else {
													tvPhoneBalance.setText(userNameAndBalance);
												}
											}
											tvPhoneBalance.setVisibility(View.VISIBLE);
											// Once displayed, the raw string is dropped, leaving
											// only the masked text in the view.
											userNameAndBalance = null;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									Util.showMsg(mContext, "验证信息失败，请重试");
								}
							}

							@Override
							public void onFailure(HttpException exception, String message) {
								LogUtil.e("查询余额---网络请求失败");
								progressDialog.dismiss();
								Util.showMsg(mContext, "网络连接不稳定，请重试!");
							}
						});
			}
		}

	}

	/**
	 * 点击提交按钮进行提交
	 */
	private void submitData() {

		if (LangUtil.isBlank(etPhoneNumber.getText().toString())) {
			Util.showMsg(mContext, "请输入充值号码");
		} else if (LangUtil.isBlank(tvPhoneAddress.getText().toString())) {
			LogUtil.e("归属地信息有误");
		} else if (LangUtil.isNotBlank(etPhoneNumber.getText().toString()) && LangUtil.isBlank(selectedParValue)
				&& fareDataFlag == 0 && LangUtil.isNotBlank(tvPhoneAddress.getText().toString())) {
			LogUtil.e("无有效充值面额");
		} else if (LangUtil.isNotBlank(etPhoneNumber.getText().toString()) && LangUtil.isBlank(selectedParValue)
				&& fareDataFlag == 1 && LangUtil.isNotBlank(tvPhoneAddress.getText().toString())) {
			Util.showMsg(mContext, "请选择充值面额");
			LogUtil.e("请选择充值面额");
		} else {
			// Reached only with a number, an area and a non-blank selected value; "type" is always
			// "4" for this screen.
			Intent intent = new Intent(mContext, OrderRechargeTelephoneDetailActivity.class);
			intent.putExtra("PHONE_NUMBER", etPhoneNumber.getText().toString());// 充值号码
			LogUtil.e("固话号码==" + etPhoneNumber.getText().toString());
			intent.putExtra("RECHARGE_PAR_VALUE", selectedParValue);
			intent.putExtra("productCarrierCode", productCarrierCode);// 运营商
			intent.putExtra("carrierProductCode", carrierProductCode);// 运营商子产品编码
			intent.putExtra("fixPhoneAddress", tvPhoneAddress.getText().toString());// 区域
			intent.putExtra("productId", productId);// 产品id
			intent.putExtra("carrierSubProductCode", carrierSubProductCode);
			LogUtil.e("carrierSubProductCode===" + carrierSubProductCode);
			intent.putExtra("type", "4");
			startActivity(intent);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tvCombo.setText(mSingleDataList.get(selItem));
				// The prices and products differ by plan, so the grid is queried again.
				defaultGridView();
				// Queries again only once an area is known, because the price query needs the area
				// codes.
				if (LangUtil.isNotBlank(tvPhoneAddress.getText().toString())) {
					try {
						queryParValueGrid();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case 2:
				tvCarrier.setText(mCarrierChooseSingleDataList.get(selItem));
				// Clearing the number fires the watcher, which clears the area and resets the
				// grid, so a new lookup is needed for the new carrier.
				etPhoneNumber.setText("");
				tvPhoneAddress.setText("");
				tvPhoneBalance.setText("");
				// The second carrier fixes the plan label to the first plan and disables the plan
				// picker.
				if (tvCarrier.getText().toString().equals("联通宽带")) {
					productCarrierCode = "3";
					ivArrow.setVisibility(View.INVISIBLE);
					tvCombo.setText("包月");
					layoutComboChoose.setClickable(false);

				} else if (tvCarrier.getText().toString().equals("电信宽带")) {
					// The first carrier re-enables the picker, rebuilds the plan list and, since
					// the array length 2 matches both lists, rebuilds both dialogs.
					productCarrierCode = "1";
					layoutComboChoose.setClickable(true);

					ivArrow.setVisibility(View.VISIBLE);
					if (mSingleDataList != null) {
						mSingleDataList.clear();
						mSingleDataList = null;
					}
					mSingleDataList = new ArrayList<String>();
					mSingleDataList.add("包月");
					mSingleDataList.add("包年");
					booleansCombo = new boolean[mCarrierChooseSingleDataList.size()];
					initDialog(booleansCombo);

				}
				break;
			}
		}
	};

	class GridviewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Clicks do nothing until the number has at least 11 characters and an area is shown.
			if (!LangUtil.isBlank(etPhoneNumber.getText().toString()) && etPhoneNumber.getText().toString().length() >= 11) {
				if (!LangUtil.isBlank(tvPhoneAddress.getText().toString())) {
					Map itemMap = (Map) adapter.getItemAtPosition(position);
					// A null itemStatus is the state from initGridView or defaultGridView, before
					// a price list has arrived, and is reported as paused. false means sold out,
					// and only true allows selection.
					if (itemMap.containsKey("itemStatus") && !LangUtil.isBlank(itemMap.get("itemStatus"))) {
						boolean itemStatus = Boolean.parseBoolean(itemMap.get("itemStatus").toString());
						if (!itemStatus) {
							// 如果已售完
							Util.showMsg(mContext, itemMap.get("itemValue").toString() + "元面额已售完");
						} else {
							// 如果可售
							selectedParValue = itemMap.get("itemValue").toString();
							// Looks up the id by the cell's value string, so it is found only if
							// the server sent the same digits.
							productId = itemIds.get(selectedParValue);
							// The adapter highlights this position until a reset or a new adapter
							// clears it.
							gridParValueAdapter.setSeclection(position);
							gridParValueAdapter.notifyDataSetChanged();
							LogUtil.e("宽带面值选中详情" + "\n面值：" + selectedParValue + "\n产品id:" + productId + "\n总共的产品数："
									+ itemIds.size());
						}
					} else {
						Util.showMsg(mContext, itemMap.get("itemValue").toString() + "元面额暂停销售");
					}
				}
			}
		}
	}

	/**
	 * 查询面值失败时，所有面值置为不可卖
	 */
	private void faileDaultGridView() {
		// fareDataFlag 0 makes submitData only log when nothing is selected, instead of prompting.
		fareDataFlag = 0;
		selectedParValue = "";
		if (parValueItemCollection != null && parValueItemCollection.size() > 0) {
			// The list is rebuilt with every cell set to false, so any click reports the value as
			// sold out.
			parValueItemCollection.clear();
		}
		for (int i = 0; i < parValueCollection.length; i++) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemText", parValueCollection[i] + "元");
			tempMap.put("itemStatus", false);
			parValueItemCollection.add(tempMap);
		}
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
		// A new listener is attached together with the new adapter.
		parValueGridview.setOnItemClickListener(new GridviewListener());
	}
}
