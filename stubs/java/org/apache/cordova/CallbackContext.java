// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// sends a plugin's results to the page callback of one cordova.exec call. After a result without
// keepCallback the call is finished and later results are dropped.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebViewImpl webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebViewImpl webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public void sendPluginResult(PluginResult result) {
        if (finished) {
            Log.w("CallbackContext", "result after the call finished, dropped: " + callbackId);
            return;
        }
        finished = !result.getKeepCallback();
        String message = result.getMessage() == null ? "null" : JSONObject.quote(result.getMessage());
        // Every status but ERROR is reported as success here, where Cordova counts only OK and
        // NO_RESULT as success.
        webView.sendJavascript("window.cordova && cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() != PluginResult.Status.ERROR) + "," + result.getStatus().ordinal() + ","
                + message + "," + result.getKeepCallback() + ");");
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
