/*
 * Volley request that sends an optional JSON object body with the given headers and parses every
 * reply into a JsonObject for an ApiCallback, which serves as both the success and the error
 * listener. parseNetworkResponse builds the object and deliverResponse hands it to the callback.
 * Errors pass through parseNetworkError, which only logs them, and then reach the callback's
 * onErrorResponse. Each request is logged by name on the way out and back, with the Authorization
 * header left out.
 */
package app.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eclipsesource.json.ParseException;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.utils.MapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class ApiRequest extends Request {

    /**
     * Evaluates to the JSON content type with a UTF-8 charset, matching the bytes getBody
     * produces.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", new Object[]{"UTF-8"});
    private ApiCallback callback;
    /**
     * Returned unchanged by getHeaders, so the map passed in is the one Volley sends.
     */
    private Map headers;
    private JsonObject requestParams;
    private String requestName;

    ApiRequest(String name, int method, String url, ApiCallback callback, JsonObject params) {
        this(name, method, url, callback, new HashMap(), params);
    }

    ApiRequest(String name, int method, String url, ApiCallback callback, Map headers) {
        this(name, method, url, callback, headers, null);
    }

    ApiRequest(String name, int method, String url, ApiCallback callback, Map headers, JsonObject params) {
        // The callback is passed as the error listener too, so Volley errors reach
        // ApiCallback.onErrorResponse.
        super(method, url, callback);
        Logger.debug("==>", name + ".url =", url);
        Logger.debug("==>", name + ".params =", params);
        // Credentials are kept out of the log.
        Map loggedHeaders = headers == null ? null : new HashMap(headers);
        if (loggedHeaders != null)
            loggedHeaders.remove("Authorization");
        Logger.debug("==>", name + ".headers =\n", MapUtils.format(loggedHeaders));

        this.requestName = name;
        this.callback = callback;
        this.requestParams = params;
        this.headers = headers;
        // 30-second initial timeout and one retry; with a backoff multiplier of 1.0, Volley adds
        // the full timeout again, so the retry waits up to 60 seconds.
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
    }

    /**
     * Case-insensitive substring check, so content types with parameters, such as application/json
     * with a charset, also match.
     */
    private boolean isJsonResponse(NetworkResponse response) {
        String contentType = response.headers.get("Content-Type");
        return contentType != null && contentType.toLowerCase().contains("application/json");
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            try {
                String responseStr = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                Logger.debug("<==", requestName + ".header = ", MapUtils.format(networkResponse.headers));
                Logger.debug("<==", requestName + ".code =", networkResponse.statusCode);
                Logger.debug("<==", requestName + ".response =", responseStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The error is returned unchanged; this override only logs the error response.
        return volleyError;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        JsonObject data;
        try {
            Logger.debug("<==", requestName + ".header = ", MapUtils.format(response.headers));
            Logger.debug("<==", requestName + ".code =", response.statusCode);
            // A 204 reply has no body, so it becomes an empty object without decoding.
            if (response.statusCode == 204) {
                data = new JsonObject();
            } else {
                String dataStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                Logger.debug("<==", requestName + ".data =", dataStr);
                // An empty body is treated as an empty object, so it reaches onSuccess instead of
                // failing to parse.
                if (dataStr.isEmpty())
                    dataStr = "{}";
                try {
                    data = Json.parse(dataStr).asObject();
                } catch (ParseException | UnsupportedOperationException e) {
                    // Malformed JSON content goes to the error listener as a ParseError.
                    if (e instanceof ParseException && isJsonResponse(response))
                        return Response.error(new ParseError(response));
                    // Example: a plain-text body hello gives {"non_parsed_data":"hello"}, while a
                    // JSON array sent with a JSON content type parses, fails asObject and gives
                    // {}.
                    data = new JsonObject();
                    // A body that is not JSON keeps its raw text under non_parsed_data. JSON
                    // content that is not an object becomes an empty object.
                    if (!isJsonResponse(response))
                        data.set("non_parsed_data", dataStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(response));
                }
            }
            Logger.debug("<==", requestName + ".response =", data.toString());
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * With no callback the response is dropped; the sync request that logout queues is built this
     * way.
     */
    protected void deliverParsedResponse(JsonObject response) {
        if (callback == null)
            return;
        callback.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        try {
            // Without params the request has no body, as for GET and DELETE calls.
            if (requestParams != null)
                return requestParams.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{requestParams.toString(), "UTF-8"});
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    protected void deliverResponse(Object response) {
        // parseNetworkResponse produces successes only from a JsonObject, so the cast holds.
        deliverParsedResponse((JsonObject) response);
    }
}
