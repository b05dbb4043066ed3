/*
 * Marker interface for table row types that can be written to a Parcel.
 */
package it.belneza.pb3.contentprovider;

import android.os.Parcelable;

public interface DbTable extends Parcelable {
}
