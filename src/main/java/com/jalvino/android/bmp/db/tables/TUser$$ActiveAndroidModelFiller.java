/*
 * Moves the four stored TUser columns, name, avatar, email and last_use, between the model and
 * SQLite. They are bound into a prepared statement, put into ContentValues, and read back from a
 * cursor. In each method the parent filler runs first when one is set. Null strings are skipped
 * when binding but written as explicit NULL into ContentValues.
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

public class TUser$$ActiveAndroidModelFiller extends ModelFiller {
    @Override
    public void bindStatement(Model model, SQLiteStatement callback, Map<String, Integer> columns){
        if (this.superModelFiller != null){this.superModelFiller.bindStatement(model, callback, columns);}
        TUser tmodel = (TUser)model;
        if ((tmodel.name) != null){
            callback.bindString(columns.get("name"), ((String)tmodel.name.toString()));
        }
        if ((tmodel.avatar) != null){
            callback.bindString(columns.get("avatar"), ((String)tmodel.avatar.toString()));
        }
        if ((tmodel.email) != null){
            callback.bindString(columns.get("email"), ((String)tmodel.email.toString()));
        }
        // last_use is a primitive long, so it is always bound. addUser stores 0 for a user who has
        // not been used yet.
        callback.bindLong(columns.get("last_use"), ((Long)tmodel.last_use));
    }
    @Override
    public void fillContentValues(Model model, ContentValues values){
        if (this.superModelFiller != null){this.superModelFiller.fillContentValues(model, values);}
        TUser tmodel = (TUser)model;
        if ((tmodel.name) != null){
            values.put("name", ((String)tmodel.name.toString()));
        } else {
            values.putNull("name");
        }
        if ((tmodel.avatar) != null){
            values.put("avatar", ((String)tmodel.avatar.toString()));
        } else {
            values.putNull("avatar");
        }
        if ((tmodel.email) != null){
            values.put("email", ((String)tmodel.email.toString()));
        } else {
            values.putNull("email");
        }
        values.put("last_use", ((Long)tmodel.last_use));
    }
    @Override
    public void loadFromCursor(Model model, Cursor cursor){
        if (this.superModelFiller != null){this.superModelFiller.loadFromCursor(model, cursor);}
        // Positions are looked up by column name, so the column order of the query does not
        // matter.
        List<String> columnNames = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        TUser tmodel = (TUser)model;
        // A NULL column loads as a null string.
        tmodel.name = cursor.getString(columnNames.indexOf("name"));
        tmodel.avatar = cursor.getString(columnNames.indexOf("avatar"));
        tmodel.email = cursor.getString(columnNames.indexOf("email"));
        tmodel.last_use = cursor.getLong(columnNames.indexOf("last_use"));
    }
}
