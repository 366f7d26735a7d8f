/*
 * Fetches one page of deposit records plus summary totals from the server, turning rows into
 * Deposit objects for a NetWorkListener. request() JSON-encodes the paging, date and status
 * filters, encrypts them with keys from preferences and POSTs them through xUtils. onSuccess
 * decrypts the reply with the same keys, checks its status and calls fillListViewData. That method
 * first sends each footer total to requestCount and only then maps the rows, so a count can arrive
 * even when the page is empty and ends in requestFail.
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
import com.velnezo.newversion.account.entity.Deposit;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.interfaces.NetWorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetBankingRecordDetailAPI {

    private String serverUrl;
    private String processQueryBankingRecordUrl;
    private HttpUtils http;
    private String operateId;
    private int currentPage;
    private int pageSize;
    private String startTime;
    private String endTime;
    private String bankingStatus;
    private NetWorkListener netWorkListener;
    /**
     * The keys are kept in fields because onSuccess decrypts with the values request() read, and a
     * new request() on the same instance overwrites them.
     */
    private SharedPreferences sp;
    private String encryptKeyTrim;
    private String signKeyTrim;

    /**
     * Only records the query; the network call happens in request().
     */
    public GetBankingRecordDetailAPI(NetWorkListener netWorkListener, int currentPage, int pageSize,
                                     String startTime, String endTime, String bankingStatus) {
        this.netWorkListener = netWorkListener;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.bankingStatus = bankingStatus;
    }

    /**
     * The login id and keys are read from preferences on each call.
     */
    public void request() {
        // Preferences, server address and endpoint path are looked up through the UiUtils context
        // on every call.
        sp = UiUtils.getContext().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        serverUrl = UiUtils.getContext().getString(R.string.server_url);
        processQueryBankingRecordUrl = UiUtils.getContext().getString(R.string.process_query_banking_record_uri);
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);

        //穿透数据加密
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);


        // The ints become strings, e.g. pageSize 20 becomes "20"; fastjson by default drops null
        // values, so a null bankingStatus sends no status filter.
        Map<String, Object> paramData = new HashMap<String, Object>();
        paramData.put("page_query_pageSize", "" + pageSize);
        paramData.put("page_query_currentPage", "" + currentPage);
        paramData.put("page_query_startTime", startTime);
        paramData.put("page_query_endTime", endTime);
        paramData.put("page_query_status", bankingStatus);

        String transferData = null;
        LogUtil.e("====存款状态开始进入===");
        try {
            // If encryption throws, the call stops before any network traffic and the listener
            // gets requestFail.
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData), encryptKeyTrim, signKeyTrim);
            LogUtil.e("加密前数据--" + transferData);
        } catch (Exception e) {
            e.printStackTrace();
            Util.showMsg(UiUtils.getContext(), "系统处理出现异常，请重试！");
            netWorkListener.requestFail("系统处理出现异常，请重试！");
            return;
        }

        // A null encrypted payload is treated as a failure as well.
        if (transferData == null) {
            Util.showMsg(UiUtils.getContext(), "系统数据被破坏,请打开应用！");
            netWorkListener.requestFail("系统数据被破坏,请打开应用！");
            return;
        }


        // 180000 ms is a three minute timeout; the shared cookie store sends the app's existing
        // cookies.
        http = new HttpUtils(180000);
        http.configCurrentHttpCacheExpiry(5000);
        http.configCookieStore(AppConfig.COOKIE_STORE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("data", transferData);
        params.addBodyParameter("id", operateId);

        // The callback runs asynchronously on completion, so request() returns before any listener
        // method fires.
        http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryBankingRecordUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
                netWorkListener.requestFail("网络连接不稳定...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("请求成功");
                String resultInfo = null;
                try {
                    // The encrypted body sits in the envelope's "data" field; without it the
                    // listener gets requestFail.
                    resultInfo = JSON.parseObject(responseInfo.result).getString("data");
                    if (resultInfo == null) {
                        Util.showMsg(UiUtils.getContext(), "系统数据被破坏,请打开应用！");
                        netWorkListener.requestFail("系统数据被破坏,请打开应用！");
                        return;
                    } else {
                        resultInfo = AppEncryptUtil.decryptResponseData(resultInfo, encryptKeyTrim, signKeyTrim);
                        LogUtil.e("解密数据==" + resultInfo);
                        JSONObject jsonResult = JSON.parseObject(resultInfo);
                        // A missing "status" fails on unboxing and is reported by the catch below;
                        // false shows the server's externalMessage.
                        if (!(jsonResult.getBoolean("status"))) {
                            String externalMessage = jsonResult.getString("externalMessage");
                            Util.showMsg(UiUtils.getContext(), externalMessage);
                            netWorkListener.requestFail(externalMessage);
                        } else {
                            List<Deposit> deposits = fillListViewData(resultInfo);
                            LogUtil.e("存款fillListViewData 个数=-=" + deposits.size());
                            // An empty page goes to requestFail, not requestSuccess, although
                            // requestCount may already have fired.
                            if (deposits != null && deposits.size() > 0) {
                                netWorkListener.requestSuccess(deposits);
                            } else {
                                netWorkListener.requestFail("没有更多数据了...");
                            }
                        }
                    }

                } catch (Exception e) {
                    // Exceptions from parsing, decrypting or mapping in fillListViewData all end
                    // here.
                    e.printStackTrace();
                    Util.showMsg(UiUtils.getContext(), "查询失败，请重试!");
                    netWorkListener.requestFail("查询失败，请重试...");
                    return;
                }
            }
        });
    }

    /**
     * 填充数据
     */
    protected List<Deposit> fillListViewData(String resultInfo) {
        // Expects {"result":{"footer":[...],"rows":[...]}}; a missing "result", "footer" or "rows"
        // throws and is caught in onSuccess.
        List<Deposit> deposits = new ArrayList<>();
        JSONObject jsonResult = JSON.parseObject(resultInfo);
        JSONObject jsonObject = jsonResult.getJSONObject("result");

        // Each footer entry triggers one requestCount with "countRows-countMoney", so 5 rows
        // totalling 120.5 give "5-120.5"; missing values read as 0.
        JSONArray jsonArrayCount = jsonObject.getJSONArray("footer");

        for (int i = 0; i < jsonArrayCount.size(); i++) {
            JSONObject item = jsonArrayCount.getJSONObject(i);
            int countNum = item.getIntValue("countRows");
            double sumMoney = item.getDoubleValue("countMoney");
            netWorkListener.requestCount(countNum + "-" + sumMoney);
        }

        JSONArray jsonArray = jsonObject.getJSONArray("rows");
        LogUtil.e("存款明细集合大小" + jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            Deposit deposit = new Deposit();
            JSONObject item = jsonArray.getJSONObject(i);

            int channelId = item.getIntValue("channelId");
            String createTime = item.getString("createTime");
            // Text before the first space becomes the date and text after it the time; without a
            // space split[1] throws.
            String[] split = createTime.split(" ");
            String money = item.getString("money");
            // The service charge stays a raw double with no rounding, unlike money.
            double serviceCharge = item.getDoubleValue("serviceCharge");
            int status = item.getIntValue("status");
            // money is parsed and reformatted to two decimals, so "12.5" becomes "12.50" and
            // "3.456" becomes "3.46"; a null money turns into the text "null" and Double.valueOf
            // throws.
            double amount = Double.valueOf(String.valueOf(money));
            money = String.format("%.2f", amount);
            deposit.setBankingData(split[0]);
            deposit.setBankingTime(split[1]);
            deposit.setChannelId(channelId);
            deposit.setServiceCharge(serviceCharge);
            deposit.setMoney(money);
            deposit.setStatus(status);

            String depositFlowNo = item.getString("depositFlowNo");
            // Missing integer fields read as 0 and missing strings as null; none are checked.
            int checkResult = item.getIntValue("checkResult");
            String remark = item.getString("remark");
            String operatorName = item.getString("operatorName");
            String bankAccountNo = item.getString("bankAccountNo");
            String bankName = item.getString("bankName");
            String bankAccountName = item.getString("bankAccountName");
            String toBankAccountNo = item.getString("toBankAccountNo");


            deposit.setDepositFlowNo(depositFlowNo);
            deposit.setCheckResult(checkResult);
            deposit.setRemark(remark);
            deposit.setOperatorName(operatorName);
            deposit.setBankAccountNo(bankAccountNo);
            deposit.setBankName(bankName);
            deposit.setBankAccountName(bankAccountName);
            deposit.setToBankAccountNo(toBankAccountNo);
            // createTime is also read as a Date through fastjson, beside the split date and time
            // strings.
            deposit.setCreateTime(item.getDate("createTime"));

            deposits.add(deposit);
        }
        return deposits;
    }
}
