/*
 * Data access for the App table, which holds one row per source package with its display name and
 * unread count. Inserts and updates go through CreatParms, which turns a ModelApp into column
 * values. Reads run a raw query whose rows FindModel maps back into models. OnCreate and OnUpgrade
 * define the schema, and GetTableNameAndPK names the table and key column for the base class.
 */
package com.renlaria.bthost.database.sqlitedal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlaria.bthost.database.base.SQLiteDALBase;
import com.renlaria.bthost.model.ModelApp;

import java.util.List;

public class SQLiteDALApp extends SQLiteDALBase {

    /**
     * Tables on the database
     */
    private interface Tables {
        String APP = "App";
    }

    /**
     * Columns in the "App" table.
     */
    private interface TablesColumns {
        String APP_ID = "AppID";
        String APP_PACKAGE = "AppPackage";
        String APP_NAME = "AppName";
        String UNREAD_COUNT = "UnreadCount";

    }

    /**
     * Initialize database.
     */
    public SQLiteDALApp(Context p_Context) {
        super(p_Context);
    }

    /**
     * SQLiteDatabase.insert returns the new row ID, or -1 on failure. That value is stored on the
     * model either way, so callers read the ID from p_Info and use the Boolean to tell whether it
     * is real.
     */
    public Boolean InsertApp(ModelApp p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);

        // Insert record.
        Long p_NewID = GetDataBase().insert(Tables.APP, null, _ContentValues);
        p_Info.setAppID(p_NewID);

        return p_NewID > 0 ? true : false;
    }

    public Boolean DeleteApp(String p_Condition) {
        return this.Delete(GetTableNameAndPK()[0], p_Condition);
    }

    /**
     * p_Condition is a raw WHERE clause with no bound arguments, and the result is true only when
     * at least one row changed. Every column from CreatParms is written, so null fields on the
     * model become NULL in the row.
     */
    public Boolean UpdateApp(String p_Condition, ModelApp p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);

        return GetDataBase()
            .update(Tables.APP, _ContentValues, p_Condition, null) > 0
            ? true
            : false;
    }

    /**
     * Lets callers change only the columns they put in p_ContentValues, unlike the overload above.
     */
    public Boolean UpdateApp(String p_Condition, ContentValues p_ContentValues) {

        return GetDataBase()
            .update(Tables.APP, p_ContentValues, p_Condition, null) > 0
            ? true
            : false;
    }

    /**
     * p_Condition is appended after "1=1", so it must be empty or begin with an AND clause, e.g. "
     * And AppPackage='com.x'". An empty condition returns every row. Rows come newest first
     * because AUTOINCREMENT IDs only grow.
     */
    public List<ModelApp> GetApp(String p_Condition) {
        String _SqlText =
            "Select * From " + Tables.APP + " Where  1=1 " + p_Condition
                + " Order By " + TablesColumns.APP_ID + " DESC";
        return GetList(_SqlText);
    }

    @Override
    protected ModelApp FindModel(Cursor p_Cursor) {
        ModelApp _ModelApp = new ModelApp();
        _ModelApp.setAppID(p_Cursor.getLong(p_Cursor
            .getColumnIndex(TablesColumns.APP_ID)));
        _ModelApp.setAppPackage(p_Cursor.getString(p_Cursor
            .getColumnIndex(TablesColumns.APP_PACKAGE)));
        _ModelApp.setAppName(p_Cursor.getString(p_Cursor
            .getColumnIndex(TablesColumns.APP_NAME)));
        _ModelApp.setUnreadCount(p_Cursor.getInt(p_Cursor
            .getColumnIndex(TablesColumns.UNREAD_COUNT)));

        return _ModelApp;
    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase) {
        // AppPackage:such as com.android.msg
        final String CREATE_APP =
            "CREATE TABLE " + Tables.APP + "("
                + TablesColumns.APP_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + TablesColumns.APP_PACKAGE + " TEXT NOT NULL, "
                + TablesColumns.APP_NAME + " TEXT, "
                + TablesColumns.UNREAD_COUNT + " INTEGER"
                + ");";

        p_DataBase.execSQL(CREATE_APP);
    }

    @Override
    public void OnUpgrade(SQLiteDatabase p_DataBase) {
        // An upgrade discards every stored app row and leaves the table empty.
        p_DataBase.execSQL("DROP TABLE IF EXISTS " + Tables.APP);
        OnCreate(p_DataBase);
    }

    /**
     * Get the TableName and PK
     */
    @Override
    protected String[] GetTableNameAndPK() {
        return new String[] { Tables.APP, TablesColumns.APP_ID };
    }

    /**
     * Create Add Parms
     */
    public ContentValues CreatParms(ModelApp p_Info) {
        ContentValues _ContentValues = new ContentValues();

        _ContentValues.put(TablesColumns.APP_PACKAGE, p_Info.getAppPackage());
        _ContentValues.put(TablesColumns.APP_NAME, p_Info.getAppName());
        _ContentValues.put(TablesColumns.UNREAD_COUNT, p_Info.getUnreadCount());

        return _ContentValues;
    }

}
