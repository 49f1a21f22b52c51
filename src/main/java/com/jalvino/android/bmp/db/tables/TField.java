/*
 * Records, per entity and per named property, whether that property still has to be uploaded. Each
 * row ties a field name to an entity id and an entity type; types 1, 2 and 3 are read back in
 * getFieldJsonFromDB from list, product and unique rows. Its status moves from CHANGED to SENT
 * when getFieldJsonFromDB serializes it, and from SENT back to NORMAL in resetSentSyncStatus.
 * createField and updateField mark edits and pass each field on to TClock, while the query helpers
 * collect the entities or lists that hold fields not in NORMAL state.
 */
package com.jalvino.android.bmp.db.tables;

import com.eclipsesource.json.JsonObject;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.From;
import com.activeandroid.sebbia.query.Select;
import com.activeandroid.sebbia.query.Update;
import com.jalvino.android.bmp.db.Entity;
import com.jalvino.android.bmp.db.Operation;
import com.jalvino.android.bmp.db.Utils;

import java.util.ArrayList;
import java.util.List;

@Table(id = "_id", name = "fields_20151223")
public class TField extends Model {

    /**
     * NORMAL means nothing is pending, CHANGED means edited locally and not yet serialized, and
     * SENT means serialized into an upload payload.
     */
    public static int SYNC_STATUS_NORMAL = 0;
    public static int SYNC_STATUS_CHANGED = 1;
    private static int SYNC_STATUS_SENT = 2;

    @Column(name = "sync_status")
    public int syncStatus;
    /**
     * name, entity and type are indexed because the get lookups filter on exactly these columns.
     */
    @Column(index = true, name = "name")
    public String name;
    @Column(index = true, name = "entity")
    public String entityId;
    @Column(name = "changed_at")
    public long changedAt;
    @Column(index = true, name = "type")
    public int type;

    public static void createField(String fieldName, Entity entity) {
        createField(fieldName, entity, false);
    }

    /**
     * needTo true stores the field as NORMAL, with no upload pending; false, the path the public
     * overload takes, stores it as CHANGED. Either way the flag is passed on to
     * TClock.createClock. Nothing happens when a row for this name and entity already exists, so
     * repeated calls never create duplicates.
     */
    private static void createField(String fieldName, Entity entity, boolean needTo) {
        if (null != TField.get(fieldName, entity)) return;

        TField field = new TField();
        field.name = fieldName;
        field.syncStatus = needTo ? SYNC_STATUS_NORMAL : SYNC_STATUS_CHANGED;
        field.changedAt = Utils.getTime();
        field.entityId = entity.idx;
        field.type = entity.type;
        field.save();
        TClock.createClock(field, needTo);
    }

    /**
     * The strings are quoted and escaped with sqlEscapeString before being put into the condition;
     * for example, ab'c becomes 'ab''c'. Returns null when no row matches.
     */
    public static TField get(String name, Entity entity) {
        return new Select().from(TField.class)
                .where(Operation.eq("entity", DatabaseUtils.sqlEscapeString(entity.idx)))
                .and(Operation.eq("type", entity.type))
                .and(Operation.eq("name", DatabaseUtils.sqlEscapeString(name)))
                .executeSingle();
    }

    public static List<TField> get(Entity entity) {
        return new Select().from(TField.class)
                .where(Operation.eq("entity", DatabaseUtils.sqlEscapeString(entity.idx)))
                .and(Operation.eq("type", entity.type))
                .execute();
    }

    /**
     * needTo true returns every field of the entity. needTo false returns only the fields whose
     * status is not NORMAL, that is CHANGED or SENT.
     */
    public static List<TField> get(Entity entity, boolean needTo) {
        if(needTo) {
            return get(entity);
        } else{
            return new Select().from(TField.class)
                    .where(Operation.eq("entity", DatabaseUtils.sqlEscapeString(entity.idx)))
                    .and(Operation.eq("type", entity.type))
                    .and(Operation.ne("sync_status", SYNC_STATUS_NORMAL))
                    .execute();
        }
    }

