// Stand-in for the JPush SDK's JPushInterface (the push service cannot be had here).
// Only the members the app calls. Nothing is sent anywhere: init/onResume/onPause only note the
// state locally; getRegistrationID gives one id per install, kept in SharedPreferences.
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";

	private static final String KEY_REGISTRATION_ID = "registrationID";

	private static boolean initialized;

	private static boolean resumed;

	public static void init(Context context) {
		initialized = true;
		getRegistrationID(context);
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}
}
