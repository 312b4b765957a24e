package com.cyleto.maxtouch.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unpacks skin archives and records the frame files of each skin.
 */
public final class ThemeManager {

    /**
     * Only files in this folder whose names start with "theme_skin" and end with "zip" are treated
     * as skins.
     */
    public static final String themeSkinPath = AppUtils.appDir + File.separator + "theme_skin";
    public static final String appDir = AppUtils.appDir;

    private static long downloadId;
    private static SkinCallback skinCallback;

    private static String zipFileName = "";


    public static void init() {

    }

    /*
    * 解压所有皮肤文件
    * */
    public static ArrayList<String> unzipAllThemes(Context context) {
        // Each archive is unpacked into filesDir/skin/<name before the first dot>. Always returns
        // null.
        String skinPath = themeSkinPath;
        List<String> listFiles = new ArrayList<String>();
        File file = new File(skinPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length > 0) {
                for (File file2 : files) {

                    if (file2.getName().startsWith("theme_skin") && file2.getName().endsWith("zip")) {

                        listFiles.add(file2.getAbsolutePath());
                    }
                }
            }
        }

        String zipFile;
        new StringBuilder("theme2 zip file size: ").append(listFiles.size());
        if (listFiles.size() > 0) {
            for (String s2 : listFiles) {
                File file3 = new File(s2);
                String fileName = file3.getName();
                // Cuts at the first dot, e.g. "theme_skin.v2.zip" gives "theme_skin".
                String fileName2 = fileName.split("\\.")[0];
                new StringBuilder("theme2 init dir: ").append(getSkinDir(context)).append(" fileName.trim(): ").append(fileName2.trim());
                File file4 = new File(getSkinDir(context), fileName2.trim());
                zipFile = file4.getAbsolutePath();
                if (!file4.exists()) {
                    // Creates the skin folder and the target folder before unzipping into them.
                    file4.mkdirs();
                }

                ZipUtils.unzip(file3, zipFile);
                ThemeManager.zipFileName = File.separator + fileName;
                // The trailing separator is needed because organizeThemeFiles appends a folder
                // name directly.
                organizeThemeFiles(context, zipFile + File.separator);

            }
        }
        return null;
    }

    private static void organizeThemeFiles(Context context, String zipFileName2) {
        // substring(1, indexOf(".zip")) drops the first character and the extension, e.g.
        // "/red.zip" gives "red", so the folder read is <dir>/red/.
        String zipFileName = zipFileName2 + ThemeManager.zipFileName.substring(1, ThemeManager.zipFileName.indexOf(".zip")) + File.separator;
        StringBuilder filesPath = new StringBuilder();
        String files;
        File file = new File(zipFileName);
        new StringBuilder("theme2 unzip theme file.exists(): ").append(file.exists());
        if (file.exists()) {

            File files2[] = file.listFiles();

            if (files2.length <= 0) {
                files = "";
            } else {
                for (File sdFile : files2) {
                    if (sdFile != null) {
                        // Every path is followed by "-", e.g. "a-b-". split("-") later drops the
                        // trailing empty entry.
                        filesPath.append(sdFile.getAbsolutePath() + "-");
                    }
                }
            }


        }
        new StringBuilder("theme2 unzip theme size: ").append(filesPath.toString());
        files = filesPath.toString();

        if (!TextUtils.isEmpty(files)) {
            String[] filesPaths = files.split("-");
            List<String> list = new ArrayList<>();
            Collections.addAll(list, filesPaths);
        }
        String themeName = ThemeManager.zipFileName.substring(1, ThemeManager.zipFileName.indexOf(".zip"));
        // Saved even when files is empty, i.e. when the folder is missing or has no entries.
        DataManager.getInstance(context).saveThemeSkin(themeName, files);

        String[] strTemp;
        ThemeStyle theme = new ThemeStyle();
        theme.name = themeName;
        theme.type = "-Group Gif";
        if (!TextUtils.isEmpty(files)) {
            strTemp = files.split("-");
            List<String> temp = new ArrayList<>();
            // Frames are ordered hide, show, idle, play, wait. A path matching several keywords is
            // added once per match, and one matching none is left out.
            for (int i = 0; i < strTemp.length; i++) {
                if (strTemp[i].contains("hide")) {
                    temp.add(strTemp[i]);
                }
            }
            for (int i = 0; i < strTemp.length; i++) {
                if (strTemp[i].contains("show")) {
                    temp.add(strTemp[i]);
                }
            }
            for (int i = 0; i < strTemp.length; i++) {
                if (strTemp[i].contains("idle")) {
                    temp.add(strTemp[i]);
                }
            }

            for (int i = 0; i < strTemp.length; i++) {
                if (strTemp[i].contains("play")) {
                    temp.add(strTemp[i]);
                }
            }

            for (int i = 0; i < strTemp.length; i++) {
                if (strTemp[i].contains("wait")) {
                    temp.add(strTemp[i]);
                }
            }
            theme.images = temp;
        }

        FloatSettings.getIconList();
    }

    private static String getSkinDir(Context context) {
        return context.getFilesDir().getPath() + File.separator + "skin";
    }

    public interface SkinCallback {

    }


    public static class SkinDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Broadcasts for other downloads are ignored.
            if (id == downloadId) {

                ToastUtils.showToast("download complete");
                unzipAllThemes(context);

                SkinCallback callback = skinCallback;
            }
        }
    }


}
