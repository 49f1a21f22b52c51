/* Stand-in for the OneSignal SDK's OSNotificationPayload (OneSignal 3), which no registry serves:
 * the content of a received push. The names a() and e are the obfuscated ones the app uses. */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {

    /**
     * The notification id.
     */
    public String e;

    /**
     * The custom key/value data sent with the push.
     */
    public JSONObject additionalData;

    /**
     * The payload as JSON.
     */
    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("notificationID", e);
            json.put("additionalData", additionalData);
        } catch (JSONException ignored) {
            // put fails only for a null key or a non-finite number, neither of which occurs here.
        }
        return json;
    }
}
