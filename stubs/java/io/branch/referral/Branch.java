/* Stand-in for the Branch deep-linking SDK, which no registry serves. Branch's service answers a session with the
 * data of the link that opened the app; the service can't be had, so here the link carries its data: each query
 * parameter of the Uri becomes a key of the answer, its value kept as JSON where it parses as JSON, else as text.
 * As the SDK does, a session reads its activity's link once (it marks the intent used); a session with no link, or
 * a link without parameters, gets an empty object. The answer comes later on the main thread, as the SDK's does. */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static final Branch instance = new Branch();

    public static Branch getInstance() {
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JsonObject link = new JsonObject();
        if (data != null && data.isHierarchical() && !activity.getIntent().getBooleanExtra("branch_used", false)) {
            activity.getIntent().putExtra("branch_used", true);
            for (String key : data.getQueryParameterNames()) {
                String value = data.getQueryParameter(key);
                try {
                    link.add(key, Json.parse(value));
                } catch (ParseException e) {
                    link.add(key, value);
                }
            }
        }
        try {
            JSONObject params = new JSONObject(link.toString());
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
