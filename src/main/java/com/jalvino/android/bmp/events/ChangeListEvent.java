package com.jalvino.android.bmp.events;

/**
 * Fieldless type; receivers learn nothing from it but its class.
 */
public class ChangeListEvent {
}
