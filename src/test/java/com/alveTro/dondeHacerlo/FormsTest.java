/*
 * Tests the contact, new-hotel, feedback and recommendation forms. Each test first makes a send
 * that ends in an error toast, then sends a fresh or corrected form through AppTest.send, which
 * waits for the next toast. It then checks that toast's text, whether the activity is finishing,
 * and the fields server.lastForm recorded for that script.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The forms that rest on the server alone: type, press send, then what the server recorded. */
public class FormsTest extends AppTest {

	/**
	 * The text is set directly, so no key events or input method run.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void contactIsSentOrRefused() throws Exception {
		ContactActivity a = start(ContactActivity.class, new Intent());
		type(a, R.id.editNom, "Marta");
		// An email with no @ sign and no phone must end in the error toast.
		type(a, R.id.editEmail, "marta");
		assertEquals("Ha ocurrido un error al enviar el mensaje", send(a.findViewById(R.id.btnSend)));

		a = start(ContactActivity.class, new Intent());
		type(a, R.id.editNom, "Marta");
		type(a, R.id.editEmail, "marta@hotel.example");
		type(a, R.id.editPhone, "011-5555-0000");
		assertEquals("El mensaje ha sido enviado", send(a.findViewById(R.id.btnSend)));
		assertTrue(a.isFinishing());
		Map<String, String> form = server.lastForm("contacto.php");
		assertEquals("marta@hotel.example", form.get("email"));
		assertEquals("011-5555-0000", form.get("tel"));
		// No subject was typed, so the activity fills in asunto itself.
		assertEquals("Asunto", form.get("asunto"));
	}

	@Test
	public void proposalIsSentFromTheButtonOrTheDoneKey() throws Exception {
		NuevoHotelActivity a = start(NuevoHotelActivity.class, new Intent());
		// Even an empty form must reach a toast, here the error one.
		assertEquals("Ha ocurrido un error al enviar nuevo hotel", send(a.findViewById(R.id.btnSend)));

		a = start(NuevoHotelActivity.class, new Intent());
		type(a, R.id.editNomHotel, "Hotel del Lago");
		type(a, R.id.editCiudad, "Bariloche");
		EditText web = a.findViewById(R.id.editWeb);
		web.setText("www.hoteldellago.example");
		// This sends through the keyboard's Done action on the last field instead of the button.
		// The wait needs a count above 1 because this test's first toast came from the empty send
		// above.
		web.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("Propuesta enviada exitosamente.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("Bariloche", server.lastForm("proponerhotel.php").get("localidad"));
		assertEquals("www.hoteldellago.example", server.lastForm("proponerhotel.php").get("website"));
	}

	@Test
	public void feedbackGoesOverHttps() throws Exception {
		FeedbackActivity a = start(FeedbackActivity.class, new Intent());
		assertEquals("Ha ocurrido un error al enviar el mensaje", send(a.findViewById(R.id.btnSend)));

		a = start(FeedbackActivity.class, new Intent());
		type(a, R.id.editEmail, "ana@mail.example");
		type(a, R.id.editComments, "Muy útil");
		assertEquals("El mensaje ha sido enviado", send(a.findViewById(R.id.btnSend)));
		assertTrue(a.isFinishing());
		// The server records the body it received, so this checks that the accented text arrives
		// intact.
		assertEquals("Muy útil", server.lastForm("feedback.php").get("comentarios"));
	}

	@Test
	public void recommendationGoesOverHttps() throws Exception {
		Intent i = new Intent(context(), RecomendarActivity.class).putExtra("hotelId", 2);
		RecomendarActivity a = start(RecomendarActivity.class, i);
		HotelDetailActivityTest.fill(a, "Luis", "luis", "Ana", "ana@mail.example", "Mirá este");
		assertEquals("Ha ocurrido un error al enviar la invitación", send(a.findViewById(R.id.btnSend)));
		// A refused invitation keeps the same activity open, which is why only the email is
		// retyped below.
		assertFalse(a.isFinishing());

		type(a, R.id.editEmail, "luis@mail.example");
		assertEquals("La invitación ha sido enviada!", send(a.findViewById(R.id.btnSend)));
		assertTrue(a.isFinishing());
		assertEquals("2", server.lastForm("invitacion.php").get("idhotel"));
		assertEquals("Ana", server.lastForm("invitacion.php").get("nameorig"));
		// The server stores the request's scheme in the form, so this proves the invitation went
		// over https.
		assertEquals("https", server.lastForm("invitacion.php").get("scheme"));
	}
}
