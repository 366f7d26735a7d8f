/*
 * Hosts a page in a ProgressBrowserView wrapped by Browser, loading the intent's web_url. The
 * intent's flag hides or shows the title bar, which then gets a back handler that finishes the
 * screen and an optional title. Both setup steps share one try, so a failure in either is logged
 * and shown as a toast. The Browser is torn down in onDestroy when it exists.
 */
package com.velnezo.newversion.web.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.app.util.LogUtil;
import com.velnezo.newversion.web.view.Browser;
import com.velnezo.newversion.web.view.ProgressBrowserView;

public class PBrowserActivity extends Activity {
	private Browser broswer = null;
	private Context mContext = null;
	// 页面标题
	private TextView titleTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pbroswer);

		mContext = this;

		Intent intent = getIntent();
		try {
			initTitleBar(intent);
			// Runs after initTitleBar, so a title-bar exception means no page loads and broswer
			// remains null.
			initBroswer(intent);
		} catch (Exception ex) {
			LogUtil.e("--页面加载失败:--" + ex.getMessage());
			Toast.makeText(mContext, "页面加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void initBroswer(Intent intent) throws Exception {
		ProgressBrowserView progressBrowserView = (ProgressBrowserView) findViewById(R.id.common_progresss_browser_View);
		// Assigned before initWebView and loadWebUrl, so a failure in either still leaves an
		// instance for onDestroy to release.
		broswer = new Browser(this, progressBrowserView);
		broswer.initWebView();
		broswer.loadWebUrl(intent.getStringExtra("web_url"));
	}

	private void initTitleBar(Intent intent) {
		boolean titleShowFlag = intent.getBooleanExtra(
				"web_url_title_bar_show_flag", false);
		// Without the extra the flag is false and the bar is hidden; the layout must contain
		// layout_title_bar or this line throws.
		if (!titleShowFlag) { // 标题栏不显示
			findViewById(R.id.layout_title_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_titlebar_left).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            titleTextView = (TextView) findViewById(R.id.tvTitle);
            final String title = intent.getStringExtra("web_url_title");
            // The title is applied only when the view exists and the text is neither null nor
            // empty.
            if (titleTextView != null && title != null && !"".equals(title)) {
                titleTextView.setText(title
                        .toString());
            }
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Needed because initBroswer may never have run or may have failed before assigning
		// broswer.
		if(broswer != null)
			broswer.onDestroy();
	}
	
}
