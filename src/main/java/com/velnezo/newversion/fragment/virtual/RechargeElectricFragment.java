/*
 * Electricity bill payment screen. It gathers an account number, contact phone and amount, lets
 * the user pick province, city and power company through separate activities, and on submit
 * fetches a recharge token before handing off to the payment detail screen. The pickers and this
 * fragment exchange choices only through static AppConfig fields, which onResume reads back once a
 * picker closes. Both network calls post through a fresh HttpUtils sharing AppConfig.COOKIE_STORE,
 * send the login id from the SHARED_PREFERENCES_VISIT_KEYS preferences, and decrypt the reply's
 * "data" field with two keys from those same preferences.
 */
package com.velnezo.newversion.fragment.virtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dialogAndData.SelectorCityListActivity;
import com.velnezo.newversion.activity.dialogAndData.SelectorProvinceListActivity;
import com.velnezo.newversion.activity.virtual.ElectriRechargeContentActivity;
import com.velnezo.newversion.activity.virtual.ElectricRechargeCompanyChooseActivity;
import com.velnezo.newversion.activity.virtual.RechargeWaterElectricGasActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.InputRelativelayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: RechargeElectricFragment
 * @Description: 电费充值
 */
public class RechargeElectricFragment extends Fragment implements View.OnClickListener {
    /**
     * Decryption and signing keys, overwritten from preferences by each request; callbacks read
     * whatever values the fields hold when the response arrives.
     */
    private String encryptKeyTrim;
    private String signKeyTrim;
    /**
     * Token from the last successful token request; null until then, and both transmitData and the
     * customer query pass it on as is.
     */
    private String rechargeTokenCode;
    /**
     * Base address from a string resource; each request URL is serverUrl + path by plain
     * concatenation, with no separator added.
     */
    private String serverUrl;
    private String tokenCodeBuildUri, electricCustomerUri;
    /* 父视图 */
    private View view;
    /* 登录返回登录用户的id */
    private String operateId;
    private List<String> mSingleDataList;
    private InputRelativelayout accountNumber, contactPhone, paymentMoney;
    private RelativeLayout provinceChoose;
    private RelativeLayout cityChoose;
    private RelativeLayout paymentCompanyChoose;
    private TextView tvProvince;
    private TextView tvCity;
    private TextView tvRechargeCompany;
    private RelativeLayout submitRecharge;
    private HttpUtils http;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    private Context mContext;
    private int selItem;
    private String selectedProvinceCode;
    /**
     * Customer name and balance filled in by a successful customer query; null until then and only
     * stored and printed, never shown in a view.
     */
    private String rechargeAccountName, balanceMoney;
    RechargeWaterElectricGasActivity activity;

