/*
 * Stores shopping-list entries as rows that each link a list id to a unique-item id, with an
 * amount text, a purchased flag and timestamp, a soft-delete flag and a marked flag. Static
 * helpers parse user text into name and amount, create or reuse the unique item, save the product
 * and then run shared post-add steps: per-field TField records, list sync registration, use
 * counting and listener callbacks. Removal is normally soft (deleted=1); only remove() drops the
 * row together with its TField records. Changes that matter for syncing post a NeedSyncPutEvent on
 * the default EventBus, mostly once per batch.
 */
package com.jalvino.android.bmp.db.tables;

import org.greenrobot.eventbus.EventBus;

import analytics.InputState;

import com.jalvino.android.bmp.events.NeedSyncPutEvent;

import app.core.ResourceProvider;
import app.core.SharedData;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Select;
import com.activeandroid.sebbia.query.Update;
import com.jalvino.android.bmp.db.Entity;
import com.jalvino.android.bmp.db.Operation;
import com.jalvino.android.bmp.db.Utils;
import com.jalvino.android.bmp.utils.SQLBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import com.eclipsesource.json.JsonObject;

@Table(name = "products_20151223", id = "_id")
public class TProduct extends Entity {

    /**
     * Holds the idx of the owning TList; createProduct and duplicate set it from list.idx.
     */
    @Column(name = "list", index = true)
    public String list;

    /**
     * Holds the idx of the TUnique item this entry refers to. removeDuplicatesInPurchased compares
     * it case-insensitively.
     */
    @Column(name = "unique_product")
    public String unique;

    @Column(name = "is_purchased", index = true)
    public boolean purchased;

    /**
     * Soft-delete flag: the get queries filter on deleted=0, and only remove() or removeDeleted
     * take the row out of the table.
     */
    @Column(name = "deleted", index = true)
    public boolean deleted;

    @Column(name = "created_at")
    public long createdAt;

    /**
     * Set by purchase when an entry is crossed off, and used to sort purchased entries newest
     * first.
     */
    @Column(name = "purchased_at")
    public long purchasedAt;

    @Column(name = "amount")
    public String amount;

    /**
     * Cleared by delete, set for every row of a unique by mark, and reset per list by resetMarked.
     */
    @Column(name = "marked", index = false)
    public boolean marked;

    /**
     * Static and shared by all callers; addEventListener appends without checking for duplicates,
     * and every registered listener gets the add, cross-off and delete callbacks.
     */
    private static ArrayList<ProductEventListener> eventListeners = new ArrayList<ProductEventListener>();


    /**
     * Result of parseProductString. The amount starts as "" so that text without an amount still
     * yields a non-null amount; the name stays null when nothing could be parsed.
     */
    private static class ProductHolder {

        public String amount = "";
        public String name;

    }

    public static void addEventListener(final ProductEventListener eventListener) {

        eventListeners.add(eventListener);
    }

    /**
     * Creates one product with an empty amount inside its own transaction. The sync event is
     * posted only after the transaction has ended.
     */
    public static TProduct addProduct(final TList list, final TUnique item, final InputState inputState) {

        ActiveAndroid.beginTransaction();

        TProduct newProduct = createProduct(list, item, "", inputState);

        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        EventBus.getDefault().post(new NeedSyncPutEvent());

        return newProduct;

    }

    /**
     * Worked example: "milk,eggs 2,5" becomes "milk;eggs 2,5", then "milk;eggs 2.5", then
     * "milk,eggs 2.5", and splits into "milk" and "eggs 2.5". A comma between two digits is the
     * only kind that survives the first step. A semicolon already in the input also becomes an
     * item separator.
     */
    public static int addProducts(final String listString, final TList storageList, final int groupIdx, final InputState inputState) {

        String listStringNew = listString
                .replaceAll("(,(?!\\d)|(?<=[^\\d]),)", ";") // запятые-разделители позиций временно заменяем на точку с запятой
                .replace(",", ".") // меняем дробный разделитель на точку
                .replace(";", ","); // и это потом сделаем запятой

        final String[] productList = listStringNew.split(",");

        return addProducts(productList, storageList, groupIdx, inputState, false);
    }

