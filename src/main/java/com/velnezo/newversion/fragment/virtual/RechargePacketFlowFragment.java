/*
 * Runs a mobile data top-up screen. The user types an 11-digit number, which a TextWatcher groups
 * 3-4-4 with spaces. Once all 13 characters are present, the bare number is encrypted with keys
 * from SharedPreferences and posted to an area lookup; its reply fills the area label and chains a
 * second request for the packs on sale. That reply rebuilds the pack GridView, or a built-in list
 * with every status false replaces it, and the province/country radio choice decides which scope
 * is requested. A tapped pack's size, price and id go with the number and area to the order detail
 * activity, while `length`, the area label and `flowDataFlag` gate which requests run and what
 * submit accepts.
 */
package com.velnezo.newversion.fragment.virtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.OrderRechargeTelephoneDetailActivity;
import com.velnezo.newversion.adapter.GridViewPacketFlowAdapter;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.IMEUtil;
import com.velnezo.newversion.app.util.LangUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 流量充值

public class RechargePacketFlowFragment extends Fragment implements OnClickListener {
	/**
	 * Counts the two grouping spaces: 11 digits plus spaces at indices 3 and 8, so "138 1234 5678"
	 * has 13 characters and `length` reaching 0 means the number is complete.
	 */
	private final static int PHONE_NUMBER_LENGTH = 13; // 手机号码 “空格”+11位长度，设置为13
	
	private View view;
	private Context mContext;
	private HttpUtils http;
	private SharedPreferences sp;
	/**
	 * Login id from preferences, posted as the "id" body parameter with both requests.
	 */
	private String operateId; 
	
	/**
	 * Base address from resources; each request posts to it joined with one of the two URIs below.
	 */
	private String serverUrl;
	private String processQueryPhoneNumberAreaUri;// 查询手机号归属地
	private String processQueryPhoneFlowListUri; // 流量面值
	
	private EditText etPhoneNumber;
	private ImageView ivDeleteOrUserIcon;
	private TextView tvPhoneAddress; // 归属地
	private TextView tvFlowDesc;
	private TextView tvRemark;
	private RadioGroup rgChoose;
	private RadioButton rbPovinceChecked;
	private RadioButton rbCountryChecked;
	
	private GridView parValueGridview; // 话费面值控件
	private GridViewPacketFlowAdapter gridParValueAdapter = null; // 话费面值adapter
	/**
	 * Rows backing the pack grid; each map holds itemValue, itemTextFlow, itemMoney, itemTextMoney
	 * and itemStatus, and rows built from a server reply also hold desc and id. The list is
	 * cleared and refilled in place by initGridView, defaultGridView and changeGridView.
	 */
	private List<Map> parValueItemCollection = new ArrayList<Map>();
	/**
	 * Paired by index with parValueMoney, so both arrays need the same length: entry i becomes a
	 * row such as 30M for 5元.
	 */
	private Integer[] parValueCollection = new Integer[] { 30, 50, 60, 100, 200, 300 }; // 底层获取的流量面值
	private Integer[] parValueMoney = new Integer[]{5,7,10,15,20,30}; // 对应流量面值的金额
	/**
	 * Set only when a row whose status is true is tapped; changeGridView and defaultGridView reset
	 * it to the empty string.
	 */
	private String selectedParValue = null; // 选中的话费面值
	private String payMoney = null; // 选中面值对应的支付金额
	private RelativeLayout submitRecharge; // 提交按钮
	/**
	 * Number with spaces removed; set by asyncInputQuery when the entry is complete, emptied by
	 * the watcher while it is incomplete, and sent in both request bodies.
	 */
	private String etPhoneNumbertTrim ;
	private String phoneNumberAreaResult = null; // 查询手机号归属地结果
	/**
	 * Read once in onCreateView and passed together with signKeyTrim to every AppEncryptUtil call.
	 */
	private String encryptKeyTrim;
	private String signKeyTrim;
	private ProgressDialog progressDialog; 
	
