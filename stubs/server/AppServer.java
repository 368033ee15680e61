/*
 * Stand-in for the app's server and for the two outside services it calls (an address echo and a
 * geo-IP page), which can't be had here. Hosts are ignored: the path picks the answer. It reads its
 * hotels from data.txt beside it, keeps likes, ratings and comments in memory and records every
 * form it receives. Run on its own with `java stubs/server/AppServer.java` from the project root.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A single instance per JVM, built by start(), loads data.txt into ordered hotels keyed by id and
 * an address-to-country map, then serves plain HTTP and HTTPS on loopback through the same handle
 * method. handle merges the query string (decoded as UTF-8) and the body (decoded with the
 * Content-Type charset, else ISO-8859-1) into one map headed by "path". It appends that map to
 * forms only when at least one field arrived. It then routes by path: images, caller address and
 * country pages are answered directly, and any other file name goes to reply, which gives XML or a
 * 404. reply is synchronized, so changes to ratings, likes, comments and the shared distance field
 * never overlap between the two servers' threads, while lastForm locks forms to scan it newest
 * first.
 */
public class AppServer {
	static final Path DIR = Paths.get(System.getProperty("server.dir", "stubs/server"));
	static final String PASS = "changeit";
	private static AppServer running;

	/** One hotel of data.txt with the state the posts change. */
	static class Hotel {
		String[] f; // id nombre direccion localidad provincia pais latitud longitud premium cochera tel web moneda logo promocion
		List<String[]> fotos = new ArrayList<>(), habitaciones = new ArrayList<>(), servicios = new ArrayList<>(),
				tarjetas = new ArrayList<>(), comentarios = new ArrayList<>();
		List<Double> ratings = new ArrayList<>();
		Set<String> likedBy = new HashSet<>();
		double distance;

		String get(int i) { return i < f.length ? f[i] : ""; }
		int level() { return Integer.parseInt(get(8)); }
		double coord(int i) { return Double.parseDouble(get(i)); }
	}

