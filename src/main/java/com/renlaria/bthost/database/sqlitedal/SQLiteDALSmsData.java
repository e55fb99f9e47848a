/*
 * Data access for SmsData, which stores each message body and time under the SmsID of its sender
 * row. CreatParms builds column values, and InsertSmsData writes them and records the new ID on
 * the model. GetSmsData runs a raw filtered query whose rows FindModel maps back. OnCreate and
 * OnUpgrade handle the schema, and GetTableNameAndPK names the table and key for the base class.
 */
package com.renlaria.bthost.database.sqlitedal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlaria.bthost.database.base.SQLiteDALBase;
import com.renlaria.bthost.model.ModelSmsData;

import java.util.List;

public class SQLiteDALSmsData extends SQLiteDALBase {

    /**
     * Tables on the database
     */
    private interface Tables {
        /**
         * Named here only for the foreign key reference.
         */
        String SMS = "Sms";
        String SMS_DATA = "SmsData";
    }

    /**
     * Columns in the "SmsData" table.
     */
    private interface TablesColumns {
        String SMS_DATAID = "SmsDataID";
        String SMS_ID = "SmsID";
        String SMS_CONTENT = "SmsContent";
        String SMS_DATETIME = "SmsDatetime";
    }

    /**
     * Initialize database.
     */
    public SQLiteDALSmsData(Context p_Context) {
        super(p_Context);
    }

    /**
     * A null SmsContent breaks the NOT NULL rule, so insert returns -1. That value is stored on
     * the model and reported as false.
     */
    public Boolean InsertSmsData(ModelSmsData p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);

        // Insert record.
        Long p_NewID =
            GetDataBase().insert(Tables.SMS_DATA, null, _ContentValues);
        p_Info.setSmsDataID(p_NewID);

        return p_NewID > 0 ? true : false;
    }

    public Boolean DeleteSmsData(String p_Condition) {
        return this.Delete(GetTableNameAndPK()[0], p_Condition);
    }

    /**
     * For example, " And SmsID=5" lists one sender's messages newest first; an empty condition
     * lists every message.
     */
    public List<ModelSmsData> GetSmsData(String p_Condition) {
        String _SqlText =
            "Select * From " + Tables.SMS_DATA + " Where  1=1 "
                + p_Condition + " Order By " + TablesColumns.SMS_DATAID
                + " DESC";
        return GetList(_SqlText);
    }

    @Override
    protected ModelSmsData FindModel(Cursor p_Cursor) {
        ModelSmsData _ModelSmsData = new ModelSmsData();

        _ModelSmsData.setSmsDataID(p_Cursor.getLong(p_Cursor
            .getColumnIndex(TablesColumns.SMS_DATAID)));

        _ModelSmsData.setSmsID(p_Cursor.getLong(p_Cursor
            .getColumnIndex(TablesColumns.SMS_ID)));

        _ModelSmsData.setSmsContent(p_Cursor.getString(p_Cursor
            .getColumnIndex(TablesColumns.SMS_CONTENT)));

        _ModelSmsData.setSmsDateTime(p_Cursor.getString(p_Cursor
            .getColumnIndex(TablesColumns.SMS_DATETIME)));

        return _ModelSmsData;
    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase) {
        final String CREATE_SMS_DATA = "CREATE TABLE " + Tables.SMS_DATA
            + "(" + TablesColumns.SMS_DATAID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + TablesColumns.SMS_ID + " INTEGER NOT NULL,"
            + TablesColumns.SMS_CONTENT + " TEXT NOT NULL, "
            + TablesColumns.SMS_DATETIME + " TEXT, " + " FOREIGN KEY("
            + TablesColumns.SMS_ID + ") REFERENCES " + Tables.SMS + "("
            + TablesColumns.SMS_ID + ")" + ");";

        // No ON DELETE action is declared. SQLite enforces the SmsID reference only while foreign
        // key checks are on for the connection.
        p_DataBase.execSQL(CREATE_SMS_DATA);
    }

    @Override
    public void OnUpgrade(SQLiteDatabase p_DataBase) {
        // Only SmsData is dropped, so sender rows and unread counts in Sms are kept.
        p_DataBase.execSQL("DROP TABLE IF EXISTS " + Tables.SMS_DATA);
        OnCreate(p_DataBase);
    }

    /**
     * Get the TableName and PK
     */
    @Override
    protected String[] GetTableNameAndPK() {
        return new String[] { Tables.SMS_DATA, TablesColumns.SMS_DATAID };
    }

    /**
     * Create Add Parms
     */
    public ContentValues CreatParms(ModelSmsData p_Info) {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put(TablesColumns.SMS_ID, p_Info.getSmsID());
        _ContentValues.put(TablesColumns.SMS_CONTENT,
            p_Info.getSmsContent());
        _ContentValues.put(TablesColumns.SMS_DATETIME,
            p_Info.getSmsDateTime());

        return _ContentValues;
    }

}
