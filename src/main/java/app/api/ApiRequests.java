/*
 * Static entry point that builds one ApiRequest per server endpoint and adds it to a single shared
 * Volley queue; results arrive later through the given ApiCallback. init must run first, because
 * every request method adds to the queue it creates and the header helpers read the context it
 * stores. Most calls use getAuthHeaders, which signs with the stored login and pin; login signs
 * with the credentials it is given, and register and forgotPin send no Authorization. URLs start
 * with the host kept in SharedData, except for the deep-link and currency-rate calls, which use
 * fixed addresses.
 */
package app.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.eclipsesource.json.JsonObject;
import com.android.volley.toolbox.Volley;
import app.core.DeviceInfo;
import app.core.RightsManager;
import app.core.SharedData;
import app.inapp.InAppManager;
import com.jalvino.android.bmp.net.BmpHttpStack;
import com.jalvino.android.bmp.utils.DaysUtils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class ApiRequests {
    /**
     * Null until init runs; stopQueue and cancelAllRequests check for that.
     */
    private static RequestQueue requestQueue;
    private static Context appContext;

    public static void init(Context context) {
        // Requests on this queue go through BmpHttpStack.
        requestQueue = Volley.newRequestQueue(context, new BmpHttpStack());
        requestQueue.start();
        // Keeps the application context rather than the caller's, so this static field does not
        // hold on to an activity or service.
        appContext = context.getApplicationContext();
    }

    public static void stopQueue() {
        // Stopping halts the queue's dispatchers; calling init again creates and starts a new
        // queue.
        if (requestQueue != null)
            requestQueue.stop();
    }

    public static void cancelAllRequests() {
        if (requestQueue == null)
            return;
        // The filter accepts every request, so everything queued or in flight is cancelled.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request request) {
                return true;
            }
        });
    }

    public static void login(ApiCallback callback, String login, String pin) {
        HashMap headers = new HashMap();
        // Uses the login and pin passed in rather than the stored ones that getAuthHeaders reads.
        headers.put("Authorization", ApiUtils.getBasicAuth(login, pin));
        headers.put("Accept-Language", ApiUtils.getRegion(appContext));
        headers.put("User-Agent", ApiUtils.getUserAgent());
        headers.put("X-App-Build", "google");
        ApiRequest request = new ApiRequest("[account] login", Request.Method.GET,
                getBaseUrl() + "/bauth", callback, headers);
        requestQueue.add(request);
    }

    public static void logout(ApiCallback callback, JsonObject data) {
        // Pending data is pushed by a syncPut with no callback, queued before the DELETE for this
        // device's session.
        if (data != null)
            syncPut(null, data);
        String url = getBaseUrl() + "/bauth/" + SharedData.getDeviceId();
        ApiRequest request = new ApiRequest("[account] logout", Request.Method.DELETE, url, callback, getAuthHeaders());
        requestQueue.add(request);
    }

    public static void register(ApiCallback callback, JsonObject data) {
        HashMap headers = new HashMap();
        headers.put("Accept-Language", ApiUtils.getRegion(appContext));
        headers.put("User-Agent", ApiUtils.getUserAgent());
        headers.put("X-App-Build", "google");
        ApiRequest request = new ApiRequest("[account] registration", Request.Method.POST,
                getBaseUrl() + "/user", callback,
                headers, data);
        requestQueue.add(request);
    }

    public static void deleteAccount(ApiCallback callback) {
        ApiRequest request = new ApiRequest("delete account", Request.Method.DELETE,
                getBaseUrl() + "/v4.0/users", callback,
                getAuthHeaders());
        requestQueue.add(request);
    }

    public static void forgotPin(ApiCallback callback, JsonObject data) {
        HashMap headers = new HashMap();
        headers.put("Accept-Language", ApiUtils.getRegion(appContext));
        headers.put("User-Agent", ApiUtils.getUserAgent());
        headers.put("X-App-Build", "google");
        ApiRequest request = new ApiRequest("[account] forgot_pin", Request.Method.POST,
                getBaseUrl() + "/password_resets", callback,
                headers, data);
        requestQueue.add(request);
    }

    public static void loadEmail(ApiCallback callback) {
        ApiRequest request = new ApiRequest("[sync] loadEmail", Request.Method.GET,
                getBaseUrl() + "/bauth", callback,
                getAuthHeaders());
        requestQueue.add(request);
    }

    public static void syncGet(ApiCallback callback, JsonObject data, boolean background) {
        // Changes the caller's object, adding the device id and the background flag before it is
        // sent as the POST body.
        data.set("client_id", SharedData.getDeviceId()).set("background", background);
        String url = getBaseUrl() + "/sync/v2.0.2";
        ApiRequest request = new ApiRequest("[sync] syncGet", Request.Method.POST,
                url, callback,
                getAuthHeaders(), data);
        requestQueue.add(request);
    }

    /**
     * Same endpoint as syncGet but sent with PUT; the data goes out as given, without the client
     * id or background flag.
     */
    public static void syncPut(ApiCallback callback, JsonObject data) {
        String url = getBaseUrl() + "/sync/v2.0.2";
        ApiRequest request;
        request = new ApiRequest("[sync] syncPut", Request.Method.PUT,
                url, callback,
                getAuthHeaders(), data);
        requestQueue.add(request);
    }

    public static String loadAdInfo(ApiCallback callback) {
        String appVersion = SharedData.getLastAppVersionStr();
        // Only install_date is URL-encoded; region and os_version are appended as returned.
        StringBuilder urlBuilder = new StringBuilder(getBaseUrl());
        urlBuilder.append("/ad/v2")
                .append("?region=").append(ApiUtils.getRegion(appContext))
                .append("&app_id=").append("com.example.listapp").append(RightsManager.getAppIdSuffix())
                .append("&install_date=").append(urlEncode(DaysUtils.formatDate(SharedData.getFirstRunAppTime())))
                .append("&app_version=").append("3.5.37")
                .append("&os_version=").append(DeviceInfo.getOsVersion());

        // When the stored version differs from this build's, the old one is sent as
        // app_updated_version and the stored version is overwritten, so later calls omit the
        // parameter. An empty stored version only triggers the overwrite.
        if (!appVersion.equals("3.5.37")) {
            if (!appVersion.isEmpty())
                urlBuilder.append("&app_updated_version=").append(appVersion);
            SharedData.setLastAppVersionStr("3.5.37");
            SharedData.setLastAppVersion(178);
        }

        String url = urlBuilder.toString();
        ApiRequest request = new ApiRequest("[ad] loadAdInfo", Request.Method.GET,
                url, callback,
                getAuthHeaders());
        requestQueue.add(request);
        // The URL is returned as well as queued.
        return url;
    }

    public static void loadBanner(ApiCallback callback, String bannerId) {
        String url = getBaseUrl() + "/banners/" + bannerId;
        ApiRequest request = new ApiRequest("[ad] loadBanner", Request.Method.GET, url, callback, getAuthHeaders());
        requestQueue.add(request);
    }

    public static void subscribeNews(ApiCallback callback, JsonObject data) {
        String url = getBaseUrl() + "/subscribe";
        ApiRequest request = new ApiRequest("[account] subscribeNews", Request.Method.PUT,
                url, callback,
                getAuthHeaders(), data);
        requestQueue.add(request);
    }

    public static void sendPushToken(ApiCallback callback, JsonObject data) {
        HashMap headers = new HashMap();
        headers.put("Accept-Language", ApiUtils.getRegion(appContext));
        headers.put("User-Agent", ApiUtils.getUserAgent());
        headers.put("X-App-Build", "google");
        // Authorization is added only for registered users; others send the request without it.
        if (SharedData.isRegistered())
            headers.put("Authorization", ApiUtils.getAuthorization());
        ApiRequest request = new ApiRequest("[push] sendPushToken", Request.Method.POST,
                getBaseUrl() + "/device", callback,
                headers, data);
        requestQueue.add(request);
    }

    public static void loadRestrictions(ApiCallback callback) {
        HashMap headers = new HashMap();
        headers.put("Accept-Language", ApiUtils.getRegion(appContext));
        headers.put("User-Agent", ApiUtils.getUserAgent());
        headers.put("X-App-Build", "google");

        StringBuilder urlBuilder = new StringBuilder(getBaseUrl());
        urlBuilder.append("/restrictions")
                .append("?app_version=").append("3.5.37")
                .append("&install_date=").append(urlEncode(DaysUtils.formatDate(SharedData.getFirstRunAppTime())));
        // A null date leaves the parameter out entirely.
        String discountDate = SharedData.getDiscountBannerShownDate();
        if (discountDate != null)
            urlBuilder.append("&last_discount_show_date=").append(urlEncode(discountDate));
        // Registered users are identified by the Authorization header; otherwise the subscription
        // product ids, when there are any, go in the query instead.
        if (SharedData.isRegistered())
            headers.put("Authorization", ApiUtils.getAuthorization());
        else if (InAppManager.instance != null && !InAppManager.instance.getSubProductIds().isEmpty())
            urlBuilder.append("&product_ids=").append(InAppManager.instance.getSubProductIds());

        ApiRequest request = new ApiRequest("loadRestriction", Request.Method.GET,
                urlBuilder.toString(), callback, headers);
        requestQueue.add(request);
    }

    public static void sendInAppReceipt(ApiCallback callback, JsonObject data) {
        ApiRequest request = new ApiRequest("sendInAppReceipt", Request.Method.POST,
                getBaseUrl() + "/receipt/android", callback,
                getAuthHeaders(), data);
        requestQueue.add(request);
    }

    public static void getPromoStatus(ApiCallback callback, String promoCode) {
        ApiRequest request = new ApiRequest("getPromoStatus", Request.Method.GET,
                getBaseUrl() + "/promo?code=" + promoCode, callback,
                getAuthHeaders());
        requestQueue.add(request);
    }

    public static void getDeepLink(ApiCallback callback, JsonObject data) {
        ApiRequest request = new ApiRequest("[link] getDeepLink", Request.Method.POST,
                "https://api.branch.io/v1/url", callback, data);
        requestQueue.add(request);
    }

    /**
     * The USD exchange rates for managers/CurrencyManager, from the third-party rates service, with
     * no app headers.
     */
    public static void loadCurrencyRates(ApiCallback callback) {
        ApiRequest request = new ApiRequest("loadCurrencyRates", Request.Method.GET,
                "http://api.fixer.io/latest?base=USD", callback, new HashMap());
        requestQueue.add(request);
    }

    /**
     * Builds a fresh map on each call, so a request's headers are never shared with another
     * request; the Authorization value comes from the stored login and pin.
     */
    private static HashMap getAuthHeaders() {
        HashMap headers = new HashMap();
        headers.put("Authorization", ApiUtils.getAuthorization());
        headers.put("Accept-Language", ApiUtils.getRegion(appContext));
        headers.put("Accept-Charset", "UTF-8");
        headers.put("User-Agent", ApiUtils.getUserAgent());
        headers.put("X-App-Build", "google");
        return headers;
    }

    private static String getBaseUrl() {
        // The host comes from SharedData, so changing it there redirects every later request
        // except the two with fixed addresses.
        return SharedData.getHost();
    }

    /**
     * Form-encodes with UTF-8: a space becomes + and a slash becomes %2F. If the charset were
     * unsupported, the value would be returned unencoded.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }
}