    /**
     * Returns how many products were created, so blank or unnamed entries are not counted. For
     * example, {"milk", "", "eggs"} returns 2. All inserts share one transaction, and the finally
     * block ends it even when an insert throws, in which case nothing is committed.
     */
    public static int addProducts(final String[] productList, final TList storageList, final int groupIdx, final InputState inputState, boolean newColor) {

        int addedProductsCount = 0;

        ActiveAndroid.beginTransaction();

        try {
            for (final String productString : productList) {

                ProductHolder product = TProduct.parseProductString(productString.trim());

                if (product.name == null || product.name.isEmpty()) {

                    continue;
                }

                TUnique unique = TUnique.get(product.name);

                if (inputState != null) {

                    // Records whether the name was new or found in the dictionary of unique items,
                    // so that createProduct can log the source.
                    inputState.source = (unique == null) ? "add_manually" : "add_manually_dictionary";
                }

                if (unique == null) {

                    unique = TUnique.addUnique(product.name, groupIdx);

                } else {

                    // A known item is revived in case it had been soft-deleted. Its group is moved
                    // to groupIdx only when newColor is false.
                    TUnique.undelete(unique);

                    if (!newColor) {

                        TUnique.changeGroup(unique, groupIdx, false);
                    }
                }

                TProduct.createProduct(storageList, unique, product.amount, inputState);

                ++addedProductsCount;
            }

            ActiveAndroid.setTransactionSuccessful();

            EventBus.getDefault().post(new NeedSyncPutEvent());

        } finally {

            ActiveAndroid.endTransaction();
        }

        return addedProductsCount;
    }

