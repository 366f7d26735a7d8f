// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// the host activity as plugins see it; remembers which plugin waits for an activity result.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public class CordovaInterfaceImpl implements CordovaInterface {

    private final Activity activity;
    private CordovaPlugin resultReceiver;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        // A plugin already waiting for a result is dropped silently, where Cordova first sends it
        // RESULT_CANCELED.
        resultReceiver = plugin;
        activity.startActivityForResult(intent, requestCode);
    }

    /** Called by a host that forwards its onActivityResult (CordovaActivity does). */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin plugin = resultReceiver;
        resultReceiver = null;
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
