/*
 * Loads the three JSON files once in the constructor, from paths relative to the working
 * directory, and throws if any is missing or malformed; handle then picks a builder by request
 * path and serialises its JSON in the charset of that API.
 */
package es.drabenor.seguridadvial.stubs;

/*
 * Stand-in for Google's geocoding API (/maps/api/geocode/json?address=... or ?latlng=...),
 * Google's directions API (/maps?saddr=LAT,LNG&daddr=LAT,LNG&output=dragdir) and the app's
 * route API (/api/mobee/?oriLat=&oriLon=&desLat=&desLon=[&refresco=1]).
 * Every answer is computed from stubs/data: lugares.json (gazetteer), radares.json and
 * incidencias.json. A route is the straight line between both points, sampled every ~1 km
 * and driven at 90 km/h; radars and incidents within 3 km of it belong to the route.
 * Google's stand-ins answer UTF-8; the route API (incidences-api.example) answers ISO-8859-1.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RutasApi implements HttpHandler {

	private static final double RADIO_TIERRA = 6371.0; // km
	private static final double KM_POR_GRADO = RADIO_TIERRA * Math.PI / 180;
	private static final double VELOCIDAD = 90.0; // km/h
	private static final double DISTANCIA_MAXIMA = 3.0; // km a la línea de la ruta

	private final JSONArray mLugares;
	private final JSONArray mRadares;
	private final JSONArray mIncidencias;

	/** Lee los datos de stubs/data, relativo a la raíz del proyecto. */
	public RutasApi() {
		mLugares = lee("stubs/data/lugares.json");
		mRadares = lee("stubs/data/radares.json");
		mIncidencias = lee("stubs/data/incidencias.json");
	}

	private static JSONArray lee(String fichero) {
		try {
			return new JSONArray(new String(Files.readAllBytes(Paths.get(fichero)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("No se puede leer " + fichero, e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
			String charset = "UTF-8";
			JSONObject respuesta;
			int codigo = 200;
			if (ruta.startsWith("/maps/api/geocode/json")) {
				respuesta = geocodifica(p);
			} else if (ruta.equals("/maps")) {
				respuesta = direcciones(p);
			} else if (ruta.startsWith("/api/mobee")) {
				respuesta = rutaConIncidencias(p);
				charset = "ISO-8859-1";
			} else {
				respuesta = new JSONObject().put("status", "NOT_FOUND");
				codigo = 404;
			}
			byte[] cuerpo = respuesta.toString().getBytes(charset);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset);
			ex.sendResponseHeaders(codigo, cuerpo.length);
			ex.getResponseBody().write(cuerpo);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parametros(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (query == null) {
			return p;
		}
		for (String par : query.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** Geocoding: por nombre o dirección (sin mayúsculas ni acentos) o el lugar más cercano. */
	private JSONObject geocodifica(Map<String, String> p) throws JSONException {
		JSONObject lugar = null;
		double[] punto = punto(p.get("latlng"));
		String direccion = p.get("address");
		if (punto != null) {
			// Unlike Google's reverse geocoding, which may return several results, this returns
			// only the single nearest place in the gazetteer, however far away it is.
			double minima = Double.MAX_VALUE;
			for (int i = 0; i < mLugares.length(); i++) {
				JSONObject l = mLugares.getJSONObject(i);
				double d = distancia(punto, new double[] { l.getDouble("lat"), l.getDouble("lng") });
				if (d < minima) {
					minima = d;
					lugar = l;
				}
			}
		} else if (direccion != null) {
			// Google matches addresses loosely, but here an address must equal a place's name or
			// formatted_address after trimming, stripping accents and lowercasing, and only the
			// first match is returned.
			String buscada = normaliza(direccion);
			for (int i = 0; i < mLugares.length() && lugar == null; i++) {
				JSONObject l = mLugares.getJSONObject(i);
				if (normaliza(l.getString("name")).equals(buscada) || normaliza(l.getString("formatted_address")).equals(buscada)) {
					lugar = l;
				}
			}
		}
		JSONArray resultados = new JSONArray();
		if (lugar != null) {
			JSONObject location = new JSONObject().put("lat", lugar.getDouble("lat")).put("lng", lugar.getDouble("lng"));
			// Each result has only formatted_address, a geometry always marked APPROXIMATE, and
			// the fixed types locality and political; it lacks the address_components and place_id
			// that Google's results carry.
			resultados.put(new JSONObject()
					.put("formatted_address", lugar.getString("formatted_address"))
					.put("geometry", new JSONObject().put("location", location).put("location_type", "APPROXIMATE"))
					.put("types", new JSONArray().put("locality").put("political")));
		}
		String status = lugar != null ? "OK" : (punto != null || direccion != null ? "ZERO_RESULTS" : "INVALID_REQUEST");
		return new JSONObject().put("results", resultados).put("status", status);
	}

	private static String normaliza(String s) {
		return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/** Directions: sin puntos válidos no hay "polylines", que la app toma como ruta no encontrada. */
	private JSONObject direcciones(Map<String, String> p) throws JSONException {
		double[] origen = punto(p.get("saddr"));
		double[] destino = punto(p.get("daddr"));
		if (origen == null || destino == null) {
			return new JSONObject().put("status", "NOT_FOUND");
		}
		JSONObject polyline = new JSONObject().put("points", codifica(muestrea(origen, destino)));
		return new JSONObject().put("polylines", new JSONArray().put(polyline));
	}

	/** API de rutas: línea, tooltip, radares (salvo con refresco=1) e incidencias por tipo. */
	private JSONObject rutaConIncidencias(Map<String, String> p) throws JSONException {
		double[] origen = punto(p.get("oriLat") + "," + p.get("oriLon"));
		double[] destino = punto(p.get("desLat") + "," + p.get("desLon"));
		if (origen == null || destino == null) {
			return new JSONObject().put("status", "ERROR");
		}
		JSONObject r = new JSONObject()
				.put("status", "OK")
				.put("polyline", codifica(muestrea(origen, destino)))
				.put("tooltip", tooltip(distancia(origen, destino)));
		if (!"1".equals(p.get("refresco"))) {
			r.put("radares", cercanos(mRadares, "latitude", "longitude", null, origen, destino));
		}
		r.put("retenciones", cercanos(mIncidencias, "x", "y", "RETENCION", origen, destino));
		r.put("obras", cercanos(mIncidencias, "x", "y", "OBRAS", origen, destino));
		r.put("meteo", cercanos(mIncidencias, "x", "y", "METEOROLOGICA", origen, destino));
		r.put("puerto", cercanos(mIncidencias, "x", "y", "PUERTOS", origen, destino));
		return r;
	}

	/** "123,4 km / 1 hora 5 minutos", "2 horas", "45 minutos", "1 minuto" o "30 segundos". */
	private static String tooltip(double km) {
		String distancia = String.format(Locale.US, "%.1f", km).replace('.', ',') + " km";
		long segundos = Math.round(km / VELOCIDAD * 3600);
		String duracion;
		if (segundos < 60) {
			duracion = segundos + (segundos == 1 ? " segundo" : " segundos");
		} else {
			long minutos = Math.round(segundos / 60.0);
			long h = minutos / 60, m = minutos % 60;
			String horas = h + (h == 1 ? " hora" : " horas");
			String mins = m + (m == 1 ? " minuto" : " minutos");
			duracion = h == 0 ? mins : (m == 0 ? horas : horas + " " + mins);
		}
		return distancia + " / " + duracion;
	}

	private static JSONArray cercanos(JSONArray todos, String lat, String lng, String tipo, double[] origen, double[] destino)
			throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < todos.length(); i++) {
			JSONObject o = todos.getJSONObject(i);
			double[] punto = { o.optDouble(lat), o.optDouble(lng) };
			if ((tipo == null || tipo.equals(o.optString("tipo"))) && distanciaALinea(punto, origen, destino) <= DISTANCIA_MAXIMA) {
				r.put(o);
			}
		}
		return r;
	}

	/** "LAT,LNG" a {lat, lng}; null si no son dos números. */
	private static double[] punto(String texto) {
		String[] partes = texto == null ? new String[0] : texto.split(",");
		try {
			return partes.length == 2 ? new double[] { Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Puntos de la recta, uno cada km como mucho, incluidos los extremos. */
	private static List<double[]> muestrea(double[] origen, double[] destino) {
		int n = Math.max(1, (int) Math.ceil(distancia(origen, destino)));
		List<double[]> linea = new ArrayList<double[]>();
		for (int i = 0; i <= n; i++) {
			linea.add(new double[] { origen[0] + (destino[0] - origen[0]) * i / n, origen[1] + (destino[1] - origen[1]) * i / n });
		}
		return linea;
	}

	/** Formato de polilínea codificada de Google (la inversa de GeocodingUtils.decodePoly). */
	private static String codifica(List<double[]> linea) {
		StringBuilder sb = new StringBuilder();
		long latAnterior = 0, lngAnterior = 0;
		for (double[] p : linea) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			codificaValor(sb, lat - latAnterior);
			codificaValor(sb, lng - lngAnterior);
			latAnterior = lat;
			lngAnterior = lng;
		}
		return sb.toString();
	}

	private static void codificaValor(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	/** Distancia en km por la fórmula del haversine. */
	private static double distancia(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * RADIO_TIERRA * Math.asin(Math.sqrt(h));
	}

	/** Distancia en km de un punto al segmento origen-destino, en proyección plana local. */
	private static double distanciaALinea(double[] p, double[] origen, double[] destino) {
		double kx = KM_POR_GRADO * Math.cos(Math.toRadians((origen[0] + destino[0]) / 2));
		double ax = (destino[1] - origen[1]) * kx, ay = (destino[0] - origen[0]) * KM_POR_GRADO;
		double px = (p[1] - origen[1]) * kx, py = (p[0] - origen[0]) * KM_POR_GRADO;
		double l2 = ax * ax + ay * ay;
		double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, (px * ax + py * ay) / l2));
		return Math.hypot(px - t * ax, py - t * ay);
	}
}
