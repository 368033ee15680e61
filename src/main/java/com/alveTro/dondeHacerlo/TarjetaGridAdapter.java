/*
 * Gives a grid one view per card in the list it is handed, held by reference rather than copied. A
 * view is inflated from tarjeta_gallery_item only when none is recycled, and its image view is
 * then set to that card's pic through AQuery.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

/**
 * Shows each card's pic, loaded with AQuery as GalleryAdapter does.
 */
public class TarjetaGridAdapter extends BaseAdapter {
	private ArrayList<Tarjeta> tarjetas;
	private LayoutInflater layoutInflater;

	TarjetaGridAdapter(Context c, ArrayList<Tarjeta> tarjetas) {
		layoutInflater = LayoutInflater.from(c);
		this.tarjetas = tarjetas;
	}

	public int getCount() {
		return tarjetas.size();
	}

	public Object getItem(int position) {
		return tarjetas.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tarjeta_gallery_item, null);
		}
		// Binding happens on every call, so a recycled view never keeps the last card's image.
		new AQuery(convertView).id(R.id.image).image(tarjetas.get(position).pic, false, false);
		return convertView;
	}
}
