/*
 * Hosts one of two bank-card detail fragments in the R.id.bank_detail container, picking it from
 * the launching intent's "type" string extra, and closes itself when the exit icon is tapped.
 * onCreate sets the layout, fetches the support fragment manager, then runs getData before
 * initView.
 */
package com.velnezo.newversion.activity.virtual;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.fragment.virtual.BindingBankCardDetailFragment;
import com.velnezo.newversion.fragment.virtual.OfflineBankCardDetailFragment;

public class BankChooseActivity extends FragmentActivity implements View.OnClickListener{
	private FragmentManager fragmentManager;
	private BindingBankCardDetailFragment bankFragment;
	private OfflineBankCardDetailFragment offlineBankFragment;
	private FragmentTransaction fragmentTransaction;
	
	private ImageView ivExitActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_choose);
		
		fragmentManager = getSupportFragmentManager();
		// Must come after the fragmentManager assignment, because getData begins its transactions
		// on that manager.
		getData();//获取传入数据
		initView();
	}
	
	private void initView(){
		ivExitActivity = (ImageView) findViewById(R.id.iv_exit_activity);
		ivExitActivity.setOnClickListener(this);
		
	}
	
	private void getData(){
		String type = getIntent().getStringExtra("type");
		// The intent must carry a "type" extra; if it is missing, type is null and this equals
		// call throws.
		if (type.equals("1")) {
			fragmentTransaction = fragmentManager.beginTransaction();
			bankFragment = new BindingBankCardDetailFragment();
			fragmentTransaction.replace(R.id.bank_detail, bankFragment);
			fragmentTransaction.commit();
		}
		// Any value other than "1" or "2" commits no transaction, so the container stays empty.
		if (type.equals("2")) {
			fragmentTransaction = fragmentManager.beginTransaction();
			offlineBankFragment = new OfflineBankCardDetailFragment();
			fragmentTransaction.replace(R.id.bank_detail, offlineBankFragment);
			fragmentTransaction.commit();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the exit icon is handled; every other view falls through to the default branch.
		case R.id.iv_exit_activity:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
}
