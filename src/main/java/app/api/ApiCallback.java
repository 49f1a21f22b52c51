/*
 * Turns Volley's success and error callbacks into one pair of abstract hooks, onSuccess and
 * onError, so a subclass receives either a parsed JSON object or a status code with a message and
 * JSON error data. Each VolleyError subtype maps either to a real HTTP status or to one of the
 * negative SC_ codes. A successful object that carries the non_parsed_data key is rerouted to
 * onError as SC_NO_INTERNET.
 */
package app.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.eclipsesource.json.JsonObject;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eclipsesource.json.Json;

import java.io.UnsupportedEncodingException;

abstract public class ApiCallback implements Response.Listener<JsonObject>, Response.ErrorListener {

    /**
     * Negative codes keep client-side failures apart from HTTP statuses.
     */
    public static final int SC_NO_CONNECTION = -20;
    public static final int SC_TIMEOUT = -10;
    public static final int SC_NO_INTERNET = -50;
    public static final int SC_OTHER = -30;
    public static final int SC_PARSE_ERROR = -40;

    protected abstract void onError(int statusCode, String statusText, JsonObject response);

    protected abstract void onSuccess(JsonObject response);

    @Override
    public final void onErrorResponse(VolleyError error) {
        JsonObject errorData = new JsonObject();
        if (error instanceof TimeoutError) {
            onError(SC_TIMEOUT, error.getMessage(), errorData);
        } else if (error instanceof NoConnectionError) {
            // This exact connection message is reported as HTTP 401 rather than as a lost
            // connection.
            if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found"))
                onError(401, error.getMessage(), errorData);
            else
                onError(SC_NO_CONNECTION, error.getMessage(), errorData);
        } else if (error instanceof ServerError || error instanceof NetworkError || error instanceof AuthFailureError) {
            // These error types may arrive without a response. Volley hands a 401 or 403 over
            // as an AuthFailureError.
            NetworkResponse networkResponse = error.networkResponse;
            // Without a response there is no status or body to pass on.
            if (networkResponse == null) {
                onError(SC_OTHER, error.getMessage(), errorData);
                return;
            }
            try {
                // The body is decoded with the charset from the response headers; if that charset
                // is unsupported, errorData stays empty but the status is still reported.
                String responseStr = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                try {
                    errorData = Json.parse(responseStr).asObject();
                } catch (Exception e) {
                    // A body that is not a JSON object is kept as raw text under the
                    // ParseException data key.
                    errorData = new JsonObject();
                    errorData.set("ParseException data", responseStr);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            onError(networkResponse.statusCode, error.getMessage(), errorData);
        } else if (error instanceof ParseError) {
            onError(SC_PARSE_ERROR, error.getMessage(), errorData);
        } else {
            error.printStackTrace();
            onError(SC_OTHER, error.getMessage(), errorData);
        }
    }

    @Override
    public final void onResponse(JsonObject response) {
        // ApiRequest stores a body that is not JSON under non_parsed_data, so such a response is
        // treated as a failure.
        if (response.names().contains("non_parsed_data"))
            onError(ApiCallback.SC_NO_INTERNET, "no internet", new JsonObject());
        else
            onSuccess(response);
    }
}
