package app.core;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.jalvino.android.bmp.events.ChangeRestrictionsEvent;
import com.jalvino.android.bmp.log.Logger;

import org.greenrobot.eventbus.EventBus;

import app.api.ApiCallback;
import app.api.ApiRequests;
import config.Billing;

/**
 * What the user may do, as the server's last GET /restrictions answered. The server decides from the
 * account and from the purchases billing holds (sent as a receipt, or as product ids for a user
 * without an account), so the user is premium only when a purchase stands behind it. Until an
 * answer arrives, or when it leaves a value out, the free limits hold.
 */
public final class RightsManager {

    private static final String RESTRICTIONS_KEY = "restrictions";

    /**
     * The free limits: lists a user may keep, and e-mails one list may be shared with besides the
     * user's own.
     */
    private static final int FREE_LISTS = 8;
    private static final int FREE_SHARES = 1;

    private static final ApiCallback restrictionsCallback = new ApiCallback() {
        @Override
        protected void onSuccess(JsonObject response) {
            if (response == null) {
                return;
            }
            SharedData.preferences.edit().putString(RESTRICTIONS_KEY, response.toString()).apply();
            EventBus.getDefault().post(new ChangeRestrictionsEvent(response));
        }

        @Override
        protected void onError(int code, String message, JsonObject response) {
            Logger.d("[rights] RightsManager.loadRights() error =", code, message);
        }
    };

    private RightsManager() {
    }

    private static JsonObject getRestrictions() {
        String stored = SharedData.preferences.getString(RESTRICTIONS_KEY, "");
        return stored.isEmpty() ? new JsonObject() : Json.parse(stored).asObject();
    }

    public static boolean isPremium() {
        JsonValue premium = getRestrictions().get("premium");
        return premium != null && premium.isTrue();
    }

    /**
     * Whether one more list may be made when the user has listCount lists.
     */
    public static boolean canCreateList(int listCount) {
        return isPremium() || listCount < getRestrictions().getInt("lists_limit", FREE_LISTS);
    }

    /**
     * Whether one more e-mail may be added to a list that ownersCount e-mails (the user's own among
     * them) already share.
     */
    public static boolean canShare(int ownersCount) {
        return isPremium() || ownersCount <= getRestrictions().getInt("share_limit", FREE_SHARES);
    }

    /**
     * Whether this build sells through billing, so the app starts InAppManager.
     */
    public static boolean isBillingActive() {
        return Billing.isAvailable();
    }

    /**
     * Whether an upgrade can be offered: the purchase page is opened only then.
     */
    public static boolean isBillingSupported() {
        return isBillingActive();
    }

    /**
     * Asks the server for the rights again. On an answer it is stored and ChangeRestrictionsEvent
     * carries it.
     */
    public static void loadRights() {
        ApiRequests.loadRestrictions(restrictionsCallback);
    }

    /**
     * Reload after billing changed: a purchase, a receipt sent or a billing error.
     */
    public static void loadInAppRestrictions() {
        loadRights();
    }

    public static void refreshRights(String reason) {
        Logger.d("[rights] RightsManager.refreshRights() reason =", reason);
        loadRights();
    }

    /**
     * Appended to the app id in requests; this app has no separate paid edition.
     */
    public static String getAppIdSuffix() {
        return "";
    }
}
