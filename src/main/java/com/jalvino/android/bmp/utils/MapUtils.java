package com.jalvino.android.bmp.utils;

import java.util.Map;

/**
 * Turns a Map into text for logging.
 */
public class MapUtils {
    /**
     * Writes one "key : value" line per entry, each with a newline before it, as ToString.bundle
     * does. A null map gives "null".
     */
    public static String format(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            builder.append("\n");
            builder.append(entry.getKey());
            builder.append(" : ");
            builder.append(entry.getValue());
        }
        return builder.toString();
    }
}
