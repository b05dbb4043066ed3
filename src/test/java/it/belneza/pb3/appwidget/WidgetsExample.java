/*
 * A runnable walk-through rather than a set of assertions. It starts a local price API and
 * installs the main app, then places the mean widget and then the favourite widget, each through
 * its configure activity. After each step it prints the visible views as a tree, and after each
 * service run it saves a PNG. The main app version, stations and reports files, fuels, station id
 * and removal come from system properties; all options fall back to the files and values shown. If
 * favourite set-up shows a dialog, or the station is not offered, that is printed and no service
 * runs for it. NATIVE graphics mode is needed so drawing yields real pixels.
 */
package it.belneza.pb3.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import it.belneza.pb3.data.Stazione;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.json.Host;
import it.belneza.widgets.R;
import stubs.PriceApiServer;

/**
 * The start: does a home screen's part for both widgets and prints what they draw. Options, as
 * -Dname=value: reports, stations, mainAppVersion (0: not installed), meanFuel, favouriteFuel,
 * favourite (a station id) and remove (true removes both widgets at the end).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsExample {

	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	@Test
	public void placeBothWidgets() throws Exception {
		// start(0) takes any free port and returns it, so the URL below is built from the port
		// actually bound.
		PriceApiServer api = new PriceApiServer(new File(System.getProperty("reports", Host.REPORTS.getPath())));
		// Only a system property is set here, unlike Host.startPriceApi, which assigns the
		// loader's base URL directly.
		System.setProperty("pb3.api.url", "http://127.0.0.1:" + api.start(0) + "/");
		try {
			// A non-numeric value throws NumberFormatException. A version of 0 installs nothing,
			// so favourite set-up takes the missing-app dialog path.
			Host.installMainApp(Integer.parseInt(System.getProperty("mainAppVersion", "331")),
					new File(System.getProperty("stations", Host.STATIONS.getPath())));
			// FromString is case-sensitive and falls back to Benzina, so -DmeanFuel=Diesel yields
			// Benzina; values must be lower case.
			int mean = placeMeanWidget(TipoBenzina.FromString(System.getProperty("meanFuel", "benzina")));
			int favourite = placeFavouriteWidget(TipoBenzina.FromString(System.getProperty("favouriteFuel", "diesel")),
					Integer.parseInt(System.getProperty("favourite", "1001")));
			if (Boolean.parseBoolean(System.getProperty("remove", "false"))) {
				new PB3MeanWidget().onReceive(app, deleted(mean));
				new PB3FavouriteWidget().onReceive(app, deleted(favourite));
				System.out.println("== both widgets removed; the analytics stand-in logged:");
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
					System.out.println("  " + item.msg);
			}
		} finally {
			api.stop();
		}
	}

	/**
	 * Placement's onUpdate request is not cleared here, so runRequestedServices handles it along
	 * with the add button's request, both for the same id.
	 */
	int placeMeanWidget(TipoBenzina fuel) throws Exception {
		int id = shadowOf(manager).createWidget(PB3MeanWidget.class, R.layout.pb3_mean_widget);
		show("mean widget placed (onUpdate ran)", id);
		PB3MeanWidgetConfigureActivity activity = Robolectric.buildActivity(PB3MeanWidgetConfigureActivity.class,
				setUpIntent(PB3MeanWidgetConfigureActivity.class, id)).setup().get();
		PB3MeanWidgetConfigureActivity.selectFuel(activity.fuelSpinner, fuel);
		activity.findViewById(R.id.add_button).performClick();
		show("mean widget set up for " + activity.fuelSpinner.getSelectedItem(), id);
		Host.runRequestedServices();
		show("mean widget after the service ran", id);
		savePng("mean-widget", id);
		return id;
	}

	int placeFavouriteWidget(TipoBenzina fuel, int stationId) throws Exception {
		int id = shadowOf(manager).createWidget(PB3FavouriteWidget.class, R.layout.pb3_station_widget);
		show("favourite widget placed (onUpdate ran)", id);
		// Unlike the mean widget, the request made on placement is dropped, so only the one from
		// the add button runs.
		shadowOf(app).clearStartedServices();
		PB3FavouriteWidgetConfigureActivity activity = Robolectric.buildActivity(PB3FavouriteWidgetConfigureActivity.class,
				setUpIntent(PB3FavouriteWidgetConfigureActivity.class, id)).setup().get();
		// A dialog means set-up stopped early (main app missing, old, or with no favourites). Its
		// button is pressed and its target printed, and the widget stays unconfigured.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("== favourite set-up shows a dialog: " + shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			// A store-page start carries a data URI, while launching the main app carries only a
			// component; this prints whichever is set.
			System.out.println("  its button starts: " + (started.getData() != null ? started.getDataString() : started.getComponent()));
			return id;
		}
		// Prints every offered favourite and clicks the one whose id matches; with no match
		// nothing is picked.
		for (int i = 0; i < activity.favouritesList.getCount(); i++) {
			Stazione s = (Stazione) activity.favouritesList.getItemAtPosition(i);
			System.out.println("  favourite " + s.id + ": " + s.name + ", " + s.AddressAndCity());
			if (s.id == stationId)
				activity.favouritesList.performItemClick(activity.favouritesList.getChildAt(i), i, i);
		}
		PB3FavouriteWidgetConfigureActivity.selectFuel(activity.fuelSpinner, fuel);
		activity.findViewById(R.id.add_button).performClick();
		// An unpicked station makes add show choose_a_favourite and keep the activity open instead
		// of finishing.
		if (!activity.isFinishing()) {
			System.out.println("== favourite " + stationId + " is not in the list: "
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return id;
		}
		show("favourite widget set up for station " + stationId + ", " + activity.fuelSpinner.getSelectedItem(), id);
		Host.runRequestedServices();
		show("favourite widget after the service ran", id);
		savePng("favourite-widget", id);
		return id;
	}

	Intent setUpIntent(Class<?> activity, int id) {
		return new Intent(app, activity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	static Intent deleted(int id) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}


	void show(String step, int id) {
		System.out.println("== " + step);
		print(shadowOf(manager).getViewFor(id), "  ");
	}

	/**
	 * Walks the tree depth-first and skips GONE views with all their children. TextViews are
	 * printed only when they have text, and an empty one prints nothing because it is not a
	 * ViewGroup. Views with no id are named "row".
	 */
	void print(View view, String indent) {
		if (view.getVisibility() == View.GONE)
			return;
		String name = view.getId() == View.NO_ID ? "row" : app.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			Drawable arrow = ((TextView) view).getCompoundDrawables()[0];
			System.out.println(indent + name + ": " + ((TextView) view).getText() + (arrow == null ? "" : " [" + drawableName(arrow) + "]"));
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + name + ": [" + drawableName(((ImageView) view).getDrawable()) + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	/**
	 * Resource-created drawables print their entry name. Other bitmaps print as "bitmap WxH",
	 * which is how the station logo shows, and anything else prints as "image".
	 */
	String drawableName(Drawable drawable) {
		int res = shadowOf(drawable).getCreatedFromResId();
		if (res > 0)
			return app.getResources().getResourceEntryName(res);
		return drawable instanceof BitmapDrawable ? "bitmap " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() : "image";
	}

	void savePng(String name, int id) throws Exception {
		View view = shadowOf(manager).getViewFor(id);
		// The width is fixed at 720 px and the height unspecified, so the view takes its natural
		// height for that width. Layout must follow measure before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap throws if the measured height is 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// This writes under target/ relative to the working directory; FileOutputStream fails if
		// that directory does not exist.
		File file = new File("target/" + name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
