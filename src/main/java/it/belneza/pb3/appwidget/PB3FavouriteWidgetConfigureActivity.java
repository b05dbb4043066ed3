/*
 * Configuration activity for the favourite-station widget, together with static helpers that store
 * each widget's station id and fuel in shared preferences, using keys suffixed with the widget id.
 * onCreate first checks that the companion app package is installed and has at least version code
 * 331, and shows an install or update dialog if not. With no favourite stations it offers to
 * launch that app; otherwise it shows the favourites list and a fuel spinner. The result is set to
 * cancelled up front, so the host discards the new widget unless later code reports success.
 * PB3FavouriteWidget reads and clears the same keys.
 */
package it.belneza.pb3.appwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import it.belneza.pb3.data.FuelSpinnerData;
import it.belneza.pb3.data.Stazione;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.stationlist.StationAdapter;
import it.belneza.widgets.R;

import java.util.List;

public class PB3FavouriteWidgetConfigureActivity extends Activity {

	/**
	 * Starts invalid, so missing extras lead to finish().
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Starts at -1, which is outside every list position.
	 */
	protected int selectedIndex = -1;
	Spinner fuelSpinner;
	ListView favouritesList;
	/**
	 * Created when the activity is constructed, holding a reference to this activity, and attached
	 * to the add button once the list layout is shown.
	 */
	View.OnClickListener addButtonListener = new FavouriteConfirmListener(this);

