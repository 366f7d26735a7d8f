/*
 * Base for list choice dialogs: the constructor builds the AlertDialog around an empty ListView,
 * which subclasses fill through mListView and mList. The caller registers the OK action with
 * setOnOKButtonListener and then calls show.
 */
package com.velnezo.newversion.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * Base of the choice dialogs: a dialog holding mListView (filled by the subclass) with an OK
 * button, which calls the listener given to setOnOKButtonListener, and a cancel button.
 */
public abstract class AbstractChoickDialog {

	protected Context mContext;
	/**
	 * Kept for subclasses; this class only stores it.
	 */
	protected List<String> mList;
	protected ListView mListView;
	private AlertDialog mDialog;
	private DialogInterface.OnClickListener mOkListener;

	public AbstractChoickDialog(Context context, List<String> list, int flag) {
		mContext = context;
		mList = list;
		// The list is made in the dialog's own theme, so that its rows are drawn in the dialog's colours.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout content = new LinearLayout(builder.getContext());
		mListView = new ListView(builder.getContext());
		content.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The negative button has no listener, so it just closes the dialog.
		mDialog = builder.setView(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read at click time, so the listener may be set any time before the user
						// presses OK.
						if (mOkListener != null) {
							mOkListener.onClick(dialog, which);
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		mOkListener = listener;
	}

	public void show() {
		mDialog.show();
	}
}
