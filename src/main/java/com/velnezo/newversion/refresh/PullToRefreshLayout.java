/*
 * dispatchTouchEvent turns finger movement into the offsets pullDownY and pullUpY and moves
 * through the states; onLayout then places head, content and foot from those offsets. A release
 * past the threshold enters REFRESHING or LOADING and calls the listener. The listener must then
 * call refreshFinish or loadmoreFinish, or the head or foot stays pinned on screen. Only that call
 * leads, through DONE and a one-second delay, back to INIT.
 */
package com.velnezo.newversion.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

/**
 * Holds one content child that implements Pullable and adds a head (refresh_head) above it and a
 * foot (load_more) below it. Pulling the content down past the head height and releasing calls
 * onRefresh; pulling it up past the foot height calls onLoadMore. The head or foot stays shown
 * until the listener calls refreshFinish or loadmoreFinish (0 = success, 1 = failure), which shows
 * the result for a second and then hides it.
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * DONE covers the one-second display of the result; no new pull starts while it lasts.
	 */
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4,
			DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	private View pullableView, headView, loadmoreView;
	private TextView stateTv, loadStateTv;
	/** Distance the content is pulled down (>= 0) or up (<= 0). */
	private float pullDownY, pullUpY;
	/**
	 * Y of the previous event, so each move adds only the distance since the last event.
	 */
	private float lastY;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must be the only child declared in the layout XML, since head and foot are added after
		// it at indices 1 and 2. It must implement Pullable, or the first move throws
		// ClassCastException.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.refresh_head, this, false);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		addView(headView);
		addView(loadmoreView);
		stateTv = (TextView) headView.findViewById(R.id.state_tv);
		loadStateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		// Runs only after both text views are found, because changeState writes to them.
		changeState(INIT);
	}

	/**
	 * Sets the text of the side that changed; DONE matches no case, so the result text stays
	 * visible until the reset.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			stateTv.setText(R.string.pull_to_refresh);
			loadStateTv.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			stateTv.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			stateTv.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTv.setText(R.string.release_to_load);
			break;
		case LOADING:
			loadStateTv.setText(R.string.loading);
			break;
		}
	}

	/** Ends a refresh: 0 shows success, anything else failure. Does nothing when not refreshing. */
	public void refreshFinish(int refreshResult) {
		// Also ignores late or repeated calls after the reset has already returned to INIT.
		if (state != REFRESHING) {
			return;
		}
		stateTv.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		finishLater();
	}

	/** Ends a load: 0 shows success, anything else failure. Does nothing when not loading. */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING) {
			return;
		}
		loadStateTv.setText(loadResult == 0 ? R.string.load_succeed : R.string.load_fail);
		finishLater();
	}

	private void finishLater() {
		// Set at once, so touches during the display second cannot start a new pull.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Offsets drop to zero in one step, so the content jumps back without animation.
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halved for resistance, e.g. a finger move of 60 px pulls the content 30 px.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// Once pullDownY is above 0 the pull continues even when the finger moves up, so the
			// user can push the content back. A new pull starts only when nothing is pulled up and
			// the content is at its top.
			if (state != LOADING && state != DONE && (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown()))) {
				// Clamped between 0 and this layout's own height.
				pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
				if (state != REFRESHING) {
					// Compares against the head height, e.g. head 150: pulled 160 gives
					// RELEASE_TO_REFRESH and 140 gives INIT; during REFRESHING the text stays.
					changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				}
			} else if (state != REFRESHING && state != DONE && (pullUpY < 0 || (dy < 0 && pullDownY == 0 && pullable.canPullUp()))) {
				// Mirror of the downward branch: pullUpY stays between minus this layout's height
				// and 0.
				pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
				if (state != LOADING) {
					changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				}
			}
			// While pulled, the event reaches the content as a cancel, so the content's own
			// scrolling and clicks stop.
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// The content does not scroll while it is being pulled.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past a threshold starts the work; releasing below it just falls through to
			// the spring-back.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// The side in progress is held at exactly its own height, e.g. pulled 300 with a 150
			// head snaps to 150. DONE keeps its offset until the delayed reset.
			if (state == REFRESHING) {
				pullDownY = headView.getMeasuredHeight();
			} else if (state == LOADING) {
				pullUpY = -loadmoreView.getMeasuredHeight();
			} else if (state != DONE) {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		}
		super.dispatchTouchEvent(ev);
		// Always true, so this layout keeps receiving the whole gesture even when no child handles
		// it.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures head and foot as well, but only the content decides this layout's size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(pullableView.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(pullableView.getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Normally one of the two offsets is 0, so this is the signed shift of the content.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		int contentHeight = pullableView.getMeasuredHeight();
		// Head sits right above the content, e.g. offset 0 with a head of 150 puts it at -150..0,
		// outside the visible area.
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + loadmoreView.getMeasuredHeight());
	}
}
