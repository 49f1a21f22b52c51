/*
 * Builds SQL text by appending fragments to one StringBuilder through chained calls, and offers
 * static helpers that render lists, arrays and cursor columns as parenthesized value lists. String
 * values are escaped with DatabaseUtils.sqlEscapeString, Booleans become 1 or 0, and other values
 * are appended as text. end() terminates a statement and marks it, so the next append() starts
 * fresh. valuesRow counts rows to place commas between them.
 */
package com.jalvino.android.bmp.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

public class SQLBuilder {

	private StringBuilder query;
	/**
	 * Rows added by valuesRow since the last reset; nonzero means the next row needs a leading
	 * comma.
	 */
	private int valueCount=0;
	/**
	 * Set by end(): the next append() starts a new statement instead of extending this one.
	 */
	private boolean ended;

	// 3 data types in sql arrays, int,long and string.
	public static enum Type {
		INT, LNG, STR
		;
	}

	public SQLBuilder() {
		super();
		query = new StringBuilder();
	}

	public SQLBuilder where() {
		query.append(" where");
		return this;
	}

	public SQLBuilder and() {
		query.append(" and");
		return this;
	}

	public SQLBuilder as(String alias) {
		query.append(" as ").append(alias);
		return this;
	}

	public SQLBuilder reset() {
		query = new StringBuilder();
		valueCount=0;
		return this;
	}
	
	public SQLBuilder setQuery(String query) {
		this.query= new StringBuilder( query);
		ended = false;
		valueCount=0;
		return this;
	}
	
	public SQLBuilder delete() {
		query.append("delete");
		return this;
	}

	public SQLBuilder desc() {
		query.append(" desc");
		return this;
	}

	public SQLBuilder distinct(String col) {
		query.append(" distinct ").append(col);
		return this;
	}

	public SQLBuilder terminate() {
		query.append(";");
		return this;
	}

	public SQLBuilder end() {
		ended = true;
		return terminate();
	}

	public SQLBuilder clear() {
		ended = false;
		return reset();
	}

	/**
	 * Only this method honours ended; the other builder methods keep appending after end().
	 */
	public SQLBuilder append(String sql) {
		if (ended) {
			clear();
		}
		query.append(sql);
		return this;
	}

	public SQLBuilder column(String column) {
		query.append(" ").append(column);
		return this;
	}

	public SQLBuilder alias(String alias) {
		return as(alias);
	}

	public SQLBuilder join(String table) {
		query.append(" join ").append(table);
		return this;
	}

	public SQLBuilder eq(String name, Object value) {
		return assign(name, value);
	}

	public SQLBuilder equalTo(String name, Object value) {
		return assign(name, value);
	}

	/**
	 * Example: assign("name", "O'Neil") appends " name='O''Neil'", assign("on", true) appends "
	 * on=1", and a null value is appended as the text null.
	 */
	public SQLBuilder assign(String name, Object value) {
		query.append(" ").append(name).append("=");
		if (value instanceof String) {
			query.append(DatabaseUtils.sqlEscapeString((String) value));
		} else if (value instanceof Boolean) {
			Boolean cast = (Boolean) value;
			query.append(cast ? 1 : 0);
		} else {
			query.append(value);
		}
		return this;
	}

	public SQLBuilder from(String table) {
		query.append(" from ").append(table);
		return this;
	}

	/**
	 * sqlList is appended as is, so it must already carry its parentheses, as toSqlList output
	 * does; inList adds them itself.
	 */
	public SQLBuilder in(String column, String sqlList) {
		query.append(" ").append(column).append(" in ").append(sqlList);
		return this;
	}

	public SQLBuilder inSelect(String column, String select) {
		return inList(column, select);
	}

	public SQLBuilder inList(String column, String sqlList) {
		query.append(" ").append(column).append(" in (").append(sqlList)
				.append(")");
		return this;
	}

	/**
	 * Each element is escaped, e.g. [a, b] gives ('a','b'); an empty list gives ().
	 */
	public static String toSqlList(List<String> c) {
		StringBuilder b = new StringBuilder("(");
		boolean first = true;

		for (String s : c) {
			if (first) {
				first = false;
			} else {
				b.append(",");
			}
			b.append(DatabaseUtils.sqlEscapeString(s));
		}
		b.append(")");
		return b.toString();
	}

