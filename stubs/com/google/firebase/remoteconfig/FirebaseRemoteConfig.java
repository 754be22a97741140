/*
 * Stand-in for Firebase Remote Config, which no registry here serves. The values are the
 * defaults read from the app's own XML resource (<defaultsMap> of <entry> with <key> and
 * <value>); the server holds nothing unless a test sets a value, which fetch/activateFetched
 * then put in place of the default.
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
    // The server's values; empty unless a test sets one.
    private final Map<String, String> server = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() { }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Settings are ignored here, while the real client applies them, for example developer mode's
     * fetch limits.
     */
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

    /** Only a test calls this: the value the server would answer a fetch with (null: none). */
    public void setServerValue(String key, String value) {
        if (value == null) {
            server.remove(key);
        } else {
            server.put(key, value);
        }
    }

    /** Fetches at once what the server holds. */
    public void fetch() {
        // Returns nothing and finishes at once, while the real fetch returns a Task that completes
        // later, after a network round trip.
        fetched = new HashMap<>(server);
    }

    /** The fetched values, if any, take the place of the defaults. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        values.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
