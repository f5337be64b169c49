// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served here. What
// a fetch gets from "the server" is a setting: the system properties gallaza.remoteconfig.<key>,
// and the values a test gives setRemoteValues (those win). Fetched values count once activated;
// until then, and for keys they lack, the defaults apply.
package com.google.firebase.remoteconfig;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String PROPERTY_PREFIX = "gallaza.remoteconfig.";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> remoteValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    @Nullable
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in only: the values a fetch gets, on top of the system properties. New values are
     * fetched by the next fetch, whatever its interval.
     */
    public static void setRemoteValues(Map<String, String> values) {
        synchronized (INSTANCE) {
            remoteValues.clear();
            remoteValues.putAll(values);
            INSTANCE.lastFetchMillis = -1;
        }
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** A fetch within minimumFetchIntervalInSeconds of the last one keeps its values. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= minimumFetchIntervalInSeconds * 1000) {
            Map<String, String> values = new HashMap<>();
            Properties properties = System.getProperties();
            for (String name : properties.stringPropertyNames()) {
                if (name.startsWith(PROPERTY_PREFIX)) {
                    values.put(name.substring(PROPERTY_PREFIX.length()), properties.getProperty(name));
                }
            }
            values.putAll(remoteValues);
            fetched = values;
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** True when fetched values were made active, false when there were none new. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }
}
