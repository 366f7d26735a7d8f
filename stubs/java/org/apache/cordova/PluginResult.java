// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// the outcome a plugin sends back to the page's callbacks.
package org.apache.cordova;

public class PluginResult {

    /**
     * Three statuses only; Cordova has ten, so ERROR's ordinal differs.
     */
    public enum Status {
        NO_RESULT, OK, ERROR
    }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
