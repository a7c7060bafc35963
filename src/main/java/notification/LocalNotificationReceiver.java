package notification;

import DB.SettingsDB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.selrario.menassah.R;

/**
 * This Broadcast receiver is responsible for showing notification when a set
 * alarm fires, and for updating the stored push notification id when a push
 * notification is cleared
 */

public class LocalNotificationReceiver extends BroadcastReceiver{
	private static int mID = 0;

	public static int getmid() {
		return mID;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(this.getClass().getSimpleName(), ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+intent.getAction());
		// A null action means the daily alarm fired; startAlramNotification builds its intent
		// without an action.
		if(intent.getAction()==null){
			boolean ismDailyNotification = new SettingsDB(context).loadNotificationStatus(R.string.notifications_daily);
			boolean isAllnotification = new SettingsDB(context).loadNotificationStatus(R.string.notifications_AllowDisable);
			Log.i(this.getClass().getSimpleName(), "daily notification flag="+ismDailyNotification);
			// The alarm keeps repeating either way; a notification is shown only when both the
			// daily and the global setting are on.
			if(ismDailyNotification&&isAllnotification){
				NotificationHelper mNotification = new NotificationHelper(context);
				mNotification.setNotification(intent.getStringExtra("ALARM_MESSAGE"), "local");
			}
			
		}
		else if (intent.getAction().equals("com.selrario.menassah.delete")) {
			Log.i(this.getClass().getSimpleName(), "notification is cleared before app open");
			SharedPreferences.Editor mEdit = context.getSharedPreferences("lastnotifiy", Context.MODE_PRIVATE).edit();
			// Rolls back the increment setNotification made after a push, stopping at 0, when the
			// cleared push is the newest one. For example, a push shown with id 42220 stores
			// "42221", and clearing it stores "42220" again; clearing an older push keeps the
			// counter, so no shown push's id is given out again.
			int mLastNotification=Integer.parseInt(context.getSharedPreferences("lastnotifiy", Context.MODE_PRIVATE).getString("notifykey","0"));
			if(mLastNotification!=0 && intent.getIntExtra("NotificationID", -1) == mLastNotification - 1)
				mLastNotification--;
			mEdit.putString("notifykey",String.valueOf(mLastNotification));
			mEdit.commit();
		}
		
	}
}