    /**
     * Renames or re-quantifies an existing product. inputState is dereferenced without a null
     * check on the logging paths, and itemId must name an existing product, so callers have to
     * supply both. Each change saves the row, logs an action and updates the matching TField. The
     * sync event is posted only when the group, the unique item or the amount actually changed.
     */
    public static void changeProduct(final String itemId, final String newItem, final int groupIdx, final InputState inputState) {

        if (newItem == null || newItem.isEmpty()) {

            return;
        }

        final ProductHolder productHolder = TProduct.parseProductString(newItem);

        if (productHolder.name == null || productHolder.name.isEmpty()) {

            return;
        }

        ActiveAndroid.beginTransaction();

        boolean listChanged = false;

        try {
            TUnique unique = TUnique.get(productHolder.name);
            TProduct productToChange = TProduct.get(itemId);

            if (unique == null) {

                unique = TUnique.addUnique(productHolder.name, groupIdx);

            } else {

                if (unique.group != groupIdx) {

                    inputState.logger.logAction("change_color");
                }

                listChanged |= TUnique.changeGroup(unique, groupIdx, false);
            }

            // A different name is handled by pointing the product at another TUnique, which may
            // have just been created above, rather than by editing the existing unique item.
            if (!productToChange.unique.equals(unique.idx)) {

                productToChange.unique = unique.idx;

                productToChange.save();

                inputState.logger.logAction("change_name");

                TField.updateField("title", productToChange);

                listChanged = true;
            }

            // The stored amount must be non-null for this comparison; the amounts set by
            // createProduct and duplicate come from parsing or from another product.
            if (!productToChange.amount.equals(productHolder.amount)) {

                productToChange.amount = productHolder.amount;

                productToChange.save();

                inputState.logger.setAmount(productToChange.amount);
                inputState.logger.logAction("change_quantity");

                TField.updateField("amount", productToChange);

                listChanged = true;
            }

            ActiveAndroid.setTransactionSuccessful();

            if (listChanged) {

                EventBus.getDefault().post(new NeedSyncPutEvent());
            }

        } finally {

            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Passes refreshList=false so that a single sync event covers the whole batch instead of one
     * event per deleted product.
     */
    public static void clearPurchasedProducts(final TList list, final InputState inputState) {

        final List<TProduct> purchasedProducts = TProduct.get(list, true);

        boolean listChanged = false;

        for (TProduct product : purchasedProducts) {

            if (TProduct.delete(product, inputState, false, true)) {

                listChanged = true;
            }
        }

        if (listChanged) {

            EventBus.getDefault().post(new NeedSyncPutEvent());
        }

    }

    /**
     * Does not open a transaction itself; addProduct and addProducts wrap it in one. The new row
     * is always unpurchased and undeleted, has type 2 and gets a fresh id from SharedData.
     */
    public static TProduct createProduct(final TList list, final TUnique item, final String amount, final InputState inputState) {

        final TProduct product = new TProduct();

        product.idx = SharedData.nextEntityId();

        product.unique = item.idx;
        product.list = list.idx;
        product.purchased = false;
        product.deleted = false;
        product.createdAt = Utils.getTime();
        product.amount = amount;
        product.type = 2;
        product.save();

        doActionsAfterAddProduct(product);

        if (inputState != null) {
            inputState.logger.setProduct(product.unique);
            inputState.logger.setAmount(product.amount);

            if (inputState.source != null) {
                inputState.logger.setSource(inputState.source);
            }

            // A nonzero group means the item already had a color, which the logger records.
            if (item.group != 0) {
                inputState.logger.useOldColor();
            }
        }

        // Runs after the save, so re-adding an item that is already crossed off in the same list
        // soft-deletes the purchased copy. The new row is unpurchased and therefore never matches
        // itself.
        removeDuplicatesInPurchased(product);

        return product;
    }

    public static void delete(final TList list, final TUnique item, final InputState inputState) {

        final List<TProduct> products = TProduct.get(list, item);

        boolean listChanged = false;

        for (TProduct product : products) {

            listChanged |= delete(product, inputState, false, true);
        }

        if (listChanged) {

            EventBus.getDefault().post(new NeedSyncPutEvent());
        }
    }

    /**
     * Soft-deletes the unique's entries in every list, without logging and without posting a sync
     * event.
     */
    public static void delete(final TUnique unique) {

        final List<TProduct> products = TProduct.get(unique);

        for (TProduct product : products) {

            TProduct.delete(product, null, false, true);
        }
    }

    /**
     * Returns false without side effects when the product is already deleted, so repeated calls
     * are harmless and callers can OR the results to detect any change. notifyChanges updates the
     * "deleted" TField, and refreshList posts a sync event. Listeners are notified whenever a
     * deletion happens, whatever the two flags are.
     */
    public static boolean delete(final TProduct product, final InputState inputState, boolean refreshList, boolean notifyChanges) {

        if (product.deleted) {

            return false;
        }

        product.deleted = true;
        product.marked = false;

        product.save();

        if (inputState != null) {

            if (product.purchased) {

                inputState.logger.logDeletePurchased(inputState.item);

            } else {
                inputState.logger.logDelete(inputState.item);
            }
        }

        if (notifyChanges) {

            TField.updateField("deleted", product);
        }

        if (refreshList) {

            EventBus.getDefault().post(new NeedSyncPutEvent());
        }

        for (ProductEventListener eventListener : eventListeners) {

            eventListener.deletedFromList(product);
        }

        return true;
    }

    /**
     * Shared by createProduct and duplicate. It creates five TField records, queues the owning
     * list for sync, increments the unique item's use count and notifies the listeners.
     */
    private static void doActionsAfterAddProduct(final TProduct newProduct) {

        TField.createField("title", newProduct);
        TField.createField("amount", newProduct);
        TField.createField("is_purchased", newProduct);
        TField.createField("deleted", newProduct);
        TField.createField("created_at", newProduct);

        TList.addListToSync(TList.get(newProduct.list));

        final TUnique unique = TUnique.get(newProduct.unique);

        TUnique.updateUseCount(unique);

        for (ProductEventListener eventListener : eventListeners) {

            eventListener.addedToList(newProduct);
        }
    }

    /**
     * Copies a product into another list with a new id and the current time. It keeps the
     * purchased and deleted state but not purchasedAt, which stays 0. Unlike createProduct, it
     * does not log and does not remove purchased duplicates.
     */
    static void duplicate(final TProduct otherProduct, final TList list) {

        TProduct newProduct = new TProduct();

        newProduct.unique = otherProduct.unique;
        newProduct.list = list.idx;
        newProduct.purchased = otherProduct.purchased;
        newProduct.deleted = otherProduct.deleted;
        newProduct.createdAt = Utils.getTime();
        newProduct.amount = otherProduct.amount;
        newProduct.idx = SharedData.nextEntityId();
        newProduct.type = 2;
        newProduct.save();

        doActionsAfterAddProduct(newProduct);
    }

    public static TProduct get(final String ID) {

        // sqlEscapeString quotes the id for the SQL text; executeSingle yields one matching row or
        // null.
        return new Select().from(TProduct.class).where(
                Operation.eq("idx", DatabaseUtils.sqlEscapeString(ID))
        ).executeSingle();
    }

    public static List<TProduct> get(final TList list, final TUnique item) {

        return new Select().from(TProduct.class).where(
                Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))
        ).and(
                Operation.eq("unique_product", DatabaseUtils.sqlEscapeString(item.idx))
        ).and(
                Operation.eq("deleted", 0)
        ).execute();
    }

