/*
 * Provides a settings screen with a slide switch that turns the background HostService on or off,
 * plus rows that open help and run a manual update check. Turning the switch on first asks the
 * system to enable Bluetooth when it is off, and the answer comes back through onActivityResult,
 * which either starts the service or resets the switch from the saved preference. startService
 * saves the enabled preference only when the SystemProperties device check passes; otherwise it
 * closes the screen. The update check configures UmengUpdateAgent and shows a progress dialog that
 * updateListener dismisses, then downloadListener reports the download and hands a finished file
 * to the installer.
 */
package com.renlaria.bthost.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;
import com.renlaria.bthost.service.HostService;
import com.renlaria.bthost.utility.DataTools;
import com.renlaria.bthost.utility.SystemProperties;
import com.renlaria.bthost.view.SlipButton;

import java.io.File;

public class ActivitySettings extends ActivityFrame implements View.OnClickListener {

	private Context mContext;

	private SlipButton mReminderSwitch;

	/**
	 * Request code that onActivityResult matches to recognise the answer from the Bluetooth enable
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Stays null until the first update check; each check creates a new dialog, and updateListener
	 * dismisses it.
	 */
	private ProgressDialog mCheckUpdateProgressDialog = null;

	/**
	 * When switched on with Bluetooth already enabled, the service starts at once; otherwise the
	 * start waits until the enable prompt returns RESULT_OK. When switched off, the preference is
	 * stored as disabled even if no running service instance was found.
	 */
	private SlipButton.OnChangedListener reminderSwitchListener = new SlipButton.OnChangedListener() {

		@Override
		public void OnChanged(boolean boolOnOff) {
			if (boolOnOff) {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!bluetoothAdapter.isEnabled()) {
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, REQUEST_ENABLE_BT);
				}
				else {
					startService();
				}
			}
			else {
				HostService hostService = HostService.getInstance();
				if (hostService != null) {
					hostService.stopSelf();
					// This message appears only when a running instance was found and asked to
					// stop.
					ShowMsg(R.string.switchServerRemindOff);
				}

				DataTools.setReminderSwitchEnable(mContext, false);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppendMainBody(R.layout.layout_settings);

		mContext = this;

		LinearLayout layout_help = (LinearLayout) findViewById(R.id.layout_help);
		LinearLayout layout_app_update = (LinearLayout) findViewById(R.id.layout_app_update);

		layout_help.setOnClickListener(this);
		layout_app_update.setOnClickListener(this);

		mReminderSwitch = (SlipButton) findViewById(R.id.item_reminder_switch);
		mReminderSwitch.SetOnChangedListener(reminderSwitchListener);

		// Restores the switch from the saved preference so it shows the last state that was
		// stored.
		mReminderSwitch.setChecked(DataTools.getReminderSwitchEnable(mContext));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other answer, such as the user declining the prompt, puts the switch back to the
		// stored preference, which the failed attempt has not changed.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			startService();
		}
		else {
			mReminderSwitch.setChecked(DataTools.getReminderSwitchEnable(mContext));
		}
	}

	private void startService() {
		// On a device that is not a Renlaria watch, show the binding reminder and close the screen,
		// leaving the preference unchanged.
		if (!SystemProperties.isRenlariaWatch()) {
			ShowMsg(R.string.BindingWatchRemind);
			finish();
		}
		else {
			Log.d("BluetoothSocketHost", "==startService=1=");
			mContext.startService(new Intent(mContext, HostService.class));
			ShowMsg(R.string.switchServerRemindOn);
			// The preference is written only after the start request, so a failed device check
			// leaves the stored value as it was.
			DataTools.setReminderSwitchEnable(mContext, true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_help:
				OpenActivity(ActivityHelp.class);
				break;
			case R.id.layout_app_update:
				checkAppUpdate();
				break;
			default:
				break;
		}
	}

	private void checkAppUpdate() {
		// The agent's settings are static, and MainActivity also sets them, so every option used
		// here is applied again before each update() call: any network, no automatic popup, and
		// results routed to updateListener.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.setDownloadListener(downloadListener);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.update(mContext);
		// The dialog cannot be cancelled, so it stays up until updateListener dismisses it.
		mCheckUpdateProgressDialog = new ProgressDialog(mContext);
		mCheckUpdateProgressDialog.setMessage(mContext.getString(R.string.UMToast_is_checking));
		mCheckUpdateProgressDialog.setCancelable(false);
		mCheckUpdateProgressDialog.show();
	}

	private UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// The dialog is dismissed before branching, so every status closes it; a status
			// outside 0 to 3 closes it without showing a message.
			mCheckUpdateProgressDialog.dismiss();
			switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					ShowMsg(R.string.UMToast_IsNewVersion);
					break;
				case 2: // none wifi
					ShowMsg(R.string.umeng_common_network_break_alert);
					break;
				case 3: // time out
					ShowMsg(R.string.umeng_common_network_break_alert);
					break;
			}
		}
	};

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
				case 1: // download success
					ShowMsg(R.string.umeng_common_download_finish);
					// start to install app automatically
					File _file = new File(file);
					if (_file != null) {
						UmengUpdateAgent.startInstall(mContext, _file);
					}
					break;
				// Any other result value is ignored.
				default:
					break;
			}
		}
	};

}
