/*
 * Turns the server's XML replies into Hotel, Comentario and String values by parsing each reply
 * down to its root element and reading its direct children by tag name. The children, text and
 * number helpers look one level down only, take the first match for a tag and trim its text.
 * readHotel fills the fields that list and detail replies share. The country is pulled out of an
 * HTML page with a regex instead of the parser.
 */
package com.alveTro.dondeHacerlo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the server's XML replies (and the country from the geo-IP page). A missing element reads
 * as "" and a missing number as 0.
 */
public class XMLHelper {

	public static List<Hotel> extractPremiumHotels(String xml) throws Exception {
		List<Hotel> hoteles = new ArrayList<Hotel>();
		for (Element e : children(parse(xml), "hotel")) {
			hoteles.add(readHotel(e));
		}
		return hoteles;
	}

	public static Hotel getHotelDetails(String xml) throws Exception {
		Element e = parse(xml);
		// The detail reply's root is the hotel itself, so the shared fields are read off it before
		// the detail-only ones are added.
		Hotel h = readHotel(e);
		h.tel = text(e, "tel");
		h.web = text(e, "web");
		h.rating = (float) number(e, "rating");
		// number returns a double, so the cast truncates a value such as "12.9" to 12.
		h.cantCalificaciones = (int) number(e, "calificaciones");
		h.cantComment = (int) number(e, "comentarios");
		h.alreadyLiked = (int) number(e, "yafui");
		h.moneda = text(e, "moneda");
		h.logo = text(e, "logo");
		h.promocion = text(e, "promocion");
		// Each repeated child adds one entry in document order. The lists are appended to, so a
		// new Hotel must already hold them.
		for (Element f : children(e, "foto")) {
			h.pics.add(new Foto(text(f, "chica"), text(f, "grande")));
		}
		for (Element hab : children(e, "habitacion")) {
			h.detalleHabitaciones.add(new DetalleHabitacion(text(hab, "nombre"), text(hab, "desc"), text(hab, "precio")));
		}
		for (Element s : children(e, "servicio")) {
			h.servicios.add(new Servicio(text(s, "nombre"), text(s, "pic")));
		}
		for (Element t : children(e, "tarjeta")) {
			h.tarjetas.add(new Tarjeta(text(t, "nombre"), text(t, "pic")));
		}
		return h;
	}

	public static String extractErrCode(String xml) throws Exception {
		return rootText(xml);
	}

	public static String extractReturnCode(String xml) throws Exception {
		return rootText(xml);
	}

	public static String extractInvitacionResult(String xml) throws Exception {
		return rootText(xml);
	}

	public static List<Comentario> extractCommentHotels(String xml) throws Exception {
		List<Comentario> comentarios = new ArrayList<Comentario>();
		for (Element e : children(parse(xml), "comentario")) {
			Comentario c = new Comentario();
			c.id = (int) number(e, "id");
			c.nombre = text(e, "nombre");
			c.fecha = text(e, "fecha");
			c.comentario = text(e, "texto");
			comentarios.add(c);
		}
		return comentarios;
	}

	/** The country the geo-IP page names in its "Country:" row, or "" when it names none. */
	public static String extractCountry(String html) {
		// Takes the text of the first td cell that follows a "Country:" header cell, with any
		// whitespace allowed between them.
		Matcher m = Pattern.compile("Country:\\s*</th>\\s*<td>([^<]*)</td>").matcher(html);
		return m.find() ? m.group(1).trim() : "";
	}

	private static Hotel readHotel(Element e) {
		Hotel h = new Hotel();
		h.id = (int) number(e, "id");
		h.nombre = text(e, "nombre");
		h.direccion = text(e, "direccion");
		h.localidad = text(e, "localidad");
		h.provincia = text(e, "provincia");
		h.pais = text(e, "pais");
		h.latitud = (float) number(e, "latitud");
		h.longitud = (float) number(e, "longitud");
		h.premiumLevel = (int) number(e, "premium");
		// A missing, zero or negative premium level reads as not premium.
		h.isPremium = h.premiumLevel > 0;
		// Only an exact 1 marks the hotel as excluded. A missing tag or any other number does not.
		h.isExcluded = number(e, "excluido") == 1;
		h.cantLiked = (int) number(e, "cantfui");
		return h;
	}

	private static Element parse(String xml) throws Exception {
		// Trimming removes whitespace ahead of an XML declaration, which the parser would
		// otherwise reject.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
	}

	/** The text of a reply that is one element, such as <errCode>0</errCode>. */
	private static String rootText(String xml) throws Exception {
		return parse(xml).getTextContent().trim();
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> r = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			// Text, comment and whitespace nodes are skipped, and the tag must match exactly, case
			// included.
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				r.add((Element) n);
			}
		}
		return r;
	}

	private static String text(Element parent, String tag) {
		List<Element> found = children(parent, tag);
		return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
	}

	private static double number(Element parent, String tag) {
		String t = text(parent, tag);
		// An empty or missing element gives 0, but any other non-numeric text throws
		// NumberFormatException up through the public extractor.
		return t.equals("") ? 0 : Double.parseDouble(t);
	}
}
