// Stand-in for the ActiveAndroid ORM, which no registry serves: a JOIN clause of a query, written
// from this project's callers.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

/**
 * "[LEFT] JOIN <table> ON <condition>"; on() hands back the query it belongs to.
 */
public final class Join {

    private final From mFrom;
    private final String mKind;
    private final Class<? extends Model> mType;
    private String mOn;

    Join(From from, String kind, Class<? extends Model> type) {
        mFrom = from;
        mKind = kind;
        mType = type;
    }

    public From on(String condition) {
        mOn = condition;
        return mFrom;
    }

    String toSql() {
        String sql = mKind + " " + Cache.getTableInfo(mType).getTableName();
        return mOn == null ? sql : sql + " ON " + mOn;
    }
}
