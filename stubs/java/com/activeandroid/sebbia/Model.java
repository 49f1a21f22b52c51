// Stand-in for the ActiveAndroid ORM, which no registry serves: the base of the table classes,
// written from this project's callers.
package com.activeandroid.sebbia;

import android.content.ContentValues;

import com.activeandroid.sebbia.internal.TableInfo;
import com.activeandroid.sebbia.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table named by the subclass's @Table. The row id is null until the first save and
 * is kept after delete.
 */
public abstract class Model {

    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row when it has no id yet (the id becomes the new row id, or -1 when a
     * constraint fails), otherwise updates the row with that id.
     */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        info.getFiller().fillContentValues(this, values);
        if (mId == null) {
            mId = Cache.openDatabase().insert(info.getTableName(), null, values);
            if (mId != -1) {
                Cache.add(this);
            }
        } else {
            Cache.openDatabase().update(info.getTableName(), values, info.getIdName() + " = " + mId, null);
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            delete(getClass(), mId);
        }
    }

    public static void delete(Class<? extends Model> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        Cache.openDatabase().delete(info.getTableName(), info.getIdName() + " = " + id, null);
        Cache.remove(info.getTableName(), id);
    }

    /**
     * The rows of type whose column foreignKey holds this row's id.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        if (mId == null) {
            return new ArrayList<>();
        }
        return new Select().from(type)
                .where(Cache.getTableInfo(type).getTableName() + "." + foreignKey + " = " + mId)
                .execute();
    }
}
