/*
 * Maintenance helpers for the local ActiveAndroid database: removing the default and soft-deleted
 * entities, creating a sample list, exporting and importing lists as JSON, repairing field records
 * named in a sync error reply, and migrating data in update. cleanData, fixFields, importNewList,
 * reset and update each run their writes in one ActiveAndroid transaction. The transaction is
 * marked successful only after every step has finished, so an exception leaves it to roll back.
 * update needs the previous and current database versions. It does work only when the legacy
 * syncWrappers table exists, and it applies each step whose threshold is above oldVersion. A
 * successful importNewList posts a NeedSyncPutEvent.
 */
package com.jalvino.android.bmp.db;

import org.greenrobot.eventbus.EventBus;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import com.jalvino.android.bmp.events.NeedSyncPutEvent;

import com.jalvino.android.bmp.log.Logger;

import app.core.RevisionManager;
import app.core.SharedData;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.db.tables.TClock;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.utils.SQLBuilder;

import java.util.List;

public class DB {

    /**
     * Removes the default list and then every soft-deleted unique, list and product in one
     * transaction. There is no catch, so an exception rolls back both steps and reaches the
     * caller.
     */
    public static void cleanData() {

        ActiveAndroid.beginTransaction();
        try {
            TList.removeDefaultList();
            removeDeletedEntities();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * For each list flagged as deleted, resets the marked state of the products that belong to
     * that list's idx. This runs outside a transaction.
     */
    public static void clearDeletedLists() {
        List<TList> deletedLists = TList.getAllDeleted();
        for (TList deletedList : deletedLists)
            TProduct.resetMarked(deletedList.idx);
    }

    /**
     * Creates the default-type list from a localized name and fills it from a localized product
     * string. It then marks the last two products as purchased and returns the new list's idx.
     * None of this is wrapped in a transaction.
     */
    public static String createSampleList(Context context) {

        TList list = TList.createList(context.getString(R.string.lno_default_name), TList.LIST_TYPE_DEFAULT, "", false);

        TProduct.addProducts(context.getString(R.string.lno_default_product_list), list, -1, null);
        TProduct.purchaseTwoLastProducts(list.idx);

        return list.idx;
    }

    /**
     * Checks field records for unique entities first, then lists, then products.
     */
    private static void deleteAbsentEntityFields() {

        deleteAbsentEntityFields(Entity.TYPE_UNIQUE);
        deleteAbsentEntityFields(Entity.TYPE_LIST);
        deleteAbsentEntityFields(Entity.TYPE_PRODUCT);
    }

    /**
     * Collects each distinct entity idx that has field rows of the given type. It removes all
     * fields of any idx that has no entity of that type. For example, field rows for list "a" with
     * no list "a" stored lead to every field of "a" being removed.
     */
    private static void deleteAbsentEntityFields(int type) {

        SQLBuilder qb = new SQLBuilder()
                .select()
                .distinct(DBFieldName.ENTITY)
                .from(TableName.FIELD)
                .where().eq(DBFieldName.TYPE, type)
                .end();

        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(qb.toString(), null);
        // A null cursor means there is nothing to scan, so the method returns.
        if (cursor == null)
            return;

        Logger.d("DB.deleteAbsentEntityFields() count =", cursor.getCount());

        while (cursor.moveToNext()) {

            String idx = cursor.getString(0);
            Logger.d("DB.deleteAbsentEntityFields() idx/type =", idx, type);

            Entity entity = Entity.getByIdx(idx, type);
            if (entity == null) {

                Logger.d("DB.deleteAbsentEntityFields() remove");

                TField.removeByEntity(idx);
            }
        }

        cursor.close();
    }

    /**
     * Looks the id up as a unique, then as a list, then as a product, and stops at the first
     * match. It fetches that entity's field by name, and creates the field when the entity exists
     * but the field does not.
     */
    private static void fixField(String entityId, String fieldName) {

        Entity entity = Entity.getByIdx(entityId, Entity.TYPE_UNIQUE);
        TField tField = entity != null ? TField.get(fieldName, entity) : null;

        if (entity == null) {

            entity = Entity.getByIdx(entityId, Entity.TYPE_LIST);
            tField = entity != null ? TField.get(fieldName, entity) : null;
        }

        if (entity == null) {

            entity = Entity.getByIdx(entityId, Entity.TYPE_PRODUCT);
            tField = entity != null ? TField.get(fieldName, entity) : null;
        }

        // No entity of any type has this id, so every field recorded for the id is removed.
        if (entity == null)
            TField.removeByEntity(entityId);

        if (tField == null)
            TField.createField(fieldName, entity);
    }

    /**
     * Expects an "errors" array whose objects carry entity_id and field_name, and repairs each
     * pair inside one transaction.
     */
    public static void fixFields(JsonObject jsonObject) {

        // This line runs before the try block, so a missing or non-array errors value throws to
        // the caller instead of being logged.
        JsonArray errorsRoot = jsonObject.get(RQFieldName.ERRORS).asArray();

        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < errorsRoot.size(); i++) {

                JsonObject errObj = errorsRoot.get(i).asObject();

                String entityId = errObj.get(RQFieldName.ENTITY_ID).asString();
                String fieldName = errObj.get(RQFieldName.FIELD_NAME).asString();

                fixField(entityId, fieldName);
            }
            ActiveAndroid.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.e("[sync] DB.fixFields exception =", e);
            e.printStackTrace();

        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Builds a one-element array in the shape that importNewList reads: name, active true, and
     * type plus sourceUrl only for recipe lists. The items array gives each product's unique name,
     * its amount and the group of its TUnique.
     */
    public static JsonArray getListForLink(TList list) {

        JsonObject object = new JsonObject();
        object.set(RQFieldName.NAME, list.name);
        object.set(RQFieldName.ACTIVE, true);
        if (list.listType.equals(TList.LIST_TYPE_RECIPE)) {
            object.set(RQFieldName.TYPE, list.listType);
            object.set(RQFieldName.SOURCE_URL_LINK, list.sourceUrl);
        }

        List<TProduct> listItems = TProduct.get(list, false);

        JsonArray itemArr = new JsonArray();
        for (TProduct listItem : listItems) {

            JsonObject itemObj = new JsonObject()
                    .add(RQFieldName.NAME, listItem.unique)
                    .add(RQFieldName.AMOUNT, listItem.amount)
                    .add(RQFieldName.GROUP, TUnique.get(listItem.unique).group);
            itemArr.add(itemObj);
        }
        object.add(RQFieldName.ITEMS, itemArr);

        JsonArray result = new JsonArray();
        result.add(object);

        return result;
    }

    /**
     * Searches sqlite_master for a table named syncWrappers and returns true when at least one row
     * matches. update uses this as its gate.
     */
    private static boolean hasOldTables() {

        SQLBuilder qb = new SQLBuilder()
                .select("name")
                .from("sqlite_master")
                .where().eq("type", "table")
                .and().eq("name", "syncWrappers")
                .end();

        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(qb.toString(), null);
        if (cursor == null)
            return false;

        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }

    /**
     * Returns null when the root has no "lists" key. Otherwise it creates one list per entry,
     * using an empty name, the default type and an empty source URL for any missing key. Items
     * whose name is blank after trimming are skipped.
     */
    public static TList importNewList(JsonObject root) {

        if (!root.names().contains(RQFieldName.LISTS))
            return null;

        Logger.d("[link] DB.importNewList() start");

        boolean addData = false;
        TList activeList = null;

        ActiveAndroid.beginTransaction();
        try {

            JsonArray lists = root.get(RQFieldName.LISTS).asArray();

            for (int i = 0; i < lists.size(); i++) {

                JsonObject listObj = lists.get(i).asObject();

                // The true argument differs from createSampleList, which passes false.
                TList list = TList.createList(
                        listObj.names().contains(RQFieldName.NAME) ? listObj.get(RQFieldName.NAME).asString() : "",
                        listObj.names().contains(RQFieldName.TYPE) ? listObj.get(RQFieldName.TYPE).asString() : TList.LIST_TYPE_DEFAULT,
                        listObj.names().contains(RQFieldName.SOURCE_URL_LINK) ? listObj.get(RQFieldName.SOURCE_URL_LINK).asString() : "",
                        true
                );

                if (listObj.names().contains(RQFieldName.ITEMS)) {
                    JsonArray items = listObj.get(RQFieldName.ITEMS).asArray();

                    for (int j = 0; j < items.size(); j++) {

                        JsonObject itemObj = items.get(j).asObject();

                        String unique = itemObj.get(RQFieldName.NAME).asString().trim();
                        if (unique.isEmpty())
                            continue;

                        // A missing group becomes -1. The product is created with the
                        // unique addUnique returns, not the raw input.
                        int group = itemObj.names().contains(RQFieldName.GROUP) ? itemObj.get(RQFieldName.GROUP).asInt() : -1;
                        TUnique tUnique = TUnique.addUnique(unique, group, false, true);

                        String amount = itemObj.names().contains(RQFieldName.AMOUNT) ? itemObj.get(RQFieldName.AMOUNT).asString() : "";

                        TProduct.createProduct(list, tUnique, amount, null);
                    }
                }

                // The first list starts as the active one, and any later list that has an "active"
                // key replaces it whatever the key's value. With three lists where only the second
                // has the key, the second is returned; if none has it, the first is returned.
                if (i == 0 || listObj.names().contains(RQFieldName.ACTIVE))
                    activeList = list;

                addData = true;
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("[link] DB.importNewList() error =", e);
            addData = false;
            activeList = null;

        } finally {
            ActiveAndroid.endTransaction();
        }

        Logger.d("[link] DB.importNewList() stop");

        // The event is posted after the transaction has ended and only when at least one list was
        // imported. An empty lists array returns null and posts nothing.
        if (addData)
            EventBus.getDefault().post(new NeedSyncPutEvent());

        return activeList;
    }

    /**
     * Removes soft-deleted rows from the unique, list and product tables, in that order.
     */
    private static void removeDeletedEntities() {

        TUnique.removeDeleted();
        TList.removeDeleted();
        TProduct.removeDeleted();
    }

    /**
     * Deletes every row from all six tables and recreates the basic uniques in the same
     * transaction. If any step throws, the previous data is kept.
     */
    public static void reset() {

        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(TUnique.class).execute();
            new Delete().from(TList.class).execute();
            new Delete().from(TProduct.class).execute();
            new Delete().from(TClock.class).execute();
            new Delete().from(TField.class).execute();
            new Delete().from(TEmail.class).execute();

            TUnique.createBasic();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void update(int oldVersion, int newVersion) {

        Logger.d("DB.update() oldVersion =", oldVersion, "newVersion =", newVersion);

        if (oldVersion == newVersion)
            return;

        // Without the legacy table the method returns before the new version is stored and before
        // the last-app-version check.
        if (!hasOldTables())
            return;

        // The version is stored before the transaction, so it stays set even if a migration step
        // throws.
        SharedData.setDbVersion(newVersion);

        ActiveAndroid.beginTransaction();
        try {
            // The steps are cumulative. For example, oldVersion 20151000 runs all three blocks in
            // order, while 20161005 runs only the last block.
            if (oldVersion < 20151223)
                updateNullProducts();

            if (oldVersion < 20161003) {

                updateListColor();

                RevisionManager.updateRevisions();
            }

            if (oldVersion < 20161111) {
                // Missing uniques are created before orphaned fields are removed, so both steps
                // see the repaired unique table.
                updateAbsentUniques();
                deleteAbsentEntityFields();
            }
            ActiveAndroid.setTransactionSuccessful();

        } finally {
            ActiveAndroid.endTransaction();
        }

        // для нулевых версий/билдов
        if (SharedData.getLastAppVersion() == 0) {
            SharedData.setLastAppVersion(64);
            SharedData.setLastAppVersionStr("2.0.14");
        }
    }

    /**
     * Ensures that every distinct unique name referenced by a product exists in the unique table,
     * creating any missing one with the arguments 0 and 1.
     */
    private static void updateAbsentUniques() {

        SQLBuilder qb = new SQLBuilder()
                .select()
                .distinct(DBFieldName.UNIQUE)
                .from(TableName.PRODUCT)
                .end();

        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(qb.toString(), null);
        if (cursor == null)
            return;

        int addCount = 0;
        while (cursor.moveToNext()) {

            String unique = cursor.getString(0);

            try {
                if (TUnique.get(unique) == null) {

                    TUnique.createUnique(unique, 0, 1);
                    addCount++;
                }
            } catch (Exception e) {

                Logger.d("DB.updateAbsentUniques() unique is error =", unique);

                // drop products whose unique is missing
                qb.clear().delete().from(TableName.PRODUCT).where().isNull(DBFieldName.UNIQUE).end();
                ActiveAndroid.getDatabase().execSQL(qb.toString());
            }
        }
        cursor.close();

        Logger.d("DB.updateAbsentUniques() absent uniques count =", addCount);
    }

    /**
     * Scans lists, including deleted ones, and gives each list whose colorIndex is -1 the next
     * index from SharedData, saving it at once.
     */
    private static void updateListColor() {

        List<TList> allWithDeleted = TList.getAllWithDeleted();
        for (TList tList : allWithDeleted)
            if (tList.colorIndex == -1) {
                tList.colorIndex = SharedData.nextColorIndex();
                tList.save();
            }
    }

    /**
     * For each product with a null unique, recovers the name from the legacy tables. It joins
     * syncWrappers to listItems to uniqueItems on the product's idx, limited to listItem entries.
     */
    private static void updateNullProducts() {

        SQLiteDatabase db = ActiveAndroid.getDatabase();

        List<TProduct> productsList = new Select().from(TProduct.class).where(DBFieldName.UNIQUE + " is null").execute();
        Logger.d("DB.updateNullProducts() count =", productsList.size());

        SQLBuilder qb = new SQLBuilder();

        for (TProduct product : productsList) {

            Logger.d("DB.updateNullProducts() product =", product.idx);

            // look up the unique name in the old-format tables
            qb.clear().select("u." + DBFieldName.NAME)
                    .from("syncWrappers as s")
                    .leftJoin("listItems as p").on("s.entityId", "p." + DBFieldName._ID)
                    .leftJoin("uniqueItems as u").on("p.uniqueItemId", "u." + DBFieldName._ID)
                    .where().eq("s." + DBFieldName.IDX, product.idx)
                    .and().eq("s.entityType", "listItem")
                    .end();

            Cursor cursor = db.rawQuery(qb.toString(), null);
            // With no matching wrapper row the product is left unchanged.
            if (!cursor.moveToFirst()) {
                cursor.close();
                continue;
            }

            // Because the joins are left joins, a row can be returned with a null name, and the
            // product is then saved with a null unique.
            product.unique = cursor.getString(0);
            product.save();

            Logger.d("DB.updateNullProducts() unique =", product.unique);

            cursor.close();
        }
    }
}
