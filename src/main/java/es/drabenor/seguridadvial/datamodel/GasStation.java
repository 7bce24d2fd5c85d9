package es.drabenor.seguridadvial.datamodel;

/**
 * Gas station with its position, name and the price of the chosen fuel as text (e.g. "1,459").
 */
public class GasStation extends PositionableData {
	private String name = null;
	/**
	 * Price stays as the server's text with its decimal comma; convert it before comparing
	 * amounts.
	 */
	private String price = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
