/*
 * Lists news articles. onCreate shows a progress dialog and starts a background download, and the
 * list built in onCreateView reads the shared data list through ArticulosAdapter. When the
 * download succeeds, onPostExecute swaps data for the downloaded list and refreshes the adapter;
 * if it throws, the task cancels itself and onCancelled shows an error dialog and the no-items
 * text. Tapping a row, when MainMenuActivity.shouldClick allows it, opens an
 * ActualidadDetalleFragment at level 2 for that article's url and logs its title to Flurry.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.Article;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment con el listado de noticias.
 */
public class ActualidadFragment extends ParentFragment {

	private static final String FLURRY_NEWS_SECTION = "DETALLE NOTICIA";
	private static final String FLURRY_NEWS = "Noticias";
	private TextView mNoItems;
	/**
	 * data starts as an empty list in onCreate, so the adapter shows zero rows until onPostExecute
	 * replaces the reference.
	 */
	public List<Article> data;
	public ArticulosAdapter mAdapter;
	private ListView lv;
	private FragmentActivity mActivity;
	private CustomProgressDialog pd;


	public static ActualidadFragment newInstance(String parentTag, int resIco) {
		ActualidadFragment mFragment = new ActualidadFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		mActivity = getActivity();
		mAdapter = new ArticulosAdapter();
		data = new ArrayList<Article>();
		pd = CustomProgressDialog.newInstance();
		// The dialog is shown before the task starts so that either onPostExecute or onCancelled
		// can dismiss it.
		pd.show(getActivity().getSupportFragmentManager(), "dialog");
		// The download starts in onCreate, before any view exists, which is why both task
		// callbacks check mNoItems for null.
		new DownloaderTask().execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_NEWS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.listado_primer_nivel, null);
		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		lv.setSelector(R.drawable.list_selector);
		lv.setAdapter(mAdapter);
		mNoItems = (TextView) fragment.findViewById(R.id.sin_elem);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View son, int position,
					long id) {
				if(((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())) {
					// position indexes the same data list the adapter draws, so row 3 opens the
					// url of data.get(3); this fragment's tag becomes the detail's parentTag.
					ParentFragment mFragment = ActualidadDetalleFragment.newInstance(getTag(), getIco(), data.get(position).getUrl());
					mFragment.setNivel(2);
					((MainMenuActivity)mActivity).replaceFragment(mFragment, "Noticia", getIco());
					Map<String,String> params = new HashMap<String,String>();
					// Sent under the same event name as onStart, but with the article title
					// attached as a parameter.
					params.put(FLURRY_NEWS_SECTION, data.get(position).getTitle());
					FlurryAgent.onEvent(FLURRY_NEWS, params);
				}
			}
		});

		return fragment;
	}

	private class ArticulosAdapter extends BaseAdapter {
		public int getCount() {
			// data is read on every call, so after onPostExecute swaps the list and calls
			// notifyDataSetChanged, the row count follows the new list.
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			Article c = data.get(position);

			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The row's views are found once when a row is first inflated and cached in its tag; a
			// recycled convertView reuses that holder.
			if (convertView == null) {
				convertView = vi.inflate(R.layout.listado_articulos_item, null);

				holder = new ViewHolder();
				holder.fecha = (TextView) convertView
						.findViewById(R.id.text_fecha);
				holder.titulo = (TextView) convertView
						.findViewById(R.id.text_titulo);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.fecha.setText(c.getDate());
			holder.titulo.setText(c.getTitle());

			return convertView;
		}
	}

	static class ViewHolder {
		TextView titulo;
		TextView fecha;
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the exception message, which is null if the exception carried none.
		 */
		private String errorMsg;
		/** The downloaded list; the adapter gets it on the UI thread, in onPostExecute. */
		private List<Article> mArticulos;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread and only stores the result; data is not touched until
				// onPostExecute.
				mArticulos = DownloaderHelper.articleList();
			} catch (Exception e) {
				errorMsg = e.getMessage();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once
				// doInBackground returns.
				cancel(true);
				return null;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// If the fragment is detached when the task ends, nothing is shown, and the progress
			// dialog is not dismissed.
			if (getActivity() == null) return;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", false);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
			((MainMenuActivity) getActivity()).dialogShown = true;
			if (mNoItems != null) {
				mNoItems.setVisibility(TextView.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();
			}

			// This swap runs on the UI thread, so the adapter never reads a half-changed list.
			data = mArticulos;
			mAdapter.notifyDataSetChanged();
			if (mNoItems != null) {
				mNoItems.setVisibility(TextView.GONE);
			}
		}
	}
}
