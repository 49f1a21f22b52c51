/*
 * Copies a minimal-json array of strings into a String array, keeping order.
 */
package com.jalvino.android.bmp.utils;

import com.eclipsesource.json.JsonArray;

public class JsonArrayUtils {

    /**
     * Reads an array of JSON strings.
     */
    public static String[] toStringArray(JsonArray array) {
        String[] result = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            // asString throws UnsupportedOperationException on any non-string element.
            result[i] = array.get(i).asString();
        }
        return result;
    }
}
