// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// a web view whose pages can call native plugins.
package org.apache.cordova;

import java.util.List;

public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    ICordovaCookieManager getCookieManager();

    void loadUrlIntoView(String url, boolean recreatePlugins);

    void handleDestroy();
}
