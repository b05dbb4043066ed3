// Stand-in for an outside SDK whose only call here is its start-up; it records that it was started
// and does nothing else.
package com.thirdparty.sdk;

import android.content.Context;
import android.util.Log;

public class SdkInitializer {

	public static void init(Context context) {
		Log.d("SdkInitializer", "init " + context.getPackageName());
	}
}
