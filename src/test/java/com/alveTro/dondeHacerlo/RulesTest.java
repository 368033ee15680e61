/*
 * Checks the rules below the screens: favourite and like ids kept in CacheManager, the
 * DataBaseHelper queries with their filters, and the XMLHelper readers for server replies.
 */
package com.alveTro.dondeHacerlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules under the jobs: favourites and likes kept as id lists, the database's filters, the replies read. */
public class RulesTest extends AppTest {

	/**
	 * Ids are stored as a comma-separated string, so this checks that removing 7 leaves 17, and
	 * that liking 17 does not make 7 count as liked.
	 */
	@Test
	public void favouriteAndLikeIdsMatchWholeIds() {
		for (int id : new int[] {3, 7, 17, 12}) {
			CacheManager.addAndSaveFavoriteId(id, context());
		}
		CacheManager.removeAndSaveFavoriteId(7, context());
		assertEquals("3,17,12", CacheManager.loadFavoriteIds(context(), true));
		CacheManager.removeAndSaveFavoriteId(3, context());
		CacheManager.removeAndSaveFavoriteId(12, context());
		assertEquals("17", CacheManager.loadFavoriteIds(context(), true));

		CacheManager.addLikeId(17, context());
		CacheManager.addLikeId(4, context());
		assertTrue(CacheManager.idAlreadyLiked(context(), 4));
		assertFalse(CacheManager.idAlreadyLiked(context(), 7));
	}

	/**
	 * Sorts the ids so the assertions do not depend on the order a query returns.
	 */
	private static List<Integer> ids(List<Hotel> hotels) {
		List<Integer> r = new ArrayList<>();
		for (Hotel h : hotels) {
			r.add(h.id);
		}
		java.util.Collections.sort(r);
		return r;
	}

	@Test
	public void databaseFiltersByPlaceParkingNameAndState() {
		country("Argentina");
		// Starting MainActivityDeprecated copies the database that DataBaseHelper then reads.
		start(MainActivityDeprecated.class, new Intent());
		DataBaseHelper db = new DataBaseHelper(context());
		assertEquals(List.of(1, 2, 3, 13), ids(db.getNearHotels(-34.6037, -58.3816)));
		// Both filters at "Todas" with parking true keep only the hotels with parking: 2, 4 and 7.
		assertEquals(List.of(2, 4, 7), ids(db.getHotelesByLocalidadAndProvincia("Todas", "Todas", true)));
		// Empty filters with parking false return all eight Argentine hotels.
		assertEquals(List.of(1, 2, 3, 4, 5, 7, 8, 13), ids(db.getHotelesByLocalidadAndProvincia("", "", false)));
		assertEquals(List.of(7, 8), ids(db.getHotelesByLocalidadAndProvincia("Todas", "Córdoba", false)));
		assertEquals(List.of(4), ids(db.getHotelesByLocalidadAndProvincia("San Isidro", "", true)));
		assertEquals("Hotel Cañada", db.getHotelesByLocalidadAndProvincia("Córdoba", "Córdoba", true).get(0).nombre.trim());
		assertEquals(List.of(2), ids(db.getHotelesByName("Plaza")));
		assertEquals(List.of(), ids(db.getHotelesByName("Cerrado")));
		// Cancún is a Mexican hotel, so a name search with Argentina set finds nothing.
		assertEquals(List.of(), ids(db.getHotelesByName("Cancún")));
	}

	@Test
	public void repliesAreReadAsTheServerSendsThem() throws Exception {
		// A reply with one hotel: the escaped ampersand is decoded, premium gives the level,
		// excluido 1 gives isExcluded, cantfui gives cantLiked.
		List<Hotel> premium = XMLHelper.extractPremiumHotels("<?xml version=\"1.0\"?><hoteles><hotel><id>3</id><nombre>A &amp; B</nombre>"
				+ "<premium>2</premium><excluido>1</excluido><cantfui>5</cantfui></hotel></hoteles>");
		assertEquals("A & B", premium.get(0).nombre);
		assertEquals(2, premium.get(0).premiumLevel);
		assertTrue(premium.get(0).isExcluded);
		assertEquals(5, premium.get(0).cantLiked);
		assertEquals("1", XMLHelper.extractErrCode("<errCode>1</errCode>"));
		// A page with no country element yields an empty string.
		assertEquals("", XMLHelper.extractCountry("<html><body>not found</body></html>"));
	}
}
