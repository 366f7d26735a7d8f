/*
 * Shows a refund-application screen with one deal-number field. Util.WatchTextChanged pairs that
 * field with its delete icon as the text changes. No code here reads or submits the entered
 * number.
 */
package com.velnezo.newversion.activity.mannagement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.Util;

public class RefoundApplicationActivity extends Activity {

	private EditText etDealNumber;
	private ImageView ivDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_application);

		initView();
	}

	private void initView() {
		//标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title comes from a literal string, not a resource.
		tvTitle.setText("退款申请");

		etDealNumber = (EditText) findViewById(R.id.et_deal_number);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);

		WatchEditTextChanged();
	}

	private void WatchEditTextChanged() {
		// Same helper and argument order as the password screen: activity, field, icon.
		Util.WatchTextChanged(RefoundApplicationActivity.this, etDealNumber, ivDelete);
	}
}
