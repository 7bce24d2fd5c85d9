/*
 * Stand-in for Google Play Services Maps v2 GoogleMap (com.google.android.gms.maps), written from
 * the app's calls. It renders nothing: it keeps the markers, polylines, map type, flags, settings
 * and listeners the code gives it, and runs a Web Mercator camera (north up; tilt and bearing are
 * kept but do not change the visible region) over the MapView's size, or the display's before
 * layout. Camera moves apply at once; the camera change listener and the animation callback are
 * called from the main looper afterwards, as a map calls them when an animation ends. A new
 * animation cancels the callback of one still pending.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	/** Size of the world, in dp, at zoom 0. */
	private static final double TILE = 256;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mMapType;
	private boolean mTrafficEnabled;
	private boolean mMyLocationEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private CancelableCallback mPendingCallback;
	private Marker mInfoWindowMarker;
	private FrameLayout mInfoWindow;

	private final Runnable mCameraChanged = new Runnable() {
		@Override
		public void run() {
			CancelableCallback callback = mPendingCallback;
			mPendingCallback = null;
			if (mOnCameraChangeListener != null) {
				mOnCameraChangeListener.onCameraChange(mCamera);
			}
			if (callback != null) {
				callback.onFinish();
			}
		}
	};

	GoogleMap(MapView view) {
		mView = view;
		setMapType(MAP_TYPE_NORMAL);
	}

	public int getMapType() {
		return mMapType;
	}

	/** The stand-in shows the type only as the view's background colour. */
	public void setMapType(int type) {
		mMapType = type;
		mView.setBackgroundColor(type == MAP_TYPE_NONE ? Color.TRANSPARENT
				: type == MAP_TYPE_NORMAL ? 0xffe8e4da : 0xff56604a);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			public void showInfoWindow() {
				openInfoWindow(this);
			}

			@Override
			public void hideInfoWindow() {
				if (mInfoWindowMarker == this) {
					closeInfoWindow();
				}
			}

			@Override
			public void remove() {
				hideInfoWindow();
				mMarkers.remove(this);
			}

			@Override
			public void click() {
				tap(this);
			}
		};
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}

	/** Stand-in only: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** Stand-in only: the polylines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	public void clear() {
		closeInfoWindow();
		mMarkers.clear();
		mPolylines.clear();
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		CameraPosition p = update.mPosition != null ? update.mPosition : fit(update.mBounds, update.mPadding);
		mCamera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
		CancelableCallback interrupted = mPendingCallback;
		mPendingCallback = callback;
		if (interrupted != null) {
			interrupted.onCancel();
		}
		placeInfoWindow();
		postCameraChange();
	}

	public Projection getProjection() {
		double scale = scale(mCamera.zoom);
		double halfWidth = width() / 2.0 / scale;
		double halfHeight = height() / 2.0 / scale;
		double x = worldX(mCamera.target.longitude);
		double y = worldY(mCamera.target.latitude);
		double west = -180, east = 180;
		if (halfWidth < 0.5) {
			west = longitude(x - halfWidth);
			east = longitude(x + halfWidth);
		}
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(latitude(Math.min(1, y + halfHeight)), west),
				new LatLng(latitude(Math.max(0, y - halfHeight)), east))));
	}

	/** Called by the MapView when it gets its size: the visible region has changed. */
	void sizeChanged() {
		placeInfoWindow();
		postCameraChange();
	}

	private void postCameraChange() {
		mHandler.removeCallbacks(mCameraChanged);
		mHandler.post(mCameraChanged);
	}

	/** The camera that shows the box, north up, inside the view less padding on each side. */
	private CameraPosition fit(LatLngBounds bounds, int padding) {
		double x1 = worldX(bounds.southwest.longitude);
		double x2 = worldX(bounds.northeast.longitude);
		if (x2 < x1) {
			x2 += 1;
		}
		double y1 = worldY(bounds.northeast.latitude);
		double y2 = worldY(bounds.southwest.latitude);
		double unit = scale(0);
		// Before layout, width() and height() give the display size here, where Maps throws
		// IllegalStateException for a bounds update on an unsized map.
		double fitWidth = Math.max(1, width() - 2 * padding) / ((x2 - x1) * unit);
		double fitHeight = Math.max(1, height() - 2 * padding) / ((y2 - y1) * unit);
		double zoom = Math.log(Math.min(fitWidth, fitHeight)) / Math.log(2);
		return new CameraPosition(new LatLng(latitude((y1 + y2) / 2), longitude((x1 + x2) / 2)),
				(float) zoom, 0, 0);
	}

	private void tap(Marker marker) {
		if (!mMarkers.contains(marker)) {
			return;
		}
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
				mCamera.zoom, mCamera.tilt, mCamera.bearing)));
		marker.showInfoWindow();
	}

	/**
	 * Shows the adapter's window, or its contents in a plain frame, or (with neither) the title and
	 * snippet, which needs a title. A click on the window calls the OnInfoWindowClickListener.
	 */
	private void openInfoWindow(final Marker marker) {
		if (!mMarkers.contains(marker)) {
			return;
		}
		closeInfoWindow();
		Context context = mView.getContext();
		float density = mView.getResources().getDisplayMetrics().density;
		View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
		FrameLayout frame = new FrameLayout(context);
		if (window == null) {
			window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
			if (window == null) {
				if (marker.getTitle() == null) {
					return;
				}
				window = defaultContents(context, marker);
			}
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke(1, Color.GRAY);
			background.setCornerRadius(4 * density);
			frame.setBackgroundDrawable(background);
			int padding = (int) (8 * density);
			frame.setPadding(padding, padding, padding, padding);
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		// The window stays a live view here, so its children can take clicks; Maps draws it as an
		// image, and only the whole window is clickable.
		frame.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mInfoWindow = frame;
		mInfoWindowMarker = marker;
		mView.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
		placeInfoWindow();
	}

	private static View defaultContents(Context context, Marker marker) {
		LinearLayout contents = new LinearLayout(context);
		contents.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText(marker.getTitle());
		contents.addView(title);
		if (marker.getSnippet() != null) {
			TextView snippet = new TextView(context);
			snippet.setTextColor(Color.DKGRAY);
			snippet.setText(marker.getSnippet());
			contents.addView(snippet);
		}
		return contents;
	}

	private void closeInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow);
			mInfoWindow.removeAllViews();
			mInfoWindow = null;
			mInfoWindowMarker = null;
		}
	}

	/** Puts the open window above its marker's point on screen, kept inside the view. */
	private void placeInfoWindow() {
		if (mInfoWindow == null) {
			return;
		}
		int width = width(), height = height();
		mInfoWindow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		double scale = scale(mCamera.zoom);
		LatLng position = mInfoWindowMarker.getPosition();
		double dx = worldX(position.longitude) - worldX(mCamera.target.longitude);
		dx -= Math.rint(dx);
		int x = (int) (width / 2 + dx * scale);
		// The window sits a fixed 32 dp above the point; Maps places it at the marker's info
		// window anchor instead.
		int y = (int) (height / 2 + (worldY(position.latitude) - worldY(mCamera.target.latitude)) * scale
				- 32 * mView.getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInfoWindow.getLayoutParams();
		lp.leftMargin = Math.max(0, Math.min(x - mInfoWindow.getMeasuredWidth() / 2, width - mInfoWindow.getMeasuredWidth()));
		lp.topMargin = Math.max(0, Math.min(y - mInfoWindow.getMeasuredHeight(), height - mInfoWindow.getMeasuredHeight()));
		mInfoWindow.setLayoutParams(lp);
	}

	private int width() {
		return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
	}

	/** Pixels across the whole world at this zoom. */
	private double scale(float zoom) {
		return TILE * mView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	/** Web Mercator: the world is the unit square, x eastwards from 180°W, y southwards from the top. */
	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double longitude(double x) {
		return x * 360 - 180;
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
