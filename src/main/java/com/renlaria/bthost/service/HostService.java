/*
 * Runs a Bluetooth RFCOMM server that accepts one phone connection at a time and exchanges
 * length-framed text messages over it. onStartCommand starts a ListenSocketThread, whose accept
 * loop hands each connected socket to a new ReadSocketDataThread. That reader reassembles frames
 * and posts each complete message to mHandler on the main thread, where processReadData splits it
 * on "|" and dispatches on the first field. The handlers store SMS and app reminders, and show
 * call, find, low-battery and camera screens. Outgoing text goes through sendmsg, which writes a
 * frame on the current reader's socket; mState and the two thread references are shared across
 * threads and changed only in methods synchronized on the service.
 */
package com.renlaria.bthost.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.ActivityApp;
import com.renlaria.bthost.activity.ActivityFindAlert;
import com.renlaria.bthost.activity.ActivityIncomingCallAlert;
import com.renlaria.bthost.activity.ActivityRemoteCamera;
import com.renlaria.bthost.controls.AppControl;
import com.renlaria.bthost.controls.SmsControl;
import com.renlaria.bthost.utility.DataTools;
import com.renlaria.bthost.utility.DataTypeConvert;
import com.renlaria.bthost.utility.DateTools;
import com.renlaria.bthost.utility.JZlibUtil;
import com.renlaria.bthost.utility.PictureTools;
import com.renlaria.bthost.utility.SystemProperties;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 1、new ListenSocketThread()：创建serverSocket服务端
 * 2、serverSocket.accept()：接受客户端的连接
 * 3、new ReadSocketDataThread()：开启一个新的线程用于收发数据
 */
public class HostService extends Service{
	/**
     * UUIDs used for the rfcomm service record.
     * UUID fa87c0d0-afac-11de-8a39-0800200c9a66
     * UUID 00001115-0000-1000-8000-00805F9B34FB
     **/
    private static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private static final UUID MY_UUID = UUID.fromString("00001115-0000-1000-8000-00805F9B34FB");
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
     * not running.
     */
    private static HostService mHostServiceInstance = null;
    private BluetoothAdapter mBluetoothAdapter;
    
    private final boolean DEBUG = true;
    private final String TAG = "BluetoothSocket" + "zyq";
    private ListenSocketThread mListenThread = null;
    private ReadSocketDataThread mReadThread = null;
    
    /**
     * Message codes for mHandler: a complete received message to parse, or a send to retry on the
     * main thread.
     */
    private final int PROCESS_READ_BUF = 1;
    private final int PROCESS_WRITE_BUF = 2;
    
    /**
     * The first "|"-separated field of every message selects the handler; matching is
     * whole-string, so "00" (remote MAC) is distinct from "0" (SMS).
     */
    private final String MSG_TYPE_SMS = "0";
    public static final String MSG_TYPE_CALL = "1";
    private final String MSG_TYPE_BATTERY = "2";
    private final String MSG_TYPE_APP = "3";
    private final String MSG_TYPE_FIND = "4";
    private final String MSG_TYPE_CAMERA_OPEN = "5";
    private final String MSG_TYPE_CAMERA_PREVIEW = "6";
    private final String MSG_TYPE_CAMERA_CAPTURE = "7";
    public static final String MSG_TYPE_CAMERA_CLOSED = "8";
    private final String MSG_TYPE_REMOTEMAC = "00";
    private String remoteMAC = null;
    /**
     * Set by a camera-open message and cleared by camera-closed; sendCaptureMessage only sends a
     * capture request while it is true.
     */
    private boolean mCanCapture = false;
    
    public static final int STATE_NONE = 0;//未连接
    public static final int STATE_LISTENING = 1;//正在进行监听(连接前)
    public static final int STATE_CONNECTING = 2;//正在进行传出连接
    public static final int STATE_CONNECTED = 3;//已连接至远程设备
    
    /**
     * Written only through setState; STATE_CONNECTED gates createReadThread and the direct write
     * path in sendmsg.
     */
    private int mState;
    /**
     * Created with the service on the main thread, so its posts run there; used only for the
     * delayed listener retry, while mHandler carries read and write messages.
     */
    private Handler mHandle = new Handler();
    
    @Override
    public void onCreate() {
        super.onCreate();
        mHostServiceInstance = this;
    }
    
    public static HostService getInstance() {
    	return mHostServiceInstance;
    }
    
