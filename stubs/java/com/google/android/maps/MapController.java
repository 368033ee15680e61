/* Stand-in for Google's old Maps add-on: moves and zooms its MapView, at once. */
package com.google.android.maps;

/**
 * Unlike the add-on, setZoom does not clamp the level.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		return zoomLevel;
	}
}
