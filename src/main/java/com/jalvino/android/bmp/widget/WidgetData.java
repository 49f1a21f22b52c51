/*
 * Wraps the widget's content-provider URIs in static helpers that WidgetProvider and WidgetFactory
 * call; each helper passes its list or product id as the selection argument. queryUri records in
 * the shared static flag whether the latest query returned a cursor. WidgetFactory reads that flag
 * to tell an empty list from a failed load, and WidgetProvider reads it before handing a list to
 * the app.
 */
package com.jalvino.android.bmp.widget;

import com.jalvino.android.bmp.log.Logger;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class WidgetData
{
	/**
	 * Reflects only the most recent queryUri call from any caller; it is false after an exception
	 * or a null cursor.
	 */
	static boolean querySucceeded;

	static Cursor getLists(Context context)
	{
		return queryUri(context,
				Uri.parse("content://com.jalvino.bmap.widget_provider/get_lists"),
				null);
	}

	static Cursor getNonPurchasedProducts(Context context, String listId)
	{
		return queryUri(context,
				Uri.parse("content://com.jalvino.bmap.widget_provider/non_purchased_products"),
				listId);
	}

	static Cursor getPurchasedProducts(Context context, String listId)
	{
		return queryUri(context,
				Uri.parse("content://com.jalvino.bmap.widget_provider/purchased_products"),
				listId);
	}

	static void changeProduct(Context context, String productId)
	{
		updateUri(context,
				Uri.parse("content://com.jalvino.bmap.widget_provider/change_product"),
				productId);
	}

	private static Cursor queryUri(Context context, Uri requestUri, String parameter)
	{
		Logger.d("[widget] WidgetData.query() uri =", requestUri);

		// Признак выполнения запроса. При исключении выставляем
		// как "не выполненный".
		try
		{
			// Projection, selection arguments and sort order are null because DataProvider reads
			// only the URI path and the selection string.
			Cursor cursor = context.getContentResolver().query(
					requestUri, null, parameter, null, null);

			querySucceeded = (cursor != null);

			return cursor;
		}
		catch(Exception ex)
		{
			Logger.e("[widget] WidgetData.query() exception = ", ex);
		}

		querySucceeded = false;

		return null;
	}

	// Возвращает количество измененных записей, или -1 в случае ошибки.
	private static int updateUri(Context context, Uri requestUri, String parameter)
	{
		Logger.d("[widget] WidgetData.query() uri =", requestUri, " parameter =", parameter);

		try
		{
			// ContentValues is null because DataProvider reads only the product id passed as the
			// selection.
			return context.getContentResolver().update(
					requestUri, null, parameter, null);
		}
		catch(Exception ex)
		{
			Logger.e("[widget] WidgetData.query() exception = ", ex);
		}

		return -1;
	}
}
