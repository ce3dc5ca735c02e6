/*
 * Keeps favourites in one table of favorites.db through SQLiteOpenHelper, which creates the file
 * and calls onCreate the first time a database is requested. Each row maps to a FavoriteItem.
 * Reads go through getReadableDatabase and writes through getWritableDatabase. Because topic_id is
 * unique, a topic appears at most once.
 */
package com.sydezo.business.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.FavoriteItem;

/**
 * The favourite topics, kept in an SQLite database on the device.
 */
public class FavoritesDao extends SQLiteOpenHelper {
    private static final String TABLE = "favorites";

    public FavoritesDao(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key and topic_id is UNIQUE; insertFavorite relies on both constraints
        // to replace rows.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT NOT NULL,"
                + " topic_id INTEGER NOT NULL UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasFavorites() {
        // Counts every row; true as soon as one favourite exists.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) > 0;
    }

    public boolean isFavorite(int topicId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "topic_id = ?",
                new String[]{String.valueOf(topicId)}) > 0;
    }

    /** In topic order. */
    public ArrayList<FavoriteItem> getFavorites() {
        ArrayList<FavoriteItem> items = new ArrayList<>();
        // The cursor is read by column index in the order listed here: id, title, topic_id.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "title", "topic_id"},
                null, null, null, null, "topic_id")) {
            while (cursor.moveToNext()) {
                items.add(new FavoriteItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return items;
    }

    /** The titles of getFavorites(), in the same order. */
    public String[] getTopicTitles() {
        ArrayList<FavoriteItem> items = getFavorites();
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        return titles;
    }

    public void insertFavorite(FavoriteItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("title", item.title);
        values.put("topic_id", item.topicId);
        // CONFLICT_REPLACE deletes any row whose id or topic_id clashes before inserting. For
        // example, inserting (9, "Tax", 3) when (2, "Tax", 3) exists leaves only (9, "Tax", 3).
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavorite(int topicId) {
        // Removes the row of that topic; a topic that is not a favourite leaves the table
        // unchanged.
        getWritableDatabase().delete(TABLE, "topic_id = ?", new String[]{String.valueOf(topicId)});
    }
}
