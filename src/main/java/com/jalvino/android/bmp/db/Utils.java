/*
 * Small helpers for database code: conversions between millisecond longs and second-based doubles,
 * the map from Entity type codes to model classes, and the current time corrected by a stored
 * delta.
 */
package com.jalvino.android.bmp.db;

import app.core.SharedData;

import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;

public class Utils {

    public static double convertTimeToDouble(long longTime) {
        // Divides by 1000.0, so 1500 ms becomes 1.5.
        return longTime / 1000.0;
    }

    public static long convertTimeToLong(double msTime) {
        // The cast truncates toward zero, so 1.2345 becomes 1234.
        return (long) (msTime * 1000);
    }

    public static Class<? extends Entity> getTableClassByType(int type) {

        switch (type) {
            case Entity.TYPE_LIST:

                return TList.class;

            case Entity.TYPE_PRODUCT:

                return TProduct.class;

            case Entity.TYPE_UNIQUE:

                return TUnique.class;
        }

        // An unknown type code returns null, which Entity.getByIdx passes on to Select.from.
        return null;
    }

    public static long getTime() {
        // Adds the time delta stored in SharedData to the device clock.
        return System.currentTimeMillis() + SharedData.getTimeDelta();
    }
}
