/*
 * Shows the cameras of one data provider in a list, and opens a detail screen with a camera's
 * image when a row is tapped. newInstance packs the parent tag, icon, provider and road id into
 * the arguments. onCreate reads them, shows the progress dialog pd and starts DownloaderTask,
 * which fetches the list off the UI thread and swaps it into data. A row tap reuses pd while the
 * camera image loads, and replaces the fragment only once the bitmap arrives.
 */
package es.drabenor.seguridadvial.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.Camera;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragmento para el listado de cámaras de un proveedor de datos
 * 
 *
 */
public class ListadoCamarasFragment extends ParentFragment {

	private CustomProgressDialog pd;
	
	/**
	 * Used both as the Flurry event name and as the parameter key when a camera is opened.
	 */
	private static final String FLURRY_PARAM_SECTION = "CAMARA";
	private static final String FLURRY_CAMARAS = 	"Listado cámaras";
	

	private Activity mActivity;

	private List<Camera> data;
	private CamarasAdapter mAdapter;
	private TextView mText;
	/**
	 * Provider constant from CamarasFragment; it picks the info text in onCreateView and the
	 * download branch in DownloaderTask.
	 */
	private int proveedor;
	private String roadId;
	private ListView lv;
	
	protected ImageLoader imageLoader;


