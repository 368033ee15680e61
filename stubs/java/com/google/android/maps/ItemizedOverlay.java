/* Stand-in for Google's old Maps add-on: an overlay of pins drawn with one marker. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Does nothing, unlike the Maps add-on, which builds each item through createItem.
	 */
	protected final void populate() {
	}
}
