/*
 * Starts every activity with the same extras and checks that none finishes on start-up.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class ScreensTest extends AppTest {
	@Test
	public void everyActivityOpens() {
		Class<?>[] all = {MainActivity.class, HotelDetailActivity.class, AdvancedSearchActivity.class, OptionsActivity.class,
				ContactActivity.class, FeedbackActivity.class, NuevoHotelActivity.class, InvitacionActivity.class,
				RecomendarActivity.class, DenunciaActivity.class, SendCommentActivity.class, SeeCommentActivity.class,
				CuantoTeSalioActivity.class, MainActivityDeprecated.class, StatusHelper.class, GPSMapActivity.class};
		for (Class<?> c : all) {
			// hotelId, pais and hotelName cover the extras the detail-type screens read.
			Intent i = new Intent().putExtra("hotelId", 1).putExtra("pais", "Argentina").putExtra("hotelName", "Hotel Obelisco");
			// The cast turns the wildcard class into a Class<Activity>, as start's argument needs.
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) c, i);
			assertFalse(c.getSimpleName(), a.isFinishing());
		}
	}
}
