/*
 * Exposes the uniqueItems table through three content-URI patterns under AUTHORITY: the whole
 * table, one row by numeric id, and rows by name under names/. onCreate gets the DBHelper from the
 * shared AppManager, creating one first if needed. Each operation matches the URI and builds a
 * where clause: an _id condition, or a name condition quoted by DatabaseUtils.sqlEscapeString.
 * That clause is joined to the caller's selection with AND and run on the writable database, with
 * observers notified when rows change. Insert takes only the table URI, update takes the id or
 * name patterns, and getType knows only the table and id patterns.
 */
package com.jalvino.android.bmp.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.jalvino.android.bmp.database.DBHelper;
import com.jalvino.android.bmp.managers.AppManager;

public class UniqueItemsProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.jalvino.bmap.unique_items";
    
    private DBHelper _dbHelper;

    private static final UriMatcher _matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int UNIQUE_ITEMS = 1;
    private static final int UNIQUE_ITEM = 2;
    private static final int UNIQUE_ITEM_BY_NAME = 3;

    static
    {
        _matcher.addURI(AUTHORITY, "/", UNIQUE_ITEMS);
        _matcher.addURI(AUTHORITY, "#", UNIQUE_ITEM);
        _matcher.addURI(AUTHORITY, "names/*", UNIQUE_ITEM_BY_NAME);
    }

    @Override
    public boolean onCreate()
    {
    	// The DBHelper comes from the shared AppManager, constructed with the provider's context
    	// when none exists yet.
    	if (AppManager.instance == null)
    	{
    		new AppManager(getContext());
    	}
    	
        _dbHelper = AppManager.instance.getDBHelper();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
    	// soi stays empty for the table URI, so a delete there uses only the caller's selection.
    	String soi = "";

        int uriType = _matcher.match(uri);

        String tables = null;

        switch (uriType)
        {
            case UNIQUE_ITEM:
               	soi = "_id=" + uri.getLastPathSegment();
               	// falls through to set the table

            case UNIQUE_ITEMS:
                tables = "uniqueItems";
                break;

            case UNIQUE_ITEM_BY_NAME:
                tables = "uniqueItems";
            	// sqlEscapeString wraps the name in single quotes and doubles any inner quote:
            	// names/milk gives name='milk', and a name O'Hara gives name='O''Hara'.
            	soi = "name=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        // The caller's selection is appended after " AND " when an id or name condition exists:
        // names/milk with "qty=0" gives "name='milk' AND qty=0".
        if (selection != null && selection.length() > 0)
        {
        	if (soi.length() > 0)
            {
        		soi += " AND ";
            }
        	soi += selection;
        }

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        int count = db.delete(tables, soi, selectionArgs);
        // Observers of the given URI hear about a delete only when rows were removed.
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        String type;

        // The names pattern has no case here, so it returns null and logs like an unknown URI.
        switch (_matcher.match(uri))
        {
            case UNIQUE_ITEMS:
                type = "vnd.android.cursor.dir/skript.bmp.unique_items";
                break;

            case UNIQUE_ITEM:
                type = "vnd.android.cursor.item/skript.bmp.unique_items";
                break;

            default:
                type = null;
                Log.e("EXCEPTION", "Unknown Uri in UniqueItemsProvider.getType " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
    	int uriType = _matcher.match(uri);

    	String tables = "uniqueItems";
    	long id = 0;

        // Only the table pattern accepts inserts; id and name URIs throw.
        switch (uriType)
        {
            case UNIQUE_ITEMS:
                SQLiteDatabase db = _dbHelper.getWritableDatabase();
                id = db.insert(tables, null, values);
                break;
            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        Uri newUri = null;
        
        // db.insert returns -1 on failure, so a failed insert returns null without notifying; new
        // id 8 yields the request URI with /8 appended.
        if (id > 0)
        {
	        newUri = ContentUris.withAppendedId(uri, id);
	
	        // Cursors on the table URI hear this as well, since they watch descendants. Update and
	        // delete notify on the URI they were given.
	        getContext().getContentResolver().notifyChange(newUri, null);
        }

        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The switch both sets the table and adds any id or name condition; SQLiteQueryBuilder
        // later ANDs that condition with the caller's selection.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    	int uriType = _matcher.match(uri);
    	
        switch (uriType)
        {
            case UNIQUE_ITEM:
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                // falls through to set the table

            case UNIQUE_ITEMS:
                queryBuilder.setTables("uniqueItems");
                break;

            case UNIQUE_ITEM_BY_NAME:
                queryBuilder.setTables("uniqueItems");
                // The name is quoted the same way as in delete and update, so names/milk matches
                // rows whose name is exactly milk.
                queryBuilder.appendWhere("name=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        // Reads go through the writable database too.
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The returned cursor is registered on the requested URI, so notifyChange on it marks the
        // cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
    	String soi;
    	String tables;

        int uriType = _matcher.match(uri);
        
        // Whole-table updates are rejected; a row is chosen by id, or rows are chosen by escaped
        // name.
        switch (uriType)
        {
            case UNIQUE_ITEMS:
                throw new IllegalArgumentException("URI not supported: " + uri);

            case UNIQUE_ITEM:
            	soi = "_id=" + uri.getLastPathSegment();
                tables = "uniqueItems";
                break;

            case UNIQUE_ITEM_BY_NAME:
                tables = "uniqueItems";
            	soi = "name=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        // soi always holds an id or name condition here, so any selection is ANDed to it.
        if (selection != null && selection.length() > 0)
        {
        	if (soi.length() > 0)
            {
        		soi += " AND ";
            }
        	soi += selection;
        }

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        int count = db.update(tables, values, soi, selectionArgs);
        if (count > 0)
        {
            // Notification goes only to the URI that was given, and only if rows changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
