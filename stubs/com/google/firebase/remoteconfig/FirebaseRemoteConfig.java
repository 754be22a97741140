/*
 * Stand-in for Firebase Remote Config, which no registry here serves. There is no server: the
 * values are the defaults read from the app's own XML resource (<defaultsMap> of <entry> with
 * <key> and <value>), and fetch/activateFetched find nothing new.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() { }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) { }

    public void setDefaults(int resourceId) {
        values.clear();
        XmlResourceParser parser = null;
        try {
            // The real SDK is handed the application by its own start-up provider; this asks the framework for it.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            parser = app.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText());
                    key = null;
                }
            }
        } catch (ReflectiveOperationException | XmlPullParserException | IOException e) {
            Log.w("FirebaseRemoteConfig", "Could not read the defaults", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /** There is no server to fetch from. */
    public void fetch() { }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
