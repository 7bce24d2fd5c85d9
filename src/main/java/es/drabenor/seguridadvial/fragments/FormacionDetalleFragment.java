/*
 * Shows the detail of one emergency-training entry, selected by the position argument. onCreate
 * uses that index in several parallel resource arrays to resolve a video, a thumbnail, a title and
 * a list of instruction entries; the index must be valid in all of them. onCreateView shows the
 * thumbnail, and a click on it opens VideoPlayerFullScreen. It also shows the title and a list of
 * the instructions. Flurry events are logged when the fragment starts and each time a video is
 * launched.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.VideoPlayerFullScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FormacionDetalleFragment extends ParentFragment {
	private ArrayList<Emergencia> mEmergenciasList;
	private String mTitle;
	private int position;
	/**
	 * Holds a raw resource id, or -1 when the video is an online address kept in urlOnline.
	 */
	private int videoResId;
	private int thumbnailResId;
	private String urlOnline;

	/**
	 * flurry*
	 */
	private static final String FLURRY_EMERGENCIAS = "Formacion emergencias detalle";
	private static final String FLURRY_EMERGENCIAS_VIDEO = "VIDEO REPRODUCIDO";

	public static FormacionDetalleFragment newInstance(String parentTag,
			int resIco, int position) {
		FormacionDetalleFragment mFragment = new FormacionDetalleFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		args.putInt("position", position);
		mFragment.setArguments(args);

		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logged every time the fragment becomes visible, not only once.
		FlurryAgent.onEvent(FLURRY_EMERGENCIAS);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		position = getArguments().getInt("position");
		Resources res = getActivity().getResources();
		String[] mEmergenciaVideosOffline = res
				.getStringArray(R.array.formacion_emergencias_videos);
		String[] mEmergenciaThumbnails = res
				.getStringArray(R.array.formacion_emergencias_thumbnails);
		if (!mEmergenciaVideosOffline[position].contains("http://")) {
			videoResId = res.getIdentifier(
					mEmergenciaVideosOffline[position], "raw", getActivity()
							.getPackageName());
		} else {
			videoResId = -1;
			urlOnline = mEmergenciaVideosOffline[position];
		}
		// Yields 0 when no drawable has that name, which makes onCreateView hide the image.
		thumbnailResId = res.getIdentifier(mEmergenciaThumbnails[position],
				"drawable", getActivity().getPackageName());
		String[] mVideosEmergenciaTit = res
				.getStringArray(R.array.formacion_emergencias_top_bar);
		mTitle = mVideosEmergenciaTit[position];

		mEmergenciasList = new ArrayList<Emergencia>();

		// Each element of listado_emergencias references another typed array. Only the element at
		// position is expanded, and each of its entries references a string array that becomes one
		// Emergencia. Ids of 0, meaning the entry is missing, are skipped.
		TypedArray ta = res.obtainTypedArray(R.array.listado_emergencias);
		for (int i = 0; i < ta.length(); i++) {
			if (i == position) {
				int id = ta.getResourceId(i, 0);

				if (id > 0) {
					TypedArray subTa = res.obtainTypedArray(id);
					for (int j = 0; j < subTa.length(); j++) {
						int subId = subTa.getResourceId(j, 0);
						if (subId > 0) {
							mEmergenciasList.add(new Emergencia(res
									.getStringArray(subId)));
						}
					}
					// TypedArrays must be recycled once read so the framework can reuse them.
					subTa.recycle();

				}
			}
		}
		ta.recycle();
		
		// Asks the activity to rebuild its options menu.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(
				R.layout.formacion_emergencias_detalle, null);

		ImageView iv = (ImageView) fragment
				.findViewById(R.id.img_detalle_emergencia);
		TextView tv = (TextView) fragment.findViewById(R.id.textView1);
		
		// With no thumbnail, the image is hidden and there is nothing to click to start the video.
		if (thumbnailResId != 0) {
			iv.setImageResource(thumbnailResId);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * avoid double click
					 */
					if (((MainMenuActivity) getActivity())
							.shouldClick(System.currentTimeMillis())) {
						Intent i = new Intent(getActivity(),
								VideoPlayerFullScreen.class);

						
						if(videoResId!=-1){
							i.putExtra("url", "android.resource://"
									+ getActivity().getPackageName() + "/"
									+ videoResId);
						} else {
							i.putExtra("url", urlOnline);
						}
						
						startActivity(i);
						/**
						 * flurry
						 */
						Map<String, String> params = new HashMap<String, String>();
						// The entry's title is sent as the value of the video event parameter.
						params.put(FLURRY_EMERGENCIAS_VIDEO, mTitle);
						FlurryAgent.onEvent(FLURRY_EMERGENCIAS, params);
					}

				}
			});
		} else {
			iv.setVisibility(View.GONE);
		}
		tv.setText(mTitle);

		ListView lv = (ListView) fragment.findViewById(R.id.lista_emergencias);
		lv.setAdapter(new EmergenciasAdapter());

		lv.setSelector(android.R.color.transparent);

		lv.setDivider(null);

		return fragment;
	}

	/**
	 * Expects a string array with at least three items: index 0 is the title, 1 a drawable name
	 * and 2 text with HTML markup.
	 */
	class Emergencia {
		String title;
		String img;
		String text;

		public Emergencia(String[] data) {
			this.title = data[0];
			this.img = data[1];
			this.text = data[2];
		}
	}

	private class EmergenciasAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mEmergenciasList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEmergenciasList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Emergencia mEmergencia = mEmergenciasList.get(position);

			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {

				convertView = vi.inflate(
						R.layout.listado_emergencia_instrucciones_item, null);
				holder = new ViewHolder();

				holder.titulo = (TextView) convertView
						.findViewById(R.id.titulo);
				holder.subtitulo = (TextView) convertView
						.findViewById(R.id.subtitulo);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titulo.setText(mEmergencia.title);
			// Html.fromHtml renders the markup in the text as styled text.
			holder.subtitulo.setText(Html.fromHtml(mEmergencia.text));

			// Looks up the drawable by name for each row; an unknown name gives 0.
			int id = getResources().getIdentifier(mEmergencia.img, "drawable",
					getActivity().getPackageName());

			holder.iv.setImageResource(id);

			return convertView;
		}
	}

	/**
	 * Caches the title, text and image views of one instruction row.
	 */
	static class ViewHolder {
		TextView titulo;
		TextView subtitulo;
		ImageView iv;

	}
}
