/*
 * Shows the failure screen for a phone recharge: it registers with ExitApplication, sets up the
 * title-bar back control, keeps the "recharegeParValue" extra in rechargeMoney and looks up the
 * result views and buttons by id.
 */
package com.velnezo.newversion.activity.virtual.rechargeresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class OrderPhoneRechargeFailActivity extends Activity {

	private String rechargeType;
	private String rechargeMoney;
	private String errorCode;
	private String failReason;
	private RelativeLayout layoutRechargeContinue;
	private RelativeLayout layoutCheckBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_recharge_failure);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(OrderPhoneRechargeFailActivity.this,
				R.id.layout_titlebar_left, false);
		Intent intent = getIntent();
		// The key must match the sender's spelling, "recharegeParValue", exactly; if the extra is
		// absent the field is null.
		rechargeMoney = intent.getStringExtra("recharegeParValue");
		initView();
	}

	/**
	 * The text views are looked up as locals, and only the two button layouts are kept in fields.
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("手机充值");
		TextView tvRechargeMoney = (TextView) findViewById(R.id.tv_phone_recharge_value);
		TextView tvRechargeType = (TextView) findViewById(R.id.tv_phone_recharge_type);
		TextView tvErrorCode = (TextView) findViewById(R.id.tv_phone_recharge_error_code);
		TextView tvFailReason = (TextView) findViewById(R.id.tv_phone_recharge_failure_reason);
		layoutRechargeContinue = (RelativeLayout) findViewById(R.id.recharge_continue);
		layoutCheckBalance = (RelativeLayout) findViewById(R.id.check_balance);
		rechargeContinue();
		checkBalance();
	}

	private void rechargeContinue() {

	}

	private void checkBalance() {

	}
}
