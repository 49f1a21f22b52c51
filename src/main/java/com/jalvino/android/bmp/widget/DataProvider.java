/*
 * Serves the home-screen widget's reads and writes through a content provider keyed on the URI
 * path. query returns cursors of all lists, or of one list's purchased or non-purchased products,
 * and update marks a product purchased. getType returns the raw path so both methods can switch on
 * it. onCreate loads shared preferences into SharedData and injects the database field before any
 * query or update arrives. When the app is not ready, update refreshes the widgets by broadcast
 * and pushes the change to the server through one static SyncManager, which is created lazily.
 */
package com.jalvino.android.bmp.widget;

import app.core.AppManager;
import app.core.CrashReporter;
import app.core.RightsManager;
import app.core.SharedData;
import app.api.ApiRequests;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.di.DaggerAppComponent;
import com.jalvino.android.bmp.di.modules.AppModule;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import javax.inject.Inject;

import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.db.sync.SyncManager;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;

public class DataProvider extends ContentProvider
{
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		// Returns the path itself, so a URI whose path is /get_lists yields "/get_lists"; query
		// and update use it as their switch key, not as a MIME type.
		return uri.getPath();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	/**
	 * Filled by the Dagger injection in onCreate, and handed to SyncManager when update has to
	 * sync on its own.
	 */
	@Inject public CrashReporter database;

	@Override
	public boolean onCreate()
	{
    	SharedData.init(PreferenceManager.
				getDefaultSharedPreferences(getContext()));

        // Builds the component for this context and injects the database field, which update needs
        // before it can create a SyncManager.
        DaggerAppComponent.builder().appModule(new AppModule(getContext()))
				.build().inject(this);

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder)
	{
		Logger.d("[widget] DataProvider.query() uri =", uri,
				"app is pro =", RightsManager.isPremium());

		// For the product paths the selection argument carries the list id, not an SQL clause, and
		// the boolean picks purchased or non-purchased rows; an unknown path yields a null cursor,
		// which WidgetData records as a failed query.
		switch(getType(uri))
		{
			case "/get_lists":
				return TList.getCursor();

			case "/non_purchased_products":
				return TProduct.getCursor(selection, false);

			case "/purchased_products":
				return TProduct.getCursor(selection, true);

			default:
				return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs)
	{
		Logger.d("[widget] DataProvider.update() uri =", uri,
				"app is pro =", RightsManager.isPremium());

		switch(getType(uri))
		{
			case "/change_product":
				// Here selection holds the product id, which is looked up and marked purchased
				// before any refresh so that the redrawn widgets show the change.
				TProduct.purchase(TProduct.get(selection));

				// Обновим виджеты сразу, не дожидаясь конца
				// синхронизации, если приложение закрыто.
				AppManager am = AppManager.instance;
				if(am == null || (!am.appReady))
				{
					SharedData.
							init(PreferenceManager.getDefaultSharedPreferences(getContext()));

					// Фоновая загрузка будет запущена в receiver'е.
					Intent intent = new Intent(getContext(), WidgetProvider.class);
					intent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
					// This broadcast carries no extras, so WidgetProvider.onReceive recomputes the
					// cached list options for every widget and then rebuilds them all.
					getContext().sendBroadcast(intent);

					ApiRequests.init(getContext());

					// Отправим изменения на сервер.
					if(syncManager == null)
					{
						// Kept in a static field, so later updates in the same process reuse the
						// same instance for their PUT sync.
						syncManager = new SyncManager(getContext(), null, database, false);
					}

					syncManager.sync(ISyncManager.Mode.STOP, ISyncManager.Method.PUT);
				}
		}

		// Zero is returned even after a purchase; WidgetData.changeProduct does not read the
		// count.
		return 0;
	}

	private static SyncManager syncManager;
}
