/*
 * Stand-in for the settings content provider of the terminal's hard keyboard app, which
 * HardKeyboardSettingsLibrary reads and writes. One row per HARDKEYBOARD_PARAMS keyword: the
 * keyword in column 0, its value in column 1. query returns every row; update stores each given
 * value under its keyword. A test or the keyboard itself changes input_mode the same way.
 */
package com.mellerix.hardkeyboard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.mellerix.bhtsdk.hardkeyboardsettings.HARDKEYBOARD_PARAMS;

import java.util.LinkedHashMap;
import java.util.Map;

public class HardKeyboardSettingsProvider extends ContentProvider {
    /** The package and provider authority HardKeyboardSettingsLibrary uses. */
    public static final String PACKAGE = "com.denso.ime.hardkeyboard";
    public static final String AUTHORITY = PACKAGE + ".settingsprovider";

    private final Map<String, String> mValues = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        // The defaults HardKeyboardSettings implies: false and 0, the delay of 5 that
        // setAlpMode gives DELAY, and no lock where it would leave the lock type unset; in
        // HARDKEYBOARD_PARAMS order.
        String[] defaults = {"numeric", "numeric", "false", "false", "5", "false", "0", "3", "3"};
        for (HARDKEYBOARD_PARAMS param : HARDKEYBOARD_PARAMS.values()) {
            mValues.put(param.getKeyword(), defaults[param.ordinal()]);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        for (Map.Entry<String, String> row : mValues.entrySet()) {
            cursor.addRow(new Object[] {row.getKey(), row.getValue()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (String key : values.keySet()) {
            if (mValues.containsKey(key)) {
                mValues.put(key, values.getAsString(key));
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
