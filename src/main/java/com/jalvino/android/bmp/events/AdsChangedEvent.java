package com.jalvino.android.bmp.events;

/**
 * Posted when the ad campaigns change; carries no data.
 */
public class AdsChangedEvent {
}
