/*
 * Inflates a fixed layout into this LinearLayout and passes a logo image and three text values
 * (type, percent and total) to its child views through the setters. All three constructors run the
 * same initView, so the child references are ready when construction ends and the setters can be
 * called any time after that.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class ClassReportLinearLayout extends LinearLayout {

	private ImageView ivPayLogo;
	private TextView tvPayType;
	private TextView tvPercent;
	private TextView tvTotalAccount;
	public ClassReportLinearLayout(Context context) {
		super(context);
		initView();
	}
	public ClassReportLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	public ClassReportLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	/**
	 * Inflating with this as the root attaches the layout's views as children, which is why
	 * findViewById on this container can then find them.
	 */
	private void initView() {
		View.inflate(getContext(), R.layout.view_class_report_relativelayout, this);
		ivPayLogo = (ImageView) findViewById(R.id.pay_iv_logo);
		tvPayType = (TextView) findViewById(R.id.pay_tv_type);
		tvPercent = (TextView) findViewById(R.id.pay_tv_percent);
		tvTotalAccount = (TextView) findViewById(R.id.pay_tv_total_account);
	}
	public void setPayLogo(int icon){
		ivPayLogo.setImageResource(icon);
	}
	public void setPayType(String msg){
		tvPayType.setText(msg);
	}
	public void setPayPercent(String msg){
		tvPercent.setText(msg);
	}
	public void setPayTotalAccount(String msg){
		tvTotalAccount.setText(msg);
	}
	
}
