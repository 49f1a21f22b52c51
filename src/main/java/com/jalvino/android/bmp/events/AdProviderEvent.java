package com.jalvino.android.bmp.events;

/**
 * Empty class with no fields, so instances differ only by type.
 */
public class AdProviderEvent {
}
