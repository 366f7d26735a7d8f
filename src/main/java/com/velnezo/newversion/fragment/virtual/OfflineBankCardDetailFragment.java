/*
 * Fragment that loads the bank cards bound for offline deposit and lets the user pick one.
 * onCreateView reads the login id and two transfer keys from shared preferences, initView resolves
 * the server URL and the list view, and queryBindingBankCard posts the id. The reply's encrypted
 * "data" is decrypted with the stored keys, and its "result" array is mapped into BankCardAndUser
 * rows. initList binds the rows, and tapping one returns its index to the host activity with
 * result code 3 and finishes it.
 */
package com.velnezo.newversion.fragment.virtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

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
import com.velnezo.newversion.adapter.BankCardAndUserAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.BankCardAndUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineBankCardDetailFragment extends Fragment {
    private SharedPreferences sp;
    private Context mContext;
    private ProgressDialog progressDialog;
    private HttpUtils http;
    private String operateId;
    private String serverUrl;
    private String offlineBindingBankCardUri;
    private String encryptKeyTrim;
    private String signKeyTrim;
    private List<BankCardAndUser> mDatas = null;
    private ListView listView;
    private BankCardAndUserAdapter adapter;
    private Map<Integer, Boolean> isSelected;
    private View view;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private int selItem;
    private OfflineBankCardDetailFragment bankFragment;

    public OfflineBankCardDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_offline_binding_bankcard_layout, container, false);
        mContext = getActivity();
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        // These values are read once per view creation and used later by the request and the
        // decrypt step, so they must be loaded before the query starts.
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
        // initView sets serverUrl, offlineBindingBankCardUri and listView, which the query and
        // initList rely on, so it has to come first.
        initView();
        queryBindingBankCard();
        return view;
    }

    private void initView() {
        serverUrl = getString(R.string.server_url);
        offlineBindingBankCardUri = getString(R.string.process_query_offline_binding_bankcard_uri);
        listView = (ListView) view.findViewById(R.id.lv_listview);

    }

    /**
     * 查询线下存款绑定的银行卡信息
     */
    private void queryBindingBankCard() {

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("信息请求中...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The timeout is 180000 ms, or three minutes. The cookie store is the shared
        // AppConfig.COOKIE_STORE, and the cache expiry is 10 * 1000 ms, or ten seconds.
        http = new HttpUtils(180000);
        http.configCookieStore(AppConfig.COOKIE_STORE);
        http.configCurrentHttpCacheExpiry(10 * 1000);

        RequestParams params = new RequestParams();
        // The login id is the only body field, and it is null if the preference was never stored.
        params.addBodyParameter("id", operateId);

        http.send(HttpRequest.HttpMethod.POST, serverUrl + offlineBindingBankCardUri, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The dialog appears at request start and is dismissed first in both callbacks, so
                // no outcome leaves it showing.
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progressDialog.dismiss();
                Util.showMsg(mContext, "连接失败.");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                // Decryption and parse failures are shown as a failed connection.
                try {
                    JSONObject jsonBody = JSON.parseObject(responseInfo.result);
                    String encryptData = jsonBody.getString("data");

                    //【解密】
                    JSONObject responseObj = JSONObject.parseObject(AppEncryptUtil.decryptResponseData(encryptData, encryptKeyTrim, signKeyTrim));
                    JSONArray jsonArray = responseObj.getJSONArray("result");
                    LogUtil.e("【线下存款jsonArray===】" + jsonArray);

                    // Each reply builds a new list, so earlier rows are not carried over.
                    mDatas = new ArrayList<BankCardAndUser>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        BankCardAndUser bankCardAndUser = new BankCardAndUser();
                        // Each element is turned into text and parsed again as an object, so an
                        // element that is not a JSON object throws here and goes to the catch.
                        JSONObject cardJson = JSONObject.parseObject(jsonArray.get(i).toString());
                        // This reply uses different keys from the bound-card query. bankId maps to
                        // bankFlag, customerName to userName and bankCard to bankCardEndNumber,
                        // and a missing key leaves that field null.
                        String bankKey = cardJson.getString("bankId");
                        String bankName = cardJson.getString("bankName");
                        String bankCardName = cardJson.getString("customerName");
                        String bankCardNo = cardJson.getString("bankCard");
                        bankCardAndUser.setBankFlag(bankKey);
                        bankCardAndUser.setBankName(bankName);
                        bankCardAndUser.setUserName(bankCardName);
                        bankCardAndUser.setBankCardEndNumber(bankCardNo);
                        LogUtil.e("线下存款绑定卡信息：" + bankCardAndUser.toString());
                        mDatas.add(bankCardAndUser);

                    }

                    // initList works on mDatas, which at this point is the list just built.
                    initList(mDatas);

                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showMsg(mContext, "连接失败.");
                }
            }
        });
    }

    /**
     * 初始化list
     *
     * @param list
     */
    private void initList(List<BankCardAndUser> list) {
        // With no rows, nothing is bound and no click listener is set, so the list stays as it
        // was.
        if (mDatas != null && mDatas.size() != 0) {
            if (isSelected != null) {
                isSelected = null;
            }
            // The map has one false entry per row by index. For example, two cards give {0=false,
            // 1=false}.
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < mDatas.size(); i++) {
                isSelected.put(i, false);
            }
            adapter = new BankCardAndUserAdapter(mContext, mDatas, R.layout.listview_item_bank_and_user);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            adapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // getChildCount covers only the rows on screen, so only visible checkboxes are
                    // cleared before the tapped row is checked.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View views = parent.getChildAt(i);
                        ((CheckBox) views.findViewById(R.id.box_choose)).setChecked(false);
                    }
                    ((CheckBox) view.findViewById(R.id.box_choose)).setChecked(true);
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    // Result code 3 tells the caller that the pick came from the offline-deposit
                    // list, and the "position" extra holds the row's index in that list.
                    getActivity().setResult(3, intent);
                    getActivity().finish();


                }
            });
        }

    }
}
