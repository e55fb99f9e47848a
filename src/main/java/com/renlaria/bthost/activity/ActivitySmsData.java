/*
 * Shows the single messages of one conversation, whose ID arrives as the "smsId" extra and
 * defaults to -1 when it is missing. BindData builds an AdapterSmsData for that ID and shows the
 * empty hint when the adapter has no rows. A long press stores the row in mModelSmsData and shows
 * a confirmation dialog; confirming deletes that message by its ID and rebinds the list when the
 * delete succeeds.
 */
package com.renlaria.bthost.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;
import com.renlaria.bthost.adapter.AdapterSmsData;
import com.renlaria.bthost.business.BusinessSmsData;
import com.renlaria.bthost.model.ModelSmsData;

public class ActivitySmsData extends ActivityFrame {
	private AdapterSmsData mAdapterSmsData;
	private BusinessSmsData mBusinessSmsData;
	private ModelSmsData mModelSmsData;

	private ListView lvSmsDataList;

	/**
	 * Holds -1 when no extra was supplied, and is passed unchanged to the adapter.
	 */
	private Long mCurrentSmsId = -1L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppendMainBody(R.layout.sms_data);

		InitVariable();
		InitView();
		InitListeners();
		BindData();
	}

	public void InitVariable() {
		mBusinessSmsData = new BusinessSmsData(this);

		// The key must match the one ActivitySms puts in the Intent.
		mCurrentSmsId = getIntent().getLongExtra("smsId", -1L);
	}

	public void InitView() {
		lvSmsDataList = (ListView) findViewById(R.id.sms_data_list);
	}

	public void InitListeners() {
		lvSmsDataList.setOnItemLongClickListener(new ItemLongClickListener());
	}

	public void BindData() {
		mAdapterSmsData = new AdapterSmsData(this, mCurrentSmsId);

		lvSmsDataList.setAdapter(mAdapterSmsData);

		if (mAdapterSmsData.getCount() < 1) {
			findViewById(R.id.tvEmptyRemind).setVisibility(View.VISIBLE);
		}
	}

	private void Delete() {
		String _Message = getString(R.string.DialogMessageSmsDeleteItem);

		ShowAlertDialog(R.string.DialogTitleDelete, _Message, new OnDeleteClickListener());
	}

	private class OnDeleteClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes the message that was most recently long-pressed, as stored by
			// ItemLongClickListener.
			boolean _Result = mBusinessSmsData.DeleteSmsDataBySmsDataID(mModelSmsData.getSmsDataID());

			if (_Result) {
				BindData();
			}
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> p_Parent, View p_View, int p_Position, long id) {
			ListAdapter _ListAdapter = lvSmsDataList.getAdapter();

			mModelSmsData = ((ModelSmsData) _ListAdapter.getItem(p_Position));

			Delete();

			// Returning true marks the long press as handled.
			return true;
		}
	}

}
