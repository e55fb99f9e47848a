/*
 * Wraps SQLiteDALAppData for app data entries, building " And ..." condition strings from ids.
 * Both AppID lookups share one guard: a null or non-positive id skips the query.
 */
package com.renlaria.bthost.business;

import android.content.Context;

import com.renlaria.bthost.business.base.BusinessBase;
import com.renlaria.bthost.database.sqlitedal.SQLiteDALAppData;
import com.renlaria.bthost.model.ModelAppData;

import java.util.List;

public class BusinessAppData extends BusinessBase
{
	private SQLiteDALAppData mSQLiteDALAppData;

	public BusinessAppData(Context pContext)
	{
		super(pContext);
		mSQLiteDALAppData = new SQLiteDALAppData(pContext);
	}

	public boolean InsertAppData(ModelAppData pInfo)
	{
		boolean _Result = mSQLiteDALAppData.InsertAppData(pInfo);
		return _Result;
	}
	public boolean DeleteAppDataByDataID(Long pAppDataID)
	{
		String _Condition = " And AppDataID = " + pAppDataID;
		boolean _Result = mSQLiteDALAppData.DeleteAppData(_Condition);
		return _Result;
	}
	public List<ModelAppData> GetAppData(String pCondition)
	{
		return mSQLiteDALAppData.GetAppData(pCondition);
	}
	public List<ModelAppData> GetAppDataListByAppID(Long pAppId)
	{
		if(pAppId != null && pAppId > 0){
			String _Condition = " And AppID = " + pAppId;
			List<ModelAppData> _List = mSQLiteDALAppData.GetAppData(_Condition);
			if(_List.size() > 0){
				return _List;
			}
		}
		// Reached for a bad id or an empty result, so callers get null here, never an empty list.
		return null;
	}
	/**
	 * Counts by loading every matching row and taking the list size; 0 covers both a bad id and no
	 * matches.
	 */
	public int GetAppDataCountByAppID(Long pAppId)
	{
		if(pAppId != null && pAppId > 0){
			String _Condition = " And AppID = " + pAppId;
			List<ModelAppData> _List = mSQLiteDALAppData.GetAppData(_Condition);
			if(_List.size() > 0){
				return _List.size();
			}
		}
		return 0;
	}
}
