/*
 * Shows a searchable, letter-indexed list of regions (provinces, or the children of a parent
 * region) fetched from the server, and records the one the user taps in static AppConfig fields
 * before closing. onCreate loads the title and server URIs, then reads the area level and parent
 * code from the launching intent and sends one encrypted POST. The encrypt and sign keys read for
 * that request are kept in fields because the response callback needs them to decrypt the reply. A
 * successful reply is turned into pinyin-sorted SortModel rows, and the side bar, item clicks and
 * filter box are wired over that list. SourceDateList stays the base list that every filter pass
 * reads from.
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

/**
 * 通用的选择省份列表
 * 
 */
public class SelectorProvinceListActivity extends Activity {

	/**
	 * 查询省市的uri
	 */
	private String processQueryRechargeWaterElectricGasProvinceCityUri;

	private Context mContext;
	// 服务器地址
	private String serverUri;
	private SharedPreferences sp;
	private HttpUtils http;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private PinyinComparator pinyinComparator;
	private List<SortModel> SourceDateList;
	private ProgressDialog progressDialog;
	private CharacterParser characterParser;

	private String encryptKeyTrim;
	private String signKeyTrim;
	private String loginId;

	private int requestAreaLevel = 0;// 区域等级，由上层activity传递 ,0表示是省级,1表示是市县区

