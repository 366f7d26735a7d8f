/*
 * Hosts a Cordova web view inside an Activity, built on whichever of the two view types the
 * constructor received. initWebView parses the app's Cordova config and wires the view into a
 * SystemWebViewEngine and a CordovaWebViewImpl. loadWebUrl runs that setup on first use, replaces
 * all cookies with those held by BaseApplication, then loads the page. onDestroy detaches child
 * views and tears the Cordova view down.
 */
package com.velnezo.newversion.web.view;

import android.app.Activity;
import android.view.View;

import com.velnezo.newversion.app.util.BaseApplication;
import com.velnezo.newversion.app.util.LogUtil;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.cookie.Cookie;

public class Browser {

    private BrowserView browserView = null;

    private ProgressBrowserView progressBrowserView = null;

    private CordovaWebView appView = null;

    private Activity mActivity = null;

    private SystemWebViewEngine systemWebViewEngine = null;

    public Browser(Activity mActivity, BrowserView browserView) {
        this.mActivity = mActivity;
        this.browserView = browserView;
    }

    public Browser(Activity mActivity, ProgressBrowserView progressBrowserView) {
        this.mActivity = mActivity;
        this.progressBrowserView = progressBrowserView;
    }

    public void initWebView() {
        // Plugin entries and preferences come from this parsed config, so parsing must finish
        // before init is called.
        final ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mActivity);
        // Each constructor sets only one of the two views, so the plain view is used when no
        // progress view was given.
        if (progressBrowserView == null && browserView != null) {
            browserView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            systemWebViewEngine = new SystemWebViewEngine(browserView);
        } else {
            progressBrowserView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            systemWebViewEngine = new SystemWebViewEngine(progressBrowserView);
        }
        appView = new CordovaWebViewImpl(systemWebViewEngine);
        appView.init(new CordovaInterfaceImpl(mActivity), parser.getPluginEntries(), parser.getPreferences());
    }

    public void loadWebUrl(String url) throws Exception {
        if (appView == null) {
            initWebView();
        }
        // Clearing first drops cookies left from earlier pages before the stored set is written.
        appView.getCookieManager().clearCookies();
        if (BaseApplication.getWeChatCookies() != null) {
            for (Cookie cookie : BaseApplication.getWeChatCookies()) {
                // Example: name sid, value 42, domain example.com gives
                // "sid=42;domain=example.com", set under example.com.
                String cookie_String = cookie.getName() + "=" + cookie.getValue() + ";domain=" + cookie.getDomain();
                appView.getCookieManager().setCookie(cookie.getDomain(), cookie_String);
            }
        }
        appView.loadUrlIntoView(url, true);
    }

    public void onDestroy() {
        if (appView != null) {
            try {
                if (browserView != null) {
                    browserView.removeAllViews();
                }
                if (progressBrowserView != null) {
                    progressBrowserView.removeAllViews();
                }
                // Exceptions during teardown are logged, not thrown.
                appView.handleDestroy();
            } catch (Exception ex) {
                LogUtil.e("--销毁异常:--" + ex.getMessage());
            }
        }
    }
}
