package it.belneza.pb3.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import it.belneza.pb3.appwidget.PB3FavouriteWidget;
import it.belneza.pb3.appwidget.PB3FavouriteWidgetConfigureActivity;
import it.belneza.pb3.appwidget.PB3MeanWidget;
import it.belneza.pb3.data.Average;
import it.belneza.pb3.data.Report;
import it.belneza.pb3.json.PriceJsonLoader;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PB3WidgetsService extends IntentService {

	public PB3WidgetsService() {
		// The name labels the worker thread, which handles queued intents one at a time.
		super("PB3WidgetsService");
	}

	/**
	 * Runs on the worker thread, so the blocking fetch is allowed; the updating state stays shown
	 * until prices arrive.
	 */
	private void updateMeanWidget(int widgetId) {
		// get appWidgetManager
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		
		// set widget status to updating
		PB3MeanWidget.showUpdating(getApplicationContext(),
				appWidgetManager, widgetId);

		// synchronously fetch prices
		List<Average> averages = PriceJsonLoader.fetchAverages(getBaseContext());
		
		// update widget
		PB3MeanWidget.updateWidget(this.getApplicationContext(),
				appWidgetManager, widgetId, averages);
	}

	public static void requestMeanWidgetUpdate(Context context, int widgetId) {
		// start the service to update the widget
		Intent intent = new Intent(context, PB3WidgetsService.class);
		intent.setAction("it.belneza.widgets.action.update_widgets");
		intent.putExtra("it.belneza.widgets.extra.PARAM1", widgetId);
		// TYPE 1 selects the mean widget; the action and extra keys must match onHandleIntent
		// exactly.
		intent.putExtra("it.belneza.widgets.extra.TYPE", 1);
		context.startService(intent);		
	}

	/**
	 * Unlike the mean widget, no updating state is shown; the station id comes from the widget's
	 * saved configuration.
	 */
	private void updateFavouriteWidget(int widgetId) {
		// get appWidgetManager
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
				
		// get station id
		int stationId = PB3FavouriteWidgetConfigureActivity.getStationId(
				getApplicationContext(), widgetId);

		// synchronously fetch prices
		List<Report> reports = PriceJsonLoader.fetchPrices(
				this.getApplicationContext(), stationId);

		// update widget
		PB3FavouriteWidget.updateWidget(this.getApplicationContext(),
				appWidgetManager, widgetId, reports);		
	}

	public static void requestFavouriteWidgetUpdate(Context context, int widgetId) {
		// start the service to update the widget
		Intent intent = new Intent(context, PB3WidgetsService.class);
		intent.setAction("it.belneza.widgets.action.update_widgets");
		intent.putExtra("it.belneza.widgets.extra.PARAM1", widgetId);
		// TYPE 2 selects the favourite widget; any other value does nothing.
		intent.putExtra("it.belneza.widgets.extra.TYPE", 2);
		context.startService(intent);		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// A missing TYPE reads as -1 and matches neither branch; a missing PARAM1 reaches the
			// update methods as widget id -1.
			if ("it.belneza.widgets.action.update_widgets".equals(action)) {
				// get widget type
				if (intent.getIntExtra("it.belneza.widgets.extra.TYPE", -1) == 1) {
					
				// update mean widget
				this.updateMeanWidget(
						intent.getIntExtra("it.belneza.widgets.extra.PARAM1", -1));
				}

				// get widget type
				if (intent.getIntExtra("it.belneza.widgets.extra.TYPE", -1) == 2) {
					
				// update favourite widget
				this.updateFavouriteWidget(
						intent.getIntExtra("it.belneza.widgets.extra.PARAM1", -1));
				}
			}
		}
	}
}
