/*
 * Traffic incident record built from a JSON object, carrying its descriptive fields as strings
 * plus a position inherited from PositionableData. The position is mirrored as an Apache Commons
 * Math EuclideanDoublePoint for clustering. That point must be rebuilt whenever the coordinates
 * change, which the JSON constructor and setLongitude do. A static table maps upper-case region
 * keys to accented full names.
 */
package es.drabenor.seguridadvial.datamodel;

import java.util.HashMap;

import org.apache.commons.math3.stat.clustering.EuclideanDoublePoint;
import org.json.JSONObject;

public class IncidenciaTrafico extends PositionableData {
	private String id = null;
	private String type = null;
	private String autonomy = null;
	private String province = null;
	private String cause = null;
	private String level = null;
	private String pkStart = null;
	private String pkEnd = null;
	private String road = null;
	private String way = null;
	/**
	 * Stays null for objects made with the no-argument constructor until setEuclideanLatLng, or
	 * setLongitude after a latitude is set, fills it.
	 */
	private EuclideanDoublePoint mLatLng = null;
	private boolean visible = false;

	public IncidenciaTrafico() {
	}

	/**
	 * optString returns an empty string for a missing key, so every text field is non-null after
	 * this constructor.
	 */
	public IncidenciaTrafico(JSONObject mIncidencia) {
		id = mIncidencia.optString("ref_incidencia");
		type = mIncidencia.optString("tipo");
		autonomy = mIncidencia.optString("autonomia");
		province = mIncidencia.optString("provincia");
		cause = mIncidencia.optString("causa");
		level = mIncidencia.optString("nivel");
		pkStart = mIncidencia.optString("pk_inicial");
		pkEnd = mIncidencia.optString("pk_final");
		road = mIncidencia.optString("carretera");
		way = mIncidencia.optString("sentido");
		// Key x supplies the latitude and y the longitude. A missing key gives NaN, and the float
		// cast keeps NaN, so such an incident gets a NaN point instead of failing.
		latitude = (float) mIncidencia.optDouble("x");
		longitude = (float) mIncidencia.optDouble("y");
		double[] mPoints = { latitude, longitude };
		mLatLng = new EuclideanDoublePoint(mPoints);

	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEuclideanLatLng(double[] points) {
		mLatLng = new EuclideanDoublePoint(points);
	}

	public EuclideanDoublePoint getEuclideanLatLng() {
		return mLatLng;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAutonomy() {
		return autonomy;
	}

	public void setAutonomy(String autonomy) {
		this.autonomy = autonomy;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCause() {
		// Returns "N/D" when the source held an empty JSON array, which optString renders as the
		// two characters [].
		return cause.equals("[]") ? "N/D" : cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPkStart() {
		return pkStart;
	}

	public void setPkStart(String pkStart) {
		this.pkStart = pkStart;
	}

	public String getPkEnd() {
		return pkEnd;
	}

	public void setPkEnd(String pkEnd) {
		this.pkEnd = pkEnd;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}
	
	/**
	 * Only longitude triggers a rebuild of the clustering point, and only once latitude is set, so
	 * set latitude first. setLatitude alone leaves the old point unchanged.
	 */
	@Override
	public void setLongitude(Float longitude) {
		super.setLongitude(longitude);
		if(latitude != null){
			double[] mPoints = { latitude, this.longitude };
			mLatLng = new EuclideanDoublePoint(mPoints);
		}
	}
	
	@Override
	public String toString(){
		return "IncidenciaTrafico latitude=" + latitude + ", longitude=" + longitude + ", mLatLng=" + mLatLng + "]";	
	}

	/**
	 * Lookup is exact, so a key must match character for character, including the ** prefix and
	 * the underscore. The map is public and mutable, so any class can add or change entries.
	 */
	public static HashMap<String, String> DGTtoGoogleMapsCCAA = new HashMap<String, String>();

	static {
		DGTtoGoogleMapsCCAA.put("GALICIA", "Galicia");
		DGTtoGoogleMapsCCAA.put("ASTURIAS", "Principado de Asturias");
		DGTtoGoogleMapsCCAA.put("CANTABRIA", "Cantabria");
		DGTtoGoogleMapsCCAA.put("**PAIS VASCO", "Pa\u00eds Vasco");
		DGTtoGoogleMapsCCAA.put("**NAVARRA", "Comunidad Foral de Navarra");
		DGTtoGoogleMapsCCAA.put("LA_RIOJA", "La Rioja");
		DGTtoGoogleMapsCCAA.put("ARAGON", "Arag\u00f3n");
		DGTtoGoogleMapsCCAA.put("CATALU\u00d1A", "Catalu\u00f1a");
		DGTtoGoogleMapsCCAA.put("CASTILLA-LEON", "Castilla y Le\u00f3n");
		DGTtoGoogleMapsCCAA.put("MADRID", "Comunidad de Madrid");
		DGTtoGoogleMapsCCAA.put("CASTILLA-LA MANCHA", "Castilla-La Mancha");
		DGTtoGoogleMapsCCAA.put("COMUNITAT VALENCIANA", "Comunidad Valenciana");
		DGTtoGoogleMapsCCAA.put("BALEARES", "Islas Baleares");
		DGTtoGoogleMapsCCAA.put("EXTREMADURA", "Extremadura");
		DGTtoGoogleMapsCCAA.put("ANDALUCIA", "Andaluc\u00eda");
		DGTtoGoogleMapsCCAA.put("MURCIA", "Regi\u00f3n de Murcia");
		DGTtoGoogleMapsCCAA.put("CANARIAS", "Islas Canarias");
		DGTtoGoogleMapsCCAA.put("**MELILLA", "Ciudad de Melilla");
		DGTtoGoogleMapsCCAA.put("**CEUTA", "Ciudad de Ceuta");
	}
}
