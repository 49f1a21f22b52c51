/*
 * Maps the six persisted columns of a TList between the model object and SQLite: it reads a cursor
 * row, fills ContentValues, or binds a prepared statement. Each method first delegates to
 * superModelFiller when one is set, so the columns of the parent entity class are handled before
 * these. The boolean deleted is stored as an integer, and each string column is checked for null
 * before it is written.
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

public class TList$$ActiveAndroidModelFiller extends ModelFiller
{
	public void loadFromCursor(Model model, Cursor cursor)
	{
		if (superModelFiller != null)
		{
			superModelFiller.loadFromCursor(model, cursor);
		}
		List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

		com.jalvino.android.bmp.db.tables.TList o = (com.jalvino.android.bmp.db.tables.TList) model;
		// SQLite has no boolean type, so any non-zero integer reads as true; both 1 and 2 give
		// deleted = true.
		o.deleted = cursor.getInt(columnsOrdered.indexOf("deleted")) != 0;
		o.createdAt = cursor.getLong(columnsOrdered.indexOf("created_at"));
		o.sourceUrl = cursor.getString(columnsOrdered.indexOf("source_url"));
		o.listType = cursor.getString(columnsOrdered.indexOf("list_type"));
		o.colorIndex = cursor.getInt(columnsOrdered.indexOf("color_index"));
		o.name = cursor.getString(columnsOrdered.indexOf("name"));
	}

	public void fillContentValues(Model model, ContentValues values)
	{
		if (superModelFiller != null)
		{
			superModelFiller.fillContentValues(model, values);
		}
		com.jalvino.android.bmp.db.tables.TList o = (com.jalvino.android.bmp.db.tables.TList) model;
		values.put("deleted", o.deleted);
		values.put("created_at", o.createdAt);
		if (o.sourceUrl != null)
		{
			values.put("source_url", o.sourceUrl.toString());
		}
		else
		{
			values.putNull("source_url");
		}
		// A null listType puts no key at all, unlike the other strings. An insert then gets the
		// column default, and an update keeps the stored value.
		if (o.listType != null)
		{
			values.put("list_type", o.listType.toString());
		}
		values.put("color_index", o.colorIndex);
		if (o.name != null)
		{
			values.put("name", o.name.toString());
		}
		else
		{
			values.putNull("name");
		}
	}

	public void bindStatement(Model model, SQLiteStatement statement, Map<String, Integer> columnIndexes)
	{
		if (superModelFiller != null)
		{
			superModelFiller.bindStatement(model, statement, columnIndexes);
		}
		com.jalvino.android.bmp.db.tables.TList o = (com.jalvino.android.bmp.db.tables.TList) model;
		// deleted is bound as 1 or 0, which the non-zero test in loadFromCursor reads back
		// correctly.
		statement.bindLong(columnIndexes.get("deleted"), o.deleted ? 1 : 0);
		statement.bindLong(columnIndexes.get("created_at"), o.createdAt);
		if (o.sourceUrl != null)
		{
			statement.bindString(columnIndexes.get("source_url"), o.sourceUrl.toString());
		}
		if (o.listType != null)
		{
			statement.bindString(columnIndexes.get("list_type"), o.listType.toString());
		}
		statement.bindLong(columnIndexes.get("color_index"), o.colorIndex);
		if (o.name != null)
		{
			statement.bindString(columnIndexes.get("name"), o.name.toString());
		}
	}
}
