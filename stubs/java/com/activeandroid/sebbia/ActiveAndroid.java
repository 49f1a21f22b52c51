// Stand-in for the ActiveAndroid ORM, which no registry serves: the database and transaction
// entry points, written from this project's callers.
package com.activeandroid.sebbia;

import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrappers over the open database's transactions. They nest as SQLiteDatabase's do: an
 * inner end without setTransactionSuccessful fails the outer transaction.
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static boolean inTransaction() {
        return getDatabase().inTransaction();
    }
}
