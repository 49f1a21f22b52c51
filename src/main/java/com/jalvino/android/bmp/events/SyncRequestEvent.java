package com.jalvino.android.bmp.events;

/**
 * Posted when a sync is requested, so the screen shows its progress; carries no data.
 */
public class SyncRequestEvent {
}
