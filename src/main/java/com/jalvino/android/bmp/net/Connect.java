/*
 * Static entry point for every backend call: each method builds a JsonRequest with a URL, headers
 * and an optional JSON body, then adds it to one shared Volley queue. Results come back on the
 * caller's ConnectListener, which turns them into onSuccess or onError. init must run first,
 * because it creates the queue and stores the context that the Accept-Language header is built
 * from. Most endpoints sit under the host held in SharedData and use the full header set from
 * getHeaders(). The account-creation calls, login and loadRestriction build lighter header maps
 * instead, and the two external URLs get none of the app's headers.
 */
package com.jalvino.android.bmp.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalvino.android.bmp.inapp.InAppManager;
import com.jalvino.android.bmp.managers.AppInfo;
import com.jalvino.android.bmp.managers.RightsManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.eclipsesource.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class Connect {

    private final static String REGISTRATION_URL = "/user";
    private final static String TOKEN_URL = "/device";
    private final static String FORGOT_PIN = "/password_resets";
    private final static String AUTH_URL = "/bauth";
    private final static String SYNC_URL = "/sync/v2.0.2";
    private final static String AD_URL = "/ad/v2";
    private final static String SUBSCRIBE_NEWS_URL = "/subscribe";
    private final static String RECEIPT_URL = "/receipt/android";
    private final static String RESTRICTIONS_URL = "/restrictions";
    private final static String PROMO_URL = "/promo?code=";
    private final static String BANNERS_URL = "/banners";
    private final static String DEEP_LINK_URL = "https://api.branch.io/v1/url";
    private final static String LOAD_CURRENCY_FACTORS_URL = "http://api.fixer.io/latest?base=USD";

    /**
     * Both fields stay null until init runs, so any request method called before init fails at
     * queue.add. cancelAll and destroy check for this and return quietly instead.
     */
    private static RequestQueue queue;
    private static Context context;

    /**
     * JsonRequest adds this key when a response body is neither JSON nor labelled as JSON.
     * ConnectListener.onResponse checks for it and reports SC_NO_INTERNET instead of success.
     */
    static final String NON_PARSED_DATA = "non_parsed_data";

//----------------------------------------------------------------------------------------------------------
    public static void init(Context appContext){
        // BmpHttpStack opens every connection this queue makes, so no request sent through Connect
        // asks for a compressed body.
        queue = Volley.newRequestQueue(appContext, new BmpHttpStack());
        queue.start();
        // Only the application context is kept, so this static field does not hold on to whatever
        // component called init.
        context = appContext.getApplicationContext();
    }
//----------------------------------------------------------------------------------------------------------
    public static void registration(ConnectListener listener, JsonObject data) {
        // No Authorization header is sent here, because the account does not exist yet;
        // getHeaders() would encode whatever login and pin SharedData holds.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpHeader.ACCEPT_LANGUAGE, ConnectUtil.getRegion(context));
        headers.put(HttpHeader.USER_AGENT, ConnectUtil.getUserAgent());
        headers.put(HttpHeader.BUILD, "google");
        JsonRequest request = new JsonRequest("[account] registration", Request.Method.POST,
                getHost() + REGISTRATION_URL, listener, headers, data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void sendPushToken(ConnectListener listener, JsonObject data) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpHeader.ACCEPT_LANGUAGE, ConnectUtil.getRegion(context));
        headers.put(HttpHeader.USER_AGENT, ConnectUtil.getUserAgent());
        headers.put(HttpHeader.BUILD, "google");
        // The token goes out with credentials only once SharedData says the user is registered;
        // before that the device is identified only by the body.
        if (SharedData.getIsRegistered()) {
            headers.put(HttpHeader.AUTHORIZATION, ConnectUtil.getBasic());
        }
        JsonRequest request = new JsonRequest("[push] sendPushToken",  Request.Method.POST,
                getHost() + TOKEN_URL, listener, headers, data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void forgotPin(ConnectListener listener, JsonObject data) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpHeader.ACCEPT_LANGUAGE, ConnectUtil.getRegion(context));
        headers.put(HttpHeader.USER_AGENT, ConnectUtil.getUserAgent());
        headers.put(HttpHeader.BUILD, "google");

        JsonRequest request = new JsonRequest("[account] forgot_pin", Request.Method.POST,
                getHost() + FORGOT_PIN, listener, headers, data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    /**     -----> 'Basic' linked with email and pin  */
    public static void login(ConnectListener listener, String email, String pin) {
        HashMap<String, String> headers = new HashMap<>();
        // Credentials come from the arguments rather than from SharedData, so a login can be
        // checked before the email and pin are stored.
        headers.put(HttpHeader.AUTHORIZATION, ConnectUtil.getBasic(email, pin));
        headers.put(HttpHeader.ACCEPT_LANGUAGE, ConnectUtil.getRegion(context));
        headers.put(HttpHeader.USER_AGENT, ConnectUtil.getUserAgent());
        headers.put(HttpHeader.BUILD, "google");

        JsonRequest request = new JsonRequest("[account] login", Request.Method.GET,
                getHost() + AUTH_URL, listener, headers);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void logout(ConnectListener listener, JsonObject data) {
        // Pending data is queued as a sync PUT with a null listener, so its outcome is never
        // reported; JsonRequest.deliverResponse drops the result when it has no listener.
        if (data != null) {
            syncPut(null, data);
        }
        // The DELETE path is AUTH_URL followed by the device id from SharedData, for example
        // "/bauth/" plus that id.
        String url = getHost() + AUTH_URL + "/" + SharedData.getDeviceId();
        JsonRequest request = new JsonRequest("[account] logout", Request.Method.DELETE,
                url, listener, getHeaders());
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void syncGet(ConnectListener listener, JsonObject data, boolean updateDataFromServer) {
        // The caller's JsonObject is changed in place: client_id and background are added to it
        // before it becomes the POST body, so reusing the same object sends these keys again.
        data.add("client_id", SharedData.getDeviceId()).add("background", updateDataFromServer);
        JsonRequest request = new JsonRequest("[sync] syncGet", Request.Method.POST,
                getHost() + SYNC_URL, listener, getHeaders(), data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void syncPut(ConnectListener listener, JsonObject data) {
        JsonRequest request = new JsonRequest("[sync] syncPut", Request.Method.PUT,
                getHost() + SYNC_URL, listener, getHeaders(), data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static String loadAdInfo(ConnectListener listener) {
        // The value stored from the previous run decides whether the server is told about an
        // upgrade.
        String oldAppVersion = SharedData.getLastAppVersionStr();
        StringBuilder builder =
                new StringBuilder(getHost())
                .append(AD_URL)
                .append("?region=").append(ConnectUtil.getRegion(context))
                .append("&app_id=").append("com.jalvino.bmap").append(RightsManager.getAppModeSuffix())
                .append("&install_date=").append(encode(DaysUtils.getDateAsString(SharedData.getFirstRunDate())))
                .append("&app_version=").append("3.5.25")
                .append("&os_version=").append(AppInfo.getOSVersion());
        // Example: if the stored value is "3.5.20", the first call appends
        // "&app_updated_version=3.5.20" and saves "3.5.25" and 161, so later calls omit the
        // parameter. An empty stored value appends nothing but is still overwritten.
        if (!oldAppVersion.equals("3.5.25")) {
            if (!oldAppVersion.isEmpty()) {
                builder
                    .append("&app_updated_version=").append(oldAppVersion);
            }
            SharedData.setLastAppVersionStr("3.5.25");
            SharedData.setLastAppVersion(161);
        }

        // The URL is built once and then used twice: once for the queued request and once as the
        // return value.
        JsonRequest request = new JsonRequest("[ad] loadAdInfo", Request.Method.GET,
                builder.toString(), listener, getHeaders());
        queue.add(request);
        // The caller receives the same URL string that was queued, which includes any upgrade
        // parameter added above.
        return builder.toString();
    }
//----------------------------------------------------------------------------------------------------------
    public static void subscribeNews(ConnectListener listener, JsonObject data) {
        JsonRequest request = new JsonRequest("[account] subscribeNews", Request.Method.PUT,
                getHost() + SUBSCRIBE_NEWS_URL, listener, getHeaders(), data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void sendInAppReceipt(ConnectListener listener, JsonObject data) {
        JsonRequest request = new JsonRequest("sendInAppReceipt", Request.Method.POST,
                getHost() + RECEIPT_URL, listener, getHeaders(), data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void loadRestriction(ConnectListener listener) {
        // This header map has no Accept-Charset entry, and it gets Authorization only in the
        // registered branch below.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpHeader.ACCEPT_LANGUAGE, ConnectUtil.getRegion(context));
        headers.put(HttpHeader.USER_AGENT, ConnectUtil.getUserAgent());
        headers.put(HttpHeader.BUILD, "google");

        // The install date goes through encode because it is a query value; app_version is a fixed
        // literal and is appended as is.
        StringBuilder builder =
                new StringBuilder(getHost())
                .append(RESTRICTIONS_URL)
                .append("?app_version=").append("3.5.25")
                .append("&install_date=").append(encode(DaysUtils.getDateAsString(SharedData.getFirstRunDate())));
        String last_discount_show_date = SharedData.getDiscountBannerShownDate();
        // last_discount_show_date is sent only after SharedData has recorded when the discount
        // banner was shown.
        if (last_discount_show_date != null) {
            builder
                    .append("&last_discount_show_date=").append(encode(last_discount_show_date));
        }
        // The two branches exclude each other. A registered user is identified by credentials,
        // while an unregistered one sends the subscription product ids in the query, using their
        // string form. Those ids are sent only when InAppManager has an instance and the ids are
        // not empty.
        if (SharedData.getIsRegistered()) {
            headers.put(HttpHeader.AUTHORIZATION, ConnectUtil.getBasic());
        } else if (InAppManager.instance != null && !InAppManager.instance.getSubProductsIds().isEmpty()) {
            builder.append("&product_ids=").append(InAppManager.instance.getSubProductsIds());
        }

        JsonRequest request = new JsonRequest("loadRestriction", Request.Method.GET,
                builder.toString(), listener, headers);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void loadEmail(ConnectListener listener) {
        JsonRequest request = new JsonRequest("[sync] loadEmail", Request.Method.GET,
                getHost() + AUTH_URL, listener, getHeaders());
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void getPromoStatus(ConnectListener listener, String code) {
        JsonRequest request = new JsonRequest("getPromoStatus", Request.Method.GET,
                getHost() + PROMO_URL + code, listener, getHeaders());
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void loadBanner(ConnectListener listener, String bannerId) {
        String url = getHost() + BANNERS_URL + "/" + bannerId;

        JsonRequest request = new JsonRequest("[ad] loadBanner", Request.Method.GET,
                url, listener, getHeaders());
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void getDeepLink(ConnectListener listener, JsonObject data) {
        // This constructor supplies an empty header map, so none of the app's headers or
        // credentials go to the external link service; only the JSON body is posted.
        JsonRequest request = new JsonRequest("[link] getDeepLink", Request.Method.POST,
                DEEP_LINK_URL, listener, data);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void loadCurrencyRates(ConnectListener listener) {
        // No headers and no body: the request is a plain GET of the fixed rates URL.
        JsonRequest request = new JsonRequest("loadCurrencyRates", Request.Method.GET,
                LOAD_CURRENCY_FACTORS_URL, listener);
        queue.add(request);
    }
//----------------------------------------------------------------------------------------------------------
    public static void cancelAll() {
        if (queue == null) {
            return;
        }
        // The filter accepts every request, so every request still queued or in flight is
        // cancelled, whichever endpoint it targets. Volley then delivers neither success nor error
        // for these requests, but the queue keeps running for new ones.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
//----------------------------------------------------------------------------------------------------------
    public static void destroy() {
        // stop halts the queue's dispatcher threads, but the field keeps the stopped queue; a
        // later init replaces it with a new started one.
        if (queue != null) {
            queue.stop();
        }
    }
//----------------------------------------------------------------------------------------------------------
    private static HashMap<String, String> getHeaders() {
        // A new map is built on each call, so each JsonRequest owns its headers. Authorization
        // always holds the stored login and pin, even if they are empty.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpHeader.AUTHORIZATION, ConnectUtil.getBasic());
        headers.put(HttpHeader.ACCEPT_LANGUAGE, ConnectUtil.getRegion(context));
        headers.put(HttpHeader.ACCEPT_CHARSET, "UTF-8");
        headers.put(HttpHeader.USER_AGENT, ConnectUtil.getUserAgent());
        headers.put(HttpHeader.BUILD, "google");
        return headers;
    }
//----------------------------------------------------------------------------------------------------------
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }
//----------------------------------------------------------------------------------------------------------
    private static String getHost() {
        // The host is read from SharedData on every call, so a changed host applies to the next
        // request built, not only after init.
        return SharedData.getHost();
    }
}
