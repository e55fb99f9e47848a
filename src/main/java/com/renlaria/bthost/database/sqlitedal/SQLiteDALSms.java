/*
 * Data access for the Sms table, which holds one row per sender number with the sender's name and
 * an unread count. CreatParms turns a ModelSms into column values for inserts and updates. GetSms
 * runs a raw filtered query whose rows FindModel maps back. OnCreate and OnUpgrade own the schema,
 * and GetTableNameAndPK gives the base class the table and key column.
 */
package com.renlaria.bthost.database.sqlitedal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlaria.bthost.database.base.SQLiteDALBase;
import com.renlaria.bthost.model.ModelSms;

import java.util.List;

public class SQLiteDALSms extends SQLiteDALBase {

    /**
     * Tables on the database
     */
    private interface Tables {
        String SMS = "Sms";
    }

    /**
     * Columns in the "Sms" table.
     */
    private interface TablesColumns {
        String SMS_ID = "SmsID";
        String SENDER_NUM = "SenderNum";
        String SENDER_NAME = "SenderName";
        String UNREAD_COUNT = "UnreadCount";
    }

    /**
     * Initialize database.
     */
    public SQLiteDALSms(Context p_Context) {
        super(p_Context);
    }

    /**
     * insert returns -1 on failure, and that value is still written to SmsID. The Boolean result
     * says whether the ID on the model can be used.
     */
    public Boolean InsertSms(ModelSms p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);

        // Insert record.
        Long p_NewID = GetDataBase().insert(Tables.SMS, null, _ContentValues);
        p_Info.setSmsID(p_NewID);

        return p_NewID > 0 ? true : false;
    }

    public Boolean DeleteSms(String p_Condition) {
        return this.Delete(GetTableNameAndPK()[0], p_Condition);
    }

    /**
     * Writes all three columns from the model. The condition is raw SQL with no bound arguments,
     * and the result is true only if a row changed.
     */
    public Boolean UpdateSms(String p_Condition, ModelSms p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);

        return GetDataBase()
            .update(Tables.SMS, _ContentValues, p_Condition, null) > 0 ? true
            : false;
    }

    /**
     * Updates only the columns present in p_ContentValues, e.g. UnreadCount alone.
     */
    public Boolean UpdateSms(String p_Condition, ContentValues p_ContentValues) {

        return GetDataBase()
            .update(Tables.SMS, p_ContentValues, p_Condition, null) > 0 ? true
            : false;
    }

    /**
     * A condition such as " And SenderNum='123'" follows "1=1". An empty condition returns all
     * senders, highest SmsID first.
     */
    public List<ModelSms> GetSms(String p_Condition) {
        String _SqlText =
            "Select * From " + Tables.SMS + " Where  1=1 " + p_Condition
                + " Order By " + TablesColumns.SMS_ID + " DESC";
        return GetList(_SqlText);
    }

    @Override
    protected ModelSms FindModel(Cursor p_Cursor) {
        ModelSms _ModelSms = new ModelSms();
        _ModelSms.setSmsID(p_Cursor.getLong(p_Cursor
            .getColumnIndex(TablesColumns.SMS_ID)));
        _ModelSms.setSenderNum(p_Cursor.getString(p_Cursor
            .getColumnIndex(TablesColumns.SENDER_NUM)));
        _ModelSms.setSenderName(p_Cursor.getString(p_Cursor
            .getColumnIndex(TablesColumns.SENDER_NAME)));
        _ModelSms.setUnreadCount(p_Cursor.getInt(p_Cursor
            .getColumnIndex(TablesColumns.UNREAD_COUNT)));

        return _ModelSms;
    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase) {
        // SenderNum is required, while a sender may have no name. Nothing here makes the number
        // unique, so one row per number holds only because callers look the number up before
        // inserting.
        final String CREATE_SMS =
            "CREATE TABLE " + Tables.SMS
                + "("
                + TablesColumns.SMS_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + TablesColumns.SENDER_NUM
                + " TEXT NOT NULL, "
                + TablesColumns.SENDER_NAME
                + " TEXT, "
                + TablesColumns.UNREAD_COUNT
                + " INTEGER"
                + ");";

        p_DataBase.execSQL(CREATE_SMS);
    }

    @Override
    public void OnUpgrade(SQLiteDatabase p_DataBase) {
        // Recreating the table drops every sender row and its unread count.
        p_DataBase.execSQL("DROP TABLE IF EXISTS " + Tables.SMS);
        OnCreate(p_DataBase);
    }

    /**
     * Get the TableName and PK
     */
    @Override
    protected String[] GetTableNameAndPK() {
        return new String[] { Tables.SMS, TablesColumns.SMS_ID };
    }

    /**
     * Create Add Parms
     */
    public ContentValues CreatParms(ModelSms p_Info) {
        ContentValues _ContentValues = new ContentValues();

        _ContentValues.put(TablesColumns.SENDER_NUM, p_Info.getSenderNum());
        _ContentValues.put(TablesColumns.SENDER_NAME, p_Info.getSenderName());
        _ContentValues.put(TablesColumns.UNREAD_COUNT, p_Info.getUnreadCount());

        return _ContentValues;
    }

}
