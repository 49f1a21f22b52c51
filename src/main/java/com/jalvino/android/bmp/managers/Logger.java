/*
 * Collects debug output: every message goes to Crashlytics and, in debug mode, to Logcat, while
 * log also hands the message to a background writing task. A row counter persisted in
 * SharedDataManager is loaded lazily on the first log call. When that counter reaches 600, a
 * cutting task starts. Toasts from s appear only after both setIsDebugMode(true) and setContext.
 */
package com.jalvino.android.bmp.managers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalvino.android.bmp.tasks.CuttingLogTask;
import com.jalvino.android.bmp.tasks.WritingLogTask;
import com.crashlytics.android.Crashlytics;

public class Logger {

    private static Context _context;
    private static SharedDataManager _preference;
    
    private static boolean _isNeedInitialize = true;
    private static boolean _isDebugMode = false;
    
    private static void init() {
        _preference = AppManager.instance.getPreference();
        _rowAmount = _preference.getLoggerRowCounter();
        
        _isNeedInitialize = false;
    }
    
    public static void setContext(Context value) {
        _context = value;
    }

    /**
     * Crashlytics receives every message whatever the mode; only the Logcat copy under tag bmp is
     * gated.
     */
    public static void d(String list) {
        if (_isDebugMode) {
            Log.d("bmp", list);
        }
        Crashlytics.log(list);
    }
    
    /**
     * Joins each argument's String.valueOf with a trailing space, so d("a", 1, null) logs "a 1
     * null "; a null array logs nothing.
     */
    public static void d(Object... list) {
        if (list != null) {
            String result = "";
            for (Object item : list) {
                result += String.valueOf(item) + " ";
            }
            
            d(result);
        }
    }
    
    public static void d(String method, StackTraceElement[] trace) {
        d(method);
        for (StackTraceElement element : trace) {
            d("|   " + element.toString());
        }
        
    }
    
    
    public static void s(Object... list) {
        if (_isDebugMode && _context != null) {
            if (list != null) {
                String result = "";
                for (Object item : list) {
                    result += String.valueOf(item) + " ";
                }
                
                d(result);
                Toast toast = Toast.makeText(_context, result, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private static int _rowAmount;
    /**
     * Loads the row counter from preferences on first use, then logs the message and passes it to
     * a new WritingLogTask.
     */
    public static void log(String message) {
        if (_isNeedInitialize) {
            init();
        }
        d(message);
        
        WritingLogTask writingLogTask = new WritingLogTask();
        
        writingLogTask.execute(new String[] { message });
    }
    
    public static void incrementRowAmount() {
        setRowAmount(_rowAmount + 1);
    }
    
    /**
     * At 600 rows or more, passes the count above 400 to the cutting task, e.g. 600 - 400 = 200.
     */
    private static void checkLogSize() {
        if (_rowAmount >= MAX_ROW_AMOUNT) {
            int oldRowAmount = _rowAmount - ENOUGH_ROW_AMOUNT;
            
            CuttingLogTask cuttingLogTask = new CuttingLogTask();
            cuttingLogTask.execute(oldRowAmount);
        }
    }
    
    private static final int MAX_ROW_AMOUNT = 600;
    private static final int ENOUGH_ROW_AMOUNT = 400;
    
    /**
     * Stores, persists and size-checks only a changed, non-negative value; an equal or negative
     * value just logs an error line.
     */
    public static void setRowAmount(int value) {
        if (value != _rowAmount && value >= 0) {
            _rowAmount = value;
            _preference.setLoggerRowCounter(_rowAmount);
            checkLogSize();
        }else {
            d("Logger.setRowAmount: error -1");
        }
    }
    
    public static void setIsDebugMode(boolean value) {
        _isDebugMode = value;
    }
    
    
}
