/*
 * Queries the server for one page of flow-order records and for their total count and amount, and
 * reports both to a NetWorkListener. The constructor only stores the filters. request() must run
 * first, because it loads the base URL, both endpoint paths, the operator ID and the DES and MD5
 * keys that orderCount() and orderDetail() read. Each of those two methods turns its filters into
 * JSON, encrypts and signs it, and posts it as "data" with the operator "id". It then decrypts the
 * reply's "data" field and checks its "status" flag. The count goes to requestCount, the parsed
 * rows go to requestSuccess, and each failure path ends in requestFail.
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
import com.velnezo.newversion.entity.FlowOrderBean;
import com.velnezo.newversion.interfaces.NetWorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取流量订单明细及数量
 */
public class GetFlowOrderDetailAPI {

	/**
	 * Set by request() from string resources; each endpoint path is appended to it to build the
	 * full POST URL.
	 */
	private String serverUrl;
	private String processQueryFlowOrderCount;// 查询流量请求链接
	private String processQueryFlowOrderListUri;// 查询流量明细请求链接
	/**
	 * Read from shared preferences in request(); it is null if no login ID was stored, and both
	 * requests send it as the "id" body parameter.
	 */
	private String operateId;// 操作员ID
	/**
	 * This key and the signing key below stay null until request() runs; both are passed to every
	 * encryption and decryption call.
	 */
	private String encryptKeyTrim;// 接口数据加密用 Des key
	private String signKeyTrim;// MD5 key 用于签名
	/**
	 * Receives every outcome from both requests, in whatever order their responses return.
	 */
	private NetWorkListener netWorkListener;

	private String startTime;// 开始时间
	private String endTime;// 结束时间
	private String phoneNumber;// 请求参数：手机号码
	private String status;// 状态
	/**
	 * Sent as a string, so pageSize 10 goes out as "10".
	 */
	private int pageSize;// 每页数
	private int currentPage;// 数据页数

	/**
	 * Each orderCount() or orderDetail() call replaces it with a new client, so it holds only the
	 * most recent one.
	 */
	private HttpUtils http;
	private SharedPreferences sp;

	/**
	 * Nothing is read or sent here; the stored filters are used only once request() is called.
	 */
	public GetFlowOrderDetailAPI(NetWorkListener netWorkListener, int currentPage, int pageSize, String startTime,
			String endTime, String phoneNumber, String status) {
		super();
		this.netWorkListener = netWorkListener;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.startTime = startTime;
		this.endTime = endTime;
		this.phoneNumber = phoneNumber;
		this.status = status;
	}

