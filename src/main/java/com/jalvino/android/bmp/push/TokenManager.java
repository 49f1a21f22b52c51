/*
 * Registers this device's push token with the backend once OneSignal reports its ids. init creates
 * the single instance, whose constructor asks OneSignal for the ids. The ids callback stores the
 * user and registration ids, then calls sendToken. sendToken builds a JSON payload on a new
 * background thread and passes it to ApiRequests. Failed sends retry through onSendTokenListener,
 * which shares the numAttempt counter with refreshToken.
 */
package com.jalvino.android.bmp.push;

import android.os.Process;

import com.jalvino.android.bmp.log.Logger;
import app.core.DeviceInfo;
import app.core.RightsManager;
import app.core.SharedData;
import app.api.ApiCallback;
import app.api.ApiRequests;
import com.eclipsesource.json.JsonObject;
import com.onesignal.OneSignal;

public class TokenManager {
    public static TokenManager instance;
    private String registrationId;
    private String userId;
    private int numAttempt;

    private ApiCallback onSendTokenListener = new ApiCallback() {
        @Override
        protected void onSuccess(JsonObject data) {
            numAttempt = 0;
        }

        @Override
        protected void onError(int code, String msg, JsonObject data) {
            Logger.trace("[push] TokenManager.onSendTokenListener code =", code, "msg =", msg);
            // The old value is compared, so errors at counts 0, 1 and 2 resend and the fourth
            // error in a row stops: at most three retries until a success or refreshToken resets
            // the count.
            if (numAttempt++ < 3) {
                sendToken();
            }
        }
    };

    private TokenManager() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String id, String registrationId) {
                Logger.trace("[push] TokenManager() userId/registrationId =", id, registrationId);
                userId = id;
                TokenManager.this.registrationId = registrationId;
                sendToken();
            }
        });
    }

    public static void init() {
        instance = new TokenManager();
    }

    /**
     * Sends the token again with fresh retries, for example after the account changed.
     */
    public void refreshToken() {
        numAttempt = 0;
        sendToken();
    }

    public void reset() {
        refreshToken();
    }

    public void sendToken() {
        Logger.trace("[push] TokenManager.sendToken() registrationId =", registrationId);
        // Calls made before OneSignal supplies the id are dropped, not queued; the ids callback
        // sends once it arrives.
        if (registrationId == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("tread_send_push_token");
                JsonObject object = new JsonObject();
                object.add("client_id", SharedData.getDeviceId());
                object.add("os_name", "android");
                object.add("token", registrationId);
                object.add("onesignal_user_id", userId);
                // The suffix from RightsManager is appended to the base package string, so the app
                // id can vary with it.
                object.add("appid", "com.jalvino.bmap" + RightsManager.getAppIdSuffix());
                object.add("os_version", DeviceInfo.getOsVersion());
                object.add("app_version", "3.5.16");
                ApiRequests.sendPushToken(onSendTokenListener, object);
            }
        }).start();
    }
}
