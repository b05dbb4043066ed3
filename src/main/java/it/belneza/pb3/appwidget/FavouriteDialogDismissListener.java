/*
 * Ends the favourite-widget configuration activity when the dialog this listener watches is
 * dismissed, whatever caused the dismissal.
 */
package it.belneza.pb3.appwidget;

import android.content.DialogInterface;

class FavouriteDialogDismissListener implements DialogInterface.OnDismissListener {
	
	final PB3FavouriteWidgetConfigureActivity activity;
	
	FavouriteDialogDismissListener(PB3FavouriteWidgetConfigureActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {

		activity.finish();
	}

}
