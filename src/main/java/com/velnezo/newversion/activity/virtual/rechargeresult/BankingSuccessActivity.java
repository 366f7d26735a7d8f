/*
 * Shows the result of a deposit, taking the kind and amount from the "type" and "money" intent
 * extras. The amount is formatted to two decimals and shown twice. "Continue" closes the screen,
 * and "cancel" opens IndexActivity with turnFlag 3 and then closes.
 */
package com.velnezo.newversion.activity.virtual.rechargeresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.activity.IndexActivity;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class BankingSuccessActivity extends Activity implements OnClickListener {

	private TextView tvBankingResult;
	private TextView tvBankingDesc;
	private TextView tvBankingMoney1;
	private TextView tvBankingMoney2;
	private TextView tvBbankingType;
	private RelativeLayout layoutBankingContinue;
	private RelativeLayout layoutCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banking_success);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(BankingSuccessActivity.this,
				R.id.layout_titlebar_left, true);
		initView();
		getData();
	}

	private void initView() {
		TextView title=(TextView) findViewById(R.id.tvTitle);
		title.setText("存款");
		tvBankingResult = (TextView) findViewById(R.id.tv_banking_result);
		tvBankingDesc = (TextView) findViewById(R.id.tv_banking_desc1);
		tvBankingMoney1 = (TextView) findViewById(R.id.tv_banking_money_1);
		tvBankingMoney2 = (TextView) findViewById(R.id.tv_banking_money_2);
		tvBbankingType=(TextView) findViewById(R.id.tv_banking_type);
		layoutBankingContinue = (RelativeLayout) findViewById(R.id.layout_banking_continue);
		layoutCancle=(RelativeLayout) findViewById(R.id.layout_cancle);
		layoutBankingContinue.setOnClickListener(this);
		layoutCancle.setOnClickListener(this);
	}

	private void getData() {
		   Intent intent = getIntent();
           String type =intent.getStringExtra("type");
		   String money=intent.getStringExtra("money");
		   // The amount is parsed as a number, so a missing or non-numeric "money" extra throws
		   // here. For example, "12.5" becomes "12.50".
		   double d=Double.valueOf(money).doubleValue();
		   money=String.format("%.2f",d);
		   // Type "1" and type "2" set their own result and type labels, and any other value keeps
		   // the layout's text. A missing "type" extra throws at equals.
		   if(type.equals("1")){
			   tvBankingResult.setText("通联存款成功");
			   tvBbankingType.setText("通联存款");
		   }else if(type.equals("2")){
			   tvBankingResult.setText("线下存款成功");
			   tvBbankingType.setText("线下存款");
		   }
		   
		   tvBankingMoney1.setText(money);
		   tvBankingMoney2.setText(money);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.layout_banking_continue:
			   // Finishing returns to whichever screen started this one.
			   finish();
			   break;
		   case R.id.layout_cancle:
			   Intent intent =new Intent(BankingSuccessActivity.this, IndexActivity.class);
			   // The turnFlag extra tells IndexActivity which page to open.
			   intent.putExtra("turnFlag",3);
		       startActivity(intent);
		       finish();
		       break;
		}
	}
}
