/*
 * Vertical picker that draws adapter rows around currentItem and moves currentItem as a finger
 * drags. onTouchEvent accumulates the drag in scrollOffset and turns each half row of travel into
 * a step through setCurrentItem. setCurrentItem wraps when cyclic, notifies every changing
 * listener and redraws. onDraw places rows one row height apart, shifted by scrollOffset. Row
 * height comes from the text size, so measuring, drawing and touch stepping all share that one
 * unit.
 */
package com.velnezo.newversion.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows of the adapter around the current item, which is
 * drawn in the middle band. Dragging up or down moves the current item one row per row height.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Called in the order added; a listener added twice is called twice per change.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	/**
	 * Drag not yet turned into item steps, in pixels; held within half a row either way while
	 * moving, and reset to 0 on lift so the wheel snaps back onto the current row.
	 */
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only an index past the end is pulled back, to the last row, or to 0 for an empty
		// adapter; no listener hears of this change.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Out-of-range indexes wrap only when cyclic: with count 5, index -1 gives ((-1 % 5) +
			// 5) % 5 = 4 and index 7 gives 2; otherwise the call is ignored.
			index = ((index % count) + count) % count;
		}
		// Listeners fire only on a real change, receiving the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// Twice the text size: 18 sp at a scaledDensity of 2 is 36 px text and 72 px rows.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits max(getMaximumLength(), 4) characters plus one, each counted as one text size
		// wide; e.g. a length of 6 with 36 px text gives 252 px.
		int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 4);
		int width = (int) (paint.getTextSize() * (maxLength + 1));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.rgb(0xee, 0xee, 0xee));
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One more than visibleItems / 2, so a row just outside the view is drawn and can slide in
		// while dragging; with 5 visible rows, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
		// down, centring the glyphs on each row's centre line.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				// Without cyclic, rows beyond either end of the adapter are left blank.
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = centerY + i * itemHeight + scrollOffset - textOffset;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parent views, such as a scrolling list, from taking over the gesture once this
			// view has claimed the down event.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// Each half row of downward drag steps to the previous item and gives back a full row
			// of offset: with 72 px rows, an offset of 40 becomes -32 and currentItem drops by
			// one; canMove halts this at the ends when not cyclic.
			while (scrollOffset >= itemHeight / 2f && canMove(-1)) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset <= -itemHeight / 2f && canMove(1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// When canMove has stopped the loops at an end, this clamp keeps the offset within
			// half a row, so the edge row can only be pulled partway.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no fling or settle animation: lifting drops the leftover offset at once.
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Uses the same bounds as setCurrentItem, so the touch loops never keep adjusting the offset
	 * for a step setCurrentItem would ignore.
	 */
	private boolean canMove(int step) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int index = currentItem + step;
		return cyclic || (index >= 0 && index < adapter.getItemsCount());
	}
}
