/*
 * Keeps the contact list, with one row per email in a unique column. Each row has a display name,
 * an avatar and a last_use time, where 0 marks a contact that has not been used yet. update stamps
 * an existing contact or adds a new one. saveEmailChanges does the same for a batch in one
 * transaction and links each address to a list through TEmail. The query methods match a trimmed,
 * lower-cased pattern against email or name for the recent, per-list and full views.
 */
package com.jalvino.android.bmp.db.tables;

import org.greenrobot.eventbus.EventBus;

import com.jalvino.android.bmp.events.NeedSyncPutEvent;

import com.jalvino.android.bmp.log.Logger;

import android.database.DatabaseUtils;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.From;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.db.Operation;
import com.jalvino.android.bmp.db.Utils;

import java.util.List;

@Table(name = "users_20151223", id = "_id")
public class TUser extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "avatar")
    public String avatar;

    @Column(name = "email", unique = true)
    public String email;

    @Column(name = "last_use")
    public long last_use;

    public int type = 0;

    public static TUser addUser(String user, boolean use) {
        TUser tUser = new TUser();
        tUser.name = parseName(user);
        tUser.avatar = "";
        tUser.email = user;
        tUser.last_use = use ? Utils.getTime() : 0;
        tUser.save();
        return tUser;
    }

    public static TUser addUser(String email, String name, String avatar) {
        TUser tUser = new TUser();
        // The name from parseName is used only when name is null or empty. avatar falls back to an
        // empty string only when it is null. last_use starts at 0, so getResents skips this user
        // until update runs.
        tUser.name = name == null || name.isEmpty() ? parseName(email) : name;
        tUser.avatar = avatar == null ? "" : avatar;
        tUser.email = email;
        tUser.last_use = 0;
        tUser.save();
        return tUser;
    }

    /**
     * Matches email exactly after sqlEscapeString quotes the value.
     */
    public static TUser get(String value) {
        return new Select()
                .from(TUser.class)
                .where(Operation.eq("email", DatabaseUtils.sqlEscapeString(value)))
                .executeSingle();
    }

    public static List<TUser> getInList(String lowerCase, TList list) {
        String s = lowerCase.trim().toLowerCase();
        int i = s.length();
        String uemail = Operation.con("users_20151223", "email");
        String uname = Operation.con("users_20151223", "name");
        String ulastuse = Operation.con("users_20151223", "last_use");
        String lemail = Operation.con("emails_20151223", "email");
        String llist = Operation.con("emails_20151223", "list");
        // Users are joined to TEmail rows by email, and the query filters on last_use above 0 and
        // on the list column of the email rows equal to list.idx.
        From query = new Select()
                .from(TUser.class)
                .where(Operation.gt(ulastuse, 0))
                .leftJoin(TEmail.class).on(Operation.eq(uemail, lemail))
                .where(Operation.eq(llist, DatabaseUtils.sqlEscapeString(list.idx)));
        // A blank pattern adds no text filter.
        if (i > 0) {
            query.and("(" + Operation.like3(uemail, s) + " or " + Operation.like3(uname, s) + ")");
        }
        query.orderBy(uname);
        return query.execute();
    }

    public static List<TUser> getOther(String lowerCase) {
        String s = lowerCase.trim().toLowerCase();
        int i = s.length();
        From query = new Select()
                .from(TUser.class);
        // With a blank pattern no condition is added and every user is returned, ordered by name.
        if (i > 0) {
            query.and("(" + Operation.like3("email", s) + " or " + Operation.like3("name", s) + ")");
        }
        query.orderBy("name");

        return query.execute();
    }

    public static List<TUser> getResents(String pattern) {
        String s = pattern.trim().toLowerCase();
        int i = s.length();
        From query = new Select()
                .from(TUser.class)
                .where(Operation.gt("last_use", 0));
        if (i > 0) {
            query.and("(" + Operation.like3("email", s) + " or " + Operation.like3("name", s) + ")");
        }
        // The most recently used contacts come first.
        query.orderBy("last_use DESC");

        return query.execute();
    }

    private static String parseName(String user) {
        // The name is the text before the first @. Input without @ makes indexOf return -1 and
        // substring throw.
        return user.substring(0, user.indexOf("@"));
    }

    public static void saveEmailChanges(TList list, List<String> emails) {
        Logger.d("TUser.saveEmailChanges", list.name);
        // An empty batch returns before any transaction or event.
        if (emails.size() == 0) {
            return;
        }
        // All stamps and list links commit together. An exception ends the transaction uncommitted
        // and passes up before the event is posted.
        ActiveAndroid.beginTransaction();
        try {
            for (String item : emails) {
                TUser.update(item);
                TEmail.addToList(item, list);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        EventBus.getDefault().post(new NeedSyncPutEvent());
    }

    public static void update(String email) {
        // An existing user gets last_use set to now. An unknown email is added with last_use
        // already stamped.
        TUser tUser = get(email);
        if (tUser != null) {
            tUser.last_use = Utils.getTime();
            tUser.save();
        } else {
            TUser.addUser(email, true);
        }
    }
}
