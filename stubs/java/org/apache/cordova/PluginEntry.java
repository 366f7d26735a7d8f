// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// a JS service name and the plugin class that serves it, read from config.xml.
package org.apache.cordova;

public class PluginEntry {

    public final String service;
    public final String pluginClass;

    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }
}
