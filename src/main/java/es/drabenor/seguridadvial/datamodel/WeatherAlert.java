package es.drabenor.seguridadvial.datamodel;

/**
 * AEMET alert of a province: type ("NE" snow, "BT" low temperatures, "NI" fog), level (1 red,
 * 2 orange, 3 yellow), amount, zone, dates and probability as texts.
 */
public class WeatherAlert {
	private String type = null;
	/**
	 * Stays 0 when unset, and optInt also gives 0 when the server omits the level, so 0 matches
	 * none of the levels 1 to 3.
	 */
	private int level;
	private String param = null;
	private String zone = null;
	/**
	 * Dates and probability are kept as the server's text and are never parsed here.
	 */
	private String startDate = null;
	private String endDate = null;
	private String prob = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getProb() {
		return prob;
	}

	public void setProb(String prob) {
		this.prob = prob;
	}
}
