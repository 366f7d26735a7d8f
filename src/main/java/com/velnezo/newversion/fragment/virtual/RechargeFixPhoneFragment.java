/*
 * Runs a landline top-up screen where the user picks a carrier and types a number, then picks a
 * face value and goes on to the order screen. Typing drives the flow: a text watcher starts an
 * area lookup once the field holds 11 or more characters. A successful area reply starts a price
 * query, and the price reply marks each of nine grid tiles as on sale or not. Each request is a
 * fastjson map encrypted with keys read from shared preferences in onCreateView and posted with
 * the stored login id; the reply's "data" field is decrypted with the same keys. Fields such as
 * the area codes, productCarrierCode, selectedParValue, productId and fareDataFlag carry results
 * from one callback to the next and on to submitData.
 */
package com.velnezo.newversion.fragment.virtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.velnezo.newversion.activity.virtual.OrderRechargeTelephoneDetailActivity;
import com.velnezo.newversion.adapter.GridParValueAdapter;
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

import org.json.JSONException;

/**
 * Implements View.OnClickListener itself, so the one onClick switch serves the carrier row, the
 * balance link and the submit button registered in initView.
 */
public class RechargeFixPhoneFragment extends Fragment implements View.OnClickListener{

	private View view;
	private Context mContext;
	
	private RelativeLayout layoutCarrierChoose;	                                                 //固话号码运营商
	private EditText etPhoneNumber;                                                              //输入固话号码输入框
	private RelativeLayout submitRecharge;		                                                 //提交充值
	private ImageView ivDeleteOrUserIcon;                                                        //删除号码
	
	private SingleChoiceDialog mSingleChoiceDialog;                                              //填入充值号码的运营商对话框
	private TextView tvCarrier;                                                                  //运营商名称
    private TextView tvPhoneAddress;		                                                     //回显所属地
    private TextView tvPhoneBalance;		                                                     //回显号码余额
	private TextView tvPhoneBalanceClick;                                                        //点击查询号码余额
	private List<String> mSingleDataList;                                                        //运营商数据集合

    /**
     * Index picked in the carrier dialog; the handler uses it to read the label from
     * mSingleDataList.
     */
    private int selItem;
    /**
     * Set from the field text in asyncInputQuery and blanked when the field drops to 10 characters
     * or fewer. The area callback compares against it to drop stale replies, and the balance query
     * and submitData send it.
     */
    private String etFixPhoneNumbertTrim;                                                         //固话充值号码
    private String areaProvinceName;                                                              //省份名称
    private String areaCityName;                                                                  //城市名称
    /**
     * These keys and operateId are read once in onCreateView; SharedPreferences.getString returns
     * null for a key that was never stored.
     */
    private String signKeyTrim;
    private String encryptKeyTrim;
    private String operateId;
    private SharedPreferences sp;
    private String userNameAndBalance;                                                            //号码户名及余额

    private String serverUrl;
    private String processQueryFixPhoneNumberAreaUri;                                             //固话号码查询归属地
    private String processQueryPhoneNumberBalanceUri;                                             //话费余额查询路径
    private String processQueryPhoneProdectPriceUri;                                              //查询固话面值路径
    private HttpUtils http;
    /**
     * Maps a par value, as the server wrote it (e.g. "50"), to that product's id. Each non-empty
     * price reply rebuilds it, and a tile click reads it.
     */
    private Map<String,String> itemIds;
    /**
     * A new dialog is made for each balance query, shown in onStart and dismissed in either result
     * callback.
     */
    private ProgressDialog progressDialog;
    

    //动态处理充值面值
    private GridView parValueGridview;
    private GridParValueAdapter gridParValueAdapter = null;
    /**
     * Each map holds itemValue (the number), itemText (the label) and itemStatus. itemStatus is
     * null before a price query, true when the value is on sale and false when it is not.
     */
    private List<Map> parValueItemCollection = new ArrayList<Map>();  
    /**
     * The nine values always shown, in grid order; the server's price list only switches tiles on
     * or off.
     */
    private Integer [] parValueCollection = new Integer[]{10,20,30,50,100,200,300,500,1000 };
    /**
     * An empty string means no tile is chosen; changeGridView, defaultGridView and
     * faileDaultGridView all reset it.
     */
    private String selectedParValue ="";
    private String productId;                                                                  //当前面值的唯一id

