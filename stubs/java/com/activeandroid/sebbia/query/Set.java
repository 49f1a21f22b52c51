// Stand-in for the ActiveAndroid ORM, which no registry serves: the SET and WHERE parts of an
// Update and its execution, written from this project's callers.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw assignments and clauses, the clauses joined with " AND " as in From.
 */
public final class Set {

    private final Class<? extends Model> mType;
    private final String mAssignments;
    private final List<String> mWhere = new ArrayList<>();

    Set(Class<? extends Model> type, String assignments) {
        mType = type;
        mAssignments = assignments;
    }

    public Set where(String clause) {
        mWhere.add(clause);
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + Cache.getTableInfo(mType).getTableName() + " SET " + mAssignments;
        if (!mWhere.isEmpty()) {
            sql += " WHERE " + String.join(" AND ", mWhere);
        }
        Cache.openDatabase().execSQL(sql);
    }
}
