package com.jalvino.android.bmp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.db.tables.TClock;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.events.NeedSyncPutEvent;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.RevisionManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.utils.SQLBuilder;
import com.jalvino.bmap.R;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Static helpers for bulk work on the local ActiveAndroid database: link import and export, reset,
 * schema upgrades and repair of sync fields. Multi-step writes run in one transaction, so a throw
 * commits none of them.
 */
public class DB {

    /**
     * Removes the default list and every row flagged deleted in one transaction. If any step
     * throws, nothing is committed.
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
     * Builds the share payload for one list: a one-element array whose object holds name,
     * active=true and items. Type and source URL are added only for recipe lists.
     */
    public static JsonArray getListForLink(TList list) {
        JsonArray lists = new JsonArray();

        JsonObject jsonList = new JsonObject();
        jsonList.set(RQFieldName.NAME, list.name);
        jsonList.set(RQFieldName.ACTIVE, true);
        if (list.listType.equals(TList.LIST_TYPE_RECIPE)) {
            jsonList.set(RQFieldName.TYPE, list.listType);
            jsonList.set(RQFieldName.SOURCE_URL_LINK, list.sourceUrl);
        }

        JsonArray items = new JsonArray();

        // The second argument is false here. Each item's group is read from the TUnique row found
        // by the item's unique name.
        for (TProduct item : TProduct.get(list, false)) {
            items.add(
                    new JsonObject().add(RQFieldName.NAME, item.unique)
                            .add(RQFieldName.AMOUNT, item.amount)
                            .add(RQFieldName.GROUP, TUnique.get(item.unique).group)
            );
        }

        jsonList.add(RQFieldName.ITEMS, items);
        lists.add(jsonList);

        return lists;
    }

    /**
     * True only when sqlite_master lists a table named syncWrappers, the legacy table that
     * updateNullProducts joins on.
     */
    private static boolean hasOldTables() {
        SQLBuilder sql = new SQLBuilder().select(DBFieldName.NAME)
                        .from("sqlite_master")
                        .where().eq(DBFieldName.TYPE, "table")
                        .and().eq(DBFieldName.NAME, "syncWrappers")
                        .end();
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Cursor c = db.rawQuery(sql.toString(), null);

        // A null cursor counts as no legacy tables.
        if (c == null) {
            return false;
        }
        boolean has = c.getCount() > 0;
        c.close();

        return has;
    }

