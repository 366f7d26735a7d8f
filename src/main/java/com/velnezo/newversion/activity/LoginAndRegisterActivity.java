/*
 * Entry screen offering two buttons, one leading to the login screen and one to new-user
 * registration. Both buttons share this activity as their click listener, and onClick picks the
 * target screen by view id. Each launch uses the same slide-in and slide-out animation. The
 * activity registers with ExitApplication so it can be closed along with the others.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.view.ProgressDialogDIY;

/**
 * 从这个页面进入登录或注册界面
 */
public class LoginAndRegisterActivity extends Activity implements View.OnClickListener{
	
	private Context mContext;
	private RelativeLayout submitLogin,submitRegister;
	private ProgressDialogDIY progressDialog;//耗时任务提示进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_login_register);
		ExitApplication.getInstance().addActivity(this);
		
		mContext=this;
		
		initView();
	}
	private void initView(){
		submitLogin = (RelativeLayout) findViewById(R.id.submit_login);
		submitRegister = (RelativeLayout) findViewById(R.id.submit_register);
		initListener();
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListener(){
		submitLogin.setOnClickListener(this);
		submitRegister.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Views are told apart by id; ids not matched here are ignored.
		switch (v.getId()) {
		case R.id.submit_login:
			startActivity(new Intent(LoginAndRegisterActivity.this, LoginActivity.class));
			// Called right after startActivity so the custom transition replaces the default one.
			overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
			break;
		case R.id.submit_register:
			startActivity(new Intent(LoginAndRegisterActivity.this, NewUserRegisterActivity.class));
			overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
			break;
		}
	}
}