    /**
     * The text watcher works with remaining = 13 - length: for example 11 characters give 2, the
     * point where the lookup starts.
     */
    private static final int FIX_PHONE_NUMBER_LENGTH = 13;
    /**
     * Fixed product-type code, sent with the price and balance queries and passed on in the
     * intent.
     */
    String carrierProductCode = "2";
    /**
     * The area codes and productCarrierCode stay null until the first successful area lookup.
     */
    String areaProvinceCode = null;
    String areaCityCode = null;
    String productCarrierCode = null;
    /**
     * Starts at 1 and becomes 0 once a lookup has started, and nothing sets it back. From then on,
     * every edit down to 10 or fewer characters resets the grid.
     */
    private int flag = 1;
    /**
     * 1 after a price reply listed products, 0 after a reply with no list; submitData uses it to
     * choose between a silent stop and the prompt to pick a value.
     */
    private int fareDataFlag = 0;

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recharge_fixphone, container, false);
		mContext = getActivity();

        sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
        operateId = sp.getString(AppConfig.KEY_LOGIN_ID, null);
        encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
        signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		// initView must run first, because initData's text watcher and grid setup use the views it
		// binds.
		initView();
		initData();
		return view;
	}
	
	private void initView() {
		parValueGridview = (GridView) view.findViewById(R.id.grid_par_value_view);
		layoutCarrierChoose = (RelativeLayout) view.findViewById(R.id.layout_carrier_choose);
		etPhoneNumber = (EditText) view.findViewById(R.id.et_fix_phonenumber);
		tvCarrier = (TextView) view.findViewById(R.id.tv_carrier);
		ivDeleteOrUserIcon = (ImageView) view.findViewById(R.id.iv_delete_or_user);
		tvPhoneAddress = (TextView) view.findViewById(R.id.tv_phone_address);
		tvPhoneBalance = (TextView) view.findViewById(R.id.tv_phone_number_balance);
		tvPhoneBalanceClick = (TextView) view.findViewById(R.id.tv_phone_balance_check);
		submitRecharge = (RelativeLayout) view.findViewById(R.id.submit_recharge);
		
		layoutCarrierChoose.setOnClickListener(this);
		tvPhoneBalanceClick.setOnClickListener(this);
		submitRecharge.setOnClickListener(this);
	}
	
	private void initData() {
		// The dialog returns an index into this list, so the list order is what selItem refers to.
		mSingleDataList = new ArrayList<String>();
        boolean[] booleans = new boolean[2];
        mSingleDataList.add("电信");
        mSingleDataList.add("联通");
        initDialog(booleans);
        serverUrl = getString(R.string.server_url);
        processQueryFixPhoneNumberAreaUri = getString(R.string.process_query_fix_phone_number_area_uri);
        processQueryPhoneNumberBalanceUri = getString(R.string.process_query_phone_number_balance_uri);
        processQueryPhoneProdectPriceUri = getString(R.string.process_query_phone_product_price_uri);
        phoneNumberChanged();
        initGridView();
	}
	/**
	 * Runs the carrier dialog's OK on the main thread. Clearing the number fires the text watcher
	 * with an empty field, which blanks the lookup state and, once a lookup has run, resets the
	 * grid, so a new carrier needs a fresh lookup.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	tvCarrier.setText(mSingleDataList.get(selItem));
                    etPhoneNumber.setText("");
                    tvPhoneAddress.setText("");
                    tvPhoneBalance.setText("");
                    break;
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_recharge:
			submitData();
			break;
		case R.id.layout_carrier_choose:
			showCrashSingleChoiceDialog();
			break;
		case R.id.tv_phone_balance_check:
			// Reset before each query; the success callback also clears it after display.
			userNameAndBalance = null;
			clickQueryPhoneNumberBalance();
			break;
		}
	}

    /**
     * 初始化面值动态Gridview
     */
    private void initGridView() {

		// Clearing first lets a repeat call rebuild the nine tiles instead of appending a second
		// set.
		if(parValueItemCollection != null && parValueItemCollection.size()>0){
			parValueItemCollection.clear();
		}
		//解析封装数据
		for(int i = 0; i < parValueCollection.length; i++){
			Map<String,Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemText", parValueCollection[i]+"元");
			// A null status marks the tile as not yet queried, which the click listener reports as
			// paused.
			tempMap.put("itemStatus", null);
			parValueItemCollection.add(tempMap);
		}
		
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
		// The listener belongs to the GridView, so it stays in place when later code swaps in a
		// new adapter.
		parValueGridview.setOnItemClickListener(new GridviewListener());
    	
    }

    /**
     * 固话号码变化触发事件
     */
	private void phoneNumberChanged(){
        //点击删除或者用户动态图标
        ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            //动态改变光标位置
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end after each change, including after programmatic
                // setText calls.
                etPhoneNumber.setSelection(s.length());
                // 没有号码时显示用户动态图标
                if (s.length() == 0 ){
                	ivDeleteOrUserIcon.setImageResource(R.drawable.fix_phone1);
                    ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }else{
                	ivDeleteOrUserIcon.setImageResource(R.drawable.delete1);
                    ivDeleteOrUserIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	etPhoneNumber.setText("");
                            //清除所属地信息
                            tvPhoneAddress.setText("");
                            tvPhoneBalance.setText("");
                            //清除网格面值选择状态
                            gridParValueAdapter.setSeclection(-1);
                            //更新网格的显示状态
                            gridParValueAdapter.notifyDataSetChanged();
                        }
                    });
                }
                //剩余位数
                int  remaining = FIX_PHONE_NUMBER_LENGTH - etPhoneNumber.getText().length();


                // At 11 or more characters (remaining 2 or less). Each further character, such as
                // the 12th and 13th, starts another area lookup, and the stale check in its
                // callback drops the older replies.
                if(remaining <= 2) {
                    tvPhoneBalanceClick.setEnabled(true);
                    asyncInputQuery(s);
                    flag = 0;

                }
                // Together these mean 0 to 10 characters (remaining 3 to 13). The number is
                // incomplete, so the shown area, the balance and the stored number are cleared and
                // the balance link is disabled.
                if(remaining <= FIX_PHONE_NUMBER_LENGTH && remaining !=0 && remaining>2) {
                    tvPhoneAddress.setText("");
                    tvPhoneBalance.setVisibility(View.GONE);
                    etFixPhoneNumbertTrim ="";
                    tvPhoneBalanceClick.setEnabled(false);
                    if(flag == 0){
                        // Drops the selection and the old statuses; the new number's price query
                        // sets them again.
                        defaultGridView();
                    }
                }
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
     * Keeps the typed number for the request, its stale check and the submit step. It then hides
     * the keyboard and starts the area lookup, turning any thrown error into a toast.
     */
    protected void asyncInputQuery(CharSequence s) {
        etFixPhoneNumbertTrim = s.toString();
        if (LangUtil.isBlank(etFixPhoneNumbertTrim)) {
        	Util.showMsg(mContext, "固话号码格式不正确，请核实");
        } else {
        	// 隐藏输入软键盘
        	IMEUtil.hideIME(mContext, view);
    		try {
    			queryPhoneNumberArea();
    		} catch (Exception e) {
    			e.printStackTrace();
    			Util.showMsg(mContext, "查询号码区域失败");
    		}
        }
    }
    
    /**
     * Encrypts {"phoneNumber": number} and posts it with the operator id. On success it fills the
     * area codes and names, sets productCarrierCode from the carrier label and chains into the
     * price query. If the payload can't be built, it toasts and no request is sent.
     */
    private void queryPhoneNumberArea() throws JSONException {
        //调用接口时候需要填入的参数
        String transferData = null;
        try {
            Map<String,Object> dataMap = new HashMap<String, Object>();
            dataMap.put("phoneNumber", etFixPhoneNumbertTrim);
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
        } catch (Exception e1) {
            e1.printStackTrace();
            Util.showMsg(mContext, "系统处理出现异常，请重试！");
            return;
        }
        if(transferData == null){
            Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
            return;
        }
        // 180000 ms connection timeout, 10000 ms cache expiry and the app-wide cookie store; the
        // price and balance queries use the same setup.
        http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(10000);
		http.configCookieStore(AppConfig.COOKIE_STORE);

        RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		// Captures the number this request is for, so the reply can be checked against the field's
		// current number.
		final String number = etFixPhoneNumbertTrim;
        http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryFixPhoneNumberAreaUri,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Util.showMsg(mContext, "网络连接不稳定，请检查!");
                        LogUtil.e("固话归属地查询---网络请求失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An answer for a number typed over since then is dropped; the lookup for the new one answers.
                        if (!number.equals(etFixPhoneNumbertTrim)) {
                        	return;
                        }
                        LogUtil.e("【固话归属地查询=请求成功】" + responseInfo.result);
                		try {
                            // The reply's "data" field holds the encrypted payload; a null decrypt
                            // result is reported as corrupt data.
                            String result = JSON.parseObject(responseInfo.result).getString("data");
                			result = AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim);
                            LogUtil.e("【手机相关信息==】"+result);
                            if (result == null) {
                                Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
                            } else {
                                JSONObject jsonResult = JSON.parseObject(result);
                                LogUtil.e("【固话相关信息==】"+jsonResult);
                                // A reply without "status" unboxes null here and throws, and the
                                // catch below reports it.
                                if(!jsonResult.getBoolean("status")){
                                    Util.showMsg(mContext, "归属地获取失败");
                                    LogUtil.e("固话号码有误"+jsonResult.getString("externalMessage"));
                                }else{
                                	areaProvinceCode = jsonResult.getJSONObject("result").getString("areaProvinceCode");
                                	areaCityCode = jsonResult.getJSONObject("result").getString("areaCityCode");
                                	areaProvinceName = jsonResult.getJSONObject("result").getString("areaProvinceName");
                                	areaCityName = jsonResult.getJSONObject("result").getString("areaCityName");
                                	
                                	// Maps the carrier label to the server's code: 电信 gives 1, 移动
                                	// gives 2 and 联通 gives 3. Any other label leaves
                                	// productCarrierCode at its earlier value, null before the
                                	// first match.
                                	if(tvCarrier.getText().toString().equals("电信")){
                                		productCarrierCode = "1";
                                	}else if(tvCarrier.getText().toString().equals("移动")){
                                		productCarrierCode = "2";
                                	}else if(tvCarrier.getText().toString().equals("联通")){
                                		productCarrierCode = "3";
                                	}
                                    LogUtil.e("固话归属地编码===="+productCarrierCode);
                                	
                                	tvPhoneAddress.setText(areaProvinceName+" "+areaCityName);
                                	//查询动态面值
                                	queryParValueGrid();
                                }
                            }
                		} catch (Exception e) {
                			e.printStackTrace();
                            Util.showMsg(mContext, "验证信息失败，请重试");
                		}
                		
                    }

                });
    }

    /**
     * Posts the area codes, the carrier code and the fixed product code, then redraws the grid
     * from the returned list. The reply decides between changeGridView (a list came back) and
     * faileDaultGridView (no list).
     */
    private void queryParValueGrid() throws Exception {
		//面值查询请求参数
		Map<String,Object> dataMap = new HashMap<String, Object>();
		dataMap.put("productProvinceCode", areaProvinceCode);
		dataMap.put("productCityCode", areaCityCode);
		dataMap.put("productCarrierCode", productCarrierCode);
		dataMap.put("carrierProductCode",carrierProductCode);
		// Sent as an empty string rather than left out of the request.
		dataMap.put("carrierSubProductCode", "");
		
		String transferData;
		try {
            transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
        } catch (Exception e1) {
            e1.printStackTrace();
            Util.showMsg(mContext, "系统处理出现异常，请重试！");
            return;
        }
        if(transferData == null){
            Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
            return;
        }
        http = new HttpUtils(180000);
		http.configCurrentHttpCacheExpiry(10000);
		http.configCookieStore(AppConfig.COOKIE_STORE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", transferData);
		params.addBodyParameter("id", operateId);
		
		http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneProdectPriceUri,
            params,
            new RequestCallBack<String>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Util.showMsg(mContext, "网络连接不稳定，请检查!");
                    LogUtil.e("固话面值查询---网络请求失败");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                	try {
                            String result = JSON.parseObject(responseInfo.result).getString("data");
                            JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim));
                            LogUtil.e("【固话查询面值结果】"+jsonResult.getString("result"));
                            JSONArray jsonArray = jsonResult.getJSONArray("result");
                            // No "result" array means no products for this area and carrier, so
                            // every tile is switched off and fareDataFlag goes to 0.
                            if(jsonArray == null){
                            	faileDaultGridView();
                            	return;
                            }else{
                            	//控制充值面值动态显示状态
                            	changeGridView(jsonArray);
                            }
            		} catch (Exception e) {
            			e.printStackTrace();
                        Util.showMsg(mContext, "查询面值失败，请重试");
            		}
             }
        });
	}

    /**
     * 设置动态面值网格
     * @param saleingParValueArray 正在售卖的面值数组
     */
	private void changeGridView(JSONArray saleingParValueArray) {
		// Marks that a product list exists and drops any earlier choice, since the values on sale
		// may differ for the new area.
		fareDataFlag = 1;
		selectedParValue ="";
		Map<Integer,Boolean> itemStatusMap = new HashMap<Integer,Boolean>();
		if(itemIds != null){
			itemIds.clear();
			itemIds = null;
		}
        // A fresh map each time, so ids from an earlier area never linger.
        itemIds= new HashMap<>();
		for(int j = 0; j <saleingParValueArray.size();j++){
			//解析正在销售的面值
			JSONObject json = saleingParValueArray.getJSONObject(j);
			// Keys by int so the values match the grid's Integer itemValue; a productParValue that
			// is not a plain integer makes parseInt throw, and the caller's catch reports it.
			itemStatusMap.put(Integer.parseInt(json.getString("productParValue")), true);
            String itemId=json.getString("id");
            LogUtil.e("返回充值套餐信息：value:"+json.getString("productParValue")+"==itemId:"+itemId);
            itemIds.put(json.getString("productParValue"), itemId);
		}
		for(int i = 0; i < parValueItemCollection.size(); i ++){
			Map tempMap = parValueItemCollection.get(i);
			int tempParValue = Integer.valueOf(tempMap.get("itemValue").toString());
            LogUtil.e("充值面值tempParValue=="+tempParValue);
			// For example, a reply listing 50 and 100 sets those two tiles to true and the other
			// seven to false, and itemIds becomes {"50": id, "100": id}.
			if(itemStatusMap.containsKey(tempParValue)){
				tempMap.put("itemStatus", true);
				parValueItemCollection.set(i, tempMap);
			}else{
				tempMap.put("itemStatus", false);
				parValueItemCollection.set(i, tempMap);
			}
		}
		//设置动态数据到网格
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}
    /**
     * 设置默认面值网格
     * 不属于动态显示状态
     */
	public void defaultGridView(){
		// The statuses go back to null (not yet queried), as initGridView sets them, and the
		// selection is cleared. fareDataFlag and itemIds keep their current values.
		selectedParValue ="";
		// parValueItemCollection is built from parValueCollection, so both hold nine entries and
		// the indexes line up.
		for(int i = 0; i < parValueCollection.length; i ++){
			Map tempMap = parValueItemCollection.get(i);
			tempMap.put("itemStatus", null);
			parValueItemCollection.set(i, tempMap);
		}
		//设置动态数据到网格
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
	}
    /**
     * 面值网格点击事件
     */
    class GridviewListener implements AdapterView.OnItemClickListener {

        /**
         * Accepts a tap only when the field has 11 or more characters and an area is shown,
         * meaning a lookup for this number succeeded. A tap before that is ignored without a
         * message.
         */
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        	//号码为空，直接返回
        	if(LangUtil.isBlank(etPhoneNumber.getText().toString())){
        		return;
        	}
        	//如果电话号码位数不够11位，则没地区选择面值，直接返回
        	if(etPhoneNumber.getText().toString().length() < 11){
        		LogUtil.e("号码格式位数不足11位");
        		return;
        	}
        	//如果归属地为空，则表示没有查询电话号码，选择面值为空
        	if(LangUtil.isBlank(tvPhoneAddress.getText().toString())){
        		return;
        	}
        	
        	Map itemMap = (Map) adapter.getItemAtPosition(position);
        	
        	//判断是否有产品面值状态
        	if(itemMap.containsKey("itemStatus") && !LangUtil.isBlank(itemMap.get("itemStatus")) ){
        		
            	boolean itemStatus = Boolean.parseBoolean(itemMap.get("itemStatus").toString());
            	if(!itemStatus){
                	Util.showMsg(mContext, itemMap.get("itemValue").toString()+"元面额已售完");
                	return;
                }else{
                	selectedParValue = itemMap.get("itemValue").toString();
                    // Looks up the id with the tile's value as a string, e.g. "50"; this finds it
                    // when the server wrote the value the same way.
                    productId=itemIds.get(selectedParValue);
                    //点击后刷新GridView
                    gridParValueAdapter.setSeclection(position);
                    gridParValueAdapter.notifyDataSetChanged();
                    LogUtil.e("固话面值选中详情\n面值："+selectedParValue+"\n产品id:"+productId
                            +"\n总共的产品数："+itemIds.size());
                }
        	}else{
        		Util.showMsg(mContext, itemMap.get("itemValue").toString()+"元面额暂停销售");
        		return;
        	}
        }
    }

    /**
     * Builds the carrier dialog once. OK stores the chosen index and posts message 1, so the label
     * and field are reset by the handler.
     */
    private void initDialog(boolean[] booleans) {
        mSingleChoiceDialog = new SingleChoiceDialog(getActivity(), mSingleDataList, 1);
        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selItem = mSingleChoiceDialog.getSelectItem();
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    } 

    /**
     * Checks the inputs in order and opens the order detail screen only when a number, its area
     * and a selected value are all present.
     */
    private void submitData() {
    	if(LangUtil.isBlank(etPhoneNumber.getText().toString())){
    		Util.showMsg(mContext, "请输入充值号码");
    		return;
    	}
    	// A blank area means no lookup has succeeded for this number, so it stops without a toast.
    	if(LangUtil.isBlank(tvPhoneAddress.getText().toString())){
            LogUtil.e("归属地信息有误");
    		return;
    	}

    	//如果归属地信息不为空 并且输入的号码位数超过10位，并且充值面值为空，并且 面值对应表状态为不可用 ，则记录无有效面值
    	if(etPhoneNumber.getText().toString().length() > 10 && LangUtil.isBlank(selectedParValue) && fareDataFlag == 0 && LangUtil.isNotBlank(tvPhoneAddress.getText().toString())){
    		LogUtil.e("无有效充值面额");
    		return;
    	}
    	//如果归属地信息不为空 并且输入的号码位数超过10位，并且充值面值为空，并且 面值对应表状态为可用 ，则提示请选择面值
    	if(etPhoneNumber.getText().toString().length() > 10 && LangUtil.isBlank(selectedParValue) && fareDataFlag == 1 && LangUtil.isNotBlank(tvPhoneAddress.getText().toString())){
    		Util.showMsg(mContext, "请选择充值面额");
            LogUtil.e("请选择充值面额");
    		return;
    	}

        // PHONE_NUMBER is the number last sent to the area lookup. An area is shown only while
        // that number matches the field, since edits down to 10 characters blank it and longer
        // edits start a new lookup. type "2" and the two codes tell the order screen what is being
        // recharged.
        Intent intent = new Intent(mContext, OrderRechargeTelephoneDetailActivity.class);
        intent.putExtra("PHONE_NUMBER", etFixPhoneNumbertTrim);
        intent.putExtra("RECHARGE_PAR_VALUE", selectedParValue);
        intent.putExtra("productCarrierCode", productCarrierCode);
        intent.putExtra("carrierProductCode", carrierProductCode);
        intent.putExtra("fixPhoneAddress", tvPhoneAddress.getText().toString());
        intent.putExtra("productId",productId);
        intent.putExtra("type", "2");
        LogUtil.e("固话充值提交\n充值号码："+etFixPhoneNumbertTrim+"\n充值金额："+selectedParValue+"\n话费充值类型编码："+carrierProductCode+ "\n运营商编码:"+ productCarrierCode );

        startActivity(intent);
    }

    private void showCrashSingleChoiceDialog() {
        mSingleChoiceDialog.show();
    }
    
    /**
     * 查询固话号码余额
     */
    private void clickQueryPhoneNumberBalance() {
        if (etPhoneNumber.getText().toString().length() == 0){
            Util.showMsg(mContext, "请输入正确的号码");
        } else if (etPhoneNumber.getText().toString().length() < 11) {
            LogUtil.e("固话号码位数不足11位");
        } else {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("phoneNumber", etFixPhoneNumbertTrim);
            dataMap.put("productCarrierCode", productCarrierCode);
            dataMap.put("carrierProductCode", carrierProductCode);
            LogUtil.e("固话余额查询参数：\n etFixPhoneNumbertTrim:" + etFixPhoneNumbertTrim
                    + "\nproductCarrierCode:" + productCarrierCode
                    + "\ncarrierProductCode:" + carrierProductCode);
            String transferData = null;
            try {
                // Encrypted with the same keys as the area lookup. productCarrierCode comes from
                // the last successful area reply and is null if none has arrived.
                transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
            } catch (Exception e1) {
                e1.printStackTrace();
                Util.showMsg(mContext, "系统处理出现异常,请重试！");
                return;
            }
            if (transferData == null) {
                Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
            } else {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setCanceledOnTouchOutside(false);
                http = new HttpUtils(180000);
                http.configCurrentHttpCacheExpiry(10000);
                http.configCookieStore(AppConfig.COOKIE_STORE);
                RequestParams params = new RequestParams();
                params.addBodyParameter("data", transferData);
                params.addBodyParameter("id", operateId);
                http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryPhoneNumberBalanceUri,
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                progressDialog.setMessage("查询号码余额中...");
                                progressDialog.show();
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                progressDialog.dismiss();
                                Util.showMsg(mContext, "网络连接不稳定，请重试!");
                                LogUtil.e("固话余额查询---网络请求失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                progressDialog.dismiss();
                                try {
                                    String result = JSON.parseObject(responseInfo.result).getString("data");
                                    JSONObject jsonResult = JSON.parseObject(AppEncryptUtil.decryptResponseData(result, encryptKeyTrim, signKeyTrim));
                                    LogUtil.e("【固话查询jsonResult==】" + jsonResult);
                                    // A failed status shows the server's externalMessage text.
                                    if (!jsonResult.getBoolean("status")) {
                                        progressDialog.dismiss();
                                        Util.showMsg(mContext, jsonResult.getString("externalMessage"));
                                    } else {
                                        JSONObject jsonResultBalance = jsonResult.getJSONObject("result");
                                        LogUtil.e("服务器端返回的结果进行解密后，截取result字段 ——>"+jsonResultBalance);
                                        if (jsonResultBalance == null) {
                                            Util.showMsg(mContext, "系统数据被破坏,请打开应用！");
                                        } else {
                                            userNameAndBalance = jsonResultBalance.getString("userNameAndBalance");
                                            tvPhoneBalance.setText("");
                                            if (LangUtil.isNotBlank(userNameAndBalance)) {
                                                // Masks the name before the colon, trying the
                                                // full-width colon and then the ASCII one. For
                                                // example, "ABC：12.50" shows as "A**：12.50"; with no
                                                // colon, or one at index 0, the text is shown as it
                                                // is.
                                                int index = userNameAndBalance.indexOf("：");
                                                if (index <= 0) {
                                                    index = userNameAndBalance.indexOf(":");
                                                }
                                                if (index > 0) {
                                                    tvPhoneBalance.setText(userNameAndBalance.substring(0, 1) + "**" + userNameAndBalance.substring(index, userNameAndBalance.length()));
                                                } else {
                                                    tvPhoneBalance.setText(userNameAndBalance);
                                                }
                                            }
                                            tvPhoneBalance.setVisibility(View.VISIBLE);
                                            // Cleared after display so the next query starts
                                            // without the old value.
                                            userNameAndBalance = null;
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
    }
    /**
     * Used when the price reply has no list: it rebuilds the nine tiles with status false, clears
     * the choice and sets fareDataFlag to 0. A tap on any tile then reports the value as sold out,
     * and submitData stops silently.
     */
    private void faileDaultGridView() {
    	fareDataFlag = 0;
    	selectedParValue ="";
		if(parValueItemCollection != null && parValueItemCollection.size()>0){
			parValueItemCollection.clear();
		}
		//解析封装数据
		for(int i = 0; i < parValueCollection.length; i++){
			Map<String,Object> tempMap = new HashMap<String, Object>();
			tempMap.put("itemValue", parValueCollection[i]);
			tempMap.put("itemText", parValueCollection[i]+"元");
			tempMap.put("itemStatus", false);
			parValueItemCollection.add(tempMap);
		}
		
		gridParValueAdapter = new GridParValueAdapter(mContext, parValueItemCollection);
		parValueGridview.setAdapter(gridParValueAdapter);
		parValueGridview.setOnItemClickListener(new GridviewListener());
    	
	}
}
