// Stand-in for Google Analytics' GoogleAnalytics entry point (not served as a jar): it only hands
// out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** The configuration resource is only named in the tracker's log lines. */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
