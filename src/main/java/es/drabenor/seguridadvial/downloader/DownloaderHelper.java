/*
 * Turns each request into a GET on URL_BASE plus a path, reads the body as text, parses it with
 * org.json and maps every object onto a bean. The public methods only choose the path and query;
 * the private helpers do the work, with descarga fetching, descargaArray and descargaLista
 * parsing, and the lista* methods building beans. Nothing is kept between calls except the base
 * address, and each request opens and shuts its own HTTP client. Absent keys become empty strings,
 * 0 or NaN rather than errors, because the opt getters are used throughout.
 */
package es.drabenor.seguridadvial.downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.drabenor.seguridadvial.datamodel.Article;
import es.drabenor.seguridadvial.datamodel.Autonomy;
import es.drabenor.seguridadvial.datamodel.Camera;
import es.drabenor.seguridadvial.datamodel.Country;
import es.drabenor.seguridadvial.datamodel.CountryLimit;
import es.drabenor.seguridadvial.datamodel.GasStation;
import es.drabenor.seguridadvial.datamodel.GasType;
import es.drabenor.seguridadvial.datamodel.GeneralBean;
import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;
import es.drabenor.seguridadvial.datamodel.Province;
import es.drabenor.seguridadvial.datamodel.Radar;
import es.drabenor.seguridadvial.datamodel.Road;
import es.drabenor.seguridadvial.datamodel.Video;
import es.drabenor.seguridadvial.datamodel.VideoCategory;
import es.drabenor.seguridadvial.datamodel.WeatherAlert;
import es.drabenor.seguridadvial.exceptions.NoInternetException;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;

/**
 * Downloads the catalogues of the app's server and turns them into beans. Each method blocks, so
 * it runs off the UI thread; a connection failure, an answer other than 200 or a malformed JSON
 * throws NoInternetException. Lists are never null.
 */
public class DownloaderHelper {

	/**
	 * Paths are appended straight after this base, so they start without a slash and carry their
	 * query strings already built by the callers.
	 */
	private static final String URL_BASE = "https://incidences-api.example/api/";

	public static List<Country> limitsCountryList() throws NoInternetException {
		return listaGeneral("paises", Country.class);
	}

	/**
	 * Unlike the list methods, this answer must be a single JSON object; an array or a non-JSON
	 * body fails parsing and is reported as NoInternetException.
	 */
	public static CountryLimit limits(String countryId) throws NoInternetException {
		JSONObject o;
		try {
			// The id is encoded by codifica, so a value such as "Reino Unido" is sent as
			// pais=Reino%20Unido.
			o = new JSONObject(descarga("limites?pais=" + codifica(countryId)));
		} catch (JSONException e) {
			throw new NoInternetException();
		}
		CountryLimit mLimit = new CountryLimit();
		// optString gives "" for an absent key, so a partial answer still yields a CountryLimit,
		// just with empty fields.
		mLimit.setCity(o.optString("city"));
		mLimit.setRoad(o.optString("road"));
		mLimit.setHighway(o.optString("highway"));
		mLimit.setIdentity(o.optString("identity"));
		mLimit.setAlcohol(o.optString("alcohol"));
		return mLimit;
	}

	public static List<Province> provinceList() throws NoInternetException {
		return listaGeneral("provincias", Province.class);
	}

	public static List<Road> roadList() throws NoInternetException {
		return listaGeneral("carreteras", Road.class);
	}

	public static List<GasType> gasTypeList() throws NoInternetException {
		return listaGeneral("combustibles", GasType.class);
	}

	public static List<Province> getProvincesOfWeatherAlerts() throws NoInternetException {
		return listaGeneral("alertas/provincias", Province.class);
	}

	/**
	 * All three radar queries share listaRadares and differ only in the path and the encoded
	 * filter value.
	 */
	public static List<Radar> radarsListAll() throws NoInternetException {
		return listaRadares("radares");
	}

