/*
 * Lists the traffic incidents passed in as JSON array text. Everything happens without a network
 * call. onCreate parses each array element into an IncidenciaTrafico and fills data. onCreateView
 * then attaches an adapter that reads data to build one row per incident.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DetalleIncidenciaFragment extends ParentFragment {
	private ListView lv;
	public List<IncidenciaTrafico> data;
	private ListadoIncidenciasAdapter mAdapter;
	private TextView mText;
	private String mIncidencias;

	/**
	 * The incidencias argument must be JSON array text; onCreate parses it, so nothing is parsed
	 * here.
	 */
	public static DetalleIncidenciaFragment newInstance(String parentTag,
			int resIco, String incidencias) {

		DetalleIncidenciaFragment mFragment = new DetalleIncidenciaFragment();

		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putString("incidencias", incidencias);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);

		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		mIncidencias = getArguments().getString("incidencias");

		// Parses the array, for example text holding two objects yields two entries. optJSONObject
		// gives null for an element that is not an object, and that null goes to the constructor
		// as is.
		try {
			JSONArray incidencias = new JSONArray(mIncidencias);

			data = new ArrayList<IncidenciaTrafico>();
			for (int i = 0; i < incidencias.length(); i++) {
				data.add(new IncidenciaTrafico(incidencias.optJSONObject(i)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater
				.inflate(R.layout.listado_primer_nivel, null);
		
		
		mText = (TextView) fragment.findViewById(R.id.top_bar_info);
		mText.setText(R.string.info_dgt);
		mText.setVisibility(View.VISIBLE);

		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);

		lv.setSelector(R.drawable.list_selector);

		// The adapter is created here, after onCreate has already filled data.
		mAdapter = new ListadoIncidenciasAdapter();
		lv.setAdapter(mAdapter);

	
		lv.setSelector(android.R.color.transparent);
		return fragment;
	}

	private class ListadoIncidenciasAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			IncidenciaTrafico mIncidencia = data.get(position);

			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {

				convertView = vi.inflate(R.layout.listado_incidencias_item,
						null);
				holder = new ViewHolder();
				holder.nivel = (ImageView) convertView.findViewById(R.id.nivel);
				holder.carretera = (TextView) convertView
						.findViewById(R.id.carretera);

				holder.km = (TextView) convertView.findViewById(R.id.km);
				holder.causa = (TextView) convertView.findViewById(R.id.cause);
				holder.sentido = (TextView) convertView
						.findViewById(R.id.sentido);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.carretera.setText(mIncidencia.getRoad());

			// NEGRO, ROJO, AMARILLO and VERDE each map to a dot colour; other values show no dot.
			if (mIncidencia.getLevel().equals("NEGRO")) {
				holder.nivel.setImageResource(R.drawable.black_dot);
			} else if (mIncidencia.getLevel().equals("ROJO")) {
				holder.nivel.setImageResource(R.drawable.red_dot);
			} else if (mIncidencia.getLevel().equals("AMARILLO")) {
				holder.nivel.setImageResource(R.drawable.yellow_dot);
			} else if (mIncidencia.getLevel().equals("VERDE")) {
				holder.nivel.setImageResource(R.drawable.green_dot);
			} else {
				// Clears the image so a recycled row does not keep the previous incident's dot.
				holder.nivel.setImageDrawable(null);
			}

			// Both kilometre points are trimmed, e.g. a start of " 12 " and an end of "15" gives
			// "Kms 12 - 15".
			holder.km.setText("Kms " + mIncidencia.getPkStart().trim()
					+ " - " + mIncidencia.getPkEnd().trim());
			
			// A cause equal to the literal text "[]" is shown as "N/D".
			holder.causa.setText("Causa: " + (mIncidencia.getCause().equals("[]") ? "N/D" : mIncidencia.getCause()));
			holder.sentido.setText("Sentido: " + mIncidencia.getWay());

			return convertView;
		}

	}

	/**
	 * Caches the views of one incident row between calls to getView.
	 */
	static class ViewHolder {
		ImageView nivel;
		TextView carretera;
		TextView km;
		TextView causa;
		TextView sentido;

	}

}
