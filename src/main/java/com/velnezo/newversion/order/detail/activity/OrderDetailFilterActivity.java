/*
 * Lets the user filter one of three query kinds, chosen by the "type" intent extra: "1" recharge
 * orders, "2" account records, "3" deposits. initData builds the status choices and the input
 * length limit for the chosen kind, and sets both dates to today. Tapping a date row opens an
 * ActionSheet picker. Its callback onClick(int) posts message 2 or 3 to the handler, which writes
 * the zero-padded date. Confirming the status dialog posts message 1, which writes the chosen
 * label. On submit, the date range is checked, the filter is written into static AppConfig fields,
 * OrderDataDetailUpdateService is started and the screen closes.
 */
package com.velnezo.newversion.order.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.dialogAndData.SingleChoiceDialog;
import com.velnezo.newversion.android.config.AppConfig;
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
 * 订单详情筛选页面
 */
public class OrderDetailFilterActivity extends Activity implements View.OnClickListener,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	private TextView OrderCheckTitle; // Title

	private RelativeLayout layout_start_time_choose;
	private RelativeLayout layout_end_time_choose;
	private RelativeLayout layout_order_state;
	private RelativeLayout layout_order_number;

	private TextView tvOrderStatus;
	private TextView tvStartTime;
	private TextView tVEndTime;
	private TextView tvTypeState;
	private TextView tvNumberDesc;

	private RelativeLayout submit;
	private EditText etPhoneNumber;

	/**
	 * Replaced by a new popup on each date-row tap.
	 */
	private PopupWindow dataPopupWindow;
	private Context mContext;
	private String type;
	private SingleChoiceDialog mSingleChoiceDialog; // 状态选择
	private List<String> mSingleDataList;
	/**
	 * Index into mSingleDataList, set when the status dialog is confirmed and read when the
	 * handler processes message 1.
	 */
	private int selItem;
	private String resultFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_filter_detail);
		Util.BackMenu(this, R.id.layout_titlebar_left, true);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		OrderCheckTitle = (TextView) findViewById(R.id.tvTitle);
		OrderCheckTitle.setText("订单筛选");

		layout_start_time_choose = (RelativeLayout) findViewById(R.id.layout_start_time_choose);
		layout_end_time_choose = (RelativeLayout) findViewById(R.id.layout_end_time_choose);
		layout_order_number = (RelativeLayout) findViewById(R.id.layout_order_number);
		layout_order_state = (RelativeLayout) findViewById(R.id.layout_order_state);

		tvOrderStatus = (TextView) findViewById(R.id.tv_order_state);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tVEndTime = (TextView) findViewById(R.id.tv_end_time);

		submit = (RelativeLayout) findViewById(R.id.submit);
		etPhoneNumber = (EditText) findViewById(R.id.et_order_phone_number);
		tvTypeState = (TextView) findViewById(R.id.tv_type_state);
		tvNumberDesc = (TextView) findViewById(R.id.tv_number_desc);

		layout_start_time_choose.setOnClickListener(this);
		layout_end_time_choose.setOnClickListener(this);
		layout_order_number.setOnClickListener(this);
		layout_order_state.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		mSingleDataList = new ArrayList<String>();
		// The "type" extra must be present, or equals throws here. An unknown type leaves the
		// choice list empty.
		if (type.equals("1")) {
			// Type 1 limits the number field to 11 characters.
			etPhoneNumber
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							11) });
			mSingleDataList.add("所有");
			mSingleDataList.add("充值成功");
			mSingleDataList.add("充值处理中");
			mSingleDataList.add("充值失败");
			mSingleDataList.add("冲正成功");
			mSingleDataList.add("冲正处理中");
			mSingleDataList.add("冲销成功");
			mSingleDataList.add("冲销处理中");
		} else if (type.equals("2")) {
			tvNumberDesc.setText("流水号(可选)");
			// Type 2 reuses the number field for a serial number of up to 29 characters.
			etPhoneNumber
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							29) });
			tvTypeState.setText("账户类型(可选)");
			mSingleDataList.add("所有");
			mSingleDataList.add("余额账户");
			mSingleDataList.add("佣金账户");
			mSingleDataList.add("返利账户");
			mSingleDataList.add("冻结账户");
			mSingleDataList.add("结算账户");
		} else if (type.equals("3")) {
			tvTypeState.setText("存款状态(可选)");
			// Type 3 hides the number row, and its submit branch never reads the number field.
			layout_order_number.setVisibility(View.GONE);
			mSingleDataList.add("所有");
			mSingleDataList.add("存款成功");
			mSingleDataList.add("处理中");
			mSingleDataList.add("存款失败");
		}
		boolean[] booleans = new boolean[mSingleDataList.size()];
		// The dialog is built once over mSingleDataList, so the list has to be filled before this
		// call.
		initDialog(booleans);

		// Both dates default to today in yyyy-MM-dd form, the pattern validatePageQueryTime
		// parses. Month 3 and day 7 become "03" and "07".
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = year + "-" + (month < 10 ? "0" + month : month) + "-"
				+ (day < 10 ? "0" + day : day);
		tvStartTime.setText(date);
		tVEndTime.setText(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The flag passed here (1 for the start date, 3 for the end date) is what onClick(int)
		// later reads back from ActionSheet.flag to decide which field gets the pick.
		case R.id.layout_start_time_choose:
			dataPopupWindow = ActionSheet.showPopupWindow(mContext, this,
					OrderDetailFilterActivity.this, 1);
			dataPopupWindow.showAtLocation(
					(View) this.findViewById(R.id.tv_start_time), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_end_time_choose:
			dataPopupWindow = ActionSheet.showPopupWindow(mContext, this,
					OrderDetailFilterActivity.this, 3);
			dataPopupWindow.showAtLocation((View) this.findViewById(R.id.tv_end_time),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_order_state:
			showSingleChoiceDialog();
			break;
		case R.id.submit:
			// 开始日期和结束日期判断
			String startTime = tvStartTime.getText().toString();
			String endTime = tVEndTime.getText().toString();
			// A maximum interval of 7 means the two dates may differ by at most 6 whole days.
			String validateFlag = validatePageQueryTime(startTime, endTime, 7);

			if (validateFlag.equals("1")) {
				// 请求数据
				Intent intent = new Intent(this,
						OrderDataDetailUpdateService.class);
				// Widens the dates to full-day bounds, from the start day's first second to the
				// end day's last second.
				AppConfig.ORDER_START_TIME = startTime + " 00:00:00";
				AppConfig.ORDER_END_TIME = endTime + " 23:59:59";
				if (type.equals("1")) {
					// 订单详情
					String orderPhoneNumber = etPhoneNumber.getText()
							.toString();
					// The check does not exclude an empty string, so an empty field stores "" as
					// the number filter.
					if (orderPhoneNumber != null) {
						AppConfig.ORDER_PHONE_NUMBER = orderPhoneNumber;
					}
					// The status labels must match the dialog entries exactly. A label that
					// matches none leaves ORDER_STATUS at its previous value, and "所有" clears it
					// to "".
					if (tvOrderStatus.getText().toString().equals("充值处理中")) {
						AppConfig.ORDER_STATUS = "1";
					} else if (tvOrderStatus.getText().toString()
							.equals("充值成功")) {
						AppConfig.ORDER_STATUS = "2";
					} else if (tvOrderStatus.getText().toString()
							.equals("充值失败")) {
						AppConfig.ORDER_STATUS = "3";
					} else if (tvOrderStatus.getText().toString()
							.equals("冲正处理中")) {
						AppConfig.ORDER_STATUS = "4";
					} else if (tvOrderStatus.getText().toString()
							.equals("冲正成功")) {
						AppConfig.ORDER_STATUS = "5";
					} else if (tvOrderStatus.getText().toString()
							.equals("冲销处理中")) {
						AppConfig.ORDER_STATUS = "6";
					} else if (tvOrderStatus.getText().toString()
							.equals("冲销成功")) {
						AppConfig.ORDER_STATUS = "7";
					} else if (tvOrderStatus.getText().toString()
							.equals("所有")) {
						AppConfig.ORDER_STATUS = "";
					}

				} else if (type.equals("2")) {
					String orderPhoneNumber = etPhoneNumber.getText()
							.toString();
					if (orderPhoneNumber != null) {
						AppConfig.ORDER_PHONE_NUMBER = orderPhoneNumber;
					}
					// For type 2 the codes are account types 1 to 5 instead of order states.
					if (tvOrderStatus.getText().toString().equals("余额账户")) {
						AppConfig.ORDER_STATUS = "1";
					} else if (tvOrderStatus.getText().toString()
							.equals("佣金账户")) {
						AppConfig.ORDER_STATUS = "2";
					} else if (tvOrderStatus.getText().toString()
							.equals("返利账户")) {
						AppConfig.ORDER_STATUS = "3";
					} else if (tvOrderStatus.getText().toString()
							.equals("冻结账户")) {
						AppConfig.ORDER_STATUS = "4";
					} else if (tvOrderStatus.getText().toString()
							.equals("结算账户")) {
						AppConfig.ORDER_STATUS = "5";
					}
					else if (tvOrderStatus.getText().toString()
							.equals("所有")) {
						AppConfig.ORDER_STATUS = "";
					}
					System.out.println("tvOrderStatus.length=="+tvOrderStatus.getText().toString().length());
					System.out.println("AppConfig.ORDER_PHONE_NUMBER--"+AppConfig.ORDER_PHONE_NUMBER+"/n"+"AppConfig.ORDER_STATUS－－"+AppConfig.ORDER_STATUS);
				} else if (type.equals("3")) {
					// Deposit states use the codes 1, 0 and -1. ORDER_PHONE_NUMBER is not touched
					// here, so it keeps whatever an earlier submit stored.
					if (tvOrderStatus.getText().toString().equals("存款成功")) {
						AppConfig.ORDER_STATUS = "1";
					} else if (tvOrderStatus.getText().toString()
							.equals("处理中")) {
						AppConfig.ORDER_STATUS = "0";
					} else if (tvOrderStatus.getText().toString()
							.equals("存款失败")) {
						AppConfig.ORDER_STATUS = "-1";
					}else if (tvOrderStatus.getText().toString()
							.equals("所有")) {
						AppConfig.ORDER_STATUS = "";
					}
				}
				// The service starts only after every AppConfig field above has been written, and
				// finish then closes the filter screen.
				startService(intent);
				finish();
			} else {
				// Shows the validation message. When a date fails to parse, the result is "0" and
				// that text is shown.
				Util.showMsg(UiUtils.getContext(), validateFlag);
			}

			break;
		default:
			break;
		}
	}

	private void initDialog(boolean[] booleans) {
		mSingleChoiceDialog = new SingleChoiceDialog(this, mSingleDataList,
				1);
		mSingleChoiceDialog
				.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reads the selection on the dialog's OK callback and hands the label
						// update to the handler as message 1.
						selItem = mSingleChoiceDialog.getSelectItem();
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Message 1 sets the status label. Messages 2 and 3 reformat the picked date into the start or
	 * end field.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tvOrderStatus.setText(mSingleDataList.get(selItem));
				break;
			case 2:
				// Expects three dash-separated numeric parts. A month of "3" is padded to "03";
				// with fewer parts or non-numeric text this throws.
				String[] split = ActionSheet.getYearMonthDay().split("-");
				String date = split[0] + "-"
						+ (Integer.parseInt(split[1]) < 10 ? "0" + split[1]
								: split[1])
						+ "-"
						+ (Integer.parseInt(split[2]) < 10 ? "0" + split[2]
								: split[2]);
				tvStartTime.setText(date);
				break;
			case 3:
				String[] split1 = ActionSheet.getYearMonthDay().split("-");
				String date1 = split1[0] + "-"
						+ (Integer.parseInt(split1[1]) < 10 ? "0" + split1[1]
								: split1[1])
						+ "-"
						+ (Integer.parseInt(split1[2]) < 10 ? "0" + split1[2]
								: split1[2]);
				tVEndTime.setText(date1);
				break;
			}
		};
	};

	/**
	 * 校验页面开始日期和结束日期是否在一定范围内, 并返回校验结果
	 */
	public String validatePageQueryTime(Object start, Object end,
			int maxInterval) {
		// Stays "0" only when a date fails to parse. Otherwise the result is "1" or an error
		// message.
		String result = "0"; // 未通过验证至 "0" 状态
		Date startTime, endTime;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startTime = sdf.parse(String.valueOf(start));
			endTime = sdf.parse(String.valueOf(end));

			// The gap is in milliseconds and is divided into whole days. From the 1st to the 7th
			// gives 6 and passes; to the 8th gives 7, which is not below 7 and is rejected.
			long interval = endTime.getTime() - startTime.getTime();
			if (interval < 0) {
				result = "开始日期不能大于结束日期!";
			} else if (((endTime.getTime() - startTime.getTime())
					/ (1000 * 60 * 60 * 24) >= maxInterval)) {
				result = "时间间隔必须在" + maxInterval + "天内";
			} else {
				result = "1";
			}
		} catch (ParseException e) {

		}

		return result;
	}

	private void showSingleChoiceDialog() {
		mSingleChoiceDialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog just dismisses it.
		dialog.dismiss();
	}

	@Override
	public void onClick(int whichButton) {
		// Only button 0 is handled. The static ActionSheet.flag picks the field: 1 for the start
		// date, 3 for the end date.
		switch (whichButton) {
		case 0:
			if (ActionSheet.flag == 1) {
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessage(msg);
			} else if (ActionSheet.flag == 3) {
				Message msg = Message.obtain();
				msg.what = 3;
				handler.sendMessage(msg);
			}
			break;
		}
	}
}
