/*
 * Records an incoming text message and announces it on the status bar. addNewSmsToDatabase keeps
 * one Sms row per sender number, with a running unread count. It stores each message body in
 * SmsData under that row's ID, then posts a notification naming the sender. Nothing is stored or
 * shown unless the sender row has a positive ID.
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
import com.renlaria.bthost.activity.ActivitySms;
import com.renlaria.bthost.business.BusinessSms;
import com.renlaria.bthost.business.BusinessSmsData;
import com.renlaria.bthost.model.ModelSms;
import com.renlaria.bthost.model.ModelSmsData;

public class SmsControl {
	Context mContext;

	public SmsControl(Context pContext) {
		this.mContext = pContext;
	}

	/**
	 * SenderNum is the key that groups messages. SenderName may be empty, in which case a name
	 * already stored is kept.
	 */
	public void addNewSmsToDatabase(String SenderNum, String SenderName,
			String SmsContent, String SmsDatetime) {

		BusinessSms _BusinessSms = new BusinessSms(mContext);
		BusinessSmsData _BusinessSmsData = new BusinessSmsData(mContext);

		ModelSms tempModelSms = null;

		Long smsId = Long.valueOf(-1);

		tempModelSms = _BusinessSms.GetModelSmsBySenderNum(SenderNum);

		if (tempModelSms != null) {
			String _senderName = tempModelSms.getSenderName();

			// A non-empty name that differs ignoring case replaces the stored one, so a changed
			// contact name is picked up on the sender's next message.
			if (!TextUtils.isEmpty(SenderName)
					&& !SenderName.equalsIgnoreCase(_senderName)) {
				tempModelSms.setSenderName(SenderName);
			}
			// The unread count grows by one per message, e.g. 2 becomes 3, and the full row is
			// written back.
			tempModelSms.setUnreadCount(tempModelSms.getUnreadCount() + 1);
			_BusinessSms.UpdateSmsBySmsID(tempModelSms);
			smsId = tempModelSms.getSmsID();
		} else {
			tempModelSms = new ModelSms();
			tempModelSms.setSenderNum(SenderNum);
			tempModelSms.setSenderName(SenderName);
			tempModelSms.setUnreadCount(1);
			boolean result = _BusinessSms.InsertSms(tempModelSms);
			if (result) {
				// This relies on InsertSms writing the new row ID into the model. On failure smsId
				// stays at -1.
				smsId = tempModelSms.getSmsID();
			} else {
				smsId = -1L;
			}

		}

		// A positive value is a real row ID. Otherwise the message body is not stored and only a
		// toast reports it.
		if (smsId > 0) {

			ModelSmsData _ModelSmsData = new ModelSmsData();
			_ModelSmsData.setSmsID(smsId);
			_ModelSmsData.setSmsContent(SmsContent);
			_ModelSmsData.setSmsDateTime(SmsDatetime);
			_BusinessSmsData.InsertSmsData(_ModelSmsData);

			String notificationName;

			if (tempModelSms != null) {
				notificationName = getNotificationName(tempModelSms);

				// An empty name would leave the notification text without a sender, so no
				// notification is raised in that case.
				if (!notificationName.isEmpty()) {
					makeNotification(notificationName);
				}
			}

		} else {
			Toast.makeText(mContext, "error:addNewSmsToDatabase:smsId<0",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Prefers the stored sender name and falls back to the number. A null name with number
	 * "5551234" gives "5551234".
	 */
	private String getNotificationName(ModelSms pModelSms) {
		String name = pModelSms.getSenderName();
		// fall back to the number for senders without a name
		if (name == null || name.isEmpty()) {
			name = pModelSms.getSenderNum();
		}
		return name;
	}

	/**
	 * <p>
	 * Make notification with status bar
	 */
	public void makeNotification(String pSenderName) {

		// 声明Notification Manager对象
		NotificationManager _NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent _Intent = new Intent(mContext, ActivitySms.class);

		PendingIntent _PendingIntent = PendingIntent.getActivity(mContext, 0,
				_Intent, 0);

		// 产生一个Notification的对象
		Notification _Notification = new Notification();

		_Notification.icon = R.drawable.notify_sms;
		String _title = mContext.getResources().getString(
				R.string.SmsNotificationTitle);
		_Notification.tickerText = _title;
		_Notification.defaults = Notification.DEFAULT_SOUND;
		_Notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// SmsNotificationContent is a format string that takes the sender name as its argument.
		String _content = mContext.getResources().getString(
				R.string.SmsNotificationContent, pSenderName);
		_Notification.setLatestEventInfo(mContext, _title, _content,
				_PendingIntent);

		// The fixed id 0 means a newer message notification replaces the one already shown. The
		// title also serves as the ticker text.
		_NotificationManager.notify(0, _Notification);

	}
}
