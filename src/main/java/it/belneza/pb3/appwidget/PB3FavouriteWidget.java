/*
 * Draws a home-screen widget for one saved station: the configured fuel's best price in the main
 * area, one small row for each other fuel the station sells, and two tap targets. onUpdate draws
 * each widget at once from reports already stored for the station (a null list), then calls
 * PB3WidgetsService.requestFavouriteWidgetUpdate for that id. When updateWidget gets a non-null
 * report list, it bulk-inserts those reports through the content resolver before drawing from
 * them. The station id and fuel for each widget id are read from the preferences kept by
 * PB3FavouriteWidgetConfigureActivity, and onDeleted clears them.
 */
package it.belneza.pb3.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.belneza.pb3.b.ImageLoaderHelper;
import it.belneza.pb3.b.ReportUtils;
import it.belneza.pb3.data.OpeningPeriod;
import it.belneza.pb3.data.Report;
import it.belneza.pb3.data.Stazione;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.services.PB3WidgetsService;
import it.belneza.widgets.R;

import java.util.List;

public class PB3FavouriteWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		com.thirdparty.sdk.SdkInitializer.init(context);
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// Passing null makes updateWidget use the station's stored reports, so the widget
			// shows known prices before the service request on the next call is made.
			updateWidget(context, appWidgetManager, appWidgetId, null);
			PB3WidgetsService.requestFavouriteWidgetUpdate(context, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	/**
	 * Builds the full RemoteViews for one widget id and pushes it with updateAppWidget. The
	 * selected fuel's best report, from ReportUtils.bestReportForService with opening hours
	 * ignored, fills the main price and date. Every other supported fuel gets a priceview row
	 * showing either its own best price or the unknown-price text.
	 */
	@SuppressWarnings("deprecation")
	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			List<Report> newRepValues) {
		int stationID = PB3FavouriteWidgetConfigureActivity.getStationId(
				context, appWidgetId);
		TipoBenzina selectedFuel = PB3FavouriteWidgetConfigureActivity
				.getFuel(context, appWidgetId);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.pb3_station_widget);
		// The fuel label is set before the station lookup, so it is shown even when no station
		// record is found.
		views.setTextViewText(R.id.appwidget_fuel,
				context.getString(selectedFuel.resourceStringID()));
		// If no record exists, the name, address and logo are left unset and only the
		// price-not-available text is written.
		Stazione st = Stazione.retrieveRecord(context, stationID, null);
		Report bestRep = null;
		if (st != null) {
			if (newRepValues != null) {
				// The array matches the list size, so an empty list inserts nothing, leaves
				// bestRep null, and ends in price-not-available.
				ContentValues[] cvs = new ContentValues[newRepValues.size()];
				int i = 0;
				for (Report rep : newRepValues)
					cvs[i++] = rep.getContentValues();
				context.getContentResolver().bulkInsert(
						Report.getContentUri(context), cvs);
			} else {
				newRepValues = st.getReports();
			}
			if (newRepValues != null) {
				bestRep = ReportUtils.bestReportForService(newRepValues,
						selectedFuel, null, null, OpeningPeriod.IGNORE);
				// Host views can get these actions applied on top of what they already show, so
				// the old rows are removed before rows are added again. This leaves exactly one
				// row per other supported fuel.
				views.removeAllViews(R.id.prezzi);
				for (TipoBenzina tb : st.SupportedFuels()) {
					// The selected fuel is skipped here because the main price area already shows
					// it.
					if (tb != selectedFuel) {
						Report repForFuel = ReportUtils
								.bestReportForService(newRepValues, tb, null, null, OpeningPeriod.IGNORE);
						RemoteViews rv = new RemoteViews(context
								.getPackageName(), R.layout.priceview);
						if (repForFuel != null) {
							// Row prices are built by string concatenation of the double, not with
							// the main price's %.3f, so 1.8 shows as "1.8" in a row but "1.800" in
							// the main area.
							rv.setTextViewText(
									R.id.single_price,
									context.getString(tb.resourceStringID()) + ": " + repForFuel.price + " " + tb.unita);
						} else {
							rv.setTextViewText(
									R.id.single_price,
									context.getString(tb.resourceStringID())
											+ ": "
											+ context
													.getString(R.string.unknown_price));
						}
						views.addView(R.id.prezzi, rv);
					}
				}
			}
		}
		if (st == null) {
			views.setTextViewText(R.id.appwidget_price,
					context.getString(R.string.price_not_available));
		} else {
			views.setTextViewText(R.id.appwidget_name, st.name);
			views.setTextViewText(R.id.appwidget_address, st.AddressAndCity());
			views.setImageViewBitmap(R.id.appwidget_ba,
					ImageLoaderHelper.getInstance(context).getSmallLogo(st.co));
			if (bestRep == null) {
				views.setTextViewText(R.id.appwidget_price,
						context.getString(R.string.price_not_available));
				views.setTextViewText(R.id.appwidget_date, "");
			} else {
				// Three decimals in the default locale, e.g. a price of 1.7 is shown as "1.700"
				// followed by the fuel's unit.
				views.setTextViewText(R.id.appwidget_price,
						String.format("%.3f %s", bestRep.price,
								selectedFuel.unita));
				views.setTextViewText(R.id.appwidget_date,
						bestRep.getRelativeTimeSpanAgo());
			}
		}
		Intent detailIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("pb://stations/" + stationID));
		PendingIntent pendingDetailIntent = PendingIntent.getActivity(context,
				0, detailIntent, 0);
		views.setOnClickPendingIntent(R.id.meanwidget_layout,
				pendingDetailIntent);
		Intent updateIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("pb://update/" + stationID));
		PendingIntent pendingUpdateIntent = PendingIntent.getActivity(context,
				0, updateIntent, 0);
		views.setOnClickPendingIntent(R.id.areaprezzi, pendingUpdateIntent);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Sends one analytics "delete" event per removed widget, labelled with its station id. The id
	 * must be read before clearWidgetSettings removes it, otherwise the label would fall back to
	 * the default.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		Tracker t = GoogleAnalytics.getInstance(context)
				.newTracker(R.xml.analytics);
		for (int i = 0; i < N; i++) {
			t.send(
					new HitBuilders.EventBuilder().setCategory(
							"widget-favourite").setAction("delete").setLabel(Integer.toString(PB3FavouriteWidgetConfigureActivity.getStationId(context, appWidgetIds[i]))).build());
			PB3FavouriteWidgetConfigureActivity.clearWidgetSettings(context,
					appWidgetIds[i]);
		}
	}

}
