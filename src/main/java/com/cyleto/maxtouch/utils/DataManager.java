package com.cyleto.maxtouch.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleto.maxtouch.translate.SupportLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地数据管理
 */

public class DataManager {

    /**
     * Lazy singleton. The context from the first call is kept, and dbHelper is created in the same
     * locked block.
     */
    private static DataManager instance = null;

    private static AppDatabaseHelper dbHelper;
    /**
     * Count of openDatabase calls not yet matched by closeDatabase. The database opens at 0→1 and
     * closes at 1→0, so every open must be paired with a close.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private Context context;
    private SQLiteDatabase database;

    private DataManager(Context context) {
        this.context = context;
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context);
                }
                dbHelper = new AppDatabaseHelper(context);
            }
        }

        return instance;
    }

    public final synchronized SQLiteDatabase openDatabase() {

        if (openCount.incrementAndGet() == 1) {

            // Opening new database
            database = dbHelper.getWritableDatabase();

        }
        return database;

    }

    public final void recordAppLaunch(String pkgName) {
        ContentValues cv = new ContentValues();
        cv.put("packagename", pkgName);
        // Writes go through getWritableDatabase, which SQLiteOpenHelper returns as the same cached
        // instance that openDatabase opened.
        Cursor c = openDatabase().query("appslaunchcounter", null, "packagename=?",
                new String[]{pkgName}, null, null, null);
        SQLiteDatabase mdb = dbHelper.getWritableDatabase();
        if (c.getCount() != 0) {
            //若之前打开过，更新记录的app启动次数
            while (c.moveToNext()) {
                // Index 2 is counter, e.g. a stored 4 is written back as 5.
                int counter = c.getInt(2);
                cv.put("counter", counter + 1);
                mdb.update("appslaunchcounter", cv, "packagename=?", new String[]{pkgName});
            }
        } else {
            //若无记录，添加新的记录
            cv.put("counter", 1);
            mdb.insert("appslaunchcounter", null, cv);
        }

        c.close();
        closeDatabase();
    }

    /**
     * Updates the row for themeName if one exists, otherwise inserts it.
     */
    public final void saveThemeSkin(String themeName, String path) {
        ContentValues cv = new ContentValues();
        cv.put("themename", themeName);
        Cursor c = openDatabase().query("themeskin", null, "themename=?", new String[]{themeName},
                null, null, null);
        SQLiteDatabase mdb = dbHelper.getWritableDatabase();
        cv.put("filepath", path);
        if (c.getCount() != 0) {
            while (c.moveToNext()) {

                mdb.update("themeskin", cv, "themename=?", new String[]{themeName});

            }
        } else {
            //若无记录，添加新的记录
            mdb.insert("themeskin", null, cv);
        }

        c.close();
        closeDatabase();
    }

    /**
     * Rows are only added, never replaced, so each call inserts the whole list again.
     */
    public  final void saveLanguages(List<SupportLanguage.Language> list) {

        SQLiteDatabase db = openDatabase();

        for (int i = 0; i < list.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("lanCode", list.get(i).language);
            cv.put("lanName", list.get(i).name);
            db.insert("translateLan", null, cv);
        }
        closeDatabase();
    }

    /**
     * Closes only when the last open is released.
     */
    public final synchronized void closeDatabase() {

        if (openCount.decrementAndGet() == 0) {
            // Closing database
            database.close();

        }
    }

    /**
     * Returns null, not an empty list, when the table has no rows.
     */
    public  final List<SupportLanguage.Language> getLanguages() {
        SQLiteDatabase db = openDatabase();
        List<SupportLanguage.Language> list = null;
        Cursor c = db.rawQuery("select * from translateLan", null);
        if (c.getCount() != 0) {
            list = new ArrayList<>();
            while (c.moveToNext()) {
                SupportLanguage.Language language = new SupportLanguage.Language();
                language.language = c.getString(1);
                language.name = c.getString(2);
                list.add(language);
            }

        }
        c.close();
        closeDatabase();
        return list;
    }
}
