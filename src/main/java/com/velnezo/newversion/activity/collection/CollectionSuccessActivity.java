/*
 * Shows the collection-success screen from its layout and sets the title bar text to the
 * receipt-details caption.
 */
package com.velnezo.newversion.activity.collection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class CollectionSuccessActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_success);
		initView();
	}

	private void initView(){
		TextView tvTitle	= (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("收款详情");
		
	}
}
