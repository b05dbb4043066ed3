/*
 * Models one fuel station as a plain record that can be built from a content-provider cursor or a
 * Parcel and turned back into ContentValues for storage. The static helpers build the provider URI
 * and load stations: retrieveRecord fills one station, then attaches its reports and favourite
 * flag, while retrieveFavouriteStations loads only the stored favourites. FindBestPrice picks a
 * report and caches it in bestPrice, and the price comparators read that cached report together
 * with the cached state from Stato, so FindBestPrice must run on every station before a price
 * sort. The other methods derive display strings, URLs and yes/no answers from the fuel flags, the
 * services letters and the tags text.
 */
package it.belneza.pb3.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.belneza.pb3.b.ReportUtils;
import it.belneza.widgets.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Stazione extends localizedItem {
	/**
	 * Orders stations by state, then by cached best report, then by distance from loc when loc is
	 * given. Stations without a best report sort after those with one, and two without one compare
	 * equal.
	 */
	static class ByBestReportComparator implements Comparator<Stazione> {
		private final Location loc;

		ByBestReportComparator(Location loc) {
			this.loc = loc;
		}

		@Override
		public int compare(Stazione lhs, Stazione rhs) {
			if (lhs.id == rhs.id)
				return 0;

			// Enum compareTo uses declaration order, so open stations come first and striking or
			// temporarily closed ones come last.
			if (lhs.Stato() != rhs.Stato())
				return lhs.Stato().compareTo(rhs.Stato());

			Report d1 = lhs.GetBestPrice();
			Report d2 = rhs.GetBestPrice();

			if (d1 == null)
				return (d2 == null) ? 0 : 1;
			if (d2 == null)
				return -1;

			int ret = d1.compareTo(d2);

			// The distance tie-break runs only when the reports compare equal and a location was
			// supplied; with a null loc, equal reports stay tied.
			if (ret == 0 && loc != null)
				ret = Float.valueOf(lhs.distanceFrom(loc)).compareTo(Float.valueOf(rhs.distanceFrom(loc)));
			return ret;
		}

	}

	/**
	 * Same as the best-report ordering but with favourites first and no distance tie-break.
	 */
	static class FavouriteBestReportComparator implements Comparator<Stazione> {
		public FavouriteBestReportComparator() {
		}

		@Override
		public int compare(Stazione lhs, Stazione rhs) {
			if (lhs.id == rhs.id)
				return 0;

			// A favourite always beats a non-favourite, before state or price are looked at.
			if (lhs.isFavourite && !rhs.isFavourite)
				return -1;
			if (!lhs.isFavourite && rhs.isFavourite)
				return 1;

			if (lhs.Stato() != rhs.Stato())
				return lhs.Stato().compareTo(rhs.Stato());

			Report d1 = lhs.GetBestPrice();
			Report d2 = rhs.GetBestPrice();

			if (d1 == null)
				return (d2 == null) ? 0 : 1;
			if (d2 == null)
				return -1;

			return d1.compareTo(d2);
		}

	}

	/**
	 * Sorts by company code (case-sensitive) and, within the same company, by name ignoring case;
	 * unlike the other comparators it does not short-circuit on equal ids.
	 */
	static class NameComparator implements Comparator<Stazione> {

		@Override
		public int compare(Stazione lhs, Stazione rhs) {
			if (lhs.co.equals(rhs.co))
				return (lhs.name.compareToIgnoreCase(rhs.name));
			else
				return (lhs.co.compareTo(rhs.co));
		}

	}

	public static class Columns implements BaseColumns {
		private Columns() {
		}

		public static final String STATIONID = "stationID";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String COMPANY = "company";
		public static final String NAME = "name";
		public static final String ADDRESS = "address";
		public static final String CITY_NAME = "city_name";
		public static final String HAS_B = "has_b";
		public static final String HAS_C = "has_c";
		public static final String HAS_D = "has_d";
		public static final String HAS_E = "has_e";
		public static final String HAS_G = "has_g";
		public static final String HAS_M = "has_m";
		public static final String TYPE = "type";
		public static final String PHONE = "phone";
		public static final String DISTRICT = "district";
		public static final String ZIP = "zip";
		public static final String PHOTOS = "photos";
		public static final String SERVICES = "services";
		public static final String ORARI = "orari";
		public static final String SV_LAT = "sv_lat";
		public static final String SV_LON = "sv_lon";
		public static final String SV_YAW = "sv_yaw";
		public static final String SV_PITCH = "sv_pitch";
		public static final String SV_ZOOM = "sv_zoom";
		public static final String STATUS = "status";
		public static final String ONSTRIKE = "onstrike";
		public static final String TAGS = "tags";
		public static final String FAVORITES = "favorites";
		public static final String VOTE = "vote";
		public static final String VOTE_COUNT = "vote_count";
		public static final String COMPANY_NAME = "company_name";
		public static final String UPDATED = "last_updated";

		/**
		 * Column order here is the order the cursor constructor reads by index, so adding,
		 * removing or moving a column means changing that constructor in step. Each name is
		 * qualified with the table name so the projection stays valid in joined queries.
		 */
		public static final String[] projection = new String[] { TABLE_NAME + "." + Columns.STATIONID,
				TABLE_NAME + "." + LATITUDE, TABLE_NAME + "." + LONGITUDE, TABLE_NAME + "." + COMPANY,
				TABLE_NAME + "." + NAME, TABLE_NAME + "." + ADDRESS, TABLE_NAME + "." + CITY_NAME,
				TABLE_NAME + "." + HAS_B, TABLE_NAME + "." + HAS_C, TABLE_NAME + "." + HAS_D, TABLE_NAME + "." + HAS_E,
				TABLE_NAME + "." + HAS_G, TABLE_NAME + "." + HAS_M, TABLE_NAME + "." + TYPE, TABLE_NAME + "." + PHONE,
				TABLE_NAME + "." + DISTRICT, TABLE_NAME + "." + ZIP, TABLE_NAME + "." + PHOTOS,
				TABLE_NAME + "." + SERVICES, TABLE_NAME + "." + ORARI, TABLE_NAME + "." + SV_LAT,
				TABLE_NAME + "." + SV_LON, TABLE_NAME + "." + SV_YAW, TABLE_NAME + "." + SV_PITCH,
				TABLE_NAME + "." + SV_ZOOM, TABLE_NAME + "." + STATUS, TABLE_NAME + "." + ONSTRIKE,
				TABLE_NAME + "." + TAGS, TABLE_NAME + "." + FAVORITES, TABLE_NAME + "." + VOTE,
				TABLE_NAME + "." + VOTE_COUNT, TABLE_NAME + "." + COMPANY_NAME, TABLE_NAME + "." + UPDATED };
	}

	public static final String AUTHORITY = ".dataprovider";
	private static Uri CONTENT_URI = null;
	public static final String TABLE_NAME = "stations";

	public static Comparator<Stazione> CompareByBestReport(Location loc) {
		return new ByBestReportComparator(loc);
	}

	public static Comparator<Stazione> CompareByBestReportFavouriteBest() {
		return new FavouriteBestReportComparator();
	}

	public static Comparator<Stazione> CompareByName() {
		return new NameComparator();
	}

	public static Uri getContentUri(Context c) {
		if (CONTENT_URI == null)
			CONTENT_URI = Uri.parse("content://" + c.getString(R.string.package_name) + AUTHORITY + "/" + TABLE_NAME);
		return CONTENT_URI;
	}

	public static String getImageUrl(int id, int offset) {
		return "http://www.stations.example/uploads/show.php?id=" + id + "&size=full&offset=" + offset;
	}

	/**
	 * Selects stations whose id appears in the favourites table through a subquery. A null or
	 * empty cursor yields an empty list, not null.
	 */
	public static List<Stazione> retrieveFavouriteStations(Context c) {
		List<Stazione> stations = new LinkedList<Stazione>();
		Cursor cursor = c.getContentResolver().query(getContentUri(c), Columns.projection,
				Columns.STATIONID + " IN (SELECT * FROM favourites)", null, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				stations.add(new Stazione(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();

		return stations;
	}

	/**
	 * Runs three queries in sequence: the station row by id, its reports, then its favourite
	 * entry. Returns null when the station row is missing or when any step throws, and the finally
	 * block closes whichever cursor is still open, including on the early returns.
	 */
	public static Stazione retrieveRecord(Context context, int id, String date) {
		Cursor cursor = null;

		try {
			// Recupero i dati sulla stazione
			Uri uri = ContentUris.withAppendedId(getContentUri(context), id);
			cursor = context.getContentResolver().query(uri, Columns.projection, null, null, null);
			if (cursor == null)
				return null;

			if (!cursor.moveToFirst()) {
				return null;
			}

			// The station cursor is closed here because the same variable is reused for the next
			// query.
			Stazione s = new Stazione(cursor);
			cursor.close();

			// Recupero i report
			uri = ContentUris.withAppendedId(Report.getContentUri(context), id);
			// With a date the reports are filtered by the SQL comparison date > ?, so only reports
			// strictly newer than that value are attached; with null, every report for the station
			// is attached.
			if( date != null ) {
				String selectionArgs[] = { date };
				cursor = context.getContentResolver().query(uri, Report.Columns.projection, "date > ?", selectionArgs, null);
			} else {
				cursor = context.getContentResolver().query(uri, Report.Columns.projection, null, null, null);
			}

			if (cursor.moveToFirst()) {
				do {
					s.addReport(new Report(cursor));
				} while (cursor.moveToNext());
			}

			cursor.close();

			// Recupero lo stato dei favoriti
			cursor = context.getContentResolver().query(Favourite.getContentUri(context), Favourite.Columns.projection,
					"stationID=" + id, null, null);

			// Any matching favourite row marks the station as favourite; the rows themselves are
			// not read.
			if (cursor.getCount() > 0)
				s.setFavourite(true);

			return s;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * Declaration order matters: the comparators sort by it, ordinals running from APERTO at 0 to
	 * TEMP_CHIUSO at 5.
	 */
	public enum StatoDistributore {
		APERTO, DEF_CHIUSO, IN_APERTURA, IN_COSTRUZIONE, SCIOPERO, TEMP_CHIUSO, ;
	}

	public String address = "";

	public String AddressAndCity() {
		return String.format("%s - %s", address, city_name);
	}

	public String city_name = "";

	public String co = "";

	public String co_name = "";

	/**
	 * Holds the first state computed by Stato and is never cleared, so later changes to status or
	 * strike do not change the result.
	 */
	private StatoDistributore StatoCache = null;

	/**
	 * Set only by FindBestPrice; stays null until then, which the comparators treat as having no
	 * price.
	 */
	Report bestPrice = null;

	public float vote;

	public int vote_count;
	public int favorites;
	public int photos;
	public int id;
	public boolean has_b;
	public boolean has_c;
	public boolean has_d;
	public boolean has_e;
	public boolean has_g;
	public boolean has_m;

	/**
	 * Not read from the cursor or the parcel; retrieveRecord sets it from the favourites table,
	 * otherwise it starts false.
	 */
	boolean isFavourite;

	public String last_update = "";
	public String highway = "";
	public String name = "";
	public String phone = "";
	public String provincia = "";
	public String services = "";
	public String opening_hours = "";
	public String status = "";
	public String sv_lat = "";
	public String sv_lng = "";
	public String sv_pitch = "";
	public String sv_yaw = "";
	public String sv_zoom = "";
	public String tags = "";
	public String zip = "";
	public int strike;

	/**
	 * Filled by addReport; getReports hands out this same list, so changes through it affect the
	 * station.
	 */
	List<Report> reports = new ArrayList<Report>();

	public Stazione() {
	}

	/**
	 * Reads columns by position, so the cursor must come from a query using Columns.projection in
	 * its exact order. The TYPE column lands in highway and DISTRICT in provincia.
	 */
	public Stazione(Cursor cursor) {
		int i = 0;
		id = cursor.getInt(i++);
		lat = cursor.getDouble(i++);
		lng = cursor.getDouble(i++);
		co = cursor.getString(i++);
		name = cursor.getString(i++);
		address = cursor.getString(i++);
		city_name = cursor.getString(i++);
		// Only a stored value of exactly 1 sets a fuel flag; any other value leaves it false.
		if (cursor.getShort(i++) == 1)
			has_b = true;
		if (cursor.getShort(i++) == 1)
			has_c = true;
		if (cursor.getShort(i++) == 1)
			has_d = true;
		if (cursor.getShort(i++) == 1)
			has_e = true;
		if (cursor.getShort(i++) == 1)
			has_g = true;
		if (cursor.getShort(i++) == 1)
			has_m = true;
		highway = cursor.getString(i++);
		phone = cursor.getString(i++);
		provincia = cursor.getString(i++);
		zip = cursor.getString(i++);
		photos = cursor.getShort(i++);
		services = cursor.getString(i++);
		opening_hours = cursor.getString(i++);
		sv_lat = cursor.getString(i++);
		sv_lng = cursor.getString(i++);
		sv_yaw = cursor.getString(i++);
		sv_pitch = cursor.getString(i++);
		sv_zoom = cursor.getString(i++);
		status = cursor.getString(i++);
		strike = cursor.getShort(i++);
		tags = cursor.getString(i++);
		favorites = cursor.getInt(i++);
		vote = cursor.getFloat(i++);
		vote_count = cursor.getInt(i++);
		co_name = cursor.getString(i++);
		last_update = cursor.getString(i++);
	}

	/**
	 * Reads must follow the same order and types used when the parcel was written. The favourite
	 * flag and the reports are not carried, so a copy starts not favourite with no reports.
	 */
	public Stazione(Parcel in) {
		id = in.readInt();
		lat = in.readDouble();
		lng = in.readDouble();
		co = in.readString();
		name = in.readString();
		address = in.readString();
		city_name = in.readString();
		has_b = (in.readByte() != 0);
		has_c = (in.readByte() != 0);
		has_d = (in.readByte() != 0);
		has_e = (in.readByte() != 0);
		has_g = (in.readByte() != 0);
		has_m = (in.readByte() != 0);
		highway = in.readString();
		phone = in.readString();
		provincia = in.readString();
		zip = in.readString();
		photos = in.readInt();
		services = in.readString();
		opening_hours = in.readString();
		sv_lat = in.readString();
		sv_lng = in.readString();
		sv_yaw = in.readString();
		sv_pitch = in.readString();
		sv_zoom = in.readString();
		status = in.readString();
		strike = in.readInt();
		tags = in.readString();
		favorites = in.readInt();
		vote = in.readFloat();
		vote_count = in.readInt();
		co_name = in.readString();
		last_update = in.readString();
	}

	/**
	 * Unknown characters are ignored, and flags are only ever set, never cleared.
	 */
	private void addfuel(char fuel) {
		switch (fuel) {
		case 'd':
			has_d = true;
			break;

		case 'b':
			has_b = true;
			break;

		case 'g':
			has_g = true;
			break;

		case 'm':
			has_m = true;
			break;

		case 'c':
			has_c = true;
			break;

		case 'e':
			has_e = true;
			break;

		default:
			break;
		}
	}

	/**
	 * Delegates the choice to ReportUtils and stores the result, including null, in bestPrice for
	 * GetBestPrice and the comparators.
	 */
	public Report FindBestPrice(TipoBenzina fuel, String service, String reportCutDate, OpeningPeriod orari) {
		return bestPrice = ReportUtils.bestReportForService(getReports(), fuel, service, reportCutDate, orari);
	}

	public Report GetBestPrice() {
		return bestPrice;
	}

	public Report GetLastPrice(TipoBenzina fuel) {
		return ReportUtils.latestReportForFuel(getReports(), fuel);
	}

	/**
	 * Checks only the raw code, so a null status gives false here while isOpen gives true through
	 * Stato.
	 */
	public boolean InAttivita() {
		return "AP".equals(status);
	}

	/**
	 * A null status counts as open; otherwise strike takes precedence over the status code, and
	 * unknown codes also count as open. Example: status TC with strike 1 gives SCIOPERO, not
	 * TEMP_CHIUSO.
	 */
	public StatoDistributore Stato() {
		if (StatoCache != null)
			return StatoCache;

		if (status == null)
			return StatoCache = StatoDistributore.APERTO;

		if (strike == 1)
			return StatoCache = StatoDistributore.SCIOPERO;

		if (status.equals("AP"))
			return StatoCache = StatoDistributore.APERTO;
		if (status.equals("TC"))
			return StatoCache = StatoDistributore.TEMP_CHIUSO;
		if (status.equals("DC"))
			return StatoCache = StatoDistributore.DEF_CHIUSO;
		if (status.equals("IA"))
			return StatoCache = StatoDistributore.IN_APERTURA;
		if (status.equals("IC"))
			return StatoCache = StatoDistributore.IN_COSTRUZIONE;
		return StatoCache = StatoDistributore.APERTO;
	}

	/**
	 * Order is Diesel, Benzina, GPL, Metano, DieselSpeciale, BenzinaSpeciale; a station with no
	 * flags gives an empty array.
	 */
	public TipoBenzina[] SupportedFuels() {
		LinkedList<TipoBenzina> l = new LinkedList<TipoBenzina>();

		if (has_d)
			l.add(TipoBenzina.Diesel);
		if (has_b)
			l.add(TipoBenzina.Benzina);
		if (has_g)
			l.add(TipoBenzina.GPL);
		if (has_m)
			l.add(TipoBenzina.Metano);
		if (has_e)
			l.add(TipoBenzina.DieselSpeciale);
		if (has_c)
			l.add(TipoBenzina.BenzinaSpeciale);

		return l.toArray(new TipoBenzina[l.size()]);

	}

	/**
	 * When both i and c are present, every i is removed: services "sic" becomes "sc". Otherwise
	 * the string is returned unchanged.
	 */
	public String UpdatableServices() {
		if (services.contains("i") && services.contains("c"))
			return services.replace("i", "");
		else
			return services;
	}

	public void addReport(Report r) {
		getReports().add(r);
	}

	/**
	 * Writes the same columns the cursor constructor reads, but omits the favourite flag, the
	 * reports and the cached state.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(Columns.STATIONID, id);
		values.put(Columns.LATITUDE, lat);
		values.put(Columns.LONGITUDE, lng);
		values.put(Columns.COMPANY, co);
		values.put(Columns.NAME, name);
		values.put(Columns.ADDRESS, address);
		values.put(Columns.CITY_NAME, city_name);
		values.put(Columns.HAS_B, has_b());
		values.put(Columns.HAS_C, has_c());
		values.put(Columns.HAS_D, has_d());
		values.put(Columns.HAS_E, has_e());
		values.put(Columns.HAS_G, has_g());
		values.put(Columns.HAS_M, has_m());
		values.put(Columns.TYPE, highway);
		values.put(Columns.PHONE, phone);
		values.put(Columns.DISTRICT, provincia);
		values.put(Columns.ZIP, zip);
		values.put(Columns.PHOTOS, photos);
		values.put(Columns.SERVICES, services);
		values.put(Columns.ORARI, opening_hours);
		values.put(Columns.SV_LAT, sv_lat);
		values.put(Columns.SV_LON, sv_lng);
		values.put(Columns.SV_YAW, sv_yaw);
		values.put(Columns.SV_PITCH, sv_pitch);
		values.put(Columns.SV_ZOOM, sv_zoom);
		values.put(Columns.STATUS, status);
		values.put(Columns.ONSTRIKE, strike);
		values.put(Columns.TAGS, tags);
		values.put(Columns.FAVORITES, favorites);
		values.put(Columns.VOTE, vote);
		values.put(Columns.VOTE_COUNT, vote_count);
		values.put(Columns.COMPANY_NAME, co_name);
		values.put(Columns.UPDATED, last_update);
		return values;
	}

	/**
	 * Holds only the station id, the single value needed for a favourites row.
	 */
	public ContentValues getFavouriteContentValues() {
		ContentValues values = new ContentValues();
		values.put("stationID", id);
		return values;
	}

	public String getImageUrl(int offset) {
		return getImageUrl(id, offset);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Report> getReports() {
		return reports;
	}

	private boolean has_b() {
		return has_b;
	}

	private boolean has_c() {
		return has_c;
	}

	private boolean has_d() {
		return has_d;
	}

	private boolean has_e() {
		return has_e;
	}

	private boolean has_g() {
		return has_g;
	}

	private boolean has_m() {
		return has_m;
	}

	/**
	 * Uses positional format indices: width and height (arguments 6 and 7) form the size, lat and
	 * lng the location, yaw the heading and pitch the pitch. Returns null unless hasSV finds all
	 * five Street View values non-empty.
	 */
	public String getSVUrl(int width, int height) {
		if (hasSV()) {
			return String
					.format(Locale.getDefault(),
							"http://maps.googleapis.com/maps/api/streetview?size=%6$dx%7$d&location=%1$s,%2$s&heading=%4$s&pitch=%5$s&sensor=false",
							sv_lat, sv_lng, sv_zoom, sv_yaw, sv_pitch, width, height);
		}

		return null;
	}

	public String getThumbUrl(int offset) {
		return "http://www.stations.example/uploads/show.php?id=" + id + "&size=th&offset=" + offset;
	}

	public boolean has(TipoBenzina fuel) {
		switch (fuel) {
		case Benzina:
			return has_b;

		case BenzinaSpeciale:
			return has_c;

		case Diesel:
			return has_d;

		case DieselSpeciale:
			return has_e;

		case GPL:
			return has_g;

		case Metano:
			return has_m;

		default:
			return false;
		}
	}

	/**
	 * True when the string from the service's Filter() appears anywhere in services.
	 */
	public boolean has(TipoServizio service) {
		return (services.indexOf(service.Filter()) != -1);
	}

	/**
	 * This and the other tag checks match a substring of the whole tags text, not separate tokens,
	 * and return false on a null or empty tags value.
	 */
	public boolean hasBar() {
		return !TextUtils.isEmpty(tags) && tags.contains("bar");
	}

	public boolean hasDKV() {
		return !TextUtils.isEmpty(tags) && tags.contains("dkv");
	}

	public boolean hasEuroShell() {
		return !TextUtils.isEmpty(tags) && tags.contains("euroshell");
	}

	public boolean hasGomme() {
		return !TextUtils.isEmpty(tags) && tags.contains("tires");
	}

	public boolean hasLavaggio() {
		return !TextUtils.isEmpty(tags) && tags.contains("carwash");
	}

	public boolean hasOlio() {
		return !TextUtils.isEmpty(tags) && tags.contains("mechanic");
	}

	public boolean hasRistorante() {
		return !TextUtils.isEmpty(tags) && tags.contains("restaurant");
	}

	public boolean hasSV() {
		return !TextUtils.isEmpty(sv_lat) && !TextUtils.isEmpty(sv_lng) && !TextUtils.isEmpty(sv_yaw)
				&& !TextUtils.isEmpty(sv_pitch) && !TextUtils.isEmpty(sv_zoom);
	}

	/**
	 * True if any of the nine tag words checked by the single-tag methods appears.
	 */
	public boolean hasServices() {
		return !TextUtils.isEmpty(tags) && (tags.contains("bar") || tags.contains("wifi") || tags.contains("uta")
				|| tags.contains("dkv") || tags.contains("euroshell") || tags.contains("tires")
				|| tags.contains("restaurant") || tags.contains("mechanic") || tags.contains("carwash"));
	}

	public boolean hasUTA() {
		return !TextUtils.isEmpty(tags) && tags.contains("uta");
	}

	public boolean hasWiFi() {
		return !TextUtils.isEmpty(tags) && tags.contains("wifi");
	}

	/**
	 * Besides the listed province codes, a name containing the exact lowercase words zona franca
	 * also counts.
	 */
	public boolean isAbroad() {
		return provincia.equals("AU") || provincia.equals("FN") || provincia.equals("HR") || provincia.equals("SL")
				|| provincia.equals("SM") || provincia.equals("SW") || name.contains("zona franca");
	}

	/**
	 * True as soon as one attached report has a non-zero certified value; false when there are no
	 * reports.
	 */
	public boolean isCertified() {
		for (Report r : getReports())
			if (r.certified != 0)
				return true;

		return false;
	}

	/**
	 * False only for provinces HR and SW; every other value, including the empty string, gives
	 * true.
	 */
	public boolean isEuro() {
		return !provincia.equals("HR") && !provincia.equals("SW");
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	/**
	 * True for any type value except O, M and the top-fuel marker checked by isTopFuel, so an
	 * empty type also counts as highway.
	 */
	public boolean isHighway() {
		return highway.compareTo("O") != 0 && highway.compareTo("M") != 0 && !highway.equals("topfuelweb.com");
	}

	public boolean isMarine() {
		return highway.equals("M");
	}

	public boolean isOpen() {
		return Stato() == StatoDistributore.APERTO;
	}

	public boolean isTopFuel() {
		return highway.equals("topfuelweb.com");
	}

	/**
	 * The referer is appended as given, without URL encoding, and only when non-null.
	 */
	public String pbURL(String referer) {
		StringBuilder url = new StringBuilder();
		url.append("http://www.stations.example/distributori/").append(id);
		if (referer != null)
			url.append("?ref=").append(referer);

		return url.toString();
	}

	/**
	 * Joins the toString of each served fuel with a comma and space, in the order B, BS, D, DS,
	 * Metano, GPL, which differs from SupportedFuels. With only has_b and has_g set, the result is
	 * the Benzina text, a comma, then the GPL text.
	 */
	public String servedFuelsString() {
		StringBuilder buf = new StringBuilder();
		if (has_b())
			buf.append(TipoBenzina.Benzina.toString()).append(", ");
		if (has_c())
			buf.append(TipoBenzina.BenzinaSpeciale.toString()).append(", ");
		if (has_d())
			buf.append(TipoBenzina.Diesel.toString()).append(", ");
		if (has_e())
			buf.append(TipoBenzina.DieselSpeciale.toString()).append(", ");
		if (has_m())
			buf.append(TipoBenzina.Metano.toString()).append(", ");
		if (has_g())
			buf.append(TipoBenzina.GPL.toString()).append(", ");

		// Removes the trailing separator; with no fuels the buffer is empty and the result is the
		// empty string.
		if (buf.length() > 2)
			buf.delete(buf.length() - 2, buf.length());

		return buf.toString();
	}

	/**
	 * Maps the letters s, a and c in services to localized labels, joined and trimmed like
	 * servedFuelsString.
	 */
	public String servicesListAsString(Resources res) {
		StringBuilder buf = new StringBuilder();

		if (services.contains("s"))
			buf.append(res.getString(R.string.service_cs)).append(", ");
		if (services.contains("a"))
			buf.append(res.getString(R.string.service_ss)).append(", ");
		if (services.contains("c"))
			buf.append(res.getString(R.string.service_notturno)).append(", ");

		if (buf.length() > 2)
			buf.delete(buf.length() - 2, buf.length());
		return buf.toString();
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	/**
	 * Each character is passed to addfuel, so "dbx" sets diesel and benzina and ignores x.
	 */
	public void setFuels(String f) {
		for (int i = 0; i < f.length(); i++)
			addfuel(f.charAt(i));

	}

	/**
	 * Flips only the in-memory flag and returns the new value; nothing is written to the
	 * favourites table here.
	 */
	public boolean switchFavourite() {
		setFavourite(!this.isFavourite);
		return isFavourite;
	}
}
