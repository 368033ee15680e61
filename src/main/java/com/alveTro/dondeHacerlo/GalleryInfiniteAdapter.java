/*
 * Adapts a list of Foto items for a gallery, inflating gallery_item views and loading each item's
 * small image asynchronously with AQuery.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GalleryInfiniteAdapter extends BaseAdapter{
	
	final int NumberOfItem = 18;
	ArrayList<Foto> fotos = new ArrayList<Foto>();
	private Context context;
	private LayoutInflater layoutInflater;
	private AQuery aq;
	
	/**
	 * Uses the caller's list directly, so getCount and getItem read it live.
	 */
	GalleryInfiniteAdapter(Context c, ArrayList<Foto> pics) {
		context = c;
		layoutInflater = LayoutInflater.from(context);
		fotos = pics;
	}

	public int getCount() {
		return fotos.size();
	}

	public Object getItem(int position) {
		return fotos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	HttpURLConnection con = null;
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they come. A fresh AQuery is bound to each view so that the
		// image and progress ids resolve inside it.
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			convertView = layoutInflater.inflate(R.layout.gallery_item, null);
		} 
		// Load async the image
		
		AQuery subAq = new AQuery(convertView);		
		AQuery imageAq = subAq.id(R.id.image).progress(R.id.progress);
		imageAq.image(fotos.get(position).smallPic, false, false);
		
		return convertView;
	}

}
