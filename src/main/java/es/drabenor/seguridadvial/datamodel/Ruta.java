/*
 * Route between two addresses with their coordinates and an optional name. toJSON writes the same
 * keys the JSON constructor reads, so a route can be rebuilt from its JSON form.
 */
package es.drabenor.seguridadvial.datamodel;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Ruta {
	String mOrigen;
	String mDestino;
	double latOrigen;
	double lngOrigen;
	double latDestino;
	double lngDestino;
	String mNombreRuta;

	/**
	 * Leaves the name null until setNombreRuta is called.
	 */
	public Ruta(LatLng mPuntoOrigen, LatLng mPuntoDestino,
			String mDirOrigen, String mDirDestino) {
		mOrigen = mDirOrigen;
		mDestino = mDirDestino;
		latOrigen = mPuntoOrigen.latitude;
		lngOrigen = mPuntoOrigen.longitude;
		latDestino = mPuntoDestino.latitude;
		lngDestino = mPuntoDestino.longitude;
	}

	public void setNombreRuta(String mNombre) {
		mNombreRuta = mNombre;
	}

	/**
	 * optString gives an empty string and optDouble gives NaN for any missing key.
	 */
	public Ruta(JSONObject mJSON) {
		mOrigen = mJSON.optString("origen");
		mDestino = mJSON.optString("destino");
		mNombreRuta = mJSON.optString("nombre");

		latOrigen = mJSON.optDouble("latOrigen");
		lngOrigen = mJSON.optDouble("lngOrigen");
		latDestino = mJSON.optDouble("latDestino");
		lngDestino = mJSON.optDouble("lngDestino");
	}

	/**
	 * put with a double throws JSONException for NaN or infinite values. The catch then prints the
	 * trace and returns an object holding only the keys written before the failure.
	 */
	public JSONObject toJSON() {
		JSONObject mRet = new JSONObject();
		try {
			mRet.put("origen", mOrigen);
			mRet.put("destino", mDestino);
			mRet.put("nombre", mNombreRuta);
			mRet.put("latOrigen", latOrigen);
			mRet.put("lngOrigen", lngOrigen);
			mRet.put("latDestino", latDestino);
			mRet.put("lngDestino", lngDestino);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mRet;
	}

	public String getOrigen() {
		return mOrigen;
	}

	public String getDestino() {
		return mDestino;
	}

	public String getNombreRuta() {
		return mNombreRuta;
	}

	public LatLng getPuntoOrigen() {
		return new LatLng(latOrigen, lngOrigen);
	}

	public LatLng getPuntoDestino() {
		return new LatLng(latDestino, lngDestino);
	}
}
