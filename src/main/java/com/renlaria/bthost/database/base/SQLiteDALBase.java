/*
 * Gives table classes one lazily opened writable database, a query helper that turns each cursor
 * row into a model through FindModel, and a delete by condition. Subclasses write their own
 * table's DDL in OnCreate and OnUpgrade.
 */
package com.renlaria.bthost.database.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table classes: the shared database, queries that give one model per row, and
 * deletes. Each subclass creates and upgrades its own table.
 */
public abstract class SQLiteDALBase {
	private Context mContext;
	private SQLiteDatabase mDataBase;

	public SQLiteDALBase(Context p_Context) {
		mContext = p_Context;
	}

	public SQLiteDatabase GetDataBase() {
		// Opened on first use, so a table class can be made while the database is being created.
		if (mDataBase == null) {
			mDataBase = SQLiteHelper.GetInstance(mContext).getWritableDatabase();
		}
		return mDataBase;
	}

	protected List GetList(String p_SqlText) {
		List _List = new ArrayList();
		Cursor _Cursor = GetDataBase().rawQuery(p_SqlText, null);
		try {
			while (_Cursor.moveToNext()) {
				_List.add(FindModel(_Cursor));
			}
		} finally {
			// In finally so the cursor closes even when FindModel throws; a query with no rows
			// gives an empty list.
			_Cursor.close();
		}
		return _List;
	}

	/**
	 * The condition starts with " And ", like the conditions of the queries.
	 */
	protected Boolean Delete(String p_TableName, String p_Condition) {
		// Example: the condition " And SmsID=3" gives the where clause " 1=1  And SmsID=3". An
		// empty condition deletes every row. The result is true when at least one row went.
		return GetDataBase().delete(p_TableName, " 1=1 " + p_Condition, null) > 0;
	}

	protected abstract Object FindModel(Cursor p_Cursor);

	protected abstract String[] GetTableNameAndPK();

	/**
	 * Gets the database being created; calling GetDataBase here would re-enter
	 * getWritableDatabase, which SQLiteOpenHelper refuses.
	 */
	public abstract void OnCreate(SQLiteDatabase p_DataBase);

	public abstract void OnUpgrade(SQLiteDatabase p_DataBase);
}
