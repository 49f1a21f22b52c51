/*
 * Wraps a raw long in PackageManager.ApplicationInfoFlags through the platform's static of
 * factory, which exists only from API 33.
 */
package com.appodeal.consent.networking;

import android.content.pm.PackageManager;

public abstract class h_2 {

    public static PackageManager.ApplicationInfoFlags a(long value) {
        return PackageManager.ApplicationInfoFlags.of(value);
    }

}
