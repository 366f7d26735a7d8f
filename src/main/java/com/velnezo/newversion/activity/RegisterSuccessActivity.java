/*
 * Shows the registration success screen, whose button opens LoginAndRegisterActivity and closes
 * this one. The fields and the click handler are bound by xUtils ViewUtils.inject. That call must
 * run after setContentView so the annotated ids resolve, and before initView, which uses the
 * injected title.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class RegisterSuccessActivity extends Activity {
	@ViewInject(R.id.btn_login_register_activity)
	private Button btnBack;
	@ViewInject(R.id.tvTitle)
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		ExitApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		Util.BackMenu(this,R.id.layout_titlebar_left,true);
		initView();
	}

	private void initView(){
		title.setText("注册成功");
	}
	
	@OnClick(R.id.btn_login_register_activity)
	public void backActivity(View v){
		Intent intent =new Intent(this,LoginAndRegisterActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
		// Finishing after starting the login screen keeps this screen out of the back stack.
		finish();
		
	}
}
