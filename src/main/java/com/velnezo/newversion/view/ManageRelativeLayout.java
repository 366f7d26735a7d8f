/*
 * Inflates a fixed layout into this RelativeLayout and lets callers set its description text with
 * setDesc and its image by resource id with setIcon. Each constructor runs initView, so both
 * setters can be used once construction returns.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class ManageRelativeLayout extends RelativeLayout {

	private TextView tvDesc;
	private ImageView ivIcon;

	public ManageRelativeLayout(Context context) {
		super(context);
		initView();
	}

	public ManageRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ManageRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.view_manager, this);

		tvDesc = (TextView) findViewById(R.id.tv_desc);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
	}

	public void setDesc(String msg) {
		tvDesc.setText(msg);
	}

	/**
	 * resource must be a drawable resource id because it is passed directly to setImageResource.
	 */
	public void setIcon(int resource) {
		ivIcon.setImageResource(resource);
	}

}
