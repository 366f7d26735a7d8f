// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// what a plugin reaches of its host activity.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    Activity getActivity();

    /** Starts the activity; the result goes to the plugin's onActivityResult if the host forwards it. */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);
}
