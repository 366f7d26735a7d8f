/*
 * Lets the user filter fixed-line (固话) or broadband (宽带) orders by date range, order status,
 * carrier and phone number, then writes the choices into static AppConfig fields and starts
 * OrderDataDetailUpdateService. The "type" intent extra ("2" or "3") fixes the recharge type and
 * fills the carrier list. initDialog builds a single-choice dialog for whichever list matches an
 * array's length. Dialog OK buttons and the date sheet post message codes 1–5 to the handler,
 * which writes the chosen text into the matching TextView, reading the shared selItem for dialog
 * choices. Submit reads those TextViews back, maps their text to codes, and finishes only when the
 * date range validates.
 */
package com.velnezo.newversion.order.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dialogAndData.SingleChoiceDialog;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.app.util.UiUtils;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.order.timechoose.ActionSheet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 固话及宽带订单筛选
 * */
public class FixPhoneAndBroadBandDetailFilterActivity extends Activity implements View.OnClickListener,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
	private String resultFlag;
	private String type;//跳掉时的标识

	private RelativeLayout layout_start_time_choose;//开始日期选择
	private RelativeLayout layout_end_time_choose;//结束日期选择
	private RelativeLayout layout_order_state_choose;//订单状态选择
	private RelativeLayout layout_recharge_type_choose;//充值类型选择
	private RelativeLayout layout_carrier_choose;//运营商选择
	private RelativeLayout submit;
	private ImageView iv_arrow_right1;//箭头指向
	private ImageView iv_arrow_right2;//箭头指向
	
	private TextView OrderCheckTitle;
	private TextView tvStartTime;
	private TextView tVEndTime;
	private TextView tvOrderStatus;
	private TextView tvCarrierChoose;
	private TextView tvNumberDesc;
	private TextView tvTypeState;
	private TextView tvRechargeType;
	private EditText etPhoneNumber;

	/**
	 * The sizes of these three lists (8, 2 and 3) are how initDialog tells them apart, so an edit
	 * that makes two sizes equal would make one initDialog call build two dialogs.
	 */
	private List<String> mOrderStateSingleDataList = new ArrayList<String>();//订单状态链表
	private List<String> mRechargeTypeSingleDataList = new ArrayList<String>();;//充值类型链表
	private List<String> mCarrierChooseSingleDataList = new ArrayList<String>();;//运营商选择链表

	private SingleChoiceDialog mRechargeTypeDialog;//充值类型单选
	private SingleChoiceDialog mOrderStateSingleChoiceDialog;//订单状态单选
	private SingleChoiceDialog mCarrierChooseDialog;//运营商单选

	
	/**
	 * Only its length is used, as the key that makes initDialog rebuild the carrier dialog.
	 */
	private boolean [] booleansCarriers;//运营商选择值

	/**
	 * Index last confirmed in any of the three dialogs; each OK listener writes it just before
	 * posting its message, and the handler reads it to pick from the list named by that message
	 * code.
	 */
	private int selItem;
	private PopupWindow dataPopupWindow;
	private Context mContext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fix_broad_order_filter_detail);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		mContext = this;
		initView();
		initData();//初始化各控件
	}
	/**
	 * 初始化页面各控件
	 * */
	private void initView() {
		OrderCheckTitle=(TextView) findViewById(R.id.tvTitle);
		layout_start_time_choose= (RelativeLayout) findViewById(R.id.layout_start_time_choose);
		layout_end_time_choose=(RelativeLayout) findViewById(R.id.layout_end_time_choose);
		layout_order_state_choose=(RelativeLayout) findViewById(R.id.layout_order_state_choose);
		layout_recharge_type_choose=(RelativeLayout) findViewById(R.id.layout_recharge_type_choose);
		layout_carrier_choose=(RelativeLayout) findViewById(R.id.layout_carrier_choose);
		iv_arrow_right1=(ImageView) findViewById(R.id.iv_arrow_right1);
		iv_arrow_right2=(ImageView) findViewById(R.id.iv_arrow_right2);
		tvStartTime=(TextView) findViewById(R.id.tv_start_time);
		tVEndTime=(TextView) findViewById(R.id.tv_end_time);
		tvOrderStatus=(TextView) findViewById(R.id.tv_order_state);
		tvRechargeType=(TextView) findViewById(R.id.tv_recharge_type_choose);
		tvCarrierChoose=(TextView) findViewById(R.id.tv_carrier_choose);
		submit=(RelativeLayout) findViewById(R.id.submit);
		etPhoneNumber=(EditText) findViewById(R.id.et_order_phone_number);
		

		layout_start_time_choose.setOnClickListener(this);
		layout_end_time_choose.setOnClickListener(this);
		layout_order_state_choose.setOnClickListener(this);
		layout_recharge_type_choose.setOnClickListener(this);
		layout_carrier_choose.setOnClickListener(this);
		submit.setOnClickListener(this);	}
	/**
	 * 初始化信息
	 * */
	private void initData() {
		// Decides which carrier options are loaded and whether the recharge type is fixed; "2"
		// gives fixed-line and "3" broadband.
		type = getIntent().getStringExtra("type");

		mRechargeTypeSingleDataList.add("固话");
		mRechargeTypeSingleDataList.add("宽带");
		// The carrier list is still empty here, so a length-2 array matches only the recharge-type
		// list and builds just that dialog.
		boolean[] booleansTypes = new boolean[mRechargeTypeSingleDataList.size()];
		initDialog(booleansTypes);
		
		// For any other type the carrier list stays empty, so no carrier dialog exists until a
		// recharge type is picked through the handler.
		if (type.equals("2")){
			tvRechargeType.setText("固话");
			OrderCheckTitle.setText("固话订单筛选");
			iv_arrow_right1.setVisibility(View.INVISIBLE);
			// The recharge type is fixed for this entry, so its row stops responding to clicks and
			// its arrow is hidden.
			layout_recharge_type_choose.setClickable(false);
			mCarrierChooseSingleDataList.add("所有");
			mCarrierChooseSingleDataList.add("电信固话");
			mCarrierChooseSingleDataList.add("联通固话");
			booleansCarriers = new boolean[mCarrierChooseSingleDataList.size()];
			initDialog(booleansCarriers);
		}else if(type.equals("3")){
			tvRechargeType.setText("宽带");
			OrderCheckTitle.setText("宽带订单筛选");
			iv_arrow_right1.setVisibility(View.INVISIBLE);
			layout_recharge_type_choose.setClickable(false);
			mCarrierChooseSingleDataList.add("所有");
			mCarrierChooseSingleDataList.add("电信宽带");
			mCarrierChooseSingleDataList.add("联通宽带");
			booleansCarriers = new boolean[mCarrierChooseSingleDataList.size()];
			initDialog(booleansCarriers);
		}
		
		
		mOrderStateSingleDataList.add("所有");
		mOrderStateSingleDataList.add("充值成功");
		mOrderStateSingleDataList.add("充值处理中");
		mOrderStateSingleDataList.add("充值失败");
		mOrderStateSingleDataList.add("冲正成功");
		mOrderStateSingleDataList.add("冲正处理中");
		mOrderStateSingleDataList.add("冲销成功");
		mOrderStateSingleDataList.add("冲销处理中");
		boolean[] booleans = new boolean[mOrderStateSingleDataList.size()];
		initDialog(booleans);
		//设置起始的默认时间
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);  
        int month = cal.get(Calendar.MONTH) + 1;  
        int day = cal.get(Calendar.DATE); 
		String time=year +"-"+(month<10?"0"+month:month)+"-"+(day<10?"0"+day:day);
		tvStartTime.setText(time);//充值开始时间
		tVEndTime.setText(time);//充值结束时间
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit://筛选提交信息
			String startTime=tvStartTime.getText().toString();
			String endTime=tVEndTime.getText().toString();

			// A 7-day limit; "1" means the range is valid, and any other result is shown to the
			// user as a message.
			String validateFlag = validatePageQueryTime(startTime, endTime, 7);
			if (validateFlag.equals("1")) {
				//启动Service更新订单数据
				Intent intent=new Intent(this, OrderDataDetailUpdateService.class);
				// The chosen dates carry no time, so they are widened to whole days: the start at
				// midnight, the end at the last second of its day.
				AppConfig.ORDER_START_TIME=startTime+" 00:00:00";//获取选择的开始时间
				AppConfig.ORDER_END_TIME=endTime+" 23:59:59";//获取选择的结束时间
				//更多筛选条件填充
				String orderPhoneNumber=etPhoneNumber.getText().toString();
				if (orderPhoneNumber!=null) {
					AppConfig.ORDER_PHONE_NUMBER=orderPhoneNumber;//获取手机号码
				}
				// Any unmatched text leaves ORDER_STATUS as it was before.
				if (tvOrderStatus.getText().toString().equals("充值处理中")) {
					AppConfig.ORDER_STATUS="1";//获取订单状态,1：充值处理中；2:充值成功；3：充值失败；4：冲正处理中；5：冲正成功；6：冲销处理中；7：冲销成功
				}else if (tvOrderStatus.getText().toString().equals("充值成功")) {
					AppConfig.ORDER_STATUS="2";
				}else if (tvOrderStatus.getText().toString().equals("充值失败")) {
					AppConfig.ORDER_STATUS="3";
				}else if (tvOrderStatus.getText().toString().equals("冲正处理中")) {
					AppConfig.ORDER_STATUS="4";
				}else if (tvOrderStatus.getText().toString().equals("冲正成功")) {
					AppConfig.ORDER_STATUS="5";
				}else if (tvOrderStatus.getText().toString().equals("冲销处理中")) {
					AppConfig.ORDER_STATUS="6";
				}else if (tvOrderStatus.getText().toString().equals("冲销成功")) {
					AppConfig.ORDER_STATUS="7";
				}else if (tvOrderStatus.getText().toString().equals("所有")) {
					// "所有" clears the status filter with an empty string.
					AppConfig.ORDER_STATUS="";
				}

				//获取运营商编号：1:电信, 3:联通, 空:所有
				String rechargeType=tvRechargeType.getText().toString();//充值类型
				String rechargeCarrier=tvCarrierChoose.getText().toString();//充值运营商
				// Both recharge types map to the same carrier codes. A carrier text that matches
				// neither option for the current type leaves ORDER_FIX_PHONE_CARRIER at its
				// previous value.
				if (rechargeType.equals("固话")) {
					if (rechargeCarrier.equals("电信固话")) {
						AppConfig.ORDER_FIX_PHONE_CARRIER="1";
					}else if (rechargeCarrier.equals("联通固话")) {
						AppConfig.ORDER_FIX_PHONE_CARRIER="3";
					}else if (rechargeCarrier.equals("所有")) {
						AppConfig.ORDER_FIX_PHONE_CARRIER="";
					}
				}else if(rechargeType.equals("宽带")){
					if (rechargeCarrier.equals("电信宽带")) {
						AppConfig.ORDER_FIX_PHONE_CARRIER="1";
					}else if (rechargeCarrier.equals("联通宽带")) {
						AppConfig.ORDER_FIX_PHONE_CARRIER="3";
					}else if (rechargeCarrier.equals("所有")) {
						AppConfig.ORDER_FIX_PHONE_CARRIER="";
					}
				}
				LogUtil.e("类型："+rechargeType+"\n运营商编号："+AppConfig.ORDER_FIX_PHONE_CARRIER);
				// The service is started only after every AppConfig field above has been written;
				// finish then closes the filter page.
				startService(intent);
				finish();
			}else {
				// On a failed check the page stays open, so the user can correct the dates.
				Util.showMsg(UiUtils.getContext(), validateFlag);
			} 
			break;
		case R.id.layout_start_time_choose://充值开始日期选择
			// The last argument tells the start picker (1) from the end picker (3); onClick(int)
			// compares ActionSheet.flag with these same values.
			dataPopupWindow=ActionSheet.showPopupWindow(this, this, this, 1);
			dataPopupWindow.showAtLocation((View) findViewById(R.id.layout_start_time_choose), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_end_time_choose://充值结束日期选择
			dataPopupWindow=ActionSheet.showPopupWindow(this, this, this, 3);
			dataPopupWindow.showAtLocation((View) findViewById(R.id.layout_end_time_choose), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_recharge_type_choose://充值类型选择
			mRechargeTypeDialog.show();
			break;
		case R.id.layout_carrier_choose://运营商选择
			// For a type other than "2" or "3" the carrier dialog exists only once a recharge
			// type has been chosen.
			if (mCarrierChooseDialog != null) {
				mCarrierChooseDialog.show();
			}
			break;
		case R.id.layout_order_state_choose://充值状态选择
			showOrderStateSingleChoiceDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * 进行单选框初始化
	 * */
	private void initDialog(boolean[] booleans){
		// Which dialog to build is chosen by matching the array length to a list size, and the
		// array's contents are never read: 2 is the recharge-type list, 3 the carrier list (0
		// before it is filled) and 8 the order-status list. Each OK listener stores the choice in
		// selItem and posts code 3, 4 or 5 instead of updating views itself.
		if (booleans.length == mRechargeTypeSingleDataList.size()) {
			mRechargeTypeDialog = new SingleChoiceDialog(this, mRechargeTypeSingleDataList, 1);
			mRechargeTypeDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selItem = mRechargeTypeDialog.getSelectItem();
					Message msg=Message.obtain();
					msg.what=3;
					handler.sendMessage(msg);
				}
			});
		}
		if (booleans.length == mCarrierChooseSingleDataList.size()) {
			mCarrierChooseDialog = new SingleChoiceDialog(this, mCarrierChooseSingleDataList, 1);
			mCarrierChooseDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selItem = mCarrierChooseDialog.getSelectItem();
					Message msg=Message.obtain();
					msg.what=4;
					handler.sendMessage(msg);
				}
			});
		}
		if (booleans.length == mOrderStateSingleDataList.size()) {
			mOrderStateSingleChoiceDialog = new SingleChoiceDialog(this, mOrderStateSingleDataList, 1);
			mOrderStateSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selItem = mOrderStateSingleChoiceDialog.getSelectItem();
					Message msg=Message.obtain();
					msg.what=5;
					handler.sendMessage(msg);
				}
			});
		}
	}
	/**
	 * 查询时间约束
	 * */
	public String validatePageQueryTime(Object startTime, Object endTime,
			int maxInterval) {
		// Stays "0" if either date fails to parse; submit treats any value other than "1" as a
		// message to show.
		String result = "0";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date startTimeObj = sdf.parse(String.valueOf(startTime));
			Date endTimeObj = sdf.parse(String.valueOf(endTime));
			// A negative difference means the end date falls before the start date.
			if ((endTimeObj.getTime() - startTimeObj.getTime()) < 0) {
				result = "开始日期不能大于结束日期!";
			} else if ((endTimeObj.getTime() - startTimeObj.getTime()) / 86400000 >= maxInterval) {
				result = "时间间隔必须在" + maxInterval + "天内";
			} else
				result = "1";
		} catch (ParseException e) {

		}
		return result;
	}
	/**
	 * 显示订单状态选择
	 * */
	private void showOrderStateSingleChoiceDialog() {
		// This dialog always exists after initData, because the length-8 array there matches the
		// order-status list.
		mOrderStateSingleChoiceDialog.show();
	}
	@Override
	public void onClick(int whichButton) {
		// Only button 0 is handled. ActionSheet.flag says which picker was open: 1 (start) maps to
		// message 1 and 3 (end) maps to message 2.
		switch (whichButton) {
		case 0:
			if (ActionSheet.flag == 1) {
					Message msg=Message.obtain();
					msg.what=1;
					handler.sendMessage(msg);
			}else if (ActionSheet.flag==3) {
					Message msg=Message.obtain();
					msg.what=2;
					handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
	/**
	 * 更新界面显示
	 * */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The picked date is split on "-", and month and day are zero-padded from their
				// numeric value: "7" becomes "07", while "12" is kept as is.
				String[] data1=ActionSheet.getYearMonthDay().split("-");
				String startTime=data1[0]+"-"+(Integer.parseInt(data1[1])<10?"0"+data1[1]:data1[1])+"-"+(Integer.parseInt(data1[2])<10?"0"+data1[2]:data1[2]);
				tvStartTime.setText(startTime);
				break;
			case 2:
				String[] data2=ActionSheet.getYearMonthDay().split("-");
				String endTime=data2[0]+"-"+(Integer.parseInt(data2[1])<10?"0"+data2[1]:data2[1])+"-"+(Integer.parseInt(data2[2])<10?"0"+data2[2]:data2[2]);
				tVEndTime.setText(endTime);
				break;
			case 3:
				// A new recharge type resets the carrier to "所有" and rebuilds the carrier list for
				// that type. The new length-3 array matches only that list, so initDialog replaces
				// just the carrier dialog.
				tvRechargeType.setText(mRechargeTypeSingleDataList.get(selItem));
				if (tvRechargeType.getText().toString().equals("宽带")) {
					tvCarrierChoose.setText("所有");
					if (mCarrierChooseSingleDataList!=null) {
						mCarrierChooseSingleDataList.clear();
						mCarrierChooseSingleDataList=null;
					}
					mCarrierChooseSingleDataList = new ArrayList<String>();
					mCarrierChooseSingleDataList.add("所有");
					mCarrierChooseSingleDataList.add("电信宽带");
					mCarrierChooseSingleDataList.add("联通宽带");
					booleansCarriers = new boolean[mCarrierChooseSingleDataList.size()];
					initDialog(booleansCarriers);
				}else if (tvRechargeType.getText().toString().equals("固话")) {
					tvCarrierChoose.setText("所有");
					if (mCarrierChooseSingleDataList!=null) {
						mCarrierChooseSingleDataList.clear();
						mCarrierChooseSingleDataList=null;
					}
					mCarrierChooseSingleDataList = new ArrayList<String>();
					mCarrierChooseSingleDataList.add("所有");
					mCarrierChooseSingleDataList.add("电信固话");
					mCarrierChooseSingleDataList.add("联通固话");
					booleansCarriers = new boolean[mCarrierChooseSingleDataList.size()];
					initDialog(booleansCarriers);
				}
				break;
			case 4:
				// selItem indexes the current carrier list, which was rebuilt the last time the
				// recharge type changed.
				tvCarrierChoose.setText(mCarrierChooseSingleDataList.get(selItem));
				break;
			case 5:
				tvOrderStatus.setText(mOrderStateSingleDataList.get(selItem));
				break;

			default:
				break;
			}
		};
	};
	
}
