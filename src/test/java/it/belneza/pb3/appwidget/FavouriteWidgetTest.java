/*
 * Robolectric tests of the favourite-station widget, from the configure activity through the
 * widgets service to removal. The first three tests check the dialog that set-up shows when the
 * main app is absent, too old or has no favourites, and what its button starts. The fourth picks a
 * station and a fuel, then checks the saved settings, the drawn view and the service request. The
 * fifth feeds dated reports to a local price API and checks what the service stores and draws, and
 * the last checks cleanup on deletion. Robolectric gives each test a fresh application, so
 * installs and saved settings do not carry over between tests.
 */
package it.belneza.pb3.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import it.belneza.pb3.data.Report;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.json.Host;
import it.belneza.pb3.services.PB3WidgetsService;
import it.belneza.widgets.R;
import stubs.PriceApiServer;

@RunWith(RobolectricTestRunner.class)
public class FavouriteWidgetTest {

	/**
	 * JUnit builds a new instance for each test, so this field always holds that test's fresh
	 * application.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/**
	 * setup() runs the activity through create, start and resume, so any dialog shown by onCreate
	 * already exists when this returns.
	 */
	PB3FavouriteWidgetConfigureActivity setUpScreen(int widgetId) {
		Intent intent = new Intent(app, PB3FavouriteWidgetConfigureActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(PB3FavouriteWidgetConfigureActivity.class, intent).setup().get();
	}

	/** Checks the dialog's message, presses its button and returns what that started. */
	Intent pressDialogButton(int message) {
		// This assumes set-up already showed a dialog; it takes the most recently shown one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button sends its click through a main-thread message, so the looper must
		// idle before the listener has started anything.
		shadowOf(Looper.getMainLooper()).idle();
		// This takes and removes the next recorded start, or returns null if the listener started
		// nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	String text(View view, int viewId) {
		return ((TextView) view.findViewById(viewId)).getText().toString();
	}

	@Test
	public void mainAppMissingOffersInstallAndCloses() {
		// Nothing is installed, so the main app is missing; widget id 5 never has to exist in the
		// manager.
		PB3FavouriteWidgetConfigureActivity activity = setUpScreen(5);
		Intent started = pressDialogButton(R.string.pb3_needed);
		assertEquals("market://details?id=org.vernazza.androidfuel", started.getDataString());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void oldMainAppOffersUpdate() throws Exception {
		// With version 330 the update message is expected, and its button opens the same store
		// page as the install case.
		Host.installMainApp(330, Host.STATIONS);
		setUpScreen(5);
		Intent started = pressDialogButton(R.string.pb3_newer);
		assertEquals("market://details?id=org.vernazza.androidfuel", started.getDataString());
	}

	@Test
	public void noFavouritesOffersToLaunchMainApp() throws Exception {
		// An empty stations file leaves the provider with no favourites; the button is expected to
		// launch the main app's launcher activity, which Host registers.
		Host.installMainApp(331, File.createTempFile("stations", ".csv"));
		setUpScreen(5);
		Intent started = pressDialogButton(R.string.no_favourites);
		assertEquals(Host.MAIN_APP, started.getComponent().getPackageName());
	}

	@Test
	public void pickingAFavouriteSavesAndDrawsTheWidget() throws Exception {
		Host.installMainApp(331, Host.STATIONS);
		// Placing the widget can record service starts, so they are cleared and the later
		// getNextStartedService sees only the add button's request.
		int id = shadowOf(manager).createWidget(PB3FavouriteWidget.class, R.layout.pb3_station_widget);
		shadowOf(app).clearStartedServices();
		PB3FavouriteWidgetConfigureActivity activity = setUpScreen(id);

		// The stations file is expected to give two favourites; row 1 is the one picked below.
		assertEquals(2, activity.favouritesList.getCount());
		View row = activity.favouritesList.getChildAt(1);
		assertEquals("Stazione Lingotto", text(row, R.id.name));
		assertEquals("Torino", text(row, R.id.citta));
		// Pressing add before a station is picked must show choose_a_favourite and keep the
		// activity open.
		activity.findViewById(R.id.add_button).performClick();
		assertEquals(app.getString(R.string.choose_a_favourite),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		// This clicks position 1 with id 1, the same row read above; its station id must be 1002.
		activity.favouritesList.performItemClick(row, 1, 1);
		// Spinner position 3 is Metano, as the getFuel check below confirms.
		activity.fuelSpinner.setSelection(3);
		activity.findViewById(R.id.add_button).performClick();

		assertEquals(1002, PB3FavouriteWidgetConfigureActivity.getStationId(app, id));
		assertEquals(TipoBenzina.Metano, PB3FavouriteWidgetConfigureActivity.getFuel(app, id));
		assertEquals("Stazione Lingotto", text(shadowOf(manager).getViewFor(id), R.id.appwidget_name));
		// The favourite widget's request carries type 2 and the widget id as its first parameter.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(2, service.getIntExtra("it.belneza.widgets.extra.TYPE", -1));
		assertEquals(id, service.getIntExtra("it.belneza.widgets.extra.PARAM1", -1));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Skips the activity: saves settings first so the service can read them, drops starts recorded
	 * by placement so only the explicit request is handled, then runs it at once.
	 */
	int placeWidget(int stationId, TipoBenzina fuel) {
		int id = shadowOf(manager).createWidget(PB3FavouriteWidget.class, R.layout.pb3_station_widget);
		PB3FavouriteWidgetConfigureActivity.saveWidgetSettings(app, id, stationId, fuel);
		shadowOf(app).clearStartedServices();
		PB3WidgetsService.requestFavouriteWidgetUpdate(app, id);
		Host.runRequestedServices();
		return id;
	}

	@Test
	public void serviceStoresAndDrawsStationPrices() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The extra minute keeps the age above five hours even though the formatted time drops the
		// milliseconds; the result must read "5 ore fa".
		String fiveHoursAgo = format.format(new Date(System.currentTimeMillis() - 5 * 3600000L - 60000));
		String yesterday = format.format(new Date(System.currentTimeMillis() - 26 * 3600000L));
		File reports = File.createTempFile("reports", ".csv");
		// Columns are station;fuel;service;price;date. Three rows belong to station 1001, which
		// matches the stored count checked below.
		Files.write(reports.toPath(), Arrays.asList(
				"1001;benzina;SS;1.809;" + fiveHoursAgo, "1001;benzina;CS;1.949;" + fiveHoursAgo,
				"1001;diesel;SS;1.679;" + yesterday, "1002;diesel;SS;1.659;" + yesterday));
		Host.installMainApp(331, Host.STATIONS);
		PriceApiServer api = Host.startPriceApi(reports);
		try {
			int id = placeWidget(1001, TipoBenzina.Benzina);

			Cursor stored = app.getContentResolver().query(Report.getContentUri(app), Report.Columns.projection, null, null, null);
			assertEquals(3, stored.getCount());
			stored.close();
			View view = shadowOf(manager).getViewFor(id);
			// Of the two Benzina prices, 1.809 and 1.949, the lower one is expected in the main
			// field.
			assertEquals("1.809 €/l", text(view, R.id.appwidget_price));
			assertEquals("5 ore fa", text(view, R.id.appwidget_date));
			assertEquals("Stazione Duomo", text(view, R.id.appwidget_name));
			assertEquals("Via Torino 12 - Milano", text(view, R.id.appwidget_address));
			ViewGroup rows = view.findViewById(R.id.prezzi);
			// Each other fuel gets a row; GPL has no report, so it reads "prezzo sconosciuto".
			assertEquals(2, rows.getChildCount());
			assertEquals("Diesel: 1.679 €/l", ((TextView) rows.getChildAt(0)).getText().toString());
			assertEquals("GPL: prezzo sconosciuto", ((TextView) rows.getChildAt(1)).getText().toString());
			ImageView logo = view.findViewById(R.id.appwidget_ba);
			assertEquals(24, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

			// Station 9999 has no entry, so the price field falls back to price_not_available.
			int unknown = placeWidget(9999, TipoBenzina.Diesel);
			assertEquals(app.getString(R.string.price_not_available), text(shadowOf(manager).getViewFor(unknown), R.id.appwidget_price));
		} finally {
			// Runs even when an assertion fails, so the server never outlives the test.
			api.stop();
		}
	}

	@Test
	public void removalClearsStationAndFuel() {
		// Settings for id 9 are saved without creating a widget; the deletion broadcast goes
		// straight to onReceive.
		PB3FavouriteWidgetConfigureActivity.saveWidgetSettings(app, 9, 1002, TipoBenzina.GPL);
		new PB3FavouriteWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));

		// After deletion the getters must no longer return the saved 1002 and GPL.
		assertEquals(1234, PB3FavouriteWidgetConfigureActivity.getStationId(app, 9));
		assertEquals(TipoBenzina.Diesel, PB3FavouriteWidgetConfigureActivity.getFuel(app, 9));
		// The first Analytics log entry must carry the removed station's id.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("label=1002"));
	}
}
