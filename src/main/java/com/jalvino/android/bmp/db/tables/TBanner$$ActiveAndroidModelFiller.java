/*
 * Copies the three text fields of a TBanner between the model object and SQLite, either as
 * statement parameters, as ContentValues or from a query cursor. Each of the three methods first
 * hands the model to the parent filler, when one is set, so inherited columns are handled before
 * this class's own.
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

public class TBanner$$ActiveAndroidModelFiller extends ModelFiller {
	public void bindStatement(com.activeandroid.sebbia.Model model, SQLiteStatement sqLiteStatement, Map<String, Integer> columns)
	{
		// The cast on the next line assumes the framework passes only TBanner instances to this
		// filler.
		if (this.superModelFiller != null) this.superModelFiller.bindStatement(model, sqLiteStatement, columns);
		TBanner obj = (TBanner) model;
		// A null field leaves its parameter unbound here, whereas fillContentValues writes an
		// explicit null for the same case.
		if (obj.title != null)
			sqLiteStatement.bindString(columns.get("title"), obj.title.toString());
		if (obj.body != null)
			sqLiteStatement.bindString(columns.get("body"), obj.body.toString());
		if (obj.idx != null)
			sqLiteStatement.bindString(columns.get("idx"), obj.idx.toString());
	}

	public void fillContentValues(Model model, ContentValues contentValues)
	{
		if (this.superModelFiller != null) this.superModelFiller.fillContentValues(model, contentValues);
		TBanner obj = (TBanner) model;
		if (obj.title != null)
			contentValues.put("title", obj.title.toString());
		else
			contentValues.putNull("title");
		if (obj.body != null)
			contentValues.put("body", obj.body.toString());
		else
			contentValues.putNull("body");
		if (obj.idx != null)
			contentValues.put("idx", obj.idx.toString());
		else
			contentValues.putNull("idx");
	}

	public void loadFromCursor(Model model, Cursor cursor)
	{
		if (this.superModelFiller != null) this.superModelFiller.loadFromCursor(model, cursor);
		// Columns are looked up by name in the cursor's column list, so the order of columns in
		// the query does not matter.
		List<String> columnListNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		TBanner obj = (TBanner) model;
		obj.title = cursor.getString(columnListNames.indexOf("title"));
		obj.body = cursor.getString(columnListNames.indexOf("body"));
		obj.idx = cursor.getString(columnListNames.indexOf("idx"));
	}

}
