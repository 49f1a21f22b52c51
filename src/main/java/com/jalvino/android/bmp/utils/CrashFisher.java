package com.jalvino.android.bmp.utils;

import app.core.SharedData;

// Fisher that catch crashes
public class CrashFisher implements Thread.UncaughtExceptionHandler {

    // Previous default handler
    private Thread.UncaughtExceptionHandler oldHandler;

    // Constructor
    public CrashFisher() {
        // The previous handler is read here, so this object must be built before it is made the
        // default handler, or it would delegate to itself.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    // Method that call when crash
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The crash is recorded first, before the previous handler can end the process.
        SharedData.resetLastCrashedDays();

        // With no earlier handler the crash is only recorded and not passed on.
        if (oldHandler != null) {
            oldHandler.uncaughtException(thread, e);
        }
    }
}
