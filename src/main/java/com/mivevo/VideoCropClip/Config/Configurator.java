package com.mivevo.VideoCropClip.Config;

import java.util.HashMap;

/** Holds the app configuration values that Latte stores and reads by key. */
public class Configurator {

    private static final Configurator INSTANCE = new Configurator();
    private final HashMap<Object, Object> latteConfigs = new HashMap<>();

    public static Configurator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live map, not a copy. Writes through it are seen by every later
     * getConfiguration.
     */
    public HashMap<Object, Object> getLatteConfigs() {
        return latteConfigs;
    }

    @SuppressWarnings("unchecked")
    public <T> T getConfiguration(Object key) {
        // Unchecked cast: a mismatched T fails with ClassCastException at the caller. An absent
        // key returns null.
        return (T) latteConfigs.get(key);
    }
}
