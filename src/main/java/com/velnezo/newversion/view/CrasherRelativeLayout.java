/*
 * Inflates a fixed layout into this RelativeLayout and fills its two text views, a description and
 * a content line, through setDesc and setContent. Every constructor calls initView, so both
 * setters work right after construction.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class CrasherRelativeLayout extends RelativeLayout {

	private TextView tvDesc;
	private TextView tvContent;

	public CrasherRelativeLayout(Context context) {
		super(context);
		initView();
	}

	public CrasherRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CrasherRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The view references are looked up once here and reused by every later setter call.
	 */
	private void initView() {
		View.inflate(getContext(), R.layout.view_crasher, this);

		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvContent = (TextView) findViewById(R.id.tv_content);
	}

	public void setDesc(String msg) {
		tvDesc.setText(msg);
	}

	public void setContent(String msg) {
		tvContent.setText(msg);
	}

}
