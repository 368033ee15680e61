/*
 * Keeps map pins in a list that the ItemizedOverlay base class reads back by index through
 * createItem and size, so the two must stay in step.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map's pins, all drawn with the marker it is made with.
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay) {
		mapOverlays.add(overlay);
		// populate has to follow each add, or the base class keeps drawing the item set it read
		// before.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}
}
