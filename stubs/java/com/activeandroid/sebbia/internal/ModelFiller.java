// Stand-in for the ActiveAndroid ORM, which no registry serves: the base of the generated
// <Model>$$ActiveAndroidModelFiller classes, written from this project's callers.
package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.util.Map;

/**
 * Copies a model's column fields to and from the database. Each filler handles the fields its own
 * class declares and first calls superModelFiller, the filler of the superclass when that is a
 * Model subclass too (null otherwise).
 */
public abstract class ModelFiller {

    public ModelFiller superModelFiller;

    /**
     * Reads the model's columns from the current cursor row. The row id is set by the caller.
     */
    public abstract void loadFromCursor(Model model, Cursor cursor);

    /**
     * Puts the model's columns, except the row id, into values.
     */
    public abstract void fillContentValues(Model model, ContentValues values);

    /**
     * Binds the model's columns to statement; columns maps a column name to its 1-based index.
     */
    public abstract void bindStatement(Model model, SQLiteStatement statement, Map<String, Integer> columns);
}
