/*
 * Radar record with id, speed and position, plus road, province and kilometre text that only the
 * setters fill.
 */
package es.drabenor.seguridadvial.datamodel;

import org.apache.commons.math3.stat.clustering.EuclideanDoublePoint;
import org.json.JSONObject;

public class Radar extends PositionableData {
	private Integer radarId = null;
	private String roadId = null;
	private String provinceId = null;
	private String kilometer = null;
	private EuclideanDoublePoint mLatLng = null;
	private Integer speed = null;
	private String road = null;
	private String province = null;
	private boolean visible = false;

	public Radar() {

	}

	/**
	 * Reads only id, latitude, longitude and speed; optInt gives 0 and optDouble NaN for missing
	 * keys. The road and province fields stay null, and getEuclideanLatLng returns null until
	 * setEuclideanLatLng is called.
	 */
	public Radar(JSONObject mRadar) {
		radarId = mRadar.optInt("id");
		latitude = (float) mRadar.optDouble("latitude");
		longitude = (float) mRadar.optDouble("longitude");
		speed = mRadar.optInt("speed");
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Integer getRadarId() {
		return radarId;
	}

	public void setRadarId(Integer radarId) {
		this.radarId = radarId;
	}

	public String getRoadId() {
		return roadId;
	}

	public void setRoadId(String roadId) {
		this.roadId = roadId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getKilometer() {
		return kilometer;
	}

	public void setKilometer(String kilometer) {
		this.kilometer = kilometer;
	}

	public void setEuclideanLatLng(double[] points) {
		mLatLng = new EuclideanDoublePoint(points);
	}

	public EuclideanDoublePoint getEuclideanLatLng() {
		return mLatLng;
	}

	public Integer getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * A null road or kilometer prints as the word null, which is what radars built from JSON
	 * produce.
	 */
	@Override
	public String toString() {
		return road + " - " + kilometer + " (" + latitude + ", " + longitude
				+ ") " + speed;
	}

}
