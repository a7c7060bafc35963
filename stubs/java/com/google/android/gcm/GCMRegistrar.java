package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar, written from this app's callers. No push
 * server is reached: register() makes a registration id on the device, keeps it in the app's
 * preferences, and hands it to the app's GCMIntentService ("<package>.GCMIntentService") as a
 * REGISTRATION intent, so that service's onRegistered runs.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device passes here.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Nothing is checked; the manifest must still declare the app's GCMIntentService for register()
	 * to reach it.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The sender ids are not used: no server is asked for the id. The service keeps the id it is
	 * handed.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString().replace("-", "");
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	/**
	 * Returns "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * Null or "" forgets the id.
	 */
	static void setRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (registrationId == null || registrationId.length() == 0) {
			editor.remove(PROPERTY_REG_ID);
		} else {
			editor.putString(PROPERTY_REG_ID, registrationId);
		}
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
