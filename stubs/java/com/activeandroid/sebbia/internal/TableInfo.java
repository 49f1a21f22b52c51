// Stand-in for the ActiveAndroid ORM, which no registry serves: what one model class maps to (table,
// columns, filler), read by reflection from @Table and @Column; written from this project's callers.
package com.activeandroid.sebbia.internal;

import android.database.DatabaseUtils;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Table name, id column, @Column fields (inherited ones first) and the filler of one model class.
 */
public final class TableInfo {

    private static final String FILLER_SUFFIX = "$$ActiveAndroidModelFiller";

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final List<Field> mColumns = new ArrayList<>();
    private final ModelFiller mFiller;

    public TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        mType = type;
        mTableName = table.name();
        mIdName = table.id();
        addColumns(type);
        mFiller = findFiller(type);
        if (mFiller == null) {
            throw new IllegalArgumentException("No " + type.getName() + FILLER_SUFFIX);
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    public ModelFiller getFiller() {
        return mFiller;
    }

    /**
     * CREATE TABLE IF NOT EXISTS with the id column first, then one column per @Column field.
     */
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mColumns) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL ON CONFLICT FAIL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT FAIL");
            }
            if (!column.defaultValue().isEmpty()) {
                sql.append(" DEFAULT ").append(sqlDefault(field.getType(), column.defaultValue()));
            }
        }
        return sql.append(')').toString();
    }

    /**
     * One CREATE INDEX IF NOT EXISTS index_<table>_<column> per column with index = true.
     */
    public List<String> getCreateIndexSql() {
        List<String> list = new ArrayList<>();
        for (Field field : mColumns) {
            Column column = field.getAnnotation(Column.class);
            if (column.index()) {
                list.add("CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + column.name()
                        + " ON " + mTableName + " (" + column.name() + ")");
            }
        }
        return list;
    }

    private void addColumns(Class<?> type) {
        if (type == Model.class || type == Object.class) {
            return;
        }
        addColumns(type.getSuperclass());
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                mColumns.add(field);
            }
        }
    }

    /**
     * The generated filler of type, chained to its superclass's filler when the superclass is a
     * Model subclass. Null when type has no filler.
     */
    private static ModelFiller findFiller(Class<?> type) {
        ModelFiller filler;
        try {
            Class<?> fillerClass = Class.forName(type.getName() + FILLER_SUFFIX, true, type.getClassLoader());
            filler = (ModelFiller) fillerClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName() + FILLER_SUFFIX, e);
        }
        Class<?> parent = type.getSuperclass();
        if (parent != Model.class && Model.class.isAssignableFrom(parent)) {
            filler.superModelFiller = findFiller(parent);
        }
        return filler;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("No column type for " + type.getName());
    }

    /**
     * Text is quoted, a boolean becomes 1 or 0, numbers go in as written.
     */
    private static String sqlDefault(Class<?> type, String value) {
        if (type == String.class) {
            return DatabaseUtils.sqlEscapeString(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return value.equalsIgnoreCase("true") || value.equals("1") ? "1" : "0";
        }
        return value;
    }
}
