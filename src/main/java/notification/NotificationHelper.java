/*
 * Builds and posts the app's status-bar notifications and schedules its daily reminder alarm.
 * setNotification posts local or push notifications. Pushes take their ids from a counter kept in
 * the "lastnotifiy" preferences: setNotification advances it after each post, and
 * LocalNotificationReceiver moves it back when the newest push is cleared through its delete
 * intent. setmLocalNotifcationDATA stores a time and text on a fresh instance and schedules a
 * repeating broadcast to LocalNotificationReceiver, which later calls setNotification with type
 * "local". Both posting methods install the instance as the default uncaught-exception handler, so
 * a crash removes the ongoing notification before the earlier handler runs.
 */
package notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.ImageView;

import com.selrario.menassah.Home;
import com.selrario.menassah.R;

import java.util.Calendar;

public class NotificationHelper implements Thread.UncaughtExceptionHandler {
	
	/**
	 * The ongoing notification's id and request code.
	 */
	private int mOngoingNotification_ID = 4220;
	/**
	 * First push id, used while the stored counter is "0".
	 */
	private int mPushNotification_ID = 42220;
	/**
	 * Every local notification shares this id, so each new reminder replaces the last one still
	 * shown.
	 */
	private int mLocalNotificationID = 42222;
	Context mContext;
	Notification mNotification;
	int mTIMEID;

	Calendar mLocalNotifcationTime;
	/**
	 * Handler that was the default when this instance was built; uncaughtException passes the
	 * crash on to it.
	 */
	Thread.UncaughtExceptionHandler defaultUEH;
	String mLocalNotifcationText;
	
	String mDialogTitle;
	String mPusHDialog;
	/**
	 * Added to a push's tap intent only when set, so setPushNotificationDATA must be called before
	 * setNotification.
	 */
	String mTargetURl;
	
	/**
	 * Takes its context from Home.sharedActivity, so that field must already be set when this is
	 * used.
	 */
	public NotificationHelper() {
		mContext = Home.sharedActivity;
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		
	}

	public NotificationHelper(Context mComingContext) {
		mContext = mComingContext;

		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

	}

	/**
	 * Static entry point for the daily reminder. mID becomes the alarm's request code, so calling
	 * again with the same mID replaces that alarm and its text instead of adding another. One
	 * fixed phrase in the text is swapped for another before it is stored.
	 */
	public static void setmLocalNotifcationDATA(Calendar mComing,
			String mComingText,int mID) {
		Log.i("NotificationHelper", mComingText+">>>>>> mClanedar" + mComing.getTime().toString());
		NotificationHelper mHelper= new NotificationHelper();
		mHelper.mLocalNotifcationTime=mComing;
		mHelper.mLocalNotifcationText=mComingText.replace("اقرأ لي", "منصة");
		mHelper.mTIMEID=mID;
		mHelper.startAlramNotification();
	}

