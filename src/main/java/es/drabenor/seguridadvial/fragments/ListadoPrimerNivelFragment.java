/*
 * Base class for simple menu lists whose subclasses supply the layout, the ListView id, the
 * titles, the icons and the click listener. onCreate reads titles and icons once through the
 * abstract getters. onCreateView inflates the layout, finds the list and attaches an adapter that
 * shows one row per title, pairing each title with the icon at the same index.
 */
package es.drabenor.seguridadvial.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.drabenor.seguridadvial.R;

/**
 * Fragment donde se muestra el listado de opciones del primer nivel del menú.
 * 
 * 
 */
public abstract class ListadoPrimerNivelFragment extends ParentFragment {

	protected ListView lv;
	protected String[] titulos;
	protected int[] imagenes;
	protected Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arrays are read once here; the adapter keeps using these fields, so new data needs
		// them reassigned and the list notified.
		titulos = getTitulos();
		imagenes = getImagenes();
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View fragment = inflater.inflate(getLayout(), null);
		lv = (ListView) fragment.findViewById(getListViewId());
		// A fresh adapter is attached each time the view is created.
		lv.setAdapter(new ListadoPrimerNivelAdapter());
		lv.setOnItemClickListener(getItemClickListener());
		return fragment;
	}

	/**
	 * @return Devuelve el id del listview.
	 */
	protected abstract int getListViewId();

	/**
	 * @return The id layout.
	 */
	protected abstract int getLayout();

	/**
	 * @return Titulos del listview.
	 */
	protected abstract String[] getTitulos();

	/**
	 * @return Imágenes del listview.
	 */
	protected abstract int[] getImagenes();

	/**
	 * @return OnItemClickListener del listview.
	 */
	protected abstract OnItemClickListener getItemClickListener();

	private class ListadoPrimerNivelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from titulos, so imagenes must have at least as many entries,
			// since getView reads both at the same position.
			return titulos.length;
		}

		@Override
		public Object getItem(int position) {
			return titulos[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; listeners get the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row already carries its ViewHolder, so only new rows are inflated and
			// searched for their views.
			if (vi == null) {
				vi = mInflater.inflate(R.layout.listado_primer_nivel_item, null);
				holder = new ViewHolder();
				holder.nombre = (TextView) vi.findViewById(R.id.text_utilidad);
				holder.iv = (ImageView) vi.findViewById(R.id.image_utilidad);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.nombre.setText(titulos[position]);
			holder.iv.setImageResource(imagenes[position]);
			return vi;
		}

	}

	/**
	 * Caches a row's TextView and ImageView so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nombre;
		ImageView iv;
	}

}
