package com.jalvino.android.bmp.events;

/**
 * Posted before the local data is wiped after a second rejected upload; carries no data.
 */
public class DataResetEvent {
}
