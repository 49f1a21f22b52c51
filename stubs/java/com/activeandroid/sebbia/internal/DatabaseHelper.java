// Stand-in for the ActiveAndroid ORM, which no registry serves: the one SQLiteOpenHelper, which
// creates the model tables and runs assets/migrations/<version>.sql; written from this project's callers.
package com.activeandroid.sebbia.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Creates every model table (and its indexes) that does not exist yet, both on create and on
 * upgrade. On upgrade it then runs the scripts assets/migrations/<v>.sql for oldVersion < v <=
 * newVersion in order, one statement per ';'. Tables are never dropped.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String MIGRATIONS = "migrations";

    private final Context mContext;
    private final List<Class<? extends Model>> mModels;

    public DatabaseHelper(Context context, String name, int version, List<Class<? extends Model>> models) {
        super(context, name, null, version);
        mContext = context;
        mModels = models;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
        runMigrations(db, oldVersion, newVersion);
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<? extends Model> model : mModels) {
            TableInfo info = Cache.getTableInfo(model);
            db.execSQL(info.getCreateTableSql());
            for (String sql : info.getCreateIndexSql()) {
                db.execSQL(sql);
            }
        }
    }

    private void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
        Map<Integer, String> scripts = new TreeMap<>();
        try {
            String[] files = mContext.getAssets().list(MIGRATIONS);
            if (files != null) {
                for (String file : files) {
                    if (!file.endsWith(".sql")) {
                        continue;
                    }
                    try {
                        int version = Integer.parseInt(file.substring(0, file.length() - 4));
                        if (version > oldVersion && version <= newVersion) {
                            scripts.put(version, file);
                        }
                    } catch (NumberFormatException e) {
                        // not a <version>.sql script
                    }
                }
            }
            for (String file : scripts.values()) {
                for (String statement : readScript(MIGRATIONS + "/" + file).split(";")) {
                    if (!statement.trim().isEmpty()) {
                        db.execSQL(statement.trim());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the migration scripts", e);
        }
    }

    /**
     * The script's text without its "--" comment lines.
     */
    private String readScript(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = mContext.getAssets().open(path)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        StringBuilder text = new StringBuilder();
        for (String line : bytes.toString("UTF-8").split("\n")) {
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