    /**
     * Imports the lists of a link payload. Returns null when there is no "lists" key or the array
     * is empty. Otherwise it returns the list to open.
     */
    public static TList importNewList(JsonObject jsonData) {
        if (!jsonData.names().contains(RQFieldName.LISTS)) {
            return null;
        }

        Logger.trace("[link] DB.importNewList() start");
        TList defaultList = null;
        boolean changed = false;

        ActiveAndroid.beginTransaction();
        try {
            JsonArray lists = jsonData.get(RQFieldName.LISTS).asArray();

            for (int i = 0; i < lists.size(); i++) {
                JsonObject jsonList = lists.get(i).asObject();

                // A missing name or source URL becomes an empty string. A missing type becomes the
                // default list type.
                TList currentList = TList.createList(
                        jsonList.names().contains(RQFieldName.NAME)
                                ? jsonList.get(RQFieldName.NAME).asString()
                                : "",
                        jsonList.names().contains(RQFieldName.TYPE)
                                ? jsonList.get(RQFieldName.TYPE).asString()
                                : TList.LIST_TYPE_DEFAULT,
                        jsonList.names().contains(RQFieldName.SOURCE_URL_LINK)
                                ? jsonList.get(RQFieldName.SOURCE_URL_LINK).asString()
                                : "",
                        true
                );

                if (jsonList.names().contains(RQFieldName.ITEMS)) {
                    JsonArray jsonItems = jsonList.get(RQFieldName.ITEMS).asArray();

                    for (int j = 0; j < jsonItems.size(); j++) {
                        JsonObject jsonItem = jsonItems.get(j).asObject();

                        // Every item must carry a name. Blank or whitespace-only names are
                        // skipped. A missing group becomes -1 and a missing amount an empty
                        // string.
                        String name = jsonItem.get(RQFieldName.NAME).asString().trim();
                        if (!name.isEmpty()) {
                            String unique = TUnique.addUnique(name,
                                    jsonItem.names().contains(RQFieldName.GROUP)
                                            ? jsonItem.get(RQFieldName.GROUP).asInt()
                                            : -1,
                                    false,
                                    true
                            );

                            TProduct.createProduct(currentList, unique,
                                    jsonItem.names().contains(RQFieldName.AMOUNT)
                                            ? jsonItem.get(RQFieldName.AMOUNT).asString()
                                            : "",
                                    null
                            );
                        }
                    }
                }

                // Only the presence of "active" counts, not its value. Example: for [A,
                // B{active:false}, C] the result is B.
                if (i == 0 || jsonList.names().contains(RQFieldName.ACTIVE)) {
                    defaultList = currentList;
                }

                changed = true;
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.traceException("[link] DB.importNewList() error =", e);
            changed = false;
        } finally {
            ActiveAndroid.endTransaction();
        }

        Logger.trace("[link] DB.importNewList() stop");
        // Posted after endTransaction, so listeners see committed rows.
        if (changed) {
            EventBus.getDefault().post(new NeedSyncPutEvent());
        }

        return defaultList;
    }

    private static void removeDeletedEntities() {
        TUnique.removeDeleted();
        TList.removeDeleted();
        TProduct.removeDeleted();
    }

    /**
     * Empties all six model tables and reseeds the basic uniques in one transaction. If a delete
     * or the reseed throws, every deletion rolls back.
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

    /**
     * Migration blocks are cumulative and run in ascending threshold order. Example: oldVersion
     * 20151001 runs all three blocks. Nothing runs when the versions match or syncWrappers is
     * absent.
     */
    public static void update(int oldVersion, int newVersion) {
        Logger.trace("DB.update() oldVersion =", oldVersion, "newVersion =", newVersion);
        if (oldVersion == newVersion) {
            return;
        }
        if (!hasOldTables()) {
            return;
        }

        // The new version is stored before the migration transaction runs, so it stays stored if
        // that transaction rolls back.
        SharedData.setDBNewVersion(newVersion);

        ActiveAndroid.beginTransaction();
        try {

            if (oldVersion < 20151223) {
                updateNullProducts();
            }

            if (oldVersion < 20161003) {
                updateListColor();

                RevisionManager.updateRevisions();
            }

            if (oldVersion < 20161111) {
                updateAbsentUniques();

                deleteAbsentEntityFields();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Seeds the last app version only when none was stored.
        if (SharedData.getLastAppVersion() == 0) {
            SharedData.setLastAppVersion(64);
            SharedData.setLastAppVersionStr("2.0.14");
        }
    }

    /**
     * Добавляем отсутствующие записи uniques для товаров из таблицы products_20151223.
     * При ошибке удаляем товары без unique_product.
     */
    private static void updateAbsentUniques() {
        SQLBuilder sql = new SQLBuilder()
                .select()
                .distinct("unique_product")
                .from(TableName.PRODUCT)
                .end();
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Cursor res = db.rawQuery(sql.toString(), null);
        if (res == null) {
            return;
        }
        int count = 0;

        while (res.moveToNext()) {
            String unique = res.getString(0);

            try {
                // When this throws, every product row with a NULL unique_product is deleted. The
                // loop then goes on, and count leaves out the failed value.
                if (TUnique.get(unique) == null) {
                    TUnique.createUnique(unique, 0, 1);
                    count++;
                }
            } catch (Exception e) {
                Logger.trace("DB.updateAbsentUniques() unique is error =", unique);
                sql.clear().delete().from(TableName.PRODUCT).where().isNull("unique_product").end();
                db.execSQL(sql.toString());
            }
        }
        res.close();
        Logger.trace("DB.updateAbsentUniques() absent uniques count =", count);
    }

    /**
     * Gives every list still at colorIndex -1, deleted ones included, a new color index from
     * SharedData.
     */
    private static void updateListColor() {
        List<TList> items = TList.getAllWithDeleted();
        for (TList item : items) {
            if (item.colorIndex == -1) {
                item.colorIndex = SharedData.getNewListColorIndex();
                item.save();
            }
        }
    }

    /**
     * Восстанавливаем в товарах продуктов поле unique
     */
    private static void updateNullProducts() {
        // Each NULL unique is recovered by joining syncWrappers to listItems to uniqueItems on the
        // product's idx, for entityType 'listItem'. A missing legacy item or unique yields NULL
        // through the left joins.
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<TProduct> items = new Select().from(TProduct.class)
                .where(DBFieldName.UNIQUE + " is null")
                .execute();

        SQLBuilder sql = new SQLBuilder();
        Logger.trace("DB.updateNullProducts() count =", items.size());
        for (TProduct item : items) {
            Logger.trace("DB.updateNullProducts() product =", item.idx);
            sql.clear()
                    .select("u.name")
                    .from("syncWrappers as s")
                    .leftJoin("listItems as p").on("s.entityId", "p._id")
                    .leftJoin("uniqueItems as u").on("p.uniqueItemId", "u._id")
                    .where()
                    .eq("s.idx", item.idx)
                    .and().eq("s.entityType", "listItem")
                    .end();

            Cursor res = db.rawQuery(sql.toString(), null);
            res.moveToFirst();
            item.unique = res.getString(0);
            item.save();
            Logger.trace("DB.updateNullProducts() unique =", item.unique);
            res.close();
        }
    }

    private static void deleteAbsentEntityFields() {
        deleteAbsentEntityFields(Entity.TYPE_UNIQUE);
        deleteAbsentEntityFields(Entity.TYPE_LIST);
        deleteAbsentEntityFields(Entity.TYPE_PRODUCT);
    }

    /**
     * Removes TField rows of this entity type whose entity idx has no matching row in the model
     * table.
     */
    private static void deleteAbsentEntityFields(int type) {
        SQLBuilder sql = new SQLBuilder()
                .select()
                .distinct(DBFieldName.ENTITY)
                .from(TableName.FIELD)
                .where()
                .eq(DBFieldName.TYPE, type)
                .end();
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Cursor res = db.rawQuery(sql.toString(), null);
        if (res == null) {
            return;
        }
        Logger.trace("DB.deleteAbsentEntityFields() count =", res.getCount());
        while (res.moveToNext()) {
            String idx = res.getString(0);
            Logger.trace("DB.deleteAbsentEntityFields() idx/type =", idx, type);
            Entity e = Entity.getByIdx(idx, type);
            if (e == null) {
                Logger.trace("DB.deleteAbsentEntityFields() remove");
                TField.removeByEntity(idx);
            }
        }
        res.close();
    }

    /**
     * Calls resetMarked for the products of each deleted list. The lists themselves are kept.
     */
    public static void clearDeletedLists() {
        List<TList> lists = TList.getAllDeleted();
        for (TList list : lists) {
            TProduct.resetMarked(list.idx);
        }
    }

    /**
     * Tries the idx as a unique, then a list, then a product, and uses the first hit. When none
     * matches, the fields of that idx are removed and createField still runs with a null entity.
     */
    private static void fixField(String entityId, String fieldName) {
        TField field = null;
        Entity entity = Entity.getByIdx(entityId, Entity.TYPE_UNIQUE);
        if (entity != null) {
            field = TField.get(fieldName, entity);
        } else {
            entity = Entity.getByIdx(entityId, Entity.TYPE_LIST);
            if (entity != null) {
                field = TField.get(fieldName, entity);
            } else {
                entity = Entity.getByIdx(entityId, Entity.TYPE_PRODUCT);
                if (entity != null) {
                    field = TField.get(fieldName, entity);
                } else {
                    TField.removeByEntity(entityId);
                }
            }
        }
        if (field == null) {
            TField.createField(fieldName, entity);
        }
    }

    /**
     * Handles a server "errors" array of {entity_id, field_name}. Any exception rolls back every
     * repair and is only logged.
     */
    public static void fixFields(JsonObject jsonObject) {
        JsonArray errors = jsonObject.get(RQFieldName.ERRORS).asArray();

        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < errors.size(); i++) {
                JsonObject error = errors.get(i).asObject();
                String entityId = error.get(RQFieldName.ENTITY_ID).asString();
                String fieldName = error.get(RQFieldName.FIELD_NAME).asString();
                fixField(entityId, fieldName);
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.traceException("[sync] DB.fixFields exception =", e);
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Builds the sample list from string resources, passes it to purchaseTwoLastProducts and
     * returns its idx.
     */
    public static String createSampleList(Context context) {
        TList list = TList.createList(
                context.getString(R.string.sample_list_name),
                TList.LIST_TYPE_DEFAULT,
                "",
                false
        );
        TProduct.addProducts(
                context.getString(R.string.sample_list_products),
                list,
                -1,
                null
        );

        TProduct.purchaseTwoLastProducts(list.idx);
        return list.idx;
    }

}
