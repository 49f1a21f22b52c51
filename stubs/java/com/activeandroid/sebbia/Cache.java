// Stand-in for the ActiveAndroid ORM, which no registry serves: the one open database, the table
// infos and the identity cache of loaded models; written from this project's callers.
package com.activeandroid.sebbia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.internal.DatabaseHelper;
import com.activeandroid.sebbia.internal.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the database that app.Application opens at start. Every method that touches the shared
 * state is synchronized; none of them holds the lock while a query runs, so a transaction on one
 * thread cannot deadlock with a load on another.
 */
public final class Cache {

    /** Loaded models kept for identity, least recently used dropped first. */
    private static final int ENTITY_LIMIT = 1024;

    private static DatabaseHelper sHelper;
    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();
    private static final Map<String, Model> sEntities = new LinkedHashMap<String, Model>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Model> eldest) {
            return size() > ENTITY_LIMIT;
        }
    };

    private Cache() {
    }

    /**
     * Opens (creating or upgrading) the database name at version with the tables of models. A
     * database opened before is closed first.
     */
    public static synchronized void initialize(Context context, String name, int version,
                                               List<Class<? extends Model>> models) {
        if (sHelper != null) {
            sHelper.close();
        }
        sEntities.clear();
        sHelper = new DatabaseHelper(context, name, version, models);
        sDatabase = sHelper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("The database is not open: the Application must extend "
                    + "com.activeandroid.sebbia.app.Application");
        }
        return sDatabase;
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        return info;
    }

    /**
     * Models for every row of cursor, which must hold all columns of type's table (its own come
     * first in a join). A row already loaded gives the same instance, refreshed from the row.
     * Closes nothing: the caller owns the cursor.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
        TableInfo info = getTableInfo(type);
        // The first column of that name, so the FROM table's id wins over a joined table's.
        int idIndex = Arrays.asList(cursor.getColumnNames()).indexOf(info.getIdName());
        if (idIndex < 0) {
            throw new IllegalArgumentException("The query has no " + info.getIdName() + " column");
        }
        List<T> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            T model = (T) obtain(info, cursor.getLong(idIndex));
            info.getFiller().loadFromCursor(model, cursor);
            models.add(model);
        }
        return models;
    }

    static synchronized void add(Model model) {
        sEntities.put(key(getTableInfo(model.getClass()).getTableName(), model.getId()), model);
    }

    static synchronized void remove(String table, long id) {
        sEntities.remove(key(table, id));
    }

    private static synchronized Model obtain(TableInfo info, long id) {
        String key = key(info.getTableName(), id);
        Model model = sEntities.get(key);
        if (model == null) {
            try {
                model = info.getType().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + info.getType().getName(), e);
            }
            model.setId(id);
            sEntities.put(key, model);
        }
        return model;
    }

    private static String key(String table, long id) {
        return table + "@" + id;
    }
}
