/*
 * Volley request type used for every Connect call. It sends an optional JsonObject as a UTF-8 JSON
 * body with the headers given to it, and turns any reply into a JsonObject. The same
 * ConnectListener receives successes through deliverResponse and failures as Volley's
 * ErrorListener. Both the outgoing request and the reply are logged under the tag, with
 * Authorization masked. Non-JSON replies are sorted by their Content-Type: a reply labelled as
 * JSON that cannot be parsed fails as ParseError, and any other reply is wrapped under
 * NON_PARSED_DATA. Each request allows one retry.
 */
package com.jalvino.android.bmp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.utils.MapUtils;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.ParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class JsonRequest extends Request<JsonObject> {

    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "UTF-8");
    private static final String CONTENT_TYPE_NAME = "Content-Type";
    /**
     * An empty body is parsed as this text, so a 200 with no content becomes an empty object
     * instead of a parse failure.
     */
    private static final String EMPTY_DATA = "{}";

    /**
     * This can be null, for example for the syncPut queued by Connect.logout; in that case
     * successful results are dropped.
     */
    private ConnectListener response;     //handles Response
    private JsonObject params;
    private Map<String, String> headers;
    private String tag;

    JsonRequest(String tag, int method, String url, ConnectListener response) {
        this(tag, method, url, response, new HashMap<String, String>(), null);
    }

    JsonRequest(String tag, int method, String url, ConnectListener response, JsonObject params) {
        this(tag, method, url, response, new HashMap<String, String>(), params);
    }

    JsonRequest(String tag, int method, String url, ConnectListener response, Map<String, String> headers) {
        this(tag, method, url, response, headers, null);
    }

    JsonRequest(String tag, int method, String url, ConnectListener listener, Map<String, String> headers, JsonObject params) {
        // The listener is passed to Volley as the ErrorListener, so errors reach
        // ConnectListener.onErrorResponse without going through this class.
        super(method, url, listener);
        Logger.trace("==>", tag + ".url =", url);
        Logger.trace("==>", tag + ".params =", params);
        // credentials are masked before the headers are logged
        Map<String, String> loggedHeaders = headers == null ? null : new HashMap<>(headers);
        if (loggedHeaders != null && loggedHeaders.containsKey(HttpHeader.AUTHORIZATION)) {
            loggedHeaders.put(HttpHeader.AUTHORIZATION, "***");
        }
        Logger.trace("==>", tag + ".headers =\n", MapUtils.toString(loggedHeaders));
        this.tag = tag;
        this.response = listener;
        this.params = params;
        this.headers = headers;
        // With these settings the first attempt times out at 30000 ms and one retry is allowed.
        // Volley grows the timeout by 30000 × 1.0 before retrying, so the retry waits up to 60000
        // ms.
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
    }

    @Override
    protected void deliverResponse(JsonObject response) {
        if(this.response == null) return;
        this.response.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // This only logs the failed reply; the error is returned unchanged so ConnectListener can
        // classify it and read its body.
        if (volleyError.networkResponse != null) {
            NetworkResponse response = volleyError.networkResponse;

            try {
                String responseData = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                Logger.trace("<==", tag + ".header = ", MapUtils.toString(response.headers));
                Logger.trace("<==", tag + ".code =", response.statusCode);
                Logger.trace("<==", tag + ".response =", responseData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return volleyError;
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Logger.trace("<==", tag + ".header = ", MapUtils.toString(response.headers));
            Logger.trace("<==", tag + ".code =", response.statusCode);

            JsonObject json;
            // A 204 reply is never decoded and always succeeds with an empty object.
            if (response.statusCode == 204) {     //HTTP/1.1 204 No Content
                json = new JsonObject();
            } else {
                String responseData = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                Logger.trace("<==", tag + ".data =", responseData);
                if (responseData.isEmpty()) {
                    responseData = EMPTY_DATA;
                }
                try {
                    // minimal-json throws UnsupportedOperationException when the text is valid
                    // JSON but not an object, such as "[1,2]".
                    json = JsonObject.readFrom(responseData);
                } catch (ParseException | UnsupportedOperationException e) {
                    // Outcomes of a failed parse: a reply typed as JSON with bad syntax fails as
                    // ParseError, which ConnectListener reports as SC_PARSE_ERROR. A reply typed
                    // as JSON whose body is an array succeeds with {}. For any other type, for
                    // example "<html>" sent as text/html, the result is
                    // {"non_parsed_data":"<html>"}.
                    if (e instanceof ParseException && hasJsonType(response)) {
                        return Response.error(new ParseError(response));
                    }
                    json = new JsonObject();
                    if (!hasJsonType(response)) {
                        json.add(Connect.NON_PARSED_DATA, responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(response));
                }
            }
            Logger.trace("<==", tag + ".response =", json.toString());
            // Volley's cache entry is derived from the reply headers, alongside the parsed object.
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the map given at construction; the shorter constructors supply an empty HashMap.
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null params means no body is sent, as for Connect's GET and DELETE calls.
            return params == null ? null : params.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    params.toString(), "UTF-8");
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        // The JSON content type is declared for every request, including those with no body.
        return CONTENT_TYPE;
    }

    private boolean hasJsonType(NetworkResponse response) {
        // The header key is looked up exactly as "Content-Type", and the value is lowercased, so
        // "Application/JSON; charset=utf-8" counts as JSON.
        String contentType = response.headers.get(CONTENT_TYPE_NAME);
        return contentType != null && contentType.toLowerCase().contains("application/json");
    }

}
