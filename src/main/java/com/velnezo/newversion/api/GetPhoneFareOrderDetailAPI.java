/*
 * Queries phone-fare orders from the server. It fetches a total count and money sum, plus one page
 * of order rows, and reports both to a NetWorkListener. request() first reads the server address,
 * endpoint paths and session keys into fields. It then starts two independent asynchronous POSTs
 * whose callbacks can arrive in either order. Each request JSON-encodes its filters, encrypts them
 * with the stored keys and posts them with the login id. The reply's "data" field is decrypted and
 * parsed before the listener gets a result, or requestFail on any failure.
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

/**
 * 话费订单详情
 */
public class GetPhoneFareOrderDetailAPI {


    //接口地址
    private String serverUrl;
    /**
     * Endpoint path for the paged order list, appended to serverUrl; loaded in request().
     */
    private String processQueryPhoneFareOrderListUri;
    /**
     * Endpoint path for the count-and-sum query, appended to serverUrl; loaded in request().
     */
    private String processQueryPhoneFareOrderCount;

    /**
     * Login id posted in clear as the "id" body field; null if none is stored.
     */
    private String operateId;
    /**
     * Key handed to encryptRequestData and decryptResponseData; null if none is stored.
     */
    private String encryptKeyTrim;
    /**
     * Second key passed with encryptKeyTrim to both the encrypt and decrypt calls.
     */
    private String signKeyTrim;
    /**
     * Replaced with a new client by each of orderCount() and orderDetail().
     */
    private HttpUtils http;
    private SharedPreferences sp;

    private String startTime;
    private String endTime;

    /**
     * Page number sent as a string; only orderDetail() uses it, together with pageSize.
     */
    private int currentPage;
    private int pageSize;

    private String phoneNumber;

    /**
     * Status filter sent only by orderDetail(); the count query does not filter by status.
     */
    private String status;

    /**
     * Receives every outcome: requestCount for the summary, requestSuccess for rows, and
     * requestFail for any failure.
     */
    private NetWorkListener netWorkListener;



    /**
     * Only stores the query filters; nothing is read or sent until request() is called.
     */
    public GetPhoneFareOrderDetailAPI(NetWorkListener netWorkListener, int currentPage, int pageSize, String startTime,
                                      String endTime, String phoneNumber, String status) {
        this.netWorkListener = netWorkListener;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.phoneNumber = phoneNumber;
        this.status = status;
    }


