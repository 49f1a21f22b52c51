/*
 * Maps the five persisted columns of a TField between the model object and SQLite. loadFromCursor
 * reads a query row into the object, fillContentValues builds a ContentValues for insert or
 * update, and bindStatement binds the same values into a prepared statement. Each method first
 * passes the work to superModelFiller when one is set, so a parent model's columns are handled
 * before these. The column names used here must match the @Column names declared on TField.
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

public class TField$$ActiveAndroidModelFiller extends ModelFiller
{
	public void loadFromCursor(Model model, Cursor cursor)
	{
		if (superModelFiller != null)
		{
			superModelFiller.loadFromCursor(model, cursor);
		}
		// The column names are copied into a list so each column is found by name, not by
		// position, whatever order the query returned them in.
		List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

		com.jalvino.android.bmp.db.tables.TField o = (com.jalvino.android.bmp.db.tables.TField) model;
		o.syncStatus = cursor.getInt(columnsOrdered.indexOf("sync_status"));
		o.entityId = cursor.getString(columnsOrdered.indexOf("entity"));
		o.name = cursor.getString(columnsOrdered.indexOf("name"));
		o.changedAt = cursor.getLong(columnsOrdered.indexOf("changed_at"));
		o.type = cursor.getInt(columnsOrdered.indexOf("type"));
	}

	public void fillContentValues(Model model, ContentValues values)
	{
		if (superModelFiller != null)
		{
			superModelFiller.fillContentValues(model, values);
		}
		com.jalvino.android.bmp.db.tables.TField o = (com.jalvino.android.bmp.db.tables.TField) model;
		values.put("sync_status", o.syncStatus);
		// A null string is written as an explicit SQL NULL, so an update clears the stored value
		// instead of keeping the old one.
		if (o.entityId != null)
		{
			values.put("entity", o.entityId.toString());
		}
		else
		{
			values.putNull("entity");
		}
		if (o.name != null)
		{
			values.put("name", o.name.toString());
		}
		else
		{
			values.putNull("name");
		}
		values.put("changed_at", o.changedAt);
		values.put("type", o.type);
	}

	public void bindStatement(Model model, SQLiteStatement statement, Map<String, Integer> columnIndexes)
	{
		if (superModelFiller != null)
		{
			superModelFiller.bindStatement(model, statement, columnIndexes);
		}
		com.jalvino.android.bmp.db.tables.TField o = (com.jalvino.android.bmp.db.tables.TField) model;
		// columnIndexes maps each column name to its 1-based parameter position in the statement;
		// the int fields are widened to long for bindLong.
		statement.bindLong(columnIndexes.get("sync_status"), o.syncStatus);
		if (o.entityId != null)
		{
			statement.bindString(columnIndexes.get("entity"), o.entityId.toString());
		}
		if (o.name != null)
		{
			statement.bindString(columnIndexes.get("name"), o.name.toString());
		}
		statement.bindLong(columnIndexes.get("changed_at"), o.changedAt);
		statement.bindLong(columnIndexes.get("type"), o.type);
	}
}