    /**
     * The inflate must come first because initView looks every widget up in view, and mContext
     * must be set before any click handler runs.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recharge_electric, container, false);
        mContext = getActivity();
        initView();
        return view;
    }

    private void initView() {
        // 输入区域：账户编号、联系人手机、缴费金额
        accountNumber = (InputRelativelayout) view.findViewById(R.id.layout_account_number);
        accountNumber.setDefault("账户编号", "请填写账户编号");
        contactPhone = (InputRelativelayout) view.findViewById(R.id.layout_contact_phone);
        contactPhone.setDefault("联系人手机", "请填写手机号码");
        paymentMoney = (InputRelativelayout) view.findViewById(R.id.layout_payment_money);
        paymentMoney.setDefault("缴费金额", "请填写缴费金额");
        // 服务器地址
        serverUrl = getString(R.string.server_url);
        tokenCodeBuildUri = getString(R.string.process_telephone_recharge_token_for_app_uri);
        electricCustomerUri = getString(R.string.process_query_electric_customer_info_uri);

        // 选择区域：省份、城市、充值单位
        provinceChoose = (RelativeLayout) view.findViewById(R.id.layout_province_choose);
        cityChoose = (RelativeLayout) view.findViewById(R.id.layout_city_choose);
        tvProvince = (TextView) view.findViewById(R.id.tv_province_choose);
        tvCity = (TextView) view.findViewById(R.id.tv_city_choose);
        tvRechargeCompany = (TextView) view.findViewById(R.id.tv_recharge_company_choose);
        paymentCompanyChoose = (RelativeLayout) view.findViewById(R.id.layout_recharge_company_choose);
        // 提交按钮
        submitRecharge = (RelativeLayout) view.findViewById(R.id.submit_search);
        // Listeners are attached last, once every clickable view has been found.
        blindListener();
    }

    /**
     * All four clickable areas route to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void blindListener() {
        provinceChoose.setOnClickListener(this);
        cityChoose.setOnClickListener(this);
        paymentCompanyChoose.setOnClickListener(this);
        submitRecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_province_choose:
                // Level 0 asks for the province list; startActivity returns no result here, so
                // later clicks only see what ends up in tvProvince and AppConfig.
                Intent intent = new Intent(mContext, SelectorProvinceListActivity.class);
                intent.putExtra("AREA_LEVEL", 0);
                startActivity(intent);
                break;
            case R.id.layout_city_choose://省市联选
                // The city list needs a parent code from AppConfig.SELECT_PROVINCE_CODE, so an
                // empty province label stops here with a prompt instead.
                if (tvProvince.getText().toString() == null || tvProvince.getText().toString().equals("")) {
                    Util.showMsg(mContext, "请先选择省市!");
                } else {
                    Intent i = new Intent(mContext, SelectorCityListActivity.class);
                    i.putExtra("AREA_LEVEL", 1);
                    i.putExtra("PARENT_AREA_CODE", AppConfig.SELECT_PROVINCE_CODE);
                    startActivity(i);
                }
                break;
            case R.id.layout_recharge_company_choose://选择充值单位
                // Company choice needs both labels non-empty; with a province but no city the
                // click opens nothing and shows no message.
                if (tvProvince.getText().toString() != null && !tvProvince.getText().toString()
                        .equals("")) {
                    if (tvCity.getText().toString() != null && !tvCity.getText().toString().equals
                            ("")) {
                        Intent i = new Intent(mContext, ElectricRechargeCompanyChooseActivity.class);
                        startActivity(i);
                    }
                } else {
                    Util.showMsg(mContext, "请先选择省市!");
                }
                break;
            case R.id.submit_search://提交搜索
                System.out.println("【选中的单位id==】" + AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID);
                // Submit starts the token request at once; the input rows are read only later, in
                // transmitData, after the token arrives.
                buildTokenCode();
                break;
            default:
                break;
        }
    }

    /**
     * token码生成
     */
    private void buildTokenCode() {
        // Preferences are reloaded on every submit, so a login id saved after the fragment was
        // created is picked up; operateId is null if none is stored.
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        // The dialog is shown in onStart and dismissed in onFailure and at the top of onSuccess.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("查询中...");

        //获取token码
        http = new HttpUtils();
        http.configCookieStore(AppConfig.COOKIE_STORE);
        // Cache expiry of 10 000 ms (1000 * 10) for this client.
        http.configCurrentHttpCacheExpiry(1000 * 10);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", operateId);
        http.send(HttpRequest.HttpMethod.POST, serverUrl + tokenCodeBuildUri, params, new
                RequestCallBack<String>() {
                    public void onStart() {
                        progressDialog.show();
                    }
                    @Override
                    public void onFailure(HttpException error, String message) {
                        progressDialog.dismiss();
                        Util.showMsg(mContext, "网络连接不稳定，请重试!");
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Dismissing before any parsing means the dialog closes even when
                            // decryption or JSON parsing throws below.
                            progressDialog.dismiss();
                            //成功后执行的代码
                            // The envelope carries the encrypted payload under "data". After
                            // decryption, the token is read from "result".
                            String dataStr = JSON.parseObject(responseInfo.result).getString("data");
                            // Keys are read only after the response arrives and stored in the
                            // fields, replacing values any earlier request left there.
                            encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
                            signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
                            dataStr = AppEncryptUtil.decryptResponseData(dataStr, encryptKeyTrim, signKeyTrim);
                            rechargeTokenCode = JSON.parseObject(dataStr).getString("result");
                            // Reached only when decryption and parsing threw nothing; a reply
                            // without "result" still opens the next screen, with a null token. Any
                            // exception instead lands in the catch, so no screen opens.
                            transmitData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.showMsg(mContext, "验证信息失败，请重试");
                        }
                    }
                });
    }

    /**
     * Builds an encrypted query from the AppConfig selections, the typed account number and the
     * current token, then posts it with the login id; success fills rechargeAccountName and
     * balanceMoney. It relies on buildTokenCode having set rechargeTokenCode and operateId,
     * otherwise both go out as null.
     */
    private void queryElectricCustomerInfo() {
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        String dataStr = null;
        try {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
            signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
            dataMap.put("type", "1");
            dataMap.put("dartId", AppConfig.SELECT_PROVINCE_CODE);
            dataMap.put("cityId", AppConfig.SELECT_CITY_CODE);
            dataMap.put("assetsId", AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID);
            dataMap.put("customerNumber", accountNumber.getContent());
            dataMap.put("electrice_recharge_token", rechargeTokenCode);
            //将需要保密的数据加密
            dataStr = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
        } catch (Exception e) {
            e.printStackTrace();
            Util.showMsg(mContext, "系统处理出现异常，请重试！");
            return;
        }
        // A null result from encryptRequestData aborts with a message and sends nothing; an
        // exception has already returned through the catch above.
        if (dataStr == null) {
            Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
        } else {
            http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(1000 * 10);
            http.configCookieStore(AppConfig.COOKIE_STORE);
            RequestParams params = new RequestParams();
            params.addBodyParameter("data", dataStr);
            // operateId is the value buildTokenCode last read; this method does not reload it from
            // preferences.
            params.addBodyParameter("id", operateId);
            http.send(HttpRequest.HttpMethod.POST, serverUrl + electricCustomerUri, params, new
                    RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                        @Override
                        public void onFailure(HttpException error, String message) {
                            LogUtils.d(message);
                            Util.showMsg(mContext, "查询号码区域失败，请重试！");
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                //成功后执行的代码
                                String dataStr = JSON.parseObject(responseInfo.result).getString("data");
                                //获得解密后的数据,需要data和key来解密
                                dataStr = AppEncryptUtil.decryptResponseData(dataStr, encryptKeyTrim, signKeyTrim);
                                if (dataStr == null) {
                                    Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
                                } else {
                                    JSONObject jsonResult = JSON.parseObject(dataStr);
                                    System.out.println("【单号相关信息==】" + jsonResult);
                                    // fastjson's getBoolean returns a Boolean, so a reply without
                                    // "status" unboxes null, throws, and ends in the catch's
                                    // verification message.
                                    if (!jsonResult.getBoolean("status")) {
                                        // On a false status the server's own externalMessage text
                                        // is shown.
                                        Util.showMsg(mContext, jsonResult.getString("externalMessage"));
                                    } else {
                                        //电费账户名称
                                        rechargeAccountName = jsonResult.getJSONObject("result")
                                                .getString("customerName");
                                        balanceMoney = jsonResult.getJSONObject("result").getString
                                                ("money");
                                        System.out.println("名称:" + rechargeAccountName + "\n余额:" +
                                                balanceMoney);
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

    /**
     * Hands off with the type string resource, the account number as currently typed and the
     * token; the contact phone and amount rows are not passed.
     */
    protected void transmitData() {
        Intent intent = new Intent(mContext, ElectriRechargeContentActivity.class);
        //传递类型type
        intent.putExtra("type", getString(R.string.type1));
        //传递账户编号
        intent.putExtra("customerNumber", accountNumber.getContent());
        //传递token码
        intent.putExtra("rechargeTokenCode", rechargeTokenCode);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("fragment====执行");
        // A value of 1 means the company picker has made a choice; the flag is not reset here, so
        // every later resume applies the same choice again.
        if (AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE == 1) {
            //设置电力公司
            tvRechargeCompany.setText(AppConfig.ELECTRIC_RECHARGE_COMPANY.get(AppConfig
                    .ELECTRIC_RECHARGE_COMPANY_FLAG));
            System.out.println("选中的公司==" + AppConfig.ELECTRIC_RECHARGE_COMPANY.get(AppConfig
                    .ELECTRIC_RECHARGE_COMPANY_FLAG));
            // The id is written back to AppConfig, where submit prints it and
            // queryElectricCustomerInfo sends it as assetsId.
            AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID = AppConfig.ELECTRIC_RECHARGE_COMPANY_ID
                    .get(AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG);
            System.out.println("公司的id号==" + AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID);
        }

    }
}
