/*
 * Lists stored app entries in a ListView backed by AdapterApp, and rebuilds the adapter on create
 * and on every resume so the list picks up changes made elsewhere. A tap clears the entry's unread
 * count, saves it through BusinessApp, and opens ActivityAppData with the entry's ID in the
 * "appId" extra. A long press stores the entry in mModelApp and shows a confirm dialog; its
 * handler deletes that entry by ID and rebinds on success. mModelApp is the shared hand-off
 * between the list listeners and the dialog handler.
 */
package com.renlaria.bthost.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;
import com.renlaria.bthost.adapter.AdapterApp;
import com.renlaria.bthost.business.BusinessApp;
import com.renlaria.bthost.model.ModelApp;

public class ActivityApp extends ActivityFrame
{
	private AdapterApp mAdapterApp;
	private BusinessApp mBusinessApp;
	private ListView lvAppList;
	/**
	 * Entry last tapped or long-pressed. The delete dialog's handler reads it on confirm, so it
	 * must be set before Delete() runs.
	 */
	private ModelApp mModelApp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppendMainBody(R.layout.app);
		InitVariable();
		InitView();
		InitListeners();
		BindData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		BindData();
	}

	// 初始化变量
	public void InitVariable()
	{
		mBusinessApp = new BusinessApp(this);
	}

	// 初始化视图控件
	public void InitView()
	{
		lvAppList = (ListView) findViewById(R.id.lvAppList);
	}

	// 初始化监听
	public void InitListeners()
	{
		lvAppList.setOnItemLongClickListener(new ItemLongClickListener());
		lvAppList.setOnItemClickListener(new ItemClickListener());
	}

	// DataBind
	public void BindData()
	{
		// Each bind builds a new adapter instead of refreshing the old one, so both the rows and
		// the count reflect the data as it is at this moment.
		mAdapterApp = new AdapterApp(this);
		lvAppList.setAdapter(mAdapterApp);

		// Show Empty Remind
		if (mAdapterApp.getCount() < 1)
		{
			findViewById(R.id.tvEmptyRemind).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.tvEmptyRemind).setVisibility(View.GONE);
		}
	}

	// Dialog
	private class OnDeleteClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			boolean _Result = mBusinessApp.DeleteAppByAppID(mModelApp.getAppID());
			if (_Result)
			{
				BindData();
			}
		}
	}

	// Click
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListAdapter _ListAdapter = lvAppList.getAdapter();
			mModelApp = (ModelApp) _ListAdapter.getItem(position);

			// Opening an entry marks it read: the count is cleared and saved before the detail
			// screen starts.
			mModelApp.setUnreadCount(0);
			mBusinessApp.UpdateAppByAppID(mModelApp);

			Intent _intent = new Intent(ActivityApp.this, ActivityAppData.class);
			_intent.putExtra("appId", mModelApp.getAppID());
			startActivity(_intent);
		}
	}

	// LongClick
	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListAdapter _ListAdapter = lvAppList.getAdapter();
			mModelApp = (ModelApp) _ListAdapter.getItem(position);
			Delete();
			return true;
		}
	}

	// Delete
	private void Delete()
	{
		String _Message = getString(R.string.DialogMessageAppDelete, getCurrentModelAppName(mModelApp));
		ShowAlertDialog(R.string.DialogTitleDelete, _Message, new OnDeleteClickListener());
	}

	private String getCurrentModelAppName(ModelApp _Info) {
		String name = _Info.getAppName();

		// Falls back to the package name when the app has no stored name, so the delete prompt has
		// a label to show.
		if(name == null || TextUtils.isEmpty(name))
			name = _Info.getAppPackage();

		return name;
	}
}
