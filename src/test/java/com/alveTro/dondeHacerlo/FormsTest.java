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

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void contactIsSentOrRefused() {
		ContactActivity a = start(ContactActivity.class, new Intent());
		type(a, R.id.editNom, "Marta");
		type(a, R.id.editEmail, "marta");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("Ha ocurrido un error al enviar el mensaje", ShadowToast.getTextOfLatestToast());

		a = start(ContactActivity.class, new Intent());
		type(a, R.id.editNom, "Marta");
		type(a, R.id.editEmail, "marta@hotel.example");
		type(a, R.id.editPhone, "011-5555-0000");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("El mensaje ha sido enviado", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Map<String, String> form = server.lastForm("contacto.php");
		assertEquals("marta@hotel.example", form.get("email"));
		assertEquals("011-5555-0000", form.get("tel"));
		assertEquals("Asunto", form.get("asunto"));
	}

	@Test
	public void proposalIsSentFromTheButtonOrTheDoneKey() {
		NuevoHotelActivity a = start(NuevoHotelActivity.class, new Intent());
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("Ha ocurrido un error al enviar nuevo hotel", ShadowToast.getTextOfLatestToast());

		a = start(NuevoHotelActivity.class, new Intent());
		type(a, R.id.editNomHotel, "Hotel del Lago");
		type(a, R.id.editCiudad, "Bariloche");
		EditText web = a.findViewById(R.id.editWeb);
		web.setText("www.hoteldellago.example");
		web.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Propuesta enviada exitosamente.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("Bariloche", server.lastForm("proponerhotel.php").get("localidad"));
		assertEquals("www.hoteldellago.example", server.lastForm("proponerhotel.php").get("website"));
	}

	@Test
	public void feedbackGoesOverHttps() {
		FeedbackActivity a = start(FeedbackActivity.class, new Intent());
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("Ha ocurrido un error al enviar el mensaje", ShadowToast.getTextOfLatestToast());

		a = start(FeedbackActivity.class, new Intent());
		type(a, R.id.editEmail, "ana@mail.example");
		type(a, R.id.editComments, "Muy útil");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("El mensaje ha sido enviado", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("Muy útil", server.lastForm("feedback.php").get("comentarios"));
	}

	@Test
	public void recommendationGoesOverHttp() {
		Intent i = new Intent(context(), RecomendarActivity.class).putExtra("hotelId", 2);
		RecomendarActivity a = start(RecomendarActivity.class, i);
		HotelDetailActivityTest.fill(a, "Luis", "luis", "Ana", "ana@mail.example", "Mirá este");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("Ha ocurrido un error al enviar la invitación", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		type(a, R.id.editEmail, "luis@mail.example");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("La invitación ha sido enviada!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("2", server.lastForm("invitacion.php").get("idhotel"));
		assertEquals("Ana", server.lastForm("invitacion.php").get("nameorig"));
	}
}
