/*
 * Lists regions from the server, sorted by pinyin, with a letter side bar and a text filter.
 * Choosing a region stores it in AppConfig's static fields and requests the recharge companies for
 * that province and city. onCreate calls initView, which reads the URLs, and then
 * initProvinceAndCityData, which picks the level from the intent. requestAreaList loads keys from
 * preferences, encrypts the body, posts it and decrypts the reply; loadAreaInfo then hands the
 * result to initViews, which builds, sorts and binds the list. A row click calls
 * getRechargeCompany and finishes the screen; that request's callback replaces AppConfig's company
 * lists and resets the related selection state.
 */
package com.velnezo.newversion.activity.dialogAndData;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.account.entity.SortModel;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.business.util.CharacterParser;
import com.velnezo.newversion.business.util.PinyinComparator;
import com.velnezo.newversion.business.util.SideBar;
import com.velnezo.newversion.business.util.SortAdapter;
import com.velnezo.newversion.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectorCityListActivity extends Activity {
    private Context mContext;
    private SharedPreferences sp;
    private String serverUri;
    private String processQueryRechargeWaterElectricGasProvinceCityUri;
    private String processQueryRechargeCompanyUri;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The two keys and loginId are loaded by requestAreaList and reused by getRechargeCompany;
     * rows only exist after that first request has been sent, so they are set by the time a click
     * can happen.
     */
    private String encryptKeyTrim;
    private String signKeyTrim;
    private String loginId;
    private HttpUtils http;
    private ProgressDialog progressDialog;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    /**
     * Code and name of the last clicked row, also copied into AppConfig.SELECT_CITY_CODE and
     * SELECT_CITY_NAME.
     */
    private String cityName;
    private String cityCode;
    /**
     * Taken from the intent extra "AREA_LEVEL", with a default of 0.
     */
    private int requestAreaLevel=0;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Full sorted list built from the server reply; it is assigned only in initViews, and
     * filterData always filters from it.
     */
    private List<SortModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private SortModel selectedSortModel=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_province_city_list);
        Util.BackMenu(SelectorCityListActivity.this, R.id.layout_titlebar_left,true);
        this.mContext=this;
        // initView must run first, because the request URL is built from the fields it sets.
        initView();
        initProvinceAndCityData();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("城市选择");
        fragmentManager = getFragmentManager();
        serverUri = getString(R.string.server_url);
        processQueryRechargeWaterElectricGasProvinceCityUri = getString(R.string.process_query_recharge_water_electric_gas_province_city_uri);
        processQueryRechargeCompanyUri = getString(R.string.process_query_recharge_electric_company_uri);

    }
    private void initProvinceAndCityData() {
        Intent paramIntent = getIntent();
        // Level 0 asks for the top-level areas and level 1 for the children of the selected
        // province; any other value sends no request and leaves the screen empty.
        requestAreaLevel = paramIntent.getIntExtra("AREA_LEVEL",0);
        String parentAreaCode = paramIntent.getStringExtra("PARENT_AREA_CODE");
        if (requestAreaLevel == 0) {
            requestAreaList(0,processQueryRechargeWaterElectricGasProvinceCityUri,null);
        }else if (requestAreaLevel == 1) {
            requestAreaList(1,processQueryRechargeWaterElectricGasProvinceCityUri,parentAreaCode);
        }
    }

    private void requestAreaList(int areaLevel, String queryAreaUri, String parentAreaCode) {
        String transferData;
        // Kept in sp because the company callback later writes the "choose" value to the same
        // file.
        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS",
                Context.MODE_PRIVATE);
        try{
            Map<String,Object> dataMap = new HashMap<String,Object>();
            encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,null);
            signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA,null);
            loginId = sp.getString(AppConfig.KEY_LOGIN_ID,null);
            // For level 1 the body is {"parentId": AppConfig.SELECT_PROVINCE_CODE}; for level 0 it
            // is the empty object "{}". Both levels use the same URI.
            if (areaLevel == 1) {
                dataMap.put("parentId",AppConfig.SELECT_PROVINCE_CODE);
            }
            // A null return from encryption is handled below with a toast and no request.
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);

        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "系统处理出现异常,请重试！",Toast.LENGTH_LONG).show();
            return;
        }
        if (transferData == null) {
            Toast.makeText(mContext, "系统数据被破坏,请打开应用！",Toast.LENGTH_LONG).show();
        }else{
            progressDialog = new ProgressDialog(mContext);
            http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(10 * 1000);
            http.configCookieStore(AppConfig.COOKIE_STORE);
            RequestParams params = new RequestParams();
            params.addBodyParameter("data", transferData);
            // The body carries the encrypted "data" and the login id in plain text.
            params.addBodyParameter("id",loginId);
            http.send(HttpRequest.HttpMethod.POST, serverUri+ queryAreaUri, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // The progress dialog is shown when the request starts. Both onFailure
                            // and onSuccess dismiss it before doing anything else, so parse errors
                            // do not leave it on screen.
                            SelectorCityListActivity.this.progressDialog.setMessage("正在加载区域信息...");
                            SelectorCityListActivity.this.progressDialog.show();
                        }
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            LogUtils.d(msg);
                            SelectorCityListActivity.this.progressDialog.dismiss();
                            Util.showMsg(SelectorCityListActivity.this.mContext, "查询信息失败，请重试！");
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            LogUtils.d("【地区查询】=="+response.result);
                            SelectorCityListActivity.this.progressDialog.dismiss();
                            try {
                                // The decrypted body must hold a boolean "status": on false,
                                // "externalMessage" is shown; on true, "result" holds the areas.
                                String result = JSON.parseObject(response.result).getString("data");
                                if (result == null) {
                                    Util.showMsg(SelectorCityListActivity.this.mContext, "系统数据被破坏,请打开应用！");
                                    return;
                                }
                                JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result,
                                        SelectorCityListActivity.this.encryptKeyTrim, SelectorCityListActivity.this.signKeyTrim));
                                // getBoolean yields a Boolean, so a missing "status" throws on
                                // unboxing and lands in the catch block below as a toast.
                                boolean boolStatue= jsonResult.getBoolean("status");
                                if(!boolStatue){
                                    Util.showMsg(SelectorCityListActivity.this.mContext, jsonResult.getString("externalMessage"));
                                    return;
                                }
                                JSONArray jsonArray = jsonResult.getJSONArray("result");
                                loadAreaInfo(jsonArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "验证信息失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    private void loadAreaInfo(JSONArray jsonArray) {
        initViews(jsonArray);
    }

    /**
     * 初始化数据数据
     * @param jsonArray
     */
    private void initViews(JSONArray jsonArray) {
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice goes into AppConfig's static fields so that it outlives this
                // activity.
                selectedSortModel = (SortModel) adapter.getItem(position);
                if(selectedSortModel!=null){
                    cityCode = selectedSortModel.getCode();
                    cityName = selectedSortModel.getName();
                    AppConfig.SELECT_CITY_NAME = cityName;
                    AppConfig.SELECT_CITY_CODE = cityCode;
                    // The company request is sent before finish(). Its callback arrives after the
                    // screen has closed and writes only to AppConfig and the preferences.
                    getRechargeCompany();
                }
                // Every click finishes the activity, even when getItem returned null.
                SelectorCityListActivity.this.finish();
            }
        });
        // filledData needs characterParser, which is assigned at the top of this method.
        SourceDateList = filledData(jsonArray);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(SelectorCityListActivity.this, SourceDateList);
        sortListView.setAdapter(adapter);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change filters again from the full SourceDateList, so deleting
                // characters brings rows back.
                filterData(s.toString());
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

    /* 请求缴费单位 */
    protected void getRechargeCompany() {
        String transferData;
        try{
            Map<String,Object> dataMap = new HashMap<String,Object>();
            // Body: {"type":"1", "dartId": province code, "cityId": the city code just set by the
            // click}.
            dataMap.put("type", "1");
            dataMap.put("dartId",AppConfig.SELECT_PROVINCE_CODE);
            dataMap.put("cityId", AppConfig.SELECT_CITY_CODE);
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);

        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "系统处理出现异常,请重试！",Toast.LENGTH_LONG).show();
            return;
        }
        if (transferData == null) {
            Toast.makeText(mContext, "系统数据被破坏,请打开应用！",Toast.LENGTH_LONG).show();
        }else{
            http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(10 * 1000);
            http.configCookieStore(AppConfig.COOKIE_STORE);
            RequestParams params = new RequestParams();
            params.addBodyParameter("data", transferData);
            params.addBodyParameter("id",loginId);
            http.send(HttpRequest.HttpMethod.POST, serverUri+ processQueryRechargeCompanyUri, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            LogUtils.d(msg);
                            // The companies of the city chosen before no longer apply.
                            AppConfig.ELECTRIC_RECHARGE_COMPANY.removeAll(AppConfig.ELECTRIC_RECHARGE_COMPANY);
                            AppConfig.ELECTRIC_RECHARGE_COMPANY_ID.removeAll(AppConfig.ELECTRIC_RECHARGE_COMPANY_ID);
                            // Besides emptying both lists, the flag, the name id and the choose
                            // index are reset to 0 or "".
                            AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG = 0;
                            AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID = "";
                            AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE = 0;
                            Util.showMsg(SelectorCityListActivity.this.mContext, "查询信息失败，请重试！");
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            LogUtils.d("【缴费单位查询】=="+response.result);
                            try {
                                String result = JSON.parseObject(response.result).getString("data");
                                if (result == null) {
                                    Util.showMsg(SelectorCityListActivity.this.mContext, "系统数据被破坏,请打开应用！");
                                    return;
                                }
                                JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result,
                                        SelectorCityListActivity.this.encryptKeyTrim, SelectorCityListActivity.this.signKeyTrim));
                                boolean boolStatue= jsonResult.getBoolean("status");
                                if(!boolStatue){
                                    Util.showMsg(SelectorCityListActivity.this.mContext, jsonResult.getString("externalMessage"));
                                    return;
                                }
                                JSONArray jsonArray = jsonResult.getJSONArray("result");
                                System.out.println("jsonArray------------->" + jsonArray);
                                System.out.println("=====================清除集合======================");
                                // The old company lists are only cleared once the reply has
                                // decrypted and its status is true. On a false status or a parse
                                // error they keep their previous contents.
                                AppConfig.ELECTRIC_RECHARGE_COMPANY.removeAll(AppConfig.ELECTRIC_RECHARGE_COMPANY);
                                AppConfig.ELECTRIC_RECHARGE_COMPANY_ID.removeAll(AppConfig.ELECTRIC_RECHARGE_COMPANY_ID);
                                AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG = 0;
                                // commit() writes synchronously, so the reset "choose" value is
                                // stored before the loop fills the lists.
                                sp.edit().putInt("choose",0).commit();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                                    jsonItem.getString("assetsName");
                                    String rechargeCompany = jsonItem.getString("assetsName");
                                    // getIntValue gives 0 for a missing assetsId, so the id
                                    // becomes "0" rather than null.
                                    String companyId = jsonItem.getIntValue("assetsId") + "";
                                    System.out.println("【缴费单位==】"+rechargeCompany+"【单位id】=="+companyId);
                                    if (LangUtil.isNotBlank(rechargeCompany)&&LangUtil.isNotBlank(companyId)) {
                                        // The name list and the id list are filled together, so a
                                        // company's name and its id share the same index.
                                        AppConfig.ELECTRIC_RECHARGE_COMPANY.add(rechargeCompany);
                                        AppConfig.ELECTRIC_RECHARGE_COMPANY_ID.add(companyId);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "验证信息失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }


    /**
     * 为ListView填充数据
     * @param jsonArray
     * @return
     */
    private List<SortModel> filledData(JSONArray jsonArray) {
        // Each element's regionCode and regionName become the model's code and name. The sort
        // letter is the upper-cased first pinyin character, or "#" if that is not A–Z. For
        // example, pinyin "beijing" gives "B" and pinyin starting with a digit gives "#". An empty
        // pinyin string would make substring throw.
        List<SortModel>  mSortList = new ArrayList<>();
        for (int i=0; i<jsonArray.size(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            SortModel sortModel = new SortModel();
            sortModel.setCode(jsonItem.getString("regionCode"));
            sortModel.setName(jsonItem.getString("regionName"));
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(jsonItem.getString("regionName"));
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        // Empty text restores the full list by passing SourceDateList itself, which the sort below
        // reorders in place.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : SourceDateList){
                String name = sortModel.getName();
                // A row matches if its name contains the text anywhere or its pinyin starts with
                // it, for example "bei" against pinyin "beijing". Both checks are case-sensitive.
                if(name.indexOf(filterStr) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr)){
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The existing adapter is given the new list instead of a new adapter being created, so
        // the side-bar listener keeps using the same adapter object.
        adapter.updateListView(filterDateList);
    }
}
