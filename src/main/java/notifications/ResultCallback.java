/*
 * Single-method callback that takes a JSON object and an F1_2 source.
 */
package notifications;

import com.onesignal.F1_2;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(JSONObject jsonObject, F1_2 source);
}
