/*
 * Moves a TBannerCampaign's scheduling fields between the model and SQLite, as statement
 * parameters, as ContentValues, or from a cursor. The parent filler runs first in every method
 * when present. Primitive fields are always written because they cannot be null. String fields are
 * skipped in bindStatement when null but written as explicit nulls in fillContentValues. The
 * boolean showOnce is stored as an integer, 1 for true and 0 for false, and is read back as true
 * for any nonzero value.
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

public class TBannerCampaign$$ActiveAndroidModelFiller extends ModelFiller {
	public void bindStatement(com.activeandroid.sebbia.Model model, SQLiteStatement sqLiteStatement, Map<String, Integer> columns)
	{
		if (this.superModelFiller != null) this.superModelFiller.bindStatement(model, sqLiteStatement, columns);
		TBannerCampaign obj = (TBannerCampaign) model;
		// Primitive columns need no null check and are bound on every call.
		sqLiteStatement.bindLong(columns.get("show_count"), obj.showCount);
		if (obj.periods != null)
			sqLiteStatement.bindString(columns.get("periods"), obj.periods.toString());
		if (obj.idx != null)
			sqLiteStatement.bindString(columns.get("idx"), obj.idx.toString());
		sqLiteStatement.bindLong(columns.get("after_install"), obj.afterInstall);
		// The column key must match the @Column name exactly, including its mixed case, or the map
		// lookup fails.
		sqLiteStatement.bindLong(columns.get("lastShow"), obj.lastShow);
		if (obj.bannerID != null)
			sqLiteStatement.bindString(columns.get("banner_Id"), obj.bannerID.toString());
		// SQLite has no boolean type, so the flag is bound as 1 or 0.
		sqLiteStatement.bindLong(columns.get("show_once"), obj.showOnce?1:0);
	}

	public void fillContentValues(Model model, ContentValues contentValues)
	{
		if (this.superModelFiller != null) this.superModelFiller.fillContentValues(model, contentValues);
		TBannerCampaign obj = (TBannerCampaign) model;
		contentValues.put("show_count", obj.showCount);
		if (obj.periods != null)
			contentValues.put("periods", obj.periods.toString());
		else
			contentValues.putNull("periods");
		if (obj.idx != null)
			contentValues.put("idx", obj.idx.toString());
		else
			contentValues.putNull("idx");
		contentValues.put("after_install", obj.afterInstall);
		contentValues.put("lastShow", obj.lastShow);
		if (obj.bannerID != null)
			contentValues.put("banner_Id", obj.bannerID.toString());
		else
			contentValues.putNull("banner_Id");
		contentValues.put("show_once", obj.showOnce);
	}

	public void loadFromCursor(Model model, Cursor cursor)
	{
		if (this.superModelFiller != null) this.superModelFiller.loadFromCursor(model, cursor);
		List<String> columnListNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
		TBannerCampaign obj = (TBannerCampaign) model;
		// indexOf finds each column by name, independent of query column order.
		obj.showCount = cursor.getInt(columnListNames.indexOf("show_count"));
		obj.periods = cursor.getString(columnListNames.indexOf("periods"));
		obj.idx = cursor.getString(columnListNames.indexOf("idx"));
		obj.afterInstall = cursor.getInt(columnListNames.indexOf("after_install"));
		obj.lastShow = cursor.getLong(columnListNames.indexOf("lastShow"));
		obj.bannerID = cursor.getString(columnListNames.indexOf("banner_Id"));
		// Any nonzero stored value reads back as true, matching the 1/0 written by bindStatement.
		obj.showOnce = cursor.getInt(columnListNames.indexOf("show_once"))!=0;
	}

}
