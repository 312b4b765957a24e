/*
 * Builds an ordered list of launchable package names. Packages recorded in the appslaunchcounter
 * table come first, sorted by OptionComparator, followed by every other launchable package in the
 * order of ArcherTouchApplication.launchableActivities. getRankedPackages opens the database
 * through DataManager for a single query and closes it again. getPackagesExcluding takes that
 * result and removes a caller-supplied list from it.
 */
package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.OptionComparator;
import com.cyleto.maxtouch.bean.OptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLaunchRanking {
    public static List<String> getRankedPackages(Context context) {
        DataManager instance = DataManager.getInstance(context);
        List<OptionItem> appsLaunch = new ArrayList<OptionItem>();
        // With "select *", column 1 is read as the package name and column 2 as the int stored in
        // item.id, so these indices depend on the table's column order.
        Cursor mCursor = instance.openDatabase().rawQuery("select * from appslaunchcounter", null);
        while (mCursor.moveToNext()) {
            OptionItem item = new OptionItem();
            item.name = mCursor.getString(1);
            item.id = mCursor.getInt(2);
            appsLaunch.add(item);
        }
        // The cursor is closed before closeDatabase so nothing still reads from a closed database.
        mCursor.close();
        instance.closeDatabase();
        List<String> mActiveLaunchedList = new ArrayList<String>();
        if (appsLaunch.size() > 0) {
            Collections.sort(appsLaunch, new OptionComparator());
            for (OptionItem appItem : appsLaunch) {
                mActiveLaunchedList.add(appItem.name);
            }
        }
        List<ResolveInfo> all = ArcherTouchApplication.launchableActivities;
        List<String> list3 = new ArrayList<String>();
        for (ResolveInfo info : all) {
            list3.add(info.activityInfo.packageName);
        }
        // Drops recorded packages that are no longer launchable; remove shifts later elements
        // left, so i-- makes the loop check the same index again.
        for (int i = 0; i < mActiveLaunchedList.size(); i++) {
            if (!list3.contains(mActiveLaunchedList.get(i))) {
                mActiveLaunchedList.remove(mActiveLaunchedList.get(i));
                i--;
            }
        }
        // Appends launchable packages that were never recorded, skipping ones already present:
        // recorded [b, x] with launchable [a, b, c] loses x above and ends as [b, a, c].
        for (ResolveInfo info : all) {
            String packageName = info.activityInfo.packageName;
            if (!mActiveLaunchedList.contains(packageName)) {
                mActiveLaunchedList.add(packageName);
            }
        }
        return mActiveLaunchedList;
    }

    /**
     * Uses the same remove-and-step-back pattern as the ranking loop; an empty excludeList returns
     * the ranked list unchanged.
     */
    public static List<String> getPackagesExcluding(List<String> excludeList, Context context) {
        List<String> packageLists = getRankedPackages(context);
        if (excludeList.size() > 0) {
            for (int i = 0; i < packageLists.size(); i++) {
                if (excludeList.contains(packageLists.get(i))) {
                    packageLists.remove(packageLists.get(i));
                    i--;
                }
            }
        }
        return packageLists;
    }
}
