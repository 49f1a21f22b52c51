/*
 * Copies the eight stored fields of a TUnique between the model object and SQLite in three ways:
 * it binds them into a prepared statement, fills a ContentValues map, and reads them back from a
 * query cursor. Each method first hands the same arguments to the parent filler when one is set,
 * so inherited columns are handled in the same call. Booleans are written as 1 or 0 and read back
 * by testing for a non-zero value.
 */
package com.jalvino.android.bmp.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TUnique$$ActiveAndroidModelFiller extends ModelFiller {
    @Override
    public void bindStatement(Model model, SQLiteStatement callback, Map<String, Integer> columns){
        // The parent filler runs first when present, so columns declared higher up are covered by
        // this one call.
        if (this.superModelFiller != null){this.superModelFiller.bindStatement(model, callback, columns);}
        TUnique tmodel = (TUnique)model;
        // Each position comes from the columns map by name. A name missing from the map gives
        // null, and unboxing that null for bindLong throws.
        callback.bindLong(columns.get("group_index"), ((Integer)tmodel.index));
        callback.bindLong(columns.get("use_count"), ((Integer)tmodel.useCount));
        callback.bindLong(columns.get("created_at"), ((Long)tmodel.createdAt));
        callback.bindLong(columns.get("group_id"), ((Integer)tmodel.group));
        callback.bindLong(columns.get("last_use"), ((Long)tmodel.lastUse));
        callback.bindLong(columns.get("deleted"), ((boolean)tmodel.deleted) ? 1 : 0);
        // A null likeName is not bound here and that position is left as the statement holds it.
        // fillContentValues instead writes an explicit NULL.
        if ((tmodel.likeName) != null){
            callback.bindString(columns.get("like_name"), ((String)tmodel.likeName.toString()));
        }
        callback.bindLong(columns.get("permanent"), ((boolean)tmodel.permanent) ? 1 : 0);
    }
    @Override
    public void fillContentValues(Model model, ContentValues values){
        if (this.superModelFiller != null){this.superModelFiller.fillContentValues(model, values);}
        TUnique tmodel = (TUnique)model;
        values.put("group_index", ((Integer)tmodel.index));
        values.put("use_count", ((Integer)tmodel.useCount));
        values.put("created_at", ((Long)tmodel.createdAt));
        values.put("group_id", ((Integer)tmodel.group));
        values.put("last_use", ((Long)tmodel.lastUse));
        values.put("deleted", ((boolean)tmodel.deleted));
        if ((tmodel.likeName) != null){
            values.put("like_name", ((String)tmodel.likeName.toString()));
        } else {
            values.putNull("like_name");
        }
        values.put("permanent", ((boolean)tmodel.permanent));
    }
    @Override
    public void loadFromCursor(Model model, Cursor cursor){
        if (this.superModelFiller != null){this.superModelFiller.loadFromCursor(model, cursor);}
        // Column positions are found by name on every load, so the query may list its columns in
        // any order.
        List<String> columnNames = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        TUnique tmodel = (TUnique)model;
        tmodel.index = cursor.getInt(columnNames.indexOf("group_index"));
        tmodel.useCount = cursor.getInt(columnNames.indexOf("use_count"));
        tmodel.createdAt = cursor.getLong(columnNames.indexOf("created_at"));
        tmodel.group = cursor.getInt(columnNames.indexOf("group_id"));
        tmodel.lastUse = cursor.getLong(columnNames.indexOf("last_use"));
        // Any non-zero value reads as true, which matches the 1 that bindStatement and
        // fillContentValues write for true.
        tmodel.deleted = cursor.getInt(columnNames.indexOf("deleted")) != 0;
        // Cursor.getString returns null for a NULL column, so a row without like_name loads with
        // likeName null.
        tmodel.likeName = cursor.getString(columnNames.indexOf("like_name"));
        tmodel.permanent = cursor.getInt(columnNames.indexOf("permanent")) != 0;
    }
}
