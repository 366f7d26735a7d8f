// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// holds the plugins named in config.xml and is the page's JavaScript interface "_cordovaNative": each
// cordova.exec call runs the plugin's execute on the main thread, and results go back to the page.
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebViewImpl implements CordovaWebView {

    private static final String TAG = "CordovaWebViewImpl";

    private final SystemWebViewEngine engine;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private CordovaInterface cordova;
    private List<PluginEntry> pluginEntries;

    private final ICordovaCookieManager cookieManager = new ICordovaCookieManager() {
        @Override
        public void clearCookies() {
            CookieManager.getInstance().removeAllCookie();
        }

        @Override
        public void setCookie(String url, String value) {
            CookieManager manager = CookieManager.getInstance();
            manager.setCookie(url, value);
            manager.flush();
        }
    };

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        this.cordova = cordova;
        this.pluginEntries = pluginEntries;
        createPlugins();
        engine.getView().addJavascriptInterface(this, "_cordovaNative");
    }

    private void createPlugins() {
        plugins.clear();
        for (PluginEntry entry : pluginEntries) {
            try {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
                // Cordova also passes the web view and preferences and calls initialize; here only
                // the cordova field is set, and every plugin is built at once.
                plugin.cordova = cordova;
                plugins.put(entry.service, plugin);
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + entry.pluginClass, e);
            }
        }
    }

    /** Called by the page's cordova.exec (on a JavaScript bridge thread). */
    @JavascriptInterface
    public void exec(final String service, final String action, final String callbackId, final String rawArgs) {
        // Cordova checks a bridge secret and runs execute on the bridge thread; this stub checks
        // none and runs execute on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebViewImpl.this);
                CordovaPlugin plugin = plugins.get(service);
                if (plugin == null) {
                    // Cordova answers with the CLASS_NOT_FOUND_EXCEPTION and INVALID_ACTION
                    // statuses; here both cases are plain errors with a message.
                    callbackContext.error("Class not found: " + service);
                    return;
                }
                try {
                    if (!plugin.execute(action, rawArgs, callbackContext)) {
                        callbackContext.error("Invalid action: " + action);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "exec " + service + "." + action + " failed", e);
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Runs the script in the page, on the main thread. */
    void sendJavascript(final String script) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                engine.getView().evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return cookieManager;
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        if (recreatePlugins) {
            createPlugins();
        }
        engine.getView().loadUrl(url);
    }

    @Override
    public void handleDestroy() {
        engine.getView().destroy();
    }
}
