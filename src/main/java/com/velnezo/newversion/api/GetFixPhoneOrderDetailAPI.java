/*
 * Builds two encrypted POST queries from the same filter fields, one asking for totals and one for
 * a page of order rows, and reports every outcome through the NetWorkListener. request() must run
 * first, because it loads the server URL, both endpoint paths, the operator id and both keys that
 * orderCount() and orderDetail() read from fields. Both calls send without waiting, so
 * requestCount and requestSuccess or requestFail can arrive in either order. Each reply wraps an
 * encrypted "data" string that is decrypted with the same keys and checked for a true "status".
 * Detail rows are turned into AccountOrder objects by fillListViewData().
 */
package com.velnezo.newversion.api;

import android.app.Activity;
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

public class GetFixPhoneOrderDetailAPI{
	/**
	 * Receives every outcome: requestFail on any error, requestCount for the totals and
	 * requestSuccess for a non-empty order list.
	 */
	private NetWorkListener netWorkListener;
	/**
	 * Paging values and status are sent only by orderDetail(); the totals query ignores them.
	 */
	private int currentPage;
	private int pageSize;
	private String startTime;
	private String endTime;
	private String status;
	private String phoneNumber;
	private String carrierType;
	/**
	 * Reassigned by each query, so after request() it holds the instance created by orderDetail().
	 */
	private HttpUtils http;
	private String processQueryFixPhoneOrderListUri;
	private String processQueryFixPhoneOrderCount;
	private String productCode;
	private String serverUrl;
	private SharedPreferences sp;
	/**
	 * These three stay null until request() reads them from shared preferences, and also stay null
	 * if a preference is absent.
	 */
	private String operateId;
	private String encryptKeyTrim;
	private String signKeyTrim;
	/**
	 * Only stores the filters; no preference, resource or network access happens until request().
	 */
	public GetFixPhoneOrderDetailAPI(NetWorkListener netWorkListener,int currentPage,int pageSize,
			String startTime,String endTime,String phoneNumber,String productCode,String carrierType,String status){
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
	 * Loads the configuration before firing both queries, since the two query methods depend on
	 * these fields being set.
	 */
	public void request(){
		serverUrl = UiUtils.getContext().getString(R.string.server_url);
		processQueryFixPhoneOrderListUri = UiUtils.getContext().getString(R.string.process_order_phone_fare_detail_uri);
		processQueryFixPhoneOrderCount = UiUtils.getContext().getString(R.string.process_order_phone_fare_count_uri);
		sp = UiUtils.getContext().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Activity.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		orderCount();
		orderDetail();
	}
	/**
	 * Uses the same date, product, carrier and customer filters as orderDetail(), but without
	 * paging or status, so the totals cover every page.
	 */
	public void orderCount(){
		Map<String, Object> paramData = new HashMap<String, Object>();
		paramData.put("page_query_startTime", startTime);
		paramData.put("page_query_endTime", endTime);
		paramData.put("page_query_carrierProductCode", productCode);
		paramData.put("page_query_productCarrierCode", carrierType);
		paramData.put("page_query_customerNumber", phoneNumber);
		final String textJson = JSON.toJSONString(paramData);
		String transferData = null;
		LogUtil.e("====固话订单总数开始进入===");
		try {
			// The JSON is encrypted with the stored keys; if this throws, the listener gets
			// requestFail and no HTTP call is made.
			transferData = AppEncryptUtil.encryptRequestData(textJson, encryptKeyTrim, signKeyTrim);
			LogUtil.e("【transferData加密前数据】--"+transferData);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("【transferData】系统处理出现异常，请重试！");
			netWorkListener.requestFail("查询失败，请重试....");
			return;
		}
		// A null result is also reported as a failure, and the else branch keeps the request from
		// being sent.
		if(transferData == null){
			LogUtil.e("【transferData】系统数据被破坏,请打开应用！");
			netWorkListener.requestFail("查询失败，请重试....");
		}else{
			// 180 * 1000 ms gives a 180 s timeout, and 1000 * 5 gives a 5 s cache expiry; the
			// shared cookie store carries the app's session cookies.
			http = new HttpUtils(180*1000);
			http.configCurrentHttpCacheExpiry(1000 * 5);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();        
			// The encrypted payload goes in "data", and the operator id travels unencrypted in
			// "id".
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST,serverUrl+processQueryFixPhoneOrderCount, params,new RequestCallBack<String>() {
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
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	LogUtil.e("固话总数请求成功");
			    	String decData = null;
			    	try {
			    		// The response is an outer JSON object whose "data" string is itself the
			    		// encrypted inner JSON; if "data" is missing, the query fails.
			    		JSONObject result = JSON.parseObject(responseInfo.result);
			        	decData = result.getString("data");
			        	if(decData == null){
			        		LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
			        		netWorkListener.requestFail("查询失败，请重试....");
			        	}else{
			        		decData = AppEncryptUtil.decryptResponseData(decData, encryptKeyTrim, signKeyTrim);
			        		LogUtil.e("【固话订单总数】解密数据=="+decData);
			        		JSONObject obj = JSON.parseObject(decData);
			        		// A missing "status" unboxes null and throws, which ends up in the
			        		// catch below as a generic failure.
			        		boolean status = obj.getBoolean("status");
			        		if(!status){
			        			LogUtil.e("【status==false】"+obj.getString("externalMessage"));
			        			netWorkListener.requestFail("查询失败，请重试....");
			        		}else{
			        			JSONObject resultJson = obj.getJSONObject("result");
			        			String countNum = resultJson.getString("countNum");
			        			String sumMoney = resultJson.getString("sumMoney");
			        			// Both totals are joined with a dash, so countNum "12" and
			        			// sumMoney "300" reach the listener as "12-300"; the caller must
			        			// split on "-".
			        			netWorkListener.requestCount(countNum+"-"+sumMoney);
			        		}
			        	}
			        } catch (Exception e) {
			        	e.printStackTrace();
						LogUtil.e("【固话订单总数】查询失败，请重试");
	        			netWorkListener.requestFail("查询失败，请重试....");
					}
			    }
			});       		
		}
	}
	/**
	 * Uses the totals query's filters plus page size, current page and status, and sends to the
	 * list endpoint.
	 */
	public void orderDetail(){
		Map<String, Object> paramData = new HashMap<String, Object>();
		// Paging numbers are sent as strings, so pageSize 10 becomes "10".
		paramData.put("page_query_pageSize", ""+pageSize);
		paramData.put("page_query_currentPage", ""+currentPage);
		paramData.put("page_query_startTime", startTime);
		paramData.put("page_query_endTime", endTime);
		paramData.put("page_query_carrierProductCode", productCode);
		paramData.put("page_query_productCarrierCode", carrierType);
		paramData.put("page_query_customerNumber", phoneNumber);
		paramData.put("page_query_status", status);
		final String textJson = JSON.toJSONString(paramData);
		String transferData = null;
		LogUtil.e("====固话订单详情开始进入===");
		try {
			transferData = AppEncryptUtil.encryptRequestData(textJson, encryptKeyTrim, signKeyTrim);
			LogUtil.e("加密前数据--"+transferData);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("【transferData】系统处理出现异常，请重试！");
			netWorkListener.requestFail("查询失败，请重试....");
			return;
		}
		if(transferData == null){
			LogUtil.e("【transferData】系统数据被破坏,请打开应用！");
			netWorkListener.requestFail("查询失败，请重试....");
		}else{
			http = new HttpUtils(180*1000);
			http.configCurrentHttpCacheExpiry(1000 * 5);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			RequestParams params = new RequestParams();        
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			http.send(HttpRequest.HttpMethod.POST,serverUrl+processQueryFixPhoneOrderListUri, params,new RequestCallBack<String>() {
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
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	LogUtil.e("固话订单详情请求成功");
			    	String decData = null;
			        try {
			        	JSONObject result = JSON.parseObject(responseInfo.result);
			        	decData = result.getString("data");
			        	if(decData == null){
			        		LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
			        		netWorkListener.requestFail("查询失败，请重试....");
			        	}else{
			        		decData = AppEncryptUtil.decryptResponseData(decData, encryptKeyTrim, signKeyTrim);
			        		//解密后data的数据
			        		LogUtil.e("【固话订单详情】解密数据=="+decData);
			        		JSONObject obj = JSON.parseObject(decData);
			        		boolean status = obj.getBoolean("status");
			        		if(!status){
			        			LogUtil.e("【status==false】"+obj.getString("externalMessage"));
			        			netWorkListener.requestFail("查询失败，请重试....");
			        		}else{
			        			// Only a non-empty list counts as success; an empty page is
			        			// reported through requestFail, and callers can use that to stop
			        			// paging.
			        			List<AccountOrder> orders = fillListViewData(decData);
			    				LogUtil.e("fillListViewData 个数=-="+orders.size());
			    				if(orders!=null && orders.size() > 0){
			    					netWorkListener.requestSuccess(orders);
			    				}else{
			    					netWorkListener.requestFail("没有更多数据了...");
			    				}
			        		}
			        	}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("【话费订单详情】查询失败，请重试");
	        			netWorkListener.requestFail("查询失败，请重试....");
					}
					
			    }
			});       		
		}
	}
	/**
	 * Re-parses the decrypted JSON and walks result.rows, keeping only rows whose
	 * carrierProductCode is 2. The list can therefore be shorter than the page size, or empty even
	 * when rows came back.
	 */
	protected List<AccountOrder> fillListViewData(String jsonObj) {
		List<AccountOrder> list = new ArrayList<AccountOrder>();
		JSONObject obj = JSON.parseObject(jsonObj);
		JSONObject result = obj.getJSONObject("result");
		JSONArray rows = result.getJSONArray("rows");
		LogUtil.e("固话订单集合大小"+rows.size());
		for(int i=0;i<rows.size();i++){
			AccountOrder order = new AccountOrder();
			JSONObject item = rows.getJSONObject(i);
			// getIntValue yields 0 for a missing field, so rows without a code are skipped.
			int carrierProductCode = item.getIntValue("carrierProductCode");
			if(carrierProductCode == 2){	//固话话费充值
				int carrierType = item.getIntValue("productCarrierCode");
				String time = item.getString("createDate");
				// createDate is split on a space into a date part and a time part. A value with no
				// space leaves times with one element, so times[1] throws, and onSuccess's catch
				// turns that into requestFail.
				String [] times = time.split(" ");
				int money = item.getIntValue("money");
				String brokerage = item.getString("brokerage");
				// The row's paymentType is stored as the order state, while the separate "status"
				// field goes into status.
				int state = item.getIntValue("paymentType");
				String customerNumber = item.getString("customerNumber");
				String calls = item.getString("calls");
				String serialNumber = item.getString("serialnumber");
				String agentAccount = item.getString("agentAccount");
				String operatorAccount = item.getString("operatorAccount");
				int status = item.getIntValue("status");
				order.setData(times[0]);
				order.setTime(times[1]);
				order.setType(carrierType);
				order.setMoney(money+"");
				order.setBrokerage(brokerage);
				order.setState(state);
				// The order number joins customerNumber and calls, so "0101" and "2345" give
				// "01012345"; the two parts are also stored separately below.
				order.setOrderNumber(customerNumber+calls);
				order.setSerialNumber(serialNumber);
				order.setAgentAccount(agentAccount);
				order.setOperatorAccount(operatorAccount);
				order.setCustomerNumber(customerNumber);
				order.setCalls(calls);
				order.setStatus(status);
				LogUtil.e("【固话订单】"+times[0]+"=="+times[1]+"=="+carrierType+"=="+money+"=="+brokerage+"=="+state+"=="+customerNumber+calls);
				list.add(order);
			}
		}
		return list;
	}

}
