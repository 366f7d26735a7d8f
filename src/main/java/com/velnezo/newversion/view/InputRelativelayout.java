/*
 * Builds an input row with a label, an editable field and a delete icon that shows while the field
 * holds text and clears the field when tapped. setDefault fills the label and hint and then
 * attaches the text watcher, so the icon only reacts to typing after setDefault or setTextChanged
 * has run. getContent returns the field's current text as a String.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class InputRelativelayout extends RelativeLayout {

	private TextView tvDesc;
	private EditText evContent;
	private ImageView ivDelete;

	public InputRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public InputRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public InputRelativelayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.view_inputrelativelayout, this);

		tvDesc = (TextView) findViewById(R.id.tv_desc);
		evContent = (EditText) findViewById(R.id.et_inputcontent);
		ivDelete = (ImageView) findViewById(R.id.iv_delete_et);

	}

	public void setDefault(String desc, String hint) {
		tvDesc.setText(desc);
		evContent.setHint(hint);
		setTextChanged();
	}

	public String getContent() {
		return evContent.getText().toString();
	}

	/**
	 * Each call registers one more TextWatcher on the field, and nothing here removes earlier
	 * ones.
	 */
	public void setTextChanged() {
		evContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// An empty field, for example after the click handler calls setText(""), hides the
				// icon with INVISIBLE, so the icon keeps its space in the layout. Any other length
				// shows the icon and sets its click handler again on every text change.
				if (s.length() == 0) {
					ivDelete.setVisibility(View.INVISIBLE);
				} else {
					ivDelete.setVisibility(View.VISIBLE);
					ivDelete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							evContent.setText("");
							ivDelete.setVisibility(View.INVISIBLE);
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
}
