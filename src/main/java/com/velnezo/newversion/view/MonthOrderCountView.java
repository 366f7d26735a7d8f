/*
 * Shows one row of monthly order figures: a description, a logo, an order count and an order
 * amount. Each value has its own setter, and the setters can be used after initView has inflated
 * the layout into this LinearLayout. setFontColor changes the color of the description text only,
 * using a color read through UiUtils.getResource().
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.UiUtils;

public class MonthOrderCountView extends LinearLayout {

	private TextView tvDesc;
	private ImageView ivLogo;
	private TextView tvOrderCount;
	private TextView tvOrderMoney;

	public MonthOrderCountView(Context context) {
		super(context);
		initView();
	}

	public MonthOrderCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MonthOrderCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// With this as the root, View.inflate returns this container itself, so view.findViewById
		// searches the same children that findViewById would.
		View view = View.inflate(getContext(), R.layout.view_month_order_item,this);
		
		tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
		tvOrderCount = (TextView) view.findViewById(R.id.tv_order_count);
		tvOrderMoney = (TextView) view.findViewById(R.id.tv_order_money);

	}

	public void setDesc(String msg) {
		tvDesc.setText(msg);
	}

	public void setLogo(int resource) {
		ivLogo.setImageResource(resource);
	}

	/**
	 * The count and the amount are taken as strings that are already formatted, and no number
	 * formatting happens here.
	 */
	public void setOrderCount(String msg) {
		tvOrderCount.setText(msg);
	}

	public void setOrderMoney(String msg) {
		tvOrderMoney.setText(msg);
	}
	public void setFontColor() {
		tvDesc.setTextColor(UiUtils.getResource().getColor(R.color.font_color_item));
	}

}
