package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * db帮助类
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper {
    public AppDatabaseHelper(Context context) {
        this(context, "appsLaunchedCounter.db");
    }

    private AppDatabaseHelper(Context context, String name) {
        // Schema version 2. onUpgrade does nothing, so existing tables stay as they are on
        // upgrade.
        super(context, name, null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Column order matters: DataManager reads counter, lanCode and lanName by index (2, 1, 2).
        db.execSQL("CREATE TABLE appslaunchcounter (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "packagename TEXT, counter INTEGER);");
        db.execSQL("CREATE TABLE translateLan (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "lanCode TEXT,lanName TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
