/*
 * Checks the two older start screens, MainActivityDeprecated and StatusHelper: each copies the
 * database and has list and map buttons that start MainActivity and GPSMapActivity. The map intent
 * from the button is then used to start the map, which is centred on the fix in microdegrees
 * (-34.6037 gives -34603700) with one overlay holding the four near hotels. Near Mendoza the map
 * has no overlay at all.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.maps.MapView;

import org.junit.Test;

public class OldScreensTest extends AppTest {

	@Test
	public void listAndMapButtonsOfBothOldStartScreens() {
		fix(-34.6037, -58.3816);
		for (Class<? extends Activity> c : java.util.Arrays.asList(MainActivityDeprecated.class, StatusHelper.class)) {
			Activity a = start(c, new Intent());
			assertTrue(a.getDatabasePath("guia").length() > 0);
			a.findViewById(R.id.btnList).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			a.findViewById(R.id.btnMap).performClick();
			Intent map = shadowOf(a).getNextStartedActivity();
			assertEquals(GPSMapActivity.class.getName(), map.getComponent().getClassName());

			// Starting the map with the intent the button produced checks that this intent is
			// enough to place the centre and the pins.
			MapView view = start(GPSMapActivity.class, map).findViewById(R.id.mapView);
			assertEquals(-34603700, view.getMapCenter().getLatitudeE6());
			// Four pins, matching the four near hotels the list shows at the same fix.
			assertEquals(4, ((CustomItemizedOverlay) view.getOverlays().get(0)).size());
		}
	}

	@Test
	public void mapHasNoPinWhenNoHotelIsNear() {
		fix(-32.89, -68.84);
		// MainActivityDeprecated runs first so the database exists before the map queries it.
		start(MainActivityDeprecated.class, new Intent());
		MapView view = start(GPSMapActivity.class, new Intent()).findViewById(R.id.mapView);
		assertEquals(-32890000, view.getMapCenter().getLatitudeE6());
		assertTrue(view.getOverlays().isEmpty());
	}
}
