/*
 * Switches between a bank-card transfer tab and an online-number transfer tab. Each fragment is
 * created the first time its tab is chosen and added to R.id.content with the tag "bankcard" or
 * "online". Every selection runs in the shared transaction field: both labels turn grey, the
 * existing fragments are hidden, the chosen one is created if needed and shown, and its label
 * turns red before the caller commits.
 */
package com.velnezo.newversion.activity.virtual;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;
import com.velnezo.newversion.fragment.virtual.TransferBankcardFragment;
import com.velnezo.newversion.fragment.virtual.TransferOnlineFragment;

public class TransferAccountActivity extends FragmentActivity implements OnClickListener{

	private TextView tv_bank_card;
	private TextView tv_online_number;
	private TransferOnlineFragment transferOnlineFragment;
	private TransferBankcardFragment transferBankcardFragment;
	private FragmentManager fm;
	/**
	 * onClick and setDefaultAccountFragment begin this transaction and commit it, and
	 * setAccountTableSelection only adds steps to it.
	 */
	private FragmentTransaction transaction;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_account);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(TransferAccountActivity.this,
				R.id.layout_titlebar_left, true);
		fm = getSupportFragmentManager();
		// After recreation the fragment manager has put the tabs back; they are found by tag and
		// reused instead of being added a second time.
		transferBankcardFragment = (TransferBankcardFragment) fm.findFragmentByTag("bankcard");
		transferOnlineFragment = (TransferOnlineFragment) fm.findFragmentByTag("online");

		initView(); 
	}

	private void initView() {
		title=(TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.transfer_title);
		tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);
		tv_online_number = (TextView) findViewById(R.id.tv_online_number);
		tv_bank_card.setOnClickListener(this);
		tv_online_number.setOnClickListener(this);
		// The bank-card tab is the one opened first.
		setDefaultAccountFragment();
	}

	@Override
	public void onClick(View v) {
		// This must be begun before setAccountTableSelection, which writes into this field.
		transaction = fm.beginTransaction();
        switch (v.getId()) {
		case R.id.tv_bank_card:
			//切换到银行卡转账Fragment
			setAccountTableSelection(0);
			break;
		case R.id.tv_online_number:
			//切换到TransferOnlineFragment
			setAccountTableSelection(1);
			break;
		default:
			break;
		}
        transaction.commit();
	}

	private void setDefaultAccountFragment() {
		transaction = fm.beginTransaction();
		setAccountTableSelection(0);
		transaction.commit();
	}

	/**
	 * The first tap on the online tab hides the bank-card fragment, creates and adds the online
	 * fragment, then shows it. A later tap finds the field set and only shows it.
	 */
	private void setAccountTableSelection(int i) {
		// 先将两个Tab都设为灰色
		reduceFonts();
		// 先隐藏掉全部Fragment，下面在选择性的显示出需要展示的Fragment
		hideFragments(transaction);
		switch (i) {
		case 0:
			tv_bank_card.setTextColor(Color.RED);
			// The null check means each tab's fragment is added once; without it every selection
			// would stack another instance under the same tag.
			if (transferBankcardFragment == null) {
				transferBankcardFragment = new TransferBankcardFragment();
				transaction.add(R.id.content, transferBankcardFragment, "bankcard");
			} 
			transaction.show(transferBankcardFragment);
			break;
		case 1:
			tv_online_number.setTextColor(Color.RED);
			if (transferOnlineFragment == null) {
				transferOnlineFragment = new TransferOnlineFragment();
				transaction.add(R.id.content, transferOnlineFragment, "online");
			} 
			transaction.show(transferOnlineFragment);
			break;
		}
	}

	/*
	 * 隐藏所有Fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A tab never opened has no fragment yet, so only fragments that exist are hidden.
		if (transferBankcardFragment != null) {
			transaction.hide(transferBankcardFragment);
		}
		if (transferOnlineFragment != null) {
			transaction.hide(transferOnlineFragment);
		}
	}

	private void reduceFonts() {
		tv_bank_card.setTextColor(Color.GRAY);
		tv_online_number.setTextColor(Color.GRAY);
	}
}
