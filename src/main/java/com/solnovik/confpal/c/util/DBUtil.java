package com.solnovik.confpal.c.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper of the one shared SQLiteDatabase, handed out by Configuration.getDBUtil().
 */
public class DBUtil {
	private SQLiteDatabase db;

	public DBUtil(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public Cursor select(String sql) {
		return db.rawQuery(sql, null);
	}

	public Cursor select(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public void delete(String sql) {
		db.execSQL(sql);
	}

	public void update(String sql) {
		db.execSQL(sql);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public void close() {
		db.close();
	}
}