	public static List<Radar> radarsListByProvince(String provinceId) throws NoInternetException {
		return listaRadares("radares?provincia=" + codifica(provinceId));
	}

	public static List<Radar> radarsListByRoad(String roadId) throws NoInternetException {
		return listaRadares("radares?carretera=" + codifica(roadId));
	}

	public static List<String> roadsInDgt() throws NoInternetException {
		// This path returns an array of plain strings, not objects, so it bypasses descargaLista,
		// which would reject the non-object elements.
		JSONArray mRoads = descargaArray("camaras/dgt/carreteras");
		List<String> lista = new ArrayList<String>();
		for (int i = 0; i < mRoads.length(); i++) {
			// optString turns a non-string element into its text form instead of failing.
			lista.add(mRoads.optString(i));
		}
		return lista;
	}

	public static List<Camera> camerasInDgt(String road) throws NoInternetException {
		// The road is joined with & because listaCamaras has already placed fuente= first; for
		// road "A-6" the path becomes camaras?fuente=dgt&carretera=A-6.
		return listaCamaras("dgt&carretera=" + codifica(road));
	}

	public static List<Camera> camerasInAytoMadrid() throws NoInternetException {
		// The other sources need no extra parameter and pass a fixed source name, unencoded.
		return listaCamaras("madrid");
	}

	public static List<Camera> camerasInCatalunya() throws NoInternetException {
		return listaCamaras("catalunya");
	}

	public static List<Camera> camerasInPaisVasco() throws NoInternetException {
		return listaCamaras("paisvasco");
	}

	public static List<GasStation> gasStationListNearest(String type, float lat, float lng)
			throws NoInternetException {
		// Both gas station queries differ only in the orden value, distancia here and precio in
		// gasStationListCheaper.
		return listaGasolineras(type, lat, lng, "distancia");
	}

	public static List<GasStation> gasStationListCheaper(String type, float lat, float lng)
			throws NoInternetException {
		return listaGasolineras(type, lat, lng, "precio");
	}

	public static List<Article> articleList() throws NoInternetException {
		List<Article> lista = new ArrayList<Article>();
		// Each news object becomes one Article; missing fields end up as empty strings.
		for (JSONObject o : descargaLista("noticias")) {
			Article mArticle = new Article();
			mArticle.setTitle(o.optString("title"));
			mArticle.setUrl(o.optString("url"));
			mArticle.setDate(o.optString("date"));
			lista.add(mArticle);
		}
		return lista;
	}

	public static List<VideoCategory> videoCategoryList() throws NoInternetException {
		List<VideoCategory> lista = new ArrayList<VideoCategory>();
		for (JSONObject o : descargaLista("videos/categorias")) {
			VideoCategory mCat = new VideoCategory();
			mCat.setCategoryId(o.optString("id"));
			mCat.setName(o.optString("name"));
			lista.add(mCat);
		}
		return lista;
	}

	public static List<Video> videoList(String categoryId) throws NoInternetException {
		List<Video> lista = new ArrayList<Video>();
		// categoryId is the value videoCategoryList stored in VideoCategory.categoryId.
		for (JSONObject o : descargaLista("videos?categoria=" + codifica(categoryId))) {
			Video mVideo = new Video();
			mVideo.setText(o.optString("text"));
			mVideo.setSubtext(o.optString("subtext"));
			mVideo.setImageUrl(o.optString("imageUrl"));
			mVideo.setVideoUrl(o.optString("videoUrl"));
			lista.add(mVideo);
		}
		return lista;
	}

	public static List<WeatherAlert> getWeather(String provinceName) throws NoInternetException {
		List<WeatherAlert> lista = new ArrayList<WeatherAlert>();
		// The query takes the province name, not its id, encoded by codifica.
		for (JSONObject o : descargaLista("alertas?provincia=" + codifica(provinceName))) {
			WeatherAlert mAlerta = new WeatherAlert();
			mAlerta.setType(o.optString("type"));
			// optInt returns 0 when level is missing or not numeric, a value outside the 1 to 3
			// range WeatherAlert describes.
			mAlerta.setLevel(o.optInt("level"));
			mAlerta.setParam(o.optString("param"));
			mAlerta.setZone(o.optString("zone"));
			mAlerta.setStartDate(o.optString("startDate"));
			mAlerta.setEndDate(o.optString("endDate"));
			mAlerta.setProb(o.optString("prob"));
			lista.add(mAlerta);
		}
		return lista;
	}

