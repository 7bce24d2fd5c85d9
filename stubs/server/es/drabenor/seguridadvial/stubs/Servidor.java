/*
 * Sustituto de los servidores a los que llama la app: la API de incidencias y catálogos de la
 * propia app (https://incidences-api.example/api/), la comprobación de conexión contra Google
 * (http://www.google.com/) y el servidor de imágenes (/imagenes/...). Las rutas de Google y la
 * API de rutas (/maps, /api/mobee/) las atiende RutasApi. Escucha en 127.0.0.1:80 y :443 (TLS con
 * stubs/servers.p12); stubs/hosts apunta allí los nombres. Cada respuesta se calcula a partir de
 * stubs/data (relativo al directorio de trabajo).
 */
package es.drabenor.seguridadvial.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Servidor {

	private static final String DATOS = "stubs/data/";
	private static final String CLAVE = "seguridadvial";
	private static final double RADIO_TIERRA = 6371.0; // km
	private static final double DISTANCIA_MAXIMA = 50.0; // km, gasolineras

	private static boolean sArrancado = false;
	private static HttpServer[] sServidores;

	private static JSONArray sProvincias, sCarreteras, sRadares, sPaises, sCamaras, sCombustibles,
			sGasolineras, sNoticias, sAlertas, sIncidencias;
	private static JSONObject sLimites, sVideos;
	private static byte[] sImagen;

	/**
	 * Arranca el servidor una vez por JVM. Si los puertos ya están ocupados (el mismo servidor
	 * cargado por otro class loader de Robolectric) se reutiliza el que ya escucha.
	 */
	public static synchronized void arranca() {
		if (sArrancado) {
			return;
		}
		HttpServer http = null;
		try {
			leeDatos();
			InetAddress local = InetAddress.getByName("127.0.0.1");
			http = HttpServer.create(new InetSocketAddress(local, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
			ExecutorService ejecutor = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "Servidor");
				t.setDaemon(true);
				return t;
			});
			final HttpServer[] servidores = { http, https };
			for (HttpServer s : servidores) {
				s.createContext("/api/", Servidor::catalogo);
				s.createContext("/imagenes/", ex -> responde(ex, 200, "image/png", sImagen));
				s.createContext("/", ex -> {
					boolean raiz = ex.getRequestURI().getPath().equals("/");
					responde(ex, raiz ? 200 : 404, "text/html", (raiz ? "<html></html>" : "").getBytes());
				});
				HttpHandler rutas = new RutasApi();
				s.createContext("/maps", rutas);
				s.createContext("/api/mobee/", rutas);
				s.setExecutor(ejecutor);
			}
			// Started from a daemon thread, so the servers' dispatcher threads are daemons too.
			Thread t = new Thread(() -> {
				for (HttpServer s : servidores) {
					s.start();
				}
			});
			t.setDaemon(true);
			t.start();
			t.join();
			sServidores = servidores;
			sArrancado = true;
		} catch (BindException e) {
			if (http != null) {
				http.stop(0);
			}
		} catch (Exception e) {
			throw new IllegalStateException("No arranca el servidor", e);
		}
	}

	/** Para el servidor que arrancó arranca() (el teléfono sin red); arranca() lo vuelve a arrancar. */
	public static synchronized void para() {
		if (sArrancado) {
			for (HttpServer s : sServidores) {
				s.stop(0);
				((ExecutorService) s.getExecutor()).shutdown();
			}
			sArrancado = false;
		}
	}

	private static SSLContext contextoTls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/servers.p12")) {
			ks.load(in, CLAVE.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, CLAVE.toCharArray());
		// The JDK's own provider, whatever else the sandbox installs.
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void leeDatos() throws IOException, JSONException {
		sProvincias = new JSONArray(lee("provincias.json"));
		sCarreteras = new JSONArray(lee("carreteras.json"));
		sRadares = new JSONArray(lee("radares.json"));
		sPaises = new JSONArray(lee("paises.json"));
		sLimites = new JSONObject(lee("limites.json"));
		sCamaras = new JSONArray(lee("camaras.json"));
		sCombustibles = new JSONArray(lee("combustibles.json"));
		sGasolineras = new JSONArray(lee("gasolineras.json"));
		sNoticias = new JSONArray(lee("noticias.json"));
		sVideos = new JSONObject(lee("videos.json"));
		sAlertas = new JSONArray(lee("alertas.json"));
		sIncidencias = new JSONArray(lee("incidencias.json"));
		sImagen = Files.readAllBytes(Paths.get(DATOS + "imagen.png"));
	}

	private static String lee(String fichero) throws IOException {
		return new String(Files.readAllBytes(Paths.get(DATOS + fichero)), StandardCharsets.UTF_8);
	}

	/**
	 * La API de catálogos: /api/RUTA?PARAMETROS, por GET o POST (parámetros en la query).
	 * Responde JSON en ISO-8859-1; ruta desconocida o país sin límites: 404.
	 */
	private static void catalogo(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath().substring("/api/".length());
		if (ruta.endsWith("/")) {
			ruta = ruta.substring(0, ruta.length() - 1);
		}
		Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
		Object respuesta;
		try {
			respuesta = respuesta(ruta, p);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (respuesta == null) {
			responde(ex, 404, "text/plain", new byte[0]);
		} else {
			responde(ex, 200, "application/json; charset=ISO-8859-1",
					respuesta.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static Object respuesta(String ruta, Map<String, String> p) throws JSONException {
		switch (ruta) {
		case "paises":
			return sPaises;
		case "limites":
			return sLimites.optJSONObject(p.getOrDefault("pais", ""));
		case "provincias":
			return sProvincias;
		case "carreteras":
			return sCarreteras;
		case "combustibles":
			return sCombustibles;
		case "noticias":
			return sNoticias;
		case "radares":
			return radares(p.get("provincia"), p.get("carretera"));
		case "camaras/dgt/carreteras":
			TreeSet<String> nombres = new TreeSet<String>();
			for (JSONObject c : objetos(sCamaras)) {
				if (c.getString("fuente").equals("dgt")) {
					nombres.add(c.getString("carretera"));
				}
			}
			return new JSONArray(nombres);
		case "camaras":
			return camaras(p.getOrDefault("fuente", ""), p.get("carretera"));
		case "gasolineras":
			return gasolineras(p.getOrDefault("combustible", ""), Double.parseDouble(p.get("lat")),
					Double.parseDouble(p.get("lng")), "precio".equals(p.get("orden")));
		case "videos/categorias":
			return sVideos.getJSONArray("categorias");
		case "videos":
			JSONArray videos = new JSONArray();
			for (JSONObject v : objetos(sVideos.getJSONArray("videos"))) {
				if (v.getString("categoria").equals(p.get("categoria"))) {
					videos.put(copia(v, "text", "subtext", "imageUrl", "videoUrl"));
				}
			}
			return videos;
		case "alertas/provincias":
			JSONArray conAlertas = new JSONArray();
			for (JSONObject pr : objetos(sProvincias)) {
				if (alertas(pr.getString("name")).length() > 0) {
					conAlertas.put(pr);
				}
			}
			return conAlertas;
		case "alertas":
			return alertas(p.getOrDefault("provincia", ""));
		case "incidencias":
			return sIncidencias;
		case "incidencias/comunidades":
			return comunidades("1".equals(p.get("meteo")));
		default:
			return null;
		}
	}

	/** Radares con los nombres de su carretera y provincia, filtrados por ids si se dan. */
	private static JSONArray radares(String provincia, String carretera) throws JSONException {
		JSONArray lista = new JSONArray();
		for (JSONObject r : objetos(sRadares)) {
			if ((provincia == null || provincia.equals(r.getString("provinceId")))
					&& (carretera == null || carretera.equals(r.getString("roadId")))) {
				JSONObject o = new JSONObject(r.toString());
				o.put("road", nombre(sCarreteras, r.getString("roadId")));
				o.put("province", nombre(sProvincias, r.getString("provinceId")));
				lista.put(o);
			}
		}
		return lista;
	}

	private static JSONArray camaras(String fuente, String carretera) throws JSONException {
		JSONArray lista = new JSONArray();
		for (JSONObject c : objetos(sCamaras)) {
			if (c.getString("fuente").equals(fuente)
					&& (!fuente.equals("dgt") || c.getString("carretera").equals(carretera))) {
				lista.put(copia(c, "name", "image", "latitude", "longitude"));
			}
		}
		return lista;
	}

	/**
	 * Gasolineras que venden el combustible a menos de 50 km del punto, por distancia o por
	 * precio (a igual precio, la más cercana primero).
	 */
	private static JSONArray gasolineras(String combustible, double lat, double lng,
			final boolean porPrecio) throws JSONException {
		List<Object[]> encontradas = new ArrayList<Object[]>();
		for (JSONObject g : objetos(sGasolineras)) {
			String precio = g.getJSONObject("precios").optString(combustible, null);
			double d = distancia(lat, lng, g.getDouble("latitude"), g.getDouble("longitude"));
			if (precio != null && d <= DISTANCIA_MAXIMA) {
				JSONObject o = copia(g, "name", "latitude", "longitude");
				o.put("price", precio);
				encontradas.add(new Object[] { Double.parseDouble(precio.replace(',', '.')), d, o });
			}
		}
		Collections.sort(encontradas, (a, b) -> {
			int c = porPrecio ? Double.compare((Double) a[0], (Double) b[0]) : 0;
			return c != 0 ? c : Double.compare((Double) a[1], (Double) b[1]);
		});
		JSONArray lista = new JSONArray();
		for (Object[] e : encontradas) {
			lista.put(e[2]);
		}
		return lista;
	}

	/** Alertas AEMET de la provincia (por nombre, sin distinguir mayúsculas). */
	private static JSONArray alertas(String provincia) throws JSONException {
		JSONArray lista = new JSONArray();
		for (JSONObject a : objetos(sAlertas)) {
			if (a.getString("provincia").equalsIgnoreCase(provincia)) {
				lista.put(copia(a, "type", "level", "param", "zone", "startDate", "endDate", "prob"));
			}
		}
		return lista;
	}

	/** Incidencias agrupadas por autonomía: las meteorológicas o todas las demás. */
	private static JSONArray comunidades(boolean meteo) throws JSONException {
		Map<String, JSONArray> grupos = new LinkedHashMap<String, JSONArray>();
		for (JSONObject i : objetos(sIncidencias)) {
			if (i.getString("tipo").equals("METEOROLOGICA") == meteo) {
				String autonomia = i.getString("autonomia");
				if (!grupos.containsKey(autonomia)) {
					grupos.put(autonomia, new JSONArray());
				}
				grupos.get(autonomia).put(i);
			}
		}
		JSONArray lista = new JSONArray();
		for (Map.Entry<String, JSONArray> g : grupos.entrySet()) {
			lista.put(new JSONObject().put("autonomia", g.getKey()).put("incidencias", g.getValue()));
		}
		return lista;
	}

	private static double distancia(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * RADIO_TIERRA * Math.asin(Math.sqrt(a));
	}

	private static String nombre(JSONArray lista, String id) throws JSONException {
		for (JSONObject o : objetos(lista)) {
			if (o.getString("id").equals(id)) {
				return o.getString("name");
			}
		}
		return "";
	}

	private static JSONObject copia(JSONObject o, String... claves) throws JSONException {
		JSONObject c = new JSONObject();
		for (String k : claves) {
			c.put(k, o.get(k));
		}
		return c;
	}

	private static List<JSONObject> objetos(JSONArray a) throws JSONException {
		List<JSONObject> lista = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			lista.add(a.getJSONObject(i));
		}
		return lista;
	}

	private static Map<String, String> parametros(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					p.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"),
							URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	private static void responde(HttpExchange ex, int codigo, String tipo, byte[] cuerpo)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}
}
