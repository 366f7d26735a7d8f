/*
 * Lays a horizontal progress bar over a SystemWebView and drives it from onProgress, showing the
 * bar while progress is below 100 and hiding it at 100. The bar is created hidden, so nothing
 * appears until the first progress report.
 */
package com.velnezo.newversion.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import org.apache.cordova.engine.SystemWebView;

/**
 * A BrowserView with a thin load-progress bar along its top edge, hidden once the page has loaded.
 */
public class ProgressBrowserView extends SystemWebView {

    private final ProgressBar progressBar;

    public ProgressBrowserView(Context context) {
        this(context, null);
    }

    public ProgressBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // 3 dp tall and full width; the four-argument layout params place it at x 0, y 0, along
        // the top edge over the page.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onProgress(int progress) {
        progressBar.setProgress(progress);
        // Any value below 100, including 0, keeps the bar visible.
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
