/*
 * Lists DGT road names from the static cache Data.mRoadsDGT and opens the DGT camera list for the
 * tapped road. onCreate downloads the names only while the cache is null, behind a progress
 * dialog; otherwise getTitulos builds the titles straight from the cache, with no dialog or task.
 * The download fills the cache from a background thread, and onPostExecute calls notifyAdapter so
 * the list is rebuilt. A failure cancels the task and shows the exception message in an error
 * dialog instead.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragmento para el listado de carreteras de la DGT
 * 
 *
 */
public class ListadoCarreterasDGTFragment extends ListadoSegundoNivelFragment {

	private static final String FLURRY_PARAM_SECTION = "Carretera";
	private static final String FLURRY_CARRETERAS_DGT = 	"Listado Carreteras DGT";

	/**
	 * Created only when a download starts; only the task callbacks use it, so it is non-null
	 * whenever they run.
	 */
	private CustomProgressDialog pd;


    public static ListadoCarreterasDGTFragment newInstance(String parentTag, int resIco){
        ListadoCarreterasDGTFragment mFragment= new ListadoCarreterasDGTFragment();
        Bundle args= new Bundle();
        args.putString("parentTag", parentTag);
        args.putInt("ico", resIco);
        mFragment.setArguments(args);
        return mFragment;
    }
    
    @Override
	public void onStart(){
		super.onStart();
    	FlurryAgent.onEvent(FLURRY_CARRETERAS_DGT);
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico=getArguments().getInt("ico");
		parentTag=getArguments().getString("parentTag");

		// A cached list is reused across instances, so returning to this screen skips the
		// download; this code does not reload a non-null cache.
		if(Data.mRoadsDGT==null){
			pd=CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}
	}

    @Override
    protected String[] getTitulos() {
    	// Zero titles, not null, while nothing is cached yet.
    	String[] titulos=new String[0];

    	if(Data.mRoadsDGT!=null){
    		titulos=new String[Data.mRoadsDGT.size()];
    		for(int i=0; i<Data.mRoadsDGT.size(); i++){
    			// Each cached entry is already a road name and is copied in order, so title i
    			// matches cache entry i.
    			titulos[i]=Data.mRoadsDGT.get(i);
    		}
    		return titulos;
    	}
    	return titulos;
    }

    @Override
    protected int[] getImagenes() {
            return null;
    }

    @Override
    protected int getTextInfoId() {
    	return 0;
    }

	@Override
	protected String getTextInfoMsg() {
		return null;
	}


	@Override
	protected int getLayout() {
		return R.layout.listado_primer_nivel;
	}
	
	@Override
	protected int getListViewId() {
		return R.id.list_view_primer_nivel;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		 return new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View son, int position,
    					long id) {
    				// Ignored unless MainMenuActivity.shouldClick accepts the current time; the
    				// tapped road's title becomes the roadId filter, the new screen's title and
    				// the Flurry parameter.
    				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())){

						// Proveedor 1: cámaras de la DGT en la carretera elegida
						ParentFragment mFragment= ListadoCamarasFragment.newInstance(getTag(), getIco(), CamarasFragment.DGT, titulos[position]);
						mFragment.setNivel(2);
						((MainMenuActivity)mActivity).replaceFragment(mFragment,titulos[position],getIco());
						Map<String, String> params=new HashMap<String, String>();
						params.put(FLURRY_PARAM_SECTION, titulos[position]);
						FlurryAgent.onEvent(FLURRY_PARAM_SECTION, params);
    				}
    			}
		};
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void>{

		String errorMsg;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Data.mRoadsDGT=DownloaderHelper.roadsInDgt();
			} catch (Exception e) {
				errorMsg=e.getMessage();	
				// The assignment above never completed, so Data.mRoadsDGT stays null and the next
				// onCreate downloads again; AsyncTask then calls onCancelled instead of
				// onPostExecute.
				cancel(true);
			}

			return null;
		}



		@Override
		protected void onCancelled() {
			// Skipped when detached, since the dialogs need the activity's FragmentManager.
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
			notifyAdapter();
		}

	}

}
