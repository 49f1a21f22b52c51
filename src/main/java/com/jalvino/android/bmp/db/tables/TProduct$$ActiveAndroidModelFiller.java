/*
 * Copies TProduct fields between the model and SQLite in three ways: binding a prepared statement,
 * filling ContentValues, and reading a cursor row back. Each method first delegates to
 * superModelFiller when one is set, so inherited columns are handled before the product's own, and
 * all three use the same column names. Booleans are stored as 1 or 0, and string columns are
 * stored as text.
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

public class TProduct$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> entityFields) {

        if (superModelFiller != null) superModelFiller.bindStatement(entity, statement, entityFields);

        TProduct typedEntity = (TProduct) entity;

        // entityFields maps a column name to its parameter index in the statement, so every column
        // bound here must have an entry in that map.
        statement.bindLong(entityFields.get("created_at"), typedEntity.createdAt);

        // A null string is skipped rather than bound, unlike fillContentValues, which writes an
        // explicit null for the same column.
        if (typedEntity.unique != null) {
            statement.bindString(entityFields.get("unique_product"), typedEntity.unique.toString());
        }

        statement.bindLong(entityFields.get("purchased_at"), typedEntity.purchasedAt);

        // A true value binds 1 and false binds 0; marked and is_purchased below use the same
        // encoding.
        statement.bindLong(entityFields.get("deleted"), typedEntity.deleted?1:0);

        if (typedEntity.amount != null) {
            statement.bindString(entityFields.get("amount"), typedEntity.amount.toString());
        }

        statement.bindLong(entityFields.get("marked"), typedEntity.marked?1:0);

        if (typedEntity.list != null) {
            statement.bindString(entityFields.get("list"), typedEntity.list.toString());
        }

        statement.bindLong(entityFields.get("is_purchased"), typedEntity.purchased?1:0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fillContentValues(Model entity, ContentValues values) {

        if (superModelFiller != null) superModelFiller.fillContentValues(entity, values);

        TProduct typedEntity = (TProduct) entity;

        values.put("created_at", typedEntity.createdAt);

        if (typedEntity.unique != null) {
            values.put("unique_product", typedEntity.unique.toString());
        } else {
            values.putNull("unique_product");
        }

        values.put("purchased_at", typedEntity.purchasedAt);
        values.put("deleted", typedEntity.deleted);

        if (typedEntity.amount != null) {
            values.put("amount", typedEntity.amount.toString());
        } else {
            values.putNull("amount");
        }

        values.put("marked", typedEntity.marked);

        if (typedEntity.list != null) {
            values.put("list", typedEntity.list.toString());
        } else {
            values.putNull("list");
        }

        values.put("is_purchased", typedEntity.purchased);
    }

    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {

        if (superModelFiller != null) superModelFiller.loadFromCursor(entity, cursor);

        // Positions are looked up by name in the cursor's column list, so the query may return its
        // columns in any order, for example from a "products_20151223.*" select.
        List columnsOrdered = new ArrayList(Arrays.asList(cursor.getColumnNames()));

        TProduct typedEntity = (TProduct) entity;

        typedEntity.createdAt = cursor.getLong(columnsOrdered.indexOf("created_at"));
        typedEntity.unique = cursor.getString(columnsOrdered.indexOf("unique_product"));
        typedEntity.purchasedAt = cursor.getLong(columnsOrdered.indexOf("purchased_at"));
        // Any nonzero integer reads back as true, which matches the 1/0 written by bindStatement.
        typedEntity.deleted = cursor.getInt(columnsOrdered.indexOf("deleted")) != 0;
        typedEntity.amount = cursor.getString(columnsOrdered.indexOf("amount"));
        typedEntity.marked = cursor.getInt(columnsOrdered.indexOf("marked")) != 0;
        typedEntity.list = cursor.getString(columnsOrdered.indexOf("list"));
        typedEntity.purchased = cursor.getInt(columnsOrdered.indexOf("is_purchased")) != 0;
    }

}
