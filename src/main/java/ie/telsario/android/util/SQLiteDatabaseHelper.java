/*
 * Builds SQL text by string concatenation and runs it on an Android SQLiteDatabase, covering table
 * creation with an automatic _id key, column addition, selects, counts and an increment update,
 * plus column readers for Cursor rows that fall back instead of throwing. Filters come from
 * QueryParameter fragments joined with AND. Only incrementValue binds a value as an argument;
 * table, column and filter text goes into the SQL exactly as given. fetch hands its open Cursor to
 * the caller, while count closes its own.
 */
package ie.telsario.android.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ie.telsario.android.persistence.Column;
import ie.telsario.android.persistence.Ordered;
import ie.telsario.android.persistence.database.table.QueryParameter;

import java.util.List;

public class SQLiteDatabaseHelper {
	
	/**
	 * iterateCursor calls this once per row, with the cursor positioned on that row.
	 */
	public static interface OnRowRetrievedCallback {
		public void onRowRetrieved(Cursor cursor);
	}
	
	/**
	 * Every table gets an _id INTEGER PRIMARY KEY AUTOINCREMENT column ahead of the given ones;
	 * e.g. columns name TEXT (not null) and age INTEGER give CREATE TABLE IF NOT EXISTS t (_id
	 * INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,age INTEGER);
	 */
	public static void createTable(SQLiteDatabase db, String tableName, List<Column> columns) {
		
		final StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName);
		sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		for (final Column column : columns) {
			sql.append(column.getName());
			sql.append(" ");
			sql.append(column.getType());
			if (!column.isAllowNull()) {
				sql.append(" NOT NULL");
			}
			// The position check puts ',' after every column except the last, which gets the
			// closing ')' instead.
			if ((1 + columns.indexOf(column)) != columns.size()) {
				sql.append(",");
			}
			else {
				sql.append(")");
			}
		}
		sql.append(";");
		db.execSQL(sql.toString());
		
	}
	
	/**
	 * 
	 * @param db
	 * @param table
	 * @param definition this should contain the column type, e.g. "ADD COLUMN column_name TEXT"
	 */
	public static void addColumn(SQLiteDatabase db, String table, String definition) {
		final StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ");
		sql.append(table);
		sql.append(" ");
		sql.append(definition);
		db.execSQL(sql.toString());
	}

	/**
	 * Perform a select on anything in the db by supplying the following:
	 * Columns of interest
	 * A list of QueryParams
	 * Anything to order by
	 * @param table
	 * @param db
	 * @param columnsOfInterest
	 * @param whereParams
	 * @param orderBy
	 * @return
	 */
	public static Cursor fetch(String table, SQLiteDatabase db,
			List<String> columnsOfInterest,
			List<QueryParameter> whereParams,
			Ordered orderBy) {
		
		final StringBuilder sql = new StringBuilder("SELECT ");
		
		String comma = ", ";
		// A null list selects every column with *.
		if (columnsOfInterest != null) {
			for (int i = 0; i < columnsOfInterest.size(); i++) {
				sql.append(columnsOfInterest.get(i));
				if (i < columnsOfInterest.size() - 1) {
					sql.append(comma);
				}
			}
		}
		else {
			sql.append("* ");
		}
		
		sql.append(" FROM ");
		sql.append(table);
		
		if (whereParams != null && !whereParams.isEmpty()) {
			sql.append(" WHERE ");
			boolean first = true;
			for (final QueryParameter param : whereParams) {
				if (first) {
					first = false;
				}
				else {
					sql.append(" AND ");
				}
				// Each fragment is inserted verbatim, so any quoting of values must already be
				// inside it.
				sql.append(param.getQueryString());
			}
		}
		
		if (orderBy != null) {
			// The order text follows the table name or the last filter directly, with no space
			// added here.
			sql.append(orderBy.getOrderString());
		}
		
		sql.append(";");
		
		// No selection arguments are passed; the returned Cursor is open, and closing it is the
		// caller's job.
		return db.rawQuery(sql.toString(), null);
		
	}

	public static int count(String table, SQLiteDatabase db, List<QueryParameter> params) {

		// Counting _id yields the number of matching rows; if the cursor has no row, the method
		// returns 0.
		final StringBuilder sql = new StringBuilder("SELECT COUNT(_id) FROM " + table);
		if (ATCollectionUtils.isNotEmpty(params)) {
			sql.append(" WHERE ");
			for (final QueryParameter param : params) {
				sql.append(param.getQueryString());
				if (params.indexOf(param) < (params.size() - 1)) {
					sql.append(" AND ");
				}
			}
		}
		sql.append(";");

		int returnValue = 0;
		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			if (c.moveToFirst()) {
				returnValue = c.getInt(0);
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return returnValue;
		
	}
	
	/**
	 * The four readers look the column up by name and, when getColumnIndexOrThrow rejects the
	 * name, log it and return a fallback: null for strings and blobs, -1 for int and long.
	 */
	public static String getString(String columnName, Cursor c) {
		try {
			return c.getString(c.getColumnIndexOrThrow(columnName));
		}
		catch (final IllegalArgumentException ex) {
			TMGLog.e("Exception looking up column name => " + columnName + ": " + ex.getMessage());
		}
		return null;
	}
	
	public static int getInt(String columnName, Cursor c) {
		try {
			return c.getInt(c.getColumnIndexOrThrow(columnName));
			
		}
		catch (final IllegalArgumentException ex) {
			TMGLog.e("Exception looking up column name => " + columnName + ": " + ex.getMessage());
		}
		return -1;
	}
	
	public static byte[] getBlob(String columnName, Cursor c) {
		try {
			return c.getBlob(c.getColumnIndexOrThrow(columnName));
			
		}
		catch (final IllegalArgumentException ex) {
			TMGLog.e("Exception looking up column name => " + columnName + ": " + ex.getMessage());
		}
		return null;
	}
	
	public static Long getLong(String columnName, Cursor c) {
		try {
			return c.getLong(c.getColumnIndexOrThrow(columnName));
			
		}
		catch (final IllegalArgumentException ex) {
			TMGLog.e("Exception looking up column name => " + columnName + ": " + ex.getMessage());
		}
		return -1l;
	}
	
	/**
	 * A null or empty cursor triggers no callbacks; otherwise the cursor ends after its last row
	 * and is left open for the caller.
	 */
	public static void iterateCursor(Cursor cursor, OnRowRetrievedCallback callback) {
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				callback.onRowRetrieved(cursor);
				cursor.moveToNext();
			}
		}
	}

	/**
	 * Increments the value column of the rows whose key column matches the given key value
	 * @param tableName
	 * @param readableDatabase
	 * @param valueColumnName
	 * @param keyColumn
	 * @param keyValueString
	 */
	public static void incrementValue(String tableName, SQLiteDatabase readableDatabase, String valueColumnName, String keyColumn, String keyValueString) {
		// e.g. ("stats", db, "hits", "name", "foo") runs UPDATE stats SET hits = hits + 1 WHERE
		// name = ? with foo bound, so the key value is the only part passed as an argument.
		final String sql = valueColumnName + " + 1";
		readableDatabase.execSQL("UPDATE " + tableName + " SET " + valueColumnName + " = " + sql + " WHERE " + keyColumn + " = ?", new Object[] { keyValueString });
	}

}
