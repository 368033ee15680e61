/* Stand-in for Google's old Maps add-on: an overlay of pins drawn with one marker. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int i) {
		return createItem(i);
	}

	protected final void populate() {
	}
}
