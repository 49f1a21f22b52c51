/*
 * Records which email addresses belong to which list, one row per address and list, linked by the
 * list's idx string. Addresses can be added without duplicates, renamed across all lists, listed,
 * counted, or removed, either for a whole list or for the current account only. Adding an address
 * also calls TField.updateField for the list's "emails" field. getEmailsJson turns a list's
 * addresses into a JSON array.
 */
package com.jalvino.android.bmp.db.tables;

import com.eclipsesource.json.JsonArray;

import android.database.DatabaseUtils;

import app.core.AccountHelper;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.activeandroid.sebbia.query.Update;
import com.jalvino.android.bmp.db.Operation;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
@Table(name = "emails_20151223", id = "_id")
public class TEmail extends Model {
    @Column(name = "email")
    public String value;
    @Column(name = "list")
    public String list;


    public TEmail() {
        super();
    }

    static void addToList(String email, TList list) {
        // A pair that is already present is left alone, and then TField.updateField is not called
        // either.
        if (get(email, list) != null) {
            return;
        }

        TEmail record = new TEmail();
        record.value = email;
        record.list = list.idx;
        record.save();

        // Runs only after a new row is saved, so updateField is called once for each address
        // actually added.
        TField.updateField("emails", list);
    }

    /**
     * Replaces the address in every row that holds oldEmail, across all lists.
     */
    public static void actualize(String oldEmail, String email) {
        new Update(TEmail.class).set(Operation.eq("email", DatabaseUtils.sqlEscapeString(email))).where(Operation.eq("email", DatabaseUtils.sqlEscapeString(oldEmail))).execute();
    }

    public static TEmail get(String email, TList list) {
        return new Select().from(TEmail.class).where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))).and(Operation.eq("email", DatabaseUtils.sqlEscapeString(email))).executeSingle();
    }

    public static List<TEmail> get(TList list) {
        return new Select().from(TEmail.class).where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))).execute();
    }

    static JsonArray getEmailsJson(TList list) {
        JsonArray result = new JsonArray();
        for (TEmail email : get(list)) {
            // Only the address strings go into the array; list ids and row ids are left out.
            result.add(email.value);
        }
        return result;
    }

    public static int getListOwnersCount(TList list) {
        // Loads every matching row and counts them in memory.
        return new Select().from(TEmail.class).where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))).execute().size();
    }

    public static boolean has(TList list) {
        // Fetching a single row is enough to answer whether the list has any address.
        TEmail record = new Select().from(TEmail.class).where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))).executeSingle();
        return record != null;
    }

    public static void removeFromList(TList list) {
        new Delete().from(TEmail.class).where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))).execute();
    }

    static void removeMeFromList(TList list) {
        // Deletes only the current account's address from the list and keeps the others.
        new Delete().from(TEmail.class).where(Operation.eq("list", DatabaseUtils.sqlEscapeString(list.idx))).and(Operation.eq("email", DatabaseUtils.sqlEscapeString(AccountHelper.getCurrentEmail()))).execute();
    }
}
