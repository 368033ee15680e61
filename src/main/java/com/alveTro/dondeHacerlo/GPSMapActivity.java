/*
 * Shows a map at zoom 15, centres it on the device's last known location, and puts a hotel-pin
 * marker on each hotel that DataBaseHelper lists as near that point. The GPS provider's location
 * is tried first, then the network provider's. With neither, the map stays where it was and no
 * hotels are looked up.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Map of the hotels near the last known location, a pin each.
 */
public class GPSMapActivity extends MapActivity {
	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_map_layout);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.getController().setZoom(15);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// Stopping here skips both the centring and the hotel query, so a device with no location
		// shows a bare map.
		if (loc == null) {
			return;
		}
		mapView.getController().animateTo(toGeoPoint(loc.getLatitude(), loc.getLongitude()));

		CustomItemizedOverlay pins = new CustomItemizedOverlay(getResources().getDrawable(R.drawable.hotel_pinpoint), this);
		for (Hotel h : new DataBaseHelper(this).getNearHotels(loc.getLatitude(), loc.getLongitude())) {
			pins.addOverlay(new OverlayItem(toGeoPoint(h.latitud, h.longitud), h.nombre, h.direccion));
		}
		// An overlay with no pins is left off the map.
		if (pins.size() > 0) {
			mapView.getOverlays().add(pins);
		}
	}

	/**
	 * Map points hold microdegrees as ints, so -34.6035 times 1E6 becomes -34603500 after the cast
	 * drops the fraction.
	 */
	private GeoPoint toGeoPoint(double lat, double lng) {
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
