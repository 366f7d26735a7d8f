// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// the <preference name value> entries of config.xml; names are matched without regard to case.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> prefs = new HashMap<String, String>();

    /**
     * Package-private here, whereas Cordova's set is public.
     */
    void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
