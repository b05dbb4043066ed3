/*
 * Maps one favourite station ID to and from the content provider's favourites table. Rows arrive
 * through the Cursor constructor, and getContentValues builds the values for writes. getContentUri
 * builds the table's URI once and caches it in a static field. CREATOR and the Parcel constructor
 * rebuild an instance from the single int in a Parcel.
 */
package it.belneza.pb3.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import it.belneza.widgets.R;

public class Favourite {

	/**
	 * Built on first getContentUri call and reused for the life of the process.
	 */
	private static Uri CONTENT_URI;
	public int stationID;
	public static final  String TABLE_NAME = "favourites";
	public static final String AUTHORITY = ".dataprovider";


    public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>()
    {
        @Override
        public Favourite createFromParcel( Parcel in )
        {
            return new Favourite( in );
        }


        @Override
        public Favourite[] newArray( int size )
        {
            return new Favourite[size];
        }
    };

	public static class Columns implements BaseColumns {
		private Columns() {}

		public static final String STATIONID = "stationID";

		public static final String[] projection = { Columns.STATIONID } ;
	}

    public Favourite( int id ) {
        stationID = id;
    }

    /**
     * Looks the column up by name, so the cursor's column order does not matter.
     */
    public Favourite( Cursor c ) {
        stationID = c.getInt( c.getColumnIndex( Columns.STATIONID ) );
    }

    public Favourite( Parcel in )
    {
        stationID = in.readInt();
    }


    public static Uri getContentUri( Context ctx )
	{
		if (CONTENT_URI == null)
			CONTENT_URI = Uri.parse("content://" + ctx.getString( R.string.package_name ) + AUTHORITY + "/" + TABLE_NAME);
		return CONTENT_URI;
	}

	public ContentValues getContentValues()
	{
    	final ContentValues values = new ContentValues();
		values.put( Columns.STATIONID, stationID );
		return values;
	}
}