    /**
     * 解析蓝牙接收到的数据
     */
    private void processReadData(String all_text) {
    	
    	// split takes a regex, hence the escaped bar; Java drops trailing empty fields, so
    	// "0|100||hi|" yields four fields, and every handler checks the length before indexing.
    	String[] contents = all_text.split("\\|");
    	   	
    	// Empty input is filtered out in mHandler, so contents[0] always exists; an unknown type
    	// falls through every branch and is ignored.
    	String textType = contents[0];
    	if (MSG_TYPE_SMS.equals(textType)) {
    		handleReadSmsData(contents);
    	} else if (MSG_TYPE_CALL.equals(textType)) {
    		handleReadCallData(contents);
    	} else if (MSG_TYPE_BATTERY.equals(textType)) {
    		makeLowBatteryNotification(contents);
    	} else if (MSG_TYPE_APP.equals(textType)) {
    		handleReadAppData(contents);
    	} else if (MSG_TYPE_FIND.equals(textType)) {
    		handleFindWatch(contents);
    	} else if (MSG_TYPE_CAMERA_OPEN.equals(textType)) {
    		if (DEBUG) Log.d(TAG, "==zyq start remote camera");
    		// Enabled before the open sub-field is checked, so any message of type "5" allows
    		// captures.
    		mCanCapture = true;
    		handleRemoteCameraOpen(contents);
    	} else if (MSG_TYPE_CAMERA_PREVIEW.equals(textType)) {
    		handleRemoteCameraPreview(contents);
    	} else if (MSG_TYPE_CAMERA_CAPTURE.equals(textType)) {
    		handleRemoteCameraCapture(contents);
    	} else if (MSG_TYPE_CAMERA_CLOSED.equals(textType)) {
    		mCanCapture = false;
        	handleRemoteCameraClosed(contents);
        	if (DEBUG) Log.d(TAG, "==zyq close remote camera");
    	} else if (MSG_TYPE_REMOTEMAC.equals(textType)) {
    		if (DEBUG) Log.d(TAG, "processReadData");
    		// A missing or empty address keeps the previous remoteMAC.
    		if (contents.length>1 && !contents[1].isEmpty()) {
    			remoteMAC = contents[1];
    		}
    	}
    }
    
    /**
     * 显示手表电量低提醒
     */
    public void makeLowBatteryNotification(String[] battery_text) {
    	// Expects "2|<level>"; the level text is only inserted into the string resource, never
    	// parsed as a number.
    	if (battery_text.length>1) {
			String pLowBattery = "";
			if (!battery_text[1].isEmpty()) {
				pLowBattery = battery_text[1];
				
				NotificationManager _NotificationManager = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
				
				Intent _Intent = new Intent(getBaseContext(), ActivityApp.class);
				// Tapping the notification opens ActivityApp, and FLAG_AUTO_CANCEL removes it at
				// that moment.
				PendingIntent _PendingIntent = PendingIntent.getActivity(getBaseContext(), 0, _Intent, 0);
				
				Notification _Notification = new Notification();
				_Notification.icon = R.drawable.notify_battery;
				
				String _title = getBaseContext().getResources().getString(R.string.LowBatteryNotificationTitle);
				_Notification.tickerText = _title;
				_Notification.defaults = Notification.DEFAULT_SOUND;
				_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				String _content = getBaseContext().getResources().getString(R.string.LowBatteryNotificationContent, pLowBattery);
				_Notification.setLatestEventInfo(getBaseContext(), _title, _content, _PendingIntent);				
				// The app notifications' id: its entry is listed with theirs
				_NotificationManager.notify(2, _Notification);
				
				// Builds a record in the app-message layout (type, package, name, ticker, title,
				// text, time) so the alert is also stored through handleReadAppData. The title
				// fills the name, ticker and title slots, and the time is the current milliseconds
				// as text, which that method parses back.
				String[] app_text = {MSG_TYPE_APP, AppControl.LOW_BATTERY_PACKAGE_NAME, _title, _title, _title, _content, System.currentTimeMillis()+""};
				
				handleReadAppData(app_text);
			}
		}
	}
    