	/**
	 * Starts at 1 and becomes 0 after the first complete number; from then on an incomplete entry
	 * resets the grid to the built-in list.
	 */
	private int flag  = 1;
	String carrierProductCode = "1";  //联通为3，移动为2，电信为1，
	/**
	 * These carrier and area fields are filled from the area reply; only productCarrierName and
	 * the province and city names reach the screen.
	 */
	String productProvinceCode = null; //归属地省code
	String productCarrierCode = null; //所属运营商Code
	String productCityCode = null;  //归属地市code
	String productCarrierName = null; // 所属运营商名称
	
	/**
	 * Characters still missing from a full 13-character number; 100 marks that no complete number
	 * is present, and the radio listener re-queries only when it is 0.
	 */
	private int length = 100;
	
	private String provinceName;
	private String cityName;
	
	/**
	 * Submit uses this to tell "no packs for sale", which only logs, from "packs offered but none
	 * chosen", which prompts the user.
	 */
	private int flowDataFlag = 0; // 标识所有面值 0,查询到面值1
	/**
	 * Maps each pack size in the latest reply to its product id; rebuilt on every changeGridView
	 * call.
	 */
	private Map<String,String> itemIds;
	/**
	 * Read from the tapped row's "id" entry and passed to the order screen.
	 */
	private String productId; // 标识选择的套餐
	