	/**
	 * Column names as given, in parentheses: ("a", "b") gives (a,b).
	 */
	public static String columns(String... names) {
		return "(" + String.join(",", names) + ")";
	}

	public static String toSqlArray(String... strings) {
		StringBuilder b = new StringBuilder("(");
		boolean first = true;

		for (String s : strings) {
			if (first) {
				first = false;
			} else {
				b.append(",");
			}
			b.append(DatabaseUtils.sqlEscapeString(s));
		}
		b.append(")");
		return b.toString();
	}

	/**
	 * Reads the column from each row starting at the first and afterwards restores the cursor's
	 * original position; Type picks getString with escaping, getInt or getLong, e.g. ints 3 and 5
	 * give (3,5).
	 */
	public static String columnToSqlList(Cursor c, int column, Type t) {
		StringBuilder b = new StringBuilder("(");
		boolean first = true;
		int initialPosition=c.getPosition();
		c.moveToFirst();

		do {
			if (first) {
				first = false;
			} else {
				b.append(",");
			}
			switch (t) {
			case STR:
				b.append(DatabaseUtils.sqlEscapeString(c.getString(column)));
				break;

			case INT:
				b.append(c.getInt(column));
				break;
			case LNG:
				b.append(c.getLong(column));
				break;

			}

		} while (c.moveToNext());

		b.append(")");
		c.moveToPosition(initialPosition);
		return b.toString();
	}

	/**
	 * As columnToSqlList, without the parentheses, for inList().
	 */
	public static String joinColumn(Cursor c, int column, Type t) {
		String list = columnToSqlList(c, column, t);
		// Strips the first and last characters, e.g. (3,5) becomes 3,5.
		return list.substring(1, list.length() - 1);
	}

	/**
	 * As toSqlList, without the parentheses, for inList().
	 */
	public static String joinValues(List<String> values) {
		String list = toSqlList(values);
		return list.substring(1, list.length() - 1);
	}

	public SQLBuilder insertInto(String table, String statement) {
		query.append("insert into ").append(table).append(" ").append(statement);
		return this;
	}

	public SQLBuilder isNull(String column) {
		query.append(" ").append(column).append(" is null");
		return this;
	}

	public SQLBuilder leftJoin(String table) {
		query.append(" left join ").append(table);
		return this;
	}

	public SQLBuilder limit(int limit) {
		query.append(" limit ").append(limit);
		return this;
	}

	/**
	 * Joins the two operands with =, e.g. on("a.id", "b.id") appends " on a.id=b.id".
	 */
	public SQLBuilder on(String a, String b) {
		query.append(" on ").append(a).append("=").append(b);
		return this;
	}

	@Override
	public String toString() {
		return query.toString();
	}

	public SQLBuilder orderBy(String order) {
		query.append(" order by ").append(order);
		return this;
	}

	/**
	 * Example: select("id", "name") appends " select id,name"; with no arguments only " select" is
	 * added.
	 */
	public SQLBuilder select(String... args) {
		query.append(" select");
		boolean first = true;
		for (String s : args) {
			if (first) {
				query.append(" ");
				first = false;
			} else {
				query.append(",");
			}
			query.append(s);
		}
		return this;
	}

	public SQLBuilder set() {
		query.append(" set");
		return this;
	}

	/**
	 * delete, update and insert into add no leading space, unlike the clause methods, so they read
	 * as statement openers.
	 */
	public SQLBuilder update(String table) {
		query.append("update ").append(table);
		return this;
	}

	public SQLBuilder addRow(Object... row) {
		return valuesRow(row);
	}

	/**
	 * Example: values().valuesRow(1, "x").valuesRow(2, true) appends " values(1,'x'),(2,1)"; the
	 * row count is cleared by reset, clear or setQuery.
	 */
	public SQLBuilder valuesRow(Object... row) {
		if (valueCount!=0){
			query.append(",");
		}
		
		query.append("(");
		boolean first = true;
		for (Object v : row) {
			if (first) {
				first = false;
			} else {
				query.append(",");
			}

			if (v instanceof String) {
				query.append(DatabaseUtils.sqlEscapeString((String) v));
			} else if (v instanceof Boolean) {
				Boolean cast = (Boolean) v;
				query.append(cast ? 1 : 0);
			} else {
				query.append(v);
			}

		}
		query.append(")");
		++valueCount;
		return this;
	}

	public SQLBuilder values() {
		query.append(" values");
		return this;
	}

}
