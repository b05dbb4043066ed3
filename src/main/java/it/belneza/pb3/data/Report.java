/*
 * Models one fuel price report for a station: fuel, service type, price, date string and a
 * certified flag. Reports map to the provider's reports table through Columns, ContentValues and
 * the Cursor constructor, and can also be read from a Parcel. retrieveReports loads one station's
 * reports for one fuel, sorted by date. The date is parsed lazily with date4j into a millisecond
 * cache that hours, days and the Italian relative-time label share. compareTo, the static compare
 * and the two isBetterThan overloads rank reports to pick the preferred one.
 */
package it.belneza.pb3.data;

import hirondelle.date4j.DateTime;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import it.belneza.widgets.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Report implements Comparable<Report> {

    public static final String TABLE_NAME = "reports";
    public static final String TABLE_NAME_MY = "myreports";
    public static final String AUTHORITY = ".dataprovider";

    /**
     * Built on first request and cached, one URI per table.
     */
    private static Uri CONTENT_URI;
    private static Uri CONTENT_URI_MY;

    public int _id;
    public int stationID;
    public String date;
    public TipoServizio service = TipoServizio.SERVITO;
    public TipoBenzina fuel = TipoBenzina.Benzina;
    public double price;
    public byte certified;
    public boolean updatedbyme;
    /**
     * Milliseconds for date in the default time zone; 0 means not yet parsed.
     */
    private long dateCache;

    public static class Columns implements BaseColumns {
        private Columns() {}

        public static final String STATIONID = "stationID";

        public static final String FUEL = "fuel";
        public static final String DATE = "date";
        public static final String SERVICE = "service";
        public static final String PRICE = "price";
        public static final String CERTIFIED = "certified";

        /**
         * The Cursor constructor reads by position, so this order must stay _ID, stationID, fuel,
         * date, service, price, certified.
         */
        public static final String[] projection = { Columns._ID, Columns.STATIONID, FUEL, DATE, SERVICE, PRICE, CERTIFIED } ;
    }

    public Report( Cursor c ) {
        _id = c.getInt(0);
        stationID = c.getInt( 1 );
        fuel =  TipoBenzina.FromChar( c.getString( 2 ));
        date = c.getString( 3 );
        service = TipoServizio.FromString( c.getString( 4 ));
        price = c.getDouble( 5 );
        // Read as a short and narrowed to a byte, so only values from -128 to 127 survive
        // unchanged.
        certified = (byte)c.getShort( 6 );
    }

   /**
    * Reads in a fixed order that must match the writer. _id is not in the Parcel and stays 0.
    */
   public Report( Parcel in ) {
        stationID = in.readInt();
        fuel = TipoBenzina.FromChar( in.readString() );
        date = in.readString();
        service = TipoServizio.FromString( in.readString() );
        price = in.readDouble();
        certified = in.readByte();
    }

    public Report( int id ) {
        stationID = id;
    }

    public Report( int id, TipoBenzina f, double p, TipoServizio s, String d ) {
        stationID = id;
        fuel = f;
        date = d;
        service = s;
        price = p;
    }

    public Report( int id, TipoBenzina f, TipoServizio s ) {
        stationID = id;
        fuel = f;
        service = s;
    }

    /**
     * Two reports are the same type when both fuel and service match; price and date are ignored.
     */
    public boolean sametype( Report r ){
        return fuel == r.fuel && service == r.service;
    }

    public static Uri getContentUri( Context ctx )
	{
		if (CONTENT_URI == null)
			CONTENT_URI = Uri.parse("content://" + ctx.getString( R.string.package_name) + AUTHORITY +
                    "/" + TABLE_NAME);
		return CONTENT_URI;
	}

    public static Uri getContentUriMy( Context ctx )
    {
        if (CONTENT_URI_MY == null)
            CONTENT_URI_MY = Uri.parse("content://" + ctx.getString( R.string.package_name ) + AUTHORITY +
                    "/" + TABLE_NAME_MY);
        return CONTENT_URI_MY;
    }

    /**
     * _id is added only when positive, so a new report (0) leaves the key for the database to
     * assign.
     */
    public ContentValues getContentValues()
	{
    	final ContentValues values = new ContentValues();
        if (_id > 0)
            values.put(Columns._ID, _id);
		values.put( Columns.STATIONID, stationID );
		values.put( Columns.FUEL, fuel.charId());
		values.put( Columns.DATE, date );
		values.put( Columns.SERVICE, service.toString() );
		values.put( Columns.PRICE, price );
        values.put( Columns.CERTIFIED, certified );
		return values;
	}
    
    /**
     * Returns the station's reports for fuel f, oldest first. The list is empty when nothing
     * matches, and null when any exception occurs, including a null cursor.
     */
    public static List<Report> retrieveReports( Context ctx, int stationID, TipoBenzina f ) {

    	List<Report> reports = new ArrayList<Report>();

        Cursor c = null;
    	try {
    		// The station ID is appended as the last URI segment, e.g. .../reports/42.
    		final Uri reportUri = ContentUris.withAppendedId( getContentUri( ctx ), stationID );

    		// Filters on the fuel's one-letter code and sorts by the date text, so the date format
    		// must sort lexically in time order.
    		c = ctx.getContentResolver().query(
					reportUri,
                    Columns.projection,
					"fuel=?",
					new String[] { f.charId() },
                    "date");

			if ( c.moveToFirst() ) {

                do {
                    Report report = new Report( c );
                    reports.add( report );
                } while ( c.moveToNext() );
			}

            c.close();

    	} catch (Exception e) {
    		return null;
        } finally {
            // Closes the cursor if the early return or an exception skipped the close above.
            if ( null != c )
                if (!c.isClosed())
                    c.close();
        }

    	return reports;
    }

    /**
     * Null-safe ordering: nulls sort after every report, and two nulls are equal.
     */
    static int compare(Report o1, Report o2) {
        return (o1 == null) ? ( (o2 == null) ? 0 : 1 ) : ( (o2 == null) ? -1 : o1.compareTo(o2) );
    }

    private void updateDateCache() {
        if( dateCache == 0 ) {
            DateTime t = new DateTime( date );
            dateCache = t.getMilliseconds( TimeZone.getDefault() );
        }
    }

    /**
     * Milliseconds between now and the report date; negative if the date is in the future.
     */
    public long GetElapesedMillis() {
        updateDateCache();
        long now = System.currentTimeMillis();
        long elapsed = now - dateCache;
        return elapsed;
    }

    /**
     * Whole hours since the date, truncated, e.g. 5,400,000 ms elapsed gives 1.
     */
    public int hours() {
        updateDateCache();
        return (int) ( ( DateTime.now( TimeZone.getDefault() ).getMilliseconds( TimeZone.getDefault() ) - dateCache ) / 3600000L );
    }

    public int days() {
        updateDateCache();
        return (int) ( ( DateTime.now( TimeZone.getDefault() ).getMilliseconds( TimeZone.getDefault() ) - dateCache ) / 86400000L );
    }

    /**
     * Example traces: 0 hours gives the under-an-hour text, and 24 gives "24 ore fa". 30 hours
     * gives days = 1, so "1 gg fa". 800 hours gives days = 33, so the "oltre 30 gg fa" text.
     */
    public CharSequence getRelativeTimeSpanAgo() {
        String relativeTime;
        int hours = hours();
        if ( hours < 1 ) {
            relativeTime = "meno di 1 ora fa";
        } else if ( hours == 1) {
            relativeTime = "1 ora fa";
        } else if ( hours <= 24 ) {
            relativeTime = String.format( Locale.getDefault(), "%d ore fa", hours );
        } else {
            int days = hours / 24;
            if ( days <= 1 ) relativeTime = "1 gg fa";
            else if ( days > 30 ) relativeTime = "oltre 30 gg fa";
            else relativeTime = String.format( Locale.getDefault(), "%d gg fa", days );
        }
        return relativeTime;
    }

    /**
     * The date is compared first only when either stationID is 0; otherwise only price decides. On
     * equal price, a stationID of 0 sorts first: (0, 1.80) precedes (5, 1.80).
     */
    @Override
    public int compareTo( Report r2 ) {
        Report r1 = this;
        // prima applica il discriminante dale date se ce ne sono zero o entrambe
        if ( r1.stationID == 0 || r2.stationID == 0 ) {
            int daterel = r1.date.compareTo( r2.date );
            if ( daterel != 0 ) return daterel;
        }
        // le due date sono uguali, inclusi zero e zero, poi confronta i prezzi
        int pricerel = Double.compare( r1.price, r2.price );

        // ora i prezzi sono uguali, o zero o non zero
        if ( pricerel == 0 ) {
            if ( r1.stationID == 0 )
                return ( r2.stationID == 0 ) ? 0 : -1;
            if ( r2.stationID == 0 ) return 1;
        }

        return pricerel;
    }

    /**
     * When the station is open, a daily service beats a nightly one. When it is closed, nightly
     * beats daily. Otherwise, or with IGNORE, the report that orders first under compare wins, so
     * a null r2 loses.
     */
    public boolean isBetterThan(Report r2, OpeningPeriod isopen){

        // day reports <=> night reports
        switch ( isopen ) {
            case ISOPEN:
                if ( r2.service.Daily() && this.service.Nightly() ) return false;
                if ( r2.service.Nightly() && this.service.Daily() ) return true;
                // null or same group
                break;
            case ISCLOSED:
                if ( r2.service.Nightly() && this.service.Daily() ) return false;
                if ( r2.service.Daily() && this.service.Nightly() ) return true;
                // null or same group
                break;
            case IGNORE:
                // ignora
                break;
        }

        int order = Report.compare(this, r2);
        return ( order < 0 );
    }

    /**
     * An exact service match wins. Otherwise the result depends only on whether this report's
     * service shares t's group.
     */
    public boolean isBetterThan( Report r2, TipoServizio t ) {

        if ( this.service == t ) return true;
        // Reached only when this report is not an exact match, so an exact match in r2 wins.
        // Otherwise self-open and self-closed count as one group, and attended and unknown as the
        // other.
        if ( r2.service == t ) return false;

        return ( this.service.isSimilar( t ) );
    }
}
