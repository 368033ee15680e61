/*
 * Drives MainActivity under Robolectric and checks what the user sees and which screens it starts:
 * the hotel list, the premium icons, the ad, country detection, the menu, favourites, camouflage
 * and the location dialog. Most tests set a country and a location fix with AppTest's helpers,
 * start the activity, then poll with waitUntil because the list, the ad and the country lookup
 * finish after start returns. startAt bundles that common start-up, and later steps read back
 * rows, dialogs and started intents through Robolectric's shadows.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/**
	 * Starts MainActivity for Argentina at the given fix and returns only once the list holds
	 * exactly rowCount rows, so callers never inspect a list that is still empty or only half
	 * loaded.
	 */
	private static MainActivity startAt(double lat, double lng, int rowCount) throws Exception {
		country("Argentina");
		fix(lat, lng);
		MainActivity a = start(MainActivity.class, new Intent());
		ListView list = a.findViewById(R.id.listHotel);
		// The adapter is attached after start returns, so the null check must come before the
		// count; the offline test below shows a one-row "No se encontraron hoteles" adapter can
		// appear first, which the exact count skips.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rowCount);
		return a;
	}

	/**
	 * Robolectric records the resource id a drawable was inflated from, so comparing ids shows
	 * which image is on screen without comparing bitmaps.
	 */
	private static int resId(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void startCopiesTheDatabaseAndShowsWhatsNewOncePerVersion() {
		fix(-34.6037, -58.3816);
		MainActivity a = start(MainActivity.class, new Intent());
		// The "guia" database file already has content once start returns, so the copy finishes
		// before any list query.
		assertTrue(a.getDatabasePath("guia").length() > 0);
		Dialog whatsNew = ShadowDialog.getLatestDialog();
		assertTrue(whatsNew.isShowing());
		whatsNew.findViewById(R.id.botOk).performClick();
		assertFalse(whatsNew.isShowing());

		// A second start within the same test creates no new dialog, so the latest dialog is still
		// the first one and What's New stays hidden for this version.
		start(MainActivity.class, new Intent());
		assertEquals(whatsNew, ShadowDialog.getLatestDialog());
	}

	@Test
	public void listsNearHotelsNearestFirstWithPremiumOnTop() throws Exception {
		MainActivity a = startAt(-34.6037, -58.3816, 4);
		ListView list = a.findViewById(R.id.listHotel);
		List<String> rows = rows(list);
		assertTrue(rows.get(0).startsWith("Hotel Obelisco"));
		assertTrue(rows.get(1).startsWith("Hotel Plaza de Mayo"));
		// Distances under a kilometre show in metres and larger ones in km; the regexes accept
		// either decimal separator because the formatting follows the locale.
		assertTrue(rows.get(2), rows.get(2).matches("Hotel Florida .*\\| 165[.,]\\dm"));
		assertTrue(rows.get(3), rows.get(3).matches("Hotel Palermo Soho .*\\| 4[.,]77km"));
		// Expected premium badge per row; 0 means the badge must be hidden, so only the other
		// entries are checked against the background resource.
		int[] icons = {R.drawable.icono_vip_pla_g, R.drawable.icono_vip_gold, 0, R.drawable.icono_vip_gold};
		for (int i = 0; i < 4; i++) {
			ImageView premium = list.getAdapter().getView(i, null, list).findViewById(R.id.ivPremium);
			assertEquals(icons[i] != 0, premium.getVisibility() == View.VISIBLE);
			if (icons[i] != 0) {
				assertEquals(icons[i], resId(premium.getBackground()));
			}
		}

		// Position 2 is Hotel Florida, shown as 165.x m; the extra carries the distance in km, so
		// 0.165x is checked as 0.166 within 0.001.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(13, detail.getIntExtra("hotelId", 0));
		assertEquals("Hotel Florida", detail.getStringExtra("hotelName").trim());
		assertEquals(0.166f, detail.getFloatExtra("hotelDistance", 0), 0.001f);
		assertEquals("Argentina", detail.getStringExtra("pais"));
		assertEquals(-34.6037, detail.getDoubleExtra("currentLat", 0), 1e-6);

		// a later fix stops the updates and leaves the list as it is
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// The fix is simulated again on each poll, because the listener may still be registering;
		// the loop ends once the activity has dropped every update listener.
		waitUntil(() -> {
			shadowOf(lm).simulateLocation(at(-34.6040, -58.3820));
			return shadowOf(lm).getLocationUpdateListeners().isEmpty();
		});
		// The later fix at a slightly different point must not reorder or reload the rows.
		assertEquals(rows, rows(list));
	}

	/**
	 * Builds a fix from the network provider with only latitude and longitude set, as the
	 * simulated location source sends it.
	 */
	private static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	/**
	 * With Wi-Fi connected, mobile off and only the network provider enabled, no fix is set up
	 * front, so the list only fills once a location arrives.
	 */
	@Test
	public void onWifiTheListWaitsForTheFirstFix() throws Exception {
		country("Argentina");
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity a = start(MainActivity.class, new Intent());
		ListView list = a.findViewById(R.id.listHotel);
		// The fix is sent inside the poll, because a location simulated before the activity
		// registers its listener would be lost.
		waitUntil(() -> {
			shadowOf(lm).simulateLocation(at(-34.6037, -58.3816));
			return list.getAdapter() != null && list.getAdapter().getCount() == 4;
		});
		assertTrue(rows(list).get(0).startsWith("Hotel Obelisco"));
	}

	@Test
	public void adShowsTheServersPageAndOpensLinksInTheBrowser() throws Exception {
		MainActivity a = startAt(-34.6037, -58.3816, 4);
		WebView ad = a.findViewById(R.id.webView);
		String page = "http://www.adserver.example/publicidad.php?nameapp=com.alveTro.dondeHacerlo";
		// The ad page's URL carries the app's package name as nameapp.
		waitUntil(() -> page.equals(shadowOf(ad).getLastLoadedUrl()));
		// Any other URL is handed to an outside activity (true) with the URL as its data, while
		// the ad page itself stays in the WebView (false).
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://www.hotel.example/"));
		assertEquals("http://www.hotel.example/", shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, page));
	}

	/**
	 * Near Mendoza no hotel is close, so the list falls back to all eight Argentine hotels sorted
	 * by distance from the fix: Carlos Paz first, La Plata last.
	 */
	@Test
	public void withNoHotelNearListsTheCountrysHotelsByDistance() throws Exception {
		MainActivity a = startAt(-32.89, -68.84, 8);
		List<String> rows = rows(a.findViewById(R.id.listHotel));
		assertTrue(rows.get(0), rows.get(0).startsWith("Hotel Carlos Paz"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Hotel Cañada"));
		assertTrue(rows.get(7), rows.get(7).startsWith("Hotel La Plata"));
	}

	/**
	 * With mobile data off and no country saved, the list shows only its empty row and a grid of
	 * flags asks for the country.
	 */
	@Test
	public void offlineAsksForTheCountryThenListsItsHotels() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity a = start(MainActivity.class, new Intent());
		ListView list = a.findViewById(R.id.listHotel);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("No se encontraron hoteles"), rows(list));

		Dialog flags = ShadowDialog.getLatestDialog();
		GridView grid = flags.findViewById(R.id.logoGrid);
		// Item 2 of the grid is Mexico: picking it closes the dialog, saves the country, loads its
		// two hotels and swaps the header flag.
		grid.performItemClick(null, 2, 2);
		assertFalse(flags.isShowing());
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).get(0).startsWith("Hotel Cancún Playa"));
		assertTrue(rows(list).get(1).startsWith("Hotel Zócalo"));
		assertEquals("Mexico", CacheManager.loadStringPreference("pref_country", context()));
		ImageView flag = a.findViewById(R.id.imgBandera);
		assertEquals(R.drawable.bandera_mexico_ch, resId(flag.getDrawable()));
	}

	@Test
	public void detectsTheCountryOnline() throws Exception {
		fix(-34.6037, -58.3816);
		MainActivity a = start(MainActivity.class, new Intent());
		waitUntil(() -> ShadowToast.showedToast("País detectado: Argentina"));
		assertEquals("Argentina", CacheManager.loadStringPreference("pref_country", context()));
		// The flag is set a short time after the toast, so the main looper is advanced 500 ms
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ImageView flag = a.findViewById(R.id.imgBandera);
		assertEquals(R.drawable.bandera_argentina_ch, resId(flag.getDrawable()));

		// Clearing the country forces detection again, and the server now answers Chile for the
		// loopback address.
		country("");
		server.setCountry("127.0.0.1", "Chile");
		try {
			start(MainActivity.class, new Intent());
			waitUntil(() -> ShadowToast.showedToast("No hay información para Chile, por favor elija manualmente otro país desde el menú."));
			// A detected country with no hotel data is not saved, so the preference stays empty.
			assertEquals("", CacheManager.loadStringPreference("pref_country", context()));
		} finally {
			// Restores the server's answer even when an assertion fails, so later starts in this
			// run see Argentina again.
			server.setCountry("127.0.0.1", "Argentina");
		}
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		MainActivity a = startAt(-34.6037, -58.3816, 4);
		View hotspot = a.findViewById(R.id.relIcoMenu);
		ViewGroup table = a.findViewById(R.id.custom_menu_table);
		// One entry per menu row in order; rows 3 (favourites toggle) and 4 (country choice) start
		// no activity, so they are null and skipped in the loop.
		Class<?>[] screens = {AdvancedSearchActivity.class, NuevoHotelActivity.class, OptionsActivity.class, null, null,
				FeedbackActivity.class, ContactActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null) {
				continue;
			}
			// The hotspot is clicked before each item to open the menu again.
			hotspot.performClick();
			assertEquals(7, table.getChildCount());
			table.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The MENU key also opens the menu; row 4 then reads "Seleccionar país" and opens the flag
		// grid rather than a screen.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("Seleccionar país", texts(table.getChildAt(4)));
		table.getChildAt(4).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.logoGrid));
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() throws Exception {
		MainActivity a = startAt(-34.6037, -58.3816, 4);
		ListView list = a.findViewById(R.id.listHotel);
		View hotspot = a.findViewById(R.id.relIcoMenu);
		ViewGroup table = a.findViewById(R.id.custom_menu_table);

		// Row 2 is Hotel Florida; the long press offers to add it, and menu row 3 then shows
		// favourites only.
		chooseFromContextMenu(list, 2, "Agregar a favoritos");
		hotspot.performClick();
		table.getChildAt(3).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).get(0).startsWith("Hotel Florida"));

		hotspot.performClick();
		assertEquals("Todos", texts(table.getChildAt(3)));
		// Removing the only favourite while the favourites list is shown empties the list at once.
		chooseFromContextMenu(list, 0, "Remover de favoritos");
		assertEquals(Arrays.asList("No se encontraron hoteles"), rows(list));

		table.getChildAt(3).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 4);
	}

	/**
	 * Long-presses a visible row, checks that the first entry of the context menu is the expected
	 * label and picks it.
	 */
	private static void chooseFromContextMenu(ListView list, int position, String item) {
		// Idling first lets the list lay out its children; getChildAt counts visible rows, which
		// equal positions only while the list is at the top.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(item, menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
	}

	@Test
	public void camouflageCoversTheListUntilTheCodeIsEntered() throws Exception {
		// Camouflage is on, code 1234, template 2, whose screen is the pilates image.
		CacheManager.savePreference("pref_camouflage_mode", true, context());
		CacheManager.savePreference("pref_sec_code", "1234", context());
		CacheManager.savelongPreference("pref_template_id", 2, context());
		MainActivity a = start(MainActivity.class, new Intent());
		View fake = a.findViewById(R.id.fakeLayout);
		assertEquals(View.VISIBLE, fake.getVisibility());
		assertEquals(R.drawable.camuflage_pilates, resId(((ImageView) a.findViewById(R.id.ivFakeScreen)).getDrawable()));
		((EditText) a.findViewById(R.id.txtCode)).setText("1234");
		// The right code hides the cover and keeps the activity open.
		a.sendCode(null);
		assertEquals(View.GONE, fake.getVisibility());
		assertFalse(a.isFinishing());

		// A fresh start shows the cover again; a wrong code finishes the activity.
		MainActivity wrong = start(MainActivity.class, new Intent());
		((EditText) wrong.findViewById(R.id.txtCode)).setText("9999");
		wrong.sendCode(null);
		assertTrue(wrong.isFinishing());

		// Tapping the cover image instead of entering a code also finishes the activity.
		MainActivity tapped = start(MainActivity.class, new Intent());
		tapped.findViewById(R.id.ivFakeScreen).performClick();
		assertTrue(tapped.isFinishing());
	}

	/**
	 * Without a fix, start-up asks for network location and the positive button opens the system
	 * location settings.
	 */
	@Test
	public void withoutNetworkLocationTheDialogLeadsToTheSettings() {
		country("Argentina");
		MainActivity a = start(MainActivity.class, new Intent());
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ad).getMessage().toString().startsWith("Para obtener la ubicacion del hotel mas cercano"));
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad.isShowing());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