    /**
     * Returns null for a null list. Purchased entries are sorted by purchased_at, newest first;
     * the others are sorted by their unique item's group_index and then like_name. The join exists
     * only for that ordering, and selecting products_20151223.* keeps the loaded columns limited
     * to the product table.
     */
    public static List<TProduct> get(final TList pList, boolean purchased) {

        if (pList == null) return null;

        return new Select("products_20151223.*")
                       .from(TProduct.class)
                       .leftJoin(TUnique.class)
                       .on(Operation.eq("products_20151223.unique_product", "uniques_20151223.idx"))
                       .where(Operation.eq("products_20151223.list", DatabaseUtils.sqlEscapeString(pList.idx)))
                       .and(Operation.eq("products_20151223.deleted", 0))
                       .and(Operation.eq("products_20151223.is_purchased", purchased ? 1 : 0))
                       .orderBy(purchased ? "products_20151223.purchased_at desc" : "uniques_20151223.group_index asc, uniques_20151223.like_name asc")
                       .execute();
    }

    /**
     * Matches non-deleted entries for the item in any list.
     */
    public static List<TProduct> get(final TUnique item) {

        return new Select().from(TProduct.class).and(
                Operation.eq("unique_product", DatabaseUtils.sqlEscapeString(item.idx))
        ).and(
                Operation.eq("deleted", 0)
        ).execute();
    }

    /**
     * Includes soft-deleted rows, unlike the other list queries; removeInList relies on this to
     * clear everything.
     */
    static List<TProduct> getAll(String listIdx) {

        return new Select().from(TProduct.class).where(
                Operation.eq("list", DatabaseUtils.sqlEscapeString(listIdx))
        ).execute();
    }

    /**
     * Builds one line per unpurchased product in the order used by get. For example, entries "a"
     * with amount "2" and "b" with amount "" give "a: 2,\nb". Each amount must be non-null because
     * isEmpty is called on it.
     */
    public static String getAsStringForSend(final TList list) {

        StringBuilder res = new StringBuilder();

        ActiveAndroid.beginTransaction();

        try {
            for (TProduct product : TProduct.get(list, false)) {

                res.append(product.unique);

                if (!product.amount.isEmpty()) {

                    res.append(": ").append(product.amount);
                }

                res.append(",\n");
            }

            // drop the trailing ",\n"
            if (res.length() >= 2) {

                res.deleteCharAt(res.length() - 1);
                res.deleteCharAt(res.length() - 1);
            }

            ActiveAndroid.setTransactionSuccessful();

        } finally {

            ActiveAndroid.endTransaction();
        }

        return res.toString();

    }

    /**
     * Returns an open raw cursor with idx, unique_product, amount and the unique item's group_id,
     * so the caller owns it and must close it. The join here drops any product whose unique item
     * has no matching row. The ordering matches the one in get(TList, boolean).
     */
    public static Cursor getCursor(String listIdx, boolean isPurchased) {

        SQLBuilder query = new SQLBuilder()
                                              .select("p.idx", "p.unique_product", "p.amount", "u.group_id").from("products_20151223").as("p")
                                              .join("uniques_20151223").as("u")
                                              .on("p.unique_product", "u.idx")
                                              .where().eq("p.list", listIdx)
                                              .and().eq("p.is_purchased", isPurchased)
                                              .and().eq("p.deleted", Boolean.FALSE);

        if (isPurchased) {

            query.orderBy("p.purchased_at").desc();

        } else {

            query.orderBy("u.group_index asc, u.like_name asc");
        }

        query.end();

        SQLiteDatabase db = Cache.openDatabase();

        return db.rawQuery(query.toString(), null);
    }

