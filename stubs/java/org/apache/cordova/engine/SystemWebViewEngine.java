// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// sets up a SystemWebView for Cordova pages: JavaScript on, links kept in the view, the cordova.exec
// shim defined in each loaded page, and load progress passed to SystemWebView.onProgress.
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SystemWebViewEngine {

    /**
     * window.cordova for the page: exec JSON-encodes the arguments and calls the native interface;
     * callbackFromNative calls the success or error callback (NO_RESULT, status 0, calls neither).
     */
    static final String BRIDGE_JS = "(function(){if(window.cordova)return;var n=0,cbs={};"
            + "window.cordova={exec:function(ok,fail,service,action,args){var id=service+(++n);cbs[id]={ok:ok,fail:fail};"
            + "_cordovaNative.exec(service,action,id,JSON.stringify(args===undefined?[]:args));},"
            + "callbackFromNative:function(id,ok,status,msg,keep){var c=cbs[id];if(!c)return;var f=ok?c.ok:c.fail;"
            + "if(status!==0&&typeof f==='function')f(msg);if(!keep)delete cbs[id];}};"
            + "document.dispatchEvent(new Event('deviceready'));})();";

    private final SystemWebView webView;

    public SystemWebViewEngine(final SystemWebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The shim is injected when each page finishes loading; in Cordova the page loads
                // cordova.js itself and the engine injects no script.
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webView.onProgress(newProgress);
            }
        });
    }

    public SystemWebView getView() {
        return webView;
    }
}
