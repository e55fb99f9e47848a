/*
 * Data access for AppData, which holds each stored app message: ticker text, title, body and time,
 * tied to its App row by AppID. CreatParms builds column values from a ModelAppData, and
 * InsertAppData writes them and records the new ID on the model. GetAppData runs a raw filtered
 * query whose rows FindModel maps back. OnCreate and OnUpgrade handle the schema, and
 * GetTableNameAndPK names the table and key column for the base class.
 */
package com.renlaria.bthost.database.sqlitedal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlaria.bthost.database.base.SQLiteDALBase;
import com.renlaria.bthost.model.ModelAppData;

import java.util.List;

public class SQLiteDALAppData extends SQLiteDALBase {


	/**
	 * Tables on the database
	 */
	private interface Tables {
		/**
		 * Used only to name the table that the foreign key points at.
		 */
		String APP = "App";
		String APP_DATA = "AppData";
	}

	/**
	 * Columns in the "AppData" table.
	 */
	private interface TablesColumns {

		String APP_DATAID = "AppDataID";
		String APP_ID = "AppID";
		String APP_TICKERTEXT = "TickerText";
		String APP_CONTENTTITLE = "ContentTitle";
		String APP_CONTENTTEXT = "ContentText";
		String APP_DATETIME = "DateTime";

	}

	/**
	 * Initialize database.
	 */
	public SQLiteDALAppData(Context p_Context) {
		super(p_Context);
	}

	/**
	 * Ticker text, title and body are NOT NULL in the schema. A message missing any of them fails
	 * to insert, so this returns false and AppDataID is set to -1.
	 */
	public Boolean InsertAppData(ModelAppData p_Info) {
		ContentValues _ContentValues = CreatParms(p_Info);

		// Insert record.
		Long p_NewID = GetDataBase().insert(Tables.APP_DATA, null,
				_ContentValues);
		p_Info.setAppDataID(p_NewID);

		return p_NewID > 0 ? true : false;
	}

	/**
	 * p_Condition is passed as raw SQL, and the table name comes from the first entry of
	 * GetTableNameAndPK.
	 */
	public Boolean DeleteAppData(String p_Condition) {
		return this.Delete(GetTableNameAndPK()[0], p_Condition);
	}

	/**
	 * The condition follows "1=1", so it must be empty or start with AND. For example, " And
	 * AppID=3" lists one app's messages, newest first; an empty condition lists them all.
	 */
	public List<ModelAppData> GetAppData(String p_Condition) {
		String _SqlText = "Select * From " + Tables.APP_DATA + " Where  1=1 "
				+ p_Condition + " Order By " + TablesColumns.APP_DATAID
				+ " DESC";
		return GetList(_SqlText);
	}

	@Override
	protected ModelAppData FindModel(Cursor p_Cursor) {
		ModelAppData _ModelAppData = new ModelAppData();

		_ModelAppData.setAppDataID(p_Cursor.getLong(p_Cursor
				.getColumnIndex(TablesColumns.APP_DATAID)));

		_ModelAppData.setAppID(p_Cursor.getLong(p_Cursor
				.getColumnIndex(TablesColumns.APP_ID)));

		_ModelAppData.setTickerText(p_Cursor.getString(p_Cursor
				.getColumnIndex(TablesColumns.APP_TICKERTEXT)));

		_ModelAppData.setContentTitle(p_Cursor.getString(p_Cursor
				.getColumnIndex(TablesColumns.APP_CONTENTTITLE)));

		_ModelAppData.setContentText(p_Cursor.getString(p_Cursor
				.getColumnIndex(TablesColumns.APP_CONTENTTEXT)));

		_ModelAppData.setDateTime(p_Cursor.getString(p_Cursor
				.getColumnIndex(TablesColumns.APP_DATETIME)));

		return _ModelAppData;
	}

	@Override
	public void OnCreate(SQLiteDatabase p_DataBase) {
		// TickerText:the message of status bar
		// ContentTitle: notification in the notifications list
		// ContentText: notification in the notifications list
		final String CREATE_APP_DATA = "CREATE TABLE "
				+ Tables.APP_DATA
				+ "("
				+ TablesColumns.APP_DATAID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ TablesColumns.APP_ID
				+ " INTEGER NOT NULL,"
				+ TablesColumns.APP_TICKERTEXT
				+ " TEXT NOT NULL, "
				+ TablesColumns.APP_CONTENTTITLE
				+ " TEXT NOT NULL, "
				+ TablesColumns.APP_CONTENTTEXT
				+ " TEXT NOT NULL, "
				+ TablesColumns.APP_DATETIME
				+ " TEXT, "
				+ " FOREIGN KEY("
				+ TablesColumns.APP_ID
				+ ") REFERENCES "
				+ Tables.APP + "(" + TablesColumns.APP_ID + ")" + ");";

		// No ON DELETE action is declared. SQLite enforces the AppID reference only while foreign
		// key checks are on for the connection.
		p_DataBase.execSQL(CREATE_APP_DATA);

	}

	@Override
	public void OnUpgrade(SQLiteDatabase p_DataBase) {
		// Drops and recreates only AppData, so App rows survive but all their stored messages are
		// lost.
		p_DataBase.execSQL("DROP TABLE IF EXISTS " + Tables.APP_DATA);
		OnCreate(p_DataBase);

	}

	/**
	 * Get the TableName and PK
	 */
	@Override
	protected String[] GetTableNameAndPK() {
		return new String[] { Tables.APP_DATA, TablesColumns.APP_DATAID };
	}

	/**
	 * Create Add Parms
	 */
	public ContentValues CreatParms(ModelAppData p_Info) {
		ContentValues _ContentValues = new ContentValues();
		_ContentValues.put(TablesColumns.APP_ID, p_Info.getAppID());
		_ContentValues.put(TablesColumns.APP_TICKERTEXT,
				p_Info.getTickerText());
		_ContentValues.put(TablesColumns.APP_CONTENTTITLE,
				p_Info.getContentTitle());
		_ContentValues.put(TablesColumns.APP_CONTENTTEXT,
				p_Info.getContentText());
		_ContentValues.put(TablesColumns.APP_DATETIME, p_Info.getDateTime());

		return _ContentValues;
	}

}
