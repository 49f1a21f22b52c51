// Stand-in for the ActiveAndroid ORM, which no registry serves: the SELECT builder, written from
// this project's callers.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

/**
 * "SELECT * " or "SELECT <columns> "; the columns are raw SQL (for example "distinct entity").
 */
public final class Select {

    private final String[] mColumns;

    public Select() {
        mColumns = new String[0];
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public From from(Class<? extends Model> type) {
        String columns = mColumns.length == 0 ? "*" : String.join(", ", mColumns);
        return new From("SELECT " + columns + " ", true, type);
    }
}
