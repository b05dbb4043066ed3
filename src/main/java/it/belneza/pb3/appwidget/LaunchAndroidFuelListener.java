/*
 * Dialog button handler that asks the package manager for the launch intent of another
 * application, named by its package, and starts it from the favourite configuration activity.
 */
package it.belneza.pb3.appwidget;

import android.content.DialogInterface;
import android.content.Intent;

class LaunchAndroidFuelListener implements DialogInterface.OnClickListener {

	final PB3FavouriteWidgetConfigureActivity activity;
		
	LaunchAndroidFuelListener(PB3FavouriteWidgetConfigureActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		
		Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage("org.vernazza.androidfuel");
		activity.startActivity(LaunchIntent);						
	}
};
