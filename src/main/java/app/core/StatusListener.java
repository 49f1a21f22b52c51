/*
 * Callback told of each change among three sync states.
 */
package app.core;

public interface StatusListener {

    public enum SyncStatus {
        INVISIBLE,
        CONNECTING,
        UPDATING
    }

    void onStatusChanged(SyncStatus status);
}
