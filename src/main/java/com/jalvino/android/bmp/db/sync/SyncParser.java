/*
 * Converts between the local ActiveAndroid database and the sync server's JSON in both directions.
 * getJsonFromDB reads unique items and lists in one transaction and builds the upload object; in
 * forced mode it takes everything, otherwise only unsynced data. saveGetToDB applies a server
 * response in a fixed order: account email, time delta, unique items, lists with their products,
 * then cleanup of deleted lists. Normal entries are merged field by field: mergeClocks compares
 * each field's per-device clocks with the stored TClock rows, and mergeFields uses the resulting
 * bit status to keep the local value, take the server value or resolve a conflict. Forced entries
 * skip merging: saveUniquesToDBForced and saveProductsToDBForced delete the old rows and
 * bulk-insert new ones with raw SQL, numbering new field ids from the current maximum.
 */
package com.jalvino.android.bmp.db.sync;

import app.core.AccountHelper;
import app.core.RevisionManager;
import app.core.SharedData;
import app.core.ResourceProvider;

import com.eclipsesource.json.JsonObject;

import com.jalvino.android.bmp.log.Logger;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.Model;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.Entity;
import com.jalvino.android.bmp.db.Utils;
import com.jalvino.android.bmp.db.tables.TClock;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.db.tables.TUser;
import com.jalvino.android.bmp.utils.GroupColors;
import com.jalvino.android.bmp.utils.JsonArrayUtils;
import com.jalvino.android.bmp.utils.SQLBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyncParser {

    /**
     * Result bits of mergeClocks, combined with OR. No bit set means the local and server clocks
     * carry the same changes.
     */
    private static final int CLOCKS_SAME = 0;
    /**
     * Set when a stored clock has a higher sequence than the server's, or when a nonzero stored
     * clock is absent from the server's clocks.
     */
    private static final int CLOCKS_INNER_MORE_RELEVANT = 1;
    /**
     * Set when the server has a higher sequence for a known device, or sends nonzero clocks for
     * devices with no stored clock.
     */
    private static final int CLOCKS_OUTER_MORE_RELEVANT = 1 << 1;
    /**
     * Both bits at once, value 3: each side holds a change the other lacks. Example: stored {A:3,
     * B:4}, server {A:2, B:5} gives A inner (1) and B outer (2), so 1|2 = 3.
     */
    private static final int CLOCKS_CONFLICT = CLOCKS_INNER_MORE_RELEVANT | CLOCKS_OUTER_MORE_RELEVANT;

    /**
     * Returns null when not forced and TField.hasNonSyncedData reports nothing pending, so there
     * is nothing to send. On an exception the partly built object is still returned, with an
     * "error" entry holding the exception text and its stack trace, and the transaction ends
     * without being marked successful.
     */
    public static JsonObject getJsonFromDB(boolean forced) {
        if (forced || TField.hasNonSyncedData()) {
            Logger.d("[sync] SyncParser.getJsonFromDB start parsing");
            JsonObject json = new JsonObject();

            // Unique items and lists are read inside one transaction, which the finally block
            // always ends.
            ActiveAndroid.beginTransaction();
            try {
                json.add("client_id", SharedData.getDeviceId());

                // adding unique items to json
                json.add("unique_items", getUniquesJsonFromDB(forced));

                // adding lists to json
                json.add("lists", getListsJsonFromDB(forced));

                // Reached only when both sections were built without an exception.
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e("SyncParser.getJsonFromDB exception =", e);
                e.printStackTrace();
                // The error is carried inside the returned JSON instead of being rethrown, so the
                // caller always gets an object in the non-null branch.
                json.add("error", e.toString() + " " + Arrays.toString(e.getStackTrace()));
            } finally {
                ActiveAndroid.endTransaction();
            }

            Logger.d("[sync] SyncParser.getJsonFromDB finish parsing");
            return json;
        } else {
            return null;
        }
    }

    /**
     * Forced mode serializes every list, including deleted ones; otherwise only the lists from
     * TField.getSyncedLists are used. Each list's JSON is keyed by its idx, and lists whose JSON
     * comes back empty are left out entirely.
     */
    private static JsonObject getListsJsonFromDB(boolean forced) {
        JsonObject lists = new JsonObject();

        List<TList> allLists;
        if (forced) {
            allLists = TList.getAllWithDeleted();
        } else {
            allLists = TField.getSyncedLists();
        }
        Logger.d("[sync] SyncParser.getJsonFromDB start lists parsing", allLists.size());
        for (TList list : allLists) {
            JsonObject listJson = list.getListJsonFromDB(forced);
            // An empty object means the list had nothing to send for this mode, so the key is
            // omitted.
            if (!listJson.isEmpty()) {
                lists.add(list.idx, listJson);
            }
        }
        Logger.d("[sync] SyncParser.getJsonFromDB finish lists parsing");

        return lists;
    }

    /**
     * Builds {revision, entities}. entities maps each unique idx from TField.getIdxForPut to its
     * field JSON, skipping empty ones. revision is the value stored under the key "revision", the
     * same key saveUniqueItemsToDB writes after a download.
     */
    private static JsonObject getUniquesJsonFromDB(boolean forced) {
        JsonObject uniquesJson = new JsonObject();
        JsonObject entities = new JsonObject();

        List<String> uniquesIdx = TField.getIdxForPut(Entity.TYPE_UNIQUE, forced);
        Logger.d("[sync] SyncParser.getJsonFromDB start uniq parsing", uniquesIdx.size());
        for (String uniqueIdx : uniquesIdx) {
            JsonObject uniqueFieldJson = TUnique.get(uniqueIdx).getFieldJsonFromDB(forced);
            if (!uniqueFieldJson.isEmpty()) {
                entities.add(uniqueIdx, uniqueFieldJson);
            }
        }

        // The revision is sent even when entities is empty.
        uniquesJson.add("revision", RevisionManager.getRevision("revision"));
        uniquesJson.add("entities", entities);
        Logger.d("[sync] SyncParser.getJsonFromDB finish uniq parsing");

        return uniquesJson;
    }

    /**
     * Returns true for an empty map as well, since the loop body never runs; mergeClocks calls it
     * only when the map is non-empty.
     */
    private static boolean isZeroInAllClocks(HashMap<String, Integer> clocksValues) {
        Iterator<Map.Entry<String, Integer>> iterator = clocksValues.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the server clocks into a map, then walks the field's stored clocks: a device present
     * on both sides is removed from the map and compared, and the stored clock is raised when the
     * server is ahead. Devices still in the map are unknown locally and are saved as new TClock
     * rows. Example: stored {A:2, B:0}, server {A:3, C:1}: A is raised to 3 (outer), B is skipped,
     * C is inserted with 1 (outer), so the result is 2.
     */
    private static int mergeClocks(JsonObject fieldClocks, TField field) {
        int status = CLOCKS_SAME;

        // A mutable copy of the server's device-to-sequence pairs, so matched entries can be
        // removed as they are compared.
        HashMap<String, Integer> clocksValues = new HashMap<String, Integer>();
        for (int index = 0, length = fieldClocks.size(); index < length; index++) {
            String deviceId = fieldClocks.names().get(index);
            clocksValues.put(deviceId, fieldClocks.get(deviceId).asInt());
        }

        List<TClock> clocks = TClock.get(field);
        for (TClock clock : clocks) {

            // A zero local sequence carries no change and is left out of the comparison, unless
            // the server also sends this clock.
            if (clock.sequence == 0 && !clocksValues.containsKey(clock.deviceId)) continue;

            // the server knows this clock: compare the sequences
            if (clocksValues.containsKey(clock.deviceId)) {
                // Removing the matched entry leaves only devices the local side has never seen for
                // the step after the loop.
                int newSequence = clocksValues.remove(clock.deviceId);
                // Server ahead for this device: the stored clock takes the server's sequence and
                // is saved at once. Equal sequences add no bit.
                if (newSequence > clock.sequence) {
                    clock.sequence = newSequence;
                    clock.save();
                    status |= CLOCKS_OUTER_MORE_RELEVANT;
                } else if (newSequence < clock.sequence) {
                    status |= CLOCKS_INNER_MORE_RELEVANT;
                }
            } else {
                // A nonzero stored clock the server does not list is a local change the server has
                // not seen.
                status |= CLOCKS_INNER_MORE_RELEVANT;
            }
        }

        // Leftover devices are stored as new clocks even when every value is zero; zeros only
        // leave the status unchanged.
        if (clocksValues.size() > 0) {
            // Example: leftovers {C:0} add no bit, while {C:0, D:2} add the outer bit.
            if (!isZeroInAllClocks(clocksValues)) {
                status |= CLOCKS_OUTER_MORE_RELEVANT;
            }
            Iterator<Map.Entry<String, Integer>> iterator = clocksValues.entrySet().iterator();
            while (iterator.hasNext()) {
                TClock clock = new TClock();
                clock.field = field;
                Map.Entry<String, Integer> entry = iterator.next();
                clock.sequence = entry.getValue();
                clock.deviceId = entry.getKey();
                clock.save();
            }
        }
        return status;
    }

    /**
     * Applies the mergeClocks result to the field. Same leaves it untouched; inner marks it
     * changed; outer takes the server value and changed_at and marks it synced; conflict keeps it
     * changed with the current time and takes the server value only for the emails field or when
     * the server's changed_at is later. The field is saved by the caller, saveFieldToDB.
     */
    private static void mergeFields(TField field, Entity entity, int mergeClocksStatus, JsonObject fieldJson) {
        boolean emailsField = (("emails".equals(field.name)));

        switch (mergeClocksStatus) {
            case CLOCKS_SAME: // our version is the same
                break;

            case CLOCKS_INNER_MORE_RELEVANT: // our version is more relevant
                field.syncStatus = TField.SYNC_STATUS_CHANGED;
                break;

            case CLOCKS_OUTER_MORE_RELEVANT: // server version is more relevant
                field.syncStatus = TField.SYNC_STATUS_NORMAL;
                // The stored timestamp follows the server's, so the field matches the server's
                // copy exactly.
                field.changedAt = Utils.convertTimeToLong(fieldJson.get("changed_at").asDouble());
                saveValue(field, entity, fieldJson, false);
                break;

            case CLOCKS_CONFLICT: // we are in conflict
                // Read before field.changedAt is overwritten below, because the comparison needs
                // the old local time. Example: server 1000 against local 900 means the server
                // value is applied, yet the field stays marked changed.
                long changedAt = Utils.convertTimeToLong(fieldJson.get("changed_at").asDouble());
                boolean serverIsLater = changedAt > field.changedAt;
                field.syncStatus = TField.SYNC_STATUS_CHANGED;
                // The field gets the current time rather than either side's, since after the
                // conflict it holds a local resolution.
                field.changedAt = Utils.getTime();
                // Emails are always taken from the server on conflict; saveEmails is then called
                // in conflict mode, which adds the server's addresses without first removing the
                // existing ones.
                if (emailsField || serverIsLater) {
                    saveValue(field, entity, fieldJson, true);
                }
                break;

            default:
                // mergeClocks only yields values from 0 to 3, which the four cases above cover.
                throw new IllegalArgumentException("Unknown merge status: " + mergeClocksStatus);
        }
    }

    /**
     * Stores a list's emails lowercased and trimmed, creating a TEmail row for each one not yet
     * present. Outside a conflict the list's existing emails are removed first, so the stored set
     * becomes exactly the server's; in conflict mode the server's addresses are only added. Each
     * address other than the current account's is passed to TUser.update. The deleted flag set at
     * the end is persisted when saveEntityToDB saves the list.
     */
    private static void saveEmails(TList list, String[] emails, boolean savingAfterGetConflict) {
        String email = AccountHelper.getCurrentEmail();
        if (!savingAfterGetConflict) {
            // Clearing first is what lets an address dropped on the server disappear locally; in
            // conflict mode local additions survive.
            TEmail.removeFromList(list);
        }
        for (String value : emails) {
            // Normalized before lookup, so " Name@Host " and "name@host" map to the same TEmail
            // row.
            value = value.toLowerCase().trim();
            TEmail emailRecord = TEmail.get(value, list);
            if (emailRecord == null) {
                emailRecord = new TEmail();
                emailRecord.value = value;
                emailRecord.list = list.idx;
                emailRecord.save();
            }
            if (!email.equals(value)) {
                TUser.update(value);
            }
        }
        // Membership check: if the current account's email is not among the list's emails after
        // this pass, the list is treated as deleted locally.
        TEmail emailRecord = TEmail.get(email, list);
        list.deleted = (emailRecord == null);
        if (list.deleted) {
            // A deleted list's revision is dropped as well, so no revision remains stored for it.
            RevisionManager.removeRevision(list.idx);
        }
    }

    /**
     * Returns the entity's idx on success and "" when idx is null or empty, the fields object is
     * empty, the type is unknown, or merging a field throws; callers treat "" as skipped. With
     * replace, an existing entity is removed and rebuilt from the payload. New entities get
     * type-specific defaults and are saved once before their fields are merged, then saved again
     * afterwards.
     */
    private static String saveEntityToDB(int type, String idx, JsonObject entityJson, boolean replace, String listIdx) {
        if (idx != null && !idx.isEmpty()) {
            JsonObject fieldsJson = entityJson.get("fields").asObject();
            // An entry without fields changes nothing, so not even a new entity is created.
            if (fieldsJson.size() == 0) {
                return "";
            }

            Entity entity = Entity.getByIdx(idx, type);

            if (replace && entity != null) {
                // entity.remove() runs first, then the row is deleted by id from the table class
                // for its type; setting entity to null makes the code below build it anew.
                entity.remove();
                Model.delete(Utils.getTableClassByType(entity.type), entity.getId());
                entity = null;
            }
            if (entity == null) {
                switch (type) {
                    case Entity.TYPE_UNIQUE:
                        entity = new TUnique();
                        ((TUnique) entity).likeName = idx.toLowerCase();
                        ((TUnique) entity).lastUse = 0L;
                        ((TUnique) entity).useCount = 0;
                        break;

                    case Entity.TYPE_LIST:
                        entity = new TList();
                        ((TList) entity).colorIndex = SharedData.nextColorIndex();
                        break;

                    case Entity.TYPE_PRODUCT:
                        entity = new TProduct();
                        ((TProduct) entity).list = listIdx;
                        ((TProduct) entity).marked = true;
                        break;

                    default:
                        // Unknown types produce no entity and are reported as skipped.
                        return "";
                }

                entity.idx = idx;
                entity.type = type;
                entity.save();
            }

            try {
                for (String fieldName : fieldsJson.names()) {
                    // A product's group_id field is skipped here, so no TField or clock is kept
                    // for it on this path.
                    if ((entity.type == Entity.TYPE_PRODUCT) && ("group_id".equals(fieldName))) {
                        continue;
                    }
                    saveFieldToDB(fieldName, fieldsJson.get(fieldName).asObject(), entity);
                }
                // A second save writes the values that saveValue copied onto the entity while its
                // fields were merged.
                entity.save();
            } catch (Exception e) {
                e.printStackTrace();
                // Fields merged before the failure stay saved, but the caller is told the entity
                // was skipped.
                return "";
            }
            return entity.idx;
        } else {
            return "";
        }
    }

    /**
     * Finds or creates the TField for this name on the entity, merges its clocks, applies the
     * value and saves the field. A new field starts synced with the server's changed_at and has no
     * stored clocks, so every server clock is a leftover: mergeClocks reports the server as ahead,
     * unless all clocks are zero, and the server value is applied. If creating the field fails,
     * the field is skipped.
     */
    private static void saveFieldToDB(String name, JsonObject fieldJson, Entity entity) {
        TField field = TField.get(name, entity);
        if (field == null) {
            try {
                field = TField.class.getConstructor().newInstance();
                field.name = name;
                field.entityId = entity.idx;
                field.type = entity.type;
                field.syncStatus = TField.SYNC_STATUS_NORMAL;
                field.changedAt = Utils.convertTimeToLong(fieldJson.get("changed_at").asDouble());
                field.save();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // A field without a clocks object throws here; saveEntityToDB catches it and returns "".
        JsonObject fieldClocks = fieldJson.get("clocks").asObject();
        int mergeClocksStatus = mergeClocks(fieldClocks, field);

        mergeFields(field, entity, mergeClocksStatus, fieldJson);
        // Saves the status and time set by mergeFields; for the conflict and blank-name cases
        // these differ from what was stored before.
        field.save();
    }

    /**
     * Applies a server GET response and returns false if any step throws, in which case the
     * transaction ends without being marked successful. An empty response counts as success and
     * touches nothing. Unique items are saved before lists, and deleted lists are cleared only
     * after all lists have been processed.
     */
    static boolean saveGetToDB(JsonObject response) {
        Logger.d("[sync] SyncParser.saveGetToDB() start");
        if (response.size() == 0) {
            return true;
        }
        boolean success = true;
        ActiveAndroid.beginTransaction();
        try {
            // The response must carry email, time, unique_items and lists; a missing key throws
            // and makes the method return false.
            AccountHelper.saveAccountEmail(response.get("email").asString(), 0);

            // saving time deltas to preferences
            SharedData.setTimeDelta(Utils.convertTimeToLong(response.get("time").asDouble()));

            // saving unique items
            saveUniqueItemsToDB(response.get("unique_items").asObject());

            // saving lists
            saveListsToDB(response.get("lists").asObject());

            // removing deleted lists
            DB.clearDeletedLists();
            TList.checkedLists(true);

            // Cleared only after every step above succeeded; saveListsToDB reads this flag earlier
            // in the same pass.
            SharedData.setUnsyncFlag(false);
            ActiveAndroid.setTransactionSuccessful();
            Logger.d("[sync] SyncParser.saveGetToDB() finish");
        } catch (Exception e) {
            Logger.e("[sync] SyncParser.saveGetToDB exception =", e);
            e.printStackTrace();
            success = false;
        } finally {
            ActiveAndroid.endTransaction();
        }
        Logger.d("[sync] SyncParser.saveGetToDB() end");
        return success;
    }

    /**
     * For each list, the server's force flag decides between replacing the list and merging it
     * field by field; its items are then saved the same way, and the list's revision is stored. A
     * list whose save returns "" is skipped with its items and revision.
     */
    private static void saveListsToDB(JsonObject lists) {
        Logger.d("[sync] SyncParser.saveListsToDB() start");
        Logger.d("[sync] SyncParser.saveListsToDB() count = ", lists.size());

        // Read once before the loop: while the device has unsynced local data, no forced list
        // counts as pure new.
        boolean local = SharedData.isUnsynced();

        for (String listIdx : lists.names()) {
            JsonObject listJson = lists.get(listIdx).asObject();

            boolean forced = listJson.get("force").asBoolean();
            // Must be computed before saveEntityToDB creates the list. A list is pure new when the
            // device has no unsynced data and the list did not exist yet; the value becomes the
            // marked flag of its forced products.
            boolean pureNewList = ((!local) && (TList.get(listIdx) == null));
            // The key is trimmed for saving, while the revision below is stored under the
            // untrimmed key.
            String list = saveEntityToDB(Entity.TYPE_LIST, listIdx.trim(), listJson, forced, "");
            if (list.isEmpty()) {
                continue;
            }

            JsonObject products = listJson.get("items").asObject();
            // A forced list was rebuilt by saveEntityToDB with replace, so its products are
            // replaced in bulk as well.
            if (forced) {
                saveProductsToDBForced(list, products, pureNewList);
            } else {
                saveProductsToDB(list, products);
            }

            // Stored only after the list and its products were saved without an exception.
            RevisionManager.putRevision(listIdx, listJson.get("revision").asInt());
        }
        Logger.d("[sync] SyncParser.saveListsToDB() stop");
    }

    /**
     * Merges each product into the given list without replacing it; the returned idx, including ""
     * for skipped products, is not used.
     */
    private static void saveProductsToDB(String list, JsonObject products) {
        Logger.d("[sync] SyncParser.saveProductsToDB() count = ", products.size());
        for (String productIdx : products.names()) {
            saveEntityToDB(Entity.TYPE_PRODUCT, productIdx.trim(), products.get(productIdx).asObject(), false, list);
        }
    }

    /**
     * Replaces all products of a list with raw SQL, in three separate transactions: delete the old
     * products with their fields and clocks; insert the new products, fields and clocks; create
     * uniques for titles not yet known. A failure in any phase is logged and rethrown. With no
     * products nothing is done here, as replacing the list has already removed its products.
     */
    private static void saveProductsToDBForced(String listIdx, JsonObject products, boolean pureNewList) {
        Logger.d("[sync] SyncParser.saveProductsToDBForced() count = ", products.size());
        if (products.size() == 0) {
            return;
        }

        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String sql;
        Cursor cursor;

        // the highest field id; new field ids continue from it
        SQLBuilder qBuilder = new SQLBuilder();
        // Field ids are assigned here instead of by SQLite, because each clock row needs its
        // field's id within the same batch.
        qBuilder.select("_id")
                .from("fields_20151223")
                .orderBy("_id")
                .desc()
                .limit(1)
                .end();
        sql = qBuilder.toString();

        cursor = db.rawQuery(sql, null);
        // An empty fields table starts the numbering at 1.
        long fieldId = 0L;
        if (cursor.moveToNext()) {
            fieldId = cursor.getLong(0);
        }
        cursor.close();

        db.beginTransaction();
        try {
            String productIdField = "idx";

            // Subquery of the idx of every product in this list, used to select their fields.
            SQLBuilder qbSB = new SQLBuilder();
            qbSB.select(productIdField)
                    .from("products_20151223")
                    .where()
                    .equalTo("list", listIdx);

            String fieldIdField = "_id";
            String fieldEntityField = "entity";

            // Selects the ids of fields whose entity is a product of this list, joining fields to
            // products on entity = idx.
            qBuilder.clear()
                    .select("f." + fieldIdField)
                    .from("fields_20151223")
                    .alias("f")
                    .join("products_20151223")
                    .alias("p")
                    .on("p." + productIdField, "f." + fieldEntityField)
                    .where()
                    .inSelect("f." + fieldEntityField, qbSB.toString())
                    .end();
            sql = qBuilder.toString();

            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                // All matching field ids joined into one value list for the IN clauses of both
                // deletes.
                String fieldIdValue = SQLBuilder.joinColumn(cursor, 0, SQLBuilder.Type.LNG);

                String clockField = "field";

                // Clocks are deleted before the fields they refer to, so no clock row is left
                // pointing at a removed field id.
                qBuilder.clear()
                        .delete()
                        .from("clocks_20151223")
                        .where()
                        .inList(clockField, fieldIdValue)
                        .end();
                sql = qBuilder.toString();
                db.execSQL(sql);

                qBuilder.clear()
                        .delete()
                        .from("fields_20151223")
                        .where()
                        .inList(fieldIdField, fieldIdValue)
                        .end();
                sql = qBuilder.toString();
                db.execSQL(sql);
            }
            cursor.close();

            String listField = "list";

            // Every product of this list is deleted, including products that had no fields.
            qBuilder.clear()
                    .delete()
                    .from("products_20151223")
                    .where()
                    .equalTo(listField, listIdx)
                    .end();
            sql = qBuilder.toString();
            db.execSQL(sql);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("[sync] SyncParser.saveProductsToDBForced() delete exception =", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }

        if (products.size() == 0) {
            return;
        }

        // Collects each distinct product title for the third phase, which creates the missing
        // unique items.
        List<String> titles = new ArrayList<>();

        db.beginTransaction();
        try {
            String productFields = SQLBuilder.columns(
                    "idx",
                    "type",
                    "list",
                    "unique_product",
                    "amount",
                    "is_purchased",
                    "created_at",
                    "deleted",
                    "marked"
            );
            // Statement prefix for a multi-row insert; rows are added after it with addRow and
            // closed with end().
            String productsSQL = qBuilder.clear().insertInto("products_20151223", productFields).values().toString();

            String fieldFields = SQLBuilder.columns(
                    "_id",
                    "name",
                    "sync_status",
                    "changed_at",
                    "entity",
                    "type"
            );
            String fieldsSQL = qBuilder.clear().insertInto("fields_20151223", fieldFields).values().toString();

            String clockFields = SQLBuilder.columns(
                    "device_id",
                    "sequence",
                    "field"
            );
            String clocksSQL = qBuilder.clear().insertInto("clocks_20151223", clockFields).values().toString();

            // Each table has its own row counter, pending builder and list of finished statements;
            // a counter of 0 means the builder needs a fresh prefix.
            int productsCommandsBuffer = 0;
            List<String> productsCommandsList = new ArrayList<>();
            SQLBuilder productsCommandsBuilder = new SQLBuilder();

            int fieldsCommandsBuffer = 0;
            List<String> fieldsCommandsList = new ArrayList<>();
            SQLBuilder fieldsCommandsBuilder = new SQLBuilder();

            int clocksCommandsBuffer = 0;
            List<String> clocksCommandsList = new ArrayList<>();
            SQLBuilder clocksCommandsBuilder = new SQLBuilder();

            for (String idx : products.names()) {
                if (productsCommandsBuffer == 0) {
                    productsCommandsBuilder.append(productsSQL);
                }

                // Each product must carry title, amount, is_purchased, created_at and deleted
                // fields. Any exception rolls back the whole insert phase and is rethrown.
                JsonObject productJson = products.get(idx).asObject().get("fields").asObject();

                String p_idx = idx;
                int p_type = Entity.TYPE_PRODUCT;
                String p_list = listIdx;
                String p_unique = productJson.get("title").asObject().get("value").asString();
                String p_amount = productJson.get("amount").asObject().get("value").asString();
                boolean p_purchased = productJson.get("is_purchased").asObject().get("value").asBoolean();
                long p_createdAt = Utils.convertTimeToLong(productJson.get("created_at").asObject().get("value").asDouble());
                boolean p_deleted = productJson.get("deleted").asObject().get("value").asBoolean();
                // Forced products are marked only when the list itself is new to a device without
                // unsynced data.
                boolean p_marked = pureNewList;
                productsCommandsBuilder.addRow(p_idx, p_type, p_list, p_unique, p_amount, p_purchased, p_createdAt, p_deleted, p_marked);

                if (!titles.contains(p_unique)) {
                    titles.add(p_unique);
                }
                // every 500 rows go into a separate insert statement
                productsCommandsBuffer++;
                if (productsCommandsBuffer >= 500) {
                    // Example: 1200 products give statements of 500 and 500 rows here, plus a
                    // final one of 200 after the loop.
                    productsCommandsList.add(productsCommandsBuilder.end().toString());
                    productsCommandsBuffer = 0;
                }

                // Every field of the product, group_id included, gets a field row here, unlike the
                // merge path in saveEntityToDB.
                for (String fieldName : productJson.names()) {

                    if (fieldsCommandsBuffer == 0) {
                        fieldsCommandsBuilder.append(fieldsSQL);
                    }

                    JsonObject fieldJson = productJson.get(fieldName).asObject();

                    String f_name = fieldName;
                    // Pre-incremented, so the first new id is one more than the previous maximum:
                    // a maximum of 41 gives 42, 43 and so on in JSON order.
                    long f_id = ++fieldId;
                    int f_syncStatus = TField.SYNC_STATUS_NORMAL;
                    long f_changedAt = Utils.convertTimeToLong(fieldJson.get("changed_at").asDouble());
                    String f_entity = p_idx;
                    int f_type = Entity.TYPE_PRODUCT;
                    fieldsCommandsBuilder.addRow(f_id, f_name, f_syncStatus, f_changedAt, f_entity, f_type);

                    JsonObject clocks = fieldJson.get("clocks").asObject();

                    fieldsCommandsBuffer++;
                    if (fieldsCommandsBuffer >= 500) {
                        fieldsCommandsList.add(fieldsCommandsBuilder.end().toString());
                        fieldsCommandsBuffer = 0;
                    }

                    for (String deviceId : clocks.names()) {
                        if (clocksCommandsBuffer == 0) {
                            clocksCommandsBuilder.append(clocksSQL);
                        }

                        String c_deviceId = deviceId;
                        int c_sequence = clocks.get(deviceId).asInt();
                        // fieldId still equals this field's f_id here, so each clock of the field
                        // refers to the row just added.
                        long c_field = fieldId;
                        clocksCommandsBuilder.addRow(c_deviceId, c_sequence, c_field);

                        clocksCommandsBuffer++;
                        if (clocksCommandsBuffer >= 500) {
                            clocksCommandsList.add(clocksCommandsBuilder.end().toString());
                            clocksCommandsBuffer = 0;
                        }
                    }
                }
            }

            // Products are inserted first, then fields, then clocks, each as its batched
            // statements in order; the pending builder is closed first if it holds rows.
            if (products.size() > 0) {
                if (productsCommandsBuffer != 0) {
                    productsCommandsList.add(productsCommandsBuilder.end().toString());
                }
                for (int i = 0; i < productsCommandsList.size(); i++) {
                    db.execSQL(productsCommandsList.get(i));
                }

                if (fieldsCommandsBuffer != 0) {
                    fieldsCommandsList.add(fieldsCommandsBuilder.end().toString());
                }
                for (int i = 0; i < fieldsCommandsList.size(); i++) {
                    db.execSQL(fieldsCommandsList.get(i));
                }

                if (clocksCommandsBuffer != 0) {
                    clocksCommandsList.add(clocksCommandsBuilder.end().toString());
                }
                for (int i = 0; i < clocksCommandsList.size(); i++) {
                    db.execSQL(clocksCommandsList.get(i));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("[sync] SyncParser.saveProductsToDBForced() create exception =", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }

        // The third phase runs in its own transaction, after the inserted products were committed.
        db.beginTransaction();
        try {
            String uniqueFields = SQLBuilder.columns(
                    "idx",
                    "type",
                    "like_name",
                    "group_id",
                    "group_index",
                    "last_use",
                    "use_count",
                    "created_at",
                    "deleted",
                    "permanent"
            );
            String uniquesSQL = qBuilder.clear().insertInto("uniques_20151223", uniqueFields).values().toString();

            String fieldFields = SQLBuilder.columns(
                    "_id",
                    "name",
                    "sync_status",
                    "changed_at",
                    "entity",
                    "type"
            );
            String fieldsSQL = qBuilder.clear().insertInto("fields_20151223", fieldFields).values().toString();

            String clockFields = SQLBuilder.columns(
                    "device_id",
                    "sequence",
                    "field"
            );
            String clocksSQL = qBuilder.clear().insertInto("clocks_20151223", clockFields).values().toString();

            // creating unknown uniques
            List<String> notExistUniques = titles;
            // Titles serve as unique idx values; titles found in the uniques table are removed
            // below, leaving only unknown ones.
            String notExistUniquesStr = SQLBuilder.joinValues(notExistUniques);
            qBuilder.clear()
                    .select("idx")
                    .from("uniques_20151223")
                    .where()
                    .inList("idx", notExistUniquesStr)
                    .end();
            sql = qBuilder.toString();

            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                notExistUniques.remove(cursor.getString(0));
            }
            cursor.close();

            int uniquesCommandsBuffer = 0;
            List<String> uniquesCommandsList = new ArrayList<>();
            SQLBuilder uniquesCommandsBuilder = new SQLBuilder();

            int fieldsCommandsBuffer = 0;
            List<String> fieldsCommandsList = new ArrayList<>();
            SQLBuilder fieldsCommandsBuilder = new SQLBuilder();

            int clocksCommandsBuffer = 0;
            List<String> clocksCommandsList = new ArrayList<>();
            SQLBuilder clocksCommandsBuilder = new SQLBuilder();

            String deviceId = SharedData.getDeviceId();
            // One timestamp is used for every unique, field and clock created in this batch.
            long changedAt = Utils.getTime();

            for (String uniqueIdx : notExistUniques) {
                if (uniquesCommandsBuffer == 0) {
                    uniquesCommandsBuilder.append(uniquesSQL);
                }
                String u_idx = uniqueIdx;
                int u_type = Entity.TYPE_UNIQUE;
                String u_likeName = uniqueIdx.toLowerCase();
                // New uniques start in group 0 with a use count of 1, and their group index comes
                // from GroupColors.
                int u_group = 0;
                int u_groupIndex = GroupColors.getGroupIndex(u_group);
                long u_lastUse = changedAt;
                int u_useCount = 1;
                long u_createdAt = changedAt;
                boolean u_deleted = false;
                boolean u_permanent = false;
                uniquesCommandsBuilder.addRow(u_idx, u_type, u_likeName, u_group, u_groupIndex, u_lastUse, u_useCount, u_createdAt, u_deleted, u_permanent);

                uniquesCommandsBuffer++;
                if (uniquesCommandsBuffer >= 500) {
                    uniquesCommandsList.add(uniquesCommandsBuilder.end().toString());
                    uniquesCommandsBuffer = 0;
                }

                // Each new unique gets these five fields, each with one clock for this device at
                // sequence 1, which mergeClocks counts as a local change while the server does not
                // list that clock.
                List<String> defaultEmptyFields = new ArrayList<>();
                defaultEmptyFields.add("use_count");
                defaultEmptyFields.add("permanent");
                defaultEmptyFields.add("deleted");
                defaultEmptyFields.add("group_id");
                defaultEmptyFields.add("last_use");
                for (String fieldName : defaultEmptyFields) {

                    if (fieldsCommandsBuffer == 0) {
                        fieldsCommandsBuilder.append(fieldsSQL);
                    }

                    long f_id = ++fieldId;
                    String f_name = fieldName;
                    int f_syncStatus = TField.SYNC_STATUS_NORMAL;
                    long f_changedAt = changedAt;
                    String f_entity = u_idx;
                    int f_type = Entity.TYPE_UNIQUE;
                    fieldsCommandsBuilder.addRow(f_id, f_name, f_syncStatus, f_changedAt, f_entity, f_type);

                    fieldsCommandsBuffer++;
                    if (fieldsCommandsBuffer >= 500) {
                        fieldsCommandsList.add(fieldsCommandsBuilder.end().toString());
                        fieldsCommandsBuffer = 0;
                    }

                    if (clocksCommandsBuffer == 0) {
                        clocksCommandsBuilder.append(clocksSQL);
                    }

                    String c_deviceId = deviceId;
                    int c_sequence = 1;
                    long c_field = f_id;
                    clocksCommandsBuilder.addRow(c_deviceId, c_sequence, c_field);

                    clocksCommandsBuffer++;
                    if (clocksCommandsBuffer >= 500) {
                        clocksCommandsList.add(clocksCommandsBuilder.end().toString());
                        clocksCommandsBuffer = 0;
                    }
                }
            }

            // Nothing is executed when every title already exists as a unique.
            if (notExistUniques.size() > 0) {
                if (uniquesCommandsBuffer != 0) {
                    uniquesCommandsList.add(uniquesCommandsBuilder.end().toString());
                }
                for (int i = 0; i < uniquesCommandsList.size(); i++) {
                    db.execSQL(uniquesCommandsList.get(i));
                }

                if (fieldsCommandsBuffer != 0) {
                    fieldsCommandsList.add(fieldsCommandsBuilder.end().toString());
                }
                for (int i = 0; i < fieldsCommandsList.size(); i++) {
                    db.execSQL(fieldsCommandsList.get(i));
                }

                if (clocksCommandsBuffer != 0) {
                    clocksCommandsList.add(clocksCommandsBuilder.end().toString());
                }
                for (int i = 0; i < clocksCommandsList.size(); i++) {
                    db.execSQL(clocksCommandsList.get(i));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("[sync] SyncParser.saveProductsToDBForced() create uniq exception =", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The force flag selects bulk replacement; otherwise each unique is merged field by field. The
     * revision is stored only after all entities are saved, so an exception before that leaves the
     * previous revision in place.
     */
    private static void saveUniqueItemsToDB(JsonObject uniqueItems) {
        Logger.d("[sync] SyncParser.saveUniqueItemsToDB() start");
        // force and revision are required; a missing key throws, and saveGetToDB then returns
        // false.
        boolean forced = uniqueItems.get("force").asBoolean();
        int revision = uniqueItems.get("revision").asInt();

        JsonObject entities = uniqueItems.get("entities").asObject();
        Logger.d("[sync] SyncParser.saveUniqueItemsToDB() count = ", entities.size());
        if (forced) {
            saveUniquesToDBForced(entities);
        } else {
            for (String uniqueIdx : entities.names()) {
                JsonObject uniqueJson = entities.get(uniqueIdx).asObject();
                saveEntityToDB(Entity.TYPE_UNIQUE, uniqueIdx.trim(), uniqueJson, false, "");
            }
        }

        Logger.d("[sync] SyncParser.saveUniqueItemsToDB() stop");
        RevisionManager.putRevision("revision", revision);
    }

    /**
     * Replaces the given unique items with raw SQL in two transactions: delete existing rows for
     * these idx values with their fields and clocks, then insert the uniques, fields and clocks
     * from the payload. Field ids continue from the current maximum, as in saveProductsToDBForced.
     * Uniques absent from the payload are left as they are.
     */
    private static void saveUniquesToDBForced(JsonObject unique) {
        if (unique.size() == 0) {
            return;
        }

        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String sql;
        Cursor cursor;

        // the highest field id; new field ids continue from it
        SQLBuilder qBuilder = new SQLBuilder();
        qBuilder.select("_id")
                .from("fields_20151223")
                .orderBy("_id")
                .desc()
                .limit(1)
                .end();
        sql = qBuilder.toString();

        cursor = db.rawQuery(sql, null);
        long fieldId = 0L;
        if (cursor.moveToNext()) {
            fieldId = cursor.getLong(0);
        }
        cursor.close();

        db.beginTransaction();
        try {
            // Distinct idx values for the IN list of the lookup below.
            List<String> uniquesIdx = new ArrayList<>();
            for (String uniqueIdx : unique.names()) {
                if (!uniquesIdx.contains(uniqueIdx)) {
                    uniquesIdx.add(uniqueIdx);
                }
            }
            String uniquesIdxStr = SQLBuilder.joinValues(uniquesIdx);

            String uniqueIdxField = "idx";
            qBuilder.clear()
                    .select(uniqueIdxField)
                    .from("uniques_20151223")
                    .where()
                    .inList(uniqueIdxField, uniquesIdxStr)
                    .end();
            sql = qBuilder.toString();

            cursor = db.rawQuery(sql, null);
            // Only uniques that already exist need their clocks, fields and rows removed.
            if (cursor.getCount() > 0) {
                String idx = SQLBuilder.joinColumn(cursor, 0, SQLBuilder.Type.STR);

                String fieldIdField = "_id";
                String typeField = "type";
                // Fields are limited to the unique type, so a field of another entity type with
                // the same entity value is not touched.
                qBuilder.clear()
                        .select(fieldIdField)
                        .from("fields_20151223")
                        .where()
                        .equalTo(typeField, Entity.TYPE_UNIQUE)
                        .and()
                        .inList("entity", idx)
                        .end();
                sql = qBuilder.toString();

                Cursor fieldsCursor = db.rawQuery(sql, null);
                if (fieldsCursor.getCount() > 0) {
                    String fieldIdValue = SQLBuilder.joinColumn(fieldsCursor, 0, SQLBuilder.Type.LNG);

                    String clockField = "field";
                    // Clocks are deleted before their fields, and the uniques after both, in the
                    // same transaction.
                    qBuilder.clear()
                            .delete()
                            .from("clocks_20151223")
                            .where()
                            .inList(clockField, fieldIdValue)
                            .end();
                    sql = qBuilder.toString();
                    db.execSQL(sql);

                    qBuilder.clear()
                            .delete()
                            .from("fields_20151223")
                            .where()
                            .inList(fieldIdField, fieldIdValue)
                            .end();
                    sql = qBuilder.toString();
                    db.execSQL(sql);
                }
                fieldsCursor.close();

                qBuilder.clear()
                        .delete()
                        .from("uniques_20151223")
                        .where()
                        .inList(uniqueIdxField, idx)
                        .end();
                sql = qBuilder.toString();
                db.execSQL(sql);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("[sync] SyncParser.saveUniquesToDBForced() delete exception =", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }

        db.beginTransaction();
        try {
            String uniqueFields = SQLBuilder.columns(
                    "idx",
                    "type",
                    "like_name",
                    "group_id",
                    "group_index",
                    "last_use",
                    "use_count",
                    "created_at",
                    "deleted",
                    "permanent"
            );
            String uniquesSQL = qBuilder.clear().insertInto("uniques_20151223", uniqueFields).values().toString();

            String fieldFields = SQLBuilder.columns(
                    "_id",
                    "name",
                    "sync_status",
                    "changed_at",
                    "entity",
                    "type"
            );
            String fieldsSQL = qBuilder.clear().insertInto("fields_20151223", fieldFields).values().toString();

            String clockFields = SQLBuilder.columns(
                    "device_id",
                    "sequence",
                    "field"
            );
            String clocksSQL = qBuilder.clear().insertInto("clocks_20151223", clockFields).values().toString();

            // createdAt of each unique is the local time of this import, not a value from the
            // payload.
            long changedAt = Utils.getTime();

            int uniquesCommandsBuffer = 0;
            List<String> uniquesCommandsList = new ArrayList<>();
            SQLBuilder uniquesCommandsBuilder = new SQLBuilder();

            int fieldsCommandsBuffer = 0;
            List<String> fieldsCommandsList = new ArrayList<>();
            SQLBuilder fieldsCommandsBuilder = new SQLBuilder();

            int clocksCommandsBuffer = 0;
            List<String> clocksCommandsList = new ArrayList<>();
            SQLBuilder clocksCommandsBuilder = new SQLBuilder();

            for (String uniqueIdx : unique.names()) {
                if (uniquesCommandsBuffer == 0) {
                    uniquesCommandsBuilder.append(uniquesSQL);
                }

                JsonObject fieldsJson = unique.get(uniqueIdx).asObject().get("fields").asObject();

                String u_idx = uniqueIdx;
                int u_type = Entity.TYPE_UNIQUE;
                // group_id, last_use, use_count, deleted and permanent must all be present; a
                // missing one throws and aborts the insert phase, while the delete phase above has
                // already been committed.
                int u_group = fieldsJson.get("group_id").asObject().get("value").asInt();
                String u_likeName = uniqueIdx.toLowerCase();
                // group_index is derived from the group through GroupColors, as in
                // saveValueToUnique.
                int u_groupIndex = GroupColors.getGroupIndex(u_group);
                long u_lastUse = Utils.convertTimeToLong(fieldsJson.get("last_use").asObject().get("value").asDouble());
                int u_useCount = fieldsJson.get("use_count").asObject().get("value").asInt();
                long u_createdAt = changedAt;
                boolean u_deleted = fieldsJson.get("deleted").asObject().get("value").asBoolean();
                boolean u_permanent = fieldsJson.get("permanent").asObject().get("value").asBoolean();
                uniquesCommandsBuilder.addRow(u_idx, u_type, u_likeName, u_group, u_groupIndex, u_lastUse, u_useCount, u_createdAt, u_deleted, u_permanent);

                uniquesCommandsBuffer++;
                if (uniquesCommandsBuffer >= 500) {
                    uniquesCommandsList.add(uniquesCommandsBuilder.end().toString());
                    uniquesCommandsBuffer = 0;
                }

                // Every field in the payload gets a row with the server's changed_at, marked
                // synced.
                for (String fieldName : fieldsJson.names()) {
                    if (fieldsCommandsBuffer == 0) {
                        fieldsCommandsBuilder.append(fieldsSQL);
                    }

                    JsonObject fieldJson = fieldsJson.get(fieldName).asObject();

                    long f_id = ++fieldId;
                    String f_name = fieldName;
                    int f_syncStatus = TField.SYNC_STATUS_NORMAL;
                    long f_changedAt = Utils.convertTimeToLong(fieldJson.get("changed_at").asDouble());
                    String f_entity = u_idx;
                    int f_type = Entity.TYPE_UNIQUE;
                    fieldsCommandsBuilder.addRow(f_id, f_name, f_syncStatus, f_changedAt, f_entity, f_type);

                    JsonObject clocks = fieldJson.get("clocks").asObject();

                    fieldsCommandsBuffer++;
                    if (fieldsCommandsBuffer >= 500) {
                        fieldsCommandsList.add(fieldsCommandsBuilder.end().toString());
                        fieldsCommandsBuffer = 0;
                    }

                    for (String deviceId : clocks.names()) {
                        if (clocksCommandsBuffer == 0) {
                            clocksCommandsBuilder.append(clocksSQL);
                        }

                        String c_deviceId = deviceId;
                        int c_sequence = clocks.get(deviceId).asInt();
                        // fieldId still equals f_id of the current field, so each clock refers to
                        // the field row just added.
                        long c_field = fieldId;
                        clocksCommandsBuilder.addRow(c_deviceId, c_sequence, c_field);

                        clocksCommandsBuffer++;
                        if (clocksCommandsBuffer >= 500) {
                            clocksCommandsList.add(clocksCommandsBuilder.end().toString());
                            clocksCommandsBuffer = 0;
                        }
                    }
                }
            }

            // Uniques are inserted before their fields and the fields before their clocks, each as
            // batched statements.
            if (unique.size() > 0) {
                if (uniquesCommandsBuffer != 0) {
                    uniquesCommandsList.add(uniquesCommandsBuilder.end().toString());
                }
                for (int i = 0; i < uniquesCommandsList.size(); i++) {
                    db.execSQL(uniquesCommandsList.get(i));
                }

                if (fieldsCommandsBuffer != 0) {
                    fieldsCommandsList.add(fieldsCommandsBuilder.end().toString());
                }
                for (int i = 0; i < fieldsCommandsList.size(); i++) {
                    db.execSQL(fieldsCommandsList.get(i));
                }

                if (clocksCommandsBuffer != 0) {
                    clocksCommandsList.add(clocksCommandsBuilder.end().toString());
                }
                for (int i = 0; i < clocksCommandsList.size(); i++) {
                    db.execSQL(clocksCommandsList.get(i));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("[sync] SyncParser.saveUniquesToDBForced() create exception =", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Dispatches by entity type and ignores other types; only lists use the conflict flag, which
     * reaches saveEmails.
     */
    private static void saveValue(TField field, Entity entity, JsonObject fieldJson, boolean savingAfterGetConflict) {
        switch (entity.type) {
            case Entity.TYPE_LIST:
                saveValueToList(field, (TList) entity, fieldJson, savingAfterGetConflict);
                break;

            case Entity.TYPE_PRODUCT:
                saveValueToProduct(field, (TProduct) entity, fieldJson);
                break;

            case Entity.TYPE_UNIQUE:
                saveValueToUnique(field, (TUnique) entity, fieldJson);
                break;
        }
    }

    /**
     * Copies one field's server value onto the list; unhandled names leave the list unchanged. The
     * list itself is saved later by saveEntityToDB.
     */
    private static void saveValueToList(TField field, TList list, JsonObject fieldJson, boolean savingAfterGetConflict) {
        if ("name".equals(field.name)) {
            String title = fieldJson.get("value").asString().trim();
            // A blank name is replaced by the default list name, and the field is marked changed
            // with the current time and its clock updated through TClock.updateClock, so the
            // replacement is treated as a local edit.
            if (title.isEmpty()) {
                list.name = ResourceProvider.instance.getDefaultListName();
                field.syncStatus = TField.SYNC_STATUS_CHANGED;
                field.changedAt = Utils.getTime();
                TClock.updateClock(field, false);
            } else {
                list.name = title;
            }
        } else if ("created_at".equals(field.name)) {
            list.createdAt = Utils.convertTimeToLong(fieldJson.get("value").asDouble());
        } else if ("emails".equals(field.name)) {
            saveEmails(list, JsonArrayUtils.toStringArray(fieldJson.get("value").asArray()), savingAfterGetConflict);
        } else if ("type".equals(field.name)) {
            String listType = fieldJson.get("value").asString();
            list.listType = (listType == null || listType.isEmpty()) ? TList.LIST_TYPE_DEFAULT : listType;
        } else if ("source_url".equals(field.name)) {
            String sourceUrl = fieldJson.get("value").asString();
            list.sourceUrl = (sourceUrl == null) ? "" : sourceUrl;
        }
    }

    /**
     * Copies one field's server value onto the product; unhandled names change only the marked
     * flag.
     */
    private static void saveValueToProduct(TField field, TProduct product, JsonObject fieldJson) {
        // Every server change except group_id marks the product.
        if (!"group_id".equals(field.name)) {
            product.marked = true;
        }

        if ("title".equals(field.name)) {
            product.unique = fieldJson.get("value").asString();
            // A title naming an unknown unique item creates it through TUnique.createUnique, so
            // the product's title has a matching unique.
            if (TUnique.get(product.unique) == null) {
                TUnique.createUnique(product.unique, 0, 1);
            }
        } else if ("created_at".equals(field.name)) {
            product.createdAt = Utils.convertTimeToLong(fieldJson.get("value").asDouble());
        } else if ("deleted".equals(field.name)) {
            product.deleted = fieldJson.get("value").asBoolean();
        } else if ("amount".equals(field.name)) {
            product.amount = fieldJson.get("value").asString();
        } else if ("is_purchased".equals(field.name)) {
            product.purchased = fieldJson.get("value").asBoolean();
        }
    }

    /**
     * Copies one field's server value onto the unique item; unhandled names leave it unchanged.
     */
    private static void saveValueToUnique(TField field, TUnique unique, JsonObject fieldJson) {
        if ("group_id".equals(field.name)) {
            unique.group = fieldJson.get("value").asInt();
            // A group change also recomputes group_index through GroupColors and calls
            // TProduct.mark with this unique's idx.
            unique.index = GroupColors.getGroupIndex(unique.group);
            TProduct.mark(unique.idx);
        } else if ("last_use".equals(field.name)) {
            unique.lastUse = Utils.convertTimeToLong(fieldJson.get("value").asDouble());
        } else if ("use_count".equals(field.name)) {
            unique.useCount = fieldJson.get("value").asInt();
        } else if ("permanent".equals(field.name)) {
            unique.permanent = fieldJson.get("value").asBoolean();
        } else if ("deleted".equals(field.name)) {
            unique.deleted = fieldJson.get("value").asBoolean();
        } else if ("created_at".equals(field.name)) {
            unique.createdAt = Utils.convertTimeToLong(fieldJson.get("value").asDouble());
        }
    }

}
