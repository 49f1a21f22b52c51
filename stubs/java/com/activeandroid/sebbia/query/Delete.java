// Stand-in for the ActiveAndroid ORM, which no registry serves: the DELETE builder, written from
// this project's callers.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

/**
 * "DELETE FROM <table> [WHERE ...]", run by From.execute().
 */
public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> type) {
        return new From("DELETE ", false, type);
    }
}
