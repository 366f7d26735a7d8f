/*
 * EditText with a clear button kept in its right compound drawable slot. The constructor picks the
 * icon, sizes it and hides it; focus and text changes then show it only while the field has focus
 * and is not empty. Touches on the icon are caught in onTouchEvent and empty the field.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon on its right, shown while it has focus and text; tapping the icon
 * empties the field. The icon is the right compound drawable from the layout, else a system one.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; the order is left, top, right, bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// A square as tall as the text, e.g. 42 px text gives a 42 x 42 icon.
		int size = (int) getTextSize();
		mClearDrawable.setBounds(0, 0, size, size);
		// Hidden until the field gains focus with text in it.
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the up event counts, and only inside the icon's strip between the right compound
		// padding and the plain right padding, while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			// Emptying the text fires onTextChanged, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Shows the icon only when the field gains focus with text, and always hides it on focus
		// loss.
		setClearIconVisible(focused && length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		if (mClearDrawable == null) {
			return; // still inside the EditText constructor
		}
		Drawable[] d = getCompoundDrawables();
		// Keeps the other three compound drawables as they were.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Text set before the constructor ends arrives here while mClearDrawable is still null,
		// which setClearIconVisible skips.
		setClearIconVisible(hasFocus() && text.length() > 0);
	}
}