	private String provinceCode; // 省code
	private String provinceName; // 省名
	private SortModel selectedSortModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_province_city_list);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);

		mContext = this;

		initView();
		// initView must run first, because it sets serverUri and the query URI that the request
		// below concatenates.
		initProvinceAndCityData();

	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText("省份选择");

		serverUri = this.getString(R.string.server_url);
		processQueryRechargeWaterElectricGasProvinceCityUri = this.getString(R.string.process_query_recharge_water_electric_gas_province_city_uri);

	}

	private void initProvinceAndCityData() {
		Intent mIntent = this.getIntent();

		// A missing extra defaults to 0, so the activity asks for provinces unless told otherwise.
		requestAreaLevel = mIntent.getIntExtra("AREA_LEVEL", 0);
		String parentAreaCode = mIntent.getStringExtra("PARENT_AREA_CODE");// 上级代码

		// Only levels 0 and 1 send a request; any other value leaves the screen with no list and
		// no listeners.
		if (requestAreaLevel == 0) {
			requestAreaList(0, processQueryRechargeWaterElectricGasProvinceCityUri, null);
		}
		else if (requestAreaLevel == 1) {
			// Level 1 uses the same endpoint and differs only by sending the parent code as
			// parentId.
			requestAreaList(1, processQueryRechargeWaterElectricGasProvinceCityUri, parentAreaCode);
		}

	}

	/**
	 * 请求区域列表
	 */
	private void requestAreaList(int areaLevel, String queryAreaUri, String parentAreaCode) {
		// The keys and login id are re-read on each request and stored in fields, because
		// onSuccess decrypts with the same encrypt and sign keys.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		String transferData;
		try {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
			signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
			loginId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
			// For level 0 the map stays empty, so the plain payload is the JSON "{}".
			if (areaLevel == 1) {
				// 查询市级，传上级代码
				dataMap.put("parentId", parentAreaCode);
			}

			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常,请重试！");
			return;
		}

		// A null result from the encryption helper means no request can be built, so the request
		// is abandoned with a message.
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
			return;
		}

		// 获取省份
		progressDialog = new ProgressDialog(mContext);
		http = new HttpUtils();
		// Sets the HTTP cache expiry to 1000 * 10 ms, which is 10 seconds.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		RequestParams params = new RequestParams();
		// Only the payload is encrypted; the login id travels as a separate plain form field.
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", loginId);
		http.send(HttpRequest.HttpMethod.POST, serverUri + queryAreaUri, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progressDialog.setMessage("正在加载区域信息...");
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
				progressDialog.dismiss();
				Util.showMsg(mContext, "查询信息失败，请重试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("【地区查询】==" + responseInfo.result);
				// The dialog is dismissed before parsing, so it closes even when decryption or
				// parsing throws.
				progressDialog.dismiss();
				try {
					JSONObject txObj = JSON.parseObject(responseInfo.result);
					String dataStr = txObj.getString("data");
					// The reply is an envelope whose "data" field holds the encrypted body;
					// without it nothing can be decrypted.
					if (dataStr == null) {
						Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
					}
					else {
						dataStr = AppEncryptUtil.decryptResponseData(dataStr, encryptKeyTrim, signKeyTrim);
						JSONObject jsonResult = JSON.parseObject(dataStr);
						boolean status = jsonResult.getBoolean("status");
						// A false status carries a server-side message, which is shown as is; no
						// list is built.
						if (!status) {
							// 返回错误信息
							Util.showMsg(mContext, jsonResult.getString("externalMessage"));
						}
						else {
							JSONArray jsonArray = jsonResult.getJSONArray("result");

							// 加载地区信息
							loadAreaInfo(jsonArray);
						}
					}
				} catch (Exception e) {
					// Any failure in decrypting or parsing the reply, including a missing field,
					// ends here with a toast instead of a list.
					e.printStackTrace();
					Toast.makeText(mContext, "验证信息失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 加载区域数据。
	 * 
	 * @param jsonArray
	 *            区域数据
	 */
	private void loadAreaInfo(JSONArray jsonArray) {
		initViews(jsonArray);
	}

	/**
	 * Runs once per successful reply and both builds the list data and attaches every listener;
	 * before this runs, adapter is null.
	 */
	private void initViews(JSONArray jsonArray) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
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
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				selectedSortModel = (SortModel) adapter.getItem(position);
				if (selectedSortModel != null) {
					provinceCode = selectedSortModel.getCode();
					provinceName = selectedSortModel.getName();
					// 记录选中的地区
					AppConfig.SELECT_PROVINCE_NAME = provinceName;
					AppConfig.SELECT_PROVINCE_CODE = provinceCode;

					AppConfig.SELECT_CITY_NAME = "";
					AppConfig.SELECT_CITY_CODE = "";

					// Calling removeAll with the list itself empties it, resetting the stored
					// electricity recharge companies along with their flag, id and choice.
					AppConfig.ELECTRIC_RECHARGE_COMPANY.removeAll(AppConfig.ELECTRIC_RECHARGE_COMPANY);
					AppConfig.ELECTRIC_RECHARGE_COMPANY_ID.removeAll(AppConfig.ELECTRIC_RECHARGE_COMPANY_ID);
					AppConfig.ELECTRIC_RECHARGE_COMPANY_FLAG = 0;// 初始化设置为0
					AppConfig.ELECTRIC_RECHARGE_COMPANY_NAME_ID = "";
					AppConfig.ELECTRIC_RECHARGE_COMPANY_CHOOSE = 0;

				}
				// Finishes even when no item was found, without setting a result intent.
				finish();
			}
		});

		// filledData uses characterParser, so that parser has to be assigned above before this
		// call.
		SourceDateList = filledData(jsonArray);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param jsonArray
	 *            区域数据
	 * @return 排序用的数据列表
	 */
	private List<SortModel> filledData(JSONArray jsonArray) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			SortModel sortModel = new SortModel();
			sortModel.setCode(jsonItem.getString("regionCode"));
			sortModel.setName(jsonItem.getString("regionName"));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(jsonItem.getString("regionName"));
			// Takes the first character of the pinyin and upper-cases it; for example, "guangdong"
			// gives "G", while a first character that is not a letter puts the row under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter reuses SourceDateList itself, so the sort below reorders the source
		// list, which is already in pinyin order.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		}
		else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches if the typed text appears anywhere in the Chinese name or starts
				// its pinyin; for example, "gu" matches a name whose pinyin is "guangdong". The
				// pinyin comparison is case-sensitive.
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// After this, item positions index into the filtered list, which is why the click handler
		// asks the adapter for the item.
		adapter.updateListView(filterDateList);
	}
}
