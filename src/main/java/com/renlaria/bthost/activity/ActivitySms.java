/*
 * Lists SMS conversations, building a fresh AdapterSms in onCreate and on every resume and showing
 * an empty hint when there are no rows. Tapping a row clears its unread count, saves that through
 * BusinessSms and opens ActivitySmsData with the conversation ID as the "smsId" extra. A long
 * press stores the row in mModelSms and asks for confirmation; the dialog listener deletes that
 * conversation by ID and rebinds when the delete succeeds. mModelSms is shared by the item
 * listeners and the delete dialog, so the dialog acts on the most recently pressed row.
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
import com.renlaria.bthost.adapter.AdapterSms;
import com.renlaria.bthost.business.BusinessSms;
import com.renlaria.bthost.model.ModelSms;

public class ActivitySms extends ActivityFrame {
	private AdapterSms mAdapterSms;
	private BusinessSms mBusinessSms;
	/**
	 * Set by the last click or long press; read afterwards by Delete and OnDeleteClickListener.
	 */
	private ModelSms mModelSms;

	private ListView lvSmsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppendMainBody(R.layout.sms);

		InitVariable();
		InitView();
		InitListeners();
		BindData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebinding on resume picks up changes made while away, such as the unread count cleared
		// before opening a thread or messages deleted in ActivitySmsData.
		BindData();
	}

	public void InitVariable() {
		mBusinessSms = new BusinessSms(this);
	}

	public void InitView() {
		lvSmsList = (ListView) findViewById(R.id.lvSmsList);
	}

	public void InitListeners() {
		lvSmsList.setOnItemLongClickListener(new ItemLongClickListener());
		lvSmsList.setOnItemClickListener(new ItemClickListener());
	}

	public void BindData() {
		// A new adapter is built each time instead of refreshing the old one, and the empty hint
		// is shown or hidden according to its count.
		mAdapterSms = new AdapterSms(this);
		lvSmsList.setAdapter(mAdapterSms);

		if (mAdapterSms.getCount() < 1) {
			findViewById(R.id.tvEmptyRemind).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tvEmptyRemind).setVisibility(View.GONE);
		}
	}

	private void Delete() {
		String _Message = getString(R.string.DialogMessageSmsDelete, getCurrentModelSmsName(mModelSms));

		ShowAlertDialog(R.string.DialogTitleDelete, _Message, new OnDeleteClickListener());
	}

	/**
	 * Falls back to the sender number when the name is null or empty; for example, a name of ""
	 * and a number of "123" gives "123".
	 */
	private String getCurrentModelSmsName(ModelSms _Info) {
		String name = _Info.getSenderName();
		if (name == null || TextUtils.isEmpty(name)) {
			name = _Info.getSenderNum();
		}
		return name;
	}

	private class OnDeleteClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			boolean _Result = mBusinessSms.DeleteSmsBySmsID(mModelSms.getSmsID());

			if (_Result) {
				BindData();
			}
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> p_Parent, View p_View, int p_Position, long id) {
			ListAdapter _ListAdapter = lvSmsList.getAdapter();

			mModelSms = ((ModelSms) _ListAdapter.getItem(p_Position));

			Delete();

			// Returning true consumes the long press, so the item click listener does not also
			// run.
			return true;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> p_Parent, View p_View, int p_Position, long id) {
			ListAdapter _ListAdapter = lvSmsList.getAdapter();

			mModelSms = ((ModelSms) _ListAdapter.getItem(p_Position));

			// The cleared count is written back through UpdateSmsBySmsID before the thread opens.
			mModelSms.setUnreadCount(0);

			mBusinessSms.UpdateSmsBySmsID(mModelSms);

			Intent _intent = new Intent(ActivitySms.this, ActivitySmsData.class);
			_intent.putExtra("smsId", mModelSms.getSmsID());
			startActivity(_intent);
		}
	}

}
