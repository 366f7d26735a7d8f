/*
 * Fetches one page of account balance change records from the server and turns them into
 * AccountChangeItem objects for a NetWorkListener. request() builds the paging and filter
 * parameters as JSON, encrypts them with two keys read from preferences, and POSTs them
 * asynchronously. The xUtils callback decrypts the reply with the same keys, checks its status and
 * passes the plain text to fillListViewData, which maps each row. Every outcome ends in one
 * listener call: requestSuccess only for a non-empty list, otherwise requestFail, mostly together
 * with a toast from Util.showMsg.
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
import com.velnezo.newversion.entity.AccountChangeItem;
import com.velnezo.newversion.interfaces.NetWorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAccountChangeDetailAPI {

    private String serverUrl;
    private String processQueryAccountChangeListUri;
    private HttpUtils http;
    private String operateId;
    private int currentPage;
    private int pageSize;
    private String startTime;
    private String endTime;
    private String accountType;
    private String flowNumber;
    /**
     * The preferences, keys and login id live in fields because request() fills them and the later
     * onSuccess callback reads the keys again to decrypt, so a second request() on the same
     * instance before the first reply arrives replaces them.
     */
    private SharedPreferences sp;
    private String encryptKeyTrim;
    private String signKeyTrim;
    private NetWorkListener netWorkListener;

    /**
     * Only stores the query, nothing is sent until request() is called; the filter strings may be
     * null.
     */
    public GetAccountChangeDetailAPI(NetWorkListener netWorkListener, int currentPage, int pageSize,
                                     String startTime, String endTime, String flowNumber, String accountType) {
        this.netWorkListener = netWorkListener;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.flowNumber = flowNumber;
        this.accountType = accountType;
    }

    /**
     * The login id and keys are read from preferences on every call.
     */
    public void request() {
        // The Context comes from UiUtils, so resources and preferences are resolved each time
        // request() runs rather than when the object is built.
        sp = UiUtils.getContext().getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        serverUrl = UiUtils.getContext().getString(R.string.server_url);
        processQueryAccountChangeListUri = UiUtils.getContext().getString(R.string.process_account_changde_detail_uri);
        // Stays null when no login id is stored; it is sent unencrypted as the "id" body parameter
        // next to the encrypted payload.
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);

        //穿透数据加密
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);


        // Keys are the server's parameter names; the two ints become strings by concatenation, so
        // page 2 is sent as "2". fastjson leaves out null map values by default, so an unset
        // filter is simply absent from the JSON.
        Map<String, Object> paramData = new HashMap<String, Object>();
        paramData.put("page_query_pageSize", "" + pageSize);
        paramData.put("page_query_currentPage", "" + currentPage);
        paramData.put("page_query_startTime", startTime);
        paramData.put("page_query_endTime", endTime);
        paramData.put("page_query_businessFlowNo", flowNumber);
        paramData.put("page_query_accountType", accountType);

        String transferData = null;
        LogUtil.e("====账户明细开始进入===");
        try {
            // An encryption exception stops the call before any network work, and the listener
            // hears requestFail.
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(paramData), encryptKeyTrim, signKeyTrim);
            LogUtil.e("加密前数据--" + transferData);
        } catch (Exception e) {
            e.printStackTrace();
            Util.showMsg(UiUtils.getContext(), "系统处理出现异常，请重试！");
            netWorkListener.requestFail("系统处理出现异常，请重试！");
            return;
        }

        // A null result from the encrypter is handled the same way as an exception.
        if (transferData == null) {
            Util.showMsg(UiUtils.getContext(), "系统数据被破坏,请打开应用！");
            netWorkListener.requestFail("系统数据被破坏,请打开应用！");
            return;
        }

        // 180000 ms gives a three minute timeout; cached GET results would expire after 5000 ms,
        // though this call is a POST.
        http = new HttpUtils(180000);
        http.configCurrentHttpCacheExpiry(5000);
        // Sharing AppConfig.COOKIE_STORE lets the request carry the cookies of the app's other
        // calls.
        http.configCookieStore(AppConfig.COOKIE_STORE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("data", transferData);
        params.addBodyParameter("id", operateId);


        // The full address is the server_url resource followed by this endpoint's path resource;
        // the callback runs later, after request() has returned.
        http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryAccountChangeListUri, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            // Transport errors never reach parsing; only a toast and requestFail follow.
            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showMsg(UiUtils.getContext(), "网络连接不稳定，请检查!");
                netWorkListener.requestFail("网络连接不稳定，请检查..");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("请求成功");
                String resultInfo = null;
                try {
                    // The reply is an outer JSON envelope whose "data" string holds the encrypted
                    // body; a missing "data" ends in requestFail.
                    resultInfo = JSON.parseObject(responseInfo.result).getString("data");
                    if (resultInfo == null) {
                        Util.showMsg(UiUtils.getContext(), "系统数据被破坏,请打开应用！");
                        netWorkListener.requestFail("系统数据被破坏,请打开应用！");
                        return;
                    } else {
                        // Decryption uses the key fields that request() set, not fresh preference
                        // reads.
                        resultInfo = AppEncryptUtil.decryptResponseData(resultInfo, encryptKeyTrim, signKeyTrim);
                        LogUtil.e("解密数据==" + resultInfo);
                        JSONObject jsonResult = JSON.parseObject(resultInfo);
                        // getBoolean yields a Boolean, so a body without "status" fails when
                        // unboxed and lands in the catch below as a failed query; a false status
                        // shows the server's externalMessage.
                        if (!(jsonResult.getBoolean("status"))) {
                            String externalMessage = jsonResult.getString("externalMessage");
                            Util.showMsg(UiUtils.getContext(), externalMessage);
                            netWorkListener.requestFail(externalMessage);
                        } else {

                            // The decrypted string is parsed a second time inside
                            // fillListViewData.
                            List<AccountChangeItem> accountChangeDetailItems = fillListViewData(resultInfo);
                            LogUtil.e("账户明细fillListViewData 个数=-=" + accountChangeDetailItems.size());
                            // An empty page is reported through requestFail with an end-of-data
                            // message instead of an empty requestSuccess.
                            if (accountChangeDetailItems != null && accountChangeDetailItems.size() > 0) {
                                netWorkListener.requestSuccess(accountChangeDetailItems);
                            } else {
                                netWorkListener.requestFail("没有更多数据了...");
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception from parsing, decryption or row mapping, including those
                    // thrown in fillListViewData, ends here as a single requestFail.
                    e.printStackTrace();
                    Util.showMsg(UiUtils.getContext(), "查询失败，请重试");
                    netWorkListener.requestFail("请求失败，请重试....");
                    return;
                }
            }
        });
    }


    /**
     * 填充数据
     */
    protected List<AccountChangeItem> fillListViewData(String resultInfo) {
        // Expects the body shape {"result":{"rows":[...]}}; a missing "result" or "rows" throws
        // and propagates to the catch in onSuccess.
        List<AccountChangeItem> accountChangeDetailItems = new ArrayList<>();
        JSONObject jsonResult = JSON.parseObject(resultInfo);
        JSONObject jsonObject = jsonResult.getJSONObject("result");
        JSONArray jsonArray = jsonObject.getJSONArray("rows");

        LogUtil.e("账户明细集合大小" + jsonArray.size());

        for (int i = 0; i < jsonArray.size(); i++) {
            AccountChangeItem accountChangeDetailItem = new AccountChangeItem();
            JSONObject item = jsonArray.getJSONObject(i);

            int accountType = item.getIntValue("accountType");
            String accountDetail = item.getString("businessName");
            String createTime = item.getString("createTime");
            // The date goes before the first space and the time after it, so "D T" yields date "D"
            // and time "T"; a value without a space makes split[1] throw.
            String[] split = createTime.split(" ");
            String flowBalance = item.getString("flowBalance");
            int flowDirect = item.getIntValue("flowDirect");

            // flowDirect gives the sign: 1 with flowBalance "50.00" yields "+50.00", -1 yields
            // "-50.00"; any other value, including the 0 getIntValue returns when the field is
            // missing, leaves the change amount unset.
            if (flowDirect == 1) {
                accountChangeDetailItem.setChangeFlowMoney("+" + flowBalance );
            } else if (flowDirect == -1) {
                accountChangeDetailItem.setChangeFlowMoney("-" + flowBalance );
            }
            accountChangeDetailItem.setChangeData(split[0]);
            accountChangeDetailItem.setChangeTime(split[1]);
            accountChangeDetailItem.setChangeType(accountType);
            accountChangeDetailItem.setChangeDetail(accountDetail);

            // The flow number, business type and the balances before and after are copied as the
            // server sends them, without formatting.
            String businessFlowNo = item.getString("businessFlowNo");
            int businessType = item.getIntValue("businessType");
            String beforeBalance = item.getString("beforeBalance");
            String afterBalance = item.getString("afterBalance");

            accountChangeDetailItem.setChangeFolwNumber(businessFlowNo);
            accountChangeDetailItem.setBusinessType(businessType);
            accountChangeDetailItem.setFlowBalanceBefore(beforeBalance);
            accountChangeDetailItem.setFlowBalanceAfter(afterBalance);

            LogUtil.e("【账户变动明细】" + split[0] + "==" + split[1] + "==" + accountType +
                    "==" + accountDetail + "==" + businessFlowNo + "==" + businessType + "==" + beforeBalance + "==" + afterBalance
                    + "==" + flowBalance + "==" + flowDirect);

            accountChangeDetailItems.add(accountChangeDetailItem);
        }
        return accountChangeDetailItems;
    }

}
