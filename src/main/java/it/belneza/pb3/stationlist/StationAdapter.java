/*
 * Lists Stazione records with name, address, city and logo, and reuses row views through a
 * StationViewHolder stored as each view's tag.
 */
package it.belneza.pb3.stationlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.belneza.pb3.b.ImageLoaderHelper;
import it.belneza.pb3.data.Stazione;
import it.belneza.pb3.data.localizedItem;
import it.belneza.widgets.R;

public class StationAdapter extends ArrayAdapter<localizedItem> {

	public StationAdapter(Context context, int resource) {
		super(context, resource);
	}

	/**
	 * Returns 0 for Stazione items and 1 for any other localizedItem, which fits the two types
	 * reported by getViewTypeCount.
	 */
	public int getItemViewType(int position) {
		return getItem(position).getClass() == Stazione.class
				? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		StationViewHolder holder;
		// Every item is cast to Stazione, so items of any other class would fail here.
		Stazione st = (Stazione)getItem(position);
		// A recycled view without a holder tag is replaced by a newly inflated row, so a holder is
		// always present below.
		if (view == null || !(view.getTag() instanceof StationViewHolder)) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.list_item_closed_station,
					parent, false);
			holder = new StationViewHolder();
			holder.address = (TextView) view.findViewById(R.id.nome);
			holder.city = (TextView) view.findViewById(R.id.citta);
			holder.logo = (ImageView) view.findViewById(R.id.logo);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (StationViewHolder) view.getTag();
		}
		// A null item leaves the row's current contents as they are.
		if (st != null) {
			holder.name.setText(st.name);
			holder.address.setText(st.address);
			holder.city.setText(st.city_name);
			ImageLoaderHelper.getInstance(
					getContext()).loadBigLogo(st.co, holder.logo);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
