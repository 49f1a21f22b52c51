/*
 * Moves a TEmail's address and list id between the model and SQLite as statement parameters, as
 * ContentValues or from a cursor, calling the parent filler first when one is set. The field named
 * value is stored in the column "email". Null fields are left unbound in statements but written as
 * explicit nulls in ContentValues.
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

public class TEmail$$ActiveAndroidModelFiller extends ModelFiller {
	public void bindStatement(com.activeandroid.sebbia.Model model, SQLiteStatement sqLiteStatement, Map<String, Integer> columns)
	{
		if (this.superModelFiller != null) this.superModelFiller.bindStatement(model, sqLiteStatement, columns);
		TEmail obj = (TEmail) model;
		// The Java field value maps to the column "email", so the two names differ here.
		if (obj.value != null)
			sqLiteStatement.bindString(columns.get("email"), obj.value.toString());
		if (obj.list != null)
			sqLiteStatement.bindString(columns.get("list"), obj.list.toString());
	}

	public void fillContentValues(Model model, ContentValues contentValues)
	{
		if (this.superModelFiller != null) this.superModelFiller.fillContentValues(model, contentValues);
		TEmail obj = (TEmail) model;
		if (obj.value != null)
			contentValues.put("email", obj.value.toString());
		else
			contentValues.putNull("email");
		if (obj.list != null)
			contentValues.put("list", obj.list.toString());
		else
			contentValues.putNull("list");
	}

	public void loadFromCursor(Model model, Cursor cursor)
	{
		if (this.superModelFiller != null) this.superModelFiller.loadFromCursor(model, cursor);
		List<String> columnListNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		TEmail obj = (TEmail) model;
		obj.value = cursor.getString(columnListNames.indexOf("email"));
		obj.list = cursor.getString(columnListNames.indexOf("list"));
	}

}
