/*
 * Supplies the rows of one widget's product list to the home-screen collection view.
 * onDataSetChanged reloads two cursors for the widget's cached list id, non-purchased first and
 * then purchased, and caches column indexes from the first. getCount and getViewAt then map each
 * position onto a flat layout: non-purchased rows, one purchased-section title, then purchased
 * rows. If either cursor is missing, the list shows a single message row whose text depends on
 * WidgetData.querySucceeded. Each product row carries a fill-in intent with its product and widget
 * ids, which is merged into the click template that WidgetProvider sets.
 */
package com.jalvino.android.bmp.widget;

import app.core.ResourceProvider;
import com.jalvino.android.bmp.log.Logger;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalvino.android.bmp.R;

class WidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
    WidgetFactory(Context context, Intent intent)
    {
        this.context = context;
        // The id comes from the adapter intent built in WidgetProvider.bindList; it stays
        // INVALID_APPWIDGET_ID if that extra is absent.
        widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        Logger.d("[widget] WidgetFactory.constructor() widgetId = " + widgetId);
    }

	/*
	Data provider part
     */

    @Override
    public void onCreate() {}

    @Override
	public void onDataSetChanged()
	{
		// Will be called when start and manual updates are called
        String listId = WidgetOptions.getListIdx(context, widgetId);

        Logger.d("[widget] WidgetFactory.onDataSetChanged()",
                listId);

        // The previous cursor is closed before it is replaced, so repeated reloads do not leave
        // old results open.
        if(nonPurchasedCursor != null)
		{
			nonPurchasedCursor.close();
		}

		nonPurchasedCursor = WidgetData.getNonPurchasedProducts(context,
				listId);

		// On a failed load the method stops here, and getCount then sees a null cursor and reports
		// only the message row.
		if(nonPurchasedCursor == null)
		{
			return;
		}

		if(purchasedCursor != null)
		{
			purchasedCursor.close();
		}

		purchasedCursor = WidgetData.getPurchasedProducts(context,
				listId);

		if(purchasedCursor == null)
		{
			return;
		}

		// Indexes are taken from the non-purchased cursor and reused for purchased rows, which
		// relies on both provider cursors having the same columns.
		groupIdColumn = nonPurchasedCursor.
				getColumnIndex("group_id");

		uniqueProductColumn = nonPurchasedCursor.
				getColumnIndex("unique_product");

		amountColumn = nonPurchasedCursor.
				getColumnIndex("amount");

		idxColumn = nonPurchasedCursor.
				getColumnIndex("idx");
	}

	@Override
	public long getItemId(int position)
	{
		return (long) position;
	}

	@Override
	public RemoteViews getLoadingView()
	{
		return null;
	}

    @Override
    public RemoteViews getViewAt(int position)
    {
    	// Example: 3 non-purchased and 2 purchased rows give totalItems 6 and purchasedPosition 3,
    	// so positions 0–2 are non-purchased, 3 is the title, and 4–5 map to purchased rows 0–1.
    	int totalItems = getCount();
    	int purchasedPosition = ((totalItems > 1)? nonPurchasedCursor.getCount(): 0);

        RemoteViews rv;
        // Nothing to show
        if(totalItems == 1)
        {
            rv = createEmptyView();
        }
        // Non purchased
        else if(position < purchasedPosition)
        {
            rv = getNonPurchasedProductView(position);
        }
        // Purchased section title.
        else if(position == purchasedPosition)
        {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_purchased_title);
        }
        // Purchase
        else if(position < totalItems)
        {
            rv = getPurchasedProductView(position - purchasedPosition - 1);
        }
        else
        {
            Logger.d("[widget] WidgetFactory.getViewAt: illegal position = "
                    + position + " totalItems = " + totalItems);
            rv = null;
        }

        return rv;
    }

    @Override
    public int getViewTypeCount()
    {
        // Four layouts are used: the message row, the non-purchased product row, the purchased
        // title and the purchased product row.
        return 4;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public void onDestroy()
    {
        if(nonPurchasedCursor != null)
        {
            nonPurchasedCursor.close();
            nonPurchasedCursor = null;
        }

        if(purchasedCursor != null)
		{
			purchasedCursor.close();
			purchasedCursor = null;
		}

		context = null;
    }

	@Override
	public int getCount()
	{
		// The extra 1 is the purchased-section title row, which is counted even when the purchased
		// list is empty.
		return (nonPurchasedCursor == null || purchasedCursor == null)?
                1: 1 + nonPurchasedCursor.getCount() + purchasedCursor.getCount();
	}

    /*
    Visual part of data provider
     */

    private RemoteViews createEmptyView()
    {
        // A successful last query means the list is simply empty; otherwise the data could not be
        // loaded, and a different message is shown.
        String message = context.getString(WidgetData.querySucceeded? R.string.empty_list:
                R.string.nothing_to_show);

        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_no_products);

        rv.setTextViewText(R.id.empty, message);
        return rv;
    }

    private RemoteViews getNonPurchasedProductView(final int position)
    {
        Logger.d("[widget] WidgetFactory.getNonPurchasedProductView(): position = " + position,
                nonPurchasedCursor.getCount(), groupIdColumn);

        // getViewAt passes only positions below the non-purchased count here, so the move lands on
        // an existing row.
        nonPurchasedCursor.moveToPosition(position);

        int groupId = nonPurchasedCursor.getInt(groupIdColumn);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_content_product);
        // The row icon colour is derived from the product's group id through ResourceProvider.
        rv.setInt(R.id.content_icon, "setBackgroundResource",
                ResourceProvider.getThemeColorRes(groupId));
        rv.setTextViewText(R.id.content_text, nonPurchasedCursor.getString(uniqueProductColumn));
        rv.setTextViewText(R.id.content_amount_text, nonPurchasedCursor.getString(amountColumn));

        Intent intent = new Intent();
        // WidgetProvider reads PRODUCT from the merged broadcast in its WIDGET_CLICK_ITEM case and
        // passes it on to be marked purchased.
        intent.putExtra("PRODUCT", nonPurchasedCursor.getString(idxColumn));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        rv.setOnClickFillInIntent(R.id.widget_row_layout, intent);
        return rv;
    }

    private RemoteViews getPurchasedProductView(final int position)
    {
        // getViewAt has already subtracted the non-purchased rows and the title row from this
        // position.
        purchasedCursor.moveToPosition(position);

        RemoteViews rv = new
                RemoteViews(context.getPackageName(), R.layout.widget_content_purchased_product);
        rv.setTextViewText(R.id.content_text, purchasedCursor.getString(uniqueProductColumn));
        rv.setTextViewText(R.id.content_amount_text, purchasedCursor.getString(amountColumn));

        Intent intent = new Intent();
        // Purchased rows send the same extras, so tapping one also goes through
        // WidgetData.changeProduct.
        intent.putExtra("PRODUCT", purchasedCursor.getString(idxColumn));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        rv.setOnClickFillInIntent(R.id.widget_row_layout, intent);
        return rv;
    }

    private Context context;
    private int widgetId;

    private Cursor nonPurchasedCursor;
    private int groupIdColumn;
    private int uniqueProductColumn;
    private int amountColumn;
    private int idxColumn;

    private Cursor purchasedCursor;
}
