/*
 * Lists road names from the static cache Data.mRoads and opens the radar list of the tapped road.
 * The download runs only while the cache is null, behind a progress dialog, and onPostExecute
 * calls notifyAdapter once the cache is filled. A failure cancels the task and shows the exception
 * message in an error dialog.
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
 * Fragmento para el listado de carreteras
 * 
 *
 */
public class ListadoCarreterasFragment extends ListadoSegundoNivelFragment {

	private static final String FLURRY_PARAM_SECTION = "CARRETERA";
	private static final String FLURRY_CARRETERAS = 	"Listado carreteras";

	private CustomProgressDialog pd;


    public static ListadoCarreterasFragment newInstance(String parentTag, int resIco){
        ListadoCarreterasFragment mFragment= new ListadoCarreterasFragment();
        Bundle args= new Bundle();
        args.putString("parentTag", parentTag);
        args.putInt("ico", resIco);
        mFragment.setArguments(args);
        return mFragment;
    }
    
    @Override
	public void onStart(){
		super.onStart();
    	FlurryAgent.onEvent(FLURRY_CARRETERAS);
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico=getArguments().getInt("ico");
		parentTag=getArguments().getString("parentTag");

		// Cached roads are reused by later instances with no download; pd is then never created,
		// and only the task callbacks touch it.
		if(Data.mRoads==null){
			pd=CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}
	}

    @Override
    protected String[] getTitulos() {
    	String[] titulos=new String[0];

    	// Titles come from each road's getName in cache order, so a row position indexes both the
    	// titles and Data.mRoads.
    	if(Data.mRoads!=null){
    		titulos=new String[Data.mRoads.size()];
    		for(int i=0; i<Data.mRoads.size(); i++){
    			titulos[i]=Data.mRoads.get(i).getName();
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
    				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())){
						// The road's id, not its name, goes to ListadoRadaresCarreteraFragment;
						// the same position gives the title used for replaceFragment and Flurry.
						ParentFragment mFragment= ListadoRadaresCarreteraFragment.newInstance(getTag(),getIco(), Data.mRoads.get(position).getId());
						mFragment.setNivel(2);
						((MainMenuActivity)mActivity).replaceFragment(mFragment,titulos[position],getIco());
						Map<String, String> params=new HashMap<String, String>();
						params.put(FLURRY_PARAM_SECTION, titulos[position]);
						// The event name here is FLURRY_CARRETERAS, with the road name under the
						// key FLURRY_PARAM_SECTION.
						FlurryAgent.onEvent(FLURRY_CARRETERAS, params);
    				}
    			}
		};
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void>{

		String errorMsg;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Data.mRoads=DownloaderHelper.roadList();
			} catch (Exception e) {
				errorMsg=e.getMessage();	
				// On failure Data.mRoads keeps its null value, so the next onCreate downloads
				// again; cancelling sends AsyncTask to onCancelled rather than onPostExecute.
				cancel(true);
			}

			return null;
		}



		@Override
		protected void onCancelled() {
			// Skipped when detached, since showing the error dialog needs the activity's
			// FragmentManager.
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
			// Runs on the UI thread after the background assignment, so the refresh reads the
			// filled cache.
			notifyAdapter();
		}

	}

}
