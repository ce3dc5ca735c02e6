/*
 * loadOpenedTopics must run first. It fills the static titles array, which is empty until then,
 * and reloads the opened set from preferences. openTopic then extends that set and saves it.
 */
package com.sydezo.business;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The topic titles of R.array.titles_list and the set of topics opened so far, kept in
 * preferences across starts.
 */
public class OpenedTopics {
    private static final String PREFS_NAME = "OpenedTopics";
    private static final String KEY = "Opened";
    private static String[] topicTitles = new String[0];
    private static final Set<String> opened = new HashSet<>();

    public static void loadOpenedTopics(Context context) {
        topicTitles = context.getResources().getStringArray(R.array.titles_list);
        opened.clear();
        // The set returned by getStringSet is copied into opened rather than kept, since Android
        // forbids changing that instance.
        opened.addAll(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY, new HashSet<String>()));
    }

    public static String[] getTopicTitles() {
        return topicTitles;
    }

    public static void openTopic(int position, Context context) {
        // Positions are stored as strings, e.g. 3 as "3". Preferences are written only when the
        // position is new, and the editor gets a copy so that later additions leave it untouched.
        if (opened.add(String.valueOf(position))) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putStringSet(KEY, new HashSet<>(opened)).apply();
        }
    }
}
