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
 * Static helpers over the whole local store through ActiveAndroid: cleanup, repair after sync
 * errors, import and export of lists by link, and upgrades from the old schema.
 */
public class DB {

    /**
     * Removes service lists and every row marked deleted in one transaction, so either all of it
     * is applied or none of it is.
     */
    public static void cleanData() {
        ActiveAndroid.beginTransaction();

        try {
            // удаляем служебные списки
            TList.removeDefaultList();

            // удаляем отмеченные для удаления
            removeDeletedEntities();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Only clears the marked flag on products that belong to lists marked deleted. The lists
     * themselves stay where they are.
     */
    public static void clearDeletedLists() {
        List<TList> lists = TList.getAllDeleted();
        for (TList list : lists) {
            TProduct.resetMarked(list.idx);
        }
    }

    /**
     * Builds the sample list from localized resources and returns its idx. Its two last products
     * come out already purchased.
     */
    public static String createSampleList(Context context) {
        TList list = TList.createList(context.getString(R.string.sample_list_name), TList.LIST_TYPE_DEFAULT, "", false);
        TProduct.addProducts(context.getString(R.string.sample_list_products), list, -1, null);
        TProduct.purchaseTwoLastProducts(list.idx);
        return list.idx;
    }

    /**
     * Drops field rows whose entity no longer exists. Each pass reads and checks only its own
     * type.
     */
    private static void deleteAbsentEntityFields() {
        deleteAbsentEntityFields(Entity.TYPE_UNIQUE);
        deleteAbsentEntityFields(Entity.TYPE_LIST);
        deleteAbsentEntityFields(Entity.TYPE_PRODUCT);
    }

    private static void deleteAbsentEntityFields(int type) {
        SQLBuilder sqlBuilder = new SQLBuilder();

        String sql = sqlBuilder.select().distinct(DBFieldName.ENTITY).from(TableName.FIELD).where().eq(DBFieldName.TYPE, type).end().toString();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, null);
        // A null cursor is treated as nothing to clean.
        if (cursor == null) {
            return;
        }
        Logger.trace("DB.deleteAbsentEntityFields() count =", cursor.getCount());

        while (cursor.moveToNext()) {
            String idx = cursor.getString(0);
            Logger.trace("DB.deleteAbsentEntityFields() idx/type =", idx, type);

            // removeByEntity gets only the id, not the type.
            Entity entity = Entity.getByIdx(idx, type);
            if (entity == null) {
                Logger.trace("DB.deleteAbsentEntityFields() remove");
                TField.removeByEntity(idx);
            }
        }

        cursor.close();
    }

    /**
     * Repairs one field reported by the server. The id is looked up as a unique, then as a list,
     * then as a product, and the field is created when it is missing.
     */
    private static void fixField(String entityId, String name) {
        Entity entity;
        TField field = null;

        // пытаемся найти запись в таблице uniques
        entity = Entity.getByIdx(entityId, Entity.TYPE_UNIQUE);
        if (entity != null) {
            field = TField.get(name, entity);
        } else {
            // пытаемся найти запись в таблице lists
            entity = Entity.getByIdx(entityId, Entity.TYPE_LIST);
            if (entity != null) {
                field = TField.get(name, entity);
            } else {
                // пытаемся найти запись в таблице products
                entity = Entity.getByIdx(entityId, Entity.TYPE_PRODUCT);
                if (entity != null) {
                    field = TField.get(name, entity);
                } else {
                    // поле, для которого нет сущности никакой - удаляем
                    TField.removeByEntity(entityId);
                }
            }
        }

        if (field == null) {
            TField.createField(name, entity);
        }
    }

    /**
     * The errors array is read before the try, so a response without it throws to the caller. Any
     * failure inside the loop is logged and rolls back every item.
     */
    public static void fixFields(JsonObject response) {
        JsonArray array = response.get(RQFieldName.ERRORS).asArray();
        ActiveAndroid.beginTransaction();

        try {
            for (int i = 0; i < array.size(); i++) {
                JsonObject object = array.get(i).asObject();
                fixField(object.get(RQFieldName.ENTITY_ID).asString(), object.get(RQFieldName.FIELD_NAME).asString());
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
     * Payload for sharing a list by link: an array holding one list object with its name, the
     * active flag, its products (name, amount, group) and, for recipes, the type and source URL.
     */
    public static JsonArray getListForLink(TList list) {
        JsonArray json;
        JsonObject jsonList;

        json = new JsonArray();
        jsonList = new JsonObject();

        jsonList.set(RQFieldName.NAME, list.name);
        jsonList.set(RQFieldName.ACTIVE, true);

        if (list.listType.equals(TList.LIST_TYPE_RECIPE)) {
            jsonList.set(RQFieldName.TYPE, list.listType);
            jsonList.set(RQFieldName.SOURCE_URL_LINK, list.sourceUrl);
        }

        List<TProduct> products = TProduct.get(list, false);

        for (TProduct product : products) {
            json.add(new JsonObject()
                    .add(RQFieldName.NAME, product.unique)
                    .add(RQFieldName.AMOUNT, product.amount)
                    .add(RQFieldName.GROUP, TUnique.get(product.unique).group));
        }

        jsonList.add(RQFieldName.ITEMS, json);

        return new JsonArray().add(jsonList);
    }

    /**
     * True only when sqlite_master lists a table named syncWrappers.
     */
    private static boolean hasOldTables() {
        boolean hasOldTables = false;

        SQLBuilder sqlBuilder = new SQLBuilder();
        sqlBuilder.select("name").from("sqlite_master").where().eq("type", "table").and().eq("name", "syncWrappers").end();
        String sql = sqlBuilder.toString();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, null);
        if (cursor == null) {
            return false;
        }

        // таблицы с названием "syncWrappers" есть, значит база старая, переделывать ещё нет
        if (cursor.getCount() > 0) {
            hasOldTables = true;
        }
        cursor.close();

        return hasOldTables;
    }

    /**
     * Imports lists received by link in one transaction. Returns null when json has no lists key.
     * The returned list is the first one, replaced by each later list that carries the active key,
     * so the last such list wins.
     */
    public static TList importNewList(JsonObject json) {
        boolean sync = false;
        TList sampleList = null;

        if (!json.names().contains(RQFieldName.LISTS)) {
            return sampleList;
        }

        Logger.trace("[link] DB.importNewList() start");

        ActiveAndroid.beginTransaction();
        try {
            JsonArray jsonLists = json.get(RQFieldName.LISTS).asArray();

            for (int i = 0; i < jsonLists.size(); i++) {
                JsonObject jsonList = jsonLists.get(i).asObject();

                TList list = TList.createList(
                        jsonList.names().contains(RQFieldName.NAME) ? jsonList.get(RQFieldName.NAME).asString() : "",
                        jsonList.names().contains(RQFieldName.TYPE) ? jsonList.get(RQFieldName.TYPE).asString() : TList.LIST_TYPE_DEFAULT,
                        jsonList.names().contains(RQFieldName.SOURCE_URL_LINK) ? jsonList.get(RQFieldName.SOURCE_URL_LINK).asString() : "", true);

                if (jsonList.names().contains(RQFieldName.ITEMS)) {
                    JsonArray jsonItems = jsonList.get(RQFieldName.ITEMS).asArray();

                    for (int j = 0; j < jsonItems.size(); j++) {
                        JsonObject jsonItem = jsonItems.get(j).asObject();

                        // An item without a name throws and rolls back the whole import. Names
                        // that are blank after trim are skipped.
                        String unique = jsonItem.get(RQFieldName.NAME).asString().trim();
                        if (!unique.isEmpty()) {
                            int group = jsonItem.names().contains(RQFieldName.GROUP) ? jsonItem.get(RQFieldName.GROUP).asInt() : -1;
                            // The product is created with the name addUnique returns, not the raw
                            // one.
                            unique = TUnique.addUnique(unique, group, false, true);

                            TProduct.createProduct(list, unique, jsonItem.names().contains(RQFieldName.AMOUNT) ? jsonItem.get(RQFieldName.AMOUNT).asString() : "", null);
                        }
                    }
                }

                if (i == 0 || jsonList.names().contains(RQFieldName.ACTIVE)) {
                    sampleList = list;
                }
                // True once at least one list was created. The catch resets it, so nothing is
                // posted after a rollback.
                sync = true;
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.traceException("[link] DB.importNewList() error =", e);
            sync = false;
        } finally {
            ActiveAndroid.endTransaction();
        }

        Logger.trace("[link] DB.importNewList() stop");

        // Posted only after the transaction has ended.
        if (sync) {
            EventBus.getDefault().post(new NeedSyncPutEvent());
        }

        return sampleList;
    }

    /**
     * Order: uniques, then lists, then products.
     */
    private static void removeDeletedEntities() {
        // удаляем уникальные для удаления
        TUnique.removeDeleted();

        // удаляем списки для удаления
        TList.removeDeleted();

        // удаляем продукты для удаления
        TProduct.removeDeleted();
    }

    /**
     * Empties all six tables and recreates the basic uniques in one transaction. An exception
     * rolls everything back and reaches the caller.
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
     * Runs only when the versions differ and the old syncWrappers table exists. Each step runs
     * when oldVersion is below its threshold, so older installs run every later step in order. For
     * example, 20160101 runs the last two blocks.
     */
    public static void update(int oldVersion, int newVersion) {
        Logger.trace("DB.update() oldVersion =", oldVersion, "newVersion =", newVersion);

        if (oldVersion == newVersion) {
            return;
        }

        if (!hasOldTables()) {
            return;
        }

        // Stored before the steps run, even if the transaction later fails.
        SharedData.setDBNewVersion(newVersion);

        ActiveAndroid.beginTransaction();
        try {
            // Reads syncWrappers, listItems and uniqueItems, the old tables that hasOldTables
            // checked for.
            if (oldVersion < 20151223) {
                updateNullProducts();
            }

            if (oldVersion < 20161003) {
                updateListColor();
                RevisionManager.updateRevisions();
            }

            if (oldVersion < 20161111) {
                // Missing uniques are created before the field cleanup runs.
                updateAbsentUniques();
                deleteAbsentEntityFields();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        if (SharedData.getLastAppVersion() == 0) {
            SharedData.setLastAppVersion(64);
            SharedData.setLastAppVersionStr("2.0.14");
        }
    }

    /**
     * Creates a unique, with 0 and 1 as given, for each distinct product unique name that has no
     * row. The count is logged.
     */
    private static void updateAbsentUniques() {
        SQLBuilder sqlBuilder = new SQLBuilder();
        String sql = sqlBuilder.select().distinct(DBFieldName.UNIQUE).from(TableName.PRODUCT).end().toString();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, null);
        if (cursor == null) {
            return;
        }

        int count = 0;

        while (cursor.moveToNext()) {
            String uniqueName = cursor.getString(0);
            try {
                TUnique unique = TUnique.get(uniqueName);
                if (unique == null) {
                    TUnique.createUnique(uniqueName, 0, 1);
                    count++;
                }
            } catch (Exception e) {
                Logger.trace("DB.updateAbsentUniques() unique is error =", uniqueName);
                sqlBuilder.clear().delete().from(TableName.PRODUCT).where().isNull(DBFieldName.UNIQUE).end();
                ActiveAndroid.getDatabase().execSQL(sqlBuilder.toString());
            }
        }

        cursor.close();

        Logger.trace("DB.updateAbsentUniques() absent uniques count =", count);
    }

    /**
     * Gives every list with color index -1, deleted ones included, a new index from SharedData and
     * saves it.
     */
    private static void updateListColor() {
        List<TList> lists = TList.getAllWithDeleted();

        for (TList list : lists) {
            if (list.colorIndex == -1) {
                list.colorIndex = SharedData.getNewListColorIndex();
                list.save();
            }
        }
    }

    /**
     * Fills a null unique on products from the old tables: the syncWrappers row with the product's
     * idx and entityType listItem, joined through listItems to the name in uniqueItems.
     */
    private static void updateNullProducts() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();

        List<TProduct> products = new Select().from(TProduct.class).where(DBFieldName.UNIQUE + " is null").execute();
        SQLBuilder sqlBuilder = new SQLBuilder();

        Logger.trace("DB.updateNullProducts() count =", products.size());

        for (TProduct product : products) {
            Logger.trace("DB.updateNullProducts() product =", product.idx);
            String sql = sqlBuilder.clear()
                    .select("u.name")
                    .from("syncWrappers as s")
                    .leftJoin("listItems as p").on("s.entityId", "p._id")
                    .leftJoin("uniqueItems as u").on("p.uniqueItemId", "u._id")
                    .where().eq("s.idx", product.idx).and().eq("s.entityType", "listItem").end().toString();
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();

            // With left joins, a wrapper without a matching unique yields null, and the product
            // stays null.
            product.unique = cursor.getString(0);
            product.save();

            Logger.trace("DB.updateNullProducts() unique =", product.unique);

            cursor.close();
        }
    }
}
