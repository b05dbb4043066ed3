/*
 * Handles the confirm button of the favourite-widget configuration screen. It reads the fuel type
 * selected in the activity's spinner and the station at the activity's selectedIndex, then saves
 * both under the widget id. It redraws the widget, asks the widgets service for fresh data and
 * sends an analytics event labelled with the station id. Finally it returns RESULT_OK with the
 * widget id and closes the activity.
 */
package it.belneza.pb3.appwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import it.belneza.pb3.data.FuelSpinnerData;
import it.belneza.pb3.data.Stazione;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.services.PB3WidgetsService;
import it.belneza.widgets.R;

class FavouriteConfirmListener implements View.OnClickListener {

	final PB3FavouriteWidgetConfigureActivity activity;
	
	FavouriteConfirmListener(PB3FavouriteWidgetConfigureActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		final PB3FavouriteWidgetConfigureActivity context = activity;

        FuelSpinnerData data = (FuelSpinnerData)activity.fuelSpinner.getAdapter().getItem(activity.fuelSpinner.getSelectedItemPosition());
        TipoBenzina fuelType = data.getValue();
        // A null station means no favourite has been picked, so nothing is saved and the activity
        // stays open behind the prompt.
        Stazione station = (Stazione)activity.favouritesList.getItemAtPosition(activity.selectedIndex);
        if (station != null) {
	        int stationId = station.id;
	        PB3FavouriteWidgetConfigureActivity.saveWidgetSettings(activity, activity.widgetId, stationId, fuelType);
	
	        PB3FavouriteWidget.updateWidget(context, AppWidgetManager.getInstance(context), activity.widgetId, null);
	        PB3WidgetsService.requestFavouriteWidgetUpdate(context, activity.widgetId);
	
	    	GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics)
	    			.send(new HitBuilders.EventBuilder()
	    				.setCategory("widget-favourite")
	    				.setAction("create")
	    				.setLabel(Integer.toString(stationId))
	    				.build()
	    			);
	        
	        // Make sure we pass back the original appWidgetId
	        Intent resultValue = new Intent();
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
	
	        // Only after a station is saved does the result change from whatever the activity set
	        // before, so the host keeps the widget.
	        activity.setResult(Activity.RESULT_OK, resultValue);
	        activity.finish();
        } else {
        	new AlertDialog.Builder(activity).setMessage(R.string.choose_a_favourite).create().show();
        }
	}
}
