// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// base of the native services that pages call through cordova.exec.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    protected CordovaInterface cordova;

    /**
     * Receives the arguments as the JSON text the page passed; by default they are read as a JSON array.
     * Returning false means the action is unknown.
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
