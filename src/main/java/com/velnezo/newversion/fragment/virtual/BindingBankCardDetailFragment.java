/*
 * Fragment that fetches the operator's bound bank cards and lets the user pick one. onCreateView
 * reads the login id and two transfer keys from shared preferences, initView resolves the URL and
 * views, and queryBindingBankCard posts the id. The reply's encrypted "data" is decrypted with
 * those keys, and its "result" array becomes BankCardAndUser rows. initList binds the rows to the
 * ListView. Tapping a row returns its index to the host activity with result code 2 and closes it,
 * while the add-card row opens MoneyInUniversalBankBindingActivity instead.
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
import android.widget.RelativeLayout;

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
import com.velnezo.newversion.activity.virtual.MoneyInUniversalBankBindingActivity;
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

public class BindingBankCardDetailFragment extends Fragment {
    private SharedPreferences sp;
    private Context mContext;
    private ProgressDialog progressDialog;
    private HttpUtils http;
    private String operateId;
    private String serverUrl;
    private String bindingBankCardUri;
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
    private BindingBankCardDetailFragment bankFragment;
    private RelativeLayout layoutAddBankCard;

    public BindingBankCardDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_binding_bankcard_layout, container, false);
        mContext = getActivity();
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        // These three values are read once per view creation and used later by the request and the
        // decrypt step, so they must be loaded before queryBindingBankCard runs.
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
        // initView must run before the query, because the request URL is built from serverUrl and
        // bindingBankCardUri set there, and initList later uses listView.
        initView();
        queryBindingBankCard();
        return view;
    }

    private void initView() {
        serverUrl = getString(R.string.server_url);
        bindingBankCardUri = getString(R.string.process_query_binding_bankcard_uri);
        layoutAddBankCard = (RelativeLayout) view.findViewById(R.id.layout_add_bank_card);
        listView = (ListView) view.findViewById(R.id.lv_listview);

        layoutAddBankCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MoneyInUniversalBankBindingActivity.class);
                startActivity(intent);
                // Finishing the host activity here means pressing Back on the bind screen does not
                // return to this list.
                getActivity().finish();
            }
        });

    }

    /**
     * 查询已绑定的银行卡信息
     */
    private void queryBindingBankCard() {

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("信息请求中...");
        progressDialog.setCanceledOnTouchOutside(false);
        // 180000 ms gives a three-minute timeout. The cookie store is shared through
        // AppConfig.COOKIE_STORE, so cookies held there go with this request, and the cache expiry
        // is set to 10 * 1000 ms, which is ten seconds.
        http = new HttpUtils(180000);
        http.configCookieStore(AppConfig.COOKIE_STORE);
        http.configCurrentHttpCacheExpiry(10 * 1000);

        RequestParams params = new RequestParams();
        // The login id is the only body field; it is null when the preference was never stored.
        params.addBodyParameter("id", operateId);

        http.send(HttpRequest.HttpMethod.POST, serverUrl + bindingBankCardUri, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The dialog is shown when the request starts and dismissed first in both
                // onFailure and onSuccess, so a parse error never leaves it on screen.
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
                // Any failure below, such as a missing "data" or "result" or a bad decrypt, is
                // shown as a failed connection and the list is left as it was.
                try {
                    JSONObject jsonBody = JSON.parseObject(responseInfo.result);
                    String encryptData = jsonBody.getString("data");

                    //【解密】
                    JSONObject responseObj = JSONObject.parseObject(AppEncryptUtil.decryptResponseData(encryptData, encryptKeyTrim, signKeyTrim));

                    JSONArray jsonArray = responseObj.getJSONArray("result");
                    LogUtil.e("【jsonArray===】" + jsonArray);

                    // A fresh list replaces mDatas on each reply, so rows from an earlier reply
                    // are dropped. In each object, bankKey maps to bankFlag, bankCardName to
                    // userName and bankCardNo to bankCardEndNumber. A missing key gives a null
                    // field rather than an error.
                    mDatas = new ArrayList<BankCardAndUser>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        BankCardAndUser bankCardAndUser = new BankCardAndUser();
                        JSONObject cardJson = jsonArray.getJSONObject(i);
                        String bankKey = cardJson.getString("bankKey");
                        String bankName = cardJson.getString("bankName");
                        String bankCardName = cardJson.getString("bankCardName");
                        String bankCardNo = cardJson.getString("bankCardNo");
                        bankCardAndUser.setBankFlag(bankKey);
                        bankCardAndUser.setBankName(bankName);
                        bankCardAndUser.setUserName(bankCardName);
                        bankCardAndUser.setBankCardEndNumber(bankCardNo);
                        LogUtil.e("绑定信息：" + bankCardAndUser.toString());
                        mDatas.add(bankCardAndUser);

                    }

                    // initList reads mDatas rather than its argument, and here both refer to the
                    // same list.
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
        // An empty list leaves the ListView as it was, with no adapter change and no click
        // listener added.
        if (mDatas != null && mDatas.size() != 0) {
            if (isSelected != null) {
                isSelected = null;
            }
            // isSelected gets one false entry per row, keyed by index from 0. For example, three
            // cards give {0=false, 1=false, 2=false}.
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

                    // Only rows currently on screen exist as child views, so this loop unchecks
                    // just the visible checkboxes before the tapped one is checked.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View views = parent.getChildAt(i);
                        ((CheckBox) views.findViewById(R.id.box_choose)).setChecked(false);
                    }
                    ((CheckBox) view.findViewById(R.id.box_choose)).setChecked(true);
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    // position is the row's index in the adapter's list. Result code 2 marks this
                    // list, while the offline fragment returns 3 for the same kind of pick.
                    getActivity().setResult(2, intent);
                    getActivity().finish();


                }
            });
        }

    }
}
