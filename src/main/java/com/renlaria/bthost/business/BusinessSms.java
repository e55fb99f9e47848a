/*
 * Puts sender-level operations over SQLiteDALSms. Inserts and updates pass straight through, and
 * lookups by sender number build a quoted filter. Deleting a sender entry also deletes its message
 * rows in SQLiteDALSmsData using the same condition string.
 */
package com.renlaria.bthost.business;

import android.content.Context;
import android.text.TextUtils;

import com.renlaria.bthost.business.base.BusinessBase;
import com.renlaria.bthost.database.sqlitedal.SQLiteDALSms;
import com.renlaria.bthost.database.sqlitedal.SQLiteDALSmsData;
import com.renlaria.bthost.model.ModelSms;

import java.util.List;

public class BusinessSms extends BusinessBase
{
	private Context mContext;
	private SQLiteDALSms mSQLiteDALSms;

	public BusinessSms(Context pContext)
	{
		super(pContext);
		mContext = pContext;
		mSQLiteDALSms = new SQLiteDALSms(pContext);
	}
	public boolean InsertSms(ModelSms pInfo)
	{
		boolean _Result = mSQLiteDALSms.InsertSms(pInfo);
		return _Result;
	}
	public boolean DeleteSmsBySmsID(Long pSmsID)
	{
		// Reused below on the message table, which is therefore also filtered by an SmsID column.
		String _Condition = " And SmsID = " + pSmsID;
		boolean _Result = mSQLiteDALSms.DeleteSms(_Condition);
		// Messages are deleted only when the sender row delete succeeded and a Context is present;
		// their delete result is not reported back.
		if (_Result)
		{
			if (mContext != null)
			{
				SQLiteDALSmsData _SQLiteDALSmsData = new SQLiteDALSmsData(mContext);
				_SQLiteDALSmsData.DeleteSmsData(_Condition);
			}
		}
		return _Result;

	}
	public boolean UpdateSmsBySmsID(ModelSms pModelSms)
	{
		// There is no leading And here, unlike the delete and lookup conditions.
		String _Condition = " SmsID = " + pModelSms.getSmsID();
		boolean _Result = mSQLiteDALSms.UpdateSms(_Condition, pModelSms);
		return _Result;
	}
	public List<ModelSms> GetSms(String pCondition)
	{
		return mSQLiteDALSms.GetSms(pCondition);
	}
	public ModelSms GetModelSmsBySenderNum(String pSenderNum)
	{
		ModelSms _ModelSms = null;
		if (pSenderNum != null && !TextUtils.isEmpty(pSenderNum))
		{
			// single quotes are doubled to keep the value inside the SQL literal
			String _Condition = " And SenderNum = '" + pSenderNum.replace("'", "''") + "'";
			List<ModelSms> _List = mSQLiteDALSms.GetSms(_Condition);
			// A number with no row, or with several rows, returns null.
			if (_List.size() == 1)
			{
				_ModelSms = _List.get(0);
			}
		}
		return _ModelSms;
	}
	public boolean IsExistSenderNumByNum(String pSenderNum)
	{
		boolean _Result = false;
		if (pSenderNum != null && !TextUtils.isEmpty(pSenderNum))
		{
			// Example: 0'1 becomes SenderNum = '0''1'; one or more matches returns true.
			String _Condition = " And SenderNum = '" + pSenderNum.replace("'", "''") + "'";
			List<ModelSms> _List = mSQLiteDALSms.GetSms(_Condition);
			if (_List.size() > 0)
			{
				_Result = true;
			}
		}
		return _Result;
	}
}
