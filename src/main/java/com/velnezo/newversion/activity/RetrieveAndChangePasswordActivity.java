/*
 * Sets up the new-password screen: it registers with ExitApplication, wires the title-bar back
 * control and sets the title. It then finds the password and confirmation fields with their delete
 * icons and hands each field and its own icon to Util.WatchTextChanged.
 */
package com.velnezo.newversion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.ExitApplication;
import com.velnezo.newversion.app.util.Util;

public class RetrieveAndChangePasswordActivity extends Activity {
	private EditText etPassword;
	private ImageView ivDelete;
	private EditText etConfrimPassoword;
	private ImageView ivDelete1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_change_password);
		ExitApplication.getInstance().addActivity(this);
		Util.BackMenu(this,R.id.layout_titlebar_left,true);
		initView();
	}

	private void initView() {
		TextView textViewTitle =(TextView)findViewById(R.id.tvTitle);
		textViewTitle.setText("设置新密码");
		
		etPassword = (EditText) findViewById(R.id.et_new_password);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);
		etConfrimPassoword = (EditText) findViewById(R.id.et_confrim_password);
		ivDelete1 = (ImageView) findViewById(R.id.iv_delete_et1);

		// Runs after the four findViewById calls, since it passes those fields and icons on.
		WatchEditTextChanged();
	}
	private void WatchEditTextChanged(){
		Util.WatchTextChanged(this,etPassword,ivDelete);
		Util.WatchTextChanged(this,etConfrimPassoword,ivDelete1);
	}
}
