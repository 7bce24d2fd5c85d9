/*
 * Base type for items with a float latitude and longitude that sort by distance from an origin set
 * with setOriginToSort. Distances come from Location.distanceBetween, whose first result slot is
 * the distance in metres.
 */
package es.drabenor.seguridadvial.datamodel;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class PositionableData implements Comparable<PositionableData> {

	protected Float latitude = null;

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	protected Float longitude = null;
	private LatLng mOrigin;

	public void setOriginToSort(LatLng origin) {
		mOrigin = origin;
	}

	/**
	 * setOriginToSort must be called on this object first, because only this object's origin is
	 * used for both distances. Each comparison also stores this object's distance for
	 * getDistanceToOrigin.
	 */
	@Override
	public int compareTo(PositionableData another) {
		float[] resultsAnother = new float[5];
		float[] resultsThis = new float[5];

		Location.distanceBetween(mOrigin.latitude, mOrigin.longitude,
				another.latitude, another.longitude, resultsAnother);
		Location.distanceBetween(mOrigin.latitude, mOrigin.longitude, latitude,
				longitude, resultsThis);

		this.setDistanceToOrigin(resultsThis[0]);
		return Float.compare(resultsThis[0], resultsAnother[0]);
	}

	private void setDistanceToOrigin(Float distance) {
		distanceToOrigin = distance;
	}

	/**
	 * Computes the distance once and then returns the stored value, so it reflects the origin that
	 * was set when it was first computed.
	 */
	public float getDistanceToOrigin() {
		if(distanceToOrigin == null){
			float[] resultsThis = new float[5];
			Location.distanceBetween(mOrigin.latitude, mOrigin.longitude, latitude,
					longitude, resultsThis);
			distanceToOrigin = resultsThis[0];			
		}
		return distanceToOrigin;
	}

	private Float distanceToOrigin;
}
