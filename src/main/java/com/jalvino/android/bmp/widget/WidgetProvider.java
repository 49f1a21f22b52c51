/*
 * Drives each home-screen widget instance. onReceive dispatches header, row and refresh
 * broadcasts, and onUpdate rebuilds every widget's header and list binding. refreshWidgets and
 * updateWidgetOptions query the lists cursor and copy the list at each widget's stored position
 * into the options, clamping that position when lists have been removed. The previous and next
 * buttons move the position by one and re-render only the clicked widget. A row tap passes the
 * product id to WidgetData.changeProduct, whose provider update broadcasts WIDGET_UPDATE when the
 * app is not ready. The list rows themselves are built by WidgetFactory, bound through
 * WidgetService.
 */
package com.jalvino.android.bmp.widget;

import app.core.ResourceProvider;
import app.core.SharedData;
import com.jalvino.android.bmp.log.Logger;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvino.android.bmp.R;

import java.util.Arrays;

/**
 * Handles the custom actions sent from header buttons and list rows. Each widget's list position
 * and cached list id, name and colour live in WidgetOptions, and the views are rebuilt from
 * those cached values.
 */
public class WidgetProvider extends AppWidgetProvider
{
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
										  int widgetId, Bundle newOptions)
	{
		super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);

		Logger.d("[widget] WidgetProvider.onAppWidgetOptionsChanged()", widgetId,
				Arrays.toString(newOptions.keySet().toArray()));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		Logger.d("[widget] WidgetProvider.onDelete()",
				Arrays.toString(appWidgetIds));
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		Logger.d("[widget] WidgetProvider.onDisabled()");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		Logger.d("[widget] WidgetProvider.onEnabled()");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

		String action = intent.getAction();
		Bundle extras = intent.getExtras();

		Logger.d("[widget] WidgetProvider.onReceive() action = " + action);

		ComponentName widget =
				new ComponentName(context, WidgetProvider.class);

		// Every placed instance of this provider; the refresh paths that touch all widgets use
		// this array.
		int[] widgetIds = widgetManager.getAppWidgetIds(widget);

		// update intent действует и без параметров.
		if(extras == null)
		{
			// Without extras only WIDGET_UPDATE is acted on, recomputing cached options for all
			// widgets before rebuilding them; any other broadcast without extras returns without
			// reaching the base class.
			if((action != null)
					&& action.equals("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE"))
			{
				refreshWidgets(context, widgetIds);

				onUpdate(context, widgetManager, widgetIds);
				super.onReceive(context, intent);
			}

			return;
		}

		int widgetId = extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Extras without a single widget id, such as the system update broadcast, which carries an
		// id array, refresh the cached options of every widget before the action switch runs.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			refreshWidgets(context, widgetIds);
		}

		// Empty when the broadcast carries no product, as for the header buttons.
		String productId = extras.getString("PRODUCT", "");

		Logger.d("[widget] WidgetProvider.onReceive() widgetId =",
				widgetId, "productId =",
				productId);

		int listPosition = WidgetOptions.getPosition(context, widgetId);

		switch(action)
		{
			case "WIDGET_PREV_LIST":
				// Example: at position 2 the widget moves to list 1; at 0 it stays put, since the
				// button is hidden there anyway.
				if(listPosition > 0)
				{
					listPosition--;
				}

				// Перезагрузим данные для направленного требуемого виджета.
				Cursor lists = WidgetData.getLists(context);
				if(lists == null)
				{
					return;
				}

				// The new position is stored before updateWidgetOptions, which reads it back and
				// clamps it if there are now fewer lists.
				lists.moveToPosition(listPosition);
				WidgetOptions.setPosition(context, widgetId, listPosition);

				updateWidgetOptions(context, widgetId, lists);

				lists.close();

				onUpdate(context, widgetManager, new int[] {widgetId});

				break;

			case "WIDGET_NEXT_LIST":
				// Перезагрузим данные для направленного требуемого виджета.
				lists = WidgetData.getLists(context);
				if(lists == null)
				{
					return;
				}

				// Example: with 3 lists, position 2 stays at 2, so the last list cannot be passed.
				if(listPosition + 1 < lists.getCount())
				{
					listPosition++;
				}

				lists.moveToPosition(listPosition);
				WidgetOptions.setPosition(context, widgetId, listPosition);

				updateWidgetOptions(context, widgetId, lists);

				lists.close();

				onUpdate(context, widgetManager, new int[] {widgetId});

				break;

			case "WIDGET_OPEN_APP":
				try
				{
					String listId = WidgetOptions.getListIdx(context, widgetId);
					// The cached list is handed to the app only if the last query worked and an id
					// was cached; the app is launched either way.
					if(WidgetData.querySucceeded
							&& (!listId.isEmpty()))
					{
						SharedData.setSelectedListId(listId);
					}

					SharedData.setLaunchedFromWidget(true);

					PackageManager packageManager =  context.getPackageManager();
					Intent appIntent = packageManager.
							getLaunchIntentForPackage(context.getPackageName());
					context.startActivity(appIntent);
				}
				catch(Exception ex)
				{
					// Any exception from reading options or starting the app is logged here
					// instead of propagating out of onReceive.
					Logger.e("[widget] WidgetProvider.onReceive() exception =", ex);
				}

				break;

			case "com.jalvino.android.bmp.intent.action.WIDGET_UPDATE":
				// Reached only when the update broadcast carries extras; the form without extras
				// is handled above with a full refresh.
				onUpdate(context, widgetManager, widgetIds);

				break;

			case "WIDGET_CLICK_ITEM":
				// Only the provider update runs here; a redraw follows from the WIDGET_UPDATE
				// broadcast that DataProvider sends when the app is not ready.
				WidgetData.changeProduct(context, productId);

				break;

			default:
				// Standard actions such as the system update fall through to AppWidgetProvider,
				// which dispatches them to onUpdate and the other callbacks.
				super.onReceive(context, intent);
		}
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
	{
		super.onRestored(context, oldWidgetIds, newWidgetIds);

		Logger.d("[widget] WidgetProvider.onRestored()");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Logger.d("[widget] WidgetProvider.onUpdate()");

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for(int widgetId : appWidgetIds)
		{
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			// Visual part
			bindHeader(remoteViews, context, widgetId);
			bindHeaderClicks(remoteViews, context, widgetId);

			// List part
			bindList(remoteViews, context, widgetId);
			bindListClickTemplate(remoteViews, context, widgetId);

			// Update widget
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}

		// Notifying the list view makes each widget's WidgetFactory run onDataSetChanged and
		// reload its cursors.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
	}

	// Обновление всех данных виджетов
	private void refreshWidgets(Context context, int[] widgetIds)
	{
		// One lists cursor is shared by all widgets; updateWidgetOptions moves it to each widget's
		// stored position in turn.
		Cursor lists = WidgetData.getLists(context);
		if(lists == null)
		{
			return;
		}

		for(int widgetId : widgetIds)
		{
			updateWidgetOptions(context, widgetId, lists);
		}

		lists.close();
	}

	private void bindHeaderClicks(RemoteViews remoteViews, Context context, int widgetId)
	{
		Logger.d("[widget] WidgetProvider.setHeaderClick()");

		int listPosition = WidgetOptions.getPosition(context, widgetId);
		int lastPosition = WidgetOptions.getLastPosition(context, widgetId);

        /*
        Header body click, opens app.
         */
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction("WIDGET_OPEN_APP");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Using the widget id as request code, together with a distinct action per button, keeps
        // each widget's open, previous and next intents separate, so one widget's extras do not
        // replace another's.
        remoteViews.setOnClickPendingIntent(R.id.header, PendingIntent
				.getBroadcast(context, widgetId, intent,
						PendingIntent.FLAG_IMMUTABLE));

        /*
        Text button help's us know min and max values
        & load next value.
         */
		// Предыдущий список
		if(listPosition == 0)
		{
			remoteViews.setViewVisibility(R.id.prev_list, View.INVISIBLE);
		}
		else
		{
			intent = new Intent(context, WidgetProvider.class);
			intent.setAction("WIDGET_PREV_LIST");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			remoteViews.setOnClickPendingIntent(R.id.prev_list, PendingIntent
					.getBroadcast(context, widgetId, intent,
							PendingIntent.FLAG_IMMUTABLE));

			remoteViews.setViewVisibility(R.id.prev_list, View.VISIBLE);
		}

		// Следующий список
		if(lastPosition == listPosition)
		{
			// lastPosition is the list count minus one, or 0 when there are no lists, as stored by
			// updateWidgetOptions; with a single list both buttons are hidden.
			remoteViews.setViewVisibility(R.id.next_list, View.INVISIBLE);
		}
		else
		{
			intent = new Intent(context, WidgetProvider.class);
			intent.setAction("WIDGET_NEXT_LIST");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	        remoteViews.setOnClickPendingIntent(R.id.next_list, PendingIntent
					.getBroadcast(context, widgetId, intent,
							PendingIntent.FLAG_IMMUTABLE));

			remoteViews.setViewVisibility(R.id.next_list, View.VISIBLE);
		}
	}

	private void bindListClickTemplate(RemoteViews remoteViews, Context context, int widgetId)
	{
		Logger.d("[widget] WidgetProvider.setListClick()");

		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction("WIDGET_CLICK_ITEM");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // FLAG_MUTABLE lets each row's fill-in intent add its PRODUCT and widget id extras to this
        // template.
        remoteViews.setPendingIntentTemplate(R.id.list_view, PendingIntent
				.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_MUTABLE));
	}

	private void bindHeader(RemoteViews remoteViews, Context context, int widgetId)
	{
		Logger.d("[widget] WidgetProvider.setUpdateHeader()");

		// The stored colour index is resolved to a colour value from the app theme.
		int color = ResourceProvider.getThemeColor(context,
				WidgetOptions.getColorIndex(context, widgetId));
		String listName = WidgetOptions.getListName(context, widgetId);

		Logger.d("[widget] WidgetProvider.setUpdateHeader()",
				WidgetOptions.getListIdx(context, widgetId));

		// *************************************************************
        // Content
		remoteViews.setTextViewText(R.id.header, listName);

		remoteViews.setInt(R.id.header_wrapper,
				"setBackgroundColor", color);
	}

	private void bindList(RemoteViews remoteViews, Context context, int widgetId)
	{
		Logger.d("[widget] WidgetProvider.setUpdateList()");

		Intent adapter = new Intent(context, WidgetService.class);
		adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Services bind by intent without extras: the data keeps each widget's factory apart.
		adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.list_view, adapter);
	}

	private void updateWidgetOptions(Context context, int widgetId, Cursor lists)
	{
		// Проверим на случай удаления списка данных.
		int listPosition = WidgetOptions.getPosition(context, widgetId);
		// Example: with position 4 and only 3 lists the position becomes 2; with no lists it
		// becomes -1, moveToPosition fails and the cached id, name and colour are left as they
		// were.
		if((listPosition != 0)
				&& (listPosition >= lists.getCount()))
		{
			listPosition = lists.getCount() - 1;

			WidgetOptions.setPosition(context, widgetId, listPosition);
		}

		boolean hasRow = lists.moveToPosition(listPosition);

		// Written before the early return, so the next button's visibility follows the current
		// list count even when no row matched.
		WidgetOptions.setLastPosition(context, widgetId, Math
				.max(0, lists.getCount() - 1));

		if(!hasRow)
		{
			return;
		}

		// bindHeader, WidgetFactory and the WIDGET_OPEN_APP case later read these cached values
		// without querying again.
		WidgetOptions.setListIdx(context, widgetId, lists.getString(
				lists.getColumnIndex("idx")));

		WidgetOptions.setListName(context, widgetId, lists.getString(
				lists.getColumnIndex("name")));

		WidgetOptions.setColorIndex(context, widgetId, lists.getInt(
				lists.getColumnIndex("color_index")));

		Logger.d("[widget] WidgetProvider.updateOptions widgetId/options =",
				widgetId, WidgetOptions.toString(context, widgetId));
	}
}
