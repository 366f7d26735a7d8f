/*
 * Shows a dialog listing the bank names that the server returns for the logged-in user, and lets
 * the user pick one. onCreate reads two string arguments. onCreateView inflates the list, loads
 * the login id and two keys from shared preferences, and sends the request. The success callback
 * decrypts the reply and fills two parallel lists. saveAndComfrimSelect then binds the names and,
 * for a "BANK_CHOOSE" request, writes the clicked name into the host activity's tv_bank_name view
 * before dismissing.
 */
package com.velnezo.newversion.activity.dialogAndData;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogFragmentItems extends DialogFragment{
    private ListView listview;
	private View view;
	/**
	 * Argument stored under STRING_ID; only the value "BANK" makes saveAndComfrimSelect attach an
	 * adapter to the list.
	 */
	private String mark;
	/**
	 * Argument stored under REQUEST_ID; only "BANK_CHOOSE" makes a click copy the name into the
	 * host screen.
	 */
	private String request;
	/**
	 * Names in server order, index-aligned with bankListMap; both the adapter and the click
	 * position index into this list.
	 */
	private List<String>  bankList = new ArrayList<String>();
	/**
	 * Each entry holds "bankKey" and "bankName"; this list is only read back for logging.
	 */
	private List<Map<String,Object>> bankListMap = new ArrayList<Map<String,Object>>();

	public static final String STRING_ID="string_id";
	public static final String REQUEST_ID="request_id";
	private String serverUrl;
	private String bankUserfulBindingUri;
	private HttpUtils http;
	private SharedPreferences sp;
	private Context mContext;
	private String operateId;
	private String encryptKeyTrim;
	private String signKeyTrim;
	private ProgressDialog progressDialog;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be set and carry both keys, because mark and request are later
		// used with equals and a null value would throw there.
		mark=getArguments().getString(DialogFragmentItems.STRING_ID);
		request = getArguments().getString(REQUEST_ID);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view=inflater.inflate(R.layout.fragment_dialog_listiview,container,false);
		mContext = getActivity();
		// Values missing from this preferences file come back as null and are used as they are, in
		// the request body and for decryption.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS",Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID,null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA,null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA,null);
		
		listview=(ListView) view.findViewById(R.id.selection_listview);
		 // initData must run before queryBankName, because the request URL is built from the two
		 // fields it sets.
		 initData();
		 queryBankName();
		
		return view;
	}
	private void initData() {
		serverUrl = getString(R.string.server_url);
		bankUserfulBindingUri = getString(R.string.process_query_bank_useful_binding_uri);
	}
	
	private void queryBankName() {
			 progressDialog = new ProgressDialog(mContext);
			 progressDialog.setMessage("请求信息中...");
			 http = new HttpUtils();
			 http.configCookieStore(AppConfig.COOKIE_STORE);
			 http.configCurrentHttpCacheExpiry(10 * 1000);
			 RequestParams params = new RequestParams();
			 // Only the login id is posted, unencrypted; the reply's "data" is decrypted with the
			 // two stored keys.
			 params.addBodyParameter("id", operateId);
			 http.send(HttpRequest.HttpMethod.POST, serverUrl + bankUserfulBindingUri, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				 // An instance left behind by a recreated host has no fragment manager to be
				 // dismissed with; the instance put back in its place sends its own request.
				 if (!isAdded()) {
					 return;
				 }
				 DialogFragmentItems.this.dismiss();
				 Util.showMsg(mContext, "连接失败.");
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// Same guard as in onFailure, so that a detached instance neither touches
					// views nor dismisses itself.
					if (!isAdded()) {
						return;
					}
					try {
					 // Expected shape: an outer JSON object whose "data" string decrypts to JSON
					 // with a "result" array of objects carrying bankKey and bankName. For
					 // example, two elements give bankList entries at positions 0 and 1.
					 String data = JSON.parseObject(response.result).getString("data");
					 JSONArray jsonArray = JSONObject.parseObject(AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim)).getJSONArray("result");
					 for(int i=0;i<jsonArray.size();i++){
						 JSONObject bankJson=JSONObject.parseObject(jsonArray.get(i).toString());
						 Map<String,Object> map=new HashMap<String, Object>();
						 String bankKey = bankJson.getString("bankKey");
						 String bankName= bankJson.getString("bankName");
						 map.put("bankKey",bankKey);
						 map.put("bankName",bankName);
						 bankListMap.add(map);
						 bankList.add(bankName);
					 }
					
					 for(int i=0;i<bankListMap.size();i++){
						Map<String,Object> map=bankListMap.get(i);
						String bankKey = (String) map.get("bankKey");
				        String bankName= (String) map.get("bankName");
				        LogUtil.e("银行标识"+bankKey + "==bankName"+bankName);
					 }
					 
					 // With an empty result no adapter or click listener is attached, and the
					 // dialog stays open with an empty list.
					 if (bankList.size()>0 && bankList != null){
						 saveAndComfrimSelect();
					 }
					} catch (Exception e) {
					 e.printStackTrace();
					 DialogFragmentItems.this.dismiss();
					 Util.showMsg(mContext, "连接失败.");
				}
				}
			 });
	}
	/**
	 * Relies on listview having been inflated in onCreateView and on bankList already being filled
	 * by the success callback.
	 */
	public void saveAndComfrimSelect() {
		if (mark.equals("BANK")){
			 ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					 R.layout.item_fragmentdialog_listview, bankList);
			 listview.setAdapter(adapter);
		} 	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long ids) {
				if (request.equals("BANK_CHOOSE")) {
					// The view is looked up in the host activity's layout, so that activity must
					// contain tv_bank_name whenever request is "BANK_CHOOSE".
					TextView tvBankName = (TextView) DialogFragmentItems.this.getActivity().findViewById(R.id.tv_bank_name);
					tvBankName.setText(bankList.get(position));
				}
				// Every click dismisses the dialog, whatever the request value.
				DialogFragmentItems.this.dismiss();
			}
		});
	}
}
