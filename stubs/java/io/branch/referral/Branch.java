/* Stand-in for the Branch deep-linking SDK, which no registry serves. Branch's service answers a session with the
 * data of the link that opened or installed the app; here that data is what link holds (tests set it), taken by
 * the next session only, and a session without a link gets no data. The answer comes later on the main thread, as
 * the SDK's does. */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {

    private static final Branch instance = new Branch();

    /** The data of the link the user followed, until a session takes it. */
    public static JSONObject link;

    public static Branch getInstance() {
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = link != null ? link : new JSONObject();
        link = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