    /**
     * Loads the TClock rows whose field column refers to this row.
     */
    private List<TClock> getClocks() {
        return getMany(TClock.class, "field");
    }

    /**
     * Returns the distinct entity ids of the given type that have any field, or, with needTo
     * false, only those with a field not in NORMAL state. Only one column is selected, so the
     * query runs raw with no model objects; the cursor is closed before returning.
     */
    public static List<String> getIdxForPut(int type, boolean needTo) {
        From builder = new Select("distinct entity")
                .from(TField.class)
                .where(Operation.eq("type", type));
        if(!needTo) builder.and(Operation.ne("sync_status", SYNC_STATUS_NORMAL));

        Cursor cursor = Cache.openDatabase().rawQuery(builder.toSql(), null);
        List<String> idList = new ArrayList<>();
        while (cursor.moveToNext()) idList.add(cursor.getString(0));
        cursor.close();
        return idList;
    }

    /**
     * Gathers the ids of lists that need an upload from two queries and merges them without
     * duplicates. Each id is then resolved with TList.get, which gives null for an id that has no
     * list row.
     */
    public static List<TList> getSyncedLists() {
        List<TList> lists = new ArrayList<>();
        List<String> entityId = new ArrayList<>();
        // lists whose own fields are not synced
        From builder = new Select("distinct entity")
                .from(TField.class)
                .where(Operation.eq("type", 1))
                .and(Operation.ne("sync_status", SYNC_STATUS_NORMAL));
        Cursor cursor = Cache.openDatabase().rawQuery(builder.toSql(), null);
        while (cursor.moveToNext()) {
            entityId.add(cursor.getString(0));
        }
        cursor.close();

        // lists that contain products with non-synced fields
        From builder1 = new Select("distinct " + Operation.con("products_20151223", "list"))
                .from(TProduct.class)
                .join(TField.class)
                .on(Operation.eq(Operation.con("fields_20151223", "entity"), Operation.con("products_20151223", "idx")))
                .where(Operation.eq(Operation.con("fields_20151223", "type"), 2))
                .and(Operation.ne(Operation.con("fields_20151223", "sync_status"), SYNC_STATUS_NORMAL));
        Cursor cursor1 = Cache.openDatabase().rawQuery(builder1.toSql(), null);
        while (cursor1.moveToNext()) {
            String listEntityId = cursor1.getString(0);
            // Checking contains keeps a list returned by both queries from appearing twice.
            if(!entityId.contains(listEntityId)) {
                entityId.add(listEntityId);
            }
        }
        cursor1.close();

        for(String id : entityId) {
            lists.add(TList.get(id));
        }

        return lists;
    }

    /**
     * Loads every pending field only to test the count; returns true when at least one field is
     * CHANGED or SENT.
     */
    public static boolean hasNonSyncedData() {
        List<TField> nonSyncedFields = new Select().from(TField.class)
                .where(Operation.ne("sync_status", SYNC_STATUS_NORMAL))
                .execute();
        return nonSyncedFields.size() > 0;
    }

    /**
     * Each row goes through remove() rather than a bulk delete, so TClock.remove runs for every
     * field.
     */
    public static void removeByEntity(String entityId) {
        List<TField> fields = new Select().from(TField.class)
                .where(Operation.eq("entity", DatabaseUtils.sqlEscapeString(entityId)))
                .execute();
        for(TField field : fields) {
            field.remove();
        }
    }

    /**
     * Returns every SENT field to NORMAL in one UPDATE. A field edited again after it was
     * serialized is CHANGED, so it is left alone and stays pending.
     */
    public static void resetSentSyncStatus() {
        new Update(TField.class).set(Operation.eq("sync_status", SYNC_STATUS_NORMAL)).where(Operation.eq("sync_status", SYNC_STATUS_SENT)).execute();
    }

