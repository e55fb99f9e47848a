/*
 * Records an incoming app notification and shows it again on this device's status bar.
 * addNewAppToDatabase finds or creates one App row per package and raises its unread count. It
 * then stores the message in AppData under that row's ID. Only when that ID is positive is the
 * message saved and a notification raised through makeNotification. The Context given to the
 * constructor is used for the business objects, the toast and the notification service.
 */
package com.renlaria.bthost.controls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.ActivityApp;
import com.renlaria.bthost.business.BusinessApp;
import com.renlaria.bthost.business.BusinessAppData;
import com.renlaria.bthost.model.ModelApp;
import com.renlaria.bthost.model.ModelAppData;

public class AppControl {
	/**
	 * Messages from this package are still stored, but they never produce a status-bar
	 * notification.
	 */
	public final static String LOW_BATTERY_PACKAGE_NAME = "com.renlaria.low.battery";
	Context mContext;

	public AppControl(Context pContext) {
		this.mContext = pContext;
	}

	/**
	 * Rows are matched by pPackage, so two calls with the same package share one App row and one
	 * unread count.
	 */
	public void addNewAppToDatabase(String pPackage, String pName,
			String pTickerText, String pTitle, String pContent, String pDatetime) {

		BusinessApp _BusinessApp = new BusinessApp(mContext);
		BusinessAppData _BusinessAppData = new BusinessAppData(mContext);
		ModelApp tempModelApp = null;

		Long appId = Long.valueOf(-1);

		tempModelApp = _BusinessApp.GetModelAppByPackage(pPackage);

		if (tempModelApp != null) {
			String _appName = tempModelApp.getAppName();

			// Renames only when the incoming name is non-empty and differs ignoring case. A stored
			// "Mail" with an incoming "MAIL" stays "Mail", and an empty incoming name never clears
			// the stored one.
			if (!TextUtils.isEmpty(pName) && !pName.equalsIgnoreCase(_appName)) {
				tempModelApp.setAppName(pName);
			}
			// Each message adds one to the unread count, e.g. 3 becomes 4, and the whole row is
			// written back.
			tempModelApp.setUnreadCount(tempModelApp.getUnreadCount() + 1);
			_BusinessApp.UpdateAppByAppID(tempModelApp);
			appId = tempModelApp.getAppID();
		} else {
			tempModelApp = new ModelApp();
			tempModelApp.setAppName(pName);
			tempModelApp.setAppPackage(pPackage);
			tempModelApp.setUnreadCount(1);
			boolean result = _BusinessApp.InsertApp(tempModelApp);
			if (result) {
				// The ID is read from the model after the insert, so InsertApp must store the new
				// row ID on it. A failed insert leaves -1, and the message is skipped.
				appId = tempModelApp.getAppID();
			} else {
				appId = -1L;
			}

		}

		// AUTOINCREMENT keys start at 1, so zero or below means the lookup or insert failed and
		// nothing is stored.
		if (appId > 0) {

			ModelAppData _ModelAppData = new ModelAppData();
			_ModelAppData.setAppID(appId);

			_ModelAppData.setTickerText(pTickerText);
			_ModelAppData.setContentTitle(pTitle);
			_ModelAppData.setContentText(pContent);
			_ModelAppData.setDateTime(pDatetime);
			_BusinessAppData.InsertAppData(_ModelAppData);

			if (!LOW_BATTERY_PACKAGE_NAME.equals(tempModelApp.getAppPackage())) {
				makeNotification(_ModelAppData);
			}

		} else {
			Toast.makeText(mContext, "addNewAppToDatabase:appId<0",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * <p>
	 * Make notification with status bar
	 */
	public void makeNotification(ModelAppData pModelAppData) {

		// 声明Notification Manager对象
		NotificationManager _NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens ActivityApp through a PendingIntent with request code 0
		// and no flags.
		Intent _Intent = new Intent(mContext, ActivityApp.class);

		PendingIntent _PendingIntent = PendingIntent.getActivity(mContext, 0,
				_Intent, 0);
		// 产生一个Notification的对象
		Notification _Notification = new Notification();
		_Notification.icon = R.drawable.notify_app;
		_Notification.tickerText = pModelAppData.getTickerText();
		_Notification.defaults = Notification.DEFAULT_SOUND;
		_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notify call below uses the fixed id 2, so a newer app notification replaces the one
		// already shown rather than adding another. FLAG_AUTO_CANCEL removes it once tapped.
		_Notification.setLatestEventInfo(mContext,
				pModelAppData.getContentTitle(), pModelAppData.getContentText(),
				_PendingIntent);

		// 0 is the SMS notification's id and 1 the service's
		_NotificationManager.notify(2, _Notification);

	}

}
