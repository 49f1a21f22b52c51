/*
 * Contract for a component that runs download (GET) and upload (PUT) syncs and reports their
 * state.
 */
package com.jalvino.android.bmp.db.sync;

public interface ISyncManager {
    enum Mode {NORMAL, FORCED, DELAYED, UPDATE, STOP}
    enum Method {GET, PUT}

    void destroy();
    boolean isParsing();
    boolean isPutSyncInProgress();
    void setInBackground(boolean isInBackground);
    void stop();
    void sync(Mode mode, Method method);
}
