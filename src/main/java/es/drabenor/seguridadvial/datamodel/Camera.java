/*
 * Holds one camera's snapshot image address and coordinates, with id and name from GeneralBean;
 * compareTo gives the name order used when a list of cameras is sorted.
 */
package es.drabenor.seguridadvial.datamodel;

/**
 * Traffic camera: name, snapshot image URL and position; sorts by name.
 */
public class Camera extends GeneralBean implements Comparable<Camera> {
	private String image = null;
	private double latitude;
	private double longitude;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int compareTo(Camera o) {
		// String.compareTo orders by UTF-16 code unit, so uppercase sorts before lowercase ("Z"
		// before "a"), and a null name on either side throws NullPointerException.
		return getName().compareTo(o.getName());
	}
}
