// Stand-in for the JPush SDK's JPushInterface (the push service cannot be had here).
// Only the members the app calls. Nothing is sent anywhere: onResume/onPause do nothing;
// init and getRegistrationID give one id per install, kept in SharedPreferences.
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";

	private static final String KEY_REGISTRATION_ID = "registrationID";

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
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
