/*
 * Keeps a local SQLite store in step with a sync server by exchanging JSON, tracking each synced
 * field with its own per-device sequence counters. Server entities are tied to local rows through
 * the syncWrappers table (server idx plus entity type mapped to a local row id), with one row per
 * field in fields and one row per device counter in clocks. parseToDB merges a server response
 * into the store, marking a field syncStatusChanged whenever the local copy must go back to the
 * server. getSyncString then collects every field whose status is not syncStatusNormal, together
 * with any errors saved in preferences, into the outgoing request and marks those fields
 * syncStatusSent. annihilateOldEntities purges rows whose deleted field last changed more than 90
 * days ago, and addAllListsToSync hands every list to DataProxy.
 */
package com.jalvino.android.bmp.database;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.android.bmp.managers.SharedDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Syncer {

	//TABLE NAMES
	private static final String LIST_ITEMS = "listItems";
	private static final String LISTS = "lists";
	//END TABLE NAMES
	
	//SYNC WRAPPER COLUMNS
	private static final String SYNC_WRAPPER_ENTITY_ID = "idx";
	private static final String SYNC_WRAPPER_ENTITY_TYPE = "entityType";
	private static final String FIELDS = "fields";
	//END SYNC WRAPPER COLUMNS
	
	//FIELD CLASS
	private static final String FIELD_CHANGED_AT = "changed_at";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_VALUE = "value";
	//END FIELD CLASS
	
	//CLOCKS
	private static final String CLOCKS = "clocks";
	//END CLOCKS
	
	private static final String ERROR_TAG_DESCRIPTION = "description";
	private static final String ERROR_TAG_ENTITIES = "entities";
	
	/**
	 * Two-bit merge results: bit 0 means the local clocks are ahead somewhere and bit 1 means the
	 * server clocks are ahead somewhere, so OR-ing both gives 3, CLOCKS_CONFLICT.
	 */
	private static final int CLOCKS_SAME = Integer.parseInt("00", 2);
	private static final int CLOCKS_INNER_MORE_RELEVANT = Integer.parseInt("01", 2);
	private static final int CLOCKS_OUTER_MORE_RELEVANT = Integer.parseInt("10", 2);
	private static final int CLOCKS_CONFLICT = Integer.parseInt("11", 2);

    /**
     * parseToDB treats a body equal to this constant exactly like an empty one and returns before
     * opening a transaction.
     */
    public static final String RESPONSE_FOR_LOGOUT = "[]";
	
	public static void parseToDB(String json) {
		// Both checks need a non-null string, since calling length() on null throws before the
		// transaction begins.
		if (json.length() == 0 || json.equals(RESPONSE_FOR_LOGOUT)) {
			return;
		}
		Logger.d("Syncer.parseToDB() start");
		AppManager instance = AppManager.instance;
		SQLiteDatabase db = instance.getDBHelper().getWritableDatabase();
		// All writes for the whole response share one transaction, so an exception from any entity
		// rolls back every change made so far.
		db.beginTransaction();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject root = new JSONObject(tokener);
			// Server time arrives as seconds in a double and is stored in milliseconds, so 1.5
			// becomes 1500; it and the revision are saved to preferences, which the transaction
			// rollback does not undo.
			long serverTime = convertTimeToLong(root.getDouble("time"));
			int revision = root.getInt("revision");
			SharedDataManager dataManager = instance.getPreference();
			dataManager.setTimeDelta(serverTime);
			dataManager.setRevision(revision);
			// When the response carries errors, only the log is written and the transaction is
			// never marked successful, so nothing reaches the database.
			if (root.has("errors")) {
				Logger.d("Syncer.parseToDB() error=", root.getJSONArray("errors").toString());
			} else {
				JSONArray entities = root.getJSONArray("entities");
				ArrayList<JSONObject> listItemEntities = new ArrayList<JSONObject>();
				// getBoolean throws when "force" is missing, and the catch below then records a
				// whole-response failure.
				boolean force = root.getBoolean("force");
				if (force) {
					DataProxy.getInstance().resetData();
				}
				DataProxy.getInstance().resetSentFieldsStatuses();
				Logger.d("Syncer.parseToDB() num entities=", entities.length());
				for (int idx = 0; idx < entities.length(); ++idx) {
					JSONObject entity = entities.getJSONObject(idx);
					String entityType = entity.getString("entity_type");
					//lists and unique products are parsed first, list items afterwards, because list items refer to them
					if (entityType.equals("list") || entityType.equals("uniqueItem")) {
						// Entity types other than the three known ones are skipped without any
						// error entry.
						parseEntity(db, entity, force);
					} else if (entityType.equals("listItem")) {
						listItemEntities.add(entity);
					}
				}
				for (JSONObject entity : listItemEntities) {
					parseEntity(db, entity, force);
				} 
				// Runs only after every entity is applied, so it sees the full set of lists,
				// including ones just created from the server.
				changeDefaultList(db);
				Intent changeSyncStatusIntent = new Intent();
				changeSyncStatusIntent.setAction("com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE");
				instance.getContext().sendBroadcast(changeSyncStatusIntent);
				instance.onUpdateData(false);
				// Marked successful after the broadcast and the onUpdateData call, so an exception
				// from either one still rolls the database back.
				db.setTransactionSuccessful();
				Logger.d("Syncer.parseToDB() finish");
			}
		} catch (Exception e) {
			Logger.d("Syncer.parseToDB exception =", e.toString());
			Logger.d("Syncer.parseToDB stackTrace =", e.getStackTrace());
			e.printStackTrace();
			// Passing true instead of an entity object makes saveError set the entities tag to
			// true, marking the whole response as failed.
			saveError(e.toString(), true);
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Finds or creates the local row behind one server entity, then applies its fields. A
	 * uniqueItem's server id doubles as its product name, so an existing product with that name is
	 * reused before a blank row is inserted. Any new row gets a sync wrapper at once, so later
	 * fields and clocks hang off that wrapper id.
	 */
	private static void parseEntity(SQLiteDatabase db, JSONObject entity, boolean force) throws Exception {
		String entityType = entity.getString("entity_type");
		String entityIdx = entity.getString("id");
		//here idx is for searching syncWrapper and entityIdx is for creating entity in case of absence
		long syncWrapperId = getSyncWrapperIdForEntityIdx(db, entityIdx, entityType);
		long entityId = -1;
		if (syncWrapperId < 0) {
			if (entityType.equals("uniqueItem")) {
				entityId = DataProxy.getInstance().getUniqueProductIdByName(db, entityIdx);
			}
			if (entityId < 0) {//no local entity yet, so create an empty one for the server entity
				entityId = createNonDataEntity(db, entityType, entityIdx);
			}
			syncWrapperId = createSyncWrapper(db, entityIdx, entityId, entityType);
		} else {
			entityId = getEntityIdBySyncWrapperId(db, syncWrapperId);
		}
		JSONArray fieldEntities = entity.getJSONArray(FIELDS);
		if (fieldEntities.length() == 0) {
			// An entity that arrives with no fields leaves its row unchanged and is added to the
			// saved error entities for the next request.
			JSONObject object = getErrorEntityObject(entity, "", "fields are absent");
			saveError("", object);
		} else {
			ContentValues contentValues = parseFields(db, syncWrapperId, fieldEntities);
			// Only list items get the "changed" column, and only when a non-forced sync actually
			// brought values to write.
			if (!force && contentValues.size() > 0 && entityType.equals("listItem")) {
				contentValues.put("changed", "true");
			}
			updateEntity(db, entityId, getTableName(entityType), contentValues);
		}
	}
	
	/**
	 * Maps an entity type to its table; any unknown type yields an empty string.
	 */
	private static String getTableName(String entityType) {
		String table = "";
		if (entityType.equals("list")) {
			table = LISTS;
		} else if (entityType.equals("uniqueItem")) {
			table = "uniqueItems";
		} else if (entityType.equals("listItem")) {
			table = LIST_ITEMS;
		}
		return table;
	}


	/**
	 * For each incoming field, finds or creates its fields row, merges its clocks, and uses the
	 * merge result to decide whether the server value goes into the returned column values. A new
	 * field row starts with syncStatusNormal and the server's changed_at. The returned values are
	 * later written to the entity row in a single update.
	 */
	private static ContentValues parseFields(SQLiteDatabase db, long syncWrapperId, JSONArray fields) throws Exception {
		ContentValues result = new ContentValues();
		for (int idx = 0; idx < fields.length(); ++idx) {
			JSONObject fieldEntity = fields.getJSONObject(idx);
			String fieldName = fieldEntity.getString(FIELD_NAME);
			long fieldId = getFieldIdByName(db, fieldName, syncWrapperId);
			if (fieldId < 0) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("name", fieldName);
				contentValues.put("syncStatus", "syncStatusNormal");
				contentValues.put("changed_at", convertTimeToLong(fieldEntity.getDouble(FIELD_CHANGED_AT)));
				contentValues.put("syncWrapperId", syncWrapperId);
				fieldId = DataProxy.getInstance().createField(db, contentValues);
			}
			JSONObject clocks = fieldEntity.getJSONObject(CLOCKS);
			int clocksStatus = mergeClocks(db, clocks, fieldId);
			if (clocksStatus == CLOCKS_SAME) {
				//nothing changed
			} else if (clocksStatus == CLOCKS_INNER_MORE_RELEVANT) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("syncStatus", "syncStatusChanged");
				updateField(db, fieldId, contentValues);
			} else if (clocksStatus == CLOCKS_OUTER_MORE_RELEVANT) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(FIELD_CHANGED_AT, convertTimeToLong(fieldEntity.getDouble(FIELD_CHANGED_AT)));
				contentValues.put("syncStatus", "syncStatusNormal");
				updateField(db, fieldId, contentValues);
				putIntoValue(db, result, fieldEntity, fieldName);
			} else if (clocksStatus == CLOCKS_CONFLICT) {
				long changedAtInner = getChangedAtField(db, fieldId);
				long changedAtOutside = convertTimeToLong(fieldEntity.getDouble(FIELD_CHANGED_AT));
				ContentValues contentValues = new ContentValues();
				contentValues.put("syncStatus", "syncStatusChanged");
				if (changedAtOutside > changedAtInner) {
					contentValues.put(FIELD_CHANGED_AT, changedAtOutside);
					putIntoValue(db, result, fieldEntity, fieldName);
				}
				updateField(db, fieldId, contentValues);
			} else {
				// mergeClocks only ORs the two single-bit flags into zero, so its result is always
				// between 0 and 3 and this branch does not run.
				throw new IllegalArgumentException("Unknown merge status: " + clocksStatus);
			}
		}
		return result;
	}


	/**
	 * Turns one server field into local column values. A title becomes the id of the product with
	 * that name, a list_id becomes the local row id of the list with that server idx (or -1 when
	 * no such list wrapper exists), and created_at is converted from seconds to milliseconds. Any
	 * other field is stored as its string form.
	 */
	private static void putIntoValue(SQLiteDatabase db, ContentValues result, JSONObject fieldEntity, String fieldName) throws JSONException {
		if (fieldName.equals("title")) {
			result.put("uniqueItemId", DataProxy.getInstance().getUniqueProductIdByName(db, fieldEntity.getString(FIELD_VALUE)));
		} else if (fieldName.equals("list_id")) {
			result.put(fieldName, getListIdByIdx(db, fieldEntity.getString(FIELD_VALUE)));
		} else if (fieldName.equals("created_at")) {//field created_at comes as a float value in seconds
			result.put(fieldName, convertTimeToLong(fieldEntity.getDouble(FIELD_VALUE)));
		} else {
			result.put(fieldName, fieldEntity.getString(FIELD_VALUE));
		}
	}


	/**
	 * Accumulates sync errors in preferences as one JSON object with a description and an entities
	 * tag, for getSyncString to send and then clear. A description is only written while the
	 * stored one is missing, empty or "null", so the first error's description is kept.
	 */
	private static void saveError(String description, Object entity) {
		SharedDataManager manager = AppManager.instance.getPreference();
		String previousErrorString = manager.getErrors();
		JSONObject previousErrorJSON;
		try {
			try {
				previousErrorJSON = new JSONObject(previousErrorString);
			} catch (JSONException e) {//errors string is empty so it can't be parsed to jsonobject, so there are not errors so we need to create empty jsonobject
				previousErrorJSON = new JSONObject();
			}
			String previousDescription = "null";
			try {
				previousDescription = previousErrorJSON.getString(ERROR_TAG_DESCRIPTION);
			} catch (JSONException e) {

			}
			if (previousDescription.equals("null") || previousDescription.equals("")) {
				previousErrorJSON.put(ERROR_TAG_DESCRIPTION, description);
			}
			JSONArray array;
			try {
				array = previousErrorJSON.getJSONArray(ERROR_TAG_ENTITIES);
			} catch (JSONException e) {//errors array tag is absent
				array = new JSONArray();
			}
			// Boolean true (autoboxed) stands for a whole-response failure. It becomes
			// entities=true only while no entity errors are listed; with entities already listed
			// the flag is dropped. A later entity object replaces a stored true, because
			// getJSONArray throws on it and a fresh array is started.
			if (array.length() == 0 && entity.equals(true)) {//a failure of the whole response is reported as entities=true
				previousErrorJSON.put(ERROR_TAG_ENTITIES, true);
			} else {
				if (!entity.equals(true)) {
					array.put(entity);//adding fail error entity object
					previousErrorJSON.put(ERROR_TAG_ENTITIES, array);
				}
			}
		} catch (Exception e) {
			Logger.d("Syncer.saveError() exception =", e);
			Logger.d("Syncer.parseToDB stackTrace =", e.getStackTrace());
			return;
		}
		manager.setErrors(previousErrorJSON.toString());
	}


	/**
	 * After merging, more than one list means any list without a sync wrapper is deleted, so rows
	 * known only locally go away. With no lists at all, one is created. Exactly one list is left
	 * alone.
	 */
	private static void changeDefaultList(SQLiteDatabase db) {
		Cursor cursor = DataProxy.getInstance().getListsCursor(db);
		if (cursor.getCount() > 1) { //if there are several list, so we need to delete default list
			try {
				while(cursor.moveToNext()) {
					long listId = cursor.getLong(cursor.getColumnIndex("_id"));
					if (DataProxy.getInstance().getSyncWrapperIdForEntity(db, listId, "list", false) == -1) {
						removeEntity(db, LISTS, listId);
					}
				}
			} catch (Exception e) { }
		} else if (cursor.getCount() == 0) {
			DataProxy.getInstance().createList(db, true);
		}
		cursor.close();
	}


	/**
	 * Builds the error entry for one bad entity; a missing entity_type or id is only logged,
	 * leaving a partly filled object.
	 */
	private static JSONObject getErrorEntityObject(JSONObject errorEntity, String field, String message) {
		JSONObject object = new JSONObject();
		try {
			object.put("entityType", errorEntity.getString("entity_type"));
			object.put("entity_id", errorEntity.getString("id"));
			object.put("field", field);
			object.put("message", message);
		} catch (JSONException e) {
			Logger.d("Syncer.getErrorEntityObject() exception =", e);
		}
		return object;
	}


	/**
	 * Returns the first wrapper id matching both server idx and type, or -1 when none exists.
	 * sqlEscapeString quotes both values for the raw SQL.
	 */
	private static long getSyncWrapperIdForEntityIdx(SQLiteDatabase db, String entityId, String entityType) {
		long id = -1;
		String entityIdString = DatabaseUtils.sqlEscapeString(entityId);
		String entityTypeString = DatabaseUtils.sqlEscapeString(entityType);
		String query = "select _id from syncWrappers where " + SYNC_WRAPPER_ENTITY_ID + "=" + entityIdString + " and " + SYNC_WRAPPER_ENTITY_TYPE + "=" +entityTypeString + ";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return id;
	}
	
	
	/**
	 * Inserts a placeholder row that parseEntity fills in straight after through updateEntity. A
	 * uniqueItem is keyed by name, so it gets its server idx as name plus a lowercased like_name.
	 * Lists and list items get an empty deleted value, and list items also get the current time as
	 * purchased_date.
	 */
	private static long createNonDataEntity(SQLiteDatabase db, String entityType, String entityIdx) {
		ContentValues contentValues = new ContentValues();
		String tableName;
		if (entityType.equals("list")) {
			tableName = LISTS;
			contentValues.put("deleted", "");
		} else if (entityType.equals("uniqueItem")) {
			tableName = "uniqueItems";
			contentValues.put("name", entityIdx);
			contentValues.put("like_name", entityIdx.toLowerCase());
		} else {
			tableName = LIST_ITEMS;
			contentValues.put("deleted", "");
			contentValues.put("purchased_date", AppManager.instance.getTime());
		}
		return db.insert(tableName, null, contentValues);
	}
	
	
	private static long createSyncWrapper(SQLiteDatabase db, String entityIdx, long entityId, String entityType) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(SYNC_WRAPPER_ENTITY_ID, entityIdx);
		contentValues.put("entityId", entityId);
		contentValues.put(SYNC_WRAPPER_ENTITY_TYPE, entityType);
		return db.insert("syncWrappers", null, contentValues);//insert return negative value if data insertion faults
	}


	/**
	 * Translates a list's server idx into its local row id through syncWrappers, giving -1 while
	 * that list is unknown locally.
	 */
	private static long getListIdByIdx(SQLiteDatabase db, String entityId) {
		long listId = -1;
		String entityIdString = DatabaseUtils.sqlEscapeString(entityId);
		String query = "select entityId from syncWrappers where " + SYNC_WRAPPER_ENTITY_ID + "=" + entityIdString + " and " + SYNC_WRAPPER_ENTITY_TYPE + "=" + DatabaseUtils.sqlEscapeString("list") + ";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			listId = cursor.getLong(cursor.getColumnIndex("entityId"));
		}
		cursor.close();
		return listId;
	}
	
	
	/**
	 * Skips empty values because SQLiteDatabase.update rejects an empty ContentValues, which would
	 * abort the whole sync transaction.
	 */
	private static void updateEntity(SQLiteDatabase db, long entityId, String tableName, ContentValues contentValues) {
		if (contentValues.size() > 0) {
			db.update(tableName, contentValues, "_id=" + entityId, null);
		}
	}

	
	/**
	 * Returns the local row id stored in the wrapper, or -1 when the wrapper row is missing.
	 */
	private static long getEntityIdBySyncWrapperId(SQLiteDatabase db, long syncWrapperId) {
		long entityId = -1;
		Cursor cursor = getSyncWrapperCursor(db, syncWrapperId);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			entityId = cursor.getLong(cursor.getColumnIndex("entityId"));
		}
		cursor.close();
		return entityId;
	}


	/**
	 * A field is identified by name within its wrapper, so each entity has at most one row per
	 * field name as long as rows are only added here.
	 */
	private static long getFieldIdByName(SQLiteDatabase db, String fieldName, long syncWrapperId) {
		long id = -1;
		String query = "select _id from fields where syncWrapperId=" + syncWrapperId + " and name=" + DatabaseUtils.sqlEscapeString(fieldName) + ";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return id;
	}


	private static void updateField(SQLiteDatabase db, long fieldId, ContentValues contentValues) {
		db.update("fields", contentValues, "_id=" + fieldId, null);
	}
	
	
	//this will merge all clocks and will return summary merge clocks status
	private static int mergeClocks(SQLiteDatabase db, JSONObject clocks, long fieldId) throws Exception {
		// Compares the server's device counters with the stored ones for a field, raising stored
		// counters to server values but never lowering them. Example: local {A:3, B:2} and server
		// {A:5, C:1} give A updated to 5 (outer), B missing on the server (inner), and C inserted
		// (outer), so the result is 3, a conflict.
		int clocksState = CLOCKS_SAME;
		HashMap<String, Integer> externalClocks = new HashMap<String, Integer>();
		for (int idx = 0; idx < clocks.names().length(); ++idx) {
			String key = clocks.names().getString(idx);
			Integer value = clocks.getInt(key);
			// Zero counters from the server are dropped before comparing, so they count neither as
			// newer nor as new devices.
			if (value != 0) {//if value equals zero, so it is just noise data and it is need to skip it
				externalClocks.put(key, value);//parsing jsonobject to map for further use for updating and removing entries
			}
		}
		Cursor cursor = getClockCursor(db, fieldId);
		int deviceIdIndex = cursor.getColumnIndex("deviceId");
		int sequenceIndex = cursor.getColumnIndex("sequence");
		int clockIdIndex = cursor.getColumnIndex("_id");
		try {
			while(cursor.moveToNext()) {
				// Stored zero counters are skipped, so a device the server does not list only
				// pushes toward inner when its count is non-zero.
				if (cursor.getInt(sequenceIndex) == 0) {//if value equal zero, so it is just noise data and it is need to skip it
					continue;
				}
				String deviceId = cursor.getString(deviceIdIndex);
				int sequence = cursor.getInt(sequenceIndex);
				if (externalClocks.containsKey(deviceId)) {
					// Removing each matched device leaves the map holding only devices that have
					// no local clock row.
					int externalClockValue = externalClocks.remove(deviceId);// removed entries are handled, the rest are new
					if (externalClockValue > sequence) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("sequence", externalClockValue);
						updateClock(db, cursor.getLong(clockIdIndex), contentValues);
						clocksState |= CLOCKS_OUTER_MORE_RELEVANT;//outer param is more relevant than inner param
					} else if (externalClockValue < sequence) {
						clocksState |= CLOCKS_INNER_MORE_RELEVANT;
					}
				} else {// no entry for this device id in request
					clocksState |= CLOCKS_INNER_MORE_RELEVANT;
				}
			}
		} finally {
			cursor.close();
		}
		// Devices only the server knows get new clock rows and make the server side count as more
		// relevant.
		if (externalClocks.size() > 0) //it is need to insert new clock entries
		{
			clocksState |= CLOCKS_OUTER_MORE_RELEVANT;
			for (Map.Entry<String, Integer> entry : externalClocks.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("fieldId", fieldId);
				values.put("deviceId", entry.getKey());
				values.put("sequence", entry.getValue());
				DataProxy.getInstance().createClock(db, values);
			}
		}
		return clocksState;
	}


	private static void updateClock(SQLiteDatabase db, long id, ContentValues contentValues) {
		db.update("clocks", contentValues, "_id=" + id, null);
	}
	
	
	/**
	 * Returns the stored changed_at in milliseconds, or -1 when the field row is missing.
	 */
	private static long getChangedAtField(SQLiteDatabase db, long fieldId) {
		long changedAt = -1;
		String query = "select changed_at from fields where _id=" + fieldId + ";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			changedAt = cursor.getLong(cursor.getColumnIndex("changed_at"));
		}
		cursor.close();
		return changedAt;
	}


	/**
	 * Seconds to milliseconds, truncating the rest: 1.2345 becomes 1234.
	 */
	private static long convertTimeToLong(double time) {
		return (long) (1000 * time);
	}


	/**
	 * Builds the outgoing request from every wrapper that has unsent fields, plus the revision,
	 * client id, an optional quiet flag and any saved errors. The fields it includes are marked
	 * syncStatusSent inside one transaction, so after a failure those statuses roll back while
	 * whatever JSON was built so far is still returned.
	 */
	public static String getSyncString(boolean quietMode) {
		AppManager instance = AppManager.instance;
		SQLiteDatabase db = instance.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		JSONObject result = new JSONObject();
		JSONArray array = new JSONArray();//array of entities which need to sync
		try {
			Cursor cursor = getSyncWrappersCursor(db);
			try {
				while(cursor.moveToNext()) {
					JSONObject processingEntity = getEntityObject(db, cursor);
					if (processingEntity != null) {
						Logger.d("Syncer.getSyncString() entity=", processingEntity);
						array.put(processingEntity);
					}
				}
				result.put("entities", array);
				SharedDataManager dataManager = instance.getPreference();
				result.put("revision", dataManager.getRevision());
				result.put("client_id", dataManager.getDeviceId());
				if (quietMode) {
					result.put("quiet", true);
				}
				String errors = dataManager.getErrors();
				if (!errors.equals("")) {
					Logger.d("Syncer.getSyncString() add error =", errors);
					result.put("error", new JSONObject(errors));
					// Saved errors are cleared in preferences as soon as they are attached, so
					// each error goes out in only one request.
					dataManager.setErrors("");
				}
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.d("Syncer.getSyncString exception =", e.toString());
			Logger.d("Syncer.getSyncString stackTrace =", e.getStackTrace());
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result.toString();
	}


	private static Cursor getSyncWrappersCursor(SQLiteDatabase db) {
		String query = "select * from syncWrappers";
		return db.rawQuery(query, null);
	}


	/**
	 * Returns null for a wrapper with nothing to send, which getSyncString leaves out of the
	 * entities array.
	 */
	private static JSONObject getEntityObject(SQLiteDatabase db, Cursor cursor) throws JSONException {
		long syncWrapperId =  cursor.getLong(cursor.getColumnIndex("_id"));
		JSONArray changedFields = getChangedFields(db, syncWrapperId);
		JSONObject entity = null;
		if (changedFields != null) {
			entity = new JSONObject();
			entity.put("id", cursor.getString(cursor.getColumnIndex(SYNC_WRAPPER_ENTITY_ID)));
			entity.put("entity_type", cursor.getString(cursor.getColumnIndex(SYNC_WRAPPER_ENTITY_TYPE)));
			entity.put(FIELDS, changedFields);
		}
		return entity;
	}


	private static JSONArray getChangedFields(SQLiteDatabase db, long syncWrapperId) throws JSONException {
		JSONArray array = new JSONArray();
		Cursor cursor = getNonNormalSyncStatusFieldsCursor(db, syncWrapperId);
		if (cursor.getCount() == 0) {
			//no changed fields, so this entity doesn't need to be sent
			cursor.close();
			return null;
		}
		try {
			while(cursor.moveToNext()){
				JSONObject field = getChangedField(db, cursor);
				array.put(field);
			}
		} finally {
			cursor.close();
		}
		return array;
	}

	
	/**
	 * Selects every status other than syncStatusNormal, so both syncStatusChanged and
	 * syncStatusSent fields are sent again.
	 */
	private static Cursor getNonNormalSyncStatusFieldsCursor(SQLiteDatabase db, long syncWrapperId) {
		String query = "select * from fields where syncWrapperId=" + syncWrapperId + " and syncStatus!=" + DatabaseUtils.sqlEscapeString("syncStatusNormal") + ";";
		return db.rawQuery(query, null);
	}


	/**
	 * Serialises one field with its current local value, changed_at in seconds and all its clocks,
	 * then marks it sent. deleted, is_purchased and permanent go out as booleans, and created_at
	 * and last_use are converted from milliseconds to seconds. list_id, amount, empty values and
	 * anything that is not all digits stay strings, while "42" goes out as the number 42.
	 */
	private static JSONObject getChangedField(SQLiteDatabase db, Cursor cursor) throws JSONException {
		JSONObject changedField = new JSONObject();
		long fieldId = cursor.getLong(cursor.getColumnIndex("_id"));
		String fieldName = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
		long syncWrapperId = cursor.getLong(cursor.getColumnIndex("syncWrapperId"));
		changedField.put(FIELD_NAME, fieldName);
		String fieldValue = getFieldValue(db, fieldName, syncWrapperId);
		//a list_id field without value is not sent
		if (fieldName.equals("list_id") && fieldValue == null) {
			changedField = null;
		} else {
			if (fieldName.equals("deleted") || fieldName.equals("is_purchased") || fieldName.equals("permanent")) {
				changedField.put(FIELD_VALUE, Boolean.valueOf(fieldValue));
			} else  if (fieldName.equals("created_at") || fieldName.equals("last_use")) {//stored in milliseconds, sent in seconds
				if (!fieldValue.equals("")) {
					changedField.put(FIELD_VALUE, getFormattedDouble(Long.valueOf(fieldValue)));
				}
			} else if (fieldName.equals("list_id") || fieldName.equals("amount") || fieldValue.length() <= 0 || !fieldValue.matches("\\d*")) {
				changedField.put(FIELD_VALUE, fieldValue);
			} else {
				changedField.put(FIELD_VALUE, Long.valueOf(fieldValue));
			}
			changedField.put(FIELD_CHANGED_AT, getFormattedDouble(cursor.getLong(cursor.getColumnIndex(FIELD_CHANGED_AT))));	
			changedField.put(CLOCKS, getClocks(db, fieldId));
			setFieldSyncStatus(db, fieldId, "syncStatusSent");
		}
		return changedField;
	}

	
	/**
	 * Milliseconds to seconds as a double: 1500 becomes 1.5.
	 */
	private static double getFormattedDouble(Long value) {
		return value.doubleValue() / 1000;
	}


	private static void setFieldSyncStatus(SQLiteDatabase db, long fieldId, String status) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("syncStatus", status);
		db.update("fields", contentValues, "_id=" + fieldId, null);
	}
	
	
	/**
	 * Reads the current local value of a field through its wrapper, which is assumed to exist
	 * because the cursor is read without a count check. It returns an empty string when the entity
	 * row is gone. title is resolved to the product name, and list_id to the list's server idx.
	 */
	private static String getFieldValue(SQLiteDatabase db, String fieldName, long syncWrapperId) {
		Cursor cursor = getSyncWrapperCursor(db, syncWrapperId);
		cursor.moveToFirst();
		long entityId = cursor.getLong(cursor.getColumnIndex("entityId"));
		String entityType = cursor.getString(cursor.getColumnIndex(SYNC_WRAPPER_ENTITY_TYPE));
		cursor.close();
		String entityTypeTableName;
		if (entityType.equals("list")) {
			entityTypeTableName = LISTS;
		} else if (entityType.equals("uniqueItem")) {
			entityTypeTableName = "uniqueItems";
		} else {
			entityTypeTableName = LIST_ITEMS;
		}
		cursor = getEntityCursor(db, entityTypeTableName, entityId);
		if (cursor.getCount() == 0){
			cursor.close();
			return "";
		}
		cursor.moveToFirst();
		String value;
		if (fieldName.equals("title")) {
			value = DataProxy.getInstance().getUniqueProductNameById(db, cursor.getLong(cursor.getColumnIndex("uniqueItemId")));
		} else if (fieldName.equals("list_id")) {
			value = getEntityIdxEntityId(db, cursor.getLong(cursor.getColumnIndex(fieldName)), "list");
		} else if (fieldName.equals("last_use") || fieldName.equals("created_at")) {
			value =  String.valueOf(cursor.getLong(cursor.getColumnIndex(fieldName)));
		} else {
			value = cursor.getString(cursor.getColumnIndex(fieldName));
		}
		cursor.close();
		return value;
	}
	
	
	/**
	 * Reverse of getListIdByIdx, mapping a local row id back to its server idx, or an empty string
	 * when no wrapper matches.
	 */
	private static String getEntityIdxEntityId(SQLiteDatabase db, long entityId, String entityType) {
		String idx = "";
		String query = "select idx from syncWrappers where entityId=" + entityId + " and entityType=" + DatabaseUtils.sqlEscapeString(entityType) + ";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			idx = cursor.getString(cursor.getColumnIndex("idx"));
		}
		cursor.close();
		return idx;
	}


	private static Cursor getSyncWrapperCursor(SQLiteDatabase db, long syncWrapperId) {
		String query = "select * from syncWrappers where _id=" + syncWrapperId + ";";
		return db.rawQuery(query, null);
	}


	private static Cursor getEntityCursor(SQLiteDatabase db, String tableName, long entityId) {
		String query = "select * from " + tableName + " where _id=" + entityId + ";";
		return db.rawQuery(query, null);
	}


	/**
	 * Sends every stored counter for the field, including zero ones that mergeClocks skips on the
	 * way in.
	 */
	private static JSONObject getClocks(SQLiteDatabase db, long fieldId) throws JSONException {
		JSONObject result = new JSONObject();
		Cursor cursor = getClockCursor(db, fieldId);
		int deviceIdIndex = cursor.getColumnIndex("deviceId");
		int sequenceIndex = cursor.getColumnIndex("sequence");
		try {
			while(cursor.moveToNext()) {
				result.put(cursor.getString(deviceIdIndex), cursor.getInt(sequenceIndex));
			}
		} finally {
			cursor.close();
		}
		return result;
	}


	private static Cursor getClockCursor(SQLiteDatabase db, long fieldId) {
		String query = "select * from clocks where fieldId=" + fieldId + ";";
		return db.rawQuery(query, null);
	}


	/**
	 * Passes every list to DataProxy.addListToSync in one transaction, so a failure on any list
	 * rolls back all of them.
	 */
	public static void addAllListsToSync() {
		SQLiteDatabase db = AppManager.instance.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = DataProxy.getInstance().getListsCursor();
			int listIdIndex = cursor.getColumnIndex("_id");
			try {
				while(cursor.moveToNext()) {
					long listId = cursor.getLong(listIdIndex);
					DataProxy.getInstance().addListToSync(db, listId);
				}
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.d("Syncer.addAllListsToSync exception =", e.toString());
			Logger.d("Syncer.addAllListsToSync stackTrace =", e.getStackTrace());
		}
		finally {
			db.endTransaction();
		}
	}


	/**
	 * Each fields row named deleted with an old changed_at leads to its wrapper; the whole purge
	 * is one transaction, so one failure keeps every row.
	 */
	public static void annihilateOldEntities() {
		SQLiteDatabase db = AppManager.instance.getDBHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = getOldFieldsCursor(db);
			try {
				while(cursor.moveToNext()) {
					removeMarkedOfDeletionEntity(db, cursor.getLong(cursor.getColumnIndex("syncWrapperId")));
				}
			} finally{
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.d("Syncer.annihilateOldEntities exception =", e.toString());
			Logger.d("Syncer.annihilateOldEntities stackTrace =", e.getStackTrace());
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}


	private static Cursor getOldFieldsCursor(SQLiteDatabase db) {
		// 90 days is 7,776,000,000 ms, more than an int holds; the 90L keeps the product in long
		// arithmetic instead of overflowing.
		long expiredTime = AppManager.instance.getTime() - 90L * 24 * 60 * 60 * 1000;//around 3 months
		String query = "select * from fields where name='deleted' and changed_at < " + expiredTime + ";";
		return db.rawQuery(query, null);
	}


	/**
	 * Removes an entity and all its sync data only if its deleted column reads true. Clock rows
	 * are found through the field ids, so they have to be deleted before the fields themselves. A
	 * wrapper that is already gone is skipped.
	 */
	private static void removeMarkedOfDeletionEntity(SQLiteDatabase db, long syncWrapperId) {
		Cursor cursor = getSyncWrapperCursor(db, syncWrapperId);
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		cursor.moveToFirst();
		long entityId = cursor.getLong(cursor.getColumnIndex("entityId"));
		String entityType = cursor.getString(cursor.getColumnIndex(SYNC_WRAPPER_ENTITY_TYPE));
		cursor.close();
		String entityTypeTableName;
		if (entityType.equals("list")) {
			entityTypeTableName = LISTS;
		} else if (entityType.equals("uniqueItem")) {
			entityTypeTableName = "uniqueItems";
		} else {
			entityTypeTableName = LIST_ITEMS;
		}
		boolean isDeleted = getEntityIsDeleted(db, entityId, entityTypeTableName);
		if (isDeleted) {
			removeEntity(db, entityTypeTableName, entityId);
			removeSyncWrapper(db, syncWrapperId);
			cursor = getFieldsCursor(db, syncWrapperId);
			try {
				while(cursor.moveToNext()) {
					removeClocks(db, cursor.getLong(cursor.getColumnIndex("_id")));
				}
			} finally {
				cursor.close();
			}
			removeFields(db, syncWrapperId);
		}
	}
	
	
	private static void removeClocks(SQLiteDatabase db, long fieldId) {
		String where = "fieldId=" + fieldId;
		db.delete("clocks", where, null);
	}
	
	
	private static void removeFields(SQLiteDatabase db, long syncWrapperId) {
		String where = "syncWrapperId=" + syncWrapperId;
		db.delete("fields", where, null);
	}


	private static Cursor getFieldsCursor(SQLiteDatabase db, long syncWrapperId) {
		String query = "select _id from fields where syncWrapperId=" + syncWrapperId + ";";
		return db.rawQuery(query, null);
	}


	private static void removeSyncWrapper(SQLiteDatabase db, long syncWrapperId) {
		String where = "_id=" + syncWrapperId;
		db.delete("syncWrappers", where, null);
	}
	
	
	private static void removeEntity(SQLiteDatabase db, String tableName, long entityId) {
		String where = "_id=" + entityId;
		db.delete(tableName, where, null);
	}


	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so the empty deleted value of
	 * placeholder rows, a null, or a missing row all count as not deleted.
	 */
	private static boolean getEntityIsDeleted(SQLiteDatabase db, long entityId, String tableName) {
		boolean isDeleted = false;
		Cursor cursor = getEntityCursor(db, tableName, entityId);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			isDeleted = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("deleted")));
		}
		cursor.close();
		return isDeleted;
	}
}
