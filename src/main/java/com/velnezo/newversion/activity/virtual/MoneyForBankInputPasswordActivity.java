/*
 * Collects a six-digit payment password on an on-screen number pad, hashes it with MD5 and either
 * hands it to an SMS validation screen or posts an encrypted deposit request. onCreate reads the
 * login id and the encryption and signing keys from shared preferences, initView builds the six
 * digit cells and the keypad, and getData reads the order fields that belong to the given type.
 * currentIndex is the shared cursor between the keypad click handler and the cells. Tapping the
 * finish button runs finishPayMethod, which encrypts the request, sends it and opens
 * BankingSuccessActivity when the decrypted response reports success.
 */
package com.velnezo.newversion.activity.virtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.virtual.rechargeresult.BankingSuccessActivity;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.android.util.encrypt.MD5Coder;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.view.AsteriskPasswordTransformationMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 存款支付时输入密码
 */
public class MoneyForBankInputPasswordActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	/**
	 * Holds the login id and both keys, which are read once in onCreate and reused for the request
	 * and for decrypting its response.
	 */
	private SharedPreferences sp;
	private GridView gridView;
    private RelativeLayout finishPay;
    private ImageView ivCancleOrder;
	private ProgressDialog progressDialog;
	//上送加密及签名秘钥
	private String encryptKeyTrim;
	private String signKeyTrim;
			
	private String serverUrl;
	/**
	 * Chosen inside finishPayMethod from the two URIs by type and appended to serverUrl when the
	 * request is sent.
	 */
	private String payUrl;
	//统一存款
	private String universalBankingPayforUri;
	//离线充值
	private String offlineBankingPayforUri;
	/**
	 * Created anew for each payment attempt with a 180000 ms timeout and the shared cookie store.
	 */
	private HttpUtils http;
	/**
	 * Built by joining the six cells in order, so its length is six only when every cell holds one
	 * digit.
	 */
	private String strPassword;
	
	//用户ID
	private String operatedId;
	//接收的用户信息(type=1统一存款   =2离线充值)
	private String bankName;
	private String customerName;
	private String bankCard;
	private String money;
	private String token;
	private String bankId;
	private String remark;
	private String type;
	private String turnToFlag;//是否需要跳转到短信验证，1需要跳转
	
	//键盘按键
	private ArrayList<Map<String, String>> valueList ;
	//存储输入的密码数字
	private TextView[] tvList ;
	//当前输入的密码位置
	private int currentIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_input_deal_password);
		ExitApplication.getInstance().addActivity(this);
		mContext=this;
		// The keys read here are handed unchanged to both encryptRequestData and
		// decryptResponseData.
		sp = mContext.getSharedPreferences("SHARED_PREFERENCES_VISIT_KEYS", Activity.MODE_PRIVATE);
		//获取保存登陆信息
		operatedId=sp.getString(AppConfig.KEY_LOGIN_ID,null);
		//获取保存的秘钥信息
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		initView();
		getData();
	}
	
	/**
	 * 获取前一个页面传过来的数据
	 */
	private void getData() {
		Intent paramIntent=getIntent();
		type=paramIntent.getStringExtra("type");
		// Type "1" carries turnToFlag, which later decides whether an SMS step comes first. Type
		// "2" carries bankId and remark instead.
		if(type.equals("1")){
			bankName=paramIntent.getStringExtra("bankName");
			customerName=paramIntent.getStringExtra("customerName");
			bankCard=paramIntent.getStringExtra("bankCard");
			money=paramIntent.getStringExtra("money");
			token=paramIntent.getStringExtra("token");
			turnToFlag=paramIntent.getStringExtra("turnToFlag");
			LogUtil.e("通联存款短信验证turnToFlag---------"+turnToFlag);
		}else if(type.equals("2")){
			bankName=paramIntent.getStringExtra("bankName");
			customerName=paramIntent.getStringExtra("customerName");
			bankCard=paramIntent.getStringExtra("bankCard");
			bankId=paramIntent.getStringExtra("bankId");
			money=paramIntent.getStringExtra("money");
			token=paramIntent.getStringExtra("token");
			remark=paramIntent.getStringExtra("remark");
		}
		
	}

	/**
	 * 初始化数据
	 */
	private void initView() { 
		finishPay=(RelativeLayout)findViewById(R.id.finish_pay);
		ivCancleOrder=(ImageView)findViewById(R.id.iv_cancle_order_pay);
		serverUrl=getString(R.string.server_url);
		//统一存款
		universalBankingPayforUri=getString(R.string.process_universal_banking_pay_uri);
		//离线充值
		offlineBankingPayforUri=getString(R.string.process_offline_banking_pay_uri);
		
		// currentIndex is the index of the last filled cell, from -1 when empty up to 5 when all
		// six are filled.
		valueList = new ArrayList<Map<String, String>>();
		//存储输入的密码数字
		tvList = new TextView[6];
		tvList[0] = (TextView) findViewById(R.id.tv_pass1);
		tvList[1] = (TextView) findViewById(R.id.tv_pass2);
		tvList[2] = (TextView) findViewById(R.id.tv_pass3);
		tvList[3] = (TextView) findViewById(R.id.tv_pass4);
		tvList[4] = (TextView) findViewById(R.id.tv_pass5);
		tvList[5] = (TextView) findViewById(R.id.tv_pass6);
		// Each cell gets its own transformation, so typed digits display masked while getText
		// still returns the real digit.
		tvList[0].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[1].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[2].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[3].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[4].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tvList[5].setTransformationMethod(new AsteriskPasswordTransformationMethod());
		gridView = (GridView) findViewById(R.id.gv_keybord);
		ivCancleOrder.setOnClickListener(this);
		finishPay.setOnClickListener(this);
		setView();
	}

	private void setView() {
		// Builds 12 keys at list indexes 0 to 11. Indexes 0 to 8 hold "1" to "9", index 9 is a
		// blank spacer, index 10 holds "0" and index 11 is backspace. The click handler and the
		// adapter both depend on this layout.
		for (int i = 1; i < 13; i++) {
			  Map<String, String> map = new HashMap<String, String>();  
			  if(i<10)
		      map.put("name", String.valueOf(i));
		      else if(i==10)
		      map.put("name", "");
		      else if(i==12)
		      map.put("name", "<<-");
		      else if(i==11)
		      map.put("name", String.valueOf(0));
		      valueList.add(map);
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Position 9 fails both branches, so tapping the spacer does nothing.
				if(position<11 && position != 9){  //点击0~9按钮
					// The cursor is pre-incremented before writing. With three digits entered,
					// currentIndex is 2, so the next digit goes into tvList[3]. Once currentIndex
					// is 5, further digits are ignored.
					if(currentIndex>=-1 && currentIndex<5){
						tvList[++currentIndex].setText(valueList.get(position).get("name"));
					}
				}else {
				      //按下的如果仅仅是删除键并且当前位置不为-1
					if(position == 11 && currentIndex-1>=-1){  //点击退格键
						// Clears the current cell and then moves the cursor back. From 3 it clears
						// tvList[3] and leaves 2. When currentIndex is -1, the condition fails and
						// nothing is cleared.
						tvList[currentIndex--].setText("");
					}
				}
			}
		});
		setOnFinishInput();
	}
	
	/**
	 * Created with the activity instance. mContext, which getView needs to inflate views, is
	 * assigned in onCreate before setView attaches this adapter.
	 */
	BaseAdapter adapter= new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            
            if (convertView == null) {
				
			
                viewHolder = new ViewHolder();  
                // Each inflated key stores its ViewHolder as a tag, so recycled views skip
                // findViewById.
                convertView= View.inflate(mContext, R.layout.gridview_deal_password_item, null);             
                viewHolder.btnKey=(TextView) convertView.findViewById(R.id.btn_keys);    
                convertView.setTag(viewHolder);             
            } else {  
                viewHolder = (ViewHolder) convertView.getTag();  
            }          
            viewHolder.btnKey.setText(valueList.get(position).get("name"));			

            // The spacer and backspace share the delete background, and only the spacer is
            // disabled.
            if(position == 9){             
                 viewHolder.btnKey.setBackgroundResource(R.drawable.selector_key_del);  
                 viewHolder.btnKey.setEnabled(false);
            }  
            if(position == 11 ){  
                 viewHolder.btnKey.setBackgroundResource(R.drawable.selector_key_del);  
            } 
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return valueList.get(position);
		}
		
		@Override
		public int getCount() {
			return valueList.size();
		}
	};
	
	/**
	 * 监听是否结束输入
	 */
	public void setOnFinishInput() {
		
		// Only the sixth cell is watched, so this fires when the last digit is typed or erased.
		tvList[5].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				// Length 1 means a digit was just written. Erasing gives length 0 and leaves
				// strPassword as it was.
				if(text.toString().length() == 1){
				     strPassword = "";
				     for(int i=0 ; i<6; i++){
				    	    strPassword += tvList[i].getText().toString().trim();
				     }
				}
			}
		});
	}

	public final class ViewHolder{  
        public TextView btnKey;  
   }
	
	/**
	 * 完成支付
	 */
	public void finishPayMethod() {
		// The password is rebuilt here from the cells rather than taken from the watcher. Any
		// empty cell aborts with a message before anything is hashed or sent.
		strPassword="";
		for(int i=0 ; i<6; i++){
			if(tvList[i].getText().toString().equals("")){
				Util.showMsg(mContext, "密码格式不正确，请重新输入");
				return;
			}
		    strPassword += tvList[i].getText().toString().trim();
		}
		
		// The dialog is created here but only shown from the request's onStart, so the early
		// returns below never display it.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("支付中...");
		String mdStrPassword;
		try {
			// Only this MD5 digest leaves the screen, whether through the SMS intent or inside the
			// encrypted request.
			mdStrPassword = MD5Coder.md5(strPassword);
		} catch (Exception e2) {
			e2.printStackTrace();
			Util.showMsg(mContext, "加密失败，请重试！");
			return;
		}
		Map<String, Object> dataMap=new HashMap<String, Object>();
		
		  if(type.equals("1")){
			  // With the flag set to "1", no request is sent here. The hashed password and order
			  // fields go to CommonSMSValidateActivity, and this screen closes.
			  if(turnToFlag.equals("1")){//进行短信验证
				   Intent intent=new Intent(this,CommonSMSValidateActivity.class);
				   intent.putExtra("bankName", bankName);
				   intent.putExtra("customerName", customerName);
				   intent.putExtra("bankCard", bankCard);					   
				   intent.putExtra("money", money);
				   intent.putExtra("payPassword", mdStrPassword);
 	               intent.putExtra("token", token);
 	               intent.putExtra("type", "1");
				   startActivity(intent);
				   finish();
				    return;
			   }else {//不进行短信验证，直接支付
				    dataMap.put("bankName", bankName);
					dataMap.put("customerName", customerName);
					dataMap.put("bankCard", bankCard);					   
					dataMap.put("money", money);
					dataMap.put("payPassword", mdStrPassword);
	               dataMap.put("token", token);
	               payUrl=universalBankingPayforUri;
			   }
		  }else if(type.equals("2")){//离线充值支付
		    	// Offline recharge adds bankId and remark to the fields the direct universal
		    	// payment sends.
		    	dataMap.put("bankName", bankName);
		    	dataMap.put("customerName", customerName);
			    dataMap.put("bankCard", bankCard);
			    dataMap.put("bankId", bankId);    
			    dataMap.put("money", money);
			    dataMap.put("remark", remark);
		    	dataMap.put("payPassword", mdStrPassword);
				dataMap.put("token", token); 
				payUrl=offlineBankingPayforUri;
		  }
		 
		String transferData;
		try {
			// The map is serialized to JSON, then encrypted and signed with the two keys from
			// preferences. Any exception here aborts the payment with a message.
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap),
					encryptKeyTrim,signKeyTrim);
		} catch (Exception e1) {
			e1.printStackTrace();
			Util.showMsg(mContext, "系统出现异常，请重试！");
			return;
		}
		
		// A null result is treated as corrupted local data, and no request is sent.
		if (null == transferData) {
			Util.showMsg(mContext, "系统数据被破坏,请打开应用！");

		} else {
			http = new HttpUtils(180000);
			http.configCookieStore(AppConfig.COOKIE_STORE);
			// Cached responses expire after 10 seconds.
			http.configCurrentHttpCacheExpiry(10 * 1000);
			RequestParams params = new RequestParams();
			// The server receives the encrypted payload as "data" and the plain login id as "id".
			params.addBodyParameter("data", transferData);
			params.addBodyParameter("id", operatedId);
			http.send(HttpRequest.HttpMethod.POST, serverUrl + payUrl, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					progressDialog.show();
				}

				@Override
				public void onFailure(HttpException arg0, String str) {
					LogUtil.d(str);
					progressDialog.dismiss();
					finish();
					Util.showMsg(mContext,"支付失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {  
					try {
						progressDialog.dismiss();					
						// The reply is JSON whose "data" field is itself encrypted. It is
						// decrypted with the same keys before "result" and "status" are read.
						String data = JSON.parseObject(responseInfo.result).getString("data");	
						data = AppEncryptUtil.decryptResponseData(data, encryptKeyTrim, signKeyTrim);						
						LogUtil.e("【支付返回data】"+data);
						String resultCode = JSON.parseObject(data).getString("result");
						Boolean status = JSON.parseObject(data).getBoolean("status");//返回状态，true：成功；false：失败
						// A missing status unboxes to a NullPointerException. The catch below
						// turns that into the generic failure message.
						if (status == false) {
							String errorContent = JSON.parseObject(data).getString("externalMessage");
							Util.showMsg(mContext, errorContent);
							finish();
						}else {
							LogUtil.e("【存款成功】==="+resultCode);
							Util.showMsg(mContext, "存款成功");
							// On success, only the amount and type are passed on to the result
							// screen.
							Intent intent=new Intent(mContext,BankingSuccessActivity.class);
							intent.putExtra("money", money);
		                    intent.putExtra("type", type);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						finish();
						Util.showMsg(mContext,"支付失败");
					}
				}
			});
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		// Cancelling closes the screen without sending anything.
		case R.id.iv_cancle_order_pay:
			finish();
			break;
		// Each tap starts a fresh attempt, rebuilding the password, request and HttpUtils
		// instance.
		case R.id.finish_pay:
			finishPayMethod();
			break;

		default:
			break;
		}
	}


}
