/*
 * Appends timestamped lines to a log file on external storage. init records the file name and may
 * call createFile, which resolves the File once, only after write permission is granted and
 * storage is mounted. Until then file stays null and log silently drops messages, so callers must
 * retry createFile after a permission grant.
 */
package com.jalvino.android.bmp.log;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

public class LogToFile {

    private static String fileName;
    private static File file;
    private static boolean inited;

    /**
     * Deletes the file but keeps the reference; the next log call reopens it in append mode, which
     * creates it again. Any exception, including a null file, is swallowed.
     */
    public static void clear() {
        try {
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once when a file is already resolved. On API 23 and above without the write
     * permission it requests it with code 112 and returns, leaving file null until createFile is
     * called again.
     */
    public static void createFile(FragmentActivity activity) {
        Log.d("[file log]", "createFile() file is null =" + (file == null));
        if (file != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                return;
            }
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("[file log]", "SD-карта не доступна: " + Environment.getExternalStorageState());
            return;
        }
        File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                ) : new File(activity.getApplicationInfo().dataDir);

        if (!dir.exists()) {
            dir.mkdir();
        }
        // Uses the name stored by init, so init must have run first.
        file = new File(dir.getAbsolutePath(), fileName);
        Log.d("[file log]", "file is null =" + (file == null));
        if (file != null) {
            Log.d("[file log]", "file " + file.getPath());
        }
    }

    private static String getCurrentTime() {
        return DateFormat.getTimeInstance().format(new Date());
    }

    public static File getLogFile() {
        return file;
    }

    public static void init(FragmentActivity activity, String fileName, boolean autoCreate) {
        LogToFile.fileName = fileName;
        inited = true;
        if (autoCreate) {
            createFile(activity);
        }
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * Each call opens the file for appending, writes one "time - message" line and closes it; the
     * time uses the default locale's time-only format, e.g. "3:05:12 PM - msg". I/O errors are
     * printed, not rethrown.
     */
    public static void log(String str) {
        if (file == null) {
            return;
        }
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true))) {
            osw.write(getCurrentTime() + " - " + str + "\n");
            osw.flush();
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
