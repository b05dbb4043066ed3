/*
 * Configuration screen for a PB3MeanWidget: it reads the widget id from the launching intent,
 * fills a spinner with four fuel types and preselects the one stored for that widget. The choice
 * lives in a private shared-preferences file under a key built from the widget id, read and
 * written through the static load, save and remove methods. Confirming is handled by
 * MeanConfirmListener, which reads the fuelSpinner and widgetId fields directly.
 */
package it.belneza.pb3.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import it.belneza.pb3.data.FuelSpinnerData;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.widgets.R;

public class PB3MeanWidgetConfigureActivity extends Activity {
    
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no id, in which case onCreate finishes at
	 * once.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	protected int selectedPosition = -1;

	Spinner fuelSpinner;
	View.OnClickListener addButtonListener = new MeanConfirmListener(this);
    
	static TipoBenzina loadFuelType(Context context, int appWidgetId) {
		
		SharedPreferences prefs = context.getSharedPreferences("it.belneza.pb3.PB3MeansWidget", Context.MODE_PRIVATE);
        // Without a stored entry the default is diesel; for widget 7 the key is widget_fuel_7.
        String fuelValue = prefs.getString("widget_fuel_" + appWidgetId, "diesel");
        return TipoBenzina.FromString(fuelValue);        
	}

	static void saveFuelType(Context context, int appWidgetId, TipoBenzina fuelType) {
		
		Editor editor = context.getSharedPreferences("it.belneza.pb3.PB3MeansWidget", Context.MODE_PRIVATE).edit();
		// commit writes synchronously, so the value is stored before the confirm listener requests
		// the update.
		editor.putString("widget_fuel_" + appWidgetId, fuelType.toString());
		editor.commit();    	
	}

	/**
	 * Item order fixes spinner positions, but selectFuel searches by value, so reordering is
	 * harmless.
	 */
	private void fillFuelSpinner(Spinner fuelSpinner) {
		
		ArrayAdapter<FuelSpinnerData> adapter = new ArrayAdapter<FuelSpinnerData>(this, android.R.layout.simple_spinner_item);
		adapter.add(new FuelSpinnerData(getString(R.string.fuel_diesel), TipoBenzina.Diesel));
		adapter.add(new FuelSpinnerData(getString(R.string.fuel_benzina), TipoBenzina.Benzina));
		adapter.add(new FuelSpinnerData(getString(R.string.fuel_gpl), TipoBenzina.GPL));
		adapter.add(new FuelSpinnerData(getString(R.string.fuel_metano), TipoBenzina.Metano));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fuelSpinner.setAdapter(adapter);		
	}
	
	/**
	 * The first matching item wins; if none holds the given fuel, the current selection is left
	 * unchanged.
	 */
	public static void selectFuel(Spinner spinner, TipoBenzina fuel) {
		
		SpinnerAdapter adapter = spinner.getAdapter();
		for(int i = 0; i < adapter.getCount(); i++) {
			if (((FuelSpinnerData)adapter.getItem(i)).getValue() == fuel) {
				spinner.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * After removal, loadFuelType falls back to diesel for this widget id.
	 */
	static void removeFuelType(Context context, int appWidgetId) {
		
		Editor editor = context.getSharedPreferences("it.belneza.pb3.PB3MeansWidget", Context.MODE_PRIVATE).edit();
		editor.remove("widget_fuel_" + appWidgetId);
		editor.commit();    	
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);

		com.thirdparty.sdk.SdkInitializer.init(this);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Set the view layout resource to use.
		setContentView(R.layout.pb3_widget_means_configure);
		fuelSpinner = (Spinner)findViewById(R.id.appwidget_fuel);
		fillFuelSpinner(fuelSpinner);
		findViewById(R.id.add_button).setOnClickListener(addButtonListener);

		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The RESULT_CANCELED set earlier stays in place, so the host abandons placement.
			finish();
		} else {
			TipoBenzina fuel = loadFuelType(PB3MeanWidgetConfigureActivity.this, widgetId);
			selectFuel(fuelSpinner, fuel);
		}  		
	}

}
