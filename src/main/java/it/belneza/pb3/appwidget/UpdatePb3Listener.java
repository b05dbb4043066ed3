package it.belneza.pb3.appwidget;

/**
 * When the dialog button is pressed, this opens the main app's store page, where it is updated.
 */
class UpdatePb3Listener extends InstallPb3Listener {

	UpdatePb3Listener(PB3FavouriteWidgetConfigureActivity activity) {

		super(activity);
	}
}
