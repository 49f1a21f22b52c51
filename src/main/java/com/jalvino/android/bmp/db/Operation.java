/*
 * Builds SQL condition fragments by concatenating strings, for use in Select.where and similar
 * calls. The comparison methods insert sideB through its string form without quoting, so callers
 * quote string values themselves, as Entity.getByIdx does. The like variants escape the whole
 * pattern instead.
 */
package com.jalvino.android.bmp.db;

import android.database.DatabaseUtils;

public class Operation {

    /**
     * Joins a table alias and a column name, so con("p", "_id") gives "p._id".
     */
    public static String con(String sideA, String sideB) {
        return sideA + "." + sideB;
    }

    public static String eq(String sideA, Object sideB) {    // =
        return sideA + " = " + sideB;
    }

    public static String ne(String sideA, Object sideB) {    // <>
        return sideA + " <> " + sideB;
    }

    public static String gt(String sideA, Object sideB) {    // >
        return sideA + " > " + sideB;
    }

    public static String ge(String sideA, Object sideB) {    // >=
        return sideA + " >= " + sideB;
    }

    public static String lt(String sideA, Object sideB) {    // <
        return sideA + " < " + sideB;
    }

    public static String le(String sideA, Object sideB) {    // <=
        return sideA + " <= " + sideB;
    }

    public static String like(String sideA, String sideB) {    // sideA like sideB
        return sideA + " like " + DatabaseUtils.sqlEscapeString(sideB);
    }

    /**
     * Matches values that start with mask, so like1("name", "ab") gives name like 'ab%'.
     */
    public static String like1(String sideA, String mask) {    // sideA like mask%
        return sideA + " like " + DatabaseUtils.sqlEscapeString(mask + "%");
    }

    /**
     * The underscore requires at least one character before mask, so a value that starts with mask
     * does not match.
     */
    public static String like2(String sideA, String mask) {    // sideA like %_mask%
        return sideA + " like " + DatabaseUtils.sqlEscapeString("%_" + mask + "%");
    }

    public static String like3(String sideA, String mask) {    // sideA like %mask%
        return sideA + " like " + DatabaseUtils.sqlEscapeString("%" + mask + "%");
    }

    /**
     * The SQL syntax requires sideB to be a parenthesised list or a subquery.
     */
    public static String nn(String sideA, String sideB) {    // not in
        return sideA + " not in " + sideB;
    }

}
