/*
 * Records the tapped row of the favourites list by marking its view selected and storing its
 * position in the activity's selectedIndex, which the confirm listener reads.
 */
package it.belneza.pb3.appwidget;

import android.view.View;
import android.widget.AdapterView;

class FavouriteItemClickListener implements AdapterView.OnItemClickListener {

	final PB3FavouriteWidgetConfigureActivity activity;
	
	FavouriteItemClickListener(PB3FavouriteWidgetConfigureActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		view.setSelected(true);
		activity.selectedIndex = position;
	}
}
