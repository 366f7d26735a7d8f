/*
 * Shows one account change record, handed over by the launching intent, as a read-only detail
 * screen. onCreate loads the layout, wires the title bar's back control and registers the activity
 * with ExitApplication. It then calls initView before getData, and that order matters: getData
 * writes into the eight TextView fields that initView looks up, so reversing the calls would leave
 * them null.
 */
package com.velnezo.newversion.order.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.AccountChangeItem;

public class ItemAccountChangeRecordDetailActivity extends Activity {

	private TextView tvTitle;
	private TextView tvDetailItem0;
	private TextView tvDetailItem1;
	private TextView tvDetailItem2;
	private TextView tvDetailItem3;
	private TextView tvDetailItem4;
	private TextView tvDetailItem5;
	private TextView tvDetailItem6;
	private TextView tvDetailItem7;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_account_change_detail);
		Util.BackMenu(ItemAccountChangeRecordDetailActivity.this,
				R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(ItemAccountChangeRecordDetailActivity.this);
		initView();
		getData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("详情");
		tvDetailItem0 = (TextView) findViewById(R.id.tv_detail_item_0);
		tvDetailItem1 = (TextView) findViewById(R.id.tv_detail_item_1);
		tvDetailItem2 = (TextView) findViewById(R.id.tv_detail_item_2);
		tvDetailItem3 = (TextView) findViewById(R.id.tv_detail_item_3);
		tvDetailItem4 = (TextView) findViewById(R.id.tv_detail_item_4);
		tvDetailItem5 = (TextView) findViewById(R.id.tv_detail_item_5);
		tvDetailItem6 = (TextView) findViewById(R.id.tv_detail_item_6);
		tvDetailItem7 = (TextView) findViewById(R.id.tv_detail_item_7);
	}

	/**
	 * Reads the AccountChangeItem stored under the "orderDetail" extra. The launching intent must
	 * carry that extra with this type, because the cast and every getter below run on it with no
	 * null check.
	 */
	private void getData() {
		AccountChangeItem orderItemDeatal = (AccountChangeItem) getIntent()
				.getSerializableExtra("orderDetail");

		String changeFolwNumber = orderItemDeatal.getChangeFolwNumber();
		String changeData = orderItemDeatal.getChangeData();
		String changeTime = orderItemDeatal.getChangeTime();
		String changeFlowMoney = orderItemDeatal.getChangeFlowMoney();
		String changeDetail = orderItemDeatal.getChangeDetail();
		int changeType = orderItemDeatal.getChangeType();
		String flowBalanceBefore = orderItemDeatal.getFlowBalanceBefore();
		String flowBalanceAfter = orderItemDeatal.getFlowBalanceAfter();
		int businessType = orderItemDeatal.getBusinessType();
		tvDetailItem0.setText(changeFolwNumber);
		// changeType values 1 to 5 each select a fixed account label. Any other value, such as 0,
		// writes nothing, so tvDetailItem1 keeps whatever text the layout gave it.
		if (changeType == 1) {
			tvDetailItem1.setText("余额账户");
		} else if (changeType == 2) {
			tvDetailItem1.setText("佣金账户");
		} else if (changeType == 3) {
			tvDetailItem1.setText("返利账户");
		} else if (changeType == 4) {
			tvDetailItem1.setText("冻结账户");
		} else if (changeType == 5) {
			tvDetailItem1.setText("结算账户");
		}

		// businessType is mapped from 0 to 6, unlike changeType, which starts at 1. For example, 3
		// selects the transfer label, while 7 or -1 leaves tvDetailItem2 unchanged.
		if (businessType == 0) {
			tvDetailItem2.setText("支付业务");
		} else if (businessType == 1) {
			tvDetailItem2.setText("存款业务");
		} else if (businessType == 2) {
			tvDetailItem2.setText("退款业务");
		} else if (businessType == 3) {
			tvDetailItem2.setText("转账业务");
		} else if (businessType == 4) {
			tvDetailItem2.setText("系统后台业务单");
		} else if (businessType == 5) {
			tvDetailItem2.setText("收款单");
		} else if (businessType == 6) {
			tvDetailItem2.setText("理财单");
		}

		tvDetailItem3.setText(changeDetail);
		tvDetailItem4.setText(flowBalanceBefore);
		tvDetailItem5.setText(changeFlowMoney);
		tvDetailItem6.setText(flowBalanceAfter);
		// The empty strings add nothing, so the result is date, one space, time: "D" and "T" give
		// "D T". A null part appears as the text "null" under Java string concatenation.
		tvDetailItem7.setText(changeData + "" + " " + "" + changeTime);
	}
}
