/*
 * A process-wide store that hands values from one place to another by key, each readable once. put
 * stores a value, and take or takeOrDefault returns it and removes it, so a second read finds
 * nothing. The single instance is created on first use.
 */
package com.dalvifen.fadi.easyaccounting;

import java.util.Hashtable;

public class TempStore {

    public static String storeKey = "sof_aAGAMdsFE";
    private static TempStore instance;
    private final Hashtable entries = new Hashtable();


    private TempStore() {
    }

    public static void put(Object o, String key) {
        // Hashtable throws NullPointerException for a null key or value, so null cannot be stored,
        // and putting under an existing key replaces the older value.
        getInstance().entries.put(key, o);
    }

    private static TempStore getInstance() {
        if (instance == null) {
            instance = new TempStore();
        }

        return instance;
    }

    // Values are removed once they have been read
    public static Object take(String key) {
        TempStore instance = getInstance();
        Object value = instance.entries.get(key);
        instance.entries.remove(key);
        return value;
    }

    public static Object takeOrDefault(String key, Object defaultData) {
        TempStore instance = getInstance();
        Object value = instance.entries.get(key);
        instance.entries.remove(key);
        if (value == null) return defaultData;
        return value;
    }
}
