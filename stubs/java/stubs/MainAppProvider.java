// Stand-in for the content provider of the companion main app (org.vernazza.androidfuel): the
// tables stations, reports and favourites over SQLite, with the URIs stations, stations/<id>,
// reports, reports/<station id> and favourites. The host registers it under
// org.vernazza.androidfuel.dataprovider and fills it from a stations file with fill().
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import it.belneza.pb3.data.Stazione;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainAppProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE stations (stationID INTEGER PRIMARY KEY, latitude REAL, longitude REAL,"
						+ " company TEXT, name TEXT, address TEXT, city_name TEXT, has_b INTEGER, has_c INTEGER,"
						+ " has_d INTEGER, has_e INTEGER, has_g INTEGER, has_m INTEGER, type TEXT, phone TEXT,"
						+ " district TEXT, zip TEXT, photos INTEGER, services TEXT, orari TEXT, sv_lat TEXT,"
						+ " sv_lon TEXT, sv_yaw TEXT, sv_pitch TEXT, sv_zoom TEXT, status TEXT, onstrike INTEGER,"
						+ " tags TEXT, favorites INTEGER, vote REAL, vote_count INTEGER, company_name TEXT,"
						+ " last_updated TEXT)");
				db.execSQL("CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, stationID INTEGER,"
						+ " fuel TEXT, date TEXT, service TEXT, price REAL, certified INTEGER,"
						+ " UNIQUE (stationID, fuel, service, date) ON CONFLICT REPLACE)");
				db.execSQL("CREATE TABLE favourites (stationID INTEGER PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Reads stationID;latitude;longitude;company;name;address;city_name;fuels;status;favourite
	 * lines (fuels as the letters of Stazione.setFuels, favourite 1 or 0; # starts a comment).
	 */
	public void fill(File stationsFile) throws IOException {
		for (String line : Files.readAllLines(stationsFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.trim().split("\\s*;\\s*");
			Stazione station = new Stazione();
			station.id = Integer.parseInt(f[0]);
			station.lat = Double.parseDouble(f[1]);
			station.lng = Double.parseDouble(f[2]);
			station.co = f[3];
			station.name = f[4];
			station.address = f[5];
			station.city_name = f[6];
			station.setFuels(f[7]);
			station.status = f[8];
			SQLiteDatabase db = helper.getWritableDatabase();
			db.insert("stations", null, station.getContentValues());
			if ("1".equals(f[9]))
				db.insert("favourites", null, station.getFavouriteContentValues());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = selection;
		if (uri.getPathSegments().size() > 1) {
			// stations/<id> and reports/<station id> narrow the selection to one station.
			args.add(uri.getLastPathSegment());
			where = "stationID = ?" + (selection == null ? "" : " AND (" + selection + ")");
		}
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, where,
				args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
