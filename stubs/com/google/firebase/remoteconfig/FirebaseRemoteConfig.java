// Stand-in for Firebase Remote Config (not served): values come from system properties "remoteconfig.<key>", else assets/remote_config.properties.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Properties active = new Properties();

    /**
     * This stub needs no FirebaseApp, unlike the Firebase SDK, which throws IllegalStateException
     * when none is initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads the values afresh (the packaged file, then the system properties over it) and makes them active. */
    public Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream("assets/remote_config.properties")) {
            if (in != null) {
                fetched.load(in);
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("remoteconfig.")) {
                fetched.setProperty(name.substring("remoteconfig.".length()), System.getProperty(name));
            }
        }
        synchronized (active) {
            boolean changed = !fetched.equals(active);
            active.clear();
            active.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    /** The active value of key, "" when it has none. */
    public String getString(String key) {
        synchronized (active) {
            return active.getProperty(key, "");
        }
    }
}
