/*
 * Renders a bundle as text with one "key : value" line per entry, each preceded by a newline, so
 * an empty bundle gives an empty string.
 */
package com.jalvino.android.bmp.utils;

import android.os.Bundle;

import java.util.Set;

public class ToString {
    public static String bundle(Bundle archive) {
        StringBuilder groupBuilder = new StringBuilder();

        Set<String> keys = archive.keySet();
        for (String key : keys) {
            groupBuilder.append("\n");
            groupBuilder.append(key);
            groupBuilder.append(" : ");
            groupBuilder.append(archive.get(key));
        }

        return groupBuilder.toString();
    }
}
