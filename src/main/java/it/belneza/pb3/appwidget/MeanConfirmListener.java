/*
 * Handles the confirm button of the PB3MeanWidget configuration screen. It reads the fuel type
 * selected in the activity's spinner, stores it under the widget id, shows the widget in its
 * updating state and requests new data from the widgets service. An analytics event labelled with
 * the fuel type is sent, then the activity returns RESULT_OK with the widget id and finishes.
 */
package it.belneza.pb3.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import it.belneza.pb3.data.FuelSpinnerData;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.services.PB3WidgetsService;
import it.belneza.widgets.R;

class MeanConfirmListener implements View.OnClickListener {

	final PB3MeanWidgetConfigureActivity activity;
	
	MeanConfirmListener(PB3MeanWidgetConfigureActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		final Context context = activity;

        FuelSpinnerData data = (FuelSpinnerData)activity.fuelSpinner.getAdapter().getItem(activity.fuelSpinner.getSelectedItemPosition());
        TipoBenzina fuelType = data.getValue();
        // The stored value is what loadFuelType returns when this widget's configuration is opened
        // again.
        PB3MeanWidgetConfigureActivity.saveFuelType(context, activity.widgetId, fuelType);

        PB3MeanWidget.showUpdating(context, AppWidgetManager.getInstance(context), activity.widgetId);
        PB3WidgetsService.requestMeanWidgetUpdate(context, activity.widgetId);

    	GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics)
    			.send(new HitBuilders.EventBuilder()
    				.setCategory("widget-mean")
    				.setAction("create")
    				.setLabel(fuelType.toString())
    				.build()
    			);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);

        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
	}
}
