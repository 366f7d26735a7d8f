/*
 * Lets a logged-in user pick a bank and bind a card to it through two encrypted POST requests. On
 * creation the login id and two keys are read from shared preferences, then the bank list is
 * fetched, decrypted and turned into a list of key/name maps plus a matching list of display names
 * that feeds a single-choice dialog. The dialog's OK button stores the chosen index and posts a
 * message so the handler updates the bank label. Confirming checks the holder and card fields,
 * encrypts the selected bank and the inputs as JSON with the stored keys, and posts it with the
 * login id. A true status shows the server's result and closes the screen.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.velnezo.newversion.activity.dialogAndData.SingleChoiceDialog;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通联银行卡绑定
 *
 */
public class MoneyInUniversalBankBindingActivity extends Activity {

    private Context mContext;
    private RelativeLayout layoutConfrim;
    private TextView tvBankCardName;
    private EditText etBankCardUser, etBankCardNumber;
    /**
     * Login id read in onCreate and sent as the "id" body parameter of both requests.
     */
    private String operateId;
    private HttpUtils http;
    /**
     * Shared by both requests: each request builds a new dialog before sending, shows it in
     * onStart and dismisses it in onFailure or onSuccess.
     */
    private ProgressDialog progressDialog;
    private String serverUrl;
    /**
     * Both keys are passed to every encrypt and decrypt call; either is null if its preference
     * entry is absent.
     */
    private String encryptKeyTrim;
    private String signKeyTrim;
    private SharedPreferences sp;
    /**
     * Paths from string resources that are appended to serverUrl: the first fetches the bank list,
     * the second submits the binding.
     */
    private String bankUserfulBindingUri;
    private String publicBankingBindingUri;
    private SingleChoiceDialog mSingleChoiceDialog;
    /**
     * Display names in the same order as bankListMap, so the single index selItem addresses both
     * lists.
     */
    private List<String> mSingleDataList;
    /**
     * Filled by queryBankName with maps holding "bankKey" and "bankName". It stays empty if the
     * fetch fails or cannot be parsed, and an empty list blocks confirmation.
     */
    private List<Map<String, Object>> bankListMap = new ArrayList<>();
    private ImageView ivDelete, ivDelete1;
    /**
     * Index of the chosen bank. It starts at 0, so if the dialog was never confirmed the first
     * bank in the list is sent.
     */
    private int selItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_binging);
        Util.BackMenu(this, R.id.layout_titlebar_left, true); // 返回按钮处理
        ExitApplication.getInstance().addActivity(this); // 添加该Activity到所有Activity的list中
        mContext = this;
        // The login id and keys are read before initData starts the bank query, whose request and
        // decrypted response depend on them.
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
        initView();
        initData();

    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("通联银行卡绑定");
        // URL parts are loaded here before initData runs, since queryBankName joins serverUrl with
        // the bank-list path.
        serverUrl = getString(R.string.server_url);
        bankUserfulBindingUri = getString(R.string.process_query_bank_useful_binding_uri);
        publicBankingBindingUri = getString(R.string.process_query_public_banking_binding_uri);
        layoutConfrim = (RelativeLayout) findViewById(R.id.layout_confrim);
        tvBankCardName = (TextView) findViewById(R.id.tv_bank_name);
        etBankCardUser = (EditText) findViewById(R.id.et_bank_user);
        ivDelete = (ImageView) findViewById(R.id.iv_delete_et);
        etBankCardNumber = (EditText) findViewById(R.id.et_bank_card_number);
        ivDelete1 = (ImageView) findViewById(R.id.iv_delete_et1);
        WatchEditTextChanged();
        tvBankCardName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCrashSingleChoiceDialog();
            }
        });
        layoutConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confrimMessage();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with one message: blank holder, blank
     * number, number shorter than 17 characters (16 fails, 17 passes), then an empty bank list.
     * Only when all checks pass does it encrypt and send the binding request.
     */
    private void confrimMessage() {
        final String bankCardUser = etBankCardUser.getText().toString();
        String bankCardNumber = etBankCardNumber.getText().toString();
        if (LangUtil.isBlank(bankCardUser)) {
            Util.showMsg(mContext, "请输入持卡人!");
        } else if (LangUtil.isBlank(bankCardNumber)) {
            Util.showMsg(mContext, "请输入银行卡号!");
        } else if (bankCardNumber.length() < 17) {
            Util.showMsg(mContext, "请输入正确的银行卡号!");
        } else if (bankListMap.size() == 0) {
            // The bank list failed to load or came back empty, so there is no bank to send.
            Util.showMsg(mContext, "连接失败.");
        } else {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("请求信息中...");
            progressDialog.setCanceledOnTouchOutside(false);
            // The body carries the bank at selItem plus the raw field text; bankName and bankKey
            // come from the same map, so they always belong to one bank.
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("bankName", bankListMap.get(selItem).get("bankName"));
            dataMap.put("bankKey", bankListMap.get(selItem).get("bankKey"));
            dataMap.put("customerName", etBankCardUser.getText().toString());
            dataMap.put("bankCard", etBankCardNumber.getText().toString());
            LogUtil.e("绑定信息：" + bankListMap.get(selItem).get("bankName") + "\n" + bankListMap.get(selItem).get("bankKey"));
            String transferData = null;
            try {
                // An encryption exception returns before any dialog is shown or request is sent; a
                // null result is reported below and also sends nothing.
                transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
            } catch (Exception e1) {
                e1.printStackTrace();
                Util.showMsg(mContext, "系统处理出现异常，请重试！");
                return;
            }
            if (transferData == null) {
                Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
            } else {
                // The request shares AppConfig.COOKIE_STORE with other requests, and responses are
                // cached for 10 seconds.
                http = new HttpUtils();
                http.configCookieStore(AppConfig.COOKIE_STORE);
                http.configCurrentHttpCacheExpiry(10 * 1000);
                RequestParams params = new RequestParams();
                params.addBodyParameter("data", transferData);
                params.addBodyParameter("id", operateId);
                http.send(HttpRequest.HttpMethod.POST, serverUrl + publicBankingBindingUri, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        progressDialog.dismiss();
                        Util.showMsg(mContext, "连接失败.");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressDialog.dismiss();
                        String data;
                        try {
                            // The reply is a JSON object whose "data" string is decrypted with the
                            // same keys into another JSON object. The code reads "status" from it,
                            // then "externalMessage" when the status is false or "result" when it
                            // is true.
                            data = JSON.parseObject(responseInfo.result).getString("data");
                            data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
                            LogUtil.e("通联存款绑定是否成功"+data);
                            JSONObject parseObject = JSON.parseObject(data);
                            Boolean bindFlag = parseObject.getBoolean("status");
                            if (!bindFlag) {
                                Util.showMsg(mContext, parseObject.getString("externalMessage"));
                            } else {
                                Util.showMsg(mContext, parseObject.getString("result"));
                                // When the caller passed type "4", the incoming intent is returned
                                // as the result with code 4; otherwise no result is set before
                                // finish.
                                Intent intent = getIntent();
                                String type= intent.getStringExtra("type");
                                if (LangUtil.isNotBlank(type)&&type.equals("4")) {
                                    setResult(4,intent);
                                }
                                finish();
                            }
                        } catch (Exception e) {
                            // Parse or decrypt failures are shown as a failed connection; the
                            // progress dialog is already dismissed.
                            e.printStackTrace();
                            Util.showMsg(mContext, "连接失败.");
                        }
                    }
                });
            }
        }
    }

    protected void showCrashSingleChoiceDialog() {
        // the dialog only exists once the bank list has been loaded
        if (mSingleChoiceDialog != null) {
            mSingleChoiceDialog.show();
        }
    }

    private void initData() {
        queryBankName();
    }

    /**
     * Posts only the login id and fills bankListMap from the decrypted "result" array, re-parsing
     * each element from its string form and keeping just its bankKey and bankName. The dialog is
     * built only when at least one bank was added. On failure or a parse error the list stays
     * empty and tapping the bank label opens nothing.
     */
    private void queryBankName() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("请求信息中...");
        // This request is built with a 180000 ms (180 s) connection timeout, unlike the binding
        // request's default instance.
        http = new HttpUtils(180000);
        http.configCookieStore(AppConfig.COOKIE_STORE);
        http.configCurrentHttpCacheExpiry(10 * 1000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", operateId);
        http.send(HttpRequest.HttpMethod.POST, serverUrl + bankUserfulBindingUri, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                progressDialog.dismiss();
                Util.showMsg(mContext, "连接失败.");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                String data;
                try {
                    data = JSON.parseObject(responseInfo.result).getString("data");
                    data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);
                    JSONObject parseObject = JSONObject.parseObject(data);
                    JSONArray jsonArray = parseObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject bankJson = JSONObject.parseObject(jsonArray.get(i) + "");
                        Map<String, Object> map = new HashMap<String, Object>();
                        String bankKey = bankJson.getString("bankKey");
                        String bankName = bankJson.getString("bankName");
                        map.put("bankKey", bankKey);
                        map.put("bankName", bankName);
                        bankListMap.add(map);
                    }
                    if (bankListMap.size() > 0 && bankListMap != null) {
                        saveAndComfrimSelect(bankListMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the names in list order so that dialog positions line up with bankListMap indices,
     * then builds the dialog.
     */
    protected void saveAndComfrimSelect(List<Map<String, Object>> bankListMap) {
        mSingleDataList = new ArrayList<String>();
        for (int i = 0; i < bankListMap.size(); i++) {
            Map<String, Object> map = bankListMap.get(i);
            String bankKey = (String) map.get("bankKey");
            String bankName = (String) map.get("bankName");
            LogUtil.e("银行标识" + bankKey + "==bankName" + bankName);
            mSingleDataList.add(bankName);
        }
        boolean[] addr_isCheckeds = new boolean[mSingleDataList.size()];
        initDialog(addr_isCheckeds);
    }

    private void initDialog(boolean[] addr_isCheckeds) {
        // The dialog is created once here and reused by each later show, and the OK listener reads
        // the chosen position back from it.
        mSingleChoiceDialog = new SingleChoiceDialog(MoneyInUniversalBankBindingActivity.this, mSingleDataList, 1);
        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is stored before the message is sent, because handleMessage reads
                // selItem to pick the label text.
                selItem = mSingleChoiceDialog.getSelectItem();
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Bound to the thread that constructs the activity, so the label update runs there. Only what
     * == 1 is handled, and any other message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tvBankCardName.setText(mSingleDataList.get(selItem));
                    break;
            }
        }
    };

    private void WatchEditTextChanged() {
        Util.WatchTextChanged(this, etBankCardUser, ivDelete);
        Util.WatchTextChanged(this, etBankCardNumber, ivDelete1);

    }

}
