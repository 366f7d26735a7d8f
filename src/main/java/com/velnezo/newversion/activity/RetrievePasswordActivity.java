/*
 * Starts password recovery for an operator. The form's account, operator name and phone number are
 * checked for blanks, packed into JSON, encrypted with two keys read from shared preferences, and
 * posted with the stored login id to the server URL plus the operator-query URI. The reply's data
 * field is decrypted and parsed; a true status opens CommonSMSValidateActivity with the three
 * entered values and type "2", then closes this screen. onCreate must load the preferences and run
 * initView before the click handler is wired, because the handler reads those fields and the
 * submit view.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.CommonSMSValidateActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordActivity extends Activity {

    private Context mContext;
    private EditText etAccount,etOperatedName,etIdentityCard,etPhoneNumber;
    private ImageView ivDelete,ivDelete1,ivDelete2,ivDelete3;
    private ProgressDialog progressDialog;
    private HttpUtils http;
    private String serverUrl;
    private String processQueryOperatorUri;
    /**
     * Encryption and signing keys, read once in onCreate and used both to encrypt the request and
     * to decrypt the reply.
     */
    private String encryptKeyTrim;
    private String signKeyTrim;
    /**
     * Login id sent as the plain "id" body parameter next to the encrypted data.
     */
    private String operateId;
    private SharedPreferences sp;
    private RelativeLayout submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        ExitApplication.getInstance().addActivity(RetrievePasswordActivity.this);
        Util.BackMenu(this, R.id.layout_titlebar_left, true);
        mContext = this;


        // All three values below come from this private preferences file and are null when their
        // key is absent.
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
                    /*获取id*/
        operateId=sp.getString(AppConfig.KEY_LOGIN_ID,null);
        encryptKeyTrim=sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,null);
        signKeyTrim=sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA,null);

        initView();
        // Must follow initView, since it sets a listener on submit, which initView looks up.
        submitRetrievePasswordContent();
    }

    private void initView() {

        ((TextView) this.findViewById(R.id.tvTitle)).setText("找回密码");
        // Base URL and endpoint path come from string resources and are joined only when the
        // request is sent.
        serverUrl = this.getString(R.string.server_url);
        processQueryOperatorUri = this.getString(R.string.process_query_operator_uri);
        etAccount = (EditText) this.findViewById(R.id.et_account);
        ivDelete = (ImageView) this.findViewById(R.id.iv_delete_et);
        etOperatedName = (EditText) this.findViewById(R.id.et_operated_name);
        ivDelete1 = (ImageView) this.findViewById(R.id.iv_delete_et1);
        etIdentityCard = (EditText) this.findViewById(R.id.et_identity_card);
        ivDelete2 = (ImageView) this.findViewById(R.id.iv_delete_et2);
        etPhoneNumber = (EditText) this.findViewById(R.id.et_phone_number);
        ivDelete3 = (ImageView) this.findViewById(R.id.iv_delete_et3);
        submit = (RelativeLayout) this.findViewById(R.id.submit);

        WatchEditTextChanged();
    }


    private void submitRetrievePasswordContent() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first blank field, so one tap shows at most
                // one message.
                if(LangUtil.isBlank(etAccount.getText().toString())){
                    Util.showMsg(mContext,"帐户名不能为空");
                }else if(LangUtil.isBlank(etOperatedName.getText().toString())){
                    Util.showMsg(mContext,"操作员姓名不能为空");
                }else if(LangUtil.isBlank(etPhoneNumber.getText().toString())){
                    Util.showMsg(mContext,"手机号码不能为空");
                }else {
                    // These key names form the JSON body the server reads; the values are the raw
                    // field text, not trimmed.
                    Map<String,Object> dataMap = new HashMap<String,Object>();
                    dataMap.put("loginName", etAccount.getText().toString());
                    dataMap.put("operatorName", etOperatedName.getText().toString());
                    dataMap.put("mobile", etPhoneNumber.getText().toString());

                    LogUtil.e("忘记密码提交信息：：\n账号:"+etAccount.getText().toString()
                            +"\n操作员姓名:"+etOperatedName.getText().toString()
                            +"\n手机号码:"+etPhoneNumber.getText().toString());

                    LogUtil.e("忘记密码提交信息：：\n"+JSON.toJSONString(dataMap));

                    String transferData;
                    // Any exception from encryption shows a retry message and returns before a
                    // request is built.
                    try {
                        //加密传输
                        transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim,signKeyTrim);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.showMsg(mContext,"系统处理出现异常，请重试！");
                        return;
                    }

                    // A null result without an exception is treated as damaged local data, and no
                    // request is sent.
                    if(transferData == null){
                        Util.showMsg(mContext,"系统数据被破坏,请打开应用！");
                    }else{
                        // A new dialog and HttpUtils are built on each submission; touches outside
                        // don't dismiss the dialog, so it stays up until onFailure or onSuccess
                        // dismisses it.
                        progressDialog = new ProgressDialog(mContext);
                        progressDialog.setCanceledOnTouchOutside(false);
                        http = new HttpUtils();
                        // Shares the app-wide cookie store from AppConfig, so session cookies
                        // carry over to this request.
                        http.configCookieStore(AppConfig.COOKIE_STORE);
                        // 10 * 1000 ms sets a 10-second cache expiry for responses.
                        http.configCurrentHttpCacheExpiry(10 * 1000);
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("data", transferData);
                        params.addBodyParameter("id", operateId);
                        http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryOperatorUri, params, new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                // Runs when sending begins, so the dialog appears only once the
                                // request is under way.
                                progressDialog.show();
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // On network failure the dialog closes and the form stays filled,
                                // so the user can tap submit again.
                                progressDialog.dismiss();
                                Util.showMsg(mContext,"连接失败...");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                LogUtil.e("【进入修改登录密码验证==】"+responseInfo.result);

                                progressDialog.dismiss();
                                try {
                                    // The reply is JSON whose data field holds the encrypted
                                    // payload; decrypting it yields JSON with status and, when
                                    // status is false, externalMessage.
                                    String result = JSON.parseObject(responseInfo.result).getString("data");
                                    result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim,signKeyTrim);
                                    LogUtil.e("【修改登录密码验证=="+"】"+result);
                                    JSONObject jsonResult = JSON.parseObject(result);
                                    // A missing status yields null, and unboxing it in the test
                                    // below throws, which the catch turns into the generic error
                                    // message.
                                    Boolean flag = jsonResult.getBoolean("status");
                                    // When status is false, the server's externalMessage is shown.
                                    // A parse or decrypt exception shows an error, and the user
                                    // stays on this screen.
                                    if (!flag) {
                                        Util.showMsg(mContext, jsonResult.getString("externalMessage"));
                                    }else {
                                        // The next screen gets the entered values read from the
                                        // fields when the response arrives, not from dataMap, plus
                                        // type "2".
                                        Intent intent = new Intent(mContext,CommonSMSValidateActivity.class);
                                        intent.putExtra("loginName",etAccount.getText().toString());
                                        intent.putExtra("operatorName",etOperatedName.getText().toString());
                                        intent.putExtra("mobile",etPhoneNumber.getText().toString());
                                        intent.putExtra("type","2");

                                        LogUtil.e("操作员验证通过--intent携带信息：：\n账号:"+etAccount.getText().toString()
                                                +"\n操作员姓名:"+etOperatedName.getText().toString()
                                                +"\n手机号码:"+etPhoneNumber.getText().toString());

                                        startActivity(intent);
                                        // finish removes this form, so going back from the SMS
                                        // screen does not return here.
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Util.showMsg(mContext,"系统处理出现异常，请重试！");
                                }
                            }
                        });
                    }
                }
            }
        });

    }


     /*监听edittext内容变化进行叉号显示*/
    private void WatchEditTextChanged(){
        Util.WatchTextChanged(this, etAccount, ivDelete);
        Util.WatchTextChanged(this, etOperatedName, ivDelete1);
        Util.WatchTextChanged(this, etPhoneNumber, ivDelete3);
    }
}
