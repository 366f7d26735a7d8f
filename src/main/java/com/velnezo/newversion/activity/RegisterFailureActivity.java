/*
 * Shows the registration failure screen: it registers itself with ExitApplication, wires the
 * title-bar back control through Util.BackMenu and sets the title.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class RegisterFailureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_failure);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(this,R.id.layout_titlebar_left,true);
		initView();
	}

	private void initView(){
		TextView textViewTitle =(TextView)findViewById(R.id.tvTitle);
		textViewTitle.setText("注册失败");
	}
}
