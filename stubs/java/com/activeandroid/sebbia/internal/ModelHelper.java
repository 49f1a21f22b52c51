// Stand-in for the ActiveAndroid ORM, which no registry serves: the helpers the generated fillers
// call for model references and serialized types; written from this project's callers.
package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.query.Select;

import java.util.Map;

/**
 * No type serializers are registered, so isSerializable is always false and the fillers store a
 * model reference as the referenced row id; the setSerializable/getSerializable calls are never
 * reached.
 */
public final class ModelHelper {

    private ModelHelper() {
    }

    public static boolean isSerializable(Class<?> type) {
        return false;
    }

    public static void setSerializable(SQLiteStatement statement, Map<String, Integer> columns, Class<?> type,
                                       Object value, String column) {
        throw noSerializer(type);
    }

    public static void setSerializable(ContentValues values, Class<?> type, Object value, String column) {
        throw noSerializer(type);
    }

    public static Object getSerializable(Cursor cursor, Class<?> type, int index) {
        throw noSerializer(type);
    }

    /**
     * The model of type whose row id is in column index, or null when the column is null or the
     * row is gone.
     */
    public static Object getModel(Cursor cursor, Class<? extends Model> type, int index) {
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        TableInfo info = Cache.getTableInfo(type);
        return new Select().from(type)
                .where(info.getTableName() + "." + info.getIdName() + " = " + cursor.getLong(index))
                .executeSingle();
    }

    private static IllegalArgumentException noSerializer(Class<?> type) {
        return new IllegalArgumentException("No type serializer is registered for " + type.getName());
    }
}
