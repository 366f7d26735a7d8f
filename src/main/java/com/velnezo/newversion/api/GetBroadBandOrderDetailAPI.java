/*
 * Queries broadband orders from the server through two encrypted POST calls, one for the order
 * count and total amount and one for a page of order rows. The constructor only stores the
 * filters. request() loads the server address, both endpoint paths, the operator id and both keys,
 * then starts orderCount() and orderDetail() one after the other. Each call encrypts its JSON
 * filters, posts them with the operator id, and decrypts the "data" field of the reply. Both calls
 * are asynchronous, so their results and failures can reach the NetWorkListener in either order.
 */
package com.velnezo.newversion.api;

import android.content.Context;
import android.content.SharedPreferences;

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
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.AccountOrder;
import com.velnezo.newversion.interfaces.NetWorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetBroadBandOrderDetailAPI {

	/**
	 * One request() can call this listener twice, once per query, and that includes two
	 * requestFail calls when both queries fail.
	 */
	private NetWorkListener netWorkListener;
	/**
	 * Stays null until request() reads it from shared preferences, and stays null if no value is
	 * stored; both the encrypt and decrypt steps receive it together with signKeyTrim.
	 */
	private String encryptKeyTrim;// 加密密钥
	private String signKeyTrim; // 加签密钥
	private String operateId; // 操作员ID
	private String startTime;
	private String endTime;
	private String phoneNumber; // 手机号
	private String productCode; // 产品代码
	private String carrierType; // 运营商类型
	/**
	 * Only orderDetail sends this filter; the count request carries no status key.
	 */
	private String status; // 处理状态
	/**
	 * orderDetail sends currentPage and pageSize as strings, so page 2 with size 10 becomes "2"
	 * and "10".
	 */
	private int currentPage;
	private int pageSize;
	/**
	 * orderCount and orderDetail each assign a new instance here, so after request() this field
	 * holds the instance of the detail call.
	 */
	private HttpUtils http;
	private SharedPreferences sp;
	private String serverUrl;
	/**
	 * Filled from string resources in request(); calling orderCount or orderDetail directly
	 * beforehand leaves serverUrl and these paths null.
	 */
	private String processQueryOrderListUri; // 话费订单详情
	private String processQueryOrderCount;

	/**
	 * Only stores the query; nothing is read or sent until request() runs.
	 */
	public GetBroadBandOrderDetailAPI(NetWorkListener netWorkListener,
			int currentPage, int pageSize, String startTime, String endTime,
			String phoneNumber, String productCode, String carrierType, String status) {

		this.netWorkListener = netWorkListener;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.startTime = startTime;
		this.endTime = endTime;
		this.phoneNumber = phoneNumber;
		this.productCode = productCode;
		this.carrierType = carrierType;
		this.status = status;

	}

	/**
	 * The resource and preference reads must come first, because the two queries read these fields
	 * while they build their requests.
	 */
	public void request() {
		serverUrl = UiUtils.getContext().getString(R.string.server_url);

		processQueryOrderListUri = UiUtils.getContext().getString(
				R.string.process_order_phone_fare_detail_uri);

		processQueryOrderCount = UiUtils.getContext().getString(
				R.string.process_order_phone_fare_count_uri);

		sp = UiUtils.getContext().getSharedPreferences(
				"SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);

		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);

		encryptKeyTrim = sp.getString(
				AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA,
				null);
		// The count query is started but not awaited, and the detail query is sent right after it,
		// so neither waits for the other.
		orderCount();
		orderDetail();
	}

	/**
	 * 获取订单总条数
	 */
	public void orderCount() {
		// The count filters hold no paging keys and no status key.
		final Map<String, Object> paramData = new HashMap<String, Object>();

		paramData.put("page_query_startTime", startTime);
		paramData.put("page_query_endTime", endTime);
		paramData.put("page_query_carrierProductCode", productCode);
		paramData.put("page_query_productCarrierCode", carrierType);
		paramData.put("page_query_customerNumber", phoneNumber);

		LogUtil.e("====宽带订单总数开始进入===");
		String transferData = null;
		try {
			// On an encryption error the method reports failure and returns before any HTTP call
			// is made.
			transferData = AppEncryptUtil.encryptRequestData(
					JSON.toJSONString(paramData), encryptKeyTrim, signKeyTrim);
			LogUtil.e("【transferData加密前数据】--" + transferData);
		} catch (Exception e1) {

			e1.printStackTrace();
			LogUtil.e("【transferData】系统处理出现异常，请重试！");
			netWorkListener.requestFail("查询失败，请重试....");
			return;
		}

		// A null result from the encryptor also ends in failure without sending anything.
		if (transferData == null) {

			LogUtil.e("【transferData】系统数据被破坏,请打开应用！");
			netWorkListener.requestFail("查询失败，请重试....");

		} else {

			// Sets a connection timeout of 180000 ms, which is three minutes.
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(5000);
			// The cookie store comes from AppConfig, so this request uses the same store as any
			// other request configured with it.
			http.configCookieStore(AppConfig.COOKIE_STORE);

			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			// The operator id goes as its own body parameter, outside the encrypted payload.
			params.addBodyParameter("id", operateId);

			http.send(HttpRequest.HttpMethod.POST, serverUrl
					+ processQueryOrderCount, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
							netWorkListener.requestFail("网络连接不稳定，请检查..");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtil.e("宽带订单总数请求成功");

							try {
								JSONObject jsonMsg = JSON
										.parseObject(responseInfo.result);
								// The reply is a plain JSON envelope whose "data" field holds the
								// encrypted inner JSON.
								String result = jsonMsg.getString("data"); // 得到密文JSON

								if (result == null) {
									LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
									netWorkListener.requestFail("查询失败，请重试....");

								} else {
									result = AppEncryptUtil
											.decryptResponseData(result,
													encryptKeyTrim, signKeyTrim);
									LogUtil.e("【宽带订单总数】解密数据==" + result);
									JSONObject jsonResult = JSON
											.parseObject(result);

									// When status is false, externalMessage is only logged and the
									// listener gets a generic message.
									boolean status = jsonResult
											.getBoolean("status");
									if (!status) {
										LogUtil.e("【status==false】"
												+ jsonResult
														.getString("externalMessage"));
										netWorkListener.requestFail("查询失败，请重试....");
									} else {
										JSONObject jsonObject = jsonResult
												.getJSONObject("result");
										String countNum = jsonObject
												.getString("countNum");
										String sumMoney = jsonObject
												.getString("sumMoney");

										// The two values are joined with a dash, so countNum 12
										// and sumMoney 3500 arrive as "12-3500", and the listener
										// has to split them on "-".
										netWorkListener
												.requestCount(countNum + "-"
														+ sumMoney);
									}

								}
							} catch (Exception e) {
								// Any parse or decrypt error lands here, and so does a missing
								// "result" object, which makes the countNum lookup throw.
								e.printStackTrace();
								Util.showMsg(UiUtils.getContext(), "查询失败，请重试");
								LogUtil.e("【宽带订单总数】查询失败，请重试");
								netWorkListener.requestFail("查询失败，请重试....");
							}

						}
					});
		}
	}

	/**
	 * 获取订单
	 */
	public void orderDetail() {
		// Unlike the count query, this one also sends the page size, the page number and the
		// status filter.
		final Map<String, Object> paramData = new HashMap<String, Object>();
		paramData.put("page_query_pageSize", pageSize + "");
		paramData.put("page_query_currentPage", currentPage + "");
		paramData.put("page_query_startTime", startTime);
		paramData.put("page_query_endTime", endTime);
		paramData.put("page_query_carrierProductCode", productCode);
		paramData.put("page_query_productCarrierCode", carrierType);
		paramData.put("page_query_customerNumber", phoneNumber);
		paramData.put("page_query_status", status);
		LogUtil.e("====宽带订单详情开始进入===");
		String transferData = null;
		try {
			transferData = AppEncryptUtil.encryptRequestData(
					JSON.toJSONString(paramData), encryptKeyTrim, signKeyTrim);
			LogUtil.e("加密前数据--" + transferData);
		} catch (Exception e1) {

			e1.printStackTrace();
			LogUtil.e("【transferData】系统处理出现异常，请重试！");
			netWorkListener.requestFail("查询失败，请重试....");
			return;
		}

		if (transferData == null) {

			LogUtil.e("【transferData】系统数据被破坏,请打开应用！");
			netWorkListener.requestFail("查询失败，请重试....");

		} else {

			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(5000);
			http.configCookieStore(AppConfig.COOKIE_STORE);

			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);

			// Posts to the list path, not the count path; the envelope, the decryption and the
			// status check match orderCount.
			http.send(HttpRequest.HttpMethod.POST, serverUrl
					+ processQueryOrderListUri, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
							netWorkListener.requestFail("网络连接不稳定，请检查..");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtil.e("请求成功");

							try {
								JSONObject jsonMsg = JSON
										.parseObject(responseInfo.result);
								String result = jsonMsg.getString("data"); // 得到密文JSON

								if (result == null) {
									LogUtil.e("【宽带话费订单详情】系统数据被破坏,请打开应用！");
									netWorkListener.requestFail("查询失败，请重试....");

								} else {
									result = AppEncryptUtil
											.decryptResponseData(result,
													encryptKeyTrim, signKeyTrim);
									LogUtil.e("【宽带订单详情】解密数据==" + result);
									JSONObject jsonResult = JSON
											.parseObject(result);

									// This local status hides the status field for the rest of the
									// callback.
									boolean status = jsonResult
											.getBoolean("status");
									if (!status) {
										LogUtil.e("【status==false】"
												+ jsonResult
														.getString("externalMessage"));
										netWorkListener.requestFail("查询失败，请重试....");
									} else {
										// fillListViewData parses the decrypted string a second
										// time to reach result.rows.
										List<AccountOrder> accounts = fillListViewData(result);
										LogUtil.e("fillListViewData 个数=-="
												+ accounts.size());
										// An empty list produces the "no more data" message even
										// when the server returned rows, if none of them had
										// product code 3.
										if (accounts != null
												&& accounts.size() > 0) {
											netWorkListener
													.requestSuccess(accounts);
										} else {
											netWorkListener.requestFail("没有更多数据了...");
										}
									}

								}
							} catch (Exception e) {
								// This also catches errors thrown inside fillListViewData, such as
								// missing rows or a createDate without a space.
								e.printStackTrace();
								LogUtil.e("【宽带订单详情】查询失败，请重试");
								netWorkListener.requestFail("查询失败，请重试....");
							}

						}
					});
		}
	}

	/**
	 * Builds orders only from rows whose carrierProductCode is 3 and skips every other row, so the
	 * list can be shorter than the page size or empty.
	 */
	protected List<AccountOrder> fillListViewData(String result) {
		List<AccountOrder> accounts = new ArrayList<AccountOrder>();
		JSONObject jsonResult = JSON.parseObject(result);
		JSONObject jsonObject = jsonResult.getJSONObject("result");
		JSONArray jsonArray = jsonObject.getJSONArray("rows");
		LogUtil.e("集合大小" + jsonArray.size());

		for (int i = 0; i < jsonArray.size(); i++) {
			AccountOrder order = new AccountOrder();

			JSONObject jObject = jsonArray.getJSONObject(i);
			// getIntValue gives 0 when the key is missing, so such rows fail the check below and
			// are dropped.
			int productType = jObject.getIntValue("carrierProductCode"); // 产品类型
			if (productType == 3) {

				int type = jObject.getIntValue("productCarrierCode"); // 运营商类型
				String date = jObject.getString("createDate");
				// createDate must hold a space: the part before it goes to setData and the part
				// after it to setTime. A value without a space throws on dateAndTime[1].
				String[] dateAndTime = date.split(" ");
				// money is read as an int and stored as text, so 50 becomes "50".
				int money = jObject.getIntValue("money");
				String brokerage = jObject.getString("brokerage");
				// paymentType goes to setState and the separate status field goes to setStatus.
				int state = jObject.getIntValue("paymentType");
				String customerNumber = jObject.getString("customerNumber");
				String calls = jObject.getString("calls");
				String serialnumber = jObject.getString("serialnumber");
				String agentAccount = jObject.getString("agentAccount");
				String operatorAccount = jObject.getString("operatorAccount");
				int status = jObject.getIntValue("status");
				order.setData(dateAndTime[0]);
				order.setTime(dateAndTime[1]);
				order.setType(type);
				order.setMoney(money + "");
				order.setBrokerage(brokerage);
				order.setState(state);
				// The order number is the customer number followed directly by calls, so "A1" and
				// "B2" give "A1B2".
				order.setOrderNumber(customerNumber + calls);
				order.setSerialNumber(serialnumber);
				order.setAgentAccount(agentAccount);
				order.setOperatorAccount(operatorAccount);
				order.setCustomerNumber(customerNumber);
				order.setCalls(calls);
				order.setStatus(status);

				// Logs the same fields that were just copied into the order.
				LogUtil.e("【宽带订单】" + dateAndTime[0] + "==" + dateAndTime[1] + "==" + type + "=="
						+ money + "==" + brokerage + "==" + state + "=="
						+ customerNumber + calls);

				accounts.add(order);
			}
		}

		// Returns a new list and never null; it is empty when no row matched.
		return accounts;
	}

}