    static void updateField(String fieldName, Entity entity) {
        updateField(fieldName, entity, false);
    }

    /**
     * With needTo false, an existing field is marked CHANGED again, given a new changedAt and
     * saved. With needTo true, its row is left as it is. TClock.updateClock is called in both
     * cases.
     */
    private static void updateField(String fieldName, Entity entity, boolean needTo) {
        TField field = TField.get(fieldName, entity);
        if (null != field) {
            if (!needTo) {
                field.syncStatus = SYNC_STATUS_CHANGED;
                field.changedAt = Utils.getTime();
                field.save();
            }
            TClock.updateClock(field, needTo);
        } else {
            TField.createField(fieldName, entity, needTo); // такое поле не найдено - создаем с переданным флагом
        }
    }

    /**
     * Builds one field's JSON: the current value, read from the owning row chosen by type and
     * name; a clocks object mapping each clock's deviceId to its sequence; and changed_at as a
     * double. For example, a type 2 field named amount takes the product's amount. An unmatched
     * name or type leaves value unset.
     */
    JsonObject getFieldJsonFromDB() {
        JsonObject fieldJson = new JsonObject();
        switch(type) {
            case 1:
                TList list = TList.get(entityId);
                if (name.equals("name")) {
                    fieldJson.set("value", list.name);
                } else if (name.equals("created_at")) {
                    fieldJson.set("value", Utils.convertTimeToDouble(list.createdAt));
                } else if (name.equals("emails")) {
                    fieldJson.set("value", TEmail.getEmailsJson(list));
                } else if (name.equals("type")) {
                    fieldJson.set("value", list.listType);
                } else if (name.equals("source_url")) {
                    fieldJson.set("value", list.sourceUrl);
                }
                break;
            case 2:
                TProduct product = TProduct.get(entityId);
                if (name.equals("title")) {
                    // The product's title is sent from its unique column.
                    fieldJson.set("value", product.unique);
                } else if (name.equals("amount")) {
                    fieldJson.set("value", product.amount);
                } else if (name.equals("is_purchased")) {
                    fieldJson.set("value", product.purchased);
                } else if (name.equals("deleted")) {
                    fieldJson.set("value", product.deleted);
                } else if (name.equals("created_at")) {
                    fieldJson.set("value", Utils.convertTimeToDouble(product.createdAt));
                }
                break;
            case 3:
                TUnique unique = TUnique.get(entityId);
                if (name.equals("deleted")) {
                    fieldJson.set("value", unique.deleted);
                } else if (name.equals("last_use")) {
                    fieldJson.set("value", Utils.convertTimeToDouble(unique.lastUse));
                } else if (name.equals("use_count")) {
                    fieldJson.set("value", unique.useCount);
                } else if (name.equals("group_id")) {
                    fieldJson.set("value", unique.group);
                } else if (name.equals("permanent")) {
                    fieldJson.set("value", unique.permanent);
                }
                break;
        }

        JsonObject clocksJson = new JsonObject();
        for (TClock clock : getClocks()) {
            clocksJson.set(clock.deviceId, clock.sequence);
        }
        fieldJson.set("clocks", clocksJson);

        fieldJson.set("changed_at", Utils.convertTimeToDouble(changedAt));
        // Only CHANGED turns into SENT, so NORMAL fields serialized during a full upload keep
        // their status. A second call on the same field does not flag it again.
        if(syncStatus == SYNC_STATUS_CHANGED) {
            syncStatus = SYNC_STATUS_SENT;
            this.save();
        }
        return fieldJson;
    }

    /**
     * The field's clocks are removed before its own row is deleted.
     */
    public void remove() {
        TClock.remove(this);
        this.delete();
    }


    @Override
    public String toString() {
        return this.getId() + " " + name + " " + syncStatus + " " + entityId + " " + type;
    }
}
