/*
 * Supplies four fixed drawables to an adapter view, one ImageView per position. It also provides a
 * scale value that halves with each step of offset.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class TemplatesAdapter extends BaseAdapter {
 
	private Context mContext;

	private int[] drawables = {R.drawable.camu_futbol,R.drawable.camu_tenis, R.drawable.camu_pilates, R.drawable.camu_cocina};
	int mGalleryItemBackground;
	
	
	public TemplatesAdapter(Context c) {
		mContext = c;
	}
	
	public int getCount() {		
		return drawables.length;	
		}
	
	/**
	 * Returns the drawable resource id, boxed as an Integer.
	 */
	public Object getItem(int position) {
		return this.drawables[position];
	}
	
	public long getItemId(int position) {
		return position;
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// A recycled convertView is cast to ImageView; every view this method creates is one.
		ImageView imgView = (ImageView) convertView;
			
		if (convertView == null) {
			imgView = new ImageView(mContext);
			convertView = imgView;
		}
		
		try{
			
			imgView.setImageResource(this.drawables[position]);

			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// setAlpha(int) takes 0 to 255, so 85 draws the image about one third opaque.
			imgView.setAlpha(85);
			
			// mGalleryItemBackground holds 0 by default, and resource id 0 removes any background.
			convertView.setBackgroundResource(mGalleryItemBackground);
			
			convertView.clearAnimation(); 
			// Each view's id is set to its position.
			convertView.setId(position);				
			
		}catch (Exception e){
			Log.e("cat", "Error in templatesAdapter getView: " + e.getMessage());   			
		}
		return convertView;
	}
	
	
	/**
	 * Computes 2 / 2^|offset|: an offset of 0 gives 2.0, ±1 gives 1.0, 2 gives 0.5 and -3 gives
	 * 0.25.
	 */
	public float getScale(boolean focused, int offset) {
		 return Math.max(0, 2.0f / (float) Math.pow(2, Math.abs(offset)));
	}
	

	
	      
 
}
