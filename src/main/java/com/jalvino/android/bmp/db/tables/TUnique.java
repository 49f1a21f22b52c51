/*
 * Keeps the table of unique item names. Each row is keyed by the exact text in idx, with a
 * lower-cased copy in like_name for searching and sorting, plus its group, an index derived from
 * the group, use counters and the deleted and permanent flags. Creating, deleting, restoring,
 * regrouping or counting a use saves the row and then updates TField records. A changed field is
 * marked when records exist or the row is not permanent. A permanent row with no records gets
 * records for all five tracked columns instead. Deletion only sets a flag: the queries filter
 * flagged rows out, and removeDeleted or removeUnused remove rows for good.
 */
package com.jalvino.android.bmp.db.tables;

import org.greenrobot.eventbus.EventBus;

import com.jalvino.android.bmp.events.NeedSyncPutEvent;

import app.core.ResourceProvider;

import com.eclipsesource.json.JsonObject;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.From;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.db.Entity;
import com.jalvino.android.bmp.db.Operation;
import com.jalvino.android.bmp.db.Utils;
import com.jalvino.android.bmp.utils.GroupColors;

import java.util.List;

@Table(name = "uniques_20151223", id = "_id")
public class TUnique extends Entity {

    /**
     * getAll takes these values. Any other value leaves its result unordered.
     */
    public static final int SORT_BY_GROUP = 1;
    public static final int SORT_BY_POP = 2;
    public static final int SORT_BY_ABC = 0;

    /**
     * This is the lower-cased form of the name, used by the hinter search and by sorting. The
     * original casing is kept in idx.
     */
    @Column(index = true, name = "like_name")
    public String likeName;

    @Column(index = true, name = "group_id")
    public int group;

    /**
     * This value is derived from group by GroupColors.getGroupIndex. Each method here that sets
     * group recomputes it as well.
     */
    @Column(index = true, name = "group_index")
    public int index;

    @Column(name = "created_at")
    public long createdAt;

    @Column(index = true, name = "deleted")
    public boolean deleted;

    @Column(name = "permanent")
    public boolean permanent;

    @Column(name = "last_use")
    public long lastUse;

    @Column(name = "use_count")
    public int useCount;

    /**
     * Creates TField records for five columns only. like_name, group_index and created_at are
     * never given records here.
     */
    private static void addToSync(TUnique unique) {
        TField.createField("group_id", unique);
        TField.createField("deleted", unique);
        TField.createField("permanent", unique);
        TField.createField("last_use", unique);
        TField.createField("use_count", unique);
    }

    /**
     * Calls addUnique with notifications on and keepListId false, so an existing row is moved to
     * the given list. For an existing row, the event is posted only if its group actually changed.
     */
    static TUnique addUnique(String value, int list) {
        return addUnique(value, list, true, false);
    }

    public static TUnique addUnique(String value, int listId, boolean postNotifications, boolean keepListId) {
        TUnique unique = get(value);
        if (unique == null) {
            unique = createUnique(value, listId, 0);
        } else {
            // A row found by idx is reused and restored if it was soft-deleted. undelete posts its
            // own event when it restores the row.
            undelete(unique);
            if (!keepListId) {
                // postNotifications is replaced by the result of changeGroup, which itself posts
                // nothing here. If the group was already listId, or listId is -1, no event follows
                // from this method.
                postNotifications = changeGroup(unique, listId, false);
            }
        }
        if (postNotifications)
            EventBus.getDefault().post(new NeedSyncPutEvent());
        return unique;
    }

    public static boolean changeGroup(TUnique unique, int group, boolean postNotifications) {
        // -1 stands for no target list. Both early exits return false and save nothing.
        if (group == -1 || unique.group == group) {
            return false;
        }
        unique.group = group;
        unique.index = GroupColors.getGroupIndex(group);
        unique.save();
        // A permanent default that has never been changed has no field records. For example,
        // regrouping a seeded item the first time creates all five records rather than only
        // marking group_id.
        if (!unique.permanent || TField.get(unique).size() != 0) {
            TField.updateField("group_id", unique);
        } else {
            addToSync(unique);
        }
        if (postNotifications)
            EventBus.getDefault().post(new NeedSyncPutEvent());
        return true;
    }

