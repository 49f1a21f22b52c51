/*
 * Stores list rows (name, deleted flag, creation time, color, list type, source URL) and keeps
 * their sync bookkeeping. The first time a list is seen, addListToSync registers five sync fields
 * and a revision; later edits go through TField.updateField. changeName, createList with needTo,
 * delete and duplicate post a NeedSyncPutEvent. getListJsonFromDB builds the upload payload from
 * pending fields, products and the revision. remove deletes a list's revision, products and fields
 * before its own row, while delete on a shared list only flags the row and removes the current
 * user's email.
 */
package com.jalvino.android.bmp.db.tables;

import org.greenrobot.eventbus.EventBus;

import com.jalvino.android.bmp.events.NeedSyncPutEvent;

import com.jalvino.android.bmp.log.Logger;

import app.core.AccountHelper;
import app.core.ResourceProvider;
import app.core.RevisionManager;
import app.core.SharedData;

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

import java.util.ArrayList;
import java.util.List;

@Table(id = "_id", name = "lists_20151223")
public class TList extends Entity {

    /**
     * The column default "default" for list_type equals LIST_TYPE_DEFAULT.
     */
    public static String LIST_TYPE_DEFAULT = "default";
    public static String LIST_TYPE_RECIPE = "recipe";

    @Column(name = "name")
    public String name;

    @Column(index = true, name = "deleted")
    public boolean deleted;

    @Column(name = "created_at")
    public long createdAt;

    @Column(defaultValue = "-1", name = "color_index")
    public int colorIndex;

    @Column(defaultValue = "default", name = "list_type")
    public String listType;

    @Column(defaultValue = "", name = "source_url")
    public String sourceUrl;

    /**
     * Returns true when the list had no fields yet; it then creates five CHANGED fields and sets
     * its revision to 1. A list already in sync returns false, so callers update its fields
     * instead. The email step runs in both cases, which is how setMyEmail adds the account address
     * to existing lists.
     */
    static boolean addListToSync(TList list) {
        boolean listIsNew = false;
        if (!TList.listInSync(list)) {
            TField.createField("name", list);
            TField.createField("created_at", list);
            TField.createField("emails", list);
            TField.createField("type", list);
            TField.createField("source_url", list);
            RevisionManager.putRevision(list.idx, 1);
            listIsNew = true;
        }
        // A signed-out user has no address yet; sign-up adds the account's to every list.
        if (!AccountHelper.getCurrentEmail().isEmpty()) TEmail.addToList(AccountHelper.getCurrentEmail(), list);
        return listIsNew;
    }

    /**
     * A list counts as in sync once it has any field row, whatever that row's status.
     */
    private static boolean listInSync(TList list) {
        List<TField> fields = TField.get(list);
        return fields.size() != 0;
    }

    /**
     * Empty or unchanged names are ignored. When addListToSync has just created the name field as
     * CHANGED, updateField is skipped, so it runs only for lists already in sync.
     */
    public static void changeName(TList list, String newName) {
        if (newName.isEmpty() || list.name.equals(newName)) return;
        list.name = newName;
        list.save();

        if (!addListToSync(list)) {
            TField.updateField("name", list);
        }

        EventBus.getDefault().post(new NeedSyncPutEvent());
    }

