// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// an activity whose content is a Cordova web view, configured from res/xml/config.xml.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.ArrayList;

public class CordovaActivity extends Activity {

    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    /** When false, the page's timers stop while the activity is paused. */
    protected boolean keepRunning = true;

    private ArrayList<PluginEntry> pluginEntries;
    private CordovaInterfaceImpl cordovaInterface;
    private SystemWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        // The KeepRunning preference is not read into keepRunning here, unlike Cordova, where it
        // sets that flag.
        preferences = parser.getPreferences();
        pluginEntries = parser.getPluginEntries();
        cordovaInterface = new CordovaInterfaceImpl(this);
    }

    protected void init() {
        webView = new SystemWebView(this);
        appView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
        setContentView(webView);
        appView.init(cordovaInterface, pluginEntries, preferences);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the page's timers are paused here, where Cordova also passes the pause on to every
        // plugin.
        if (webView != null && !keepRunning) {
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }
}
