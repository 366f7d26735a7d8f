/*
 * Shows one month's order totals. At view creation it reads the login id and key material from
 * shared preferences, sets the labels to the current month and runs a query. The chosen year and
 * month are kept only as the text of tvYear and tvMonth, which queryAllOrderDetailInMonth reads
 * back to build a first-day-to-last-day range. Pull-to-refresh and a confirmed choice in the
 * ActionSheet picker both go through postServer, which blanks the figures and then posts the
 * encrypted query. The decrypted reply fills the overall totals and the communication tile, and
 * any failure falls back to zero figures.
 */
package com.velnezo.newversion.home.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.interfaces.UpdateDateCallBack;
import com.velnezo.newversion.order.detail.activity.CommunicationOrderDetailActivity;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.order.timechoose.ActionSheet;
import com.velnezo.newversion.refresh.PullToRefreshLayout;
import com.velnezo.newversion.view.MonthOrderCountView;
import com.velnezo.newversion.view.ProgressDialogDIY;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the month picker and the communication tile, as the picker's
 * selection and cancel listener, and as the display callback registered with
 * OrderDataDetailUpdateService.
 */
public class HomeVelnezoOrderFragment extends Fragment implements View.OnClickListener,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener, UpdateDateCallBack
{
	private View view;
	private TextView orderTitle;
	private MonthOrderCountView mobileOrder;//通讯
	private MonthOrderCountView lifeRechargeOrder;//生活缴费
	private MonthOrderCountView onlineRechargeOrder;//网络充值
	private MonthOrderCountView creditCardOrder;//信用卡还款
	private MonthOrderCountView rechargeCardOrder;//充值卡
	private MonthOrderCountView  businessTripOrder;//商旅服务
	private MonthOrderCountView  businessTransactOrder;//业务办理
	private TextView tvAllOrderMoney;
	private TextView tvAllOrderCount;
	private String countMoney;
	private int countNum;
	private int countNum1;
	//时间选择器
	private LinearLayout yearMonthChoose;
	private LinearLayout layout_titlebar_left;
	private LinearLayout layout_titlebar_right;
	
	private Context mContext;
	
	private String serverUrl;
	private String processQueryFareUri;
	private String processQueryAllOrderDetail;
	private SharedPreferences sp;
	
	//年月选择
	private TextView tvYear;
	private TextView tvMonth;
	private PopupWindow dataPopupWindow;
	private int day;
	private double parseDoubleMoney;
	private double parseDoubleMoney1;
	private PullToRefreshLayout refreshLayout;
	
	
	/**
	 * Read once in onCreateView and null when the preference is missing; the two keys encrypt each
	 * request and decrypt each reply, and operateId is sent as the "id" body parameter.
	 */
	private String operateId,encryptKeyTrim,signKeyTrim;
	private ProgressDialogDIY progress;
	private HttpUtils http;
	
