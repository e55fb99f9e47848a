/*
 * Home screen that hides the back button, starts a Wi-Fi-only update check with a download
 * listener, and sets up a grid of menu entries where the tapped label decides which activity
 * opens. In onCreate, Bluetooth is required: if it is off, the system is asked to enable it, and a
 * declined or any other result closes the activity. Once Bluetooth is on, startService starts
 * HostService when the SystemProperties device check passes, and mServiceIntent limits this to one
 * start per activity instance. onDestroy calls startService again while Bluetooth is enabled.
 */
package com.renlaria.bthost.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;
import com.renlaria.bthost.adapter.AdapterAppGrid;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.SystemProperties;

import java.io.File;

public class MainActivity extends ActivityFrame {
	private AdapterAppGrid mAdapterAppGrid;
	private GridView gvAppGrid;
	private Context mContext;

	/**
	 * Set when the service is first started; once it is non-null, later startService calls in this
	 * instance do nothing.
	 */
	private Intent mServiceIntent;

	private static final int REQUEST_ENABLE_BT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HideTitleBackButton();

		AppendMainBody(R.layout.main_body);
		mContext = this;

		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setDownloadListener(downloadListener);
		// Unlike the settings screen, this automatic check runs only on Wi-Fi and does not change
		// the auto-popup setting.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);

		Button btFindPhone = (Button) findViewById(R.id.bt_find_phone);
		btFindPhone.setOnClickListener(btFindPhoneClickListener);

		mAdapterAppGrid = new AdapterAppGrid(this);
		gvAppGrid = (GridView) findViewById(R.id.gvAppGrid);
		gvAppGrid.setOnItemClickListener(new onAppGridItemClickListener());
		gvAppGrid.setAdapter(mAdapterAppGrid);

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (!bluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, REQUEST_ENABLE_BT);
		}
		else {
			startService();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than approval of the Bluetooth prompt closes the home screen.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			startService();
		}
		else {
			finish();
		}
	}

	private void startService() {
		if (!SystemProperties.isRenlariaWatch()) {
			ShowMsg(R.string.BindingWatchRemind);
			finish();
		}
		else {
			if (mServiceIntent == null) {
				Log.d("BluetoothSocketHost", "==startService=5=");
				mServiceIntent = new Intent(mContext, HostService.class);
				mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(mServiceIntent);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (defaultAdapter.isEnabled()) {
			// Because mServiceIntent is kept, this call starts nothing when the service was
			// already started by this instance.
			startService();
		}

		super.onDestroy();
	}

	View.OnClickListener btFindPhoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
		}
	};

	private class onAppGridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView p_Adapter, View p_View, int p_Position, long id) {
			// The menu entry is matched by its displayed string from resources; a label that
			// matches none of the four strings opens nothing.
			String _MenuName = ((String) p_Adapter.getAdapter().getItem(p_Position));

			if (_MenuName.equals(getString(R.string.appGridMenuTextSms))) {
				OpenActivity(ActivitySms.class);
			}
			else if (_MenuName.equals(getString(R.string.appGridMenuTextOtherApp))) {
				OpenActivity(ActivityApp.class);
			}
			else if (_MenuName.equals(getString(R.string.appGridMenuTextCamera))) {
				OpenActivity(ActivityRemoteCamera.class);
			}
			else if (_MenuName.equals(getString(R.string.appGridMenuTextSettings))) {
				OpenActivity(ActivitySettings.class);
			}

		}
	}

	private UmengDownloadListener downloadListener = new UmengDownloadListener() {

		@Override
		public void OnDownloadUpdate(int progress) {

		}

		@Override
		public void OnDownloadStart() {
			// start downloading
			ShowMsg(R.string.UMToast_downloading_background);

		}

		@Override
		public void OnDownloadEnd(int result, String file) {
			switch (result) {
				case 0: // download failed
					ShowMsg(R.string.umeng_common_download_failed);
					break;
				// Shows the finish message, then passes the reported file path to startInstall,
				// the same way ActivitySettings does.
				case 1: // download success
					ShowMsg(R.string.umeng_common_download_finish);
					// start to install app automatically
					File _file = new File(file);
					if (_file != null) {
						UmengUpdateAgent.startInstall(MainActivity.this, _file);
					}
					break;
				default:
					break;
			}
		}
	};

}
