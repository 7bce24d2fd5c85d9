/*
 * Base for list screens whose subclasses supply the layout, view ids, click listener, an optional
 * info text, and parallel arrays of titles and image resources. onCreate fetches both arrays once,
 * and onCreateView inflates the layout and wires its ListView to an inner adapter that reads
 * titulos and imagenes. notifyAdapter fetches both arrays again and refreshes the rows. A null
 * image array hides every row's image.
 */
package es.drabenor.seguridadvial.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.drabenor.seguridadvial.R;

public abstract class ListadoSegundoNivelFragment extends ParentFragment {

	private ListadoSegundoNivelAdapter mAdapter;

	private TextView mText;
	/**
	 * Decided once in onCreate from whether getImagenes returned null; notifyAdapter does not
	 * recompute it.
	 */
	private boolean hideImages;

	protected ListView lv;
	protected Activity mActivity;

	protected abstract int getLayout();
	protected abstract int getListViewId();
	protected abstract AdapterView.OnItemClickListener getItemClickListener();
	/**
	 * Returning 0 means the layout has no info text to fill.
	 */
	protected abstract int getTextInfoId();
	protected abstract String getTextInfoMsg();
	protected abstract String[] getTitulos();
	protected abstract int[] getImagenes();
	
	protected String[] titulos;
	/**
	 * When not null, the array needs an entry for every position in titulos, because getView
	 * indexes it with the row position.
	 */
	protected int[] imagenes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titulos = getTitulos();
		imagenes = getImagenes();


		if(imagenes == null)
			hideImages = true;
		
		mActivity = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragment = inflater.inflate(getLayout(), null);

		// Consume touches so they don't reach the views underneath
		fragment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		lv = (ListView) fragment.findViewById(getListViewId());
		

		    mAdapter = new ListadoSegundoNivelAdapter();
			
		    int textId = getTextInfoId();
		    // The info view is looked up, filled and made visible only when an id is given;
		    // otherwise mText stays null.
		    if(textId != 0) {
		    	mText = (TextView) fragment.findViewById(textId);
		    	mText.setText(getTextInfoMsg());
		    	mText.setVisibility(View.VISIBLE);
		    }
			
			lv.setAdapter(mAdapter);
			
			lv.setSelector(R.drawable.list_selector);
			lv.setOnItemClickListener(getItemClickListener());
			
		return fragment;
	}

	
	/**
	 * Requires onCreateView to have run, since mAdapter is created there.
	 */
	public void notifyAdapter() {
		
		titulos = getTitulos();
		imagenes = getImagenes();
		mAdapter.notifyDataSetChanged();
		
	}

	private class ListadoSegundoNivelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titulos.length;
		}

		@Override
		public Object getItem(int position) {
			return titulos[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;

			if (convertView == null) {
				convertView = vi.inflate(R.layout.listado_primer_nivel_item,
						null);
				holder = new ViewHolder();

				holder.nombre = (TextView) convertView
						.findViewById(R.id.text_utilidad);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.image_utilidad);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.nombre.setText(titulos[position]);
			// Visibility is set in both branches so a recycled row never keeps the image state it
			// had before.
			if(hideImages) {
				holder.iv.setVisibility(View.GONE);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setImageResource(imagenes[position]);
			}

			return convertView;
		}

	}

	static class ViewHolder {
		TextView nombre;
		ImageView iv;
	}
}
