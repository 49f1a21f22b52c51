package com.jalvino.android.bmp.events;

/**
 * Posted when the open list must be drawn again; carries no data.
 */
public class ListRefreshEvent {
}
