/*
 * Stores and edits lists, their items and a shared dictionary of unique products in SQLite, and
 * records each change for syncing. Syncing uses three tables: a syncWrappers row per synced
 * entity, a fields row per synced attribute marked syncStatusChanged, and a clocks row per field
 * and device holding a sequence counter. Each public mutator gets the writable database, runs
 * private helpers inside one transaction, logs and rolls back on any exception, and calls
 * onUpdateData after the transaction has ended if something changed. Deletions are soft and set
 * deleted='true', and booleans are stored as the strings 'true' and 'false'.
 */
package com.jalvino.android.bmp.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.android.bmp.managers.SharedDataManager;
import com.jalvino.bmap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DataProxy {
	private AppManager _appManager;
	private SharedDataManager _preference;
	/**
	 * Written into every clock row this class creates and used to find this device's own clock for
	 * a field.
	 */
	private final String _deviceId;
	private Context _context;
	/**
	 * Ids of items waiting to have their changed flag cleared; a worker thread adds to it and the
	 * handler's thread iterates and removes from it, so it is wrapped in a synchronized list.
	 */
	private volatile List<Long> _changedProducts;
	/**
	 * Handler built on the thread that calls setProductUnchangedAfterDelay; it is reset to null
	 * when a delayed run fires, so the next call builds a fresh one.
	 */
	private Handler _productUnchangeHandler;
	
	/**
	 * Table names are concatenated straight into raw SQL throughout the class, so they must stay
	 * plain identifiers.
	 */
	protected static final String LIST_TABLE_NAME = "lists";
	protected static final String PRODUCT_TABLE_NAME = "listItems";
	protected static final String UNIQUE_PRODUCT_TABLE_NAME = "uniqueItems";
	protected static final String SYNC_WRAPPERS_TABLE_NAME = "syncWrappers";
	protected static final String FIELD_TABLE_NAME = "fields";
	protected static final String CLOCK_TABLE_NAME = "clocks";
	
	/**
	 * Lazily built by getInstance and then reused for the life of the process.
	 */
	private static DataProxy _instance;

	/**
	 * Reads AppManager.instance, so that must already be set when getInstance is first called; the
	 * device id is read once and kept for all later clock rows.
	 */
	private DataProxy() {
		_appManager = AppManager.instance;
		_preference = _appManager.getPreference();
		_context = _appManager.getContext();
		_deviceId = _appManager.getPreference().getDeviceId();
		
		_changedProducts = Collections.synchronizedList(new ArrayList<Long>());
	}
	
	/**
	 * Builds the instance on the first call and returns the same one after that.
	 */
	public static DataProxy getInstance() {
		if (_instance == null) { _instance = new DataProxy(); }
		
		return _instance;
	}
	
	/**
	 * Called only after a transaction has ended, so listeners see the committed data.
	 */
	private void onUpdateData() {
		_appManager.onUpdateData(true);
	}
	
	/**
	 * Deletes dictionary entries that no list has used (use_count = 0) and then inserts the base
	 * entries. Both steps share one transaction, so a failure in the insert also undoes the
	 * delete. No sync fields are written for these rows.
	 */
	public void createBasicUniqueList() {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			removeUnusedUniqueProducts(db);
			addUniqueProductList(db, Config.BASE_UNIQUE_PRODUCT_LIST());
			
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.createBasicUniqueList exception =", e.toString());
			Logger.d("DataProxy.createBasicUniqueList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Each entry must be "group:name", with the group first. Example: {"1:Milk","2:Bread"} builds
	 * INSERT INTO uniqueItems (...) SELECT 'Milk', 'milk', '1', 'false', '<time>', 'true' UNION
	 * SELECT 'Bread', 'bread', '2', ... and runs it as a single statement. An entry without ':'
	 * throws here and the caller's transaction rolls back.
	 */
	private void addUniqueProductList(SQLiteDatabase db, String[] list) {
		StringBuilder query = new StringBuilder("INSERT INTO " + UNIQUE_PRODUCT_TABLE_NAME + " (`name`, `like_name`, `group_id`, `deleted`, `created_at`, `permanent`)");

		String name;
		String groupId;
		long time = _appManager.getTime();
		int counter = 0;
		
		for	(String text: list) {
			
			String[] foo = text.split(":");
			
			name = foo[1];
			groupId = foo[0];
					
			// The first row opens with SELECT and each later row is joined with UNION, which also
			// drops rows that are fully identical.
			query.append((counter == 0) ? " SELECT " : " UNION SELECT ");
			query.append(DatabaseUtils.sqlEscapeString(name));
			query.append(", ");
			// like_name holds the lower-cased name; the hint search and the name sorts use it
			// instead of name.
			query.append(DatabaseUtils.sqlEscapeString(name.toLowerCase()));
			query.append(", ");
			query.append(DatabaseUtils.sqlEscapeString(groupId));
			// Rows are stored as not deleted and permanent, all sharing the single timestamp read
			// before the loop.
			query.append(", 'false', ");
			query.append(DatabaseUtils.sqlEscapeString(String.valueOf(time)));
			query.append(", 'true'");
			
			counter++;
		}
		
		query.append(";"); 
		
		db.execSQL(query.toString());
	}
	
	/**
	 * use_count is raised by updateUseCount whenever an item points at the entry, so 0 means no
	 * list item has ever been counted against it.
	 */
	private void removeUnusedUniqueProducts(SQLiteDatabase db) {
		String query = "DELETE FROM " + UNIQUE_PRODUCT_TABLE_NAME + " WHERE use_count = 0;";
		
		db.execSQL(query);
	}
	
	/**
	 * Creates a list with the default name. onUpdateData runs only when the caller asked for the
	 * list to be synced and the transaction body finished. Returns -1 if anything threw.
	 */
	public long createNewList(boolean isNeedAddingListToSync) {
		Logger.d("DataProxy.createNewList", isNeedAddingListToSync);
		
		long id = -1;
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			id = this.createList(db, isNeedAddingListToSync);
			// Set only after createList returns, so a thrown exception leaves it false and no
			// update is broadcast.
			isNeedSync = isNeedAddingListToSync;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.createNewList exception =", e.toString());
			Logger.d("DataProxy.createNewList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
		
		return id;
	}
	
	/**
	 * Same as the other overload, but it takes a given name and always registers the list for
	 * syncing.
	 */
	public long createNewList(String name) {
		Logger.d("DataProxy.createNewList", name);
		
		long id = -1;
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			id = this.createList(db, name, true);
			isNeedSync = true;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.createNewList exception =", e.toString());
			Logger.d("DataProxy.createNewList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
		
		return id;
	}
	
	/**
	 * Inserts the list row and then its sync bookkeeping, in the caller's transaction. db.insert
	 * returns -1 on failure, and that id is passed on and returned as it is.
	 */
	protected long createList(SQLiteDatabase db, String name, boolean isNeedAddingListToSync) {
		ContentValues values = new ContentValues();
		
		values.put("name", name);
		values.put("deleted", "false");
		values.put("created_at", _appManager.getTime());
		
		long listId = db.insert(LIST_TABLE_NAME, null, values);
		
		this.createFieldsForNewList(db, listId, isNeedAddingListToSync);
			
		return listId;
	}
	
	protected long createList(SQLiteDatabase db, boolean isNeedAddingListToSync) {		
		return this.createList(db, this.getDefaultListName(), isNeedAddingListToSync);
	}

	/**
	 * Counts the non-deleted lists through getListsCursor. At exactly 2 it calls
	 * Syncer.addAllListsToSync(); at any other count it registers only this list. Nothing happens
	 * when syncing is not requested.
	 */
	protected void createFieldsForNewList(SQLiteDatabase db, long listId, boolean isNeedAddingListToSync) {
		if (isNeedAddingListToSync) {
			Cursor cur = this.getListsCursor();
			int count = cur.getCount();
			cur.close();
			
			if (count == 2) {
				Syncer.addAllListsToSync();
			} else {
				this.addListToSync(db, listId);
			}
		}
	}
	
	/**
	 * Idempotent: the lookup with isCreate=false finds an existing wrapper and returns early.
	 * Otherwise it creates the wrapper plus name, deleted and created_at fields, each with a clock
	 * at sequence 1.
	 */
	protected void addListToSync(SQLiteDatabase db, Long listId) {
		long syncId = getSyncWrapperIdForEntity(db, listId, "list", false);
		Logger.d("DataProxy.addListToSync() listId =", listId, "syncId =", syncId);
		if (syncId < 0) {
			syncId = getSyncWrapperIdForEntity(db, listId, "list");
			Logger.d("DataProxy.addListToSync() new syncId =", syncId);
			this.createSyncObjects(db, "name", syncId);
			this.createSyncObjects(db, "deleted", syncId);
			this.createSyncObjects(db, "created_at", syncId);
		}
	}
	
	private long getSyncWrapperIdForEntity(SQLiteDatabase db, long id, String entityType) {
		return getSyncWrapperIdForEntity(db, id, entityType, true);
	}
	
	/**
	 * Looks up the wrapper by entityId and entityType. With isCreate false a miss returns -1,
	 * which the field updaters treat as "nothing to update". With isCreate true a miss inserts a
	 * new wrapper and returns its row id.
	 */
	protected long getSyncWrapperIdForEntity(SQLiteDatabase db, long id, String entityType, boolean isCreate) {
		String query = "select _id from " + SYNC_WRAPPERS_TABLE_NAME + " where entityId=" + id + " and entityType=" + DatabaseUtils.sqlEscapeString(entityType) + ";";
		
		long syncWrapperId = -1;
		Cursor cur = db.rawQuery(query, null);
		if (cur.getCount() > 0) {			
			cur.moveToFirst(); 

			syncWrapperId = cur.getLong(cur.getColumnIndex("_id"));
			
		} else if (isCreate) {
			ContentValues values = new ContentValues();
			
			// uniqueItem wrappers use the product name as idx. Every other entity type gets a
			// fresh id from the preferences.
			if (entityType.equals("uniqueItem")) {
				values.put("idx", getUniqueProductNameById(db, id));
			} else {
				values.put("idx", _preference.getNewEntityId());
			}
			values.put("entityId", id);
			values.put("entityType", entityType);
			
			syncWrapperId = db.insert(SYNC_WRAPPERS_TABLE_NAME, null, values);
		}
		
		cur.close();
		
		return syncWrapperId;
	}
	
	/**
	 * Returns the empty string when no row has that id.
	 */
	protected String getUniqueProductNameById(SQLiteDatabase db, long id) {
		String query = "select name from " + UNIQUE_PRODUCT_TABLE_NAME + " where _id=" + id + ";";
		
		String name = "";
		Cursor cur = db.rawQuery(query, null);
		if (cur.getCount() > 0){
			cur.moveToFirst(); 

			name = cur.getString(cur.getColumnIndex("name"));			
		}
		
		cur.close();
		
		return name;
	}
	
	/**
	 * Each synced attribute gets one field row plus one clock row for this device.
	 */
	private void createSyncObjects(SQLiteDatabase db, String fieldName, long syncId) {
		long fieldId = this.createField(db, fieldName, syncId);
		
		this.createClock(db, fieldId);
	}
	
	/**
	 * A new field starts as syncStatusChanged with changed_at set to now, so the next sync picks
	 * it up.
	 */
	private Long createField(SQLiteDatabase db, String fieldName, long syncId) {
		ContentValues values = new ContentValues();
		
		values.put("name", fieldName);
		values.put("syncStatus", "syncStatusChanged");
		values.put("changed_at", _appManager.getTime());
		values.put("syncWrapperId", syncId);
		
		return this.createField(db, values);
	}
	
	protected long createField(SQLiteDatabase db, ContentValues values) {
		return db.insert(FIELD_TABLE_NAME, null, values);		
	}
	
	/**
	 * A new clock for this device starts at sequence 1; updateFieldAndClock increments it on later
	 * changes.
	 */
	private long createClock(SQLiteDatabase db, long fieldId) {
		ContentValues values = new ContentValues();
		
		values.put("deviceId", _deviceId);
		values.put("sequence", 1);
		values.put("fieldId", fieldId);
		
		return this.createClock(db, values);
	}
	
	protected long createClock(SQLiteDatabase db, ContentValues values) {
		return db.insert(CLOCK_TABLE_NAME, null, values);
	}
	
	/**
	 * Optionally creates a replacement list with the default name and no sync registration. It
	 * then soft-deletes every live item of the list and finally the list itself, all in one
	 * transaction. Returns the new list's id, or -1 when none was requested or the work failed.
	 */
	public long markForDeletionList(long listId, boolean isNeedCreateNewList) {
		Logger.d("DataProxy.markForDeletionList", listId, isNeedCreateNewList);
		
		long idNewList = -1;
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (isNeedCreateNewList) {
				idNewList = this.createList(db, false);
			}			
			this.markForDeletionAllProductsInList(db, listId);		
			this.markForDeletionList(db, listId);
									
			isNeedSync = true;
			
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.markForDeletionList exception =", e.toString());
			Logger.d("DataProxy.markForDeletionList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
		
		return idNewList;
	}
	
	/**
	 * Collects the ids while updating, so the sync fields are touched only after the cursor is
	 * closed. Returns the ids of the items it marked.
	 */
	private ArrayList<Long> markForDeletionAllProductsInList(SQLiteDatabase db, long listId) {
		ArrayList<Long> productsId = new ArrayList<Long>();
		
		String query = "select _id from " + PRODUCT_TABLE_NAME + " where list_id=" + listId + " and deleted='false';";
		Cursor cur = db.rawQuery(query, null);
		long productId;
		
		ContentValues productValues = new ContentValues();
		productValues.put("deleted", "true");
		
		while (cur.moveToNext()) {
			productId = cur.getLong(cur.getColumnIndex("_id"));
			
			db.update(PRODUCT_TABLE_NAME, productValues, "_id=" + productId, null);
			
			productsId.add(productId);
		}
		
		cur.close();
		
		this.updateFieldsForMarkedForDeletionAllProductsInList(db, productsId);
		
		return productsId;
	}
	
	/**
	 * Items that never got a wrapper yield syncId -1, and updateFieldAndClock skips them.
	 */
	protected void updateFieldsForMarkedForDeletionAllProductsInList(SQLiteDatabase db, ArrayList<Long> productsId) {
		long syncId;
		
		for (Long id : productsId) {
			syncId = getSyncWrapperIdForEntity(db, id, "listItem", false);
			
			this.updateFieldAndClock(db, "deleted", syncId);			
		}
	}

	/**
	 * Sets the flag on the list row and then marks its deleted field changed, if the list has a
	 * wrapper.
	 */
	private void markForDeletionList(SQLiteDatabase db, long listId) {
		ContentValues listValues = new ContentValues();
		listValues.put("deleted", "true");
		
		db.update(LIST_TABLE_NAME, listValues, "_id=" + listId, null);
		
		this.updateFieldsForMarkedForDeletionList(db, listId);
	}
	
	protected void updateFieldsForMarkedForDeletionList(SQLiteDatabase db, long listId) {	
		long syncId = getSyncWrapperIdForEntity(db, listId, "list", false);
	
		this.updateFieldAndClock(db, "deleted", syncId);		
	}	
	
	/**
	 * Needs an existing wrapper. If the named field exists, it is set to syncStatusChanged with a
	 * new changed_at, and this device's clock is incremented or created at sequence 1. If the
	 * field is missing, a new field and clock are created instead.
	 */
	private void updateFieldAndClock(SQLiteDatabase db, String fieldName, long syncId) {
		if (syncId < 0) {
			Logger.d("DataProxy.updateFieldAndClock() syncWrapperId = -1");
			
			return;
		}
		
		long fieldId = getFieldId(db, fieldName, syncId);
		
		if (fieldId > -1) {		
			ContentValues values = new ContentValues();
			
			values.put("syncStatus", "syncStatusChanged");
			values.put("changed_at", _appManager.getTime());
			
			// Selects the same row that getFieldId found, by wrapper id and field name.
			String where = "syncWrapperId=" + syncId + " and name=" + DatabaseUtils.sqlEscapeString(fieldName);
			
			db.update(FIELD_TABLE_NAME, values, where, null);
			
			long clockId = -1;
			// Each device keeps its own clock per field, so only the row matching _deviceId is
			// advanced; clocks of other devices are left as they are.
			String query = "select _id from " + CLOCK_TABLE_NAME + " where fieldId=" + fieldId + " and deviceId=" + DatabaseUtils.sqlEscapeString(_deviceId) + ";";
			Cursor cur = db.rawQuery(query, null);
			if (cur.getCount() > 0){			
				cur.moveToFirst(); 
				clockId = cur.getLong(cur.getColumnIndex("_id"));
				
				// Example: a clock at sequence 1 becomes 2 after this update.
				query = "update " + CLOCK_TABLE_NAME + " set sequence=sequence+1 where _id=" + clockId + ";";
				db.execSQL(query);
				
			} else {
				this.createClock(db, fieldId);
			}
			
			cur.close();
			
		} else {
			this.createSyncObjects(db, fieldName, syncId);
		}
	}
	
	/**
	 * Makes a new list with the original's name, registered for sync, and copies each live item
	 * with its purchase state and amount but a fresh created_at. onUpdateData runs only if at
	 * least one item was copied. Returns the new id, or -1 on failure.
	 */
	public long cloneList(long idOriginalList) {
		Logger.d("DataProxy.cloneList", idOriginalList);
		
		long idNewList = -1;
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			// getListNameById gives the empty string when the original id does not exist.
			idNewList = this.createList(db, getListNameById(db, idOriginalList), true);
			
			long time = _appManager.getTime();
			long uniqueId;
			
			int counter = 0;
			
			String query = "select * from " + PRODUCT_TABLE_NAME + " where list_id=" + idOriginalList + " and deleted='false';";
			Cursor productsCursor = db.rawQuery(query, null);
			try {			
				while (productsCursor.moveToNext()) {
					uniqueId = productsCursor.getLong(productsCursor.getColumnIndex("uniqueItemId"));
	
					ContentValues values = new ContentValues();
					values.put("uniqueItemId", uniqueId);
					values.put("list_id", idNewList);
					values.put("is_purchased", productsCursor.getString(productsCursor.getColumnIndex("is_purchased")));
					values.put("deleted", "false");
					values.put("created_at", time);
					values.put("amount", productsCursor.getString(productsCursor.getColumnIndex("amount")));		
					
					this.addProduct(db, values);
					counter++;
				}
			} finally {
				productsCursor.close();
			}
	
			isNeedSync = (counter > 0) ? true : false;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.cloneList exception =", e.toString());
			Logger.d("DataProxy.cloneList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
		
		return idNewList;		
	}
	
	/**
	 * Inserts the item, gives it a wrapper with six fields, makes sure its list is registered for
	 * sync and increments the use count of its dictionary entry. values must contain list_id and
	 * uniqueItemId.
	 */
	private long addProduct(SQLiteDatabase db, ContentValues values) {
		long id = db.insert(PRODUCT_TABLE_NAME, null, values);
		
		this.createFieldsForNewProduct(db, id);
		this.addListToSync(db, values.getAsLong("list_id"));
		this.updateUseCount(db, values);
		
		return id;
	}
	
	/**
	 * Creates the wrapper unconditionally and one changed field plus clock for each item
	 * attribute.
	 */
	protected void createFieldsForNewProduct(SQLiteDatabase db, long productId) {
		long syncId = getSyncWrapperIdForEntity(db, productId, "listItem");
		
		this.createSyncObjects(db, "list_id", syncId);		
		this.createSyncObjects(db, "title", syncId);		
		this.createSyncObjects(db, "amount", syncId);		
		this.createSyncObjects(db, "is_purchased", syncId);
		this.createSyncObjects(db, "deleted", syncId);
		this.createSyncObjects(db, "created_at", syncId);
	}
	
	/**
	 * Increments use_count and sets last_use to now on the entry named by values' uniqueItemId,
	 * then records those two fields for syncing. Only uniqueItemId is read from values.
	 */
	protected void updateUseCount(SQLiteDatabase db, ContentValues values) {
		String query = "update " + UNIQUE_PRODUCT_TABLE_NAME + 
	    " set use_count=use_count+1, " + 
	    "last_use=" + _appManager.getTime() + 
	    " where _id=" + values.getAsLong("uniqueItemId") + ";";
		
		db.execSQL(query);
		
		this.updateFieldsForUpdatingUseCount(db, values);
	}
	
	/**
	 * An entry without a wrapper gets one with all five dictionary fields created at sequence 1.
	 * An existing wrapper only has use_count and last_use advanced.
	 */
	protected void updateFieldsForUpdatingUseCount(SQLiteDatabase db, ContentValues values) {
		long id = values.getAsLong("uniqueItemId");
		long syncId = getSyncWrapperIdForEntity(db, id, "uniqueItem", false);
		
		if (syncId < 0) {
			this.createFieldForUniqueProduct(db, id);
			
		} else {
			this.updateFieldAndClock(db, "use_count", syncId);			
			this.updateFieldAndClock(db, "last_use", syncId);
		}		
	}
	
	/**
	 * Creates the uniqueItem wrapper, with the name as idx, and its five synced attributes.
	 */
	protected void createFieldForUniqueProduct(SQLiteDatabase db, long id) {
		long syncId = getSyncWrapperIdForEntity(db, id, "uniqueItem");
		
		this.createSyncObjects(db, "deleted", syncId);
		this.createSyncObjects(db, "last_use", syncId);
		this.createSyncObjects(db, "use_count", syncId);
		this.createSyncObjects(db, "group_id", syncId);
		this.createSyncObjects(db, "permanent", syncId);
	}
	
	/**
	 * Joins the list's unpurchased items as "name: amount" separated by ",\n", with ": amount"
	 * left out when the amount is empty. Example: Milk with "2 l" and Bread with "" in that cursor
	 * order gives "Milk: 2 l,\nBread". Returns "" on an empty list or on error.
	 */
	public String getFormattedList(long idList) {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		String text = "";
		
		try {
			Cursor cur = this.getProductsCursor(db, idList, false);
			
			int nameIndex = cur.getColumnIndex("name");
			int amountIndex = cur.getColumnIndex("amount");
			
			int cnt = cur.getCount();
							
			if (cnt != 0) {				
				String name;
				String amount;
				
				for (int i = 0; i < cnt; i++) {
					cur.moveToNext();
					
					name = cur.getString(nameIndex);
					amount = cur.getString(amountIndex);
					
					if (i > 0) {
						text += ",\n";
					}
					
					text += name;
					
					if (amount.length() > 0) {
						text += ": " + amount;
					}
				}
			}			

			cur.close();

			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.getFormattedList exception =", e.toString());
			Logger.d("DataProxy.getFormattedList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		return text;
	}
	
	private Cursor getProductsCursor(SQLiteDatabase db, long listId, boolean isPurchased) {
		String query = "select " + UNIQUE_PRODUCT_TABLE_NAME + ".name, " + UNIQUE_PRODUCT_TABLE_NAME + ".group_id, " + PRODUCT_TABLE_NAME + ".amount, " + 
		PRODUCT_TABLE_NAME + "._id, " + PRODUCT_TABLE_NAME + ".uniqueItemId, " + PRODUCT_TABLE_NAME + ".list_id, " + PRODUCT_TABLE_NAME + ".changed from " + PRODUCT_TABLE_NAME + 
		" inner join " + UNIQUE_PRODUCT_TABLE_NAME + 
		" on " + PRODUCT_TABLE_NAME + ".uniqueItemId = " + UNIQUE_PRODUCT_TABLE_NAME + "._id where " + PRODUCT_TABLE_NAME + ".list_id=" + listId + " and " +
		PRODUCT_TABLE_NAME + ".is_purchased='" + isPurchased + "' and " + PRODUCT_TABLE_NAME + ".deleted='false' order by ";
		
		// is_purchased is compared as the string 'true' or 'false', which is how the boolean
		// concatenates. Purchased items are listed newest purchase first; unpurchased items by
		// group, highest first, then by lower-cased name.
		if (isPurchased) {
			query += PRODUCT_TABLE_NAME + ".purchased_date DESC";
		} else {
			query += UNIQUE_PRODUCT_TABLE_NAME + ".group_id DESC, " + UNIQUE_PRODUCT_TABLE_NAME + ".like_name ASC";
		}
		
		query += ";";
		
		return db.rawQuery(query, null);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getProductsCursor(long listId, boolean isPurchased) {
		return this.getProductsCursor(_appManager.getDBHelper().getWritableDatabase(), listId, isPurchased);
	}
	
	/**
	 * Sets a dictionary entry's group, revives it if it was deleted, and broadcasts the change.
	 */
	public void changeUniqueProductGroup(long id, int group) {
		Logger.d("DataProxy.changeUniqueProductGroup", id, group);
		
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		boolean isNeedSync = false;
		db.beginTransaction();
		
		try {			
			this.changeUniqueProductGroup(db, id, group);
			isNeedSync = true;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.changeUniqueProductGroup exception =", e.toString());
			Logger.d("DataProxy.changeUniqueProductGroup stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
	
	/**
	 * Besides the group, this also clears the deleted flag, so regrouping a deleted entry brings
	 * it back.
	 */
	private void changeUniqueProductGroup(SQLiteDatabase db, long id, int group) {
		ContentValues values = new ContentValues();
		values.put("group_id", group);
		values.put("deleted", "false");
		
		db.update(UNIQUE_PRODUCT_TABLE_NAME, values, "_id=" + id, null);
		
		this.updateFieldsForSetProductGroup(db, id);
	}
	
	/**
	 * Wrapper missing: create all five fields. Otherwise only group_id and deleted are advanced,
	 * matching the two columns written above.
	 */
	protected void updateFieldsForSetProductGroup(SQLiteDatabase db, long id) {
		long syncId = getSyncWrapperIdForEntity(db, id, "uniqueItem", false);
		
		// на случай если синхронизация не успела получить объект
		if (syncId < 0) {
			this.createFieldForUniqueProduct(db, id);
			
		} else {
			this.updateFieldAndClock(db, "group_id", syncId);
			this.updateFieldAndClock(db, "deleted", syncId);
		}
	}
	
	/**
	 * Parses the edited text into a name and amount and applies them to the item. onUpdateData
	 * runs even when the parsed name was empty and nothing changed.
	 */
	public void changeProduct(long id, String text, int group) {
		Logger.d("DataProxy.changeProduct", id, text, group);
		
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		boolean isNeedSync = false;
		db.beginTransaction();
		
		try {			
			this.changeProductNameAndGroupId(db, id, text, group);
			isNeedSync = true;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.changeProduct exception =", e.toString());
			Logger.d("DataProxy.changeProduct stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}		
	}	
	
	/**
	 * Looks up the entry by exact name, which also revives a deleted entry. A new name creates an
	 * entry with the given group; an existing one is regrouped. The item is then repointed, and
	 * the amount is written only if it differs.
	 */
	private void changeProductNameAndGroupId(SQLiteDatabase db, long id, String text, int group) {
		Map<String, String> items = this.parseStringForContentAndCount(text);
		
		String name = items.get("name");
		String amount = items.get("amount");
		
		if (!name.equals("")) {
			long uniqueId = getUniqueProductIdByName(db, name);
		
			if (uniqueId < 0) {
				ContentValues values = new ContentValues();
				
				values.put("name", name);
				values.put("like_name", name.toLowerCase());
				values.put("group_id", group);
				values.put("deleted", "false");
				values.put("permanent", "false");
				values.put("created_at", _appManager.getTime());
				
				uniqueId = this.addUniqueProduct(db, values);
			} else {
				this.changeUniqueProductGroup(db, uniqueId, group);
			}
			
			this.changeUniqueIdInProduct(db, id, uniqueId);
			
			// Comparing against the stored amount avoids advancing the amount clock when only the
			// name or group was edited.
			if (amount.equals(this.getAmountByProductId(db, id))) {
				return;
			}
			
			this.changeAmountInProduct(db, id, amount);
		}
	}
	
	/**
	 * Returns "" when the item id does not exist.
	 */
	private String getAmountByProductId(SQLiteDatabase db, long id) {
		String query = "select amount from " + PRODUCT_TABLE_NAME + " where _id=" + id + ";";
		
		String amount = "";
		Cursor cur = db.rawQuery(query, null);
		
		if (cur.getCount() > 0) {
			cur.moveToFirst(); 
			amount = cur.getString(cur.getColumnIndex("amount"));
		}
		
		cur.close();
		
		return amount;
	}
	
	/**
	 * Reports the amount to GA before the write, then stores it and marks the amount field
	 * changed.
	 */
	private void changeAmountInProduct(SQLiteDatabase db, long id, String amount) {
		GA.measurements(amount);
		
		ContentValues values = new ContentValues();		
		values.put("amount", amount);
		
		db.update(PRODUCT_TABLE_NAME, values, "_id=" + id, null);
		
		this.updateFieldsForChangeAmountInProduct(db, id);
	}
	
	/**
	 * Uses the creating lookup, so an item without a wrapper gets a wrapper here but no field
	 * rows; updateFieldAndClock then creates the amount field on the fly.
	 */
	private void updateFieldsForChangeAmountInProduct(SQLiteDatabase db, long id) {
		long syncId = getSyncWrapperIdForEntity(db, id, "listItem");
		
		this.updateFieldAndClock(db, "amount", syncId);	
	}
	
	/**
	 * Inserts only the dictionary row; its sync fields are created later, on first use or regroup.
	 */
	private long addUniqueProduct(SQLiteDatabase db, ContentValues values) {
		return db.insert(UNIQUE_PRODUCT_TABLE_NAME, null, values);
	}
	
	/**
	 * Passes the id as a bound argument rather than concatenating it. Returns -1 when the item
	 * does not exist.
	 */
	private long getUniqueIdByProductId(SQLiteDatabase db, long id) {
		String query = "select uniqueItemId from " + PRODUCT_TABLE_NAME + " where _id=?;";
		
		long uniqueId = -1;
		Cursor cur = db.rawQuery(query, new String[]{String.valueOf(id)});
		
		if (cur.getCount() > 0) {
			cur.moveToFirst(); 
			uniqueId = cur.getLong(cur.getColumnIndex("uniqueItemId"));
		}
		
		cur.close();
		
		return uniqueId;
	}
	
	/**
	 * Does nothing if the item already points at uniqueId. Otherwise it repoints the item,
	 * decrements the old entry's use_count and marks that field, marks the item's title field, and
	 * increments the new entry's count.
	 */
	private void changeUniqueIdInProduct(SQLiteDatabase db, long id, long uniqueId) {
		long oldUniqueId = this.getUniqueIdByProductId(db, id);
		
		if (oldUniqueId == uniqueId) {
			return;
		}
		
		ContentValues values = new ContentValues();		
		values.put("uniqueItemId", uniqueId);
		
		db.update(PRODUCT_TABLE_NAME, values, "_id=" + id, null);
		
		// The old count is decremented only when the item was found; a missing old wrapper makes
		// the field update a no-op.
		if (oldUniqueId > -1) {
			db.execSQL("update " + UNIQUE_PRODUCT_TABLE_NAME + " set use_count=use_count-1 where _id=?;", new Object[]{oldUniqueId});
			this.updateFieldAndClock(db, "use_count", getSyncWrapperIdForEntity(db, oldUniqueId, "uniqueItem", false));
		}
		
		this.updateFieldsForChangeUniqueIdInProduct(db, id);
		
		// values holds just uniqueItemId, which is the only key updateUseCount reads.
		this.updateUseCount(db, values);
	}
	
	/**
	 * The title field stands for the item's link to a dictionary entry.
	 */
	private void updateFieldsForChangeUniqueIdInProduct(SQLiteDatabase db, long id) {
		long syncId = getSyncWrapperIdForEntity(db, id, "listItem");
		
		this.updateFieldAndClock(db, "title", syncId);
	}
	
	public Cursor getListsCursor() {
		return this.getListsCursor(_appManager.getDBHelper().getWritableDatabase());
	}
	
	/**
	 * Only live lists, oldest first; the caller closes the cursor.
	 */
	protected Cursor getListsCursor(SQLiteDatabase db) {
		String query = "select * from " + LIST_TABLE_NAME + " where deleted='false' order by created_at;";
		
		return db.rawQuery(query, null);
	}
	
	/**
	 * Counts live lists by opening and closing a full cursor.
	 */
	public int getNumLists() {
		Cursor cur = this.getListsCursor();
		int cnt = cur.getCount();
		cur.close();
		
		return cnt;
	}
	
	public int getProductGroupByName(String text) {
		return this.getProductGroupByName(_appManager.getDBHelper().getWritableDatabase(), text);
	}
	
	/**
	 * Exact match on name among live entries; returns -1 when nothing matches.
	 */
	private int getProductGroupByName(SQLiteDatabase db, String text) {
		String query = "select group_id from " + UNIQUE_PRODUCT_TABLE_NAME + " where deleted='false' and name=" + DatabaseUtils.sqlEscapeString(text) + ";";
		
		int group = -1;
		
		Cursor cur = db.rawQuery(query, null);
		
		if (cur.getCount() > 0){		
			cur.moveToFirst(); 
			group = cur.getInt(cur.getColumnIndex("group_id"));
		}
		
		cur.close();
		
		return group;
	}
	
	/**
	 * Like addListToSync, but an already registered list has only its name field advanced.
	 */
	protected void updateOrCreateFieldsForSetListName(SQLiteDatabase db, long listId) {
		long syncId = getSyncWrapperIdForEntity(db, listId, "list", false);
		
		if (syncId < 0) {
			syncId = getSyncWrapperIdForEntity(db, listId, "list");
			this.createSyncObjects(db, "name", syncId);
			this.createSyncObjects(db, "deleted", syncId);
			this.createSyncObjects(db, "created_at", syncId);
			
		} else {
			this.updateFieldAndClock(db, "name", syncId);
		}
	}
	
	/**
	 * Returns "" if there is no such list.
	 */
	private String getListNameById(SQLiteDatabase db, long idOriginalList) {
		String query = "select name from " + LIST_TABLE_NAME + " where _id=" + idOriginalList + ";";
		
		String name = "";
		Cursor cur = db.rawQuery(query, null);
		if (cur.getCount() > 0){		
			cur.moveToFirst(); 
			name = cur.getString(cur.getColumnIndex("name"));
		}
		
		cur.close();
		
		return name;
	}
	
	/**
	 * Reads the localized default list name from resources.
	 */
	private String getDefaultListName() {
		String defaultListName = _context.getResources().getString(R.string.default_list_name);
		
		return defaultListName;
	}
	
	/**
	 * Returns -1 when the wrapper has no field of that name, which makes updateFieldAndClock
	 * create one.
	 */
	private long getFieldId(SQLiteDatabase db, String fieldName, long syncId) {
		String query = "select _id from " + FIELD_TABLE_NAME + " where syncWrapperId=" + syncId + " and name=" + DatabaseUtils.sqlEscapeString(fieldName) + ";";
		
		long fieldId = -1;
		Cursor cur = db.rawQuery(query, null);
		if (cur.getCount() > 0){
			cur.moveToFirst(); 

			fieldId = cur.getLong(cur.getColumnIndex("_id"));
		}
		
		cur.close();
		
		return fieldId;
	}
	
	/**
	 * Ignores the deleted flag; the caller must close the cursor.
	 */
	public Cursor getListCursor(long listId) {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		
		String query = "select name from " + LIST_TABLE_NAME + " where _id=" + listId + ";";
		
		return db.rawQuery(query, null);
	}
	
	/**
	 * Falls back to the default name when the id has no row.
	 */
	public String getListName(long listId) {
		String name;
		Cursor cur = this.getListCursor(listId);
		
		if (cur.getCount() == 0) {
			name = this.getDefaultListName();
		} else {
			cur.moveToFirst(); 
			name = cur.getString(cur.getColumnIndex("name"));
		}
		
		cur.close();
		
		return name;
	}
	
	/**
	 * Skips empty names and names equal to the current one, in which case nothing is written and
	 * no update is sent.
	 */
	public void setListName(long listId, String name) {
		Logger.d("DataProxy.setListName", listId, name);
		
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (name.length() > 0 && !name.equals(getListNameById(db, listId))) {
				this.setListName(db, listId, name);
				
				isNeedSync = true;
			}
			
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.setListName exception =", e.toString());
			Logger.d("DataProxy.setListName stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if(isNeedSync) {
			this.onUpdateData();
		}
	}
	
	/**
	 * Writes the name and then creates or updates the list's sync fields.
	 */
	private void setListName(SQLiteDatabase db, long listId, String name) {
		ContentValues values = new ContentValues();
		
		values.put("name", name);
		db.update(LIST_TABLE_NAME, values, "_id=" + listId, null);
		
		this.updateOrCreateFieldsForSetListName(db, listId);
	}
	
	/**
	 * Toggles the purchase state and returns the new value. If the item is missing or deleted, the
	 * lookup throws, the transaction rolls back, false is returned and no update is sent.
	 */
	public boolean purchaseProduct(long id) {
		Logger.d("DataProxy.purchaseProduct", id);
		
		boolean isPurchased = false;
		boolean isNeedSync = false;
				
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (!this.getPurchasedStatusProduct(db, id)) {
				isPurchased = true;
			}
			
			this.changePurchasedInProduct(db, id, isPurchased);
			isNeedSync = true;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.purchaseProduct exception =", e.toString());
			Logger.d("DataProxy.purchaseProduct stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
		
		return isPurchased;		
	}
		
	/**
	 * purchased_date is set only when purchasing; unpurchasing leaves the old date in place, and
	 * it matters only while the item is purchased.
	 */
	private void changePurchasedInProduct(SQLiteDatabase db, long id, boolean isPurchased) {
		ContentValues values = new ContentValues();
		
		values.put("is_purchased", String.valueOf(isPurchased));
				
		if (isPurchased) {
			values.put("purchased_date", _appManager.getTime());
		}
		
		db.update(PRODUCT_TABLE_NAME, values, "_id=" + id, null);
	
		this.updateFieldsForChangePurchasedInProduct(db, id);		
	}
	
	private void updateFieldsForChangePurchasedInProduct(SQLiteDatabase db, long id) {
		long syncId = getSyncWrapperIdForEntity(db, id, "listItem");
		
		this.updateFieldAndClock(db, "is_purchased", syncId);	
	}

	/**
	 * Throws rather than returning a default, so the caller's transaction aborts for a missing or
	 * deleted item.
	 */
	private boolean getPurchasedStatusProduct(SQLiteDatabase db, long id) throws Exception {
		String query = "select is_purchased from " + PRODUCT_TABLE_NAME + " where _id=" + id + " and deleted='false';";
		
		boolean isPurchased;
		Cursor cur = db.rawQuery(query, null);
		
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			isPurchased = Boolean.parseBoolean(cur.getString(cur.getColumnIndex("is_purchased")));
		} else {
			cur.close();
			throw new Exception("product with id=" + id + " doesn't exist");
		}
		
		cur.close();
		
		return isPurchased;	
	}

	
	// это используется для формирования выпадающего списка
	public String[] getProductsForHinter(String like) {
		String[] products;
	
		// An empty prefix or a lone "%" returns an empty array instead of matching every entry.
		if (like.equals("") || like.equals("%")) {
			products = new String[0];
		} else {
			SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
			
			String options = UNIQUE_PRODUCT_TABLE_NAME + ".deleted=" + DatabaseUtils.sqlEscapeString("false");
			// Matches the lower-cased input anywhere in like_name, among live entries only, and
			// returns at most 20, most used first and then by name.
			String where = options + " AND like_name LIKE " + DatabaseUtils.sqlEscapeString("%" + like.toLowerCase() + "%");
	
			String query = "select name, group_id from " + UNIQUE_PRODUCT_TABLE_NAME + 
					" where " + where + 
					" order by use_count DESC, name ASC limit 20;";
					
			Cursor productsCursor = db.rawQuery(query, null);
			
			int cnt = productsCursor.getCount();
			
			products = new String[cnt];
			String product;
			
			for (int i = 0; i < cnt; i++) {				
				productsCursor.moveToPosition(i);
				
				// Each hint is "name:group", e.g. "Milk:3".
				product = productsCursor.getString(productsCursor.getColumnIndex("name")) + ":" + 
						  productsCursor.getInt(productsCursor.getColumnIndex("group_id"));
				
				products[i] = product;
			}
			
			productsCursor.close();
		}
		
		return products;
	}
	
	// добавление продукта к списку покупок
	public void addProducts(String text, long listId, int group) {
		Logger.d("DataProxy.addProducts", text, listId, group);
		
		// Null or empty input returns before any transaction is opened.
		if (text == null || text.length() == 0)
			return;
			
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();		
		boolean isNeedSync = false;
		db.beginTransaction();
		
		try {
			String delimeter = ",";			

			// Commas not between two digits act as separators, while decimal commas become dots.
			// Example: "milk 1,5 l, bread" becomes "milk 1.5 l, bread" and splits into "milk 1.5
			// l" and " bread". Semicolons already in the text also end up as separators.
			String cp = text.replaceAll("(,(?!\\d)|(?<=[^\\d]),)", ";").replace(delimeter, ".").replace(";", ",");
			String[] products = cp.split(delimeter);
			int props = products.length;
			
			for	(String product : products){
				// When several items are entered at once and group is 0, -1 is passed instead.
				this.createProductAndAddToList(db, listId, product.trim(), ((props > 1 && group == 0) ? -1 : group));
			}
			
			isNeedSync = true;
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.addProducts exception =", e.toString());
			Logger.d("DataProxy.addProducts stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
	
	/**
	 * Empty text is skipped, and so is text whose parsed name is empty.
	 */
	private void createProductAndAddToList(SQLiteDatabase db, long listId, String text, int groupFromHinter) {
		if (text == null || text.length() == 0)
			return;
		
		Map<String, String> item = this.parseStringForContentAndCount(text);
		
		String name = item.get("name"); 
		String amount = item.get("amount"); 
		
		long time = _appManager.getTime();
		
		if (!name.equals("")) {
			long uniqueId = getUniqueProductIdByName(db, name);
			
			if (uniqueId < 0) {
				ContentValues values = new ContentValues();
				
				values.put("name", name);
				values.put("like_name", name.toLowerCase());
				// A negative group is stored as 0 for a new entry.
				values.put("group_id", (groupFromHinter < 0) ? 0 : groupFromHinter);
				values.put("deleted", "false");
				values.put("permanent", "false");
				values.put("created_at", time);
		
				uniqueId = this.addUniqueProduct(db, values);
			} else if (groupFromHinter != this.getProductGroupByName(db, name) && groupFromHinter > 0) { 
				this.changeUniqueProductGroup(db, uniqueId, groupFromHinter);
			}
			
			ContentValues values = new ContentValues();
			
			values.put("uniqueItemId", uniqueId);
			values.put("list_id", listId);
			values.put("is_purchased", "false");
			values.put("deleted", "false");
			values.put("created_at", time);
			values.put("amount", amount);
			
			this.addProduct(db, values);
			
			// The amount is reported after the item has been added.
			GA.measurements(amount);
		}
	}
		
	/**
	 * Splits the text into name and amount. With a colon, e.g. "milk:2:l", the first part is the
	 * name and the rest are joined with no separator, giving amount "2l". Without one, the
	 * resource pattern is tried. Text made only of colons gives an empty name and amount.
	 */
	private Map<String, String> parseStringForContentAndCount(String text) {
		String name = "";
		String amount = "";
		
		String[] props = text.split(":");		
		
		if (props.length == 1) {
			String regexp = _context.getResources().getString(R.string.REG_EXP_FOR_COUNT_PARSING);
			Pattern p = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
			
			Matcher m = p.matcher(text);
			
			// When the pattern matches the whole text, the second-to-last group is taken as the
			// amount. Any text after it is appended, and the amount is removed from the text to
			// leave the name. The amount serves as a regex in split and replaceAll.
			if (m.matches()) {				
				amount = m.group(m.groupCount() - 1);
				String[] splittedText = text.split(amount);
				
				if (splittedText.length > 1) {
					amount += splittedText[splittedText.length - 1];
				}
				
				name = text.replaceAll(amount, "");
				
			} else {
				// No match: the whole text is the name; this also strips a trailing colon, e.g.
				// "milk:" gives "milk".
				name = text.replace(":", "");			
			}
		} else if (props.length > 1) {
			name = props[0];
			
			// removeElement drops the first element equal to props[0], which is index 0.
			props = ArrayUtils.removeElement(props, props[0]);			
						
			amount = StringUtils.join(props);
		}
				
		Map<String, String> items = new HashMap<String, String>();
		items.put("name", name.trim());
		items.put("amount", amount.trim());
		
		return items;
	}

	/**
	 * Exact name match that includes deleted entries. As a side effect, a deleted match is revived
	 * and its deleted field marked changed. Returns -1 when nothing matches.
	 */
	protected long getUniqueProductIdByName(SQLiteDatabase db, String name) {
		String query = "select * from " + UNIQUE_PRODUCT_TABLE_NAME + " where name=" + DatabaseUtils.sqlEscapeString(name) + ";";
		
		long id = -1;
		Cursor cur = db.rawQuery(query, null);
		if (cur.getCount() > 0){		
			cur.moveToFirst(); 
			id = cur.getLong(cur.getColumnIndex("_id"));
			
			boolean isDeleted = Boolean.parseBoolean(cur.getString(cur.getColumnIndex("deleted")));
			
			if (isDeleted) {
				this.unMarkUniqueProductAsDeleted(db, id);
			}
		}
				
		cur.close();
		
		return id;
	}
	
	/**
	 * Soft-deletes one item; the update is sent even if the id matched no row.
	 */
	public void markForDeletionProduct(long id) {
		Logger.d("DataProxy.markForDeletionProduct", id);
		
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			this.markForDeletionProduct(db, id);
									
			isNeedSync = true;
			
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.markForDeletionProduct exception =", e.toString());
			Logger.d("DataProxy.markForDeletionProduct stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
	
	private void markForDeletionProduct(SQLiteDatabase db, long id) {
		ContentValues values = new ContentValues();
		values.put("deleted", "true");
			
		db.update(PRODUCT_TABLE_NAME, values, "_id=" + id, null);
		
		this.updateFieldsForMarkedForDeletionProduct(db, id);
	}
	
	/**
	 * Uses the creating lookup, so a wrapper is made if missing and the deleted field is then
	 * created or advanced.
	 */
	protected void updateFieldsForMarkedForDeletionProduct(SQLiteDatabase db, long id) {	
		long syncId = getSyncWrapperIdForEntity(db, id, "listItem");
		
		this.updateFieldAndClock(db, "deleted", syncId);		
	}
	
	/**
	 * Runs the helper's onReset and reloads the base dictionary in one transaction; neither step
	 * writes sync fields here.
	 */
	public void resetData() {
		Logger.d("DataProxy.resetData() run");
		
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			_appManager.getDBHelper().onReset(db);
			addUniqueProductList(db, Config.BASE_UNIQUE_PRODUCT_LIST());
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.resetData exception =", e.toString());
			Logger.d("DataProxy.resetData stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
	}

	// формирует и возвращает курсор доступный для помещения в адаптер списка
	// в зависимости от выбранной вкладки
	// номер вкладки приходит keyPosition
	public Cursor getUniqueListCursor(int keyPosition) {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		
		String options = "";
		String where = UNIQUE_PRODUCT_TABLE_NAME + ".deleted='false'";
		
		// 0 sorts by name, 1 by group and then name, and 2 by use count while keeping only used
		// entries. Only these three values set a sort order.
		switch (keyPosition) {
			case 0:
				options = "like_name ASC";
				
				break;
			case 1:
				options = "group_id DESC, like_name ASC";
				
				break;
			case 2:
				options = "use_count DESC, like_name ASC";
				
				where += " and " + UNIQUE_PRODUCT_TABLE_NAME + ".use_count>0";
				
				break;
		}
		
		String query = "select * from " +
				UNIQUE_PRODUCT_TABLE_NAME + " where " + where + " order by " + options + ";";
		
		return db.rawQuery(query, null);
	}	
	
	/**
	 * Soft-deletes the entry and every item row pointing at it, including rows already deleted and
	 * rows in any list. An update is sent only when such item rows exist.
	 */
	public void markForDeletionUniqueProduct(long id) {
		Logger.d("DataProxy.markForDeletionUniqueProduct", id);
		
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			this.markForDeletionUniqueProduct(db, id);
			
			long productId;
			Cursor cur = this.getProductsWithUniqueIdCursor(db, id);
			
			while (cur.moveToNext()) {
				productId = cur.getLong(cur.getColumnIndex("_id"));				
				this.markForDeletionProduct(db, productId);
			}
			
			// Counted after the loop; the cursor's count does not depend on its position.
			isNeedSync = (cur.getCount() > 0) ? true : false;
			cur.close();
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.markForDeletionUniqueProduct exception =", e.toString());
			Logger.d("DataProxy.markForDeletionUniqueProduct stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
	
	private Cursor getProductsWithUniqueIdCursor(SQLiteDatabase db, long id) {
		String query = "select _id from " + PRODUCT_TABLE_NAME + " where uniqueItemId=" + id + ";";
		
		return db.rawQuery(query, null);	
	}
	
	private void markForDeletionUniqueProduct(SQLiteDatabase db, long id) {
		ContentValues values = new ContentValues();
		values.put("deleted", "true");
			
		db.update(UNIQUE_PRODUCT_TABLE_NAME, values, "_id=" + id, null);		
		
		this.updateFieldsForMarkedForDeletionUniqueProduct(db, id);
	}
	
	/**
	 * The column written is deleted, so the same field updater as for deletion records the
	 * revival.
	 */
	private void unMarkUniqueProductAsDeleted(SQLiteDatabase db, long id) {
		ContentValues values = new ContentValues();
		values.put("deleted", "false");
			
		db.update(UNIQUE_PRODUCT_TABLE_NAME, values, "_id=" + id, null);		
		
		this.updateFieldsForMarkedForDeletionUniqueProduct(db, id);
	}
	
	/**
	 * Wrapper missing: all five fields are created. Otherwise only the deleted field is advanced.
	 */
	protected void updateFieldsForMarkedForDeletionUniqueProduct(SQLiteDatabase db, long id) {
		long syncId = getSyncWrapperIdForEntity(db, id, "uniqueItem", false);
		
		if (syncId < 0) {
			this.createFieldForUniqueProduct(db, id);
		} else {
			this.updateFieldAndClock(db, "deleted", syncId);
		}
	}
	
	/**
	 * Maps dictionary ids to true (add to this list) or false (remove from it). Adding inserts a
	 * new item with an empty amount and reports the name to GA. Removing soft-deletes the live
	 * item of that entry in this list, if one exists.
	 */
	public void changeProductList(long listId, HashMap<Long, Boolean> requestBuffer) {
		Logger.d("DataProxy.changeProductList", listId, requestBuffer.size());
		
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		boolean isNeedSync = false;
		db.beginTransaction();
		
		try {
			long time = _appManager.getTime();
			
			for (Map.Entry<Long, Boolean> entry : requestBuffer.entrySet()) {
				if (entry.getValue()) {
					ContentValues values = new ContentValues();
					values.put("uniqueItemId", entry.getKey());
					values.put("list_id", listId);
					values.put("is_purchased", "false");
					values.put("deleted", "false");
					values.put("created_at", time);
					values.put("amount", "");		
					
					this.addProduct(db, values);
					
					GA.itemsAddDictionary(getUniqueProductNameById(db, entry.getKey()));
					
				} else {
					// Looks only at live items in this list; -1 means there is nothing to remove.
					long productId = this.getProductIdByUniqueIdAndListId(db, listId, entry.getKey());
					
					if (productId > -1) {
						this.markForDeletionProduct(db, productId);
					}
				}
			}

			isNeedSync = true;
			
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.markForDeletionUniqueProduct exception =", e.toString());
			Logger.d("DataProxy.markForDeletionUniqueProduct stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
	
	/**
	 * Returns the first live item in the list that points at the entry, or -1.
	 */
	private long getProductIdByUniqueIdAndListId(SQLiteDatabase db, long listId, Long uniqueId) {
		String query = "select _id from " + 
					   PRODUCT_TABLE_NAME + " where deleted='false' and uniqueItemId=" + uniqueId + " and list_id=" + listId + ";";
		
		long id = -1;
			 
		Cursor cur = db.rawQuery(query, null);

		if (cur.getCount() > 0) {			
			cur.moveToFirst(); 

			id = cur.getInt(cur.getColumnIndex("_id"));
		}
		
		cur.close();
		
		return id;
	}
	
	/**
	 * True when the list has a live item for that entry.
	 */
	public boolean isProductListHasUniqueProduct(long listId, long uniqueId) {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		
		long id = this.getProductIdByUniqueIdAndListId(db, listId, uniqueId);
				
		return (id > -1) ? true : false;
	}

	/**
	 * Moves every field in syncStatusSent to syncStatusNormal; fields still in syncStatusChanged
	 * are left as they are.
	 */
	protected void resetSentFieldsStatuses() {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			String where = "syncStatus=" + DatabaseUtils.sqlEscapeString("syncStatusSent");
						
			ContentValues values = new ContentValues();
			values.put("syncStatus", "syncStatusNormal");
				
			db.update(FIELD_TABLE_NAME, values, where, null);
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.resetSentFieldsStatuses exception =", e.toString());
			Logger.d("DataProxy.resetSentFieldsStatuses stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns "" for an unknown id, like the helper it wraps.
	 */
	public String getProductNameByUniqueId(long id) {
		return getUniqueProductNameById(_appManager.getDBHelper().getWritableDatabase(), id);
	}
	
	// импорт данных из бесплатной версии
	
	public void importDataFromFreeVersion() {
		// An update is broadcast only when the whole import commits.
		Logger.d("DataProxy.importDataFromFreeVersion run");
		
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		Cursor cursor = null;
		db.beginTransaction();
		
		try {
			// Creates an unsynced list, then reads live items through the other package's content
			// providers, and makes the list current once they are copied.
			long id = this.createList(db, false);
						
			final Uri LIST_ITEMS_URI = Uri.parse("content://com.jalvino.bmap.list_items");
			
			cursor = _context.getContentResolver().query(LIST_ITEMS_URI, null, PRODUCT_TABLE_NAME + ".deleted='false'", null, null);
			
			// Returning here skips setTransactionSuccessful, so the finally block rolls back the
			// list created above and no update is sent.
			if (cursor == null) {
				Logger.d("DataProxy.importDataFromFreeVersion cursor is null");

				return;
			}

			// The imported list takes the name of the first live list from the source, or keeps
			// the default name.
			String name = getListNameInLiteVersion();
			if (name != null) { 
				setListName(db, id, name);
			}
			
			long time = _appManager.getTime();
			Map<String, String> item;
			long uniqueId;
			Integer group;
			int uniqueItemIdIndex = cursor.getColumnIndex("uniqueItemId");
			
			while (cursor.moveToNext()) {
				item = getUniqueNameAndGroupOfProductInLiteVersion(cursor.getLong(uniqueItemIdIndex));
				
				if (item == null) {
					continue;
				}
				
				name = item.get("name"); 
				// group_id comes back as a string made by String.valueOf, so it parses back to the
				// same integer.
				group = Integer.valueOf(item.get("group_id"));
				
				if (name != null) {
					uniqueId = this.getUniqueProductIdByName(db, name);
					
					if (uniqueId < 0) {
						ContentValues values = new ContentValues();
						
						values.put("name", name);
						values.put("like_name", name.toLowerCase());
						values.put("group_id", group);
						values.put("deleted", "false");
						values.put("permanent", "false");
						values.put("created_at", time);
				
						uniqueId = this.addUniqueProduct(db, values);
					
					} else {
						this.changeUniqueProductGroup(db, uniqueId, group);
					}
					
					ContentValues values = new ContentValues();
					
					values.put("uniqueItemId", uniqueId);
					values.put("list_id", id);
					values.put("is_purchased", cursor.getString(cursor.getColumnIndex("is_purchased")));
					values.put("deleted", "false");
					values.put("created_at", time);
					values.put("amount", cursor.getString(cursor.getColumnIndex("amount")));		
					
					this.addProduct(db, values);
				}
			}
			
			// The preference is set inside the transaction; it is not undone if the commit later
			// fails.
			_appManager.getPreference().setCurrentListId(id);
		
			isNeedSync = true;
			
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.importDataFromFreeVersion exception =", e.toString());
			Logger.d("DataProxy.importDataFromFreeVersion stackTrace =", e.getStackTrace());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
	
	/**
	 * Fetches one dictionary row by id from the other provider; returns null when there is no such
	 * row, and the import then skips that item.
	 */
	private Map<String, String> getUniqueNameAndGroupOfProductInLiteVersion(long productId) {
		Map<String, String> item = null;
		
		final Uri UNIQUE_ITEMS_URI = Uri.parse("content://com.jalvino.bmap.unique_items");
		
		Uri uri = ContentUris.withAppendedId(UNIQUE_ITEMS_URI, productId);
		
		Cursor cur = _context.getContentResolver().query(uri, null, null, null, null);
		
		if (cur.getCount() > 0) {		
			cur.moveToFirst(); 
			
			String name = cur.getString(cur.getColumnIndex("name"));
			Integer group = cur.getInt(cur.getColumnIndex("group_id"));
			
			item = new HashMap<String, String>();
			item.put("name", name);
			item.put("group_id", String.valueOf(group));
		}
		
		cur.close();
				
		return item;
	}

	/**
	 * Returns the name of the first live list from the other provider, or null if there is none.
	 */
	private String getListNameInLiteVersion() {
		String name = null;
		
		final Uri LISTS_URI = Uri.parse("content://com.jalvino.bmap.lists");
			
		Cursor cur = _context.getContentResolver().query(LISTS_URI, null, "deleted='false'", null, null);

		if (cur.getCount() > 0) {			
			cur.moveToFirst(); 
			
			name = cur.getString(cur.getColumnIndex("name"));
		}
		
		cur.close();
		
		return name;
	}
	
	/**
	 * Clears the item's changed flag in its own transaction; no sync field is touched.
	 */
	private void unmarkProductAsChanged(long id) {
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			String where = "_id=" + id;
			
			ContentValues values = new ContentValues();
			values.put("changed", "false");
				
			db.update(PRODUCT_TABLE_NAME, values, where, null);
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.unmarkProductAsChanged exception =", e.toString());
			Logger.d("DataProxy.unmarkProductAsChanged stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
	}

	// костыль для более красивой работы раскрашивания измененных товаров и их последущего возврата в обычное состояние
	// в принципе для обычной ситуации "апдейта" товаров в списке работает - тупо отлавливаю и, если замечу изменение,
	// выставляю всем изменениям таймер - 3 секунды, а потом всем уберу

	public void setProductUnchangedAfterDelay(final long id) {
		// new Handler() binds to the calling thread's Looper, so the delayed work runs on that
		// thread.
		if (_productUnchangeHandler == null) {
			_productUnchangeHandler = new Handler();
		}
		
		final Handler handler = _productUnchangeHandler;
		
		// A worker thread adds the id once and schedules one run 3000 ms later. Calling again for
		// an id still in the list schedules nothing.
		Thread th = new Thread() {
		    public void run() {
		    	try {
		    		if (!_changedProducts.contains(id)) {
			    		_changedProducts.add(id);
			    		
		    			handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Nulling the field makes the next call build a new handler, while
								// this run keeps its own reference.
								_productUnchangeHandler = null;
								
								synchronized (_changedProducts) {
									for (long productId : _changedProducts) {
										unmarkProductAsChanged(productId);
									}
									// Every id in the list is unmarked, but only this call's id is
									// removed; the others stay and are unmarked again by later
									// runs. The broadcast then asks the current adapter to
									// refresh.
									_changedProducts.remove(id);
								}
								
								Intent _intent = new Intent();				
								_intent.setAction("com.jalvino.android.bmp.intent.action.UPDATE_CURRENT_ADAPTER");		            	
								_context.sendBroadcast(_intent);
							}
						}, 3000L);
		    		}
		    	} catch (Exception e) {
		    		Logger.d("DataProxy.setProductUnchangedAfterDelay exception =", e.toString());
		    		Logger.d("DataProxy.setProductUnchangedAfterDelay stackTrace =", e.getStackTrace());
				}
		    }
		};
		th.start();
	}
	
	/**
	 * Soft-deletes every purchased live item of the list; an update is sent only if there was at
	 * least one.
	 */
	public void clearPurchasedProductsInList(long listId) {
		boolean isNeedSync = false;
		SQLiteDatabase db = _appManager.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		
		try {
			Cursor cur = this.getProductsCursor(db, listId, true);

			long id;
			
			while (cur.moveToNext()) {
				id = cur.getLong(cur.getColumnIndex("_id"));
				
				this.markForDeletionProduct(db, id);
			}
			
			isNeedSync = (cur.getCount() > 0) ? true : false;
			cur.close();
						
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger.d("DataProxy.clearPurchasedProductsInList exception =", e.toString());
			Logger.d("DataProxy.clearPurchasedProductsInList stackTrace =", e.getStackTrace());
		} finally {
			db.endTransaction();
		}
		
		if (isNeedSync) {
			this.onUpdateData();
		}
	}
}
