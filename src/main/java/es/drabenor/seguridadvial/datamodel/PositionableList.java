/*
 * List that stamps its origin onto each element passed to addAll so the elements can be sorted by
 * distance. Set the origin before calling addAll.
 */
package es.drabenor.seguridadvial.datamodel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;

public class PositionableList extends ArrayList<PositionableData> {

	public void setOriginToSort(LatLng originToSort) {
		mOrigin = originToSort;
	}

	private LatLng mOrigin;

	private static final long serialVersionUID = 3690459123472605343L;

	@Override
	public boolean addAll(Collection<? extends PositionableData> collection) {
		for (PositionableData p : collection) {
			p.setOriginToSort(mOrigin);
		}
		return super.addAll(collection);
	}
}
