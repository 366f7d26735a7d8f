/*
 * Draws a two-state switch as a rounded track with a white knob, and flips that state on each
 * click. The constructor registers the view as its own click listener. onClick then toggles
 * checked, asks for a redraw and reports the new value to the single listener, if one is set.
 * onDraw reads checked to pick the track colour and which end the knob sits at.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round knob, green and knob right when on, grey and knob
 * left when off. Each click flips the state and tells the listener. Starts off.
 */
public class ToggleButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	/**
	 * Starts false, and only onClick changes it, since no setter exists.
	 */
	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view handles its own clicks, so a later outside call to setOnClickListener replaces
		// this listener and the switch stops toggling.
		setOnClickListener(this);
	}

	public void setOnToggleStateChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50 by 28 dp: resolveSize keeps that size under an AT_MOST limit up to the limit
		// and yields to an EXACTLY spec, so at density 2 a wrap-content switch is 100 by 56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are semicircles and the knob centre sits r in
		// from either end; the knob radius r - 3 leaves a 3 px ring of track, e.g. h = 56 gives r
		// = 28 and a 25 px knob.
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
	}
}
