/*
 * Builds the header values Connect sends: the Basic credential, the language-country region and
 * the user-agent string. The no-argument getBasic reads the stored login and pin from SharedData,
 * and the two-argument form encodes whatever it is given.
 */
package com.jalvino.android.bmp.net;

import android.content.Context;
import android.content.res.Configuration;

import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.AppInfo;
import com.jalvino.android.bmp.managers.RightsManager;
import com.jalvino.android.bmp.managers.SharedData;

import it.sauronsoftware.base64.Base64;

import java.util.Locale;

public class ConnectUtil {
    //----------------------------------------------------------------------------------------------------------
    static String getBasic(){
        // Both values come from SharedData on every call, so changing the stored credentials
        // affects the next request built.
        return getBasic( SharedData.getLogin(), SharedData.getPin() );
    }
    //----------------------------------------------------------------------------------------------------------
    static String getBasic( String mail, String pin ) {
        // Only the email is traced; the pin goes into the encoded header but is not logged here.
        Logger.trace("ConnectUtils.getBasic ", mail);
        return "basic " + Base64.encode(mail + ":" + pin, "UTF-8");
    }
    //----------------------------------------------------------------------------------------------------------
    static String getRegion(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        // The language comes from SharedData, but the country comes from the device locale. With a
        // stored "en" on a US device the result is "en-US", and an empty country leaves a trailing
        // "-".
        return SharedData.getLanguage() + "-" + locale.getCountry();
    }
    //----------------------------------------------------------------------------------------------------------
    static String getUserAgent() {
        // The app mode suffix is placed directly after the package id, and the version text is
        // fixed here rather than read from the package.
        return "com.jalvino.bmap" + RightsManager.getAppModeSuffix() + "/app_version: 3.5.25/os_version: " + AppInfo.getOSVersion() ;
    }
}
