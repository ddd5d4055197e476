/*
 * Thin wrapper around one SQLiteDatabase opened read-write from a file path at construction; each
 * method passes through to insert, update, execSQL or rawQuery, and release closes the handle for
 * good.
 */
package com.solnovik.confpal.c.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtil {
	public static final String LOG_PREFIX_CONFPAL = "DBUtil";

	private SQLiteDatabase db = null;

	public DBUtil(String dbFileName, SQLiteDatabase.CursorFactory factory) {
		super();
		// No CREATE_IF_NECESSARY flag, so the file must already exist or opening throws.
		this.db = SQLiteDatabase.openDatabase(dbFileName, factory, SQLiteDatabase.OPEN_READWRITE);
	}

	public void release() {
		this.db.close();
	}

	public long insert(String tableName, ContentValues values) {
		return insert(tableName, null, values);
	}

	public long insert(String tableName, String nullColumnHack, ContentValues values) {
		return db.insert(tableName, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public void update(String updateSql) {
		db.execSQL(updateSql, new Object[] {});
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * Runs any SQL with the array passed as bind arguments, not only deletes.
	 */
	public void delete(String sql, String[] args){
		this.execSQL(sql, args);
	}

	public void delete(String deleteSql) {
		db.execSQL(deleteSql, new Object[] {});
	}
	
	public Cursor select(String selectSql){
		return this.select(selectSql, null);
	}
	public Cursor select(String selectSql, String[] selectionArgs) {
		// The returned Cursor is the caller's to close.
		return db.rawQuery(selectSql, selectionArgs);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

}
