/*
 * Gives a grid one view per service in the list it is handed, held by reference rather than
 * copied. A view is inflated from services_gallery only when no recycled one is offered, and its
 * image view is always pointed at that service's pic through AQuery.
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
 * Shows each service's pic, loaded with AQuery as GalleryAdapter does.
 */
public class ServiceGridAdapter extends BaseAdapter {
	private ArrayList<Servicio> servicios;
	private LayoutInflater layoutInflater;

	ServiceGridAdapter(Context c, ArrayList<Servicio> servicios) {
		layoutInflater = LayoutInflater.from(c);
		this.servicios = servicios;
	}

	public int getCount() {
		return servicios.size();
	}

	public Object getItem(int position) {
		return servicios.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, so ids only stay stable while the list's order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.services_gallery, null);
		}
		// This runs for recycled views too, so a reused view shows the current service's pic and
		// not the previous one.
		new AQuery(convertView).id(R.id.image).image(servicios.get(position).pic, false, false);
		return convertView;
	}
}
