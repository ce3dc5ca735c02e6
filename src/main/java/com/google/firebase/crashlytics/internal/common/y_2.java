package com.google.firebase.crashlytics.internal.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class y_2 {
    private final int b;
    private final int c;
    private final Map<String, String> a = new HashMap();

    public y_2(int maxAttributeCount, int maxValueLength) {
        this.b = maxAttributeCount;
        this.c = maxValueLength;
    }

    private String c(String key) {
        if (key != null) {
            return b(key);
        }
        throw new IllegalArgumentException("Custom attribute key must not be null.");
    }

    public synchronized Map<String, String> a() {
        return Collections.unmodifiableMap(new HashMap(this.a));
    }

    public String b(String value) {
        if (value == null) {
            return value;
        }
        String trimmed = value.trim();
        if (trimmed.length() > this.c) {
            return trimmed.substring(0, this.c);
        }
        return trimmed;
    }

    public synchronized void d(Map<String, String> map) {
        Iterator it = map.entrySet().iterator();
        int rejectedAttributeCount = 0;
        while (it.hasNext()) {
            Entry<String, String> entry = (Entry) it.next();
            String key = c((String) entry.getKey());
            // New keys are only accepted while there is room; existing keys may always be updated
            boolean hasCapacity = this.a.size() < this.b;
            if (hasCapacity || this.a.containsKey(key)) {
                Map targetMap = this.a;
                String value = (String) entry.getValue();
                String sanitized = "";
                if (value != null) {
                    sanitized = b(value);
                }
                targetMap.put(key, sanitized);
            } else {
                rejectedAttributeCount++;
            }
        }
        if (rejectedAttributeCount > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Ignored ");
            sb.append(rejectedAttributeCount);
            sb.append(" entries when adding custom keys. Maximum allowable: ");
            sb.append(this.b);
            com.google.firebase.crashlytics.internal.Logger.getLogger().w(sb.toString());
        }
    }
}
