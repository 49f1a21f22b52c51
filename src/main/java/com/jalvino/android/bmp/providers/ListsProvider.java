/*
 * Gives content-URI access to the lists table under AUTHORITY, with one pattern for all lists and
 * one for a single list by numeric id. The DBHelper is taken from the shared AppManager, which
 * onCreate builds on demand. Every operation first matches the URI. A row URI becomes an _id
 * condition joined by AND to the caller's selection, and the statement runs on the writable
 * database. Changed rows trigger notifyChange. Insert accepts only the table URI, update only a
 * row URI, and any unmatched URI throws except in getType.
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

public class ListsProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.jalvino.bmap.lists";
    
    private DBHelper _dbHelper;

    /**
     * Unmatched URIs return NO_MATCH, so every switch below reaches its default branch.
     */
    private static final UriMatcher _matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int LISTS = 1;
    private static final int LIST = 2;

    static
    {
        _matcher.addURI(AUTHORITY, "/", LISTS);
        _matcher.addURI(AUTHORITY, "#", LIST);
    }

    @Override
    public boolean onCreate()
    {
    	// If no AppManager exists yet, one is created with the provider's context before its
    	// DBHelper is read.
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
    	// The where clause starts empty for the table URI and as "_id=<segment>" for a row. A
    	// selection is appended after " AND " when an id is present, or used alone otherwise; list
    	// 4 with "name=?" gives "_id=4 AND name=?".
    	String soi = "";

        int uriType = _matcher.match(uri);

        switch (uriType)
        {
            case LISTS:
                break;

            case LIST:
            	soi = "_id=" + uri.getLastPathSegment();
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        String tables = "lists";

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
        // notifyChange fires only when something was actually deleted.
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

        // The MIME type differs for a directory (all lists) and a single item; unknown URIs return
        // null after logging.
        switch (_matcher.match(uri))
        {
            case LISTS:
                type = "vnd.android.cursor.dir/skript.bmp.lists";
                break;

            case LIST:
                type = "vnd.android.cursor.item/skript.bmp.lists";
                break;

            default:
                type = null;
                Log.e("EXCEPTION", "Unknown Uri in ListsProvider.getType " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
    	int uriType = _matcher.match(uri);

    	String tables = "lists";
    	long id = 0;

        // Inserting through a row URI is not supported and throws.
        switch (uriType)
        {
            case LISTS:
                SQLiteDatabase db = _dbHelper.getWritableDatabase();
                id = db.insert(tables, null, values);
                break;
            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        Uri newUri = null;
        
        // A failed insert (db.insert returns -1) yields null and no notification; new id 5 yields
        // the table URI plus /5.
        if (id > 0)
        {
	        newUri = ContentUris.withAppendedId(uri, id);
	
	        // Observers of the table URI hear this too, because cursors register for descendants.
	        // Update and delete here notify the URI they were given.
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
            case LISTS:
                break;

            case LIST:
                // The query builder combines this fixed id condition with any caller selection
                // using AND.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("URI not supported: " + uri);
        }

        queryBuilder.setTables("lists");

        // Queries use the writable database as well.
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor listens on the requested URI, so later changes notified there reach it.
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
	        // Updating every list at once is refused; only a single list id can be targeted.
	        case LISTS:
	            throw new IllegalArgumentException("URI not supported: " + uri);

	        case LIST:
	        	soi = "_id=" + uri.getLastPathSegment();
	            tables = "lists";
	            break;

	        default:
	            throw new IllegalArgumentException("URI not supported: " + uri);
        }

        // For a row the id condition is always present, so a selection is joined with AND: list 9
        // with "archived=0" gives "_id=9 AND archived=0".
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
