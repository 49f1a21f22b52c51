/*
 * Creates and versions the app's SQLite database of six tables through SQLiteOpenHelper, which
 * calls onCreate on a new database file and onUpgrade when the stored version differs from
 * DATABASE_VERSION. Upgrades from DATABASE_VERSION_104 or earlier keep their rows and add one
 * column, while any other version change drops and rebuilds every table through onReset, losing
 * all stored rows. onReset can also be called directly to wipe the database.
 */
package com.jalvino.android.bmp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String CREATE_TABLE_FIELDS =
            "CREATE TABLE IF NOT EXISTS fields (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`name` TEXT," +
                    "`syncStatus` TEXT," +
                    "`changed_at` INTEGER," +
                    "`syncWrapperId` INTEGER);";

    private static final String CREATE_TABLE_CLOCKS =
            "CREATE TABLE IF NOT EXISTS clocks (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`deviceId` TEXT," +
                    "`sequence` INTEGER," +
                    "`fieldId` INTEGER);";

    private static final String CREATE_TABLE_LISTS =
            "CREATE TABLE IF NOT EXISTS lists (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`name` TEXT," +
                    "`created_at` INTEGER," +
                    "`deleted` TEXT);";

    /**
     * The changed column is also added by onUpgrade to older databases, so both definitions must
     * be kept in step.
     */
    private static final String CREATE_TABLE_LIST_ITEMS =
            "CREATE TABLE IF NOT EXISTS listItems (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`list_id` INTEGER," +
                    "`uniqueItemId` INTEGER," +
                    "`amount` TEXT," +
                    "`is_purchased` TEXT," +
                    "`created_at` INTEGER," +
                    "`deleted` TEXT," +
                    "`changed` TEXT," +
                    "`purchased_date` INTEGER);";

    /**
     * Inserts whose name already exists are ignored: the first row stays and no error is raised;
     * use_count starts at 0 when an insert leaves it out.
     */
    private static final String CREATE_TABLE_UNIQUE_ITEMS =
            "CREATE TABLE IF NOT EXISTS uniqueItems (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`name` TEXT UNIQUE ON CONFLICT IGNORE," +
                    "`like_name` TEXT," +
                    "`group_id` INTEGER," +
                    "`last_use` INTEGER," +
                    "`use_count` INTEGER NOT NULL default 0," +
                    "`created_at` INTEGER," +
                    "`deleted` TEXT," +
                    "`permanent` TEXT);";

    private static final String CREATE_TABLE_SYNC_WRAPPERS =
            "CREATE TABLE IF NOT EXISTS syncWrappers (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`idx` TEXT," +
                    "`entityId` INTEGER," +
                    "`entityType` TEXT);";

    // Database Version
    private static final int DATABASE_VERSION_104 = 20130711;
    /**
     * Raising this value makes onUpgrade run on existing installs; those whose stored version is
     * above DATABASE_VERSION_104 are reset there.
     */
    private static final int DATABASE_VERSION = 20130812;


    // Database Name
    private static final String DATABASE_NAME = "bmp.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each statement uses IF NOT EXISTS, so running onCreate on a database that already has
        // some of the tables creates only the missing ones.
        database.execSQL(CREATE_TABLE_FIELDS);
        database.execSQL(CREATE_TABLE_CLOCKS);
        database.execSQL(CREATE_TABLE_LISTS);
        database.execSQL(CREATE_TABLE_LIST_ITEMS);
        database.execSQL(CREATE_TABLE_UNIQUE_ITEMS);
        database.execSQL(CREATE_TABLE_SYNC_WRAPPERS);
    }

    private void onDelete(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS fields");
        database.execSQL("DROP TABLE IF EXISTS clocks");
        database.execSQL("DROP TABLE IF EXISTS lists");
        database.execSQL("DROP TABLE IF EXISTS listItems");
        database.execSQL("DROP TABLE IF EXISTS uniqueItems");
        database.execSQL("DROP TABLE IF EXISTS syncWrappers");
    }

    //Drops all tables and creates them again
    public void onReset(SQLiteDatabase database){
        // Dropping first matters: onCreate alone would skip tables that already exist and keep
        // their old rows and columns.
        onDelete(database);
        onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion != newVersion){
            // Example: a stored version of 20130711 takes this branch and keeps its rows, while
            // 20130720 falls through to the reset.
            if(oldVersion <= DATABASE_VERSION_104) {
                //Add the `changed` column
                database.execSQL("ALTER TABLE listItems ADD `changed` TEXT default `false`;");
            } else {
                // Every other old version loses all rows in all six tables here.
                onReset(database);
            }
        }
    }
}