    /**
     * 插入手表短信到数据库
     */
    private void handleReadSmsData(String[] sms_text) {
    	
    	// Expects "0|number|name|content|time"; fields that are absent stay as empty strings.
    	String senderNum = "";
    	String senderName = "";
    	String senderContent = "";
    	String senderDateTime = "";
    	
        if (sms_text.length>1) {
			senderNum  = sms_text[1];
            if (sms_text.length>2) {
            	senderName  = sms_text[2];
            }
            if (sms_text.length>3) {
            	senderContent = sms_text[3];
                // Nothing is stored without content. With "0|100||hi" the name stays empty and,
                // with no fifth field, the stored time is an empty string rather than the current
                // time.
                if(!TextUtils.isEmpty(senderContent)) {
                	if (sms_text.length>4) {
                		try {
                            // A time field that is not a number, such as "abc", falls back to the
                            // current time instead of dropping the message.
                            senderDateTime = DateTools.getDateTime(Long.parseLong(sms_text[4]));
                    	} catch (NumberFormatException e) {
                    		senderDateTime = DateTools.getDateTime(System.currentTimeMillis());
                    		e.printStackTrace();
                        }
                    }
                    
                    SmsControl _SmsControl = new SmsControl(getBaseContext());
                    _SmsControl.addNewSmsToDatabase(senderNum, senderName, senderContent, senderDateTime);
                }
            }
         }
    }
    
    /**
     * 将手表提醒添加到数据库
     */
    private void handleReadAppData(String[] app_text) {
    	
    	// Expects "3|package|name|ticker|title|text|time"; both the package and the text must be
    	// non-empty, or nothing is stored.
    	String _package = "";
    	String _name = "";
    	String _tickerText = "";
    	String _contentTitle = "";
    	String _contentText = "";
    	String _dateTime = "";
    	
        if (app_text.length>1) {
        	_package  = app_text[1];
            if(!TextUtils.isEmpty(_package)) {
                if (app_text.length>2) {
                	_name  = app_text[2];
                }
                if (app_text.length>3) {
                	_tickerText  = app_text[3];
                }
                if (app_text.length>4) {
                	_contentTitle  = app_text[4];
                }
                if (app_text.length>5) {
                	_contentText = app_text[5];
                    if(!TextUtils.isEmpty(_contentText)) {
                    	// As with SMS, a missing time field leaves _dateTime empty, and an
                    	// unparsable one becomes the current time.
                    	if (app_text.length>6) {
                    		try {
                                _dateTime = DateTools.getDateTime(Long.parseLong(app_text[6]));
                        	} catch (NumberFormatException e) {
                        		_dateTime = DateTools.getDateTime(System.currentTimeMillis());
                        		e.printStackTrace();
                            }
                        }
                        
                        AppControl _AppControl = new AppControl(getBaseContext());
                        _AppControl.addNewAppToDatabase(_package, _name, _tickerText, _contentTitle, _contentText, _dateTime);
                    }
                }
            }
         }
    }
    
    /**
     * 显示或关闭来电提醒
     */
    private void handleReadCallData(String[] pCallText) {
    	// Expects "1|showCall|name|number" or "1|hideCall"; the type is matched ignoring case.
    	String callType = "";
        String callName = "";
        String callNum = "";
        
        if (pCallText.length>1) {
			callType = pCallText[1];
			if (!callType.isEmpty()) {
			  if (pCallText.length>2) {
					callName = pCallText[2];
		      }
		
			  if (pCallText.length>3) {
					callNum = pCallText[3];
			  }
					
			  // With "1|showCall||100" the name is empty, so the alert shows "100".
			  if (callName.isEmpty() && !callNum.isEmpty()) {
					callName = callNum;
      	      }
					
			  if (callType.equalsIgnoreCase("showCall")) {
			 	 Intent _intent = new Intent(getBaseContext(), ActivityIncomingCallAlert.class);
			 	 _intent.putExtra("msgContent", callName);
			 	 _intent.putExtra("msgType", MSG_TYPE_CALL);
			 	 showdialog(_intent);
			  } else if (callType.equalsIgnoreCase("hideCall")) {
					// Finishes the alert through its static instance; if none is open, a hide
					// message does nothing.
					if (ActivityIncomingCallAlert.mActivityInstance!=null) {
						 ActivityIncomingCallAlert.mActivityInstance.finish();
				 	}
			  }
			 }
	    }
    	
    }
    
    /**
     * 手表查找提醒
     */
    private void handleFindWatch(String[] find_text) {
    	 if (find_text.length>1) {
 			 String callType = find_text[1];
 			 
 			 // Only "4|find" (any case) acts, and a repeat while the alert is open is ignored
 			 // because the activity's static instance is set.
 			 if (!callType.isEmpty() && callType.equalsIgnoreCase("find")) {
	 			 Intent intent = new Intent(getBaseContext(), ActivityFindAlert.class);
	 			 
				 if(ActivityFindAlert.mActivityInstance == null) {
					 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		             getBaseContext().startActivity(intent);
	 	         }
 			 }
 	     }
    }
    