    /**
     * Must run before orderCount() or orderDetail() is called directly, because both read the URL
     * and key fields loaded here.
     */
    public void request(){

        serverUrl = UiUtils.getContext().getString(R.string.server_url);
        processQueryPhoneFareOrderListUri = UiUtils.getContext().getString(R.string.process_order_phone_fare_detail_uri);
        processQueryPhoneFareOrderCount = UiUtils.getContext().getString(R.string.process_order_phone_fare_count_uri);
        // Key values are read from this private preferences file; a missing entry yields null
        // rather than an error.
        sp = UiUtils.getContext().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);//获取存储已缓存的当前用户登陆ID
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID,null);
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA,null);


        // Both calls return at once after queuing their requests, so the listener may get the
        // count before or after the rows. If both fail, it gets requestFail twice.
        orderCount();
        orderDetail();
    }

    public void orderCount(){

        Map<String, Object> paramData = new HashMap<>();
        paramData.put("page_query_startTime",startTime);
        paramData.put("page_query_endTime",endTime);
        // Product code "1" limits the query to phone-fare orders, the same code fillListViewData
        // filters rows on.
        paramData.put("page_query_carrierProductCode","1");//话费订单查询
        paramData.put("page_query_customerNumber",phoneNumber);
        LogUtil.e("====话费订单总数开始进入===");
        String transferData ;
        try {
            // Encryption failure or a null result ends the query here with requestFail, so no
            // request is sent.
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData),encryptKeyTrim,signKeyTrim);//3、将封装好的参数数据加密
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("【transferData】系统处理出现异常，请重试！");
            netWorkListener.requestFail("查询失败，请重试....");
            return;
        }
        if(transferData == null){
            LogUtil.e("【transferData】系统数据被破坏,请打开应用！");//数据被破坏
            netWorkListener.requestFail("查询失败，请重试....");
            return;
        }
        // Timeout is given in milliseconds: 180000 ms is 3 minutes. Cache expiry below is 10 ×
        // 1000 = 10000 ms.
        http = new HttpUtils(180000);//设置连接超时时间,3分钟为超时
        http.configCurrentHttpCacheExpiry(10*1000);//设置缓存超时时间
        http.configCookieStore(AppConfig.COOKIE_STORE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("data",transferData);//4、封装请求数据data
        // Only the filter payload is encrypted; the operator id travels as a plain body field.
        params.addBodyParameter("id",operateId);//5、封装请求数据ID

        http.send(HttpRequest.HttpMethod.POST, serverUrl+processQueryPhoneFareOrderCount, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            // Network-level failure: a message is shown and the listener is told, each time a
            // request fails.
            @Override
            public void onFailure(HttpException exception, String error) {
                Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
                netWorkListener.requestFail("网络连接不稳定，请检查..");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("手机话费订单总数请求成功");
                try {
                    // The reply is a JSON envelope whose "data" string holds the encrypted
                    // payload. A missing "data" key gives null and goes to the branch below.
                    String result = JSON.parseObject(responseInfo.result).getString("data");//加密的返回数据
                    if (result == null) {
                        LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
                        netWorkListener.requestFail("查询失败，请重试....");
                    } else {
                        // The decrypted text is itself JSON with a boolean "status" and, on
                        // success, a "result" object.
                        result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim,signKeyTrim);//解密服务器返回的数据
                        LogUtil.e("【话费订单总数】解密数据==" + result);
                        // If "status" is absent, unboxing the Boolean throws, and the catch below
                        // reports requestFail.
                        JSONObject jsonResult = JSON.parseObject(result);
                        //查询是否成功
                        boolean status = jsonResult.getBoolean("status");
                        if (!status) {
                            String tipMessage = jsonResult.getString("externalMessage");
                            LogUtil.e("【status==false】" + tipMessage);
                            netWorkListener.requestFail("查询失败，请重试....");
                        } else {
                            // Summary fields are taken as strings from the "result" object.
                            JSONObject jsonObject = jsonResult.getJSONObject("result");
                            String countNum = jsonObject.getString("countNum");
                            String sumMoney = jsonObject.getString("sumMoney");
                            // Count and sum are joined with a hyphen: countNum "5" and sumMoney
                            // "300" are sent as "5-300". The listener must split on "-".
                            netWorkListener.requestCount(countNum + "-" + sumMoney);
                        }
                    }
                } catch (Exception e) {
                    // Any parse, decrypt or missing-field error in the reply ends here as a
                    // generic failure.
                    e.printStackTrace();
                    LogUtil.e("【话费订单总数】查询失败，请重试");
                    netWorkListener.requestFail("查询失败，请重试....");
                }
            }
        });
    }

    /**
     * 请求话费订单详情数据
     */
    public void orderDetail(){

        Map<String, Object> paramData = new HashMap<>();
        // Numbers are sent as strings: pageSize 20 becomes "20".
        paramData.put("page_query_pageSize","" + pageSize);
        paramData.put("page_query_currentPage","" + currentPage);
        paramData.put("page_query_startTime",startTime);
        paramData.put("page_query_endTime",endTime);
        paramData.put("page_query_carrierProductCode","1");//话费订单查询
        paramData.put("page_query_customerNumber",phoneNumber);
        paramData.put("page_query_status",status);
        LogUtil.e("====手机话费订单详情开始进入===");
        String transferData ;
        try {
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData),encryptKeyTrim,signKeyTrim);//3、将封装好的参数数据加密
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("【transferData】系统处理出现异常，请重试！");
            netWorkListener.requestFail("查询失败，请重试....");
            return;
        }
        if(transferData == null){
            LogUtil.e("【transferData】系统数据被破坏,请打开应用！");//数据被破坏
            netWorkListener.requestFail("查询失败，请重试....");
            return;
        }
        http = new HttpUtils(180000);//设置连接超时时间,3分钟为超时
        http.configCurrentHttpCacheExpiry(10*1000);//设置缓存超时时间
        http.configCookieStore(AppConfig.COOKIE_STORE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("data",transferData);//4、封装请求数据data
        params.addBodyParameter("id",operateId);//5、封装请求数据ID

        http.send(HttpRequest.HttpMethod.POST, serverUrl+processQueryPhoneFareOrderListUri, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException exception, String error) {
                Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
                netWorkListener.requestFail("网络连接不稳定，请检查..");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("话费订单详情请求成功");
                try {
                    String result = JSON.parseObject(responseInfo.result).getString("data");//加密的返回数据
                    if (result == null) {
                        LogUtil.e("【result==null】系统数据被破坏,请打开应用！");
                        netWorkListener.requestFail("查询失败，请重试....");
                    } else {
                        result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim,signKeyTrim);//解密服务器返回的数据
                        LogUtil.e("【话费订单详情】解密数据==" + result);
                        JSONObject jsonResult = JSON.parseObject(result);
                        //查询是否成功
                        boolean status = jsonResult.getBoolean("status");
                        if (!status) {
                            String tipMessage = jsonResult.getString("externalMessage");
                            LogUtil.e("【status==false】" + tipMessage);
                            netWorkListener.requestFail("查询失败，请重试....");
                        } else {
                            // Only product-code 1 rows survive the conversion, so a page whose
                            // rows all have other codes comes back empty.
                            List<AccountOrder> data = fillListViewData(result);
                            LogUtil.e("fillListViewData 个数=-=" + data.size());
                            if(data!=null && data.size()>0){
                                netWorkListener.requestSuccess(data);
                            }else{
                                // An empty page is reported as a failure with a "no more data"
                                // message, so callers paging forward stop here.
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

    /**
     * Converts the decrypted reply's result.rows array into AccountOrder items, keeping only rows
     * whose carrierProductCode is 1.
     */
    protected List<AccountOrder> fillListViewData(String result) {

        List<AccountOrder> data = new ArrayList<AccountOrder>();
        AccountOrder item;
        JSONObject jsonResult = JSON.parseObject(result);
        JSONObject jsonObject = jsonResult.getJSONObject("result");
        // A reply without "result" or "rows" makes a later call throw; orderDetail's catch turns
        // that into requestFail.
        JSONArray jsonArray = jsonObject.getJSONArray("rows");
        LogUtil.e("话费订单集合数据个数:" + jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            item = new AccountOrder();
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            // getIntValue yields 0 for a missing key, so a row without this code is skipped.
            int carrierProductCode = jsonItem.getIntValue("carrierProductCode");
            if(carrierProductCode==1){//话费订单信息
                LogUtil.e("进入话费订单遍历集合:" + jsonArray.size());
                int type = jsonItem.getIntValue("productCarrierCode");//类型
                String data_time = jsonItem.getString("createDate");//日期 时间
                // createDate must contain a space separating the date from the time. Without one,
                // dataTimes has a single element and reading dataTimes[1] throws, failing the
                // whole page.
                String[] dataTimes = data_time.split(" ");
                // Amount is read as an int, so a missing value becomes 0 and is stored as the text
                // "0".
                int money = jsonItem.getIntValue("money");//金额
                String brokerage = jsonItem.getString("brokerage");//佣金
                int state = jsonItem.getIntValue("paymentType");//订单状态
                String customerNumber = jsonItem.getString("customerNumber");//手机号
                String calls = jsonItem.getString("calls");//归属地
                String serialNumber = jsonItem.getString("serialnumber");//流水号
                String agentAccount = jsonItem.getString("agentAccount");//代理商账号
                String operatorAccount = jsonItem.getString("operatorAccount");//操作员账号
                int status = jsonItem.getIntValue("status");//状态
                item.setData(dataTimes[0]);//日期
                item.setTime(dataTimes[1]);//时间
                item.setType(type);
                item.setBrokerage(brokerage);
                item.setMoney(money+"");
                item.setState(state);
                // The order number is the customer number followed directly by the location text,
                // with no separator: "A" and "B" give "AB".
                item.setOrderNumber(customerNumber + calls);//订单号 购买号码+归属地
                item.setSerialNumber(serialNumber);
                item.setAgentAccount(agentAccount);
                item.setOperatorAccount(operatorAccount);
                item.setCustomerNumber(customerNumber);
                item.setCalls(calls);
                item.setStatus(status);
                LogUtil.e("【话费订单】"+dataTimes[0]+"=="+dataTimes[1]+"=="+type+"=="
                        +money+"=="+brokerage+"=="+state+"=="+customerNumber+calls);
                data.add(item);
            }
        }
        // Items keep the server's row order, with rows of other product codes dropped.
        return data;
    }

}
