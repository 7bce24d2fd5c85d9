/*
 * Stand-in for Google Play Services Maps v2 MapView (com.google.android.gms.maps), written from
 * the app's calls: a plain view that holds a GoogleMap and shows its info window; it draws no
 * map, only a background in the map type's colour.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new GoogleMap(this);
	}

	public final GoogleMap getMap() {
		return mMap;
	}

	/**
	 * Does nothing here; the real MapView forwards lifecycle calls.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMap.sizeChanged();
	}
}
