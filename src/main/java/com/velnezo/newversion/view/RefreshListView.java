/*
 * Header and footer are hidden by negative top padding equal to their measured height and revealed
 * by raising it. onTouchEvent drives the header through PULL, RELEASE and REFRESHING;
 * onScrollStateChanged starts a load-more at the end of the list. completeRefresh ends whichever
 * one is in progress, so the owner must call it once per onPullRefresh or onLoadingMore.
 */
package com.velnezo.newversion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnezo.android.lezhangpu.R;

/**
 * ListView with a pull-down header and a load-more footer. Pulling the first row down past the
 * header height and releasing calls onPullRefresh; scrolling to the last row calls onLoadingMore.
 * The owner calls completeRefresh when the data has arrived.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onPullRefresh();

		void onLoadingMore();
	}

	/**
	 * States of the header only; load-more is tracked separately by loadingMore.
	 */
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private View headerView, footerView;
	private TextView tvState;
	private View pbRotate;
	/**
	 * Natural heights, used as the hidden padding and the release threshold.
	 */
	private int headerHeight, footerHeight;
	private int state = PULL;
	/**
	 * True from the scroll that starts a load-more until completeRefresh, so a second load-more
	 * cannot start meanwhile.
	 */
	private boolean loadingMore;
	/**
	 * -1 means no gesture has started yet.
	 */
	private float downY = -1;
	private OnRefreshListener listener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = View.inflate(context, R.layout.layout_header, null);
		tvState = (TextView) headerView.findViewById(R.id.tv_state);
		pbRotate = headerView.findViewById(R.id.pb_rotate);
		// Unspecified measure gives the natural height before the view is laid out.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus the height moves the header fully out of view.
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView);

		footerView = View.inflate(context, R.layout.layout_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Recovers when the down event did not reach this method by using the first move as
			// the start.
			if (downY < 0) {
				downY = ev.getY();
			}
			// Pull moves are ignored during a refresh, so the list scrolls normally.
			if (state == REFRESHING) {
				break;
			}
			// Half the drag minus the header height, e.g. header 100: a drag of 260 gives 30, and
			// a drag of 100 gives -50.
			int padding = (int) ((ev.getY() - downY) / 2) - headerHeight;
			// Follows the finger only while the first row shows and the header is at least partly
			// revealed.
			if (padding > -headerHeight && getFirstVisiblePosition() == 0) {
				headerView.setPadding(0, padding, 0, 0);
				// Padding 0 means the header is fully shown, so that is the release threshold.
				setState(padding >= 0 ? RELEASE : PULL);
				// Consumed, so the list does not also scroll by the same drag.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resets so that the next gesture takes a fresh start point.
			downY = -1;
			if (state == RELEASE) {
				// Holds the header fully shown while the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				setState(REFRESHING);
				if (listener != null) {
					listener.onPullRefresh();
				}
			} else if (state == PULL) {
				// A release below the threshold hides the header again without calling the
				// listener.
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		pbRotate.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tvState.setText(state == PULL ? R.string.pull_to_refresh : state == RELEASE ? R.string.release_to_refresh
				: R.string.refreshing);
	}

	/**
	 * Ends the refresh or load-more in progress and hides its header or footer.
	 */
	public void completeRefresh() {
		// A load-more in progress takes priority, and the header is left as it is.
		if (loadingMore) {
			loadingMore = false;
			footerView.setPadding(0, -footerHeight, 0, 0);
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
			setState(PULL);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer, so this fires when the footer row is visible after
		// scrolling stops and no refresh is running.
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && state != REFRESHING
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Jumps to the footer so that the revealed loading row is on screen.
			setSelection(getCount() - 1);
			if (listener != null) {
				listener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
