package com.velnezo.newversion.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.interfaces.ExitAppApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Small helpers shared by the screens.
 */
public class Util {

	/**
	 * Shows a short toast. A null message shows nothing.
	 */
	public static void showMsg(Context context, String msg) {
		if (msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A click on the view with the given id closes the activity. With animation true the
	 * activity leaves with the back-to-previous-screen transition.
	 */
	public static void BackMenu(final Activity activity, int viewId, final boolean animation) {
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
				if (animation) {
					activity.overridePendingTransition(R.anim.tran_previous_in, R.anim.tran_previous_out);
				}
			}
		});
	}

	/**
	 * Shows the delete icon while the field has text and focus; tapping the icon clears the field.
	 */
	public static void WatchTextChanged(Activity activity, final EditText editText, final ImageView deleteIcon) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showDeleteIcon(editText, deleteIcon);
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showDeleteIcon(editText, deleteIcon);
			}
		});
		deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		showDeleteIcon(editText, deleteIcon);
	}

	private static void showDeleteIcon(EditText editText, ImageView deleteIcon) {
		boolean show = editText.hasFocus() && editText.getText().length() > 0;
		deleteIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readFromStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A confirm dialog with the message; only 确定 calls back.
	 */
	public static void setAlertDialog(String message, Activity activity, final ExitAppApplication callBack) {
		new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage(message)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						callBack.MappingServer();
					}
				})
				.create().show();
	}

	/**
	 * Sets the logo of the bank named, matched on its full or short name; other names get the
	 * UnionPay logo.
	 */
	public static void setImageResource(String bankName, ImageView imageView) {
		String name = bankName == null ? "" : bankName;
		int logo;
		if (name.equals("农业银行") || name.contains("农行")) {
			logo = R.drawable.bank_abc;
		} else if (name.equals("交通银行") || name.contains("交行")) {
			logo = R.drawable.bank_bocom;
		} else if (name.equals("建设银行") || name.contains("建行")) {
			logo = R.drawable.bank_ccb;
		} else if (name.equals("招商银行") || name.contains("招行")) {
			logo = R.drawable.bank_cmbc;
		} else if (name.equals("工商银行") || name.contains("工行")) {
			logo = R.drawable.bank_icbc;
		} else if (name.contains("中信")) {
			logo = R.drawable.bank_cncb;
		} else if (name.contains("浦发")) {
			logo = R.drawable.bank_spd;
		} else if (name.contains("邮政")) {
			logo = R.drawable.bank_psbc;
		} else if (name.equals("中国银行") || name.contains("中行")) {
			logo = R.drawable.bank_boc;
		} else if (name.contains("光大")) {
			logo = R.drawable.bank_ceb;
		} else if (name.contains("兴业")) {
			logo = R.drawable.bank_cib;
		} else if (name.contains("华夏")) {
			logo = R.drawable.bank_hxb;
		} else if (name.contains("农信")) {
			logo = R.drawable.bank_hbxh;
		} else {
			logo = R.drawable.yinlian;
		}
		imageView.setImageResource(logo);
	}

	/**
	 * Makes the list as tall as all its rows, for a list inside a scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		listView.setLayoutParams(params);
	}

	/**
	 * Number of days in the month, month counted from 1.
	 */
	public static int getMaxDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The query range as dates without times: "yyyy-MM-dd 至 yyyy-MM-dd" from
	 * "yyyy-MM-dd 00:00:00" and "yyyy-MM-dd 23:59:59"; "" when both are empty.
	 */
	public static String orderQueryTimeTrim(String startTime, String endTime) {
		String start = datePart(startTime);
		String end = datePart(endTime);
		if (start.length() == 0 && end.length() == 0) {
			return "";
		}
		return start + " 至 " + end;
	}

	private static String datePart(String time) {
		if (time == null) {
			return "";
		}
		String trimmed = time.trim();
		int space = trimmed.indexOf(' ');
		return space < 0 ? trimmed : trimmed.substring(0, space);
	}
}