	private String userNameAndBalance;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recharge_packet_flow,
				container, false);
		mContext = getActivity();
		// Reads the login id and both transfer keys from the private preferences file before
		// wiring the views; a missing entry leaves its field null.
		sp = mContext.getSharedPreferences(
				"SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId = sp.getString(AppConfig.KEY_LOGIN_ID,
				null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		initView();
		return view;
	}

	/** 初始化控件 */
	private void initView() {
		parValueGridview = (GridView) view.findViewById(R.id.grid_par_value_view); // 话费面值选择的GridView
		
		etPhoneNumber = (EditText) view.findViewById(R.id.data_et_phonenumber); //手机号码
		ivDeleteOrUserIcon = (ImageView) view.findViewById(R.id.iv_delete_or_user); //手机号右侧images
		tvPhoneAddress = (TextView) view.findViewById(R.id.tv_phone_address); // 显示归属地
		
		tvFlowDesc = (TextView) view.findViewById(R.id.tv_flow_desc); // 流量描述
		tvRemark = (TextView) view.findViewById(R.id.tv_remark_desc); // 备注流量
		
		rgChoose = (RadioGroup) view.findViewById(R.id.rg_choose); // 选择radio
		rbPovinceChecked = (RadioButton) view.findViewById(R.id.rb_province_checked);
		rbCountryChecked = (RadioButton) view.findViewById(R.id.rb_country_checked);
		
		submitRecharge = (RelativeLayout) view.findViewById(R.id.submit_recharge); // 充值按钮

		serverUrl = getString(R.string.server_url);
		processQueryPhoneNumberAreaUri = getString(R.string.process_query_phone_number_area_uri);
		processQueryPhoneFlowListUri = getString(R.string.process_query_phone_flow_list_uri);//流量面值
		//默认加载话费面值选择框
		initGridView();
		
		// Installs the watcher that groups the input and starts the area lookup once the number is
		// complete.
		phoneNumberChanged();
		radioButtonListener();
		submitRecharge.setOnClickListener(this);
	}

	/**
	 * 监听省内/国内流量的选择
	 */
	private void radioButtonListener() {
		// Province is checked before the listener is attached, so this initial check does not
		// trigger a query.
		rbPovinceChecked.setChecked(true);
		tvFlowDesc.setText("省内流量,实时到账/立即生效");
		rgChoose.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching scope re-requests packs only for a complete number (length 0). If the
				// area label is still empty, the area lookup runs first and chains the pack query
				// itself; otherwise the known area is reused and only the pack list for the new
				// scope is fetched.
				if (checkedId == rbPovinceChecked.getId()) {
					tvFlowDesc.setText("省内流量,实时到账/立即生效");
					tvRemark.setText("");
					LogUtil.e("【===号码length===】" + length);
					if (length == 0) {
						try {
							if(LangUtil.isBlank(tvPhoneAddress.getText().toString())){
								queryPhoneNumberArea();
							}else{
								queryParValueGrid();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				} else if(checkedId == rbCountryChecked.getId()) {
					tvFlowDesc.setText("国内流量,实时到账/立即生效");
					tvRemark.setText("");
					if (length == 0) {
						try {
							if(LangUtil.isBlank(tvPhoneAddress.getText().toString())){
								queryPhoneNumberArea();
							}else{
								queryParValueGrid();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener.
		switch (v.getId()) {
		case R.id.submit_recharge: // 提交数据
			submitData();
			break;
		default:
			break;
		}
	}

	/** 输入手机号码监听 */
	private void phoneNumberChanged() {
		// The icon starts with a no-op click; the watcher swaps in the clearing handler once text
		// exists.
		ivDeleteOrUserIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// etPhoneNumber监听事件
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end on every change; the grouping step below may move it
				// again.
				etPhoneNumber.setSelection(s.length());
				// Empty input shows the user icon with a no-op click and clears the area label.
				if (s.length() == 0) {
					ivDeleteOrUserIcon.setImageResource(R.drawable.user_icon);
					tvPhoneAddress.setText(""); // 设置归属地信息为空字符
					ivDeleteOrUserIcon.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
						}
					});
				} else {
					ivDeleteOrUserIcon.setImageResource(R.drawable.delete1);
					ivDeleteOrUserIcon.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Setting empty text re-enters this watcher with length 0, which also
							// rebuilds the grid; the lines after repeat that reset together with
							// the remark and the 100 sentinel.
							etPhoneNumber.setText("");
							// 清空归属地信息的备注信息
							tvPhoneAddress.setText("");
							tvRemark.setText("");
							length = 100;
							initGridView();
						}
					});
				}
				// 输入框输入空格的情况
				if (s != null && s.length() != 0) {
					// Rebuilds the text with spaces only at indices 3 and 8. A character at those
					// indices is kept even if it is a space, and any other space is dropped. When
					// the builder reaches 4 or 9 characters ending in a digit, a space is inserted
					// before that digit, so typing "1381" gives "138 1".
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < s.length(); i++) {
						if (i == 3 || i == 8 || s.charAt(i) != ' ') {
							sb.append(s.charAt(i));
							if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
								sb.insert(sb.length() - 1, ' ');
							}
						}
					}
					// Rewriting only when the grouping differs stops the recursion, since setText
					// calls this watcher again and the second pass finds the text already grouped.
					if (!sb.toString().equals(s.toString())) {
						// The cursor goes after the changed character, skipping a space that
						// landed there when typing (before 0) or stepping back over it when
						// deleting. Typing the fourth digit of "1381" has start 3, and sb "138 1"
						// has a space at 3, so the cursor goes to 5.
						int index = start + 1;
						if (start < sb.length() && sb.charAt(start) == ' ') {
							if (before == 0) {
								index++;
							} else {
								index--;
							}
						} else {
							// A one-character deletion away from a space puts the cursor back at
							// start.
							if (before == 1) {
								index--;
							}
						}
						etPhoneNumber.setText(sb.toString());
						// Math.min keeps the cursor inside the rewritten text.
						etPhoneNumber.setSelection(Math.min(index, sb.length()));
					}
					// 剩余长度为0时号码输入完整
					length = PHONE_NUMBER_LENGTH - etPhoneNumber.getText().length();
					// length is computed from the field, not s, so it reflects the rewritten
					// grouping; 0 means 13 characters and starts the area lookup.
					if (length == 0) {
						asyncInputQuery(s);
						flag = 0;
					}
					// Any other non-empty entry, including one longer than 13 where length is
					// negative, clears the area, trimmed number and remark. The grid click and
					// submit checks then reject it until a full number is entered again.
					if (length <= PHONE_NUMBER_LENGTH && length != 0) { //输入不完整手机号码
						tvPhoneAddress.setText("");
						etPhoneNumbertTrim = "";
						tvRemark.setText("");
						// The grid is reset to the built-in list only after a full number has been
						// entered at least once, so early typing keeps the initial grid.
						if(flag == 0){
							initGridView();
						}
					}
				} else {
					// Empty input restores the built-in grid and the 100 sentinel, which stops the
					// radio listener from querying.
					initGridView();
					length = 100;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}

		});
	}
	
	/** 默认生成gridview */
	private void initGridView(){
		// Rows here carry a null itemStatus and no id or desc; only changeGridView rows get a true
		// status, which the click listener requires before selecting.
		if (parValueItemCollection != null&& parValueItemCollection.size() > 0) {
			parValueItemCollection.clear();
		}
		for (int i = 0; i < parValueCollection.length; i++) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemTextFlow", parValueCollection[i] + "M");
			tempMap.put("itemMoney",parValueMoney[i]);
			tempMap.put("itemTextMoney", parValueMoney[i]+"元");
			tempMap.put("itemStatus", null);
			parValueItemCollection.add(tempMap);
		}
		// The click listener set here stays on the GridView when changeGridView and
		// defaultGridView later swap adapters.
		gridParValueAdapter = new GridViewPacketFlowAdapter(mContext,parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
		parValueGridview.setOnItemClickListener(new GridviewListener());
	}
	
	/** GridView */
	class GridviewListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
			// Taps are ignored until an 11-digit number has an area shown, so no pack is picked
			// for a number that has not been looked up.
			if (LangUtil.isBlank(etPhoneNumber.getText().toString()) || etPhoneNumbertTrim.length()<11 ||LangUtil.isBlank(tvPhoneAddress.getText().toString())) {
				return; 
			}
			Map itemMap = (Map) adapter.getItemAtPosition(position);
			// Status true selects the pack. False, which every defaultGridView row has, shows sold
			// out, and a missing or blank status shows paused sale.
			if (itemMap.containsKey("itemStatus")&& !LangUtil.isBlank(itemMap.get("itemStatus"))) {
				boolean itemStatus = Boolean.parseBoolean(itemMap.get("itemStatus").toString());
				if (itemStatus == false) {
					Util.showMsg(mContext, itemMap.get("itemValue").toString() + "M面额已售完");
				} else {
					selectedParValue = itemMap.get("itemValue").toString();
					payMoney = itemMap.get("itemMoney").toString();
					// The adapter is told the tapped position and redrawn so the selection shows.
					gridParValueAdapter.setSeclection(position);
					gridParValueAdapter.notifyDataSetChanged();
					//流量描述信息
					String desc = (String) parValueItemCollection.get(position).get("desc");
					if(desc == null || desc.equals("null")){
						tvRemark.setText("");
					}else{
						tvRemark.setText(desc);
					}
					productId = parValueItemCollection.get(position).get("id").toString();
					LogUtil.e("流量充值面值选中详情"+"\n面值："+ selectedParValue +"\n金额："+payMoney+"\n产品id:"+productId+"\n总共的产品数："+parValueItemCollection.size()+"\n套餐说明:"+desc);
				}
			} else {
				Util.showMsg(mContext, itemMap.get("itemValue").toString() + "M面额暂停销售");
			}
		}

	}
	
	/**  提交数据 */
	private void submitData() {
		LogUtil.e("流量充值面值选中详情"+"\n面值："+ selectedParValue );
		// Checks run in order and the first failure wins; the short-number, missing-area and
		// no-packs cases only log, while an empty number or a missing pick show a message.
		if (LangUtil.isBlank(etPhoneNumber.getText().toString())) {
			Util.showMsg(mContext,"请输入充值号码");
		} else if (etPhoneNumber.getText().toString().length()<PHONE_NUMBER_LENGTH) {
			LogUtil.e("号码格式不正确");
		} else if(LangUtil.isBlank(tvPhoneAddress.getText().toString())){
			LogUtil.e("归属地信息有误");
		}else if(LangUtil.isNotBlank(etPhoneNumber.getText().toString()) && LangUtil.isBlank(selectedParValue)&&LangUtil.isNotBlank(tvPhoneAddress.getText().toString())&& flowDataFlag == 0){
			LogUtil.e("无有效充值面额");
		}else if(LangUtil.isNotBlank(etPhoneNumber.getText().toString()) && LangUtil.isBlank(selectedParValue)&&LangUtil.isNotBlank(tvPhoneAddress.getText().toString())&& flowDataFlag == 1){
			Util.showMsg(mContext,"请选择充值面额");
		}else {
			// 进入订单充值详情
			Intent intent = new Intent(mContext,OrderRechargeTelephoneDetailActivity.class);
			intent.putExtra("PHONE_NUMBER", etPhoneNumbertTrim); // 手机号
			intent.putExtra("tvPhoneAddress", tvPhoneAddress.getText().toString()); //归属地
			
			intent.putExtra("money", payMoney);
			intent.putExtra("RECHARGE_PAR_VALUE",selectedParValue);//流量数值
			LogUtil.e("selectedParValue面额=="+ selectedParValue+"==金额=="+payMoney);
			String carrierSubProductCode = null;
			// Uses the same scope codes as queryParValueGrid sends: 2 for province, 1 for country.
			if(rbPovinceChecked.isChecked()){
				carrierSubProductCode = "2";
			}else if(rbCountryChecked.isChecked()){
				carrierSubProductCode = "1";
			}
			intent.putExtra("carrierSubProductCode",carrierSubProductCode );
			// Received and effective-time types carry the same fixed "0" sent in the pack query.
			intent.putExtra("productReceivedType", "0");
			intent.putExtra("productEffectiveTimeType", "0");
			intent.putExtra("productId", productId);
			
			intent.putExtra("type", "3");
			startActivity(intent);	
			LogUtil.e("手机号："+etPhoneNumbertTrim+"\n充值面值"+selectedParValue+"\n充值金额"+selectedParValue+"\n产品id"+productId+"\n套餐类型"+carrierSubProductCode +"\n产品描述"+tvRemark.getText().toString());
		}
	}

	/** 实时查询  */
	protected void asyncInputQuery(CharSequence s) {
		// Stripping spaces turns a 13-character grouped entry into 11 digits; any other digit
		// count shows the format warning and starts no lookup.
		etPhoneNumbertTrim = s.toString().replaceAll(" ", "");  // 去除空格,以提交
		if (!LangUtil.isBlank(etPhoneNumbertTrim) && etPhoneNumbertTrim.length() == 11) {
			// 隐藏键盘
			IMEUtil.hideIME(mContext, view);
			// A previous number's area goes, so neither the grid nor submit takes its pack until this one's answers.
			tvPhoneAddress.setText("");
			// A JSONException escaping the lookup shows the area-query failure message.
			try {
				queryPhoneNumberArea();// 查询手机号码归属地
			} catch (Exception e) {
				e.printStackTrace();
				Util.showMsg(mContext, "查询号码区域失败");
			}
		} else {
			Util.showMsg(mContext, "手机号码格式不正确，请核实");
		}
	}
	
	/** 查询手机号码归属地 */
	private void queryPhoneNumberArea() throws JSONException {
		String transferData;
		try {
			// The body is {phoneNumber} as JSON, encrypted and signed with the stored keys; an
			// exception there shows an error and sends nothing.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("phoneNumber", etPhoneNumbertTrim);
			
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
			
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		// A null result from the encryptor also stops the request, with the corrupted-data
		// message.
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
		} else {
			// New client per call: a 180000 ms timeout, a 10-second cache expiry for this request,
			// and the AppConfig cookie store that queryParValueGrid also uses.
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(10 * 1000l);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			final RequestParams params = new RequestParams();
			// Posts the encrypted payload as "data" and the login id as "id".
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			            
			http.send(HttpRequest.HttpMethod.POST,serverUrl + processQueryPhoneNumberAreaUri, params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {}

				@Override
				public void onFailure(HttpException arg0, String message) {
					LogUtil.d(message);
					Util.showMsg(mContext, "查询号码区域失败，请重试！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// The reply's "data" field holds the encrypted answer, decrypted with the
						// same keys.
						String result = JSON.parseObject(responseInfo.result).getString("data");
						result = AppEncryptUtil.decryptResponseData(result,encryptKeyTrim,signKeyTrim);
						if (result == null) {
							Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
						} else {
							JSONObject jsonResult = JSON.parseObject(result);
							LogUtil.e("【手机相关信息=="+"】"+jsonResult);
							// A false status leaves the area label empty, so grid taps and submit
							// stay blocked.
							if (jsonResult.getBoolean("status") == false) {
								Util.showMsg(mContext, "归属地获取失败");
								LogUtil.e("手机号码有误"+ jsonResult.getString("externalMessage"));
							} else {
								productCarrierCode = jsonResult.getJSONObject("result").getString("numberCarrierCode");
								productCarrierName = jsonResult.getJSONObject("result").getString("numberCarrierName");
								productProvinceCode = jsonResult.getJSONObject("result").getString("numberProvinceCode");
								productCityCode = jsonResult.getJSONObject("result").getString("numberCityCode");
								jsonResult.getJSONObject("result").getString("numberCountryName");
								
								provinceName = jsonResult.getJSONObject("result").getString("numberProvinceName");
								cityName = jsonResult.getJSONObject("result").getString("numberCityName");
								//所属运营商名称
								if (productCarrierCode.equals("3")) {
									productCarrierName = "联通";
								} else if (productCarrierCode.equals("2")) {
									productCarrierName = "移动";
								} else if (productCarrierCode.equals("1")) {
									productCarrierName = "电信";
								}
								LogUtil.e("归属地==" + provinceName + ":"+ cityName + ":" + productCarrierName);
								
								// Setting the label unblocks grid taps and submit; the pack query
								// follows only after a successful lookup.
								tvPhoneAddress.setText(provinceName + " " + cityName+ productCarrierName);
								queryParValueGrid(); // 查询流量面值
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
	
	/** 查询流量面值 */
	private void queryParValueGrid() throws Exception {
		String transferData;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Sends the bare number from etPhoneNumbertTrim, which asyncInputQuery must already have
		// set.
		dataMap.put("phoneNumber", etPhoneNumbertTrim);
		LogUtil.e("手机号码==="+etPhoneNumbertTrim);
		// Scope code 2 for province and 1 for country; with neither button checked the key is left
		// out.
		if(rbPovinceChecked.isChecked()){
			dataMap.put("carrierSubProductCode", "2");
		}else if(rbCountryChecked.isChecked()){
			dataMap.put("carrierSubProductCode", "1");
		}
		dataMap.put("productReceivedType", "0");
		dataMap.put("productEffectiveTimeType", "0");
		
		try {
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			return;
		}
		if (transferData == null) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
		} else {
			// Same client setup and body fields as the area lookup.
			http = new HttpUtils(180000);
			http.configCurrentHttpCacheExpiry(10 * 1000l);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			final RequestParams params = new RequestParams();
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operateId);
			
			http.send(HttpRequest.HttpMethod.POST, serverUrl+ processQueryPhoneFlowListUri, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {}

				@Override
				public void onFailure(HttpException arg0, String message) {
					LogUtil.d(message);
					LogUtil.e("查询流量销售的面额---网络请求失败");
					// Network failure replaces the grid with the built-in list, all status false,
					// and sets flowDataFlag to 0.
					defaultGridView(); // 还原到是默认gridview
					Util.showMsg(mContext, "网络连接不稳定，请检查!");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.e("查询流量销售的面额---网络请求成功");
					try {
						String result = JSON.parseObject(responseInfo.result).getString("data");
						JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result,encryptKeyTrim, signKeyTrim));
						
						LogUtil.e("【查询流量充值面值结果】" +jsonResult.getString("result"));
						
						// A missing "result" array falls back to the built-in list; otherwise the
						// grid is rebuilt from the array.
						JSONArray jsonArray = jsonResult.getJSONArray("result");
						if (jsonArray == null) {
							defaultGridView(); // 还原到是默认gridview
						} else {
							changeGridView(jsonArray);	
						}
					} catch (Exception e) {
						// Parse and decryption errors, including ones raised inside
						// changeGridView, end here with a toast; no fallback grid is built.
						e.printStackTrace();
						LogUtil.e("parValueItemCollection集合大小"+parValueItemCollection.size());
						Util.showMsg(mContext, "查询面值失败，请重试....");
					}
				}

			});
		}
	}
	
	/**
	 * 根据结果修改gridview
	 * @param saleingParValueArray
	 */
	private void changeGridView(JSONArray saleingParValueArray){
		// Marks packs as found and clears the previous pick and remark, so a size chosen for
		// another number or scope is not kept.
		flowDataFlag = 1; // 查询到面值
		selectedParValue = ""; // 值为初始值
		tvRemark.setText(""); // 流量描述初始化置空
		
		Map<Integer, Boolean> itemStatusMap = new HashMap<Integer, Boolean>();
		if(itemIds != null){
			itemIds.clear();
			itemIds = null;
		}
		itemIds = new HashMap<String,String>();
		parValueItemCollection.clear();
		// Each array entry becomes one row: productSize as size, productParValue as price,
		// productRemark without "<BR>" as desc, and id. productSize must parse as an integer or
		// the loop throws.
		for (int j = 0; j < saleingParValueArray.size(); j++) {
			JSONObject json = saleingParValueArray.getJSONObject(j);
			LogUtil.e("value =="+ json.getString("productSize"));
			itemStatusMap.put(Integer.parseInt(json.getString("productSize")),true);
			String itemId = json.getString("id");
			LogUtil.e("itemId=="+itemId);
			itemIds.put(json.getString("productSize"), itemId);
			json.getString("productParValue");
			json.getIntValue("carrierSubProductCode");
			json.getString("carrierSubProductCode");
			
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue",json.getString("productSize"));
			tempMap.put("itemTextFlow", json.getString("productSize")+"M");
			tempMap.put("itemMoney", json.getString("productParValue"));
			tempMap.put("itemTextMoney",json.getString("productParValue")+"元");
			tempMap.put("itemStatus", null);
			String productRemark = json.getString("productRemark");
			if(LangUtil.isNotBlank(productRemark)){
				productRemark = productRemark.replaceAll("<BR>", "");
			}
			tempMap.put("desc", productRemark);
			String desc = (String) tempMap.get("desc");
			LogUtil.e("产品描述--"+json.getString("productRemark")+"\nId"+json.getString("id")+"\ndesc:"+desc);
			tempMap.put("id", json.getString("id"));
			
			parValueItemCollection.add(tempMap);

		}
		// Every row here came from the array and its size was put in itemStatusMap, so each row
		// ends with status true; a reply with sizes 100 and 500 gives two tappable rows.
		for (int i = 0; i < parValueItemCollection.size(); i++) {
			Map tempMap = parValueItemCollection.get(i);
			int tempParValue = Integer.valueOf(tempMap.get("itemValue").toString());
			LogUtil.e("tempParValue=="+tempParValue);
			
			if (itemStatusMap.containsKey(tempParValue)) {
				tempMap.put("itemStatus", true);
				parValueItemCollection.set(i, tempMap);
			} else {
				tempMap.put("itemStatus", false);
				parValueItemCollection.set(i, tempMap);
			}
		}
		
		// A new adapter drops any highlighted position; the click listener from initGridView stays
		// attached.
		gridParValueAdapter = new GridViewPacketFlowAdapter(mContext,parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}
	
	/**
	 * 默认生成gridview
	 */
	public void defaultGridView() {
		// Fallback after a failed or empty pack query: the six built-in sizes with status false,
		// so taps report sold out and submit only logs.
		flowDataFlag = 0; // 查询面值失败
		selectedParValue = ""; // 值重置为初始值
		if (parValueItemCollection != null&& parValueItemCollection.size() > 0) {
			parValueItemCollection.clear();
		}
		for (int i = 0; i < parValueCollection.length; i++) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemTextFlow", parValueCollection[i] + "M");
			tempMap.put("itemMoney", parValueMoney[i]);
			tempMap.put("itemTextMoney", parValueMoney[i] +"元");
			tempMap.put("itemStatus",false);
			parValueItemCollection.add(tempMap);
		}
		LogUtil.e("流量面值查询失败 parValueItemCollection集合大小--"+parValueItemCollection.size());
		gridParValueAdapter = new GridViewPacketFlowAdapter(mContext,parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}

}
