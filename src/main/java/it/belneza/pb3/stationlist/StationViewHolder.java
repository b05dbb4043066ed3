/*
 * Holds a station row's child views so that they are looked up only once.
 */
package it.belneza.pb3.stationlist;

import android.widget.ImageView;
import android.widget.TextView;

class StationViewHolder {
	TextView name;
	TextView address;
	TextView city;
	ImageView logo;
}