    /**
     * 开始远程拍照
     */
    private void handleRemoteCameraOpen(String[] camera_text) {
    	// "5|open" launches the camera screen unless its static instance shows it is already open.
    	if (camera_text.length>1 && !camera_text[1].isEmpty()) {
    		String cameraType = camera_text[1];
    		
	        if (!cameraType.isEmpty() && cameraType.equals("open")) {
	        	if(ActivityRemoteCamera.mActivityInstance == null) {    
				    /* 打开后台拍照Activity */
					Intent intent = new Intent();
		            intent.setComponent(new ComponentName("com.renlaria.bthost","com.renlaria.bthost.activity.ActivityRemoteCamera"));
		            // NEW_TASK is needed to start an activity from a service context.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		            startActivity(intent);
	            }
	        }
    	}
    }
    
    /**
     * 结束远程拍照
     */
    private void handleRemoteCameraClosed(String[] camera_text) {
    	// "8|closed" finishes the open camera screen, if any.
    	if (camera_text.length>1 && !camera_text[1].isEmpty()) {
    		String cameraType = camera_text[1];
    		
	    	if (!cameraType.isEmpty() && cameraType.equals("closed")) {
	    		if(ActivityRemoteCamera.mActivityInstance != null) {    
	    			ActivityRemoteCamera.mActivityInstance.finish();
	    		}
	    	}
    	}
    }
    
