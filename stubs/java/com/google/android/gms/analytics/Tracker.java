// Stand-in for Google Analytics' Tracker: send() logs each hit under the tag "Analytics" and sends
// nothing anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	public static final String LOG_TAG = "Analytics";

	private final int configResId;

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	public void send(Map<String, String> hit) {
		Log.i(LOG_TAG, "tracker " + configResId + ": " + hit);
	}
}
