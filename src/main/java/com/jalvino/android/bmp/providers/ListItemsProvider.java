/*
 * Serves the listItems table through content URIs under AUTHORITY: one pattern for the whole table
 * and one for a single row by numeric id. onCreate takes the DBHelper from the shared AppManager,
 * constructing one first if needed. Each operation matches the URI to pick the case and turns an
 * id segment into an _id condition, ANDed with the caller's selection. It then runs against the
 * writable database and notifies content observers when rows change. Inserts only go to the table
 * URI, and updates only to a row URI.
 */
package com.jalvino.android.bmp.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.jalvino.android.bmp.database.DBHelper;
import com.jalvino.android.bmp.managers.AppManager;

public class ListItemsProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.jalvino.bmap.list_items";
    
    private DBHelper _dbHelper;

    /**
     * A URI matching neither pattern gets NO_MATCH, which makes delete, insert, query and update
     * throw and getType return null.
     */
    private static final UriMatcher _matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int LIST_ITEMS = 1;
    private static final int LIST_ITEM = 2;

    static
    {
        _matcher.addURI(AUTHORITY, "/", LIST_ITEMS);
        _matcher.addURI(AUTHORITY, "#", LIST_ITEM);
    }

    @Override
    public boolean onCreate()
    {
    	// The DBHelper comes from the shared AppManager; if none exists yet, one is built with the
    	// provider's context.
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
    	// soi collects the where clause: the id condition first, then the caller's selection
    	// joined by AND. Example: row 7 with selection "done=1" gives "_id=7 AND done=1". A table
    	// URI with a selection uses the selection alone.
    	String soi = "";

        int uriType = _matcher.match(uri);

        switch (uriType)
        {
            case LIST_ITEMS:
                break;

            case LIST_ITEM:
            	soi = "_id=" + uri.getLastPathSegment();
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        String tables = "listItems";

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
        // Observers of the given URI are notified only when at least one row was removed.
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

        // An unmatched URI gives null and a log entry instead of an exception.
        switch (_matcher.match(uri))
        {
            case LIST_ITEMS:
                type = "vnd.android.cursor.dir/skript.bmp.lists_items";
                break;

            case LIST_ITEM:
                type = "vnd.android.cursor.item/skript.bmp.lists_items";
                break;

            default:
                type = null;
                Log.e("EXCEPTION", "Unknown Uri in ListItemsProvider.getType " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
    	int uriType = _matcher.match(uri);

    	String tables = "listItems";
    	long id = 0;

        // Only the table pattern accepts inserts; a row URI throws.
        switch (uriType)
        {
            case LIST_ITEMS:
                SQLiteDatabase db = _dbHelper.getWritableDatabase();
                id = db.insert(tables, null, values);
                break;
            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        Uri newUri = null;
        
        // db.insert returns -1 on failure, so a failed insert returns null and notifies nobody; id
        // 12 gives the request URI with /12 appended.
        if (id > 0)
        {
	        newUri = ContentUris.withAppendedId(uri, id);
	
	        // Cursors on the table URI also hear this, since they watch descendants. Update and
	        // delete notify the URI they were given.
	        getContext().getContentResolver().notifyChange(newUri, null);
        }	        
        
        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    	int uriType = _matcher.match(uri);

        switch (uriType)
        {
            case LIST_ITEMS:
                break;

            case LIST_ITEM:
                // SQLiteQueryBuilder ANDs this id condition with the caller's selection. Row 7
                // with "done=1" returns row 7 only if it matches.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        queryBuilder.setTables("listItems");

        // Reads also open the writable database.
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the requested URI lets this cursor see the notifyChange calls made by
        // insert, update and delete.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
    	String soi;
    	String tables;

        int uriType = _matcher.match(uri);
        
        switch (uriType)
        {
	        // Whole-table updates are refused; one row by id is the only target.
	        case LIST_ITEMS:
	            throw new IllegalArgumentException("URI not supported: " + uri);

	        case LIST_ITEM:
	        	soi = "_id=" + uri.getLastPathSegment();
	            tables = "listItems";
	            break;

	        default:
	            throw new IllegalArgumentException("URI not supported: " + uri);
        }

        // soi always holds the id condition here, so a selection is always ANDed: row 3 with
        // "qty>0" becomes "_id=3 AND qty>0".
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
        	getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
