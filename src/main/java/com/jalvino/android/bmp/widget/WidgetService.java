package com.jalvino.android.bmp.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of a widget's list; WidgetProvider.bindList points the list at this service.
 */
public class WidgetService extends RemoteViewsService
{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent)
	{
		return new WidgetFactory(getApplicationContext(), intent);
	}
}
