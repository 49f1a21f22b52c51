/*
 * Lets an implementer receive sync display state: invisible, connecting or updating.
 */
package com.jalvino.android.bmp.managers;

public interface ISyncStatus {
    public static enum SyncStatus {
        INVISIBLE,
        CONNECTING,
        UPDATING
    }

    void setSyncStatus(SyncStatus status);

}
