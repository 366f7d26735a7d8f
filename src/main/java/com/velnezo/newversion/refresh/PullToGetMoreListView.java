/*
 * A ListView with a footer that shows either a progress bar or tip text and asks its
 * GetMoreCallBack for more rows. A fetch starts from a footer click, from an upward drag of over
 * 150 pixels released while the last row is in view, or from the owner calling getMore. getMore
 * sets isGettingMore, and the owner must call getComplete to clear it and say whether more data
 * remains. The scroll flags are refreshed only when the scroll state changes.
 */
package com.velnezo.newversion.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.UiUtils;

/**
 * 滑动到底部获取更多数据的ListView
 */
public class PullToGetMoreListView extends ListView implements OnScrollListener {
	private Context context;
	private View footerView;
	private ProgressBar progressBar;
	private TextView textView;

	private GetMoreCallBack getMoreCallBack;
	/**
	 * Set in onScrollStateChanged and read in onTouchEvent to gate drag-to-load.
	 */
	private boolean scrollToEnd = false;
	private boolean scrollToTop = false;
	private boolean hasMore = true;
	private boolean isGettingMore = false;
	private final int size = 3;
	private float yDown = 0;
	
	public PullToGetMoreListView(Context context) {
		super(context);
		this.context = context;
		initListView();
	}
	
	public PullToGetMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initListView();
	}
	
	public PullToGetMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initListView();
	}
	
	private void initListView() {
		setOnScrollListener(this);
		setFooterDividersEnabled(true);
		footerView = LayoutInflater.from(context).inflate(R.layout.footer_pulltogetmore, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		textView = (TextView) footerView.findViewById(R.id.textView);
		addFooterView(footerView);
		
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isGettingMore) {
					getMore();
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this is true once the footer is visible: 10 rows plus
		// the footer give count 11 and need last visible position 10.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			scrollToEnd = true;
		} else {
			scrollToEnd = false;
		}
		
		if (view.getFirstVisiblePosition() == 0) {
			scrollToTop = true;
		} else {
			scrollToTop = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved up from where it went down.
			int yDistance = (int) (yDown - ev.getY());
			if (yDistance > 0 && scrollToEnd && hasMore) {
				textView.setTextColor(UiUtils.getResource().getColor(R.color.foot_refresh));
			}
			break;
		case MotionEvent.ACTION_UP:
			int yUp = (int) (yDown - ev.getY());
			// An upward drag of 150 pixels or less only recolours the tip; when hasMore is false a
			// toast is shown instead of loading.
			if (yUp > 0 && scrollToEnd && !isGettingMore) {
				if (hasMore) {
					if (yUp > 150) {
						getMore();
					}
					textView.setTextColor(UiUtils.getResource().getColor(R.color.foot_refresh));
				} else {
				Toast.makeText(context, R.string.cannot_get_more_data, Toast.LENGTH_SHORT).show();
		        }
			}
			break;
		}
		// Passing the event on to ListView keeps normal scrolling working.
		return super.onTouchEvent(ev);
	}
	
	public void getMore() {
		progressBar.setVisibility(View.VISIBLE);
		textView.setVisibility(View.INVISIBLE);
		isGettingMore = true;
		// No null check here, so setGetMoreCallBack must be called first.
		getMoreCallBack.getMore();
	}
	
	public void getComplete(boolean hasMore) {
		progressBar.setVisibility(View.INVISIBLE);
		textView.setVisibility(View.VISIBLE);
		isGettingMore = false;
		// false stops drag-to-load; a footer click still calls getMore.
		this.hasMore = hasMore;
	}

	public void setTipText(String text) {
		textView.setText(text);
	}
	
	public void setGetMoreCallBack(GetMoreCallBack getMoreCallBack) {
		this.getMoreCallBack = getMoreCallBack;
	}

	public boolean isScrollToTop() {
		return scrollToTop;
	}

	/**
	 * 获取更多数据的回调接口
	 */
	public interface GetMoreCallBack {
		public void getMore();
	}

}
