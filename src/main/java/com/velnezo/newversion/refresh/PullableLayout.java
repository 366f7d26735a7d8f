/*
 * A ScrollView that inflates its content from refresh_month_order_view and reports that it can
 * always be pulled down and up, so callers checking Pullable get true for both directions.
 */
package com.velnezo.newversion.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class PullableLayout extends ScrollView implements Pullable {
	private TextView tvOrderCount;	//总笔数
	private TextView tvOrderMoney;	//总金额
	private TextView tvContent;	//话费内容
	private TextView tvDesc;	//说明
	private ImageView ivLogo;	//Logo
	
	public PullableLayout(Context context) {
		super(context);
		initView();
	}
	
	public PullableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PullableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		// Inflating with this as root attaches the layout as the ScrollView's child, and a
		// ScrollView can hold only one direct child.
		inflate(getContext(), R.layout.refresh_month_order_view, this);
	}
	
	@Override
	public boolean canPullDown() {
		return true;
	}

	@Override
	public boolean canPullUp() {
		return true;
	}

}
