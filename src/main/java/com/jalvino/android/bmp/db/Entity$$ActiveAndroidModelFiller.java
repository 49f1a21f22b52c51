/*
 * Copies Entity's idx and type columns between a model and the database for ActiveAndroid.
 * loadFromCursor reads a cursor row, fillContentValues writes ContentValues, and bindStatement
 * binds a prepared statement. Each method first passes the model to superModelFiller when one is
 * set, so columns from any parent class are handled before these two. The literal names "idx" and
 * "type" must match DBFieldName.IDX and DBFieldName.TYPE.
 */
package com.jalvino.android.bmp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Entity$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void loadFromCursor(Model model, Cursor cursor) { 
        if (superModelFiller != null) { 
            superModelFiller.loadFromCursor(model, cursor); 
        } 
        // Columns are found by name, so their order in the query does not matter.
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames())); 
        Entity entity = (Entity) model; 

        entity.idx = cursor.getString(columnsOrdered.indexOf("idx")); 
        entity.type = cursor.getInt(columnsOrdered.indexOf("type")); 
    } 

    @Override
    public void fillContentValues(Model model, ContentValues values) { 
        if (superModelFiller != null) { 
            superModelFiller.fillContentValues(model, values); 
        } 
        Entity entity = (Entity) model; 

        // A null idx is written as an explicit SQL NULL.
        if (entity.idx != null) { 
            values.put("idx", entity.idx.toString()); 
        } else { 
            values.putNull("idx"); 
        } 
        values.put("type", entity.type); 
    } 

    @Override
    public void bindStatement(Model model, SQLiteStatement statement, Map<String, Integer> columnMap) { 
        if (superModelFiller != null) { 
            superModelFiller.bindStatement(model, statement, columnMap); 
        } 
        Entity entity = (Entity) model; 

        // A null idx leaves its parameter unbound, unlike fillContentValues, which stores NULL
        // explicitly.
        if (entity.idx != null) { 
            statement.bindString(columnMap.get("idx"), entity.idx.toString()); 
        } 
        statement.bindLong(columnMap.get("type"), entity.type); 
    } 

}
