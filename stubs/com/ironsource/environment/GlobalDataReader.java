/*
 * Stand-in for ironSource's GlobalDataReader (the ironSource SDK is not served by any registry):
 * reads the device's global data from the system properties. A value that holds a JSON object, such
 * as the "md" (meta data) section, is given as a JSONObject; a key with no value is left out.
 */
package com.ironsource.environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GlobalDataReader {

    public static JSONObject getDataByKeys(List<String> keys) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : keys) {
            String value = System.getProperty(key);
            if (value != null) {
                data.put(key, value.trim().startsWith("{") ? section(value) : value);
            }
        }
        return new JSONObject(data);
    }

    private static Object section(String value) {
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return value;
        }
    }
}
