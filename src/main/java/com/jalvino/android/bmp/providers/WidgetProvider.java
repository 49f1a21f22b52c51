/*
 * Serves a home-screen widget through content-provider calls instead of a database: the widget
 * addresses fixed URIs, and query and update dispatch on an exact match with them. The class keeps
 * one cursor over all lists, and that cursor's position is the "current list", which the product
 * queries read through getListId. The navigation URIs move the cursor and write the new id to
 * preferences, and onCreate restores the saved id at start-up. Everything depends on
 * _isProVersion: when it is false, query always returns null and update always returns -1.
 */
package com.jalvino.android.bmp.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.managers.AppManager;

public class WidgetProvider extends ContentProvider
{
	private static final String LOG_TAG = "bmp";
	
	/**
	 * Includes the scheme, so each URI below is a full parsed content URI. query and update
	 * compare with equals, so a caller's URI must match one of them exactly, with no extra path
	 * segment or query string.
	 */
	public static final String AUTHORITY = "content://com.jalvino.bmap.widget_provider";	
	
	private static final Uri NON_PURCHASED_PRODUCTS = Uri.parse(AUTHORITY + "/non_purchased_products");
	
	private static final Uri PURCHASED_PRODUCTS = Uri.parse(AUTHORITY + "/purchased_products");
	
	private static final Uri NEXT_LIST = Uri.parse(AUTHORITY + "/next_list");
	
	private static final Uri PREV_LIST = Uri.parse(AUTHORITY + "/prev_list");
	
	/**
	 * For this URI, query reads the selection argument as a product id, acts on it and returns a
	 * null cursor.
	 */
	private static final Uri CHANGE_PRODUCT = Uri.parse(AUTHORITY + "/change_product");
	
	private static final Uri LIST_NAME = Uri.parse(AUTHORITY + "/list_name");
		
	private static final Uri LIST_COLOR = Uri.parse(AUTHORITY + "/list_color"); 
	
	private static final Uri CURRENT_LIST_INIT = Uri.parse(AUTHORITY + "/current_list_init");
	
	private DataProxy _data;
	
	/**
	 * The shared cursor whose row position is the current list. Only setCurrentList requeries it;
	 * the other methods only move it or read from it.
	 */
	private Cursor _lists;
	
	private boolean _isProVersion;
	
	private AppManager _appManager;
	
	@Override
	public boolean onCreate()
	{
		_appManager = new AppManager(getContext());
		// Read once at creation. Changing the configuration later has no effect until the provider
		// is created again.
		_isProVersion = Config.APP_IS_PRO();
		_data = DataProxy.getInstance();
		_lists = _data.getListsCursor();
		// If reading the saved id throws, -1 is used instead. That leaves the cursor on the first
		// row, or creates a list when there are none.
		try {
			setCurrentList(_appManager.getPreference().getWidgetListId());			
		} catch(Exception e) {
			setCurrentList(-1);
		}
		return true;
	}
	
	/**
	 * Requeries, then picks a row. With no lists it creates one and saves its id. With listId >= 0
	 * it scans for a matching _id and saves what it lands on. Example: ids 3, 7, 9 and listId 7
	 * stop on the second row and save 7; listId 5 scans to the end, falls back to the first row
	 * and saves 3. A negative listId leaves the cursor on the first row and saves nothing.
	 */
	private void setCurrentList(long listId)
	{
		Log.d(LOG_TAG, "WidgetProvider.setCurrentList() list id = " + listId);
		boolean hasList;
		// Requerying picks up lists added or removed since the last call, so the cursor must be
		// positioned again afterwards.
		_lists.requery();
		if(_lists.getCount() <= 0) {
			long currentListId = _data.createNewList(false);
    		_lists.requery();
    		_lists.moveToFirst();
    		saveCurrentList(currentListId);
		} else {
			_lists.moveToFirst();
			if(listId >= 0) {
				// Move the cursor onto the requested list, falling back to the first one
				do {				
					hasList = (getListId() == listId);
				} while((!hasList) && (_lists.moveToNext()));
				if(!hasList) _lists.moveToFirst();
				saveCurrentList(getListId());
			}
		}
		Log.d(LOG_TAG, "WidgetProvider.setCurrentList() list position = " + _lists.getPosition() + "/" + _lists.getCount());
	}
	
	private long getListId()
	{
		long listId;
		// Returns -1 for an empty cursor or one still before its first row (position -1), so
		// callers never read a column from an invalid row.
		if((_lists.getCount() > 0) && (_lists.getPosition() >= 0)) {
			listId = _lists.getLong(_lists.getColumnIndex("_id"));
		} else {
			listId = -1;
		}
		return listId;
	}
	
	
	private void saveCurrentList(long listId)
	{
		Log.d(LOG_TAG, "WidgetProvider.saveCurrentList list id = " + listId);
		_appManager.getPreference().setWidgetListId(listId);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cur = null;
		Log.d(LOG_TAG, "WidgetProvider.query() Uri = " + uri + " selection = " + selection + " is pro version = " + _isProVersion);
		
		if(_isProVersion) {
			if(CHANGE_PRODUCT.equals(uri)) {
				// A null or non-numeric selection makes parseLong throw NumberFormatException,
				// which is not caught here and reaches the caller.
				long _productId = Long.parseLong(selection);
				_data.purchaseProduct(_productId);
			} else if(NON_PURCHASED_PRODUCTS.equals(uri)) {
				cur = _data.getProductsCursor(getListId(), false);
			} else if(PURCHASED_PRODUCTS.equals(uri)) {
				cur = _data.getProductsCursor(getListId(), true);
			} else if(PREV_LIST.equals(uri)) {
				// There is no wrap-around: at either end, or with a single list, the cursor stays
				// put and nothing is saved.
				if((_lists.getCount() > 1) && (!_lists.isFirst())) {
					_lists.moveToPrevious();
					saveCurrentList(getListId());
				}
			} else if(NEXT_LIST.equals(uri)) {
				if((_lists.getCount() > 1) && (!_lists.isLast())) { 
					_lists.moveToNext();
					saveCurrentList(getListId());
				}
			} else if(LIST_NAME.equals(uri)) {
				cur = _data.getListCursor(getListId());
				Log.d(LOG_TAG, "WidgetProvider.query() list id = " + getListId() + " cursor.numColumn = " + cur.getColumnCount());
			} else if(CURRENT_LIST_INIT.equals(uri)) {
				// Goes back to the first list without saving it, unless no lists exist, in which
				// case a new one is created and saved.
				setCurrentList(-1);
			}
		}
		return cur;
	}
	
	@Override
	public String getType(Uri uri)
	{
		// Every URI reports the same directory MIME type.
		return "vnd.android.cursor.dir/data";
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Log.d(LOG_TAG, "WidgetProvider.update() Uri = " + uri);
		// Changes nothing. For LIST_COLOR it returns the cursor's zero-based row position, first
		// moving a cursor that is before its first row to row 0. It returns -1 when not pro, for
		// any other URI, or when there are no lists.
		int result = -1;
		if(_isProVersion) {
			if(LIST_COLOR.equals(uri)) {
				if((_lists != null) && (_lists.getCount() > 0)) {
					if(_lists.getPosition() < 0) {
						_lists.moveToFirst(); 
					}
					result = _lists.getPosition();
				}
			}
		}
		return result;
	}
}