	/**
	 * Loads the configuration fields and then starts both queries. Both sends are asynchronous, so
	 * neither waits for the other and their callbacks can arrive in either order.
	 */
	public void request() {
		// 以下是接口请求基本设置
		serverUrl = UiUtils.getContext().getString(R.string.server_url);// 接口请求基本路径
		processQueryFlowOrderCount = UiUtils.getContext().getString(R.string.process_flow_order_count_uri);
		processQueryFlowOrderListUri = UiUtils.getContext().getString(R.string.process_flow_order_detail_uri);
		// The operator ID and both keys come from this private preferences file; getString returns
		// the given default, null, for any key that is absent.
		sp = UiUtils.getContext().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS",
				Context.MODE_PRIVATE);// 获取定义sp文件
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		// 获得请求所依赖的两个信息key
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);

		// Must come after the loads above, since both queries read the fields they set.
		orderCount();// 获取流量总数
		orderDetail();// 获取流量明细
	}

	/**
	 * 流量订单总数
	 */
	public void orderCount() {
		// 请求参数集合，并将请求参数设置为Map集合进行put
		Map<String, Object> paramData = new HashMap<String, Object>();
		// The count query sends only the date range and customer number; unlike orderDetail() it
		// has no paging or status filter.
		paramData.put("page_query_startTime", startTime);// 请求开始时间
		paramData.put("page_query_endTime", endTime);// 请求结束时间
		paramData.put("page_query_customerNumber", phoneNumber);
		String transferData = null;
		LogUtil.e("====流量订单总数开始进入===");
		// If encryption throws, failure is reported and the method returns before any network
		// request is made.
		try {
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			LogUtil.e("【transferData】系统处理出现异常，请重试！");
			netWorkListener.requestFail("查询失败，请重试....");
			return;
		}
		// A null encryption result is also reported as failure, and no request is sent.
		if (transferData == null) {
			LogUtil.e("【transferData】系统数据被破坏,请打开应用！");
			netWorkListener.requestFail("查询失败，请重试....");
		} else {
			// The client gets a 180000 ms timeout and a 10000 ms cache expiry.
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(10000);
			// 使用自定义的cookie存储器
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);// 传递参数给服务器
			params.addBodyParameter("id", operateId);

			http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryFlowOrderCount, params,
					new RequestCallBack<String>() {// 定义请求接口后的回调函数，用户处理结果
						@Override
						public void onStart() {
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Network-level failures show a toast as well as notifying the
							// listener.
							Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
							netWorkListener.requestFail("网络连接不稳定，请检查..");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {// 数据处理
							LogUtil.e("流量订单总数请求成功");
							try {
								// 先将字符串转化为json对象（第一次转化）
								JSONObject temp = JSON.parseObject(responseInfo.result);
								// 取出加密的返回数据
								String result = temp.getString("data");
								// The reply is wrapped twice: plain outer JSON whose "data" field
								// holds the encrypted payload, so a missing field yields null
								// here.
								if (result == null) {
									LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
									netWorkListener.requestFail("查询失败，请重试....");
								} else {
									// 对接口数据进行解密处理，并将解密对象转换为字符串
									result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
									// 正确解析到数据信息并转化为JOSN对象，然后对数据进行执行相关操作
									LogUtil.e("【流量订单总数】解密数据==" + result);
									JSONObject jsonResult = JSON.parseObject(result);
									// 将status字段取出进行判断，状态为true后对后面的数据进行相关操作，false则进行错误提示
									boolean status = jsonResult.getBoolean("status");
									if (status == false) {
										String externalMessage = jsonResult.getString("externalMessage");
										LogUtil.e("【status==false】" + externalMessage);
										netWorkListener.requestFail("查询失败，请重试....");
									} else {
										// 数据正确时，对返回数据进行相关处理
										JSONObject jsonObject = jsonResult.getJSONObject("result");
										String countNum = jsonObject.getString("countNum");// 获取到流量订单总数
										String sumMoney = jsonObject.getString("sumMoney");// 获取到流量订单总额

										// Both values are joined with a hyphen, e.g. countNum "12"
										// and sumMoney "300.5" give "12-300.5", so the receiver
										// has to split on "-".
										netWorkListener.requestCount(countNum + "-" + sumMoney);
									}
								}
							} catch (Exception e) {
								// Any JSON, decryption or missing-"result" exception ends in the
								// same generic failure message.
								e.printStackTrace();
								LogUtil.e("【流量订单总数】查询失败，请重试");
								netWorkListener.requestFail("查询失败，请重试....");
							}
						}
					});
		}
	}

	/**
	 * 流量订单明细
	 */
	public void orderDetail() {
		// 请求参数集合，并将请求参数设置为Map集合进行put
		Map<String, Object> paramData = new HashMap<String, Object>();
		// Paging numbers go out as strings, e.g. currentPage 2 becomes "2".
		paramData.put("page_query_pageSize", "" + pageSize);// 每页数量
		paramData.put("page_query_currentPage", "" + currentPage);// 请求第几页
		paramData.put("page_query_startTime", startTime);// 请求开始时间
		paramData.put("page_query_endTime", endTime);// 请求结束时间
		paramData.put("page_query_customerNumber", phoneNumber);
		// Only this query sends the status filter; orderCount() leaves it out.
		paramData.put("page_query_status", status);
		String transferData = null;
		LogUtil.e("====流量订单详情开始进入===");
		try {
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData), encryptKeyTrim, signKeyTrim);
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
			http.configCurrentHttpCacheExpiry(10000);
			// 使用自定义的cookie存储器
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);// 传递参数给服务器
			params.addBodyParameter("id", operateId);

			http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryFlowOrderListUri, params,
					new RequestCallBack<String>() {// 定义请求接口后的回调函数，用户处理结果
						@Override
						public void onStart() {
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
							netWorkListener.requestFail("网络连接不稳定，请检查..");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {// 数据处理
							LogUtil.e("流量订单详情请求成功");
							try {
								// 先将字符串转化为json对象（第一次转化）
								JSONObject temp = JSON.parseObject(responseInfo.result);
								// 取出加密的返回数据
								String result = temp.getString("data");
								if (result == null) {
									LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
									netWorkListener.requestFail("查询失败，请重试....");
								} else {
									// 对接口数据进行解密处理，并将解密对象转换为字符串
									result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
									// 正确解析到数据信息并转化为JOSN对象，然后对数据进行执行相关操作
									LogUtil.e("【流量订单详情】解密数据==" + result);
									JSONObject jsonResult = JSON.parseObject(result);
									// 将status字段取出进行判断，状态为true后对后面的数据进行相关操作，false则进行错误提示
									boolean status = jsonResult.getBoolean("status");
									if (status == false) {
										String externalMessage = jsonResult.getString("externalMessage");
										LogUtil.e("【status==false】" + externalMessage);
										netWorkListener.requestFail("查询失败，请重试....");
									} else {
										// 数据处理
										List<FlowOrderBean> bills = fillListViewData(result);
										LogUtil.e("fillListViewData 个数=-=" + bills.size());
										// An empty page is reported through requestFail with a "no
										// more data" message, not as a success with an empty list.
										if (bills != null && bills.size() > 0) {
											netWorkListener.requestSuccess(bills);
										} else {
											netWorkListener.requestFail("没有更多数据了...");
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.e("【流量订单详情】查询失败，请重试");
								netWorkListener.requestFail("查询失败，请重试....");
							}
						}
					});
		}
	}

	/**
	 * 数据处理
	 */
	protected List<FlowOrderBean> fillListViewData(String result) {
		// Expects decrypted JSON holding a "result" object with a "rows" array; if either is
		// missing, a call below throws and orderDetail's catch reports failure.
		List<FlowOrderBean> list = new ArrayList<FlowOrderBean>();
		JSONObject jsonResult = JSON.parseObject(result);
		JSONObject jsonObject = jsonResult.getJSONObject("result");
		JSONArray jsonArray = jsonObject.getJSONArray("rows");
		LogUtil.e("流量订单集合数据个数:" + jsonArray.size());

		for (int i = 0; i < jsonArray.size(); i++) {
			FlowOrderBean flowOrderBean = new FlowOrderBean();
			JSONObject item = jsonArray.getJSONObject(i);

			// getIntValue returns 0 for a missing field, so a row without carrierProductCode is
			// skipped.
			int carrierProductCode = item.getIntValue("carrierProductCode");
			// Only rows with code 4 are kept, so the list can be shorter than "rows", or empty
			// even when "rows" is not.
			if (carrierProductCode == 4) {// 这里只是获取流量的记录
				LogUtil.e("进入流量订单遍历集合:" + jsonArray.size());
				int productCarrierCode = item.getIntValue("productCarrierCode");// 运营商类型
				String createDate = item.getString("createDate");// 订单时间
				// Splits on a single space, so a value shaped like "yyyy-MM-dd HH:mm:ss" gives the
				// date at index 0 and the time at index 1, stored by setData and setTime.
				String[] dateStr = createDate.split(" ");
				String brokerage = item.getString("brokerage");// 客户支付金额
				// Read as an int and stored below as its decimal string, so 500 becomes "500".
				int flowBalance = item.getIntValue("money");// 流量余额
				int paymentType = item.getIntValue("paymentType");// 支付类型
				String customerNumber = item.getString("customerNumber");// 充值号码
				String calls = item.getString("calls");// 归属地
				String serialnumber = item.getString("serialnumber");// 流水ID
				String agentAccount = item.getString("agentAccount");// 执行账号
				String operatorAccount = item.getString("operatorAccount");// 结算账号
				String productName = item.getString("productName");// 流量名字
				int status = item.getIntValue("status");// 流量是否到账
				String dartName = item.getString("dartName");// 省份
				String cityName = item.getString("cityName");// 城市
				flowOrderBean.setData(dateStr[0]);// 年月日
				flowOrderBean.setTime(dateStr[1]);// 时分秒
				flowOrderBean.setType(productCarrierCode);// 运营商
				flowOrderBean.setBrokerage(brokerage);// 客户支付
				flowOrderBean.setMoney(flowBalance + "");// 流量余额
				// The bean's state holds the payment type; the row's "status" field is stored
				// separately through setStatus.
				flowOrderBean.setState(paymentType);// 支付类型
				flowOrderBean.setSerialNumber(serialnumber);// 流水号
				flowOrderBean.setAgentAccount(agentAccount);// 执行账号
				flowOrderBean.setOperatorAccount(operatorAccount);// 结算账号
				flowOrderBean.setCustomerNumber(customerNumber);// 充值号码
				flowOrderBean.setProductName(productName);// 流量名字
				flowOrderBean.setCalls(calls);// 号码归属地
				flowOrderBean.setStatus(status);// 是否到账
				flowOrderBean.setProvinceName(dartName);// 省份
				flowOrderBean.setCityName(cityName);// 城市

				list.add(flowOrderBean);
			}
		}
		// Only logs each kept bean; it does not change the returned list.
		for (FlowOrderBean account : list) {
			LogUtil.e("【宽带订单明细===】" + account.toString());
		}
		return list;
	}
}
