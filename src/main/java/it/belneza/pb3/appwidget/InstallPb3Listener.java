package it.belneza.pb3.appwidget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * When the dialog button is pressed, this opens the main app's store page.
 */
class InstallPb3Listener implements DialogInterface.OnClickListener {

	final PB3FavouriteWidgetConfigureActivity activity;

	InstallPb3Listener(PB3FavouriteWidgetConfigureActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=org.vernazza.androidfuel")));
	}
}
