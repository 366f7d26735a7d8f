// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// the android.webkit.WebView that a SystemWebViewEngine drives.
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by the engine as the page loads, with the progress from 0 to 100. */
    protected void onProgress(int progress) {
    }
}
