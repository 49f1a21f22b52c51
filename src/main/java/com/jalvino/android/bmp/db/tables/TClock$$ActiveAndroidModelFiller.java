/*
 * Moves a TClock between the model and SQLite: its sequence number, device id and a reference to a
 * TField. The parent filler runs first in each method when one is set. The field reference is
 * stored through the framework's serializer when one is registered for TField, and otherwise as
 * the TField row id. On load, the serializer or a model lookup by that id rebuilds the TField
 * object. A null field leaves the statement parameter unbound but writes an explicit null into
 * ContentValues.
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

public class TClock$$ActiveAndroidModelFiller extends ModelFiller {
	public void bindStatement(com.activeandroid.sebbia.Model model, SQLiteStatement sqLiteStatement, Map<String, Integer> columns)
	{
		if (this.superModelFiller != null) this.superModelFiller.bindStatement(model, sqLiteStatement, columns);
		TClock obj = (TClock) model;
		sqLiteStatement.bindLong(columns.get("sequence"), obj.sequence);
		if (obj.deviceId != null)
			sqLiteStatement.bindString(columns.get("device_id"), obj.deviceId.toString());
		// The serializer check is repeated in each method, so storing and loading always agree on
		// the same representation.
		if (obj.field != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(com.jalvino.android.bmp.db.tables.TField.class))
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(sqLiteStatement, columns, com.jalvino.android.bmp.db.tables.TField.class, obj.field, "field");
			else
				sqLiteStatement.bindLong(columns.get("field"), obj.field.getId());
		}
	}

	public void fillContentValues(Model model, ContentValues contentValues)
	{
		if (this.superModelFiller != null) this.superModelFiller.fillContentValues(model, contentValues);
		TClock obj = (TClock) model;
		contentValues.put("sequence", obj.sequence);
		if (obj.deviceId != null)
			contentValues.put("device_id", obj.deviceId.toString());
		else
			contentValues.putNull("device_id");
		if (obj.field != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(com.jalvino.android.bmp.db.tables.TField.class))
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(contentValues, com.jalvino.android.bmp.db.tables.TField.class, obj.field, "field");
			else
				contentValues.put("field", obj.field.getId());
		}
		else contentValues.putNull("field");
	}

	public void loadFromCursor(Model model, Cursor cursor)
	{
		if (this.superModelFiller != null) this.superModelFiller.loadFromCursor(model, cursor);
		List<String> columnListNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		TClock obj = (TClock) model;
		obj.sequence = cursor.getInt(columnListNames.indexOf("sequence"));
		obj.deviceId = cursor.getString(columnListNames.indexOf("device_id"));
		// The stored id is resolved back into a TField object by getModel; an object is created
		// from the stored value when a serializer exists.
		if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(com.jalvino.android.bmp.db.tables.TField.class))
			obj.field = (com.jalvino.android.bmp.db.tables.TField) com.activeandroid.sebbia.internal.ModelHelper.getSerializable(cursor, com.jalvino.android.bmp.db.tables.TField.class, columnListNames.indexOf("field"));
		else
			obj.field = (com.jalvino.android.bmp.db.tables.TField) com.activeandroid.sebbia.internal.ModelHelper.getModel(cursor, com.jalvino.android.bmp.db.tables.TField.class, columnListNames.indexOf("field"));
	}

}
