// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// the web view's cookies.
package org.apache.cordova;

public interface ICordovaCookieManager {

    void clearCookies();

    void setCookie(String url, String value);
}
