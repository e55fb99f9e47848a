/*
 * Shows the data items stored for one app through AdapterAppData. The app's ID arrives in the
 * "appId" extra that ActivityApp sets. A long press records the item and asks for confirmation;
 * confirming deletes it by its data ID through BusinessAppData and rebinds the list. Unlike
 * ActivityApp, this screen binds only in onCreate and not on resume.
 */
package com.renlaria.bthost.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;
import com.renlaria.bthost.adapter.AdapterAppData;
import com.renlaria.bthost.business.BusinessAppData;
import com.renlaria.bthost.model.ModelAppData;

public class ActivityAppData extends ActivityFrame
{
	private AdapterAppData mAdapterAppData;
	private BusinessAppData mBusinessAppData;
	private ListView lvAppDataList;
	private ModelAppData mModelAppData;
	/**
	 * -1 stands for no ID passed, and it is also the default read from the intent.
	 */
	private Long mCurrentAppId = -1l;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppendMainBody(R.layout.app_data);
		InitVariable();
		InitView();
		InitListeners();
		BindData();
	}

	// 初始化变量
	public void InitVariable()
	{
		mBusinessAppData = new BusinessAppData(this);
		Intent _Intent = getIntent();
		// A missing extra yields -1, which goes on to the adapter unchanged.
		mCurrentAppId = _Intent.getLongExtra("appId", -1l);
	}

	// 初始化视图控件
	public void InitView()
	{
		lvAppDataList = (ListView) findViewById(R.id.app_data_list);
	}

	// 初始化监听
	public void InitListeners()
	{
		lvAppDataList.setOnItemLongClickListener(new ItemLongClickListener());
	}

	// DataBind
	public void BindData()
	{
		mAdapterAppData = new AdapterAppData(this, mCurrentAppId);
		lvAppDataList.setAdapter(mAdapterAppData);

		// Show Empty Remind
		if (mAdapterAppData.getCount() < 1)
		{
			findViewById(R.id.tvEmptyRemind).setVisibility(View.VISIBLE);
		}
	}

	// Dialog
	private class OnDeleteClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			boolean _Result = mBusinessAppData.DeleteAppDataByDataID(mModelAppData.getAppDataID());
			if (_Result)
			{
				BindData();
			}
		}
	}

	// LongClick
	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListAdapter _ListAdapter = lvAppDataList.getAdapter();
			// Remembers the pressed item so the dialog's confirm handler knows which data ID to
			// delete.
			mModelAppData = (ModelAppData) _ListAdapter.getItem(position);
			Delete();
			return true;
		}
	}

	// Delete
	private void Delete()
	{
		String _Message = getString(R.string.DialogMessageAppDeleteItem);
		ShowAlertDialog(R.string.DialogTitleDelete, _Message, new OnDeleteClickListener());
	}
}
