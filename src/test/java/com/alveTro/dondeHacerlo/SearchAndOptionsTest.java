/*
 * Checks the advanced search and the options screen as the user reaches them: openSearch opens the
 * search from MainActivity's menu, the search's outgoing intent is fed back into MainActivity
 * through results, and the server's last form shows what was sent. The options test saves a
 * camouflage code and template, then starts MainActivity to see it applied.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchAndOptionsTest extends AppTest {

	/**
	 * Reads a list dialog's labels, trimmed, in display order.
	 */
	private static List<String> items(AlertDialog d) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
			r.add(d.getListView().getAdapter().getItem(i).toString().trim());
		}
		return r;
	}

	/** The advanced search as the menu of the start screen opens it. */
	private static AdvancedSearchActivity openSearch() {
		// Opening the search from row 0 of the start screen's menu gives it the exact intent the
		// app builds.
		country("Argentina");
		fix(-34.6037, -58.3816);
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.relIcoMenu).performClick();
		((ViewGroup) main.findViewById(R.id.custom_menu_table)).getChildAt(0).performClick();
		return start(AdvancedSearchActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Starts MainActivity with a search intent and waits until the list holds exactly count rows.
	 */
	private static MainActivity results(Intent search, int count) throws Exception {
		MainActivity a = start(MainActivity.class, search);
		ListView list = a.findViewById(R.id.listHotel);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return a;
	}

	@Test
	public void advancedSearchFiltersByProvinceLocalityAndParking() throws Exception {
		AdvancedSearchActivity a = openSearch();
		Button prov = a.findViewById(R.id.btnProv);
		Button loc = a.findViewById(R.id.btnLocalidad);
		// With no province chosen, the locality button opens no dialog.
		loc.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prov.performClick();
		AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
		// "Todas" comes first, followed by the provinces that have hotels.
		assertEquals(Arrays.asList("Todas", "Buenos Aires", "Córdoba"), items(provinces));
		shadowOf(provinces).clickOnItem(1);
		assertEquals("Buenos Aires", prov.getText().toString());
		loc.performClick();
		AlertDialog localities = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing Buenos Aires limits the localities to that province's.
		assertEquals(Arrays.asList("Todas", "Capital Federal", "La Plata", "San Isidro"), items(localities));
		shadowOf(localities).clickOnItem(1);
		assertEquals("Capital Federal", loc.getText().toString());
		((CheckBox) a.findViewById(R.id.chkPrivateParking)).setChecked(true);

		a.findViewById(R.id.btnBuscar).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		// A search by place sends an empty name.
		assertEquals("", search.getStringExtra("selectedName"));
		MainActivity main = results(search, 1);
		assertTrue(rows(main.findViewById(R.id.listHotel)).get(0).startsWith("Hotel Plaza de Mayo"));
		// The private parking checkbox reaches the server as cocheras=1.
		assertEquals("1", server.lastForm("listPremium_new.php").get("cocheras"));
	}

	@Test
	public void advancedSearchByNameFromTheKeyboard() throws Exception {
		AdvancedSearchActivity a = openSearch();
		AutoCompleteTextView name = a.findViewById(R.id.editName);
		// The name field suggests nine names.
		assertEquals(9, name.getAdapter().getCount());
		name.setText("Obelisco");
		// The keyboard's search action starts the search without the button.
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MainActivity main = results(shadowOf(a).getNextStartedActivity(), 1);
		assertTrue(rows(main.findViewById(R.id.listHotel)).get(0).startsWith("Hotel Obelisco"));
		assertEquals("Obelisco", server.lastForm("listadopornombre.php").get("namehotel"));
	}

	@Test
	public void optionsSaveTheCamouflageThatMainActivityThenShows() throws Exception {
		OptionsActivity o = start(OptionsActivity.class, new Intent());
		((CheckBox) o.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) o.findViewById(R.id.txtCode)).setText("4321");
		AnimatedSizingGallery gallery = o.findViewById(R.id.galleryView);
		// Selecting gallery item 1 makes it opaque (255) and dims the others to 100.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, ((ImageView) gallery.findViewById(0)).getImageAlpha());
		assertEquals(255, ((ImageView) gallery.findViewById(1)).getImageAlpha());
		assertEquals(100, ((ImageView) gallery.findViewById(2)).getImageAlpha());
		ViewGroup form = (ViewGroup) ((ViewGroup) o.findViewById(android.R.id.content)).getChildAt(0);
		// The save button is the form's last child and is clicked by position; saving finishes the
		// options screen.
		form.getChildAt(form.getChildCount() - 1).performClick();
		assertTrue(o.isFinishing());

		MainActivity main = start(MainActivity.class, new Intent());
		View fake = main.findViewById(R.id.fakeLayout);
		assertEquals(View.VISIBLE, fake.getVisibility());
		ImageView screen = main.findViewById(R.id.ivFakeScreen);
		// Gallery item 1 gives the tennis screen, while template 2 in MainActivityTest gives
		// pilates.
		assertEquals(R.drawable.camuflage_tenis, shadowOf(screen.getDrawable()).getCreatedFromResId());
		((EditText) main.findViewById(R.id.txtCode)).setText("4321");
		main.sendCode(null);
		assertEquals(View.GONE, fake.getVisibility());
	}
}
