/*
 * Shows the collection-detail screen: it inflates its layout, registers itself with the
 * ExitApplication singleton so it can be closed along with the other tracked activities, and sets
 * the title text.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;

// 收款详情
public class AccountCollectionDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_collection_detail);

		ExitApplication.getInstance().addActivity(this);

		initView();

	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("收款详情");
	}

}