	final Map<String, Hotel> hotels = new LinkedHashMap<>();
	final Map<String, String> countries = new HashMap<>();
	/** Every form received, in order: its path first under the key "path", then its fields. */
	public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("AppServer listening on 127.0.0.1:80 and :443");
	}

	/** Starts the server once for this JVM and returns it. */
	public static synchronized AppServer start() throws Exception {
		if (running == null) {
			AppServer s = new AppServer();
			s.load();
			s.listen();
			running = s;
		}
		return running;
	}

	/** The last form received on that path (its file name, such as "contacto.php"), or null. */
	public Map<String, String> lastForm(String path) {
		synchronized (forms) {
			for (int i = forms.size() - 1; i >= 0; i--) {
				if (forms.get(i).get("path").endsWith("/" + path)) return forms.get(i);
			}
		}
		return null;
	}

	/** Sets the country that the geo-IP page gives for an address. */
	public void setCountry(String address, String country) {
		countries.put(address, country);
	}

	void load() throws Exception {
		for (String line : Files.readAllLines(DIR.resolve("data.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\|", -1);
			String[] rest = java.util.Arrays.copyOfRange(p, 2, p.length);
			if (p[0].equals("ip")) { countries.put(p[1], p[2]); continue; }
			if (p[0].equals("hotel")) {
				Hotel h = new Hotel();
				h.f = java.util.Arrays.copyOfRange(p, 1, p.length);
				hotels.put(p[1], h);
				continue;
			}
			Hotel h = hotels.get(p[1]);
			switch (p[0]) {
				case "foto": h.fotos.add(rest); break;
				case "habitacion": h.habitaciones.add(rest); break;
				case "servicio": h.servicios.add(rest); break;
				case "tarjeta": h.tarjetas.add(rest); break;
				case "comentario": h.comentarios.add(rest); break;
				case "calif": h.ratings.add(mean(rest)); break;
			}
		}
	}

	void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::handle);
		https.start();
	}

	/** A self-signed certificate for www.sample-host.example, made by keytool when missing. */
	static SSLContext sslContext() throws Exception {
		Path keys = DIR.resolve("keystore.p12");
		if (!Files.exists(keys)) {
			String cer = DIR.resolve("server.cer").toString(), keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			keytool(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=www.sample-host.example", "-ext", "SAN=dns:www.sample-host.example",
					"-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
			keytool(keytool, "-exportcert", "-alias", "server", "-keystore", keys.toString(), "-storepass", PASS, "-file", cer);
			keytool(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", cer,
					"-keystore", DIR.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", PASS);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys.toFile())) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void keytool(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", cmd));
	}

	void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = new LinkedHashMap<>();
			form.put("path", path);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
			decode(ex.getRequestURI().getRawQuery(), "UTF-8", form);
			decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, form);
			if (form.size() > 1) {
				form.put("scheme", ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http");
				forms.add(form);
				System.out.println("AppServer received " + form);
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) {
				send(ex, "image/png", image(name));
			} else if (path.equals("/ip/")) {
				send(ex, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress());
			} else if (path.equals("/en/")) {
				send(ex, "text/html", "<html><body><table><tr><th>IP Address:</th><td>" + esc(form.get("IP")) + "</td></tr>"
						+ "<tr><th>Country:</th><td>" + esc(countries.getOrDefault(form.get("IP"), "Unknown")) + "</td></tr></table></body></html>");
			} else if (name.equals("publicidad.php")) {
				send(ex, "text/html", "<html><body><p>DondeHacerlo: " + esc(form.get("nameapp")) + "</p></body></html>");
			} else {
				String xml = reply(name, form);
				if (xml == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					send(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	synchronized String reply(String name, Map<String, String> f) throws Exception {
		Hotel h = hotels.get(f.getOrDefault("idhotel", ""));
		switch (name) {
			case "listPremium_new.php":
				return "<hoteles>" + premiumList(f) + "</hoteles>";
			case "listadopornombre.php": {
				StringBuilder sb = new StringBuilder();
				String wanted = f.getOrDefault("namehotel", "").toLowerCase();
				for (Hotel x : hotels.values()) {
					if (x.get(5).equals(f.get("pais")) && x.get(1).toLowerCase().contains(wanted)) sb.append(hotelXml(x, false, ""));
				}
				return "<hoteles>" + sb + "</hoteles>";
			}
			case "hoteldetalle.php":
				return h == null ? "<hotel/>" : detail(h, f.getOrDefault("idand", ""));
			case "savecalif.php":
				if (h == null) return err(1);
				h.ratings.add(mean(new String[] {f.get("limpieza"), f.get("precio"), f.get("servicios"), f.get("atencion"), f.get("ambiente")}));
				return err(0);
			case "ilikeit.php":
				return "<returnCode>" + (h != null && h.likedBy.add(f.getOrDefault("idand", "")) ? "ok" : "repetido") + "</returnCode>";
			case "listcomment.php": {
				StringBuilder sb = new StringBuilder("<comentarios>");
				for (int i = 0; h != null && i < h.comentarios.size(); i++) {
					String[] c = h.comentarios.get(i);
					sb.append("<comentario>").append(tag("id", String.valueOf(i + 1))).append(tag("nombre", c[0]))
							.append(tag("fecha", c[1])).append(tag("texto", c[2])).append("</comentario>");
				}
				return sb + "</comentarios>";
			}
			case "newcomment.php":
				if (h == null) return err(1);
				h.comentarios.add(new String[] {f.get("nombre"), java.time.LocalDate.now().toString(), f.get("comentario")});
				return err(0);
			case "invitacion.php":
				return "<invitacion>" + (isAddress(f.get("emaildest")) ? "ok" : "error") + "</invitacion>";
			case "contacto.php":
			case "feedback.php":
				return err(isAddress(f.get("email")) ? 0 : 1);
			case "proponerhotel.php":
				return err(f.getOrDefault("nombre", "").trim().isEmpty() ? 1 : 0);
			case "denunciarhotel.php":
				return err(h == null || f.getOrDefault("razon", "").trim().isEmpty() ? 1 : 0);
			case "savepropprecio.php":
				return err(0);
			default:
				return null;
		}
	}

	/** The pais's premium hotels, nearest first, excluded past their level's distance or count. */
	String premiumList(Map<String, String> f) {
		double lat = Double.parseDouble(f.get("latitud")), lng = Double.parseDouble(f.get("longitud"));
		List<Hotel> list = new ArrayList<>();
		for (Hotel h : hotels.values()) {
			if (h.get(5).equals(f.get("pais")) && (!"1".equals(f.get("cocheras")) || h.get(9).equals("1"))) {
				h.distance = km(lat, lng, h.coord(6), h.coord(7));
				list.add(h);
			}
		}
		list.sort(Comparator.comparingDouble(h -> h.distance));
		double[] maxKm = {0, 1.5, 0.8, 0.4};
		int[] maxCount = {0, Integer.MAX_VALUE, 5, 3};
		int[] count = new int[4];
		StringBuilder sb = new StringBuilder();
		for (Hotel h : list) {
			int l = h.level();
			boolean excluded = h.distance > maxKm[l] || count[l] >= maxCount[l];
			if (!excluded) count[l]++;
			sb.append(hotelXml(h, excluded, ""));
		}
		return sb.toString();
	}

	String detail(Hotel h, String idand) {
		double sum = 0;
		for (double r : h.ratings) sum += r;
		StringBuilder more = new StringBuilder();
		more.append(tag("tel", h.get(10))).append(tag("web", h.get(11)))
				.append(tag("rating", h.ratings.isEmpty() ? "0" : String.valueOf(sum / h.ratings.size())))
				.append(tag("calificaciones", String.valueOf(h.ratings.size())))
				.append(tag("comentarios", String.valueOf(h.comentarios.size())))
				.append(tag("yafui", h.likedBy.contains(idand) ? "1" : "0"))
				.append(tag("moneda", h.get(12))).append(tag("logo", h.get(13))).append(tag("promocion", h.get(14)));
		for (String[] x : h.fotos) more.append("<foto>").append(tag("chica", x[0])).append(tag("grande", x[1])).append("</foto>");
		for (String[] x : h.habitaciones)
			more.append("<habitacion>").append(tag("nombre", x[0])).append(tag("desc", x[1])).append(tag("precio", x[2])).append("</habitacion>");
		for (String[] x : h.servicios) more.append("<servicio>").append(tag("nombre", x[0])).append(tag("pic", x[1])).append("</servicio>");
		for (String[] x : h.tarjetas) more.append("<tarjeta>").append(tag("nombre", x[0])).append(tag("pic", x[1])).append("</tarjeta>");
		return hotelXml(h, false, more.toString());
	}

	String hotelXml(Hotel h, boolean excluded, String more) {
		String[] names = {"id", "nombre", "direccion", "localidad", "provincia", "pais", "latitud", "longitud", "premium"};
		StringBuilder sb = new StringBuilder("<hotel>");
		for (int i = 0; i < names.length; i++) sb.append(tag(names[i], h.get(i)));
		return sb.append(tag("excluido", excluded ? "1" : "0")).append(tag("cantfui", String.valueOf(h.likedBy.size())))
				.append(more).append("</hotel>").toString();
	}

	static double mean(String[] values) {
		double s = 0;
		for (String v : values) s += Double.parseDouble(v);
		return s / values.length;
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static boolean isAddress(String s) {
		return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static String err(int code) {
		return "<errCode>" + code + "</errCode>";
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void decode(String raw, String charset, Map<String, String> into) throws Exception {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	/** A placeholder: one solid square, its colour taken from the file name. */
	static byte[] image(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, String type, String body) throws Exception {
		send(ex, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
