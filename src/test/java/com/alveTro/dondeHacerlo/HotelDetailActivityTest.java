/*
 * Opens HotelDetailActivity with a hotel's extras, waits until the server's details fill the phone
 * field, and checks what the screen, its side menu, its dialogs and the activities it starts do
 * with them. open sets the country and hotel. menu taps a side-menu row by position after checking
 * its caption. fill types into the invitation-style forms. Results are read back from views,
 * toasts, dialogs, started intents, CacheManager preferences and the forms the server recorded.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HotelDetailActivityTest extends AppTest {

	/** The extras MainActivity puts for a hotel of the server's data, then the details loaded. */
	static HotelDetailActivity open(int id, String name, float lat, float lng, String pais, int cantFui) throws Exception {
		// The country is saved as a preference, and also passed as the pais extra, before the
		// activity is created.
		country(pais);
		Intent i = new Intent().putExtra("hotelLat", lat).putExtra("hotelLongit", lng).putExtra("hotelName", name)
				.putExtra("hotelAddress", "Av. Corrientes 1200").putExtra("hotelDistance", 1.234f)
				.putExtra("hotelLoc", "Capital Federal").putExtra("hotelId", id).putExtra("isPremium", true)
				.putExtra("hotelCantFui", cantFui).putExtra("pais", pais).putExtra("isOnline", true)
				.putExtra("currentLat", -34.6037).putExtra("currentLongit", -58.3816);
		HotelDetailActivity a = start(HotelDetailActivity.class, i);
		TextView tel = a.findViewById(R.id.txtTel);
		// The phone only arrives with the details reply, so non-empty text marks the load as done.
		// A hotel whose reply has no phone fails here once waitUntil's 15 seconds pass.
		waitUntil(() -> tel.getText().length() > 0);
		return a;
	}

	static HotelDetailActivity obelisco() throws Exception {
		// Hotel 1 in Argentina with no prior likes, the hotel most tests open.
		return open(1, "Hotel Obelisco", -34.6035f, -58.3810f, "Argentina", 0);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the side menu and taps its item at that position, returning what it started. */
	static Intent menu(HotelDetailActivity a, int position, String caption) {
		a.findViewById(R.id.relIcoMenu).performClick();
		ViewGroup table = a.findViewById(R.id.custom_menu_table);
		// Checking the caption first makes a reordered menu fail here instead of silently tapping
		// the wrong item.
		assertEquals(caption, texts(table.getChildAt(position)));
		table.getChildAt(position).performClick();
		// This is null when the tap started no activity, as with the favourites row.
		return shadowOf(a).getNextStartedActivity();
	}

	static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, at (1,1). The rating tests expect the dialog to open on it
		// alone.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void showsTheHotelAndItsDetailsFromTheServer() throws Exception {
		HotelDetailActivity a = obelisco();
		assertEquals("Hotel Obelisco", text(a, R.id.txtNomHotel));
		assertEquals("Av. Corrientes 1200", text(a, R.id.txtDir));
		assertEquals("Capital Federal", text(a, R.id.txtLocalidad));
		// The 1.234 distance extra is shown with two decimals and a km suffix.
		assertEquals("1.23km", text(a, R.id.txtDistancia));
		MapView map = a.findViewById(R.id.mapView);
		// -34.6035 in microdegrees, with a slack of 1 for the float extra's rounding.
		assertEquals(-34603500, map.getMapCenter().getLatitudeE6(), 1);
		// The hotel's pin overlay is the second on the map and holds exactly one pin.
		assertEquals(1, ((CustomItemizedOverlay) map.getOverlays().get(1)).size());

		assertEquals("011-4381-1000", text(a, R.id.txtTel));
		// txtratingnd is gone when the reply carries a rating, 4.0 for this hotel.
		assertEquals(View.GONE, a.findViewById(R.id.txtratingnd).getVisibility());
		assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.ratingBarInfo)).getRating(), 0.01f);
		assertEquals(2, ((GridView) a.findViewById(R.id.gallerygridview)).getAdapter().getCount());
		ImageView photo = a.findViewById(R.id.ivSelectedPic), logo = a.findViewById(R.id.ivHotelFoto);
		// Photo and logo load in the background after the text, so they get their own wait.
		waitUntil(() -> photo.getDrawable() != null && logo.getDrawable() != null);
		GridView services = a.findViewById(R.id.servicegridview);
		assertEquals(2, services.getAdapter().getCount());
		// Tapping the second service shows its name as a toast.
		services.performItemClick(null, 1, 1);
		assertEquals("Desayuno", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((GridView) a.findViewById(R.id.tarjetagridview)).getAdapter().getCount());
		// The header cells come first, then each room's name, price and description, as texts
		// joins them.
		assertEquals("Habitación | Descripción | Single | $ 250 | Una cama, baño privado | Doble | $ 380 | Dos camas, vista a la avenida",
				texts(a.findViewById(R.id.ListHabitaciones)));
		a.findViewById(R.id.relIcoMenu).performClick();
		// The sixth menu row carries the comment count from the reply, 2 here.
		assertEquals("Ver comentarios (2)", texts(((ViewGroup) a.findViewById(R.id.custom_menu_table)).getChildAt(5)));
	}

	@Test
	public void sectionButtonsShowOneSectionAtATime() throws Exception {
		HotelDetailActivity a = obelisco();
		Button rooms = a.findViewById(R.id.btnSecHab);
		// One tap opens the rooms section and hides the map. The arrow in each button's caption
		// follows its section's state.
		rooms.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.seccionHabitaciones).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.seccionMapa).getVisibility());
		assertEquals("▼ Habitaciones y Tarifas", rooms.getText().toString());
		assertEquals("► Mapa", text(a, R.id.btnSecMapa));
		// A second tap on the same button closes the section again.
		rooms.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.seccionHabitaciones).getVisibility());
		assertEquals("► Habitaciones y Tarifas", rooms.getText().toString());

		HotelDetailActivity caracas = open(11, "Hotel Caracas Centro", 10.5f, -66.9167f, "Venezuela", 0);
		// The extras still carry a locality, yet hotel 11's screen shows none. Without photos, the
		// photos button shows the not-loaded text and keeps the section hidden.
		assertEquals("", text(caracas, R.id.txtLocalidad));
		assertEquals(View.VISIBLE, caracas.findViewById(R.id.txtratingnd).getVisibility());
		caracas.findViewById(R.id.btnSecFotos).performClick();
		assertEquals(View.VISIBLE, caracas.findViewById(R.id.txtFotosDataNotLoaded).getVisibility());
		assertEquals(View.GONE, caracas.findViewById(R.id.seccionFotos).getVisibility());
	}

	@Test
	public void ratingIsSentAndShownOnTheNextOpen() throws Exception {
		HotelDetailActivity a = open(9, "Hotel Zócalo", 19.4326f, -99.1332f, "Mexico", 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtratingnd).getVisibility());
		// Touching the rating bar opens the rating dialog.
		touch(a.findViewById(R.id.ratingBarInfo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] bars = {R.id.ratingLimpieza, R.id.ratingPrecio, R.id.ratingServicios, R.id.ratingAtencion, R.id.ratingAmbientacion};
		// The five bars are rated in order, so precio gets 3, which the recorded form is checked
		// for below.
		int[] stars = {4, 3, 5, 4, 4};
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) dialog.findViewById(bars[i])).setRating(stars[i]);
		}
		// A successful send both toasts and closes the dialog.
		assertEquals("La calificación ha sido enviada", send(dialog.findViewById(R.id.btnEnviar)));
		assertFalse(dialog.isShowing());
		assertEquals("3", server.lastForm("savecalif.php").get("precio"));

		HotelDetailActivity again = open(9, "Hotel Zócalo", 19.4326f, -99.1332f, "Mexico", 0);
		assertEquals(View.GONE, again.findViewById(R.id.txtratingnd).getVisibility());
		// 4.0 equals the mean of the stars sent, (4+3+5+4+4)/5 = 20/5.
		assertEquals(4.0f, ((RatingBar) again.findViewById(R.id.ratingBarInfo)).getRating(), 0.01f);

		// Hotel 99 gets only an id and country, so there is no detail wait. Touching the logo
		// opens the same dialog, and its send ends in the error toast.
		HotelDetailActivity unknown = start(HotelDetailActivity.class, new Intent().putExtra("hotelId", 99).putExtra("pais", "Mexico"));
		touch(unknown.findViewById(R.id.ivHotelFoto));
		assertEquals("Ha ocurrido un error al calificar al hotel", send(ShadowDialog.getLatestDialog().findViewById(R.id.btnEnviar)));
	}

	@Test
	public void likeCountsOncePerDevice() throws Exception {
		HotelDetailActivity a = open(7, "Hotel Cañada", -31.4201f, -64.1888f, "Argentina", 0);
		// Favourites are read before the like, to show that a like leaves them unchanged.
		String favourites = CacheManager.loadFavoriteIds(context(), true);
		ImageView fui = a.findViewById(R.id.btnFui);
		fui.performClick();
		// The like count text is empty until the server answers, so its filling marks the reply.
		waitUntil(() -> text(a, R.id.txtFui).length() > 0);
		assertEquals("7", server.lastForm("ilikeit.php").get("idhotel"));
		// The like button's image switches to the bot_fui_on drawable.
		assertEquals(R.drawable.bot_fui_on, shadowOf(fui.getDrawable()).getCreatedFromResId());
		assertEquals("1 persona fué y le gustó!", text(a, R.id.txtFui));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txtFuiYMeGusto)).getText().toString().startsWith("1 persona fue y le gustó!"));
		assertTrue(CacheManager.idAlreadyLiked(context(), 7));
		assertEquals(favourites, CacheManager.loadFavoriteIds(context(), true));

		// the server reports the like that this device's cache lacks: it is cached and made a favourite
		CacheManager.savePreference("pref_like_ids", "", context());
		HotelDetailActivity again = open(7, "Hotel Cañada", -31.4201f, -64.1888f, "Argentina", 1);
		assertTrue(CacheManager.idAlreadyLiked(context(), 7));
		assertEquals("7", CacheManager.loadFavoriteIds(context(), true));
		// A second tap on this device is answered with the already-voted toast.
		assertEquals("Ya votaste este hotel!", send(again.findViewById(R.id.btnFui)));
	}

	@Test
	public void invitationIsSentOrRefused() throws Exception {
		HotelDetailActivity a = obelisco();
		a.findViewById(R.id.btnInvitar).performClick();
		// The invite button and menu row 0 both start an activity carrying hotelId 1.
		Intent invite = shadowOf(a).getNextStartedActivity();
		assertEquals(1, invite.getIntExtra("hotelId", 0));
		assertEquals(1, menu(a, 0, "Invitar a alguien...").getIntExtra("hotelId", 0));

		InvitacionActivity form = start(InvitacionActivity.class, invite);
		// An email without @ ends in the error toast, and the send button is left enabled so the
		// form can be sent again.
		fill(form, "Lucía", "no-address", "Pedro", "pedro@mail.example", "Te va a gustar");
		assertEquals("Ha ocurrido un error al enviar la invitación", send(form.findViewById(R.id.btnSend)));
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.btnSend).isEnabled());

		fill(form, "Lucía", "lucia@mail.example", "Pedro", "pedro@mail.example", "Te va a gustar");
		assertEquals("La invitación ha sido enviada!", send(form.findViewById(R.id.btnSend)));
		assertTrue(form.isFinishing());
		assertEquals("lucia@mail.example", server.lastForm("invitacion.php").get("emaildest"));
		assertEquals("1", server.lastForm("invitacion.php").get("idhotel"));
	}

	/**
	 * Values go into the fields in parameter order: name, email, yourName, yourEmail, comment.
	 */
	static void fill(android.app.Activity a, String name, String email, String yourName, String yourEmail, String comment) {
		int[] ids = {R.id.editNom, R.id.editEmail, R.id.editTuNom, R.id.editTuEmail, R.id.editComments};
		String[] values = {name, email, yourName, yourEmail, comment};
		for (int i = 0; i < ids.length; i++) {
			((TextView) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	@Test
	public void reportNeedsAReason() throws Exception {
		HotelDetailActivity a = obelisco();
		Intent report = menu(a, 3, "Denunciar hotel");
		DenunciaActivity form = start(DenunciaActivity.class, report);
		assertEquals("Hotel Obelisco", text(form, R.id.txtHotelName));
		// The form count before the tap proves that a send with no reason chosen posts nothing.
		int sent = server.forms.size();
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Elija el motivo de la denuncia", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.forms.size());
		assertFalse(form.isFinishing());

		((ViewGroup) form.findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
		assertEquals("La denuncia ha sido enviada", send(form.findViewById(R.id.btnSend)));
		assertTrue(form.isFinishing());
		assertEquals("Los datos son incorrectos", server.lastForm("denunciarhotel.php").get("razon"));
	}

	@Test
	public void menuAddsTheHotelToFavourites() throws Exception {
		HotelDetailActivity a = obelisco();
		// Adding a favourite starts no activity. Hotel 1 then becomes the only favourite id.
		assertNull(menu(a, 2, "Agregar a favoritos"));
		assertEquals("Hotel agregado exitosamente al listado de favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals("1", CacheManager.loadFavoriteIds(context(), true));
	}

	@Test
	public void commentIsSentUnlessEmpty() throws Exception {
		HotelDetailActivity a = open(9, "Hotel Zócalo", 19.4326f, -99.1332f, "Mexico", 0);
		SendCommentActivity form = start(SendCommentActivity.class, menu(a, 4, "Dejar comentario"));
		int sent = server.forms.size();
		// An empty comment only toasts, and the form count shows nothing was posted.
		form.findViewById(R.id.btnEnviar).performClick();
		assertEquals("No se puede enviar el mensaje sin comentarios", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.forms.size());

		((TextView) form.findViewById(R.id.editComments)).setText("Excelente desayuno");
		assertEquals("El mensaje ha sido enviado", send(form.findViewById(R.id.btnEnviar)));
		assertTrue(form.isFinishing());
		// With no name typed, the comment is posted under the anonymous name.
		assertEquals("Anónimo", server.lastForm("newcomment.php").get("nombre"));
		assertEquals("9", server.lastForm("newcomment.php").get("idhotel"));
	}

	@Test
	public void commentsAreListed() throws Exception {
		HotelDetailActivity a = obelisco();
		SeeCommentActivity list = start(SeeCommentActivity.class, menu(a, 5, "Ver comentarios (2)"));
		ListView comments = list.findViewById(R.id.listHotelComment);
		// The adapter is set once the comments arrive, so its presence marks the load.
		waitUntil(() -> comments.getAdapter() != null);
		assertEquals(java.util.Arrays.asList("Ana | Muy cómodo y céntrico.", "Jorge | Buena atención."),
				rows(comments));
	}

	@Test
	public void priceNeedsCompleteData() throws Exception {
		HotelDetailActivity a = obelisco();
		CuantoTeSalioActivity form = start(CuantoTeSalioActivity.class, menu(a, 6, "Cuánto te salió?"));
		// The price form labels prices with the hotel's currency, "$" for hotel 1.
		assertEquals("$", text(form, R.id.txtPrecioOne));
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Datos incompletos!", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.editPrecioOne)).setText("300");
		((TextView) form.findViewById(R.id.editPrecioFive)).setText("");
		form.findViewById(R.id.btnSend).performClick();
		// With one price typed, emptying the fifth field still counts as incomplete.
		assertEquals("Datos incompletos!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		((TextView) form.findViewById(R.id.editPrecioTwo)).setText("450");
		((TextView) form.findViewById(R.id.editPrecioFive)).setText("Precio");
		// With the fifth field filled again the form goes through. Untyped prices post as empty
		// strings, and room names keep their defaults, such as habitacion2.
		assertEquals("Los datos han sido enviados!", send(form.findViewById(R.id.btnSend)));
		assertTrue(form.isFinishing());
		assertEquals("300", server.lastForm("savepropprecio.php").get("precio1"));
		assertEquals("habitacion2", server.lastForm("savepropprecio.php").get("nombhab2"));
		assertEquals("", server.lastForm("savepropprecio.php").get("precio3"));
	}

	@Test
	public void callsThePremiumHotelAndOpensTheMaps() throws Exception {
		HotelDetailActivity a = obelisco();
		// The call icon is shown for this hotel, opened with isPremium set.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivLlamar).getVisibility());
		a.findViewById(R.id.ivLlamar).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is the displayed phone without dashes, so 011-4381-1000 becomes
		// 01143811000.
		assertEquals("tel:01143811000", call.getDataString());

		a.findViewById(R.id.btnGoogleMaps).performClick();
		// With no maps app installed, the button opens that app's store page.
		assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.maps",
				shadowOf(a).getNextStartedActivity().getDataString());

		android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity for the maps package makes the app count as installed.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(maps, launcher);
		a.findViewById(R.id.btnGoogleMaps).performClick();
		Intent geo = shadowOf(a).getNextStartedActivity();
		// The coordinates are the float extras as printed, so -58.3810f appears as -58.381, with
		// the hotel name in parentheses as the label.
		assertEquals("geo:-34.6035,-58.381?q=-34.6035,-58.381(Hotel Obelisco)", geo.getDataString());
		assertEquals(maps, geo.getComponent());
	}
}