    private static List<TProduct> nonDeletedProducts(TList list) {
        return new Select().from(TProduct.class)
                .where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx)))
                .where(Operation.eq("deleted", 0))
                .execute();
    }

    /**
     * The default list is created only when no non-deleted list exists. isShared is passed as
     * needTo, so the list is registered for sync only when it is true.
     */
    public static void checkedLists(boolean isShared) {
        List<TList> lists = TList.getAll();
        if(lists.size() != 0) return;
        TList.createDefaultList(isShared);
    }

    public static TList createDefaultList(boolean needTo) {
        Logger.log("TList.createNewList needTo sync =", needTo);
        String name = ResourceProvider.instance.getDefaultListName();
        return TList.createList(name, TList.LIST_TYPE_DEFAULT, "", needTo);
    }

    /**
     * An empty name falls back to the default list name, and type 1 is the entity type TField
     * reads as a list. With needTo false the list is only saved locally and has no sync fields
     * until addListToSync runs for it, for example through setMyEmail.
     */
    public static TList createList(String name, String type, String url, boolean needTo) {
        TList list = new TList();
        if (name.isEmpty()) {
            name = ResourceProvider.instance.getDefaultListName();
        }
        list.name = name;
        list.deleted = false;
        list.createdAt = Utils.getTime();
        list.idx = SharedData.nextEntityId();
        list.type = 1;
        list.colorIndex = SharedData.nextColorIndex();
        list.listType = type;
        list.sourceUrl = url;
        list.save();
        if (needTo) {
            TList.addListToSync(list);
            EventBus.getDefault().post(new NeedSyncPutEvent());
        }
        return list;
    }

    /**
     * Removes the revision first, then each product from TProduct.getAll, then each field (each of
     * which calls TClock.remove), and deletes the row last.
     */
    @Override
    public void remove() {
        String id = idx;
        RevisionManager.removeRevision(id);
        List<TProduct> products = TProduct.getAll(id);
        for (TProduct product : products) {
            product.remove();
        }

        List<TField> fields = TField.get(this);
        for (TField field : fields) {
            field.remove();
        }

        this.delete();
    }

    /**
     * Returns an empty object when there are neither pending products nor pending fields, so the
     * caller can skip this list. Otherwise the emails and name fields are added whenever they
     * exist, even if they are NORMAL, along with the revision and the items. Serializing the
     * fields moves any CHANGED ones to SENT.
     */
    public JsonObject getListJsonFromDB(boolean needTo) {
        JsonObject listJson = new JsonObject();
        JsonObject productsJson = getProductsJsonFromDB(needTo);
        List<TField> fields = TField.get(this, needTo);

        JsonObject fieldsJson = new JsonObject();
        for (TField field : fields) {
            fieldsJson.set(field.name, field.getFieldJsonFromDB());
        }
        if (productsJson.isEmpty() && fieldsJson.isEmpty()) {
            return listJson;
        }

        if (!fieldsJson.names().contains("emails")) {
            TField emailsField = TField.get("emails", this);
            if (null != emailsField) {
                fieldsJson.set(emailsField.name, emailsField.getFieldJsonFromDB());
            }
        }
        if (!fieldsJson.names().contains("name")) {
            TField nameField = TField.get("name", this);
            if (null != nameField) {
                fieldsJson.set(nameField.name, nameField.getFieldJsonFromDB());
            }
        }
        listJson.set("fields", fieldsJson);

        listJson.set("revision", RevisionManager.getRevision(idx));
        listJson.set("items", productsJson);
        return listJson;
    }

    /**
     * getIdxForPut returns product ids from every list, so each product is loaded and kept only
     * when its list column equals this list's idx. A product whose own JSON is empty is left out.
     */
    private JsonObject getProductsJsonFromDB(boolean needTo) {
        JsonObject productsJson = new JsonObject();
        List<String> productsId = TField.getIdxForPut(2, needTo);
        Logger.log("[sync] SyncParser.getJsonFromDB start products parsing", productsId.size());
        for (String id : productsId) {
            TProduct tProduct = TProduct.get(id);
            if (idx.equals(tProduct.list)) {
                JsonObject productJson = tProduct.getProductJsonFromDB(needTo);
                if(!productJson.isEmpty()) {
                    productsJson.set(id, productJson);
                }
            }
        }
        Logger.log("[sync] SyncParser.getJsonFromDB finish products parsing");
        return productsJson;
    }


    /**
     * статический метод для удаления пустого дефолтного листа
     */
    public static void removeDefaultList() {
        // A list is removed when its name is null, or when it has no non-deleted products and
        // still carries the default name; a renamed or non-empty list is kept.
        List<TList> lists = TList.getAll();
        String defListName = ResourceProvider.instance.getDefaultListName();
        for (TList list : lists) {
            if (list.name == null
                    || (TProduct.getNonDeleted(list).isEmpty() && list.name.equals(defListName))) {
                list.remove();
            }
        }
    }

    /**
     * TProduct.removeInList runs before remove(), and remove() also removes the list's products.
     */
    public static void removeDeleted() {
        List<TList> listsSet = new Select().from(TList.class)
                .where(Operation.eq("deleted", 1))
                .execute();
        for(TList list : listsSet) {
            TProduct.removeInList(list);
            list.remove();
        }
    }

    /**
     * Runs addListToSync for every non-deleted list in one transaction. If any step throws,
     * endTransaction in finally is reached without setTransactionSuccessful, and the new fields
     * and emails are rolled back together.
     */
    public static void setMyEmail() {
        ActiveAndroid.beginTransaction();
        try {
            List<TList> lists = TList.getAll();
            for(TList list : lists) {
                TList.addListToSync(list);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Unlike getAll, this includes lists flagged deleted; both return the newest first.
     */
    public static List<TList> getAllWithDeleted() {
        return new Select()
                .from(TList.class)
                .orderBy("created_at desc")
                .execute();
    }

    public static List<TList> getAll() {
        return new Select()
                .from(TList.class)
                .where(Operation.eq("deleted", 0))
                .orderBy("created_at desc")
                .execute();
    }

    public static List<TList> getAllDeleted() {
        return new Select()
                .from(TList.class)
                .where(Operation.eq("deleted", 1))
                .execute();
    }

    /**
     * Collects each product's unique column, not its idx.
     */
    public static List<String> getCheckedProductsId(TList list) {
        List<String> productsId = new ArrayList<>();
        List<TProduct> purchasedProducts = TProduct.getNonePurchased(list);
        for (TProduct product : purchasedProducts) {
            productsId.add(product.unique);
        }
        return productsId;
    }

    /**
     * Sorted oldest first, the reverse of getAll; the caller owns the returned cursor and must
     * close it.
     */
    public static Cursor getCursor() {
        From builder = new Select()
                .from(TList.class)
                .where(Operation.eq("deleted", 0))
                .orderBy("created_at");
        return Cache.openDatabase().rawQuery(builder.toSql(), null);
    }

    /**
     * A list that is not shared is removed together with all its rows. A shared list is kept as a
     * row flagged deleted: the current user's email is removed, and the emails field is updated if
     * the list is in sync. isNotHas is true when TEmail.has finds no email left on the list, and
     * it is passed to each TProduct.delete.
     */
    public static void delete(TList tList, boolean isShared) {
        List<TProduct> products;
        if(!isShared) {
            tList.remove();
        } else {
            tList.deleted = true;
            tList.save();
            TEmail.removeMeFromList(tList);
            if(TList.listInSync(tList)) {
                TField.updateField("emails", tList);
            }
            boolean isNotHas = !TEmail.has(tList);
            products = TProduct.getNonDeleted(tList);
            for (TProduct product : products) {
                TProduct.delete(product, null, false, isNotHas);
            }
        }
        EventBus.getDefault().post(new NeedSyncPutEvent());
    }

    /**
     * Copies the list under a new idx, creation time and color, and duplicates each non-deleted
     * product into the copy, all in one transaction. When there are no products, addListToSync
     * registers the copy directly. A null input returns null.
     */
    public static TList duplicate(TList tList) {
        if (null == tList) return null;
        ActiveAndroid.beginTransaction();
        TList copy;
        try {
            copy = new TList();
            copy.name = tList.name;
            copy.deleted = false;
            copy.createdAt = Utils.getTime();
            copy.idx = SharedData.nextEntityId();
            copy.type = 1;
            copy.colorIndex = SharedData.nextColorIndex();
            copy.listType = tList.listType;
            copy.sourceUrl = tList.sourceUrl;
            copy.save();

            List<TProduct> products = nonDeletedProducts(tList);
            for (TProduct product : products) {
                TProduct.duplicate(product, copy);
            }
            if(products.size() == 0) {
                addListToSync(copy);
            }

            EventBus.getDefault().post(new NeedSyncPutEvent());

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return copy;
    }

    /**
     * Looks up by idx, the entity id, not the _id key; returns null when no row matches.
     */
    public static TList get(String id) {
        return new Select().from(TList.class)
                .where(Operation.eq("idx", DatabaseUtils.sqlEscapeString(id)))
                .executeSingle();
    }


}
