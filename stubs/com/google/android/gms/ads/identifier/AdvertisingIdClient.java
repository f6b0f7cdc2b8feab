// Stand-in for Google Play Services' advertising-ID client. The served library can only reach a
// Google-signed Play Services app, which no machine here has. This one keeps one random ID per device
// in the app's SharedPreferences, made on first use, and a limit-ad-tracking flag read from there
// (off unless set).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
	public static final String PREFS = "advertising_id_client";
	public static final String KEY_ID = "id";
	public static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";

	/**
	 * Answers at once on any thread, unlike Play Services, which refuses the main thread and can
	 * throw IOException.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return new Info(id, prefs.getBoolean(KEY_LIMIT_AD_TRACKING, false));
	}

	public static class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
