/*
 * Stand-in for the device's media store (Android's media provider), which Robolectric lacks:
 * the audio table on SQLite, answering queries and inserts for the "media" authority. The start
 * and the tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaProvider extends ContentProvider {

    private static final String AUDIO = "audio";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + AUDIO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, title TEXT, title_key TEXT, artist TEXT, album TEXT,"
                        + " duration INTEGER, is_ringtone INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " is_music INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri is ignored, so every query reads the one audio table; the device's media
        // provider picks the table from the uri.
        return mHelper.getReadableDatabase().query(AUDIO, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        // The device derives the sort key from the title.
        String title = values.getAsString(MediaStore.Audio.Media.TITLE);
        if (title != null && !values.containsKey(MediaStore.Audio.Media.TITLE_KEY)) {
            values.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
        }
        long id = mHelper.getWritableDatabase().insert(AUDIO, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, as delete below does; the device's media provider
        // updates the matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        mHelper.close();
    }
}
