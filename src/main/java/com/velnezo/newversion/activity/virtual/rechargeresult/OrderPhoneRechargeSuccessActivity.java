/*
 * Shows a recharge success screen for several kinds of recharge, chosen by the "type" extra.
 * getData reads the extras, fills the amount and type views and hides the balance button for data
 * and electricity. checkBalance forwards the phone number, address and the carrier codes for the
 * type to PhoneFareRechargeAfterBalance. The title-bar back control opens IndexActivity with
 * turnFlag 0, and "continue" just closes this screen.
 */
package com.velnezo.newversion.activity.virtual.rechargeresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.activity.virtual.PhoneFareRechargeAfterBalance;
import com.velnezo.newversion.app.util.ExitApplication;

public class OrderPhoneRechargeSuccessActivity extends Activity implements
		OnClickListener {

	private TextView tvRechargeTime;
	private TextView tvRechargeMoney;
	private TextView tvRechargeMoney1;
	private TextView tvRechargeType;
	private RelativeLayout layoutRechargeContinue;
	private RelativeLayout layoutCheckBalance;

	/**
	 * These values from the intent are kept in fields so that checkBalance can forward them later.
	 */
	private String rechargeTime;
	private String rechargeMoney;
	private String recharegePhoneNumber;
	private String productCarrierCode; // 运营商类型
	private String type;
	private TextView tvRechargeDesc;
	private TextView tvRechargeTitle;
	private LinearLayout layoutGoback;
	private String phoneAddressTotal;
	private String carrierProductCode;
	private String carrierSubProductCode;
	private String payMoney;
	private TextView tvRechargeDesc1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_recharge_success);
		ExitApplication.getInstance().addActivity(this);
		// initView must run first, because getData writes into the views it finds.
		initView();
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		rechargeMoney = intent.getStringExtra("recharegeParValue");
		rechargeTime = intent.getStringExtra("rechargeTime"); 
		recharegePhoneNumber = intent.getStringExtra("recharegePhoneNumber");
		phoneAddressTotal = intent.getStringExtra("phoneAddressTotal");
		type = intent.getStringExtra("type"); 
		// Types are "1" phone, "2" fixed line, "3" data, "4" broadband, "5" electricity. Type "1"
		// keeps the layout's type text.
		if (type.equals("1")) {
			tvRechargeMoney.setText(rechargeMoney + ".00");
			tvRechargeMoney1.setText(rechargeMoney + ".00");
		}
		// This chain is separate from the type "1" check above, so "1" matches none of its
		// branches.
		if (type.equals("2")) {
			productCarrierCode = intent.getStringExtra("productCarrierCode");
			carrierProductCode=intent.getStringExtra("carrierProductCode");
			tvRechargeType.setText("固话充值");
			tvRechargeMoney.setText(rechargeMoney + ".00");
			tvRechargeMoney1.setText(rechargeMoney + ".00");
		} else if (type.equals("4")) {
			productCarrierCode = intent.getStringExtra("productCarrierCode");
			carrierProductCode=intent.getStringExtra("carrierProductCode");
			carrierSubProductCode=intent.getStringExtra("carrierSubProductCode");
			tvRechargeType.setText("宽带充值");
			tvRechargeMoney.setText(rechargeMoney + ".00");
			tvRechargeMoney1.setText(rechargeMoney + ".00");
		} else if (type.equals("3")) {
			carrierSubProductCode = intent.getStringExtra("carrierSubProductCode");
			payMoney=intent.getStringExtra("payMoney");
			tvRechargeType.setText("流量充值");
			tvRechargeDesc.setText("充值详情");
			tvRechargeDesc1.setText("充值详情");
			if(carrierSubProductCode.equals("1")){
				tvRechargeMoney.setText(rechargeMoney + "M国内流量");
				tvRechargeMoney1.setText(payMoney + ".00");
			}else if(carrierSubProductCode.equals("2")){
				tvRechargeMoney.setText(rechargeMoney + "M省内流量");
				tvRechargeMoney1.setText(payMoney + ".00");
			}
			layoutCheckBalance.setVisibility(View.GONE);
		} else if (type.equals("5")) {
			// Electricity bill payments (from OrderElectricInputDealPasswordActivity).
			tvRechargeType.setText("电费缴费");
			// Electricity amounts are shown exactly as received, without ".00".
			tvRechargeMoney.setText(rechargeMoney);
			tvRechargeMoney1.setText(rechargeMoney);
			layoutCheckBalance.setVisibility(View.GONE);
		}
		// The time is set for every type, including unknown ones.
		tvRechargeTime.setText(rechargeTime);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("手机充值");
		layoutGoback=(LinearLayout) findViewById(R.id.layout_titlebar_left);
		tvRechargeMoney = (TextView) findViewById(R.id.tv_recharge_money);
		tvRechargeMoney1 = (TextView) findViewById(R.id.tv_phone_recharge_value);
		tvRechargeTime = (TextView) findViewById(R.id.tv_phone_recharge_time);
		tvRechargeType = (TextView) findViewById(R.id.tv_phone_recharge_type);
		tvRechargeDesc = (TextView) findViewById(R.id.tv_recharge_desc);
		tvRechargeDesc1 = (TextView) findViewById(R.id.tv_recharge_desc1);
		tvRechargeTitle=(TextView) findViewById(R.id.tv_recharge_title);
		layoutRechargeContinue = (RelativeLayout) findViewById(R.id.recharge_continue);
		layoutCheckBalance = (RelativeLayout) findViewById(R.id.check_balance);
		layoutRechargeContinue.setOnClickListener(this);
		layoutCheckBalance.setOnClickListener(this);
		layoutGoback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_continue:
			rechargeContinue();
			break;
		case R.id.check_balance:
			checkBalance();
			break;
		// The title-bar back control is handled here rather than through Util.BackMenu, so it goes
		// to IndexActivity instead of only finishing.
		case R.id.layout_titlebar_left:
			Intent intent=new Intent(OrderPhoneRechargeSuccessActivity.this,IndexActivity.class);
			intent.putExtra("turnFlag", 0);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void rechargeContinue() {
		finish();
	}

	/**
	 * Data and electricity hide this button. Any type other than "2" or "4" is sent as "1", and
	 * for those two types the later putExtra replaces "type" and adds their carrier codes.
	 */
	private void checkBalance() {
		Intent intent = new Intent(OrderPhoneRechargeSuccessActivity.this,
				PhoneFareRechargeAfterBalance.class);
		intent.putExtra("recharegePhoneNumber", recharegePhoneNumber);
		intent.putExtra("phoneAddressTotal", phoneAddressTotal);
		intent.putExtra("type", "1");
		if (type.equals("2")) {
			intent.putExtra("productCarrierCode", productCarrierCode);
			intent.putExtra("carrierProductCode", carrierProductCode);
			intent.putExtra("type", "2");
		} else if (type.equals("4")) {
			intent.putExtra("productCarrierCode", productCarrierCode);			
			intent.putExtra("carrierProductCode", carrierProductCode);
			intent.putExtra("carrierSubProductCode", carrierSubProductCode);
			intent.putExtra("type", "4");
		} 
		startActivity(intent);
		// Finishing after the start takes this screen off the back stack, so going back from the
		// balance screen skips it.
		finish();
	}
}
