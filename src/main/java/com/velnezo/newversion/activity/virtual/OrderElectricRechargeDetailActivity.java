/*
 * Shows an electricity-bill order built from Intent extras, fetches the account's usable balance,
 * and on submit obtains a recharge token before handing off to the password screen. initView binds
 * views and URIs, then getData reads the extras, fills the summary and starts the balance request.
 * Submit POSTs the login id to the token URI. The decrypted reply's result is forwarded as
 * rechargeTokenCode, together with the order fields and the province, city and company codes from
 * AppConfig, to OrderElectricInputDealPasswordActivity, and this screen then finishes. Both
 * requests decrypt their replies with keys read from SharedPreferences when the reply arrives.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

import java.util.HashMap;

/**
 * 电力缴费订单明细
 */
public class OrderElectricRechargeDetailActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private ImageView ivExitOrder;
    private RelativeLayout submitOrderPay;
    private RelativeLayout rechargeCorrect;     //充值号码
    private RelativeLayout discountIncome;      //折扣收益
    private ProgressDialog progressDialog;
    private TextView tvRechargeContent;
    private TextView tvOrderPayMoney;
    private TextView tvAccountUsable;
    private HttpUtils http;
    /**
     * Account name from the extras, used only in the summary line.
     */
    private String rechargeAccountName;
    /**
     * First assigned in getUserInfo during onCreate and reassigned on each submit; the callbacks
     * read the keys through it.
     */
    private SharedPreferences sp;
    /************URI************/
    private String serverUrl;                                        //服务器地址
    private String tokenCodeBuildUri;
    /**
     * Re-read inside each callback instead of being cached at startup.
     */
    private String encryptKeyTrim;                                   //加密密钥
    private String signKeyTrim;                                      //数字签名密钥
    private String checkAccountInfoUri;                             //获取用户账户信息地址

    /*
    *充值项，由意图传值
    */
    String contactPhone = null;
    String rechargeMoney = null;
    String customerNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_pay_detail);
        // Passes this activity to ExitApplication.getInstance().addActivity.
        ExitApplication.getInstance().addActivity(this);
        mContext = this;
        // Order matters: getData writes into views that initView finds and uses serverUrl and
        // checkAccountInfoUri, which initView sets.
        initView();
        getData();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        ivExitOrder = (ImageView) findViewById(R.id.iv_exit_order);
        submitOrderPay = (RelativeLayout) findViewById(R.id.submit_order_pay);
        tvRechargeContent = (TextView) findViewById(R.id.tv_recharge_content);       //充值号码
        tvOrderPayMoney = (TextView) findViewById(R.id.tv_order_pay_money);          //充值金额
        tvAccountUsable = (TextView) findViewById(R.id.tv_account_balance_usable);   //可支付余额
        rechargeCorrect = (RelativeLayout) findViewById(R.id.recharge_correct);
        // The recharge-number and discount rows stay hidden on this order page.
        rechargeCorrect.setVisibility(View.GONE);
        discountIncome = (RelativeLayout) findViewById(R.id.discount_income);
        discountIncome.setVisibility(View.GONE);
        /************URI************/
        serverUrl = getString(R.string.server_url);
        tokenCodeBuildUri = getString(R.string.process_telephone_recharge_token_for_app_uri);
        checkAccountInfoUri = getString(R.string.check_account_info_uri);

        //控件监听
        submitOrderPay.setOnClickListener(this);
        ivExitOrder.setOnClickListener(this);
    }

    /**
     * 获取充值信息
     */
    private void getData() {
        Intent paramIntent = getIntent();
        contactPhone = paramIntent.getStringExtra("contactPhone");
        rechargeMoney = paramIntent.getStringExtra("rechargeMoney");
        customerNumber = paramIntent.getStringExtra("customerNumber");
        rechargeAccountName=paramIntent.getStringExtra("rechargeAccountName");

        // For number 1001, name X and money 50 this reads "1001 X 电力缴费 50元"; a missing extra
        // prints as "null".
        tvRechargeContent.setText(customerNumber + " " + rechargeAccountName +" 电力缴费 " + rechargeMoney + "元");
        // The amount is shown with ".00" appended, so "50" displays as "50.00元".
        tvOrderPayMoney.setText(rechargeMoney + ".00元");

        //返回账户余额信息
        getUserInfo();
    }

    /**
     * 按钮触发事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit_order:
                finish();
                break;
            //提交订单进行充值
            case R.id.submit_order_pay:

                // The login id is read again on each tap.
                sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
                final String loginId = sp.getString(AppConfig.KEY_LOGIN_ID, null);

                // Shown in onStart and dismissed first in both outcomes.
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("订单提交中...");

                //获取动态交易码
                http = new HttpUtils(180000);
                // Same client settings as the balance request: 180000 ms timeout, the AppConfig
                // cookie store and a 10000 ms cache expiry.
                http.configCookieStore(AppConfig.COOKIE_STORE);
                http.configCurrentHttpCacheExpiry(10000);

                RequestParams params = new RequestParams();
                // Only the login id is sent; no order data goes with the token request.
                params.addBodyParameter("id", loginId);

                http.send(HttpRequest.HttpMethod.POST, serverUrl + tokenCodeBuildUri, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressDialog.dismiss();
                        Util.showMsg(mContext, "网络连接不稳定，请重试!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            progressDialog.dismiss();
                            String data = JSON.parseObject(responseInfo.result).getString("data");
                            // These are the same two SharedPreferences entries the password screen
                            // later uses to encrypt the payment.
                            encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
                            signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
                            data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);   //解密
                            // The token is the decrypted "result" string; the password screen
                            // sends it back as electrice_recharge_token.
                            String rechargeTokenCode = JSON.parseObject(data).getString("result");
                            System.out.println("【动态交易码】==="+rechargeTokenCode);
                            Intent intent = new Intent(mContext, OrderElectricInputDealPasswordActivity.class);
                            // Type "1" plus static province, city and company values read from
                            // AppConfig at this moment.
                            intent.putExtra("type", "1");
                            intent.putExtra("dartId", AppConfig.SELECT_PROVINCE_CODE);   //省份
                            intent.putExtra("cityId", AppConfig.SELECT_CITY_CODE);       //城市
                            intent.putExtra("assetsId", AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID);
                            intent.putExtra("customerNumber", customerNumber);
                            intent.putExtra("rechargeTokenCode", rechargeTokenCode);
                            intent.putExtra("rechargeMoney", rechargeMoney);
                            intent.putExtra("contactPhone", contactPhone);
                            startActivity(intent);
                            // Finishing here means Back from the password screen skips this order
                            // page.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or decrypt failure, including a missing data field, shows
                            // this message and keeps the page open.
                            Util.showMsg(mContext, "验证信息失败，请重试");
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * 充值订单时获取用户账户信息
     */
    private void getUserInfo() {
        // Runs from getData during onCreate, so this is where sp is first set.
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        String loginId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        http = new HttpUtils(180000);
        //设置缓存
        http.configCookieStore(AppConfig.COOKIE_STORE);
        http.configCurrentHttpCacheExpiry(10000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", loginId);
        http.send(HttpRequest.HttpMethod.POST, serverUrl + checkAccountInfoUri, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            // On network failure the balance text keeps its layout default and no message is
            // shown.
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data = JSON.parseObject(responseInfo.result).getString("data");
                    encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
                    signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
                    data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);   //解密

                    HashMap hashMap = new HashMap<>();
                    // result is itself a JSON string that is parsed again for balance; for
                    // example, result {"balance":"88.00"} displays 88.00.
                    String result = JSON.parseObject(data).getString("result");
                    System.out.println("【账户信息】===" + result);
                    String moneyUsable = JSON.parseObject(result).getString("balance");
                    tvAccountUsable.setText(moneyUsable);       //余额
                } catch (Exception e) {
                    // Errors are only printed, and the balance text stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }


}
