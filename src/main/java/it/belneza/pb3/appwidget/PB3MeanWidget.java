/*
 * Draws a widget of average fuel prices: a large block for the fuel configured for the widget,
 * plus smaller rows for the others, each with a rise, equal or fall marker, and the configured
 * fuel's own row hidden. onUpdate draws each widget with no data and then calls
 * PB3WidgetsService.requestMeanWidgetUpdate. When updateWidget gets a non-null list, it fills the
 * values and stores the draw time in the widget's options bundle; with a null list it shows that
 * stored time instead. Tapping the time text broadcasts an update for that widget only, and
 * tapping elsewhere launches the companion app or opens its store page.
 */
package it.belneza.pb3.appwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.belneza.pb3.data.Average;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.services.PB3WidgetsService;
import it.belneza.widgets.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PB3MeanWidget extends AppWidgetProvider {

	static Intent getLaunchIntent(Context context) {
		PackageManager manager = context.getPackageManager();
		Intent i = manager
				.getLaunchIntentForPackage("org.vernazza.androidfuel");
		if (i != null) {
			i.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=org.vernazza.androidfuel"));}
		return i;
	}

	/**
	 * Builds new views that set only the updating message and pushes them for the given widget id.
	 */
	public static void showUpdating(Context c, AppWidgetManager wm, int appWidgetId) {		
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.pb3_mean_widget);
		views.setTextViewText(R.id.meanwidget_lastupdate,
				c.getString(R.string.meanwidget_lastupdating));
		wm.updateAppWidget(appWidgetId, views);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		com.thirdparty.sdk.SdkInitializer.init(context);
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateWidget(context, appWidgetManager, appWidgetId, null);
			PB3WidgetsService.requestMeanWidgetUpdate(context, appWidgetId);
		}
	}

	/**
	 * The fuel label for each analytics event is read before removeFuelType deletes it.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		Tracker t = GoogleAnalytics.getInstance(context).newTracker(
				R.xml.analytics);

		for (int i = 0; i < N; i++) {
			t.send(new HitBuilders.EventBuilder().setCategory("widget-mean").setAction("delete")
					.setLabel(PB3MeanWidgetConfigureActivity.loadFuelType(context, appWidgetIds[i]).toString()).build());
			PB3MeanWidgetConfigureActivity.removeFuelType(context, appWidgetIds[i]);
		}
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@SuppressLint("NewApi")
	static public void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, List<Average> averages) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.pb3_mean_widget);
		TipoBenzina selectedFuelClass = PB3MeanWidgetConfigureActivity.loadFuelType(context, appWidgetId);

		// A host reapplies these views on the ones it shows, so rows hidden for an earlier fuel are
		// shown again first.
		for (int row : new int[] { R.id.meanwidget_fuel0, R.id.meanwidget_fuel1, R.id.meanwidget_fuel2, R.id.meanwidget_fuel3 })
			views.setViewVisibility(row, View.VISIBLE);
		// Row mapping: fuel0 is Diesel, fuel1 Benzina, fuel2 GPL and fuel3 Metano. Any other fuel
		// hides no row, so all four rows stay visible.
		switch (selectedFuelClass) {
		case Benzina:
			views.setViewVisibility(R.id.meanwidget_fuel1, View.GONE);
			views.setViewVisibility(R.id.meanwidget_fuel1_direction, View.GONE);
			break;
		case Diesel:
			views.setViewVisibility(R.id.meanwidget_fuel0, View.GONE);
			views.setViewVisibility(R.id.meanwidget_fuel0_direction, View.GONE);
			break;
		case GPL:
			views.setViewVisibility(R.id.meanwidget_fuel2, View.GONE);
			views.setViewVisibility(R.id.meanwidget_fuel2_direction, View.GONE);
			break;
		case Metano:
			views.setViewVisibility(R.id.meanwidget_fuel3, View.GONE);
			views.setViewVisibility(R.id.meanwidget_fuel3_direction, View.GONE);
			break;
		default:
			break;
		}
		if (averages != null) {
			for (Average a:averages) {
				// The configured fuel fills the large block. Other fuels go to their own row, and
				// fuels outside the four cases match no case and are not shown.
				if (a.fuel == selectedFuelClass) {
					//Fill favourite class average
					setAverageFields(context, views, a);		
				} else {
					//Fill other average if showing and favourite not
					switch (a.fuel) {
					case Benzina:
						setAverageView(context, views, R.id.meanwidget_fuel1, R.id.meanwidget_fuel1_direction, a);			
						break;
					case Diesel:
						setAverageView(context, views, R.id.meanwidget_fuel0, R.id.meanwidget_fuel0_direction, a);			
						break;
					case GPL:
						setAverageView(context, views, R.id.meanwidget_fuel2, R.id.meanwidget_fuel2_direction, a);			
						break;
					case Metano:
						setAverageView(context, views, R.id.meanwidget_fuel3, R.id.meanwidget_fuel3_direction, a);			
						break;
					}
				}					
			}//Update time of the widget
			// The time is shown as hours and minutes, e.g. "14:05".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Date updTime = new Date();
			// Options bundles need Jelly Bean. Below it no time is stored, so a later redraw
			// without data always shows the unknown-time text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
				options.putLong("lastUpdate", updTime.getTime());
				// the returned bundle is a copy, so it has to be stored back
				appWidgetManager.updateAppWidgetOptions(appWidgetId, options);
			}
			
			views.setTextViewText(R.id.meanwidget_lastupdate, context.getString(R.string.last_widget_means_updated, sdf.format(updTime)));
		} else {
			//Fill widget with latest known values
			Date lastUpd;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
				lastUpd = new Date(options.getLong("lastUpdate", 0));
			} else {
				lastUpd = new Date(0);
			}
			// A value of 0 means no time was ever stored, either because the key is missing or
			// because the release is older.
			if (lastUpd.getTime()!=0) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				views.setTextViewText(R.id.meanwidget_lastupdate, context.getString(R.string.last_widget_means_updated, sdf.format(lastUpd)));
			} else {
				views.setTextViewText(R.id.meanwidget_lastupdate, context.getString(R.string.last_widget_means_updated_unknown));
			}			
		}

		// An explicit broadcast to this provider with the update action, so tapping re-runs
		// onUpdate for this widget alone.
		Intent intent = new Intent(context, PB3MeanWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Update the current widget instance only, by creating an array
		// that contains the widget’s unique ID
		int[] ids = { appWidgetId };
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

		views.setOnClickPendingIntent(
				R.id.meanwidget_lastupdate,
				PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		views.setOnClickPendingIntent(R.id.meanwidget_layout, PendingIntent.getActivity(context, 0, getLaunchIntent(context), 0));

		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	/**
	 * From Jelly Bean the marker is set as a compound drawable on the text view; older releases
	 * put it in the separate image view.
	 */
	private static void setAverageView(Context context, RemoteViews views,
			int textViewId, int imageViewId, Average a) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setAverageTextAndArrow(context, views, textViewId, a);
		} else {
			setAverageTextAndImage(context, views, textViewId, imageViewId, a);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setAverageTextAndArrow(
			Context context, RemoteViews views, int textViewId,
			Average a) {
		views.setTextViewText(textViewId,
				String.format("%s: %.3f", context.getString(a.fuel.resourceStringID()), a.current));
		// A current value above the previous one shows up, exact equality shows equal, and
		// anything else shows down; e.g. 1.650 after 1.620 gives up.
		if (a.current>a.previous)
			views.setTextViewCompoundDrawables(textViewId, R.drawable.up, 0, 0, 0);
		else if (a.current==a.previous)
			views.setTextViewCompoundDrawables(textViewId, R.drawable.equal, 0, 0, 0);
		else
			views.setTextViewCompoundDrawables(textViewId, R.drawable.down, 0, 0, 0);
	}

	/**
	 * Fills the large block: the price with three decimals and its unit, the fuel name, and the
	 * direction image, using the same comparison as the rows.
	 */
	private static void setAverageFields(Context context, RemoteViews views, Average a) {
		views.setTextViewText(R.id.meanwidget_fuel, String.format("%.3f %s", a.current, a.fuel.unita));
		views.setTextViewText(R.id.meanwidget_fuel_name, context.getString(a.fuel.resourceStringID()));
		if (a.current>a.previous)
			views.setImageViewResource(R.id.meanwidget_fuel_direction, R.drawable.up);
		else if (a.current==a.previous)
			views.setImageViewResource(R.id.meanwidget_fuel_direction, R.drawable.equal);
		else
			views.setImageViewResource(R.id.meanwidget_fuel_direction, R.drawable.down);
	}

	/**
	 * Same text and comparison as setAverageTextAndArrow, but the marker goes into the separate
	 * image view.
	 */
	private static void setAverageTextAndImage(Context context,
			RemoteViews views, int textViewId, int imageViewId, Average a) {
		views.setTextViewText(textViewId,
				String.format("%s: %.3f", context.getString(a.fuel.resourceStringID()), a.current));
		if (a.current>a.previous)
			views.setImageViewResource(imageViewId, R.drawable.up);
		else if (a.current==a.previous)
			views.setImageViewResource(imageViewId, R.drawable.equal);
		else
			views.setImageViewResource(imageViewId, R.drawable.down);
	}

}
