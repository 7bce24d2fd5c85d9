/*
 * Plain holder of five text fields for one country, filled by DownloaderHelper.limits from one
 * JSON object; values stay as the server sent them and are never parsed into numbers here.
 */
package es.drabenor.seguridadvial.datamodel;

/**
 * Traffic rules of one country: speed limits (city, road, highway), identity plate and alcohol
 * limit, as texts.
 */
public class CountryLimit {
	/**
	 * Every field starts null; after DownloaderHelper.limits each holds a string, empty when its
	 * key was absent, because optString returns "" then.
	 */
	private String city = null;
	private String road = null;
	private String highway = null;
	private String identity = null;
	private String alcohol = null;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getHighway() {
		return highway;
	}

	public void setHighway(String highway) {
		this.highway = highway;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getAlcohol() {
		return alcohol;
	}

	public void setAlcohol(String alcohol) {
		this.alcohol = alcohol;
	}
}
