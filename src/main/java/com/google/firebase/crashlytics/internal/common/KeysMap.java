/*
 * Holds a bounded map of string attributes. setKeys cleans each key and value with sanitizeString
 * and admits new keys only while fewer than maxAttributeCount are stored. getKeys hands out an
 * unmodifiable copy. Both methods synchronize on the instance, so a copy never sees a half-applied
 * setKeys.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class KeysMap {
    private final int maxAttributeCount;
    private final int maxValueLength;
    private final Map<String, String> keys = new HashMap<>();

    public KeysMap(int maxAttributeCount, int maxValueLength) {
        this.maxAttributeCount = maxAttributeCount;
        this.maxValueLength = maxValueLength;
    }

    /**
     * A null key throws out of setKeys; entries put earlier in the same call stay stored.
     */
    private String sanitizeKey(String key) {
        if (key != null) {
            return sanitizeString(key);
        }
        throw new IllegalArgumentException("Custom attribute key must not be null.");
    }

    public synchronized Map<String, String> getKeys() {
        return Collections.unmodifiableMap(new HashMap<>(this.keys));
    }

    /**
     * Example with maxValueLength 5: "  abcdefg " trims to "abcdefg" and returns "abcde". Because
     * keys pass through here too, " a" and "a" name the same key.
     */
    public String sanitizeString(String value) {
        if (value == null) {
            return value;
        }
        String trimmed = value.trim();
        if (trimmed.length() > this.maxValueLength) {
            return trimmed.substring(0, this.maxValueLength);
        }
        return trimmed;
    }

    public synchronized void setKeys(Map<String, String> map) {
        // Capacity is checked again for each entry, in the map's iteration order. Example with max
        // 2, stored {a} and incoming {b, c}: b is added, c is counted, and one warning reports 1
        // ignored entry.
        int rejectedAttributeCount = 0;
        for (Entry<String, String> entry : map.entrySet()) {
            String key = sanitizeKey(entry.getKey());
            // New keys are only accepted while there is room; existing keys may always be updated
            boolean hasCapacity = this.keys.size() < this.maxAttributeCount;
            if (hasCapacity || this.keys.containsKey(key)) {
                String value = entry.getValue();
                // A null value is stored as the empty string rather than removed.
                String sanitized = "";
                if (value != null) {
                    sanitized = sanitizeString(value);
                }
                this.keys.put(key, sanitized);
            } else {
                rejectedAttributeCount++;
            }
        }
        if (rejectedAttributeCount > 0) {
            Logger.getLogger().w("Ignored " + rejectedAttributeCount
                    + " entries when adding custom keys. Maximum allowable: " + this.maxAttributeCount);
        }
    }
}
