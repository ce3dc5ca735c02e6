/*
 * Stand-in for ironSource's MetaDataProcessor (the ironSource SDK is not served by any registry):
 * gives the meta data section in its processed form, keys trimmed and lower-cased and values as
 * text, or null when there is no section to process.
 */
package com.ironsource.environment.metadata;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MetaDataProcessor {

    public static JSONObject process(JSONObject metaData) {
        if (metaData == null) {
            return null;
        }
        Map<String, String> processed = new HashMap<>();
        for (Iterator<String> keys = metaData.keys(); keys.hasNext(); ) {
            String key = keys.next();
            processed.put(key.trim().toLowerCase(Locale.ROOT), String.valueOf(metaData.opt(key)));
        }
        return new JSONObject(processed);
    }
}