	/**
	 * Shows an ongoing notification with the given text
	 * 
	 * @param mComingText
	 * 
	 */
	public void setOnGoingNotification(String mComingText) {

		Intent mIntent = new Intent(mContext, Home.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// The request code is the fixed ongoing id, so a later call updates this same
		// PendingIntent.
		PendingIntent mPending = PendingIntent.getActivity(mContext,
				mOngoingNotification_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
				mContext);
		mNotificationBuilder.setWhen(System.currentTimeMillis())
				.setContentTitle(mContext.getText(R.string.app_name));
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1))
		{
			mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.ic_launcher));

			mNotificationBuilder.setSmallIcon(R.drawable.ic_notication, 128);
		} else
		{
			mNotificationBuilder.setSmallIcon(R.drawable.ic_notication);

		}
		
		mNotificationBuilder.setContentText(mComingText);
		mNotificationBuilder.setTicker(mContext.getString(R.string.app_name));
		mNotificationBuilder.setContentIntent(mPending);

		mNotification = mNotificationBuilder.getNotification();
		// Assigning instead of OR-ing makes the ongoing flag the only flag, so the user can't
		// swipe the notification away; cancelNotification removes it.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		
		mIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		((NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				mOngoingNotification_ID, mNotification);

		// From here, a crash on any thread reaches uncaughtException, which clears the ongoing
		// notification first.
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	public void setAlarmLocalNotification(String mComingmessage) {

	}
	
	/**
	 * Shows a local or push notification with the given text
	 * 
	 * @param mComingText
	 * @param mMessageType
	 */
	public void setNotification(String mComingText,String mMessageType) {
		Intent mIntent = new Intent(mContext, Home.class);
		// These extras let Home tell which notification opened it.
		if(mMessageType!=null)
		{
			mIntent.putExtra("NotificationMessage", mComingText);
			mIntent.putExtra("NotificationType", mMessageType);
			if(mMessageType.equalsIgnoreCase("push") && mTargetURl!=null)
			{
			
			mIntent.putExtra("NotificationURL", mTargetURl);
			}
		}
				
		// The same file and key are decremented by LocalNotificationReceiver when the newest push
		// is cleared.
		SharedPreferences mPrefernces = mContext.getSharedPreferences("lastnotifiy", Context.MODE_PRIVATE);
		String mLastPushNotificationID=mPrefernces.getString("notifykey","0");
		int NotificationID  = 0;
		if(mMessageType.equalsIgnoreCase("local"))
		{
			NotificationID = mLocalNotificationID;
		}else if(mMessageType.equalsIgnoreCase("push"))
		{
			// Worked ids: with stored "0" the push gets 42220 and "42221" is stored; the next gets
			// 42221 and stores "42222"; the next reads 42222, is moved to 42223 below and stores
			// "42224".
			if((mLastPushNotificationID.equalsIgnoreCase("0")))
			{
				NotificationID = mPushNotification_ID;
			}else
			{
			NotificationID = Integer.parseInt(mLastPushNotificationID);
			}
			// The daily reminder's id is never given to a push.
			if(NotificationID == mLocalNotificationID)
				NotificationID++;
		}
			
		// The tap tells Home which push it was, so only the newest one moves the counter back.
		mIntent.putExtra("NotificationID", NotificationID);
		// The notification id is the request code, so different pushes keep separate
		// PendingIntents. FLAG_UPDATE_CURRENT only overwrites the extras of one with the same id,
		// such as the previous local notification's.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext,
				NotificationID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
				mContext);
		mNotificationBuilder.setWhen(System.currentTimeMillis())
				.setContentTitle(mContext.getText(R.string.app_name));
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1))
		{
			mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.ic_launcher));

			mNotificationBuilder.setSmallIcon(R.drawable.ic_notication, 128);
		} else
		{
			mNotificationBuilder.setSmallIcon(R.drawable.ic_notication);

		}
		
		Intent mDeleteIntent = new Intent(mContext, LocalNotificationReceiver.class);
		mDeleteIntent.setAction("com.selrario.menassah.delete");
		// Each push's delete intent carries its id, under its own request code. It is attached only
		// to pushes, so only a cleared push can move the counter back.
		mDeleteIntent.putExtra("NotificationID", NotificationID);
		PendingIntent mPendingDelete=PendingIntent.getBroadcast(mContext,
				NotificationID, mDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(mMessageType!=null)
		{
			if(mMessageType.equalsIgnoreCase("push"))
			{
				mNotificationBuilder.setContentText(mComingText);
				mNotificationBuilder.setDeleteIntent(mPendingDelete);
			}
			else
			{
				mNotificationBuilder.setContentText(mComingText);
			}

		}
			
		mNotificationBuilder.setAutoCancel(true);
		mNotificationBuilder.setTicker(mContext.getString(R.string.app_name));
		mNotificationBuilder.setContentIntent(mPendingIntent);

		mNotification = mNotificationBuilder.getNotification();
		
		
		// Sound and vibration are added unless the text equals the app name.
		if (!mComingText.equalsIgnoreCase(mContext
				.getString(R.string.app_name)))
		{
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;

		}

		((NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				NotificationID, mNotification);

		// The counter is stored as one past the id just used. commit writes synchronously, so the
		// next push and the delete receiver read the new value.
		if(mMessageType.equalsIgnoreCase("push"))
		{
			NotificationID++;
			SharedPreferences.Editor mEdit =mPrefernces.edit();
			mEdit.putString("notifykey", String.valueOf(NotificationID));
			mEdit.commit();
		}

		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	/**
	 * This function responsible to cancel the ongoing notification
	 */
	public void cancelNotification() {

		// mNotification is set by either posting method on this instance, so a helper that never
		// posted skips the cancel; only the ongoing id is cancelled.
		if (mNotification != null)
		{
			((NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(mOngoingNotification_ID);

		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		cancelNotification();

		// If the earlier handler is missing or throws, the failure is only printed and the crash
		// goes no further.
		try
		{
			defaultUEH.uncaughtException(thread, throwable);

		} catch (Throwable e)
		{
			e.printStackTrace();
		}

	}

	public void updateNotification(ImageView mComingImage, String mComingText) {

	}

	/**
	 * 
	 * schedule a daily repeating alarm that sends the intent to the receiver
	 */

	private void startAlramNotification() {

		// The intent has no action, so LocalNotificationReceiver takes its alarm branch and reads
		// ALARM_MESSAGE.
		Intent mMornignIntent = new Intent(mContext,
				LocalNotificationReceiver.class);
		mMornignIntent.putExtra("ALARM_MESSAGE", mLocalNotifcationText);
		
		Log.i(getClass().getSimpleName(), "time id"+mTIMEID);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext,
				mTIMEID, mMornignIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mAlarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		
		// A time already past is moved one day on, and then both branches repeat every
		// INTERVAL_DAY. For example, a 07:00 time scheduled at 09:00 first fires at 07:00 the next
		// day.
		if(mLocalNotifcationTime.before(Calendar.getInstance()))
		{
			mLocalNotifcationTime.add(Calendar.DAY_OF_MONTH, 1);
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mLocalNotifcationTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, mPendingIntent);
		}else if(mLocalNotifcationTime.after(Calendar.getInstance()))
		{
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mLocalNotifcationTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, mPendingIntent);
		}
		
		Log.i(getClass().getSimpleName(), "alarm set");
	}

	/**
	 * cancel the alarm notification if it is set
	 */
	public void cancelAlarmNotificiation(Context mComingContext,String mComingRequestCode) {
		// mComingRequestCode must be the decimal form of the mID given to
		// setmLocalNotifcationDATA; Integer.parseInt throws NumberFormatException for anything
		// else.
		AlarmManager mmanger = (AlarmManager) mComingContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent mIntent = new Intent(mComingContext,
				LocalNotificationReceiver.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching uses the
		// given request code and the intent's component and action, not its extras.
		int requestCode = Integer.parseInt(mComingRequestCode);
		boolean alarmUp = (PendingIntent.getBroadcast(mComingContext, requestCode,
				mIntent, PendingIntent.FLAG_NO_CREATE) != null);
		if (alarmUp)
		{
			Log.i(this.getClass().getSimpleName(), "cancel notification");
			// An equal intent and the same request code match the alarm from
			// startAlramNotification, so this cancels it.
			mmanger.cancel(PendingIntent.getBroadcast(mComingContext, requestCode,
					mIntent, 0));

		}
	}
	
	/**
	 * 
	 * @param mComingURl use to identfy which part will show when user click
	 * notification from home screen
	 */

	public void setPushNotificationDATA(String mComingURl) {
		// Kept on this instance only, so the same helper must then call setNotification.
		mTargetURl = mComingURl;
		
	}

	
}
