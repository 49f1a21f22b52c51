// Stand-in for the ActiveAndroid ORM, which no registry serves: the FROM part of a Select or
// Delete and its execution, written from this project's callers.
package com.activeandroid.sebbia.query;

import android.database.Cursor;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds "FROM <table> [JOIN ...] [WHERE ...] [ORDER BY ...] [LIMIT ...]" whatever the call order.
 * Each where() or and() adds its raw clause, joined with " AND ". Values must already be quoted in
 * the clauses; no bind arguments are used.
 */
public final class From {

    private final String mHead;
    private final boolean mSelect;
    private final Class<? extends Model> mType;
    private final List<Join> mJoins = new ArrayList<>();
    private final List<String> mWhere = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;

    From(String head, boolean select, Class<? extends Model> type) {
        mHead = head;
        mSelect = select;
        mType = type;
    }

    public From where(String clause) {
        mWhere.add(clause);
        return this;
    }

    public From and(String clause) {
        return where(clause);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public Join join(Class<? extends Model> type) {
        return addJoin("JOIN", type);
    }

    public Join leftJoin(Class<? extends Model> type) {
        return addJoin("LEFT JOIN", type);
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder(mHead).append("FROM ")
                .append(Cache.getTableInfo(mType).getTableName());
        for (Join join : mJoins) {
            sql.append(' ').append(join.toSql());
        }
        if (!mWhere.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", mWhere));
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    /**
     * A Select gives its models (an empty list when no row matches). A Delete deletes the rows and
     * gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (!mSelect) {
            Cache.openDatabase().execSQL(toSql());
            return new ArrayList<>();
        }
        Cursor cursor = Cache.openDatabase().rawQuery(toSql(), null);
        try {
            return Cache.load((Class<T>) mType, cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The first model with LIMIT 1, or null when no row matches.
     */
    public <T extends Model> T executeSingle() {
        if (mSelect) {
            limit(1);
        }
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }

    private Join addJoin(String kind, Class<? extends Model> type) {
        Join join = new Join(this, kind, type);
        mJoins.add(join);
        return join;
    }
}
