// Stand-in for the ActiveAndroid ORM, which no registry serves: the UPDATE builder, written from
// this project's callers.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

/**
 * "UPDATE <table> SET <assignments> [WHERE ...]", finished by Set.
 */
public final class Update {

    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    public Set set(String assignments) {
        return new Set(mType, assignments);
    }
}
