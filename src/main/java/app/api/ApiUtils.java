/*
 * Helpers that build the header values ApiRequests sends: Basic credentials, the Accept-Language
 * region and the User-Agent.
 */
package app.api;

import com.jalvino.android.bmp.log.Logger;
import app.core.DeviceInfo;
import app.core.RightsManager;
import app.core.SharedData;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public abstract class ApiUtils {

    static String getBasicAuth(String login, String password) {
        Logger.debug("ConnectUtils.getBasic ", login, ":", "***");
        // Base64 with NO_WRAP keeps the encoded pair on one line, as a header value needs; the log
        // shows *** in place of the pin.
        return "basic " + Base64.encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String getAuthorization() {
        String login = SharedData.getLogin();
        String pin = SharedData.getPin();
        return getBasicAuth(login, pin);
    }

    static String getRegion(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Joins the app's chosen language with the device locale's country; for example, de and AT
        // give de-AT.
        return SharedData.getLanguage() + "-" + locale.getCountry();
    }

    static String getUserAgent() {
        return "com.example.listapp" + RightsManager.getAppIdSuffix() +
                "/app_version: " + "3.5.37" +
                "/os_version: " + DeviceInfo.getOsVersion();
    }
}