    public static ListadoCamarasFragment newInstance(String parentTag, int resIco, int proveedor, String roadId){
		ListadoCamarasFragment mFragment= new ListadoCamarasFragment();
        Bundle args= new Bundle();
        args.putString("parentTag", parentTag);
        // A null road id is stored as an empty string, so onCreate always reads a non-null roadId.
        if(roadId==null){
        	args.putString("roadId", "");
        }else{
        	args.putString("roadId", roadId);
        }
        args.putInt("ico", resIco);
        args.putInt("proveedor", proveedor);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onEvent(FLURRY_CAMARAS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico=getArguments().getInt("ico");
		parentTag=getArguments().getString("parentTag");
		proveedor=getArguments().getInt("proveedor");
		roadId=getArguments().getString("roadId");
		mActivity=getActivity();
		// data and mAdapter must exist before the task starts, because onPostExecute replaces data
		// and notifies mAdapter, possibly before onCreateView attaches the adapter.
		data=new ArrayList<Camera>();
		mAdapter=new CamarasAdapter();
		// The dialog is shown before the task runs so that either task callback can dismiss it.
		pd=CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");
		
		new DownloaderTask(proveedor).execute();
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View fragment=inflater.inflate(R.layout.listado_primer_nivel, null);	

		mText=(TextView)fragment.findViewById(R.id.top_bar_info);
		// Stays 0 for a provider outside the four cases below.
		int textRes=0;
		// Texto informativo según el proveedor de datos
		switch(proveedor){
			case CamarasFragment.AYUNTAMIENTO_MADRID:
				textRes=R.string.info_ayto_madrid;
				break;
			case CamarasFragment.DGT:
				textRes=R.string.info_dgt;
				break;
			case CamarasFragment.PAIS_VASCO:
				textRes=R.string.info_dgt_pais_vasco;
				break;
			case CamarasFragment.SERVEI_CATALA:
				textRes=R.string.info_servei_catala;
				break;
			default:
				break;
		}
		mText.setText(textRes);
		mText.setVisibility(View.VISIBLE);

		lv=(ListView)fragment.findViewById(R.id.list_view_primer_nivel);
		lv.setSelector(R.drawable.list_selector);
		lv.setAdapter(mAdapter);


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View son, final int position,
					long id) {

				// Taps go through only when MainMenuActivity.shouldClick accepts the current time;
				// otherwise the tap is ignored.
				if(((MainMenuActivity)mActivity).shouldClick(System.currentTimeMillis())){
					pd.show(getActivity().getSupportFragmentManager(), "dialog");

					imageLoader=ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
					// Loads the camera's image URL into a Bitmap with no target view; the dialog
					// stays up until onLoadingFailed or onLoadingComplete runs.
					imageLoader.loadImage(
							data.get(position).getImage(),
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									String message = null;
									// Fail types other than these three leave message null before
									// it is printed to the console.
									switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
										break;
									}
									System.out.println(message);

									if(pd.isShowing()){
										pd.dismiss();
									}
									// On failure the user stays on the list and sees only a short
									// toast.
									Toast.makeText(mActivity, "Imagen de cámara no disponible", Toast.LENGTH_SHORT).show();
								}


								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {



									if(pd.isShowing()){
										pd.dismiss();
									}

									// The detail fragment gets this fragment's tag as parent,
									// level 2, the tapped Camera and the loaded bitmap; position
									// is final so the callback reads the tapped row from data when
									// it fires.
									MapaDetalleCamaraFragment mFragment=MapaDetalleCamaraFragment.newInstance(getTag(), getIco());
									mFragment.setNivel(2);
									mFragment.setDataToShow(data.get(position));
									mFragment.setCameraImage(loadedImage);
									((MainMenuActivity)mActivity).replaceFragment(mFragment, data.get(position).getName(), getIco());
									Map<String, String> params=new HashMap<String, String>();
									params.put(FLURRY_PARAM_SECTION, data.get(position).getName());
									// The event name and the parameter key are both
									// FLURRY_PARAM_SECTION, with the camera name as value.
									FlurryAgent.onEvent(FLURRY_PARAM_SECTION, params);

								}

							});




					

				}
			}
		});



		return fragment;
	}



	/**
	 * Adaptador para popular listados
	 *
	 */
	private class CamarasAdapter  extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the outer data field on every call, so after onPostExecute replaces the list,
			// the adapter sees the new one without being rebuilt.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Camera c=data.get(position);

			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A new row is inflated and gets a holder; a recycled convertView reuses the TextView
			// stored earlier in its tag.
			if(convertView==null){
				convertView=vi.inflate(R.layout.listado_primer_nivel_item, null);
				holder= new ViewHolder();
				holder.nombre=(TextView)convertView.findViewById(R.id.text_utilidad);

				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}

			holder.nombre.setText(c.getName());

			return convertView;
		}

	}

	/**
	 * Caches the name TextView of one row, so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView nombre;
	}	


	/**
	 * Downloads the camera list for one provider and puts the result into data once done.
	 */
	private class DownloaderTask extends AsyncTask<Void, Void, Void>{

		private String errorMsg;
		/**
		 * Copy of the provider taken at construction; it shadows the fragment's field of the same
		 * name.
		 */
		private int proveedor;
		/** The downloaded list; it replaces data on the UI thread, in onPostExecute. */
		private List<Camera> mCamaras = new ArrayList<Camera>();
		
		public DownloaderTask(int proveedor) {
			super();
			this.proveedor=proveedor;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Madrid, Catalunya and País Vasco lists are sorted in Camera's natural order; the
				// DGT list for roadId keeps download order. An unmatched provider leaves mCamaras
				// as the empty list it started with.
				switch (proveedor) {
					case CamarasFragment.AYUNTAMIENTO_MADRID:
						mCamaras = DownloaderHelper.camerasInAytoMadrid();
						Collections.sort(mCamaras);
						break;

					case CamarasFragment.SERVEI_CATALA:
						mCamaras = DownloaderHelper.camerasInCatalunya();
						Collections.sort(mCamaras);
						break;

					case CamarasFragment.DGT:
						mCamaras = DownloaderHelper.camerasInDgt(roadId);
						break;

					case CamarasFragment.PAIS_VASCO:
						mCamaras = DownloaderHelper.camerasInPaisVasco();
						Collections.sort(mCamaras);
						break;
				}
			} catch (Exception e) {
				errorMsg=e.getMessage();
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
				// error dialog replaces the list update.
				cancel(true);
			}

			return null;
		}



		@Override
		protected void onCancelled() {
			super.onCancelled();
			// When the fragment is detached there is no activity FragmentManager to show dialogs
			// with, so nothing is done.
			if(getActivity() == null) return;
			if(pd.isShowing()){
				pd.dismiss();
			}
			ErrorAlertDialog alert=ErrorAlertDialog.newInstance(errorMsg, "Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}



		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(pd.isShowing()){
				pd.dismiss();
			}
			// Runs on the UI thread, so the swap and the notify happen together from the adapter's
			// point of view.
			data = mCamaras;
			mAdapter.notifyDataSetChanged();
		}

	}
}
