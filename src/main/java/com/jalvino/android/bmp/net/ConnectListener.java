/*
 * Adapts Volley's success and error callbacks into two abstract methods, onSuccess and onError,
 * where every failure carries a status code, a message and a JsonObject. Subclasses cannot
 * override the Volley entry points, which are final, so every result passes through this mapping.
 * Real HTTP codes are reported as received, while failures with no HTTP status use the negative
 * SC_ constants.
 */
package com.jalvino.android.bmp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eclipsesource.json.JsonObject;

import java.io.UnsupportedEncodingException;

public abstract class ConnectListener implements Response.Listener<JsonObject>, Response.ErrorListener {

    /**
     * Negative values cannot collide with HTTP status codes, so onError implementations can tell
     * local failures apart from server replies.
     */
    public static int SC_TIMEOUT = -10;
    public static int SC_NO_CONNECTION = -20;
    public static int SC_OTHER = -30;
    public static int SC_PARSE_ERROR = -40;
    public static int SC_NO_INTERNET = -50;

    protected abstract void onSuccess(JsonObject data);
    protected abstract void onError(int statusCode, String message, JsonObject data);


    @Override
    public final void onResponse(JsonObject data) {
        // A successful transfer whose body JsonRequest could not read as JSON is treated as a
        // failure. For example, a text/html page arrives marked with NON_PARSED_DATA and is
        // reported as SC_NO_INTERNET with an empty object.
        if (data.names().contains(Connect.NON_PARSED_DATA)) {
            onError(ConnectListener.SC_NO_INTERNET, "no internet", new JsonObject());
        } else {
            onSuccess(data);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {

        JsonObject errorData = new JsonObject();
        // Branch order matters: NoConnectionError is a subclass of Volley's NetworkError, so it
        // must be tested before the general NetworkError branch further down, or airplane-mode
        // failures would be reported as SC_OTHER.
        if (error instanceof TimeoutError) {
            //Failure operation caused by TimeoutException
            onError(SC_TIMEOUT, error.getMessage(), errorData);

        } else if (error instanceof NoConnectionError) {
            // HttpURLConnection throws this IOException for a 401 reply that carries no
            // WWW-Authenticate challenge, and Volley wraps it as NoConnectionError. Matching the
            // message lets such replies reach onError as a real 401.
            if(error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")){
                onError(401, error.getMessage(), errorData);
            }
            else {
                //Failure operation caused by NoConnectionError ( airplane mode )
                onError(SC_NO_CONNECTION, error.getMessage(), errorData);
            }
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            //Failure operation caused by ServerError or AuthFailureError ( 401 )

            NetworkResponse response = error.networkResponse;
            // A server or auth error without a response object has no status code or body to
            // report, so it falls back to SC_OTHER.
            if (response == null) {
                onError(SC_OTHER, error.getMessage(), errorData);
                return;
            }

            String json = null;
            try {
                // The error body is decoded with the charset from the response headers. A JSON
                // body becomes errorData, while anything else is kept as text under
                // "ParseException data". If the charset is unsupported, errorData stays empty, but
                // the status code is still reported.
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                try {       // {"error": "Not found"}
                    errorData = JsonObject.readFrom( json );
                } catch (Exception e) {
                    errorData = new JsonObject();
                    errorData.add("ParseException data", json);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            int statusCode = response.statusCode;
            onError(statusCode, error.getMessage(), errorData);

        } else if (error instanceof NetworkError) {
            //Failure operation caused by NetworkError
            onError(SC_OTHER, error.getMessage(), errorData);

        } else if (error instanceof ParseError) {
            //onError caused by JSONException type
            onError(SC_PARSE_ERROR, error.getMessage(), errorData);

        } else {
            // Anything left over, including the plain VolleyError that JsonRequest returns for
            // unexpected parse failures, ends up as SC_OTHER.
            error.printStackTrace();
            //Failure operation caused by exception type or is not matched with exception types
            onError(SC_OTHER, error.getMessage(), errorData);
        }
    }
}