    /**
     * Joins at most the first five unpurchased entries with ", ". Seven entries give five values
     * with four separators, and zero entries give the resource's empty-list text. The list must be
     * non-null, because get returns null for a null list.
     */
    public static String getListString(final TList list) {

        final List<TProduct> products = TProduct.get(list, false);

        StringBuilder res = new StringBuilder();

        int countNamesOnLabel = Math.min(5, products.size());

        for (int i = 0; i < countNamesOnLabel; ++i) {

            final TProduct product = products.get(i);

            res.append(product.unique);

            if (i < countNamesOnLabel - 1) {

                res.append(", ");
            }

        }

        if (countNamesOnLabel == 0) {

            res.append(ResourceProvider.instance.getEmptyListText());
        }

        return res.toString();
    }

    static List<TProduct> getNonDeleted(TList list) {

        return new Select().from(TProduct.class).where(
                Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))
        ).and(
                Operation.eq("deleted", 0)
        ).execute();
    }

    static List<TProduct> getNonePurchased(TList list) {

        return new Select().from(TProduct.class).where(
                Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))
        ).and(
                Operation.eq("deleted", 0)
        ).and(
                Operation.eq("is_purchased", 0)
        ).execute();
    }

    /**
     * True when at least one non-deleted product in this list is marked.
     */
    public static boolean hasMarked(final String listIdx) {

        return new Select().from(TProduct.class).where(
                Operation.eq("list", DatabaseUtils.sqlEscapeString(listIdx))
        ).and(
                Operation.eq("marked", 1)
        ).and(
                Operation.eq("deleted", 0)
        ).executeSingle() != null;
    }

    /**
     * True when a non-deleted marked product exists in any list other than this one.
     */
    public static boolean hasMarkedLists(final String listIdx) {

        return new Select().from(TProduct.class).where(
                Operation.ne("list", DatabaseUtils.sqlEscapeString(listIdx))
        ).and(
                Operation.eq("marked", 1)
        ).and(
                Operation.eq("deleted", 0)
        ).executeSingle() != null;
    }

    /**
     * Sets marked on every row of the unique item in all lists, including soft-deleted rows,
     * because no deleted filter is applied.
     */
    public static void mark(final String uniqueIdx) {

        new Update(TProduct.class).set(
                Operation.eq("marked", 1)
        ).where(
                Operation.eq("unique_product", DatabaseUtils.sqlEscapeString(uniqueIdx))
        ).execute();
    }

    /**
     * A string containing ":" splits into a name and an amount. For example, "milk: 2 l" gives the
     * name "milk" and the amount "2 l", and extra colons are dropped when the remaining parts are
     * joined. Without a colon, the resource amount pattern must match the whole string. Its
     * second-to-last group is taken as the amount, and any text after it is appended as a unit. A
     * lone ":" splits into zero parts and leaves the name null.
     */
    private static ProductHolder parseProductString(final String productString) {

        ProductHolder resProduct = new ProductHolder();

        String[] nameAndAmount = productString.split(":");

        if (nameAndAmount.length == 1) {

            Matcher matcher = Pattern.compile(ResourceProvider.instance.getAmountPattern(), Pattern.CASE_INSENSITIVE).matcher(productString);

            if (matcher.matches()) {

                String amount = matcher.group(matcher.groupCount() - 1);
                String[] substrAroundAmount = productString.split(Pattern.quote(amount));

                resProduct.amount = amount.trim();
                String amountText = amount;

                if (substrAroundAmount.length > 1) {

                    resProduct.amount += substrAroundAmount[substrAroundAmount.length - 1].trim();
                    amountText += substrAroundAmount[substrAroundAmount.length - 1];
                }

                // Removes the amount and its trailing text from the string, so only the name
                // remains.
                resProduct.name = productString.replace(amountText, "").trim();

            } else {

                resProduct.name = productString.replace(":", "").trim();
            }

        } else if (nameAndAmount.length > 1) {

            resProduct.name = nameAndAmount[0].trim();
            resProduct.amount = StringUtils.join(ArrayUtils.removeElement(nameAndAmount, nameAndAmount[0])).trim();
        }

        return resProduct;
    }

    /**
     * Toggles the purchased state and returns the new state: true when the product has just been
     * crossed off and purchasedAt was set, and false when it goes back on the list. Every toggle
     * saves the row, updates the is_purchased field, posts a sync event and notifies the
     * listeners.
     */
    public static boolean purchase(final TProduct product) {

        boolean isPurchasing = product.purchased;

        boolean wasPurchased = !isPurchasing;

        if (!isPurchasing) {

            product.purchasedAt = Utils.getTime();
        }

        product.purchased = wasPurchased;  //invert state
        product.save();

        TField.updateField("is_purchased", product);

        EventBus.getDefault().post(new NeedSyncPutEvent());

        if (isPurchasing) { //If the product is back on the list, remove equal purchased ones

            removeDuplicatesInPurchased(product);
        }

        for (ProductEventListener eventListener : eventListeners) {

            eventListener.crossedOffList(product);
        }

        return wasPurchased;
    }

    /**
     * Marks as purchased the two rows of the list with the highest _id, in one raw UPDATE with a
     * subquery. Deleted rows are not filtered out. The update leaves purchasedAt, the TField
     * records and the listeners untouched, and no sync event is posted.
     */
    public static void purchaseTwoLastProducts(final String listId) {

        SQLBuilder builderForPick = new SQLBuilder().select("_id").from("products_20151223")
                                                       .where().eq("list", listId)
                                                       .orderBy("_id").desc().limit(2);

        SQLBuilder builderForSet = new SQLBuilder().update("products_20151223").set()
                                                      .eq("is_purchased", 1).where()
                                                      .in("_id", builderForPick.toString())
                                                      .end();

        SQLiteDatabase db = Cache.openDatabase();

        db.execSQL(builderForSet.toString());

    }

    /**
     * Physically removes every soft-deleted product in all lists, together with its TField
     * records, through remove().
     */
    public static void removeDeleted() {

        List<TProduct> productsToRemove = new Select().from(TProduct.class).where(
                Operation.eq("deleted", 1)
        ).execute();

        for (TProduct product : productsToRemove) {

            product.remove();
        }
    }

    /**
     * Case-insensitive match on the unique value. Each match is deleted with refreshList=true, so
     * one sync event is posted per removed duplicate.
     */
    private static void removeDuplicatesInPurchased(TProduct product) {

        List<TProduct> purchasedProducts = TProduct.get(TList.get(product.list), true);

        final String unique = product.unique.toLowerCase();

        for (TProduct purchasedProduct : purchasedProducts) {

            if (purchasedProduct != null
                    && purchasedProduct.unique != null
                    && purchasedProduct.unique.toLowerCase().equals(unique)) {

                delete(purchasedProduct, null, true, true);
            }
        }
    }

    /**
     * Physically removes every row in the list, deleted ones included, along with their fields.
     */
    static void removeInList(final TList list) {

        List<TProduct> productForRemove = getAll(list.idx);

        for (TProduct product : productForRemove) {

            product.remove();
        }
    }

    public static void resetMarked(String listIdx) {

        // The two conditions are joined by hand into a single where string.
        new Update(TProduct.class).set(
                Operation.eq("marked", 0)
        ).where(
                Operation.eq("list", DatabaseUtils.sqlEscapeString(listIdx)) + " and " + Operation.eq("marked", 1)
        ).execute();
    }

    /**
     * Builds {"fields": {name: value, ...}} from this product's TField rows. A "list_id" field is
     * removed from the database instead of being added. When no field is left, the "fields" key is
     * omitted and the result is an empty object.
     */
    JsonObject getProductJsonFromDB(boolean storeComplete) {

        JsonObject productJson = new JsonObject();

        List<TField> fields = TField.get(this, storeComplete);

        JsonObject fieldsJson = new JsonObject();

        for (TField field : fields) {

            if (field.name.equals("list_id")) {

                field.remove();

            } else {

                fieldsJson.add(field.name, field.getFieldJsonFromDB());
            }
        }

        if (!fieldsJson.isEmpty()) {

            productJson.add("fields", fieldsJson);
        }

        return productJson;
    }

    /**
     * Removes the dependent TField rows before the product itself. this.delete() is the model's
     * instance delete, not the static soft delete above.
     */
    @Override
    public void remove() {

        for (TField field : TField.get(this)) {

            field.remove();
        }

        this.delete();
    }

    /**
     * Callbacks fired by createProduct and duplicate (added), purchase (crossed off) and delete
     * (deleted), always after the row has been saved.
     */
    public interface ProductEventListener {

        void addedToList(TProduct product);

        void crossedOffList(TProduct product);

        void deletedFromList(TProduct product);
    }
}
