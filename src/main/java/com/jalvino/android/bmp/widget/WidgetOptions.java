/*
 * Stores and reads each widget's settings in the app's default shared preferences, keyed by a
 * fixed prefix plus the widget id. Each accessor fetches the preferences through getPref, so the
 * class holds no state of its own. Getters return 0 or the empty string for keys never written.
 */
package com.jalvino.android.bmp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetOptions {
    /**
     * Prefixes are joined to the widget id, so widget 7's color index sits under "color_index_7";
     * renaming a prefix leaves values saved under the old key unread.
     */
    private static final String COLOR_INDEX = "color_index_";
    private static final String LAST_POSITION = "last_position_";
    private static final String LIST_IDX = "list_idx_";
    private static final String LIST_NAME = "list_name_";
    private static final String POSITION = "position_";

    public static int getColorIndex(Context context, int widgetId) {
        return getPref(context).getInt(COLOR_INDEX + widgetId, 0);
    }

    public static int getLastPosition(Context context, int widgetId) {
        return getPref(context).getInt(LAST_POSITION + widgetId, 0);
    }

    public static String getListIdx(Context context, int widgetId) {
        return getPref(context).getString(LIST_IDX + widgetId, "");
    }

    public static String getListName(Context context, int widgetId) {
        return getPref(context).getString(LIST_NAME + widgetId, "");
    }

    public static int getPosition(Context context, int widgetId) {
        return getPref(context).getInt(POSITION + widgetId, 0);
    }

    /**
     * The default preferences file is shared with anything else the app stores there, so these
     * prefixed keys sit alongside it.
     */
    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setColorIndex(Context context, int widgetId, int colorIndex) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right afterwards already sees the new value.
        getPref(context).edit().putInt(COLOR_INDEX + widgetId, colorIndex).apply();
    }

    public static void setLastPosition(Context context, int widgetId, int position) {
        getPref(context).edit().putInt(LAST_POSITION + widgetId, position).apply();
    }

    public static void setListIdx(Context context, int widgetId, String listIdx) {
        getPref(context).edit().putString(LIST_IDX + widgetId, listIdx).apply();
    }

    public static void setListName(Context context, int widgetId, String listName) {
        getPref(context).edit().putString(LIST_NAME + widgetId, listName).apply();
    }

    public static void setPosition(Context context, int widgetId, int position) {
        getPref(context).edit().putInt(POSITION + widgetId, position).apply();
    }

    /**
     * Builds a newline-separated listing, each line a label followed by its stored value, such as
     * "\nposition_3" when the position is 3.
     */
    public static String toString(Context context, int widgetId) {
        return "\nlist_idx_" + getListIdx(context, widgetId) +
                "\nlist_name_" + getListName(context, widgetId) +
                "\ncolor_index_" + getColorIndex(context, widgetId) +
                "\nposition_" + getPosition(context, widgetId) +
                "\nlast_position_" + getLastPosition(context, widgetId);
    }
}
