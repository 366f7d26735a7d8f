/*
 * Registration form with a phone-number field and a password field, each paired with a clear icon
 * through Util.WatchTextChanged. onCreate registers the screen with ExitApplication, wires the
 * title-bar back button and then calls initView. initView sets the title, looks up the views, and
 * attaches the watchers and the submit listener.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

/**
 * 新用户注册页面
 */
public class NewUserRegisterActivity extends Activity{
	
	private RelativeLayout submitRegister;
	private EditText etPhoneNumber,etPassword;
	private ImageView ivDelete,ivDelete1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_register);
		ExitApplication.getInstance().addActivity(this);
		// Makes the left title-bar view act as back for this screen.
		Util.BackMenu(this,R.id.layout_titlebar_left,true);
		
		initView();
	}
	private void initView(){
		TextView staticText = (TextView) findViewById(R.id.tvTitle);
		staticText.setText("新用户注册");
		submitRegister = (RelativeLayout) findViewById(R.id.submit_register);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);
		etPassword = (EditText) findViewById(R.id.et_setting_password);
		ivDelete1 = (ImageView) findViewById(R.id.iv_delete_et1);
		
		// Views must be found before the watchers and listener are attached, or these calls would
		// get null views.
		WatchEditTextChanged();
		SubmitRegisterContent();
	}
	/**
	 * 注册提交按钮
	 */
	private void SubmitRegisterContent(){
		
		submitRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * 监听输入框内容变化
	 */
	private void WatchEditTextChanged(){
		// Phone input pairs with ivDelete and password input with ivDelete1.
		Util.WatchTextChanged(NewUserRegisterActivity.this, etPhoneNumber, ivDelete);
		Util.WatchTextChanged(NewUserRegisterActivity.this, etPassword, ivDelete1);
	}

	
}
