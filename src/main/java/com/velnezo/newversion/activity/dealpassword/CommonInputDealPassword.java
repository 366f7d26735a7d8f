/*
 * Collects a payment password for a recharge order, hashes it, and posts the order to the server
 * in encrypted form. It then either opens the success screen or closes. onCreate reads the
 * operator id and the two transfer keys from private preferences, getData copies the order fields
 * from the launching Intent, and initView binds the views. Only after that does finishPayMethod
 * wire the pay button, because its handler reads all of those fields. The Intent extra "type"
 * decides which product fields are read, sent and passed on, and that same three-way branch is
 * repeated in getData, the request builder and the success handler, so all three must change
 * together.
 */
package com.velnezo.newversion.activity.dealpassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.rechargeresult.OrderPhoneRechargeSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.AsteriskPasswordTransformationMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, but only for the cancel icon; the pay button gets a separate
 * anonymous listener in finishPayMethod.
 */
public class CommonInputDealPassword extends Activity implements View.OnClickListener {

    private Context mContext;
    private EditText etInputDealPassword;
    private int inputTime = 1;
    /**
     * Digest from MD5Coder.md5 of the typed password, rebuilt on every tap of the pay button; only
     * this value goes into the request.
     */
    private String mdStrPassword;
    private RelativeLayout finishPay;
    private ProgressDialog progressDialog;
    /**
     * Created fresh for every submission, so no request configuration carries over between taps.
     */
    private HttpUtils http;
    private String recharegeParValue;
    private String rechargeTokenCode;
    private String recharegePhoneNumber;
    /**
     * The request goes to serverUrl joined with phoneRechargeUri, and phoneRechargeUri is replaced
     * by flowRechargeUri when type is "3".
     */
    private String serverUrl;
    private String phoneRechargeUri;
    private String operateId;
    /**
     * Both keys are read once in onCreate and are used to encrypt the request and decrypt the
     * reply; each is null if preferences hold no value for it.
     */
    private String encryptKeyTrim;
    private String signKeyTrim;
    /**
     * Passed through from the Intent and sent as priceModeStatus in the request body.
     */
    private String reviseFlag;
    private SharedPreferences sp;
    private String phoneAddressTotal;
    private String productCarrierCode;
    private String productCarrierName;
    private String carrierProductCode;
    private String carrierSubProductCode;
    private String type;
    private String productReceivedType;
    private String productEffectiveTimeType;
    private String flowRechargeUri;
    private String payMoney;
    private ImageView ivCancleOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_inputdealpassword);
        ExitApplication.getInstance().addActivity(this);
        mContext = this;
        // The preference file name must match the one used wherever the login id and keys are
        // stored, or these reads return null.
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
        // getData must run before finishPayMethod so the order fields are filled before the pay
        // handler can read them.
        getData();
        initView();
        //切换软键盘显示状态
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);//得到InputMethodManager的实例
        // isActive reports whether some view is active for input; toggleSoftInput then flips the
        // keyboard between shown and hidden rather than forcing it open.
        if (imm.isActive()) {
            //如果开启
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);//这个方法是切换开启与关闭状态的
        }
        finishPayMethod();
    }

    private void watchEdittextChanged() {
        etInputDealPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etInputDealPassword.setSelection(before);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void getData() {
        Intent paramIntent = getIntent();
        // The caller must pass type, because every branch below and in finishPayMethod calls
        // equals on it.
        type = paramIntent.getStringExtra("type");
        // For type "2" the carrier code and product code are read; "4" adds the sub product code;
        // "3" reads the sub product code, received type, effective time type and payMoney; any
        // other value reads only the shared fields below.
        if (type.equals("2")) {
            productCarrierCode = paramIntent.getStringExtra("productCarrierCode");
            carrierProductCode = paramIntent.getStringExtra("carrierProductCode");

            System.out.println("carrierProductCode===" + carrierProductCode);
        } else if (type.equals("4")) {
            productCarrierCode = paramIntent.getStringExtra("productCarrierCode");
            carrierProductCode = paramIntent.getStringExtra("carrierProductCode");
            carrierSubProductCode = paramIntent.getStringExtra("carrierSubProductCode");
        } else if (type.equals("3")) {
            carrierSubProductCode = paramIntent.getStringExtra("carrierSubProductCode");
            productReceivedType = paramIntent.getStringExtra("productReceivedType");
            productEffectiveTimeType = paramIntent.getStringExtra("productEffectiveTimeType");
            payMoney = paramIntent.getStringExtra("payMoney");
        }
        productCarrierName = paramIntent.getStringExtra("productCarrierName");
        recharegeParValue = paramIntent.getStringExtra("recharegeParValue");
        // Unlike the other extras, the phone number is read from the key "PHONE_NUMBER" instead of
        // a key named after the field.
        recharegePhoneNumber = paramIntent.getStringExtra("PHONE_NUMBER");
        rechargeTokenCode = paramIntent.getStringExtra("rechargeTokenCode");
        reviseFlag = paramIntent.getStringExtra("reviseFlag");
        phoneAddressTotal = paramIntent.getStringExtra("phoneAddressTotal");
    }

    private void initView() {

        finishPay = (RelativeLayout) findViewById(R.id.finish_pay);
        ivCancleOrder = (ImageView) findViewById(R.id.iv_cancle_order_pay);
        // Endpoint pieces come from string resources, and the final URL is serverUrl plus one of
        // the two URIs.
        serverUrl = getString(R.string.server_url);
        phoneRechargeUri = getString(R.string.process_telephone_recharge_app_uri);
        flowRechargeUri = getString(R.string.process_flow_recharge_app_uri);
        etInputDealPassword = (EditText) findViewById(R.id.et_inputdealpassword);
        etInputDealPassword.requestFocus();
        // Typed characters are displayed masked through AsteriskPasswordTransformationMethod.
        etInputDealPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        ivCancleOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancle_order_pay:
                // Cancelling closes the screen without sending anything.
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Called once from onCreate; calling it again would replace the pay listener.
     */
    public void finishPayMethod() {
        finishPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 验证密码是否为空
                if (LangUtil.isBlank(etInputDealPassword.getText().toString())) {
                    Util.showMsg(mContext, "密码不能为空");
                } else {// 验证成功生成密码
                    String strPassword = etInputDealPassword.getText().toString();
                    try {
                        // If hashing throws, a toast is shown and nothing is sent.
                        mdStrPassword = MD5Coder.md5(strPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.showMsg(mContext, "加密失败，请重试！");
                        return;
                    }
                    // These keys are the server's parameter names and are shared by every type, so
                    // renaming any of them changes the request.
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("money", recharegeParValue);
                    dataMap.put("paypassword", mdStrPassword);
                    dataMap.put("phoneNumber", recharegePhoneNumber);
                    dataMap.put("priceModeStatus", reviseFlag);
                    dataMap.put("token", rechargeTokenCode);


                    // Type-specific fields are added here; for "3" the endpoint switches to the
                    // flow URI, and recharegeParValue is sent twice, as money and as productSize.
                    if (type.equals("2")) {
                        dataMap.put("productCarrierCode", productCarrierCode);
                        dataMap.put("carrierProductCode", carrierProductCode);
                    } else if (type.equals("4")) {
                        dataMap.put("productCarrierCode", productCarrierCode);
                        dataMap.put("carrierProductCode", carrierProductCode);
                        dataMap.put("carrierSubProductCode", carrierSubProductCode);
                    } else if (type.equals("3")) {
                        // The field keeps the flow URI afterwards, and since type never changes
                        // within this activity, later taps use the same endpoint.
                        phoneRechargeUri = flowRechargeUri;
                        dataMap.put("productSize", recharegeParValue);
                        dataMap.put("carrierSubProductCode", carrierSubProductCode);
                        dataMap.put("productReceivedType", productReceivedType);
                        dataMap.put("productEffectiveTimeType", productEffectiveTimeType);
                    }


                    String transferData;
                    try {
                        // The whole map is serialized to JSON and then encrypted and signed with
                        // the two keys; the result and the plain id are the only body parameters.
                        transferData = AppEncryptUtil.encryptRequestData(
                                JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.showMsg(mContext, "系统出现异常，请重试！");
                        return;
                    }
                    // A null result is reported as damaged local data and no request is sent.
                    if (transferData == null) {
                        Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
                        return;
                    }
                    // A new dialog is made per tap; onStart shows it and both callbacks dismiss
                    // it.
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setMessage("支付中...");
                    http = new HttpUtils();
                    http.configCookieStore(AppConfig.COOKIE_STORE);
                    // Sets the HttpUtils cache lifetime to 10000 milliseconds.
                    http.configCurrentHttpCacheExpiry(10000L);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("data", transferData);
                    // The operator id from preferences travels unencrypted next to the encrypted
                    // payload.
                    params.addBodyParameter("id", operateId);
                    //充值
                    http.send(HttpRequest.HttpMethod.POST,
                            serverUrl + phoneRechargeUri,
                            params, new RequestCallBack<String>() {

                                @Override
                                public void onStart() {
                                    progressDialog.show();
                                }

                                @Override
                                public void onFailure(HttpException arg0,
                                                      String msg) {
                                    // On a network or HTTP failure the screen closes and a toast
                                    // reports that payment failed; the order is not retried.
                                    LogUtil.d(msg);
                                    progressDialog.dismiss();
                                    finish();
                                    Util.showMsg(mContext, "支付失败");
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    try {
                                        progressDialog.dismiss();
                                        // The reply must be JSON with a "data" string, which is
                                        // decrypted with the same two keys. Any parse or decrypt
                                        // error lands in the catch below, as does a missing status
                                        // (null unboxed to boolean), and that path shows a toast
                                        // without closing the screen.
                                        String data = JSON.parseObject(responseInfo.result).getString("data");
                                        data = AppEncryptUtil
                                                .decryptResponseData(data, encryptKeyTrim, signKeyTrim);
                                        LogUtil.e("【支付返回data】" + data);
                                        String resultCode = JSON.parseObject(data).getString("result");
                                        Boolean isSuccess = JSON.parseObject(data).getBoolean("status");
                                        // When status is false, the server's externalMessage is
                                        // shown and the screen closes.
                                        if (!isSuccess) {
                                            String errorContent = JSON.parseObject(data).getString("externalMessage");
                                            Util.showMsg(mContext, errorContent);
                                            finish();
                                            return;
                                        } else {
                                            LogUtil.e("【充值成功】===" + resultCode);
                                            // The success screen receives the par value, phone
                                            // number, address and a local timestamp in yyyy-MM-dd
                                            // HH:mm:ss.
                                            Intent intent = new Intent(mContext,
                                                    OrderPhoneRechargeSuccessActivity.class);
                                            intent.putExtra("recharegeParValue", recharegeParValue);

                                            intent.putExtra("rechargeTime", new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss").format(new Date()));
                                            intent.putExtra("recharegePhoneNumber", recharegePhoneNumber);
                                            intent.putExtra("phoneAddressTotal", phoneAddressTotal);
                                            // type starts as "1" and is overwritten by the branch
                                            // below, so any incoming type other than 2, 3 or 4
                                            // arrives at the success screen as "1".
                                            intent.putExtra("type", "1");
                                            if (type.equals("2")) {
                                                intent.putExtra("productCarrierCode", productCarrierCode);
                                                intent.putExtra("carrierProductCode", carrierProductCode);
                                                intent.putExtra("type", "2");
                                            } else if (type.equals("4")) {
                                                intent.putExtra("productCarrierCode", productCarrierCode);
                                                intent.putExtra("carrierProductCode", carrierProductCode);
                                                intent.putExtra("carrierSubProductCode", carrierSubProductCode);
                                                intent.putExtra("type", "4");
                                            } else if (type.equals("3")) {
                                                intent.putExtra("type", "3");
                                                intent.putExtra("carrierSubProductCode", carrierSubProductCode);
                                                intent.putExtra("payMoney", payMoney);
                                            }
                                            // The success screen is started before finish so that
                                            // it replaces this one in the back stack.
                                            startActivity(intent);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The screen stays open here, so the user can tap pay
                                        // again, which sends a new request with the same token.
                                        Util.showMsg(mContext, "验证信息失败，请重试");
                                        return;
                                    }

                                }
                            });
                }
            }
        });
    }

}
