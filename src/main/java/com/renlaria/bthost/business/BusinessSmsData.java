/*
 * Wraps SQLiteDALSmsData for the message rows of SMS entries, turning ids into " And ..."
 * condition strings. Lookups and counts by SmsID run only for a non-null, positive id.
 */
package com.renlaria.bthost.business;

import android.content.Context;

import com.renlaria.bthost.business.base.BusinessBase;
import com.renlaria.bthost.database.sqlitedal.SQLiteDALSmsData;
import com.renlaria.bthost.model.ModelSmsData;

import java.util.List;

public class BusinessSmsData extends BusinessBase
{
	private SQLiteDALSmsData mSQLiteDALSmsData;

	public BusinessSmsData(Context pContext)
	{
		super(pContext);
		mSQLiteDALSmsData = new SQLiteDALSmsData(pContext);
	}
	public boolean InsertSmsData(ModelSmsData pInfo)
	{
		boolean _Result = mSQLiteDALSmsData.InsertSmsData(pInfo);
		return _Result;
	}
	public boolean DeleteSmsDataBySmsDataID(Long pSmsDataID)
	{
		String _Condition = " And SmsDataID = " + pSmsDataID;
		boolean _Result = mSQLiteDALSmsData.DeleteSmsData(_Condition);
		return _Result;
	}
	public List<ModelSmsData> GetSmsData(String pCondition)
	{
		return mSQLiteDALSmsData.GetSmsData(pCondition);
	}
	public List<ModelSmsData> GetSmsDataListBySmsID(Long pSmsId)
	{
		if (pSmsId != null && pSmsId > 0)
		{
			String _Condition = " And SmsID = " + pSmsId;
			List<ModelSmsData> _List = mSQLiteDALSmsData.GetSmsData(_Condition);
			if (_List.size() > 0)
			{
				return _List;
			}
		}
		// Null, not an empty list, comes back for a bad id or when no rows match, and callers get
		// it as is.
		return null;
	}
	/**
	 * The count is the size of the full list of matching rows read from the table; 0 means a bad
	 * id or no rows.
	 */
	public int GetSmsDataCountBySmsID(Long pSmsId)
	{
		if (pSmsId != null && pSmsId > 0)
		{
			String _Condition = " And SmsID = " + pSmsId;
			List<ModelSmsData> _List = mSQLiteDALSmsData.GetSmsData(_Condition);
			if (_List.size() > 0)
			{
				return _List.size();
			}
		}
		return 0;
	}
}
