/*
 * Robolectric tests of the mean-price widget, covering its configure activity, the service that
 * draws fuel averages from a local price API, its click actions and removal. placeWidget creates
 * the widget and stores its fuel directly. The service request that placement queues is only
 * handled when Host.runRequestedServices drains the started services, so a fuel saved after
 * creation is still the one the service reads. Tests that start the API stop it before they end,
 * because each start takes a new port.
 */
package it.belneza.pb3.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.json.Host;
import it.belneza.pb3.services.PB3WidgetsService;
import it.belneza.widgets.R;
import stubs.PriceApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeanWidgetTest {

	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/** Places the widget as a home screen does: its onUpdate runs and requests the service. */
	int placeWidget(TipoBenzina fuel) {
		int id = shadowOf(manager).createWidget(PB3MeanWidget.class, R.layout.pb3_mean_widget);
		// Saved after createWidget, yet still in time: the queued request has not run yet.
		PB3MeanWidgetConfigureActivity.saveFuelType(app, id, fuel);
		return id;
	}


	/**
	 * This reads the view fresh on each call, so it reflects the latest update of the widget.
	 */
	String text(int widgetId, int viewId) {
		return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	/**
	 * Compares drawables by the resource they were created from, since drawable instances differ.
	 */
	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void setUpStoresFuelAndRequestsUpdate() {
		int id = placeWidget(TipoBenzina.GPL);
		shadowOf(app).clearStartedServices();
		Intent intent = new Intent(app, PB3MeanWidgetConfigureActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		PB3MeanWidgetConfigureActivity activity = Robolectric.buildActivity(PB3MeanWidgetConfigureActivity.class, intent).setup().get();
		// Spinner positions follow fuel order, so the stored GPL preselects position 2.
		assertEquals(2, activity.fuelSpinner.getSelectedItemPosition());

		// Position 3 is Metano, as loadFuelType confirms below.
		activity.fuelSpinner.setSelection(3);
		activity.findViewById(R.id.add_button).performClick();

		assertEquals(TipoBenzina.Metano, PB3MeanWidgetConfigureActivity.loadFuelType(app, id));
		// Before any service has run, the widget must already show the "updating" text.
		assertEquals(app.getString(R.string.meanwidget_lastupdating), text(id, R.id.meanwidget_lastupdate));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PB3WidgetsService.class.getName(), service.getComponent().getClassName());
		// The mean widget's request carries type 1; the favourite widget's carries 2.
		assertEquals(1, service.getIntExtra("it.belneza.widgets.extra.TYPE", -1));
		assertEquals(id, service.getIntExtra("it.belneza.widgets.extra.PARAM1", -1));
		// The analytics label is the fuel in lower case.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("label=metano"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setUpWithoutWidgetIdCancels() {
		// With no widget id in the intent, set-up must cancel and finish at once.
		PB3MeanWidgetConfigureActivity activity = Robolectric.buildActivity(PB3MeanWidgetConfigureActivity.class).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceDrawsAveragesFromPriceApi() throws Exception {
		PriceApiServer api = Host.startPriceApi(Host.REPORTS);
		try {
			int id = placeWidget(TipoBenzina.Benzina);
			Host.runRequestedServices();

			View view = shadowOf(manager).getViewFor(id);
			// The selected fuel, Benzina, shows its average 1.849 with an up arrow in the main
			// fields.
			assertEquals("1.849 €/l", text(id, R.id.meanwidget_fuel));
			assertEquals("Benzina", text(id, R.id.meanwidget_fuel_name));
			assertEquals(R.drawable.up, resId(((ImageView) view.findViewById(R.id.meanwidget_fuel_direction)).getDrawable()));
			// The slots hold Diesel, Benzina, GPL and Metano as 0 to 3. The selected fuel's slot
			// (1 here) must be GONE, and each other slot shows "name: price" with its arrow as the
			// left compound drawable.
			assertEquals(View.GONE, view.findViewById(R.id.meanwidget_fuel1).getVisibility());
			TextView diesel = view.findViewById(R.id.meanwidget_fuel0);
			assertEquals("Diesel: 1.669", diesel.getText().toString());
			assertEquals(View.VISIBLE, diesel.getVisibility());
			assertEquals(R.drawable.down, resId(diesel.getCompoundDrawables()[0]));
			TextView gpl = view.findViewById(R.id.meanwidget_fuel2);
			assertEquals("GPL: 0.719", gpl.getText().toString());
			assertEquals(R.drawable.equal, resId(gpl.getCompoundDrawables()[0]));
			assertEquals("Metano: 1.459", text(id, R.id.meanwidget_fuel3));
			// The time is checked only against the HH:MM pattern because it depends on when the
			// test runs.
			assertTrue(text(id, R.id.meanwidget_lastupdate).matches("Aggiornato alle \\d\\d:\\d\\d"));
		} finally {
			api.stop();
		}
	}

	@Test
	public void failedFetchKeepsLastKnownTimeOrSaysUnknown() throws Exception {
		PriceApiServer api = Host.startPriceApi(Host.REPORTS);
		// Updated while the API is up, so it gets a real last-update time before the API is
		// stopped.
		int updated = placeWidget(TipoBenzina.Diesel);
		Host.runRequestedServices();
		String lastUpdate = text(updated, R.id.meanwidget_lastupdate);
		api.stop();

		int fresh = placeWidget(TipoBenzina.Diesel);
		PB3WidgetsService.requestMeanWidgetUpdate(app, updated);
		Host.runRequestedServices();

		// A failed fetch must keep the earlier time on a widget that had one, and show
		// last_widget_means_updated_unknown on one that never did.
		assertEquals(lastUpdate, text(updated, R.id.meanwidget_lastupdate));
		assertEquals(app.getString(R.string.last_widget_means_updated_unknown), text(fresh, R.id.meanwidget_lastupdate));
	}

	@Test
	public void widgetClicksRefreshAndOpenStorePage() {
		int id = placeWidget(TipoBenzina.Diesel);
		View view = shadowOf(manager).getViewFor(id);

		// The last-update text acts as a refresh: it broadcasts APPWIDGET_UPDATE for this widget's
		// id.
		view.findViewById(R.id.meanwidget_lastupdate).performClick();
		Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
		assertEquals(id, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

		// A click anywhere else on the widget opens the store page.
		view.performClick();
		assertEquals("market://details?id=org.vernazza.androidfuel", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void removalClearsStoredFuel() {
		int id = placeWidget(TipoBenzina.GPL);
		new PB3MeanWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

		// After deletion, loadFuelType must return Diesel rather than the saved GPL.
		assertEquals(TipoBenzina.Diesel, PB3MeanWidgetConfigureActivity.loadFuelType(app, id));
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("category=widget-mean"));
	}
}
