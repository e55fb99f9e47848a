/*
 * Puts app-level operations over SQLiteDALApp by building condition strings. Inserts and updates
 * pass straight through, and lookups by package add a quoted filter. Deleting an app also removes
 * its data rows through SQLiteDALAppData. The shown code uses the stored Context only to open that
 * second table during a delete.
 */
package com.renlaria.bthost.business;

import android.content.Context;
import android.text.TextUtils;

import com.renlaria.bthost.business.base.BusinessBase;
import com.renlaria.bthost.database.sqlitedal.SQLiteDALApp;
import com.renlaria.bthost.database.sqlitedal.SQLiteDALAppData;
import com.renlaria.bthost.model.ModelApp;

import java.util.List;

public class BusinessApp extends BusinessBase {
    private Context mContext;
    private SQLiteDALApp mSQLiteDALApp;

    public BusinessApp(Context pContext) {
        super(pContext);
        mContext = pContext;
        mSQLiteDALApp = new SQLiteDALApp(pContext);
    }

    public boolean InsertApp(ModelApp pInfo) {
        boolean _Result = mSQLiteDALApp.InsertApp(pInfo);
        return _Result;
    }

    public boolean DeleteAppByAppID(Long pAppID) {
        // The same condition is reused for the data table below, so both tables are filtered by an
        // AppID column.
        String _Condition = " And AppID = " + pAppID;
        boolean _Result = mSQLiteDALApp.DeleteApp(_Condition);
        // Data rows go only after the app row delete reports success, and only when a Context was
        // given; the data delete's own result is not returned.
        if (_Result) {
            if (mContext != null) {
                SQLiteDALAppData _SQLiteDALAppData = new SQLiteDALAppData(mContext);
                _SQLiteDALAppData.DeleteAppData(_Condition);
            }
        }
        return _Result;
    }

    public boolean UpdateAppByAppID(ModelApp pModelApp) {
        // This condition has no leading And, unlike the filters passed to GetApp and DeleteApp.
        String _Condition = " AppID = " + pModelApp.getAppID();
        boolean _Result = mSQLiteDALApp.UpdateApp(_Condition, pModelApp);
        return _Result;
    }

    public List<ModelApp> GetApp(String pCondition) {
        return mSQLiteDALApp.GetApp(pCondition);
    }

    public ModelApp GetModelAppByPackage(String pPackage) {
        ModelApp _ModelApp = null;
        if (pPackage != null && !TextUtils.isEmpty(pPackage)) {
            // single quotes are doubled to keep the value inside the SQL literal
            String _Condition = " And AppPackage = '" + pPackage.replace("'", "''") + "'";
            List<ModelApp> _List = mSQLiteDALApp.GetApp(_Condition);
            // Zero matches and duplicate rows for one package both give null.
            if (_List.size() == 1) {
                _ModelApp = _List.get(0);
            }
        }
        return _ModelApp;
    }

    public boolean IsExistAppByPackage(String pPackage) {
        boolean _Result = false;
        if (pPackage != null && !TextUtils.isEmpty(pPackage)) {
            // Example: package a'b becomes AppPackage = 'a''b'. Any match at all, duplicates
            // included, counts as existing.
            String _Condition = " And AppPackage = '" + pPackage.replace("'", "''") + "'";
            List<ModelApp> _List = mSQLiteDALApp.GetApp(_Condition);
            if (_List.size() > 0) {
                _Result = true;
            }
        }
        return _Result;
    }
}
