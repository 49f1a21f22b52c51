/*
 * Static logging front end: every public method joins its arguments with spaces and sends the line
 * to logcat when debug mode is on and to LogToFile when file logging is on. Both flags start
 * false, so nothing is written until they are set.
 */
package com.jalvino.android.bmp.log;

import android.util.Log;

public class Logger {

    private static boolean debugMode;
    private static boolean logToFile;
    private static String tag = "bmp";

    /**
     * Single sink for all output; both destinations are checked independently, so a line can go to
     * both.
     */
    private static void d(String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
        if (logToFile) {
            LogToFile.log(msg);
        }
    }

    /**
     * Outside this class a one-String call resolves here, because d(String) is private.
     */
    public static void d(Object... msg) {
        trace(msg);
    }

    public static void debug(Object... msg) {
        trace(msg);
    }

    public static void log(Object... msg) {
        trace(msg);
    }

    public static void e(String msg, Throwable e) {
        traceException(msg, e);
    }

    public static void enableLogToFile(boolean enable) {
        logToFile = enable;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        Logger.debugMode = debugMode;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    /**
     * Appends a space after each argument, e.g. trace("a", 1, null) gives "a 1 null ". A null
     * array produces no output.
     */
    public static void trace(Object... msg) {
        if (msg == null) {
            return;
        }
        StringBuilder result = new StringBuilder();
        for (Object s : msg) {
            result.append(s);
            result.append(" ");
        }
        d(result.toString());
    }

    /**
     * Writes the message line, then one line per stack frame prefixed with "|   ".
     */
    public static void traceException(String msg, Throwable e) {
        d(msg + ": " + e.toString());
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement s : stackTrace) {
            d("|   " + s.toString());
        }
    }
}
