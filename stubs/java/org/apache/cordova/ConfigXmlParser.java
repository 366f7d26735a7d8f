// Stand-in for Apache Cordova Android (org.apache.cordova), written for this project from its callers:
// reads res/xml/config.xml into plugin entries (<feature name> with its "android-package" <param>) and
// preferences (<preference name value>).
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class ConfigXmlParser {

    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    private final CordovaPreferences preferences = new CordovaPreferences();

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e("ConfigXmlParser", "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    String name = xml.getAttributeValue(null, "name");
                    // Other elements, such as content, are skipped, where Cordova takes the start
                    // page from the src of content.
                    if ("feature".equals(tag)) {
                        service = name;
                    } else if ("param".equals(tag) && service != null && "android-package".equals(name)) {
                        pluginEntries.add(new PluginEntry(service, xml.getAttributeValue(null, "value")));
                    } else if ("preference".equals(tag) && name != null) {
                        preferences.set(name, xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
            }
        } catch (Exception e) {
            Log.e("ConfigXmlParser", "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }
}
