/*
 * Static helpers for the order screens' date pickers and deposit sheet; all state lives in static
 * fields shared by every caller. showPopupWindow writes flag as soon as it builds a picker, but
 * writes year, month and day only when the user confirms. Callers therefore read the getters
 * inside the onClick(0) callback and use flag to learn which picker produced the date.
 */
package com.velnezo.newversion.order.timechoose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.view.wheelview.OnWheelChangedListener;
import com.velnezo.newversion.view.wheelview.WheelAdapter;
import com.velnezo.newversion.view.wheelview.WheelView;

import java.util.Calendar;

/**
 * Bottom pickers. showPopupWindow builds a year-month (mode 2) or year-month-day (modes 1 and 3)
 * wheel picker; confirming stores the date, read back with getYearMonth / getYearMonthDay, and
 * reports button 0. flag holds the mode of the picker shown last. showSheetBottom shows a bottom
 * sheet whose item 0 is the offline deposit.
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * Year wheel index 0 stands for this year, so index i means year 2000 + i.
	 */
	private static final int START_YEAR = 2000;

	/**
	 * Written on every showPopupWindow call, before the user confirms or cancels, so it holds the
	 * last picker built even if that picker was cancelled.
	 */
	public static int flag;

	/** The date confirmed last, month and day counted from 1; today until a date is picked. */
	private static int year, month, day;

	static {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** Year and month picked last, e.g. "2024-3". */
	public static String getYearMonth() {
		return year + "-" + month;
	}

	/** Date picked last, e.g. "2024-3-5". */
	public static String getYearMonthDay() {
		return year + "-" + month + "-" + day;
	}

	/**
	 * Builds the picker for the given mode, starting at today; the caller shows it.
	 */
	public static PopupWindow showPopupWindow(Context context, final OnActionSheetSelected actionSheetSelected,
			final DialogInterface.OnCancelListener cancelListener, int mode) {
		flag = mode;
		// Only mode 2 hides the day wheel; every other value, including unknown ones, shows it.
		final boolean withDay = mode != 2;
		View view = LayoutInflater.from(context).inflate(
				withDay ? R.layout.dialog_order_yearmonthday : R.layout.dialog_order_yearmonth, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setAnimationStyle(R.style.ActionSheetAnimation);

		Calendar calendar = Calendar.getInstance();
		final WheelView yearWheel = (WheelView) view.findViewById(R.id.year);
		// Offers 2000 through the current year and starts on the last item, e.g. in 2024: 25
		// items, current item 24.
		yearWheel.setAdapter(new NumberAdapter(START_YEAR, calendar.get(Calendar.YEAR), "年"));
		yearWheel.setVisibleItems(5);
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		final WheelView monthWheel = (WheelView) view.findViewById(R.id.month);
		monthWheel.setAdapter(new NumberAdapter(1, 12, "月"));
		monthWheel.setVisibleItems(5);
		monthWheel.setCyclic(true);
		// Calendar months count from 0, so the month index already matches the wheel index; the
		// day needs the minus one below.
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		final WheelView dayWheel = withDay ? (WheelView) view.findViewById(R.id.day) : null;
		if (withDay) {
			dayWheel.setAdapter(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
			dayWheel.setVisibleItems(5);
			dayWheel.setCyclic(true);
			dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
			// The day wheel always offers the days of the year and month shown.
			OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Clearing first keeps the time fields from the current instant out of the
					// computation; only year and month decide the day count, e.g. February 2023
					// gives 28 items and February 2024 gives 29.
					Calendar shown = Calendar.getInstance();
					shown.clear();
					shown.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
					dayWheel.setAdapter(new NumberAdapter(1, shown.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
				}
			};
			yearWheel.addChangingListener(daysUpdater);
			monthWheel.addChangingListener(daysUpdater);
		}

		// Adapter that lets cancelListener receive a DialogInterface; both of its methods just
		// close the popup.
		final DialogInterface popupDialog = new DialogInterface() {
			@Override
			public void cancel() {
				popupWindow.dismiss();
			}

			@Override
			public void dismiss() {
				popupWindow.dismiss();
			}
		};
		view.findViewById(R.id.tv_filter_topbar_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes before notifying, so the listener sees the picker already gone.
				popupWindow.dismiss();
				if (cancelListener != null) {
					cancelListener.onCancel(popupDialog);
				}
			}
		});
		view.findViewById(R.id.tv_filter_topbar_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns wheel indices into the stored date, e.g. items 24, 2, 4 give 2024, 3, 5
				// and getYearMonthDay returns "2024-3-5".
				year = START_YEAR + yearWheel.getCurrentItem();
				month = monthWheel.getCurrentItem() + 1;
				// In mode 2 the day keeps its earlier value, which is the last confirmed day or
				// today's.
				if (withDay) {
					day = dayWheel.getCurrentItem() + 1;
				}
				popupWindow.dismiss();
				if (actionSheetSelected != null) {
					// The picker reports only button 0; callers use flag to tell which picker it
					// was.
					actionSheetSelected.onClick(0);
				}
			}
		});
		return popupWindow;
	}

	/**
	 * Shows a bottom sheet: item 0 "线下存款" reports onClick(0); "取消", the back key or a touch
	 * outside cancels it through cancelListener.
	 */
	public static Dialog showSheetBottom(Activity activity, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(activity, R.style.ActionSheet);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		final String[] items = { "线下存款" };
		// Runs once past the end of items so that the last row becomes the cancel row.
		for (int i = 0; i <= items.length; i++) {
			// Copied into a final per row so each click listener keeps its own index.
			final int which = i;
			TextView item = new TextView(activity);
			item.setText(i < items.length ? items[i] : "取消");
			item.setTextSize(18);
			item.setTextColor(i < items.length ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
			item.setGravity(Gravity.CENTER);
			// 14 dp in pixels, e.g. density 3.0 gives 42 px on every side.
			int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
			item.setPadding(pad, pad, pad, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss does not fire the OnCancelListener, but cancel does, so only the
					// cancel row, back key and outside touch reach cancelListener.
					if (which < items.length) {
						dialog.dismiss();
						actionSheetSelected.onClick(which);
					} else {
						dialog.cancel();
					}
				}
			});
			layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/** Wheel items from min to max, each followed by its unit, e.g. "3月". */
	private static class NumberAdapter implements WheelAdapter {
		/**
		 * Item i shows min + i, e.g. 1 to 12 with "月" gives "1月" through "12月".
		 */
		private final int min, max;
		private final String unit;

		NumberAdapter(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			// Count includes both ends, e.g. 1 to 31 gives 31 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (min + index) + unit;
		}

		@Override
		public int getMaximumLength() {
			// Width hint in characters: digits of max plus the unit, e.g. "2024年" gives 5.
			return String.valueOf(max).length() + unit.length();
		}
	}
}
