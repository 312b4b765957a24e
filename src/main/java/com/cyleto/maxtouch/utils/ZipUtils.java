/*
 * Extracts zip archives and lists the files in a directory. unzip walks each entry, creating
 * directories for directory entries and copying file entries to paths from buildEntryFile.
 * buildEntryFile uses isInsideDir to refuse any path whose canonical form leaves the target
 * directory. On any failure unzip closes the ZipFile and returns false, leaving files already
 * extracted in place; on success it returns true.
 */
package com.cyleto.maxtouch.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
    /**
     * Converts backslashes to slashes and treats every segment but the last as a parent directory:
     * "a\\b/c.txt" under "/x" becomes /x/a/b/c.txt, with /x/a/b created. Containment is checked
     * before mkdirs, so a name such as "../../e" creates no directory outside the base and returns
     * null.
     */
    private static File buildEntryFile(String baseDir, String absFileName) {
        absFileName = absFileName.replace("\\", "/");
        String[] filePath = absFileName.split("/");
        File base = new File(baseDir);
        File file = base;
        if (filePath.length > 1) {
            for (int i = 0; i < filePath.length - 1; i++) {
                file = new File(file, filePath[i]);
            }
            File target = new File(file, filePath[filePath.length - 1]);
            if (!isInsideDir(base, target)) {
                return null;
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            file = target;
        } else {
            // A name with a single segment goes directly under the base, and it gets the same
            // containment check.
            file = new File(file, absFileName);
            if (!isInsideDir(base, file)) {
                return null;
            }
        }
        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator appended to the prefix stops
     * "/data/out" from accepting "/data/outside/f". A path equal to the base is accepted, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the absolute paths of the non-directory entries directly inside dir, without
     * recursing; dir must name an existing directory, since listFiles returns null otherwise.
     */
    public static ArrayList<String> listFilePaths(String dir) {
        ArrayList<String> localArrayList = new ArrayList<String>();
        File[] arrayOfFile = new File(dir).listFiles();
        for (int i = 0; i < arrayOfFile.length; i++) {
            if (!arrayOfFile[i].isDirectory()) {
                localArrayList.add(arrayOfFile[i].getAbsolutePath());
            }
        }
        return localArrayList;
    }

    public static boolean unzip(File archive, String unzipDir) {
        ZipEntry entry = null;
        BufferedInputStream localBufferedInputStream = null;
        ZipFile zipfile = null;

        try {
            zipfile = new ZipFile(archive);
        } catch (IOException localIOException0) {
            localIOException0.printStackTrace();
            return false;
        }

        Enumeration<?> e = zipfile.entries();
        while (e.hasMoreElements()) {
            entry = (ZipEntry) e.nextElement();
            if (entry.isDirectory() == true) {
                // The entry name is appended straight to unzipDir, so unzipDir needs a trailing
                // separator for the directory to land inside it.
                String dirstr = unzipDir + entry.getName();
                dirstr.trim();
                File f = new File(dirstr);
                if (!isInsideDir(new File(unzipDir), f)) {
                    MiscUtils.closeQuietly(zipfile);
                    return false;
                }
                // mkdir creates only the last level; parents of file entries are created by
                // buildEntryFile instead.
                f.mkdir();
            } else {
                File localFile = buildEntryFile(unzipDir, entry.getName());
                // null means the entry would resolve outside unzipDir, so extraction stops.
                if (localFile == null) {
                    MiscUtils.closeQuietly(zipfile);
                    return false;
                }
                BufferedOutputStream localBufferedOutputStream = null;

                FileOutputStream localFileOutputStream = null;

                try {
                    // FileOutputStream replaces any existing file at this path.
                    localFileOutputStream = new FileOutputStream(localFile);
                } catch (FileNotFoundException localFileNotFoundException) {
                    localFileNotFoundException.getMessage();
                    MiscUtils.closeQuietly(zipfile);
                    return false;
                }

                localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream);

                try {
                    localBufferedInputStream = new BufferedInputStream(zipfile.getInputStream(entry));
                } catch (IOException localIOException1) {
                    localIOException1.getMessage();
                    MiscUtils.closeQuietly(localBufferedOutputStream);
                    MiscUtils.closeQuietly(zipfile);
                    return false;
                }

                byte[] tt = new byte[1024];// 缓冲区，每次最多读取 1024 字节并写入输出流
                int i;
                try {
                    // read returns -1 at the end of the entry, and only the i bytes actually read
                    // are written.
                    while ((i = localBufferedInputStream.read(tt, 0, 1024)) != -1) {
                        localBufferedOutputStream.write(tt, 0, i);
                    }
                } catch (IOException localIOException2) {
                    localIOException2.getMessage();
                    MiscUtils.closeQuietly(localBufferedInputStream);
                    MiscUtils.closeQuietly(localBufferedOutputStream);
                    MiscUtils.closeQuietly(zipfile);
                    return false;
                }

                try {
                    // Closing the buffered output flushes the last buffered bytes to the file.
                    localBufferedInputStream.close();
                    localBufferedOutputStream.close();
                } catch (IOException localIOException3) {
                    localIOException3.getMessage();
                    MiscUtils.closeQuietly(zipfile);
                    return false;
                }
            }
        }
        try {
            // The archive is closed only after every entry has been written; a failure here still
            // returns false.
            zipfile.close();
        } catch (IOException localIOException4) {
            localIOException4.getMessage();
            return false;
        }
        return true;
    }
}
