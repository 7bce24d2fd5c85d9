/*
 * Resolves addresses and coordinates through a geocoding web service, fetches an encoded driving
 * route or a route with incidences from remote services, and decodes encoded polylines into point
 * lists. Each public inner AsyncTask stores its inputs, runs one private fetch method in
 * doInBackground, and in onPostExecute sends a Bundle through the caller's Messenger with an "ok"
 * flag and either the result or the caught exception's message. Every fetch method follows the
 * same steps: build a URL, POST it with a fresh client from createClient, read the whole body,
 * parse it as JSON and check it. The incidence methods also pass arrays from the response to
 * Data's static setters, so callers read those lists from Data, not from the message.
 */
package es.drabenor.seguridadvial.geocoder.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.exceptions.NoAddressException;
import es.drabenor.seguridadvial.exceptions.NoInternetException;
import es.drabenor.seguridadvial.exceptions.NoLatLngException;
import es.drabenor.seguridadvial.exceptions.NoRouteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingUtils {

	/**
	 * Marks that no exception was caught; each task compares its error field with it by value to
	 * choose between the success and the failure Bundle.
	 */
	private static final String NO_ERROR = "NO_ERROR";

	/**
	 * Non-static inner task, so it can only be created through a GeocodingUtils instance; after
	 * execute() the reply carries "address" on success or "error" on failure.
	 */
	public class GetAddressFromLatLng extends AsyncTask<Void, Void, Void> {
		LatLng mPoint;
		String result;
		/**
		 * Stays NO_ERROR unless doInBackground catches an exception, which replaces it with that
		 * exception's message.
		 */
		String error = NO_ERROR;
		Messenger mMessenger;

		public GetAddressFromLatLng(LatLng point, Messenger messenger) {
			mPoint = point;
			mMessenger = messenger;
		}

		/**
		 * Runs off the UI thread; every exception from the lookup is caught here and turned into
		 * the error text, so it is reported through the message instead of ending the task.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			try {
				result = getAddressFromLatLng(mPoint);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground and sends exactly one message per task.
		 */
		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);

			Message m = Message.obtain();

			Bundle data = new Bundle();
			if (error.equals(NO_ERROR)) {
				data.putBoolean("ok", true);
				data.putString("address", result);
			} else {
				data.putBoolean("ok", false);
				data.putString("error", error);
			}

			m.setData(data);
			try {
				mMessenger.send(m);
			} catch (RemoteException e) {
				// A failed send is only logged, so the caller then gets no reply at all.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverse-geocodes a point: for (40.4, -3.7) the query gets latlng=40.4,-3.7 and the first
	 * result's formatted_address is returned.
	 */
	private String getAddressFromLatLng(LatLng mPoint)
			throws Exception {

		// String.valueOf on a double always uses a dot as decimal separator, whatever the device
		// locale, so the query stays valid.
		final String mLatLng = String.valueOf(mPoint.latitude) + "," + String.valueOf(mPoint.longitude);
		final String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mLatLng + "&sensor=false";

		HttpPost httppost = new HttpPost(url);

		HttpResponse response;
		HttpEntity resEntity;
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;
		try {
			response = createClient().execute(httppost);
			resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			// The body is decoded as UTF-8 through a reader with an 8-character buffer.
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"),
					8);

			// Every line is appended with a trailing newline; the JSON parser treats those breaks
			// as whitespace.
			sb.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures, including the timeouts set in createClient, are both
			// reported as NoInternetException.
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}

		String result = sb.toString();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(result);

			String status = jsonObject.optString("status");

			// Any status other than OK, including a missing status, is reported as
			// NoAddressException.
			if(!status.equals("OK")){
				throw new NoAddressException();
			}

			JSONArray array = jsonObject.optJSONArray("results");

			return array.optJSONObject(0).optString("formatted_address");

		} catch (JSONException e) {
			// Malformed JSON is reported as NoInternetException, the same as a network failure, so
			// callers cannot tell the two apart.
			throw new NoInternetException();
		}
	}

	/**
	 * Forward geocoding task; on success the reply carries the point as the doubles "lat" and
	 * "lng".
	 */
	public class GetLatLngFromAddress extends AsyncTask<Void, Void, Void> {
		LatLng result;
		String error = NO_ERROR;
		String mAddress;
		Messenger mMessenger;

		public GetLatLngFromAddress(String address, Messenger messenger) {
			mAddress = address;
			mMessenger = messenger;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				result = getLatLngFromAddress(mAddress);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);

			Message m = Message.obtain();

			Bundle data = new Bundle();
			if (error.equals(NO_ERROR)) {
				data.putBoolean("ok", true);
				data.putDouble("lat", result.latitude);
				data.putDouble("lng", result.longitude);
			} else {
				data.putBoolean("ok", false);
				data.putString("error", error);
			}

			m.setData(data);
			try {
				mMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forward-geocodes free text with region=es in the query and returns the first result's
	 * geometry.location; the route tasks also call it to resolve text endpoints.
	 */
	private LatLng getLatLngFromAddress(String mAddress) throws Exception {

		// The whole address is escaped, so characters such as '&' or '#' stay part of it.
		final String address = URLEncoder.encode(mAddress, "utf-8");
		final String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address + "&sensor=false&region=es";

		HttpPost httppost = new HttpPost(url);

		HttpResponse response;
		HttpEntity resEntity;
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;
		try {
			response = createClient().execute(httppost);
			resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"),
					8);

			sb.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}

		String result = sb.toString();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(result);
			
			String status = jsonObject.optString("status"); 
			
			// Only an OK status leads on to reading results; anything else becomes
			// NoLatLngException.
			if(!status.equals("OK")){
				// Couldn't geocode the address
				throw new NoLatLngException();
			}

			JSONObject mJSONLatLng = jsonObject
					.optJSONArray("results")
					.optJSONObject(0)
					.optJSONObject("geometry")
					.optJSONObject("location");

			// lat and lng are read as strings and parsed; a missing value makes parseDouble throw
			// NumberFormatException, which is not a JSONException, so it passes this catch and
			// reaches the task's general handler with its own message.
			double lat = Double.parseDouble(mJSONLatLng.optString("lat"));
			double lng = Double.parseDouble(mJSONLatLng.optString("lng"));

			return new LatLng(lat, lng);
		} catch (JSONException e1) {
			throw new NoInternetException();
		}
	}

	/**
	 * Route task whose four constructors cover every mix of point and text endpoints; whichever
	 * end arrives as text is left null as a point and geocoded in doInBackground. The reply
	 * carries the encoded route as "polyline".
	 */
	public class GetRoute extends AsyncTask<Void, Void, Void> {
		LatLng mPointOrigin;
		LatLng mPointDestination;
		String mOrigin;
		String mDestination;
		String result;
		String error = NO_ERROR;
		Messenger mMessenger;

		public GetRoute(LatLng pointOrigin, LatLng pointDestination, Messenger messenger) {
			mPointOrigin = pointOrigin;
			mPointDestination = pointDestination;
			mMessenger = messenger;
		}

		public GetRoute(LatLng pointOrigin, String destination, Messenger messenger) {
			mPointOrigin = pointOrigin;
			mDestination = destination;
			mMessenger = messenger;
		}

		public GetRoute(String origin, LatLng pointDestination, Messenger messenger) {
			mOrigin = origin;
			mPointDestination = pointDestination;
			mMessenger = messenger;
		}

		public GetRoute(String origin, String destination, Messenger messenger) {
			mOrigin = origin;
			mDestination = destination;
			mMessenger = messenger;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// A null point means that end was given as text; the destination is geocoded
				// before the origin, so a failing destination stops the task before the origin
				// lookup is made.
				if(mPointDestination == null){
					mPointDestination = getLatLngFromAddress(mDestination);
				}
				if(mPointOrigin == null){
					mPointOrigin = getLatLngFromAddress(mOrigin);
				}
				// Runs only once both ends are points, whether passed in or just geocoded.
				result = getRoute(mPointOrigin, mPointDestination);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);

			Message m = Message.obtain();

			Bundle data = new Bundle();
			if (error.equals(NO_ERROR)) {
				data.putBoolean("ok", true);
				data.putString("polyline", result);
			} else {
				data.putBoolean("ok", false);
				data.putString("error", error);
			}

			m.setData(data);
			try {
				mMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests directions between two points and returns the "points" string of the first entry in
	 * "polylines", which the task forwards as "polyline"; this response is decoded as ISO-8859-1.
	 */
	private String getRoute(LatLng mPointOrigin,
			LatLng mPointDestination) throws Exception {
		final String pointOrigin = String.valueOf(mPointOrigin.latitude) + "," + String.valueOf(mPointOrigin.longitude);
		final String pointDestination = String.valueOf(mPointDestination.latitude) + "," + String.valueOf(mPointDestination.longitude);

		final String url = "https://maps.google.com/maps?f=d&hl=es&saddr="+pointOrigin+"&daddr="+pointDestination+"&ie=UTF8&om=0&output=dragdir";

		HttpPost httppost = new HttpPost(url);

		HttpResponse response;
		HttpEntity resEntity;
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;
		try {
			response = createClient().execute(httppost);
			resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),
					8);

			sb.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}

		String result = sb.toString();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(result);

			JSONArray routeArray = jsonObject.optJSONArray("polylines");
			// A missing polylines array is reported as NoRouteException; an empty array instead
			// fails in getJSONObject(0) with a JSONException and is reported as
			// NoInternetException.
			if(routeArray == null){
				throw new NoRouteException();
			}else{
				JSONObject routes = routeArray.getJSONObject(0);
				return routes.getString("points");
			}

		} catch (JSONException e1) {
			throw new NoInternetException();
		}
	}

	/**
	 * Like GetRoute, but the reply also carries "tooltip" and the resolved endpoints, so a caller
	 * that passed text learns the geocoded coordinates.
	 */
	public class GetRouteWithIncidences extends AsyncTask<Void, Void, Void> {
		LatLng mPointOrigin;
		LatLng mPointDestination;
		String mOrigin;
		String mDestination;
		String[] result;
		String error = NO_ERROR;
		Messenger mMessenger;

		public GetRouteWithIncidences(LatLng pointOrigin, LatLng pointDestination, Messenger messenger) {
			mPointOrigin = pointOrigin;
			mPointDestination = pointDestination;
			mMessenger = messenger;
		}

		public GetRouteWithIncidences(LatLng pointOrigin, String destination, Messenger messenger) {
			mPointOrigin = pointOrigin;
			mDestination = destination;
			mMessenger = messenger;
		}

		public GetRouteWithIncidences(String origin, LatLng pointDestination, Messenger messenger) {
			mOrigin = origin;
			mPointDestination = pointDestination;
			mMessenger = messenger;
		}

		public GetRouteWithIncidences(String origin, String destination, Messenger messenger) {
			mOrigin = origin;
			mDestination = destination;
			mMessenger = messenger;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Same resolution order as GetRoute: destination first, then origin.
				if(mPointDestination == null){
					mPointDestination = getLatLngFromAddress(mDestination);
				}
				if(mPointOrigin == null){
					mPointOrigin = getLatLngFromAddress(mOrigin);
				}
				result = getRouteWithIncidences(mPointOrigin, mPointDestination);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);

			Message m = Message.obtain();

			Bundle data = new Bundle();
			if (error.equals(NO_ERROR)) {
				data.putBoolean("ok", true);
				data.putString("polyline", result[0]);
				data.putString("tooltip", result[1]);				
				
				// Each array holds [latitude, longitude], for example [40.4, -3.7].
				final double[] mLatLngOrigen = new double[2];
				final double[] mLatLngDestino = new double[2];
				
				    mLatLngOrigen[0] = mPointOrigin.latitude;
				    mLatLngOrigen[1] = mPointOrigin.longitude;
				    mLatLngDestino[0] = mPointDestination.latitude;
				    mLatLngDestino[1] = mPointDestination.longitude;
				    
				data.putDoubleArray("mLatLngOrigen", mLatLngOrigen);
				data.putDoubleArray("mLatLngDestino", mLatLngDestino);
			} else {
				data.putBoolean("ok", false);
				data.putString("error", error);
			}

			m.setData(data);
			try {
				mMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the incidences service for a route between two points and returns a two-slot array,
	 * polyline in slot 0 and tooltip in slot 1; coordinates are concatenated straight into the
	 * query.
	 */
	private String[] getRouteWithIncidences(LatLng mPointOrigin,
			LatLng mPointDestination) throws Exception {
		final String url = "https://incidences-api.example/api/mobee/?oriLat="+mPointOrigin.latitude+"&oriLon="+mPointOrigin.longitude+"&desLat="+mPointDestination.latitude+"&desLon="+mPointDestination.longitude;
		String[] mRet = new String[2]; 

		HttpPost httppost = new HttpPost(url);

		HttpResponse response;
		HttpEntity resEntity;
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;
		try {
			response = createClient().execute(httppost);
			resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),
					8);

			sb.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}

		String result = sb.toString();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(result);

			final String status = jsonObject.optString("status"); 

			// A status other than OK, including a missing one, is reported as NoRouteException.
			if(!status.equals("OK")){
				throw new NoRouteException();
			}

			// optString is used, so a missing polyline or tooltip does not fail this step.
			mRet[0] = jsonObject.optString("polyline");
			mRet[1] = jsonObject.optString("tooltip");
			
			// Each setter gets the array under its key, or null when the key is absent; they all
			// run before this method returns, so Data is updated before onPostExecute sends the
			// reply.
			Data.setRadarsInRoute(jsonObject.optJSONArray("radares"));			
			
			Data.setRetencionesInRoute(jsonObject.optJSONArray("retenciones"));
			
			Data.setObrasInRoute(jsonObject.optJSONArray("obras"));
			
			Data.setMeteoInRoute(jsonObject.optJSONArray("meteo"));
			
			Data.setPuertoInRoute(jsonObject.optJSONArray("puerto"));
			
			return mRet;
		} catch (JSONException e1) {
			throw new NoInternetException();
		}
	}

	/**
	 * Refreshes the incidence lists for a known pair of points; success carries only "ok", and the
	 * refreshed lists are read from Data.
	 */
	public class UpdateIncidences extends AsyncTask<Void, Void, Void> {
		private LatLng mPointOrigin;
		private LatLng mPointDestination;
		String error = NO_ERROR;
		Messenger mMessenger;

		public UpdateIncidences(LatLng pointOrigin, LatLng pointDestination, Messenger messenger) {
			mPointOrigin = pointOrigin;
			mPointDestination = pointDestination;
			mMessenger = messenger;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				updateIncidences(mPointOrigin, mPointDestination);
			} catch (Exception e) {
				error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);

			Message m = Message.obtain();

			Bundle data = new Bundle();
			if (error.equals(NO_ERROR)) {
				data.putBoolean("ok", true);				
			} else {
				data.putBoolean("ok", false);
				data.putString("error", error);
			}

			m.setData(data);
			try {
				mMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the same request as getRouteWithIncidences with refresco=1 added, checks the status
	 * the same way, and updates four lists; the radar list in Data is not touched here, so it
	 * keeps whatever the last route request stored.
	 */
	private void updateIncidences(LatLng mPointOrigin,
			LatLng mPointDestination) throws Exception {
		final String url = "https://incidences-api.example/api/mobee/?oriLat="+mPointOrigin.latitude+"&oriLon="+mPointOrigin.longitude+"&desLat="+mPointDestination.latitude+"&desLon="+mPointDestination.longitude+"&refresco=1";		

		HttpPost httppost = new HttpPost(url);

		HttpResponse response;
		HttpEntity resEntity;
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;
		try {
			response = createClient().execute(httppost);
			resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),
					8);

			sb.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}

		String result = sb.toString();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(result);

			final String status = jsonObject.optString("status"); 

			if(!status.equals("OK")){
				throw new NoRouteException();
			}		
			
			Data.setRetencionesInRoute(jsonObject.optJSONArray("retenciones"));
			
			Data.setObrasInRoute(jsonObject.optJSONArray("obras"));
			
			Data.setMeteoInRoute(jsonObject.optJSONArray("meteo"));
			
			Data.setPuertoInRoute(jsonObject.optJSONArray("puerto"));			
			
		} catch (JSONException e1) {
			throw new NoInternetException();
		}
	}	

	/**
	 * Builds a new client on each call, with 20-second connect and read timeouts and schemes
	 * registered for http on port 80 and https on port 443; each fetch method asks for a fresh one
	 * per request.
	 */
	public static DefaultHttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(params, 20000); // Timeout Limit  
		HttpConnectionParams.setSoTimeout(params, 20000);	

		// Create and initialize scheme registry   
		SchemeRegistry schemeRegistry = new SchemeRegistry();  
		schemeRegistry.register(  
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.  
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.  
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);  

		return new DefaultHttpClient(cm, params);  
	}

	/**
	 * Decodes an encoded polyline into points: each coordinate is a run of characters, each minus
	 * 63 giving 5 data bits, lowest group first, with 0x20 set on all but the last; values are
	 * deltas from the previous point in units of 1e-5 degrees.
	 */
	public List<LatLng> decodePoly(String encoded) {

		List<LatLng> poly = new ArrayList<LatLng>();
		// lat and lng are running totals across points, since each decoded value is a delta; an
		// empty string yields an empty list.
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each pass consumes one latitude and then one longitude; a string that ends partway
		// through a pair makes charAt throw StringIndexOutOfBoundsException.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// For example 'A' (65) gives b = 2, which has no 0x20 bit, so the loop stops after
				// one character with result 2.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit holds the sign: result 2 gives +1, while result 1 gives ~0, that is
			// -1.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Tracing "A?": 'A' gives dlat 1 and '?' gives b = 0, so dlng 0, and the point is
			// (0.00001, 0.0).
			LatLng p = new LatLng((((double) lat / 1E5)),
					(((double) lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}

}