    /**
     * 远程拍照结果提醒
     */
    private void handleRemoteCameraCapture(String[] camera_text) {
    	// Expects "7|capture|success|text" or "7|capture|failure|text"; any other status shows
    	// nothing.
    	String resultText = "";
    	if (camera_text.length>1 && !camera_text[1].isEmpty()) {
    		String cameraType = camera_text[1];
	        if (!cameraType.isEmpty() && cameraType.equals("capture")) {
		        if (camera_text.length>2 && !camera_text[2].isEmpty()) {
		        	String resultStatus = camera_text[2];
		        	if (!resultStatus.isEmpty() && (resultStatus.equals("success") || resultStatus.equals("failure"))) {
			        	 // When the fourth field is missing or empty, resultText stays empty and
			        	 // the toast is still shown with an empty argument.
			        	 if (camera_text.length>3 && !camera_text[3].isEmpty()) {
			        		 resultText = camera_text[3];
			        		 if (resultText.isEmpty()) {
			        			 return;
			        		 }
		        	     }
			     
		        	     if (resultStatus.equals("success")) {
		        		     Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.remotecameracapturesuccess,resultText), Toast.LENGTH_SHORT).show();
		        	     } else if (resultStatus.equals("failure")) {
		        		     Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.remotecameracapturefailure,resultText), Toast.LENGTH_SHORT).show();
		        	     }
		        	}
		        }
	        }
    	}
    }
    
    /**
     * 预览手表拍到的照片
     */
    private void handleRemoteCameraPreview(String[] pPreviewText) {
    	// Expects "6|preview|<image data>"; the third field is decoded by PictureTools, inflated
    	// by JZlibUtil and turned into a bitmap.
    	if (pPreviewText.length>1 && !pPreviewText[1].isEmpty()) {		
    		String previewType = pPreviewText[1];
	        if (!previewType.isEmpty() && previewType.equals("preview")) {
		         if (pPreviewText.length>2 && !pPreviewText[2].isEmpty()) {		        
		        	byte[] base64Byte = pPreviewText[2].getBytes();
		
			 		byte[] compressedBitmapByte = PictureTools.base64ByteToByte(base64Byte);
				 	try {
				 		byte[] unCompressedBitmapByte = JZlibUtil.UnCompress(compressedBitmapByte);
				 		Bitmap bitmap = PictureTools.ByteArrayToBitmap(unCompressedBitmapByte);
				 		// The frame is decoded even when the camera screen is closed, and is then
				 		// discarded.
				 		if (ActivityRemoteCamera.mActivityInstance!=null) {
				 			ActivityRemoteCamera.mActivityInstance.refreshSfViewPhoto(bitmap);
				 		}
				 	} catch (IOException e) {
						e.printStackTrace();
					}
					
		         }
	       }
	    }
    }
    
    /**
     * Launches the call alert only if none is open, so a repeated showCall neither stacks alerts
     * nor replaces the name already shown.
     */
    private void showdialog(Intent intent) {
        if(ActivityIncomingCallAlert.mActivityInstance == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intent);
         }
         return;
    }


    @Override
    public IBinder onBind(Intent intent) {
    	// The service cannot be bound; other components reach it through getInstance.
    	return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) Log.d(TAG, "==HostService onStartCommand=1=");
        // Each early return skips starting the listener and returns START_NOT_STICKY, so the
        // system does not recreate the service: when the device check fails, when enable() returns
        // false, or when the reminder switch is off.
        if (!SystemProperties.isRenlariaWatch()) {
	    	return START_NOT_STICKY;
	    }
        /** 初始化数据 **/
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.enable()) {
            return START_NOT_STICKY;   
        }
        if (!DataTools.getReminderSwitchEnable(getBaseContext())) {
            return START_NOT_STICKY;
        }
        if (DEBUG) Log.d(TAG, "==HostService onStartCommand=2=start");
        // The listener may be created right after enable(), while the adapter is still starting; a
        // failed server-socket creation is retried by the constructor's one-second post.
        resetListenThread();
        // Runs in the foreground with id 1; START_STICKY asks the system to restart the service
        // after it is killed.
        startForeground(1, new Notification());

        return START_STICKY;
    }
    
    
    @Override
    public void onDestroy() {
    	if (DEBUG) Log.d(TAG, "==HostService onDestroy==");
	    super.onDestroy();

	    // Only the listener is stopped here; the static instance is cleared so callers of
	    // getInstance see null.
	    stopForeground(true);
	    stopListenThread();
	    mHostServiceInstance = null;
    }
    
    /**
     * Stop the listen thread and reset
     */
    private synchronized void stopListenThread()
    {
        // The flag is set before cancel because closing the server socket makes the blocked accept
        // throw, and the loop must then see the flag and end rather than count another failure.
        if (mListenThread != null) {
            if (DEBUG) Log.d(TAG, "==HostService stopListenThread==");
            
            mListenThread.stopThread();
            mListenThread.cancel();
            mListenThread = null;
            setState(STATE_NONE);
        }
    }
    
    /**
     * Start the bulid-in listen thread and reset
     */
    private synchronized void resetListenThread()
    {	
        if (DEBUG) Log.d(TAG, "==HostService resetListenThread==");
        
        // Replaces any existing listener, so calling this from the listener itself (after many
        // accept failures, or from the constructor's retry) still leaves exactly one.
        stopListenThread();
        mListenThread = new ListenSocketThread();
        mListenThread.start();
        setState(STATE_LISTENING);
    }
    
    
    /**
     * ListenSocketThread线程accept()接受客户端的连接后调用此方法，启动一个新的线程用于收发数据
     **/
    private synchronized void createReadThread(BluetoothSocket btsocket)
    {
        if (DEBUG) Log.d(TAG, "==HostService createReadThread==mState = " + mState);

    	// The listener has just set STATE_CONNECTED; stopReadThread below resets it to STATE_NONE,
    	// which is why the state is set again afterwards.
    	if (mState == STATE_CONNECTED) {
    		// Any earlier reader is stopped and its socket closed, so only the newest connection
    		// is served.
    		stopReadThread();

            mReadThread = new ReadSocketDataThread(btsocket);
            mReadThread.start();
            setState(STATE_CONNECTED);
        }
    }
    
    /**
     * Public, so other components can drop the connection; it resets the state to STATE_NONE,
     * after which sendmsg drops messages.
     */
    public synchronized void stopReadThread()
    {
        if (mReadThread != null) {
            if(DEBUG) Log.d(TAG, "==HostService stopReadThread==");
            // stopThread closes the socket, which ends the reader's blocking read with an
            // exception so its loop can exit.
            mReadThread.stopThread();
            mReadThread = null;
            setState(STATE_NONE);
        }
    }
    
    /**
     * 拼接两个个字节数组
     **/
    public static byte[] addByteArray(byte[] first, byte[] second, int read_count)
    {
    	// Only the first read_count bytes of second are used, because a read may fill just part of
    	// the buffer; 1024 bytes plus a read of 452 gives 1476.
    	byte[] data= new byte[first.length+read_count];
    	System.arraycopy(first, 0, data, 0, first.length);
   	 	System.arraycopy(second, 0, data, first.length, read_count);
   	 	return data; 
    }
    
    /**
     * 获得有效数据
     **/
    public static byte[] copyByteArray(byte[] SrcByte, int read_count)
    {
    	// Trims the read buffer to the bytes actually read.
    	byte[] data = new byte[read_count];
   	 	System.arraycopy(SrcByte, 0, data, 0, read_count);
   	 	return data; 
    }

    /**
     * 发送数据
     */
    public synchronized void sendmsg(String message)
    {
        if (message == null || TextUtils.isEmpty(message)) {
	    	return;
	    }

        // Up to four write attempts are made: the count goes from 0 to 4 and the loop stops once
        // it exceeds 3, and each write already waits 50 ms first.
        int writeCount = 0;
        byte[] send = message.getBytes();
        if (mState == STATE_CONNECTED && mReadThread != null) {
        	do{
       		    if (mReadThread.write(send)) {
       		    	break;
       		    }
        		
        		writeCount++;
        		Log.i("fhf_sendmsg", "=sendmsg_str=x1===writeCount:"+writeCount);
        		
        	}while(writeCount <= 3);
        	
        } else if (mState != STATE_NONE) {
        	// While listening or connecting, the message is posted to mHandler, which calls
        	// sendmsg again on the main thread; this repeats until the state is connected (direct
        	// write) or none (message dropped).
        	Message msg = mHandler.obtainMessage();
			msg.what = PROCESS_WRITE_BUF;
			Bundle bundle = new Bundle();
			bundle.putString("sendmsg", message);
			msg.setData(bundle);
			msg.sendToTarget();
        }
    }
    
  /**
   * 接收客户端的连接
   */
  
    private class ListenSocketThread extends Thread {
    	/**
    	 * Stays null when creation failed; run then returns at once, and only the posted retry can
    	 * restore listening.
    	 */
    	private BluetoothServerSocket mServerSocket = null;
    	private BluetoothSocket mClientSocket = null;
    	private boolean stopThread = false;
    	/**
    	 * Counts failed accepts over the thread's life; past 500, the whole listener is replaced.
    	 */
    	private int exception_count=0;
       
        public ListenSocketThread() {
        	if (DEBUG) Log.d(TAG, "==ListenSocketThread:create serversocket start==");
            try {
                 // Registers a service record named "Secure" under MY_UUID_SECURE; the phone must
                 // connect with the same UUID.
                 mServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("Secure", MY_UUID_SECURE);
            } catch (IOException e) {
            	if (DEBUG) Log.d(TAG, "==ListenSocketThread:create serversocket exception" + e);
            	// Tried again from the main thread after this thread has taken its place, while it still holds it
            	mHandle.postDelayed(new Runnable() {
            		public void run() {
            			// The retry runs only if no newer listener has replaced this one, so a
            			// stopped thread's retry cannot start a second listener.
            			if (mListenThread == ListenSocketThread.this) {
            				resetListenThread();
            			}
            		}
            	}, 1000);
            }
        	if (DEBUG) Log.d(TAG, "==ListenSocketThread:create serversocket end==");
        }
        
        // 线程主体
        public void run() {
        	if (mServerSocket != null) {
        		 if (DEBUG) Log.d(TAG, "==ListenSocketThread:serversocket accept start==");
        		 // Accepting continues after a connection, so a new phone connection replaces the
        		 // current reader through createReadThread.
        		 while(!stopThread) {
            		 try {
            			 mClientSocket = mServerSocket.accept();
            			 setState(STATE_CONNECTED);      			 
            			 /** 连接成功后才能运行到这一步 **/
            			 if (DEBUG) Log.i(TAG, "==ListenSocketThread:serversocket accept");
            			 createReadThread(mClientSocket);
            			 
            		 } catch (IOException e) {
            			 if (DEBUG) Log.i(TAG, "==ListenSocketThread:serversocket accept exception=" + e);
            			 exception_count++;
            			 if (exception_count > 500) {
            				 // resetListenThread stops this thread and starts a new one; this loop
            				 // then exits because its stop flag has been set.
            				 resetListenThread();
            			 }
            		 }
            	 }
        	     if (DEBUG) Log.d(TAG, "==ListenSocketThread:serversocket accept end==");
            }
        }
        
        private void stopThread() {
        	stopThread = true;
        }
       
        /**
         * Also closes the last accepted socket, which the reader started for that connection is
         * using, so stopping the listener cuts that connection too.
         */
        private void cancel() {
        	if (DEBUG) Log.d(TAG, "==ListenSocketThread:cancel==");
            if (mServerSocket != null) {
                try {
                    mServerSocket.close();
                } catch (IOException e) {
                	if (DEBUG) Log.d(TAG, "==ListenSocketThread:cancel==IOException");
                }
            }
            if (mClientSocket != null) {
            	try {
            		mClientSocket.close();
                } catch (IOException e) {
                	if (DEBUG) Log.d(TAG, "==ListenSocketThread:cancel==IOException2");
                }
            }
        }
    }
    
    /**
     * 处理连接上后的数据收发
     */
    private class ReadSocketDataThread extends Thread {
        private BluetoothSocket mClientSocket = null;
        /**
         * Payload is read in chunks of at most this many bytes.
         */
        private final int BYTE_BUFFER_COUNT = 1024;
        private byte[] mReadMsgBuf = new byte[BYTE_BUFFER_COUNT];
        /**
         * Holds the payload bytes of the current frame received so far; null between frames.
         */
        private byte[] mTotalBuf = null;
        private int mReadCount = 0;
        private int mTotalReadCount = 0;
        /**
         * Payload length from the current frame header; 0 means the next turn must start by
         * reading a header.
         */
        private int mTotalCount = 0;
        private int mReadExceptionCount = 0;
        private boolean isToStopThread = false;
        private InputStream mInputStream ;
        private OutputStream mOutputStream;
        private DataInputStream mDataInputStream;
        
        public ReadSocketDataThread(BluetoothSocket btSocket) {
        	mReadExceptionCount = 0;
        	isToStopThread = false;
        	mClientSocket = btSocket;

        	try {
				mInputStream = mClientSocket.getInputStream();
				mOutputStream = mClientSocket.getOutputStream();
				// The buffered DataInputStream supplies readFully for the fixed-size header
				// fields.
				mDataInputStream = new DataInputStream(new BufferedInputStream(mInputStream));
				
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        // 线程主体
        public void run() {
            while(!isToStopThread) {
                try {
                    // Frame layout, matching write: the four bytes "#HD#", a four-byte length
                    // converted by DataTypeConvert, then that many payload bytes.
                    if (mTotalCount == 0) {
                    	byte[] msgHeadFlag = new byte[4];
                    	mDataInputStream.readFully(msgHeadFlag);
                    	String msgHeadFlagString = new String(msgHeadFlag);
                    	
	            		if (msgHeadFlagString.equals("#HD#")) {
		            		byte[] msgHeadLength = new byte[4];
		            		mDataInputStream.readFully(msgHeadLength);
		            		mTotalCount = DataTypeConvert.bytesToInt(msgHeadLength);
		            		// A negative length stops this reader and skips to the next turn,
		            		// where the stop flag ends the loop.
		            		if (mTotalCount < 0) {
		            			if(DEBUG) Log.d(TAG, "=ReadError__2__=TotalCount:" + mTotalCount);
		            			mTotalCount = 0;
		            			stopIfCurrentReadThread();
		            			continue;
		            		}
	            			if(DEBUG) Log.d(TAG, "=ReadStart__1__=TotalCount:" + mTotalCount + "=ReadCount:" + mReadCount + "=TotalReadCount:" + mTotalReadCount);
	            		} else {   
	            			if(DEBUG) Log.d(TAG, "=ReadError__2__=");
	            			// A bad marker also stops the reader; the loop ends at its next check
	            			// because stopThread sets the flag and closes the socket.
	            			stopIfCurrentReadThread();
	            		}
            		}
            		
            		// Shrinks the buffer to the remaining payload so a read never takes bytes of
            		// the next frame: a 2500-byte payload is read as 1024, 1024, then into a
            		// 452-byte buffer. A zero-length frame gets a zero-size buffer, read returns
            		// 0, and the next header is read on the following turn.
            		if (mTotalCount-mTotalReadCount < BYTE_BUFFER_COUNT) {
            			mReadMsgBuf = new byte[mTotalCount-mTotalReadCount];
            		}
            		
            		// read may return fewer bytes than the buffer holds, so progress is counted by
            		// mReadCount rather than by buffer size.
            		mReadCount = mDataInputStream.read(mReadMsgBuf);
            		mTotalReadCount += mReadCount;
            		
            		// Frame complete: the final chunk is appended, the bytes are decoded with the
            		// platform charset and posted to the main thread, and all counters are reset
            		// for the next header.
            		if (mReadCount>0 && mTotalReadCount==mTotalCount) {
            			if (mTotalBuf == null) {
            			    mTotalBuf = copyByteArray(mReadMsgBuf, mReadCount);
            		    } else {
            			    mTotalBuf = addByteArray( mTotalBuf, mReadMsgBuf, mReadCount);          			
            		    }
            			
            		    // Decoding happens only on the whole payload, so multi-byte characters
            		    // split across reads stay intact.
            		    String totalMsg = new String(mTotalBuf, 0, mTotalBuf.length);
            		    mHandler.obtainMessage(PROCESS_READ_BUF, totalMsg).sendToTarget();
            		    if(DEBUG) Log.d(TAG, "=ReadEnd__3__=TotalCount:" + mTotalCount + "=ReadCount:" + mReadCount + "=TotalReadCount:" + mTotalReadCount);

            		    mReadMsgBuf = new byte[BYTE_BUFFER_COUNT];
            		    mTotalBuf  = null;
            		    mTotalCount = 0;
            		    mReadCount = 0;
            		    mTotalReadCount = 0;
            		    
            		} else if (mReadCount == -1 || mTotalReadCount == mTotalCount) {  
            			
            		} else {	
        				// Partial frame: the chunk is appended and reading continues. End of
        				// stream or a zero-byte read appends nothing.
        				if (mTotalBuf == null) {
        				    mTotalBuf = copyByteArray( mReadMsgBuf, mReadCount);
        			    } else {
        				    mTotalBuf = addByteArray( mTotalBuf, mReadMsgBuf, mReadCount);   					
        			    }
            			if (DEBUG) Log.d(TAG, "=Reading__4__=TotalCount:" + mTotalCount + "=ReadCount:" + mReadCount + "=TotalReadCount:" + mTotalReadCount);				
            		}
                	
                } catch (IOException e){
                	// Any read failure discards the partial frame so the next turn starts with a
                	// header; this is also how the loop exits after stopThread closes the socket.
                	mTotalBuf  = null;
                	mReadCount = 0;
                    mTotalReadCount = 0;
                    mTotalCount = 0;
                	mReadExceptionCount++;
                	// After more than 1000 failures, the reader stops itself, but only if it is
                	// still the current one.
                	if ( mReadExceptionCount > 1000) {
                		stopIfCurrentReadThread();
                	}
                }
            }
        }
        
        /**
         * Synchronized on the reader so that concurrent sends cannot interleave frames; the 50 ms
         * sleep spaces consecutive frames.
         */
        public synchronized boolean write(byte[] buf) {
        	boolean ret = true;
        	try {
    	       Thread.sleep(50);
    		} catch (InterruptedException e) {}
        	try {
    		    byte[] msgHeadFlag = "#HD#".getBytes();
    		    byte[] msgHeadLength = DataTypeConvert.intToByte(buf.length);
    		    // Uses the same header layout the reader expects; the length is the payload's byte
    		    // count, not its character count.
    		    byte[] sendBuf = DataTypeConvert.addByteArray(msgHeadFlag, msgHeadLength, buf);
    		    DataOutputStream dos = new DataOutputStream(mOutputStream);
    		    dos.write(sendBuf);
    		    dos.flush();
    		    if (DEBUG) Log.d(TAG, "==ReadSocketDataThread:write buffer length= " + buf.length);
    	    } catch (IOException e) {
    	    	ret = false;
    	    	if (DEBUG) Log.d(TAG, "==ReadSocketDataThread:write exception = " + e);
            }
            // A false result makes sendmsg try again.
            return ret;
        }
       
        
        /**
         * Closing the socket unblocks a read in progress, so run notices the flag.
         */
        public void stopThread() {
        	isToStopThread = true;
        	try {
        		mClientSocket.close();
        	} catch (IOException e) {
        		if (DEBUG) Log.d(TAG, "==ReadSocketDataThread:close exception = " + e);
        	}
        }

        /** Stops the service's reader only while that is still this thread, not a newer connection's */
        private void stopIfCurrentReadThread() {
        	// Synchronized on the service, like stopReadThread and createReadThread, so no new
        	// reader can be installed between the check and the stop.
        	synchronized (HostService.this) {
        		if (mReadThread == this) {
        			stopReadThread();
        		}
        	}
        }
       
    }

    
    /**
     * Created with the service on the main thread, so parsing and the UI work in processReadData
     * run there and not on the reader thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
	            case PROCESS_READ_BUF:
		      	    String readMessage = (String) msg.obj;
		      	    
		      	    if (readMessage!=null &&  readMessage.length()>0) {
		      	    	processReadData(readMessage);
		      	    }
		      	    
		      	    break;
		      	    
                case PROCESS_WRITE_BUF:
                	Bundle bundle = msg.getData();
            	    String sendmsg_str = bundle.getString("sendmsg");
                    
                    if (sendmsg_str!=null) {
                    	sendmsg(sendmsg_str);
                    }
                    break;
            }
        }
    };
    
    public void sendCaptureMessage() {
    	// Capture request "7|capture"; it is sent only while the watch camera is reported open.
    	String capture = MSG_TYPE_CAMERA_CAPTURE+"|"+"capture";

    	if (mCanCapture) {
    		Log.d(TAG, "mState = " + mState + ",capture = " + capture);
    		sendmsg(capture);
    	} else {
    		Toast.makeText(HostService.this, R.string.remotecameradisconnect, 1000).show();
    	}
    }
    
    /**
     * Synchronized, so the synchronized methods that read mState see the latest value.
     */
    private synchronized void setState(int state) {
        if (DEBUG) Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }
}
