/*
 * Base class for items located by latitude and longitude in degrees. It formats coordinates,
 * measures kilometres to a Location and sorts items by that distance. It also tests a bounding box
 * and converts to integer microdegrees.
 */
package it.belneza.pb3.data;

import android.location.Location;

import java.util.Comparator;
import java.util.Locale;

public abstract class localizedItem {
    public double lat,lng;

	public String Coordinate() {
		// Locale.US keeps the decimal point, so the comma only separates the two values.
		final String latlong = String.format(Locale.US, "%.6f,%.6f", this.lat, this.lng);
		return latlong;
	}

	/**
	 * Returns kilometres, or -1 when no location is given.
	 */
	public float distanceFrom( Location current ){
		if ( current == null )
			return -1;

		final float[] distance = new float[1];
		Location.distanceBetween( current.getLatitude(), current.getLongitude(), lat, lng, distance );
		return distance[0] / 1000;
	}

	/**
	 * Under 1 km, shows tens of metres, e.g. 0.437 km gives 43 and "430 m". Zero or -1 gives "-".
	 */
	public CharSequence distanceFromString( Location here )
	{
		final float distance = distanceFrom( here );
		if (distance > 0 && distance < 1)
			return String.format(Locale.getDefault(), "%d0 m", (int) (distance * 100.0f));
		return distance > 0 ? String.format(Locale.getDefault(), "%.01f km", distance) : "-";
	}

	public static Comparator<localizedItem> CompareByDistance( final Location here ){
		return new Comparator<localizedItem>() {
			public int compare( localizedItem a, localizedItem b ){
				return Float.compare( a.distanceFrom(here), b.distanceFrom(here) );
			}
		};
	}

	/**
	 * The cast truncates toward zero, e.g. 45.1234567 gives 45123456.
	 */
	public int LatitudeE6(){
		return (int)( lat * 1E6 );
	}

	public int LongitudeE6(){
		return (int)( lng * 1E6 );
	}

	/**
	 * All four bounds are inclusive.
	 */
	public boolean isIn( double slat, double nlat, double wlon, double elon ){
		return lat >= slat && lat <= nlat && lng >= wlon && lng <= elon; 
	}
}
