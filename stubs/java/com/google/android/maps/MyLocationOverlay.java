/* Stand-in for Google's old Maps add-on: the device's own position on the map, which it does not track. */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Always true; the add-on can return false.
	 */
	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}
}
