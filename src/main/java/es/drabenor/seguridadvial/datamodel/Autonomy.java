package es.drabenor.seguridadvial.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Region record that holds its traffic incidents. Instances sort by getName through
 * String.compareTo, which is case-sensitive.
 */
public class Autonomy extends GeneralBean implements Comparable<Autonomy> {

	private String JSONIncidenciasList;
	private ArrayList<IncidenciaTrafico> mIncidenciaList;

	public ArrayList<IncidenciaTrafico> getIncidenciaList() {
		return mIncidenciaList;
	}

	/**
	 * Replaces the incident list and keeps the raw array text for getJSONIncidenciasList.
	 * optDouble returns NaN for a missing or non-numeric x or y, which the check below uses to
	 * drop incidents without a position.
	 */
	public void setIncidenciaList(JSONArray incidencias) {
		mIncidenciaList = new ArrayList<IncidenciaTrafico>();
		JSONIncidenciasList = incidencias.toString();
		for (int i = 0; i < incidencias.length(); i++) {
			JSONObject mInc = incidencias.optJSONObject(i);
			double x = mInc.optDouble("x");
			double y = mInc.optDouble("y");
			// Double.compare orders NaN above every number, so only incidents with both coordinates pass
			if(Double.compare(x, Double.NaN) < 0){
				if(Double.compare(y, Double.NaN) < 0){
					mIncidenciaList.add(new IncidenciaTrafico(mInc));					
				}
			}
		}
	}

	public String getJSONIncidenciasList() {
		return JSONIncidenciasList;
	}

	@Override
	public int compareTo(Autonomy o) {
		return getName().compareTo(o.getName());
	}
}
