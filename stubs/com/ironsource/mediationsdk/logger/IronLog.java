/*
 * Stand-in for ironSource's IronLog (the ironSource SDK is not served by any registry): the
 * "API" log writes to the Android log under the tag "IronSource API".
 */
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    API;

    public void error(String message) {
        Log.e("IronSource " + name(), message);
    }
}
