/*
 * Shows one telephone or broadband recharge order taken from the "orderDetail" intent extra. A
 * separate "businessType" string extra chooses the title and recharge-type labels. The TextView
 * fields are bound through xUtils @ViewInject annotations, so ViewUtils.inject must run after
 * setContentView and before getData, which writes into them.
 */
package com.velnezo.newversion.order.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.entity.AccountOrder;

public class ItemCommunicationOrderDetailActivity extends Activity {

	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.tv_recharge_type)
	private TextView tvRechargeType;
	@ViewInject(R.id.tv_pay_money)
	private TextView tvPayMoney;
	@ViewInject(R.id.tv_brokerage)
	private TextView tvBrokerage;
	@ViewInject(R.id.tv_recharge_result)
	private TextView tvRechargeResult;
	@ViewInject(R.id.tv_number_area)
	private TextView tvNumberArea;
	@ViewInject(R.id.tv_recharge_value)
	private TextView tvRechargeValue;
	@ViewInject(R.id.tv_recharge_number)
	private TextView tvRechargeNumber;
	@ViewInject(R.id.tv_order_time)
	private TextView tvOrderTime;
	@ViewInject(R.id.tv_order_flow_number)
	private TextView tvOrderFlowNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_communication_order_detail_new);
		Util.BackMenu(ItemCommunicationOrderDetailActivity.this,
				R.id.layout_titlebar_left, true);
		ExitApplication.getInstance().addActivity(
				ItemCommunicationOrderDetailActivity.this);
		// Injection resolves each annotated id against the layout set just above. Calling getData
		// first would find null fields.
		ViewUtils.inject(this);
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		AccountOrder orderItemDeatal = (AccountOrder) intent
				.getSerializableExtra("orderDetail");
		// The business type arrives as a string, "1", "2" or "3". Comparing with the literal first
		// means a null extra matches no branch, and both labels keep their layout text.
		String businessType = intent.getStringExtra("businessType");
		if ("1".equals(businessType)) {
			tvTitle.setText("话费订单详情");
			tvRechargeType.setText("话费充值");
		} else if ("2".equals(businessType)) {
			tvTitle.setText("固话订单详情");
			tvRechargeType.setText("固话充值");
		} else if ("3".equals(businessType)) {
			tvTitle.setText("宽带订单详情");
			tvRechargeType.setText("宽带充值");
		}

		String orderFolwNumber = orderItemDeatal.getSerialNumber();
		String orderData = orderItemDeatal.getData();
		String orderTime = orderItemDeatal.getTime();
		orderItemDeatal.getType();
		String brokerage = orderItemDeatal.getBrokerage();
		orderItemDeatal.getState();
		String customerNumber = orderItemDeatal.getCustomerNumber();

		String calls = orderItemDeatal.getCalls();
		String orderFlowMoney = orderItemDeatal.getMoney();
		int status = orderItemDeatal.getStatus();
		// The recharge value shows the raw money string plus a currency suffix. The pay amount
		// below uses the reformatted value instead.
		tvRechargeValue.setText(orderFlowMoney+"元");
		// Money and brokerage must be numeric strings, since Double.valueOf throws on text that is
		// not a number. Money "30" becomes 30.0 and then "30.00", and brokerage "0.3" becomes
		// "0.30".
		double paymoney = Double.valueOf(orderFlowMoney);
		orderFlowMoney = String.format("%.2f", paymoney);
		double brok = Double.valueOf(brokerage);
		brokerage = String.format("%.2f", brok);
		tvPayMoney.setText(orderFlowMoney);
		// The brokerage is shown as a gain with a leading plus, for example "+0.30" after the
		// label.
		tvBrokerage.setText("佣金：+" + brokerage);
		tvRechargeNumber.setText(customerNumber);
		tvNumberArea.setText(calls);
		tvOrderFlowNumber.setText(orderFolwNumber);
		tvOrderTime.setText(orderData + " " + orderTime);

		// Status codes 1 to 6 each map to one result label, and other values leave the result text
		// unchanged. Only status 3 hides the brokerage line, and INVISIBLE still keeps its space
		// in the layout.
		if (status == 1) {
			tvRechargeResult.setText("充值处理中");
		} else if (status == 2) {
			tvRechargeResult.setText("充值成功");
		} else if (status == 3) {
			tvRechargeResult.setText("充值失败");
			tvBrokerage.setVisibility(View.INVISIBLE);
		} else if (status == 4) {
			tvRechargeResult.setText("冲正处理中");
		} else if (status == 5) {
			tvRechargeResult.setText("冲正成功");
		} else if (status == 6) {
			tvRechargeResult.setText("冲销处理中");
		}
	}
}