    /**
     * Stays 0 until the first query ends in any way, then stays 1; in the success,
     * encryption-failure and parse-failure paths refreshFinish is called only when it is already
     * 1, so the first load started by initData does not end a refresh.
     */
    private int flag=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_home_order, container, false);
		
		((PullToRefreshLayout)view.findViewById(R.id.refresh_view)).setOnRefreshListener(new MyListeners());
		
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new MyListeners());
		
		mContext=getActivity();
		// Registers this fragment as the service's display callback; updateOrderList below only
		// logs.
		OrderDataDetailUpdateService.setUpdateDisplayState(this);
		// Keys are read only here, so a later change to these preferences is not seen until the
		// view is created again.
		sp=mContext.getSharedPreferences( "SHARED_PREFERENCES_VISIT_KEYS", Context.MODE_PRIVATE);
		operateId=sp.getString(AppConfig.KEY_LOGIN_ID, null);
		encryptKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_DES_PRIVATE_DATA, null);
		signKeyTrim = sp.getString(AppConfig.KEY_TRANSFER_VALIDATE_DATA, null);
		
		// initView must run first, because initData writes tvYear and tvMonth and postServer's
		// cleanData writes to the tiles.
		initView();
		initData();
		return view;
	}
	
	/**
	 * A pull re-queries the month shown in the labels; loading more does nothing.
	 */
	class MyListeners implements PullToRefreshLayout.OnRefreshListener
	{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			postServer();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			
		}
		
	}
	
	private void initData()
	{
		Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;
        day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // These labels hold the selected period, for example "3月" for March, and are parsed back
        // by splitting on 年 and 月 when each query is built.
        tvYear.setText(year+"年");
        tvMonth.setText(month+"月");
        postServer();
	};
	
	
	
	/**
	 * Starts OrderDataDetailUpdateService, whose callback target is this fragment.
	 */
	private void noticeMain()
	{
		Intent intent = new Intent(mContext,OrderDataDetailUpdateService.class);
		getActivity().startService(intent);
	}
	
	
	
	private void postServer()
	{
		// Blanking first keeps the previous month's figures from showing while the new query runs.
		cleanData();
        queryAllOrderDetailInMonth();
	}
	
	private void initView()
	{
		layout_titlebar_left=(LinearLayout) view.findViewById(R.id.layout_titlebar_left);
		layout_titlebar_left.setVisibility(View.GONE);
		
		layout_titlebar_right=(LinearLayout) view.findViewById(R.id.layout_titlebar_right);
		layout_titlebar_right.setVisibility(View.VISIBLE);
		
		orderTitle=(TextView) view.findViewById(R.id.tvTitle);
	    orderTitle.setText("月订单");
	    
	    tvAllOrderMoney=(TextView) view.findViewById(R.id.tv_all_order_money);
	    tvAllOrderCount=(TextView) view.findViewById(R.id.tv_all_order_count);
	    tvYear=(TextView) view.findViewById(R.id.tv_year);
	    tvMonth=(TextView) view.findViewById(R.id.tv_month);
	    
	    serverUrl=getString(R.string.server_url);
	    processQueryFareUri=getString(R.string.process_order_phone_fare_count_uri);
	    processQueryAllOrderDetail=getString(R.string.process_all_order_count_detail_uri);
	    mobileOrder=(MonthOrderCountView) view.findViewById(R.id.mobile_order_month);
	    mobileOrder.setDesc("通讯");
	    mobileOrder.setLogo(R.drawable.mobile_recharge);
	    mobileOrder.setOnClickListener(this);
	    
	    lifeRechargeOrder=(MonthOrderCountView) view.findViewById(R.id.life_recharge_order_month);
	    lifeRechargeOrder.setDesc("生活缴费");
	    lifeRechargeOrder.setLogo(R.drawable.life_pay_gray1);
	    lifeRechargeOrder.setFontColor();
	    
	    onlineRechargeOrder=(MonthOrderCountView) view.findViewById(R.id.online_recharge_order_month);
	    onlineRechargeOrder.setDesc("网络充值");
	    onlineRechargeOrder.setLogo(R.drawable.data_flow);
	    
	    creditCardOrder=(MonthOrderCountView) view.findViewById(R.id.credit_card_order_month);
	    creditCardOrder.setDesc("信用卡还款");
	    creditCardOrder.setLogo(R.drawable.credit_card_payback_gray);
	    creditCardOrder.setFontColor();
	    
	    rechargeCardOrder=(MonthOrderCountView) view.findViewById(R.id.recharge_card_order_month);
	    rechargeCardOrder.setDesc("充值卡");
	    rechargeCardOrder.setLogo(R.drawable.phone_fare_card);
	    
	    businessTripOrder=(MonthOrderCountView) view.findViewById(R.id.business_trip_order_month);
	    businessTripOrder.setDesc("商旅服务");
	    businessTripOrder.setLogo(R.drawable.plane);
	    
	    businessTransactOrder=(MonthOrderCountView) view.findViewById(R.id.business_transact_order_month);
	    businessTransactOrder.setDesc("业务办理");
	    businessTransactOrder.setLogo(R.drawable.business_management_gray);
	    businessTransactOrder.setFontColor();
	    
	    yearMonthChoose=(LinearLayout) view.findViewById(R.id.year_month_choose);
	    yearMonthChoose.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		//年月选择器
		  case R.id.year_month_choose:
			 // This fragment is passed as both the selection listener and the cancel listener, so
			 // the outcome comes back through onClick(int) or onCancel.
			 dataPopupWindow = ActionSheet.showPopupWindow(mContext,this,this,2);
			 dataPopupWindow.showAtLocation((View) this.view.findViewById(R.id.year_month_choose), Gravity.BOTTOM, 0, 0);
			 break;
			 
		   // Only the communication tile has a click listener, so it is the only tile that opens a
		   // detail screen.
		   case R.id.mobile_order_month: //通讯
			   Intent intent=new Intent(getActivity(),CommunicationOrderDetailActivity.class);
			   startActivity(intent);
			   break;
		}
	}

	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		dialog.dismiss();
	}

	@Override
	public void onClick(int whichButton) 
	{
		switch(whichButton)
		{
		  case 0:
			  // ActionSheet.flag is static state on the picker. With 1 the full date is only
			  // shown. With 2 the year-month is shown and message 1 is posted, so the labels are
			  // updated and the query runs from the handler.
			  if(ActionSheet.flag==1)
			  {
				 Util.showMsg(getActivity(), ActionSheet.getYearMonthDay());
				 
			  }
			  else if(ActionSheet.flag==2)
			  {
				  Util.showMsg(getActivity(), ActionSheet.getYearMonth());
				  Message msg=Message.obtain();
				  msg.what=1;
				  handler.sendMessage(msg);
			  }
			  break;
		}
		
	}

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			
			  case 1:
				  // The picker's value is split on "-" into year and month; the month goes into
				  // the label unpadded and is padded later by the query.
				  String[] split = ActionSheet.getYearMonth().split("-");
				  tvYear.setText(split[0]+"年");
				  tvMonth.setText(split[1]+"月");
				  postServer();
				  break;
			}
		}
	};
	
	
	//月订单数据查询
	private void queryAllOrderDetailInMonth()
	{
		LogUtil.e("订单管理----进入！");
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String[] splitYear = tvYear.getText().toString().split("年");
		String[] splitMonth = tvMonth.getText().toString().split("月");
		LogUtil.e("月份"+splitMonth[0]);
		String month="";
		// Pads single-digit months for the date strings: "3" becomes "03", and "03" parses to 3
		// and also becomes "03", while "12" is kept as is. A label without a number makes parseInt
		// throw.
		if(Integer.parseInt(splitMonth[0])<10)
		{
			month="0"+Integer.parseInt(splitMonth[0]);
		}
		else
		{
			month=splitMonth[0];
		}
		// The last day of the month from Util.getMaxDay becomes the end of the range; for example,
		// year Y, month "02" and 28 days give "Y-02-01 00:00:00" to "Y-02-28 23:59:59".
		int days=Util.getMaxDay(Integer.parseInt(splitYear[0]),Integer.parseInt(month));
		dataMap.put("page_query_startTime", splitYear[0]+"-"+month+"-01 00:00:00");
		dataMap.put("page_query_endTime",splitYear[0]+"-"+month+"-"+days+" 23:59:59");
		LogUtil.e(splitYear[0]+"年"+month+"月,天数:"+days);
		String transferData;
		try 
		{
			// The JSON of the range map is encrypted with the stored keys; if that throws or
			// returns null, a message is shown and no request is sent.
			transferData = AppEncryptUtil.encryptRequestData(JSON.toJSONString(dataMap), encryptKeyTrim, signKeyTrim);
		} 
		catch (Exception e1)
		{
			e1.printStackTrace();
			Util.showMsg(mContext, "系统处理出现异常，请重试！");
			if(flag==1)
			{
				refreshLayout.refreshFinish(1);
			}
			flag=1;
			return;
		}
		if(transferData==null)
		{
			Util.showMsg(mContext,"系统数据被破坏,请打开应用！");
			if(flag==1)
			{
				refreshLayout.refreshFinish(1);
			}
			flag=1;
			return;
		}
		progress = new ProgressDialogDIY(mContext, "");
		progress.setCanceledOnTouchOutside(false);
		// The constructor value is in milliseconds, so 180000 is the 180 seconds in the note; the
		// shared AppConfig cookie store sends the session cookies with the request.
		http = new HttpUtils(180000);// 连接超时为180秒
        http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存10秒
        http.configCookieStore(AppConfig.COOKIE_STORE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("data", transferData);
        params.addBodyParameter("id", operateId);
        http.send(HttpRequest.HttpMethod.POST, serverUrl + processQueryAllOrderDetail, params,
               new RequestCallBack<String>() 
               {
        	        @Override
					public void onStart() 
					{
						progress.show(); 
					}
        	       
        	        @Override
        			public void onLoading(long total, long current, boolean isUploading) 
        			{
				           
        			}
					
					@Override
					public void onFailure(HttpException arg0, String msg) 
					{
						LogUtil.d(msg);
						progress.dismiss();
						Util.showMsg(mContext, "网络连接不稳定，请检查!");
						refreshLayout.refreshFinish(1);
						flag=1;
						failDefaultData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtil.e("订单管理----请求成功！");
						progress.dismiss();
						try
						{
							// The reply's "data" field holds the encrypted payload, which is
							// decrypted and then parsed; a missing "status" makes the Boolean
							// unboxing throw, and the catch below then shows zeros.
							String result = JSON.parseObject(responseInfo.result).getString("data");
							result = AppEncryptUtil.decryptResponseData(result,encryptKeyTrim, signKeyTrim);
							LogUtil.e("订单解密后的数据==="+result);
							JSONObject jsonResult = JSON.parseObject(result);
							Boolean queryFlag = jsonResult.getBoolean("status");
							if (!queryFlag)
							{
								Util.showMsg(mContext, jsonResult.getString("externalMessage"));
								// flag is always 0 or 1 here, so a server-reported failure always
								// ends the refresh as failed.
								if(flag==0||flag==1)
								{
									refreshLayout.refreshFinish(1);
								}
								flag=1;
								failDefaultData();
							}
							else 
							{
								JSONObject jsonObject=jsonResult.getJSONObject("result");
								// getIntValue yields 0 when a count is missing.
								int countNums=jsonObject.getIntValue("totalTimes");
								Double sumMoney=jsonObject.getDouble("totalVolume");
								
								Double communicationMoney=jsonObject.getDouble("mobileVolume");
								int communicationCount=jsonObject.getIntValue("mobileTimes");
								
								Double lifeMoney=jsonObject.getDouble("lifeVolume");
								int lifeCount=jsonObject.getIntValue("lifeTimes");
								
								LogUtil.e("总笔数："+countNums+"\n总金额:"+sumMoney+"\n通讯笔数:"+communicationCount+"\n通讯金额:"+communicationMoney+"\n生活类笔数:"+lifeCount+"\n生活类金额:"+lifeMoney);
								// Two decimals in the default locale, so 1234.5 becomes "1234.50".
								String allMoney=String.format("%.2f", sumMoney);
								String communicationMoneyTrim=String.format("%.2f", communicationMoney);
								String.format("%.2f", lifeMoney);
								tvAllOrderMoney.setText(allMoney+"");
								tvAllOrderCount.setText(countNums+"");
								
								// Only the communication tile gets figures; the life-payment
								// values read above go only to the log.
								mobileOrder.setOrderMoney("交易金额:"+communicationMoneyTrim);
								mobileOrder.setOrderCount("交易笔数:"+communicationCount);
								
								if(flag==1)
								{
									// 0 ends the refresh as success, while the failure paths pass
									// 1.
									refreshLayout.refreshFinish(0);
								}
								flag=1;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							Util.showMsg(mContext, "查询订单失败，请重试");
							if(flag==1)
							{
								refreshLayout.refreshFinish(1);
							}
							flag=1;
							failDefaultData();
						}
					}
        });
	}
	/**
	 * Strips thousands separators, for example "1,234.50" becomes "1234.50".
	 */
	public String replaceStr(String str)
	{
		return str.replace(",", "");
	}
	
	
	
	/**
	 * Also blanks the life-payment tile, which the success and failure paths never fill again.
	 */
	public void cleanData()
	{
		tvAllOrderMoney.setText("");
		tvAllOrderCount.setText("");
		mobileOrder.setOrderMoney("");
		mobileOrder.setOrderCount("");
		lifeRechargeOrder.setOrderMoney("");
		lifeRechargeOrder.setOrderCount("");
	}
	
	@Override
	public void updateOrderList() 
	{
		// The service callback only logs; it does not re-query.
		LogUtil.e("月订单管理---服务回调");
	}
	
	/**
	 * 查询失败情况下的显示的数据 
	 */
	private void failDefaultData()
	{
		// Resets only the totals and the communication tile, matching the fields that a successful
		// reply fills.
		tvAllOrderMoney.setText("0.00");
		tvAllOrderCount.setText("0");
		mobileOrder.setOrderMoney("交易金额:0.00");
		mobileOrder.setOrderCount("交易笔数:0");
	}
}
