/*
 * A Dialog that shows a loading message centered in its window, built from a fixed layout and, by
 * default, the CustomProgressDialog style.
 */
package com.velnezo.newversion.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

public class ProgressDialogDIY extends Dialog {

	/**
	 * This constructor does not call setContentView, so the dialog has no layout and no message.
	 */
	public ProgressDialogDIY(Context context) {
		super(context);
	}

	public ProgressDialogDIY(Context context, String strMessage) {
		this(context, R.style.CustomProgressDialog, strMessage);
	}

	public ProgressDialogDIY(Context context, int theme, String strMessage) {
		super(context, theme);

		// 设置布局文件
		this.setContentView(R.layout.view_progress_dialog);
		// 设置窗口位置
		this.getWindow().getAttributes().gravity = Gravity.CENTER;// 居中显示
		// 显示字符文本框
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
		// The message is set only when the layout contains the text view. Otherwise the message is
		// dropped.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

}
