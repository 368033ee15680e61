/*
 * Adapts a list of Foto items for a gallery, loading each item's small image asynchronously with
 * AQuery into an inflated photo_gallery_item view. It also offers two blocking helpers that
 * download and decode the small or large image at a given position.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter{
	
	final int NumberOfItem = 18;
	ArrayList<Foto> fotos = new ArrayList<Foto>();
	private Context context;
	private LayoutInflater layoutInflater;
	private AQuery aq;
	
	/**
	 * Keeps the caller's list itself, not a copy, so getCount and getItem always read its current
	 * contents.
	 */
	GalleryAdapter(Context c, ArrayList<Foto> pics) {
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
	
	/**
	 * Downloads and decodes on the calling thread. It returns null when the position is out of
	 * range, the URL is bad, the request fails or the data is not a decodable image.
	 */
	public Bitmap getBigImageBitmap(int position) {
		 Bitmap bitmap = null;
		try{
			String url1 = fotos.get(position).bigPic;
			URL ulrn = new URL(url1);
			// The connection is held in the shared field con so the catch block can disconnect it.
			con = (HttpURLConnection) ulrn.openConnection();
			InputStream is = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			con.disconnect();
		}catch(Exception e){
			Log.e("cat","Exception at transforming URL into bitmap in getBigImageBitmap. Error is: " + e.getMessage());
			if (con != null)
				con.disconnect();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Works like getBigImageBitmap but fetches the smallPic URL.
	 */
	public Bitmap getSmallImageBitmap(int position) {
		 Bitmap bitmap = null;
		try{
			String url1 = fotos.get(position).smallPic;
			URL ulrn = new URL(url1);
			con = (HttpURLConnection) ulrn.openConnection();
			InputStream is = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			con.disconnect();
		}catch(Exception e){
			Log.e("cat","Exception at transforming URL into bitmap in getBigImageBitmap. Error is: " + e.getMessage());
			if (con != null)
				con.disconnect();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			// The inflated layout must contain R.id.image and R.id.progress.
			convertView = layoutInflater.inflate(R.layout.photo_gallery_item, null);
		} 
		// Load async the image
		
		AQuery subAq = new AQuery(convertView);		
		// The progress view shows while the URL loads, and AQuery's memory and file caching are
		// both turned off.
		AQuery imageAq = subAq.id(R.id.image).progress(R.id.progress);
		imageAq.image(fotos.get(position).smallPic, false, false);
		
		return convertView;

	}

}