	public static List<IncidenciaTrafico> incidenciasListAll() throws NoInternetException {
		List<IncidenciaTrafico> lista = new ArrayList<IncidenciaTrafico>();
		for (JSONObject o : descargaLista("incidencias")) {
			// IncidenciaTrafico reads its own fields from the JSON object in its constructor.
			lista.add(new IncidenciaTrafico(o));
		}
		return lista;
	}

	public static List<Autonomy> incidenciasTraficoComunidadesList() throws NoInternetException {
		// Both community lists go through listaComunidades; the meteo list only adds meteo=1 to
		// the query.
		return listaComunidades("incidencias/comunidades");
	}

	public static List<Autonomy> incidenciasMeteoComunidadesList() throws NoInternetException {
		return listaComunidades("incidencias/comunidades?meteo=1");
	}

	/**
	 * Beans with only id and name (countries, provinces, roads, fuel types).
	 */
	private static <T extends GeneralBean> List<T> listaGeneral(String ruta, Class<T> clase)
			throws NoInternetException {
		List<T> lista = new ArrayList<T>();
		try {
			for (JSONObject o : descargaLista(ruta)) {
				// newInstance needs an accessible no-argument constructor; one bean is made per
				// JSON object, so an empty array gives an empty list.
				T mBean = clase.newInstance();
				mBean.setId(o.optString("id"));
				mBean.setName(o.optString("name"));
				lista.add(mBean);
			}
		} catch (InstantiationException e) {
			// A bean class that cannot be instantiated is reported as IllegalArgumentException,
			// not NoInternetException, since the network is not the cause.
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
		return lista;
	}

	/**
	 * The JSON constructor fills id, position and speed; the rest come through the setters. The
	 * Euclidean point is what the map's clustering reads.
	 */
	private static List<Radar> listaRadares(String ruta) throws NoInternetException {
		List<Radar> lista = new ArrayList<Radar>();
		for (JSONObject o : descargaLista(ruta)) {
			// The constructor runs first because the Euclidean point built below reads the
			// latitude and longitude it sets.
			Radar mRadar = new Radar(o);
			mRadar.setRoadId(o.optString("roadId"));
			mRadar.setRoad(o.optString("road"));
			mRadar.setKilometer(o.optString("kilometer"));
			mRadar.setProvinceId(o.optString("provinceId"));
			mRadar.setProvince(o.optString("province"));
			// The pair is taken from the values already parsed, so latitude 40.4 and longitude
			// -3.7 give {40.4, -3.7}.
			mRadar.setEuclideanLatLng(new double[] { mRadar.getLatitude(), mRadar.getLongitude() });
			lista.add(mRadar);
		}
		return lista;
	}

	/**
	 * Returns a mutable list: the screen sorts it by name.
	 */
	private static List<Camera> listaCamaras(String fuente) throws NoInternetException {
		List<Camera> lista = new ArrayList<Camera>();
		// fuente goes in without encoding, so callers pass either a fixed source name or a string
		// whose extra parameters are already encoded.
		for (JSONObject o : descargaLista("camaras?fuente=" + fuente)) {
			Camera mCamera = new Camera();
			mCamera.setName(o.optString("name"));
			mCamera.setImage(o.optString("image"));
			// optDouble gives NaN for a missing coordinate, so a camera without a position still
			// enters the list.
			mCamera.setLatitude(o.optDouble("latitude"));
			mCamera.setLongitude(o.optDouble("longitude"));
			lista.add(mCamera);
		}
		return lista;
	}

	/**
	 * The server filters by fuel and distance and sorts by the given order.
	 */
	private static List<GasStation> listaGasolineras(String type, float lat, float lng,
			String orden) throws NoInternetException {
		List<GasStation> lista = new ArrayList<GasStation>();
		// lat and lng are joined through Float.toString, so 40.4168f is sent as lat=40.4168.
		for (JSONObject o : descargaLista("gasolineras?combustible=" + codifica(type) + "&lat="
				+ lat + "&lng=" + lng + "&orden=" + orden)) {
			GasStation mGas = new GasStation();
			mGas.setName(o.optString("name"));
			mGas.setPrice(o.optString("price"));
			// Coordinates are narrowed to float for these setters; a missing one is NaN and stays
			// NaN after the cast.
			mGas.setLatitude((float) o.optDouble("latitude"));
			mGas.setLongitude((float) o.optDouble("longitude"));
			lista.add(mGas);
		}
		return lista;
	}

	/**
	 * The server groups the incidents by DGT community name; the list shows the Google Maps name
	 * and is sorted by it.
	 */
	private static List<Autonomy> listaComunidades(String ruta) throws NoInternetException {
		List<Autonomy> lista = new ArrayList<Autonomy>();
		for (JSONObject o : descargaLista(ruta)) {
			// When autonomia is absent this is "", which then becomes the id and, with no mapping,
			// the name as well.
			String mDGT = o.optString("autonomia");
			// A DGT name the table does not know yields null, and the DGT name itself is shown
			// instead.
			String mNombre = IncidenciaTrafico.DGTtoGoogleMapsCCAA.get(mDGT);
			JSONArray mIncidencias = o.optJSONArray("incidencias");
			// A community without an incidencias array counts as a malformed answer, so the whole
			// call fails rather than listing that community empty.
			if (mIncidencias == null) {
				throw new NoInternetException();
			}
			Autonomy mAutonomy = new Autonomy();
			mAutonomy.setId(mDGT);
			mAutonomy.setName(mNombre != null ? mNombre : mDGT);
			mAutonomy.setIncidenciaList(mIncidencias);
			lista.add(mAutonomy);
		}
		// Sorting happens only after every display name is set, because the order comes from
		// Autonomy's own comparison.
		Collections.sort(lista);
		return lista;
	}

	/**
	 * Every element must be an object: a string or number in the array makes getJSONObject throw,
	 * and the whole call fails as NoInternetException.
	 */
	private static List<JSONObject> descargaLista(String ruta) throws NoInternetException {
		JSONArray mArray = descargaArray(ruta);
		List<JSONObject> lista = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < mArray.length(); i++) {
				lista.add(mArray.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new NoInternetException();
		}
		return lista;
	}

	private static JSONArray descargaArray(String ruta) throws NoInternetException {
		try {
			// An empty body, or one holding an object instead of an array, fails here.
			return new JSONArray(descarga(ruta));
		} catch (JSONException e) {
			throw new NoInternetException();
		}
	}

	/**
	 * Body of URL_BASE + ruta, read as iso-8859-1 like the server writes it.
	 */
	private static String descarga(String ruta) throws NoInternetException {
		// A fresh client for each request; the finally block shuts its connection manager on every
		// path, including the non-200 throw.
		DefaultHttpClient client = GeocodingUtils.createClient();
		try {
			HttpResponse response = client.execute(new HttpGet(URL_BASE + ruta));
			// A non-200 response is rejected before its body is read, so an error page never
			// reaches the JSON parser.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new NoInternetException();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent(), "iso-8859-1"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line ends; each is put back as a newline, which JSON parsing
				// ignores.
				sb.append(line + "\n");
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			throw new NoInternetException();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Query values are sent as UTF-8, with spaces as %20.
	 */
	private static String codifica(String valor) {
		try {
			// URLEncoder writes spaces as +, and the replace turns them into %20, so "Santa Cruz"
			// becomes Santa%20Cruz; a literal + in the value was already %2B and is unaffected.
			return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
