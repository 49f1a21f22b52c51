/*
 * Reports whether any network the system knows of is currently connected.
 */
package com.jalvino.android.bmp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isOnline(Context context) {
        boolean result = false;
        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service or a null network list both yield false; otherwise the
        // loop stops at the first connected network.
        if (conMgr != null) {
            NetworkInfo[] info = conMgr.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.isConnected()) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