    public static void createBasic() {
        // If a transaction is already open it is joined. This method commits and ends only a
        // transaction it began itself, so under an outer transaction the commit is left to the
        // caller.
        boolean in_tran = ActiveAndroid.inTransaction();
        if (in_tran == false) {
            ActiveAndroid.beginTransaction();
        }
        try {
            // Every row with use_count 0 is removed first, permanent or not, deleted or not, and
            // its field records go with it through remove.
            removeUnused();
            // each entry has the form "groupId:name"
            String[] items = ResourceProvider.instance.getDefaultUniques();
            for (String item : items) {
                // "3:milk" gives group 3 and name "milk". An entry with no colon fails on sss[1],
                // and a non-numeric group throws NumberFormatException. Either exception skips
                // setTransactionSuccessful, so a transaction begun here ends uncommitted.
                String[] sss = item.split(":");
                createPermanentUnique(sss[1], Integer.valueOf(sss[0]));
            }
            if (in_tran == false) {
                ActiveAndroid.setTransactionSuccessful();
            }
        } finally {
            if (in_tran == false) {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * A row with the same idx is returned unchanged, even if it is deleted or not permanent. New
     * defaults are saved without field records.
     */
    private static TUnique createPermanentUnique(String value, int list) {
        TUnique unique = get(value);
        if (unique != null) {
            return unique;
        }
        unique = new TUnique();
        unique.likeName = value.toLowerCase();
        unique.group = list;
        unique.index = GroupColors.getGroupIndex(list);
        unique.deleted = false;
        unique.permanent = true;
        unique.createdAt = Utils.getTime();
        unique.idx = value;
        unique.type = 3;
        unique.lastUse = 0;
        unique.useCount = 0;
        unique.save();
        return unique;
    }

    public static TUnique createUnique(String value, int list, int useCount) {
        // -1 is mapped to group 0 before the group index is computed.
        if (list == -1) { //список по умолчанию
            list = 0;
        }
        TUnique unique = new TUnique();
        unique.likeName = value.toLowerCase();
        unique.group = list;
        unique.index = GroupColors.getGroupIndex(list);
        unique.deleted = false;
        unique.permanent = false;
        unique.createdAt = Utils.getTime();
        unique.idx = value;
        unique.type = 3;
        // Rows created already used get lastUse = createdAt. For example, useCount 2 stamps the
        // creation time, while useCount 0 leaves lastUse at 0.
        unique.lastUse = useCount == 0 ? 0 : unique.createdAt;
        unique.useCount = useCount;
        unique.save();
        // Non-permanent rows get all five field records right away. For that reason, later changes
        // to them only mark single fields.
        addToSync(unique);
        return unique;
    }

    public static void delete(TUnique unique) {
        // A row that is already deleted is left alone, and no field update or event follows.
        if (unique.deleted)
            return;
        unique.deleted = true;
        unique.save();
        if (!unique.permanent || TField.get(unique).size() != 0) {
            TField.updateField("deleted", unique);
        } else {
            addToSync(unique);
        }
        // The row is saved and its field record handled before it is passed to TProduct.delete,
        // and the event is posted last.
        TProduct.delete(unique);
        EventBus.getDefault().post(new NeedSyncPutEvent());
    }

    /**
     * Matches idx exactly, with case kept, not like_name. sqlEscapeString quotes the value and
     * escapes quotes inside it. A null result means no such row exists.
     */
    public static TUnique get(String value) {
        return new Select()
                .from(TUnique.class)
                .where(Operation.eq("idx", DatabaseUtils.sqlEscapeString(value)))
                .executeSingle();
    }

    public static List<TUnique> getAll(int sortBy) {
        From result = new Select()
                .from(TUnique.class)
                .where(Operation.eq("deleted", 0));
        switch (sortBy) {
            case SORT_BY_ABC:
                result.orderBy("like_name asc");
                break;
            case SORT_BY_GROUP:
                result.orderBy("group_index asc, like_name asc");
                break;
            case SORT_BY_POP:
                // Popularity order drops names that were never used, that is, use_count 0.
                result.and(Operation.gt("use_count", 0)).orderBy("use_count desc, like_name asc");
                break;
        }
        return result.execute();
    }

    /**
     * Runs the non-deleted query as raw SQL on the cached database. The returned Cursor belongs to
     * the caller, who has to close it.
     */
    public static Cursor getCursor() {
        From query = new Select()
                .from(TUnique.class)
                .where(Operation.eq("deleted", 0));
        return Cache.openDatabase().rawQuery(
                query.toSql()
                , null);
    }

    public static List<TUnique> getForHinter(String start) {
        // Empty input or a lone "%" returns null rather than an empty list, so callers must check
        // for null.
        if (!start.isEmpty() && !start.equals("%")) {
            // In the first pass, up to 20 non-deleted names matching like1 are returned, the most
            // used first and ties in alphabetical order.
            List<TUnique> lastUses = new Select()
                    .from(TUnique.class)
                    .where(Operation.eq("deleted", 0))
                    .and(Operation.like1("like_name", start.toLowerCase()))
                    .orderBy("use_count desc, like_name asc")
                    .limit(20)
                    .execute();
            // A full first pass of 20 is returned at once without a second query.
            if (lastUses.size() >= 20) {
                return lastUses;
            }
            // Builds the quoted list of names already found. The hits milk and milky give
            // ('milk','milky') after the trailing comma is dropped. With no hits, deleteCharAt
            // removes the "(" itself and the builder ends as ")", whose length of 1 skips the
            // exclusion below.
            StringBuilder sqlNotIn = new StringBuilder("(");
            for (TUnique ignored : lastUses) {
                sqlNotIn.append(DatabaseUtils.sqlEscapeString(ignored.likeName)).append(",");
            }
            sqlNotIn.deleteCharAt(sqlNotIn.length() - 1);
            sqlNotIn.append(")");
            From popularQuery = new Select()
                    .from(TUnique.class)
                    .where(Operation.eq("deleted", 0))
                    .and(Operation.like2("like_name", start.toLowerCase()));
            if (sqlNotIn.length() > 1) {
                popularQuery.and(Operation.nn("like_name", sqlNotIn.toString()));
            }
            // The second pass, using like2, only fills the rest: 5 first-pass hits leave room for
            // 15 more.
            popularQuery
                    .orderBy("use_count desc, like_name asc")
                    .limit(20 - lastUses.size());

            List<TUnique> popularUses = popularQuery.execute();
            // First-pass hits stay ahead of second-pass hits in the returned list.
            lastUses.addAll(popularUses);
            return lastUses;
        }
        return null;
    }

    /**
     * Returns the highest group_index among non-deleted rows outside group 0, or 0 when there is
     * no such row.
     */
    public static int getMaxIndex() {
        TUnique unique = new Select()
                .from(TUnique.class)
                .where(Operation.ne("group_id", 0))
                .and(Operation.eq("deleted", 0))
                .orderBy("group_index desc")
                .executeSingle();
        return unique != null ? unique.index : 0;
    }

    /**
     * Removes flagged rows for good, and the field records of each row go with it through remove.
     */
    public static void removeDeleted() {
        List<TUnique> uniques =
                new Select()
                        .from(TUnique.class)
                        .where(Operation.eq("deleted", 1))
                        .execute();
        for (TUnique item : uniques) {
            item.remove();
        }
    }

    private static void removeUnused() {
        List<TUnique> uniques =
                new Select()
                        .from(TUnique.class)
                        .where(Operation.eq("use_count", 0))
                        .execute();
        for (TUnique item : uniques) {
            item.remove();
        }
    }

    static void undelete(TUnique unique) {
        if (!unique.deleted) {
            return;
        }
        unique.deleted = false;
        unique.save();
        // Unlike the other paths, permanent is not checked here. Any row without field records
        // gets all five, and any other row only marks deleted.
        if (TField.get(unique).size() == 0) {
            addToSync(unique);
        } else {
            TField.updateField("deleted", unique);
        }
        EventBus.getDefault().post(new NeedSyncPutEvent());
    }

    static void updateUseCount(TUnique unique) {
        // Counts one use and stamps the current time. No event is posted here.
        unique.useCount++;
        unique.lastUse = Utils.getTime();
        unique.save();
        if (!unique.permanent || TField.get(unique).size() != 0) {
            TField.updateField("use_count", unique);
            TField.updateField("last_use", unique);
        } else {
            addToSync(unique);
        }
    }

    /**
     * Builds {"fields": {name: value, ...}} from the field records of this row. With no records
     * the result is an empty object. fields_only is passed straight to TField.get.
     */
    public JsonObject getFieldJsonFromDB(boolean fields_only) {
        JsonObject result = new JsonObject();
        List<TField> fields = TField.get(this, fields_only);
        JsonObject f = new JsonObject();
        for (TField field : fields) {
            f.add(field.name, field.getFieldJsonFromDB());
        }
        if (fields.size() > 0) {
            result.add("fields", f);
        }
        return result;
    }

    @Override
    public void remove() {
        // Field records are removed before Model.delete removes this row.
        for (TField field : TField.get(this)) {
            field.remove();
        }
        delete();
    }
}
