package app.core;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device that requests, mails and reports carry.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, for example "Google Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The country the device is set to, as InAppFragment reports it with a failed purchase.
     */
    public static String getDeviceId() {
        return Locale.getDefault().getCountry();
    }
}
