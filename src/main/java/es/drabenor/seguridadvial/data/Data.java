/*
 * Holds app-wide data in public static lists that any class can read or replace. Each of the six
 * setters turns a JSONArray into a fresh list of Radar or IncidenciaTrafico for the current route.
 * It replaces the previous list rather than appending, so readers see only the latest call's data.
 * The first six lists are not filled here.
 */
package es.drabenor.seguridadvial.data;

import es.drabenor.seguridadvial.datamodel.Country;
import es.drabenor.seguridadvial.datamodel.GasType;
import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;
import es.drabenor.seguridadvial.datamodel.Province;
import es.drabenor.seguridadvial.datamodel.Radar;
import es.drabenor.seguridadvial.datamodel.Road;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Data {
	public static List<Country> mCountries;
	public static List<Province> mProvinces;
	public static List<Road> mRoads;
	public static List<GasType> mGasTypes;
	public static List<String> mRoadsDGT;
	public static List<Radar> mRadars;

	public static List<Radar> mRadarsInRoute;
	public static List<IncidenciaTrafico> mRetencionesInRoute;
	public static List<IncidenciaTrafico> mObrasInRoute;
	public static List<IncidenciaTrafico> mMeteoInRoute;
	public static List<IncidenciaTrafico> mPuertoInRoute;
	public static List<IncidenciaTrafico> mOtrosInRoute;
	
	/**
	 * The parameter shares its name with the static field mRadars, so inside this method mRadars
	 * means the argument and the field is left untouched.
	 */
	public static void setRadarsInRoute(JSONArray mRadars){
		mRadarsInRoute = new ArrayList<Radar>();
		for (int i = 0; i < mRadars.length(); i++) {
			// getJSONObject throws when an element is not a JSON object. That element is skipped
			// with a printed stack trace and the loop goes on, so the list can be shorter than the
			// array.
			try {
				mRadarsInRoute.add(new Radar(mRadars.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the same pattern as setRadarsInRoute but builds IncidenciaTrafico entries; the
	 * setters below differ only in the field they replace.
	 */
	public static void setRetencionesInRoute(JSONArray mRetenciones){
		mRetencionesInRoute = new ArrayList<IncidenciaTrafico>();
		for (int i = 0; i < mRetenciones.length(); i++) {
			try {
				mRetencionesInRoute.add(new IncidenciaTrafico(mRetenciones.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setObrasInRoute(JSONArray mObras){
		mObrasInRoute = new ArrayList<IncidenciaTrafico>();
		for (int i = 0; i < mObras.length(); i++) {
			try {
				mObrasInRoute.add(new IncidenciaTrafico(mObras.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setMeteoInRoute(JSONArray mMeteo){
		mMeteoInRoute = new ArrayList<IncidenciaTrafico>();
		for (int i = 0; i < mMeteo.length(); i++) {
			try {
				mMeteoInRoute.add(new IncidenciaTrafico(mMeteo.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setPuertoInRoute(JSONArray mPuertos){
		mPuertoInRoute = new ArrayList<IncidenciaTrafico>();
		for (int i = 0; i < mPuertos.length(); i++) {
			try {
				mPuertoInRoute.add(new IncidenciaTrafico(mPuertos.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setOtrosInRoute(JSONArray mOtros){
		mOtrosInRoute = new ArrayList<IncidenciaTrafico>();
		for (int i = 0; i < mOtros.length(); i++) {
			try {
				mOtrosInRoute.add(new IncidenciaTrafico(mOtros.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
