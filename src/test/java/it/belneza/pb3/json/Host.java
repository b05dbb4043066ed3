package it.belneza.pb3.json;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import it.belneza.pb3.services.PB3WidgetsService;
import stubs.MainAppProvider;
import stubs.PriceApiServer;

/**
 * The host's part, as Android and a home screen would do it: installs the main app stand-in, fills
 * its provider and starts the price API stand-in.
 */
public class Host {

	public static final String MAIN_APP = "org.vernazza.androidfuel";
	public static final File STATIONS = new File("stubs/data/stations.csv");
	public static final File REPORTS = new File("stubs/data/reports.csv");

	/** Installs the main app at the version code, with its launcher activity; 0 installs nothing. */
	public static void installMainApp(int versionCode, File stations) throws IOException {
		if (versionCode == 0)
			return;
		Context app = RuntimeEnvironment.getApplication();
		ActivityInfo launcher = new ActivityInfo();
		launcher.packageName = MAIN_APP;
		launcher.name = MAIN_APP + ".MainActivity";
		PackageInfo info = new PackageInfo();
		info.packageName = MAIN_APP;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = MAIN_APP;
		info.activities = new ActivityInfo[] { launcher };
		launcher.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo resolved = new ResolveInfo();
		resolved.activityInfo = launcher;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAIN_APP), resolved);
		Robolectric.setupContentProvider(MainAppProvider.class, MAIN_APP + ".dataprovider").fill(stations);
	}

	/** Runs the service requests that were started, as Android would. */
	public static void runRequestedServices() {
		Intent request;
		while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			Robolectric.buildIntentService(PB3WidgetsService.class, request).create().handleIntent();
	}

	/** Starts the price API stand-in on a free port and points the loader at it. */
	public static PriceApiServer startPriceApi(File reports) throws IOException {
		PriceApiServer server = new PriceApiServer(reports);
		PriceJsonLoader.BASE_URL = "http://127.0.0.1:" + server.start(0) + "/";
		return server;
	}
}