	/**
	 * Returns 1234 when nothing is saved for the widget id, for example after clearWidgetSettings
	 * has run for it.
	 */
	public static int getStationId(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"it.belneza.pb3.PB3Widget", Context.MODE_PRIVATE);
		return prefs.getInt("widget_stationID_" + appWidgetId, 1234);
	}

	/**
	 * commit writes synchronously, so a widget redraw started right after saving reads the new
	 * station and fuel.
	 */
	static void saveWidgetSettings(Context context, int appWidgetId,
			int stationId, TipoBenzina fuel) {
		SharedPreferences prefs = context.getSharedPreferences(
				"it.belneza.pb3.PB3Widget", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("widget_stationID_" + appWidgetId, stationId);
		// The fuel is stored as its toString form and read back with TipoBenzina.FromString in
		// getFuel, so those two forms must stay in agreement.
		editor.putString("widget_fuel_" + appWidgetId, fuel.toString());
		editor.commit();
	}

	/**
	 * Fills the spinner with six fuels in a fixed order. selectFuel matches items by enum value,
	 * so reordering them does not change which fuel gets selected.
	 */
	private void populateFuelSpinner(Spinner s) {
		ArrayAdapter<FuelSpinnerData> spinnerArrayAdapter = new ArrayAdapter<FuelSpinnerData>(
				this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.add(new FuelSpinnerData(
				getString(R.string.fuel_diesel), TipoBenzina.Diesel));
		spinnerArrayAdapter.add(new FuelSpinnerData(
				getString(R.string.fuel_benzina), TipoBenzina.Benzina));
		spinnerArrayAdapter.add(new FuelSpinnerData(
				getString(R.string.fuel_gpl), TipoBenzina.GPL));
		spinnerArrayAdapter.add(new FuelSpinnerData(
				getString(R.string.fuel_metano), TipoBenzina.Metano));
		spinnerArrayAdapter.add(new FuelSpinnerData(
				getString(R.string.fuel_diesel_speciale_full), TipoBenzina.DieselSpeciale));
		spinnerArrayAdapter.add(new FuelSpinnerData(
				getString(R.string.fuel_benzina_speciale_full), TipoBenzina.BenzinaSpeciale));
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Scans the spinner adapter linearly and selects the first item whose value equals the given
	 * fuel; if none matches, the current selection stays as it is. Every item is cast to
	 * FuelSpinnerData, so the spinner must hold the adapter built by populateFuelSpinner.
	 */
	public static void selectFuel(Spinner s, TipoBenzina fuel) {
		SpinnerAdapter sa = s.getAdapter();
		for (int i = 0; i < sa.getCount(); i++) {
			FuelSpinnerData fsd = (FuelSpinnerData) sa.getItem(i);
			if (fsd.getValue() == fuel) {
				s.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Treats the package as installed when getPackageInfo returns, and as absent when it throws
	 * NameNotFoundException.
	 */
	private boolean isPb3Installed() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("org.vernazza.androidfuel",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException nnf) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Returns 0 when the package is absent, which is also below the 331 threshold checked in
	 * onCreate.
	 */
	private int getPb3VersionCode() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo("org.vernazza.androidfuel",
					PackageManager.GET_ACTIVITIES);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException nnf) {			
		}
		return 0;
	}

	static TipoBenzina getFuel(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"it.belneza.pb3.PB3Widget", Context.MODE_PRIVATE);
		// With no saved value, the string "diesel" is passed to FromString, so a newly added
		// widget defaults to that fuel.
		return TipoBenzina.FromString(prefs.getString("widget_fuel_"
				+ appWidgetId, "diesel"));
	}

	/**
	 * Removes both keys for the widget id; afterwards getStationId and getFuel return their
	 * defaults.
	 */
	static void clearWidgetSettings(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"it.belneza.pb3.PB3Widget", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("widget_stationID_" + appWidgetId);
		editor.remove("widget_fuel_" + appWidgetId);
		editor.commit();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.thirdparty.sdk.SdkInitializer.init(this);
		// Set before any dialog or layout, so every path that finishes without a later result
		// leaves the widget unconfigured.
		setResult(RESULT_CANCELED);
		if (!isPb3Installed()) {
			AlertDialog confirmDialog = new AlertDialog.Builder(this)				
			.setMessage(R.string.pb3_needed)
		    .setPositiveButton(R.string.install, new InstallPb3Listener(this))
			.create();
			confirmDialog.setOnDismissListener(new FavouriteCancelDismissListener(this));
			confirmDialog.show();
		} else if (getPb3VersionCode()<331){
			AlertDialog confirmDialog = new AlertDialog.Builder(this)				
			.setMessage(R.string.pb3_newer)
		    .setPositiveButton(R.string.update, new UpdatePb3Listener(this))
			.create();
			confirmDialog.setOnDismissListener(new FavouriteChooseDismissListener(this));
			confirmDialog.show();
		} else {
			List<Stazione> favourites = Stazione.retrieveFavouriteStations(this);
			// A null result and an empty list are treated alike and lead to the launch dialog.
			if (favourites == null || favourites.size() == 0) {
			    AlertDialog confirmDialog = new AlertDialog.Builder(this)				
				.setMessage(R.string.no_favourites)
			    .setPositiveButton(R.string.lauch_pb3, new LaunchAndroidFuelListener(this))
				.create();
				confirmDialog.setOnDismissListener(new FavouriteDialogDismissListener(this));
			    confirmDialog.show();
			} else {
				setContentView(R.layout.pb3_widget_configure);
				fuelSpinner = (Spinner) findViewById(R.id.appwidget_fuel);
				favouritesList = (ListView) findViewById(R.id.listaPreferiti);
				StationAdapter adapter = new StationAdapter(this,
						0);
				// ArrayAdapter.addAll exists only from Honeycomb, so older releases add the
				// stations one by one.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					for (Stazione s:favourites)
						adapter.add(s);
				} else {
					adapter.addAll(favourites);
				}
				favouritesList.setAdapter(adapter);
				favouritesList
					.setOnItemClickListener(new FavouriteItemClickListener(this));

				populateFuelSpinner(fuelSpinner);
				findViewById(R.id.add_button).setOnClickListener(addButtonListener);			
				Intent intent = getIntent();
				Bundle extras = intent.getExtras();
				// The widget id is read only after the UI is built. If there are no extras or the
				// id is invalid, the activity finishes with the cancelled result.
				if (extras != null) {
					widgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
				}
				if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
					finish();
				} else {
					// Preselects the fuel already saved for this widget id, or the diesel default
					// on first configuration.
					selectFuel(fuelSpinner, getFuel(this, widgetId));
				}
			}
		}
	}

}
