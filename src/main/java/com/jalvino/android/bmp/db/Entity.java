/*
 * Abstract base model for list, product and unique rows, each with a type code and a unique string
 * idx. getByIdx uses Utils.getTableClassByType to pick the table for the type. It then selects the
 * first row that matches both type and idx, returning null when there is none.
 */
package com.jalvino.android.bmp.db;

import android.database.DatabaseUtils;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.query.Select;

@SuppressWarnings("unchecked")
public abstract class Entity extends Model {

    public static final int TYPE_LIST = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_UNIQUE = 3;

    @Column(name = DBFieldName.TYPE, unique = false, index = true, notNull = true) public int type;
    @Column(name = DBFieldName.IDX, unique = true, index = true, notNull = true) public String idx;

    public abstract void remove();

    public static Entity getByIdx(String idx, int type) {
        return new Select()
                .from(Utils.getTableClassByType(type))
                .where(Operation.eq(DBFieldName.TYPE, type))
                    .and(Operation.eq(DBFieldName.IDX, DatabaseUtils.sqlEscapeString(idx)))
                .executeSingle();
    }
}
