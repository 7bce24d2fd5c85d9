/*
 * Shows a list of training items in two modes chosen by two tab frames: a preventive list of
 * videos downloaded in the background and an emergency list built locally from string-array
 * resources. onCreate builds the emergency list, sets up the shared image loader, shows a progress
 * dialog and starts DownloaderTask. When the task finishes it fills mVideosList, which the
 * preventive adapter already holds. A tab click sets mMode first and then builds a fresh
 * VideosAdapter, because the adapter picks its list from mMode when it is constructed. A tapped
 * item either opens the full-screen player with its video URL or replaces this fragment with a
 * detail fragment for that position, and each action logs a Flurry event.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.VideoPlayerFullScreen;
import es.drabenor.seguridadvial.datamodel.Video;
import es.drabenor.seguridadvial.datamodel.VideoCategory;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that onClick can handle the left and right tab frames.
 */
public class FormacionFragment extends ParentFragment implements View.OnClickListener{

	private TextView tvIzquierdo, tvDerecho,mNoItems;
	private FrameLayout frameLayout1, frameLayout2;
	private Resources res;
	private ListView lv;
	private MainMenuActivity mActivity;
	private CustomProgressDialog pd;
	private static final int MODE_PREVENTIVA = 0;
	private static final int MODE_EMERGENCIA = 1;
	private static final String FLURRY_PREVENTIVA = "Formacion preventiva";
	private static final String FLURRY_EMERGENCIAS = "Formacion emergencias";
	private static final String FLURRY_PREVENTIVA_VIDEO = "VIDEO REPRODUCIDO";
	private static final String FLURRY_EMERGENCIAS_DETALLE = "DETALLE ABIERTO";
	/**
	 * Decides which list a new VideosAdapter binds to and what an item tap does.
	 */
	private int mMode = MODE_PREVENTIVA;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * mVideosList stays the same instance for the fragment's life, so rows added to it later show
	 * up in any adapter that holds it. mVideosListEmergencias is filled once in onCreate.
	 */
	private List<Video> mVideosList, mVideosListEmergencias;
	public VideosAdapter mAdapter;
	private String[] mVideosEmergenciaTit, mVideosEmergenciaSubtit, mVideosEmergenciaImgs;
	private ImageView selectedIzq, selectedDrcha;
	/**
	 * Set by onCancelled when the download fails. The view may not exist at that moment, so
	 * onCreateView and the left tab read this flag to show the empty-list message.
	 */
	private boolean noItems;
	/**
	 * Marker image URL for emergency items. getView compares against it to pick a local drawable
	 * instead of a remote image.
	 */
	private static final String NO_URL = "no_url";

	/**
	 * Puts the arguments in a Bundle; onCreate reads them back into ico and parentTag.
	 */
	public static FormacionFragment newInstance(String parentTag, int resIco){
		FormacionFragment mFragment = new FormacionFragment();

		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);

		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_PREVENTIVA);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");

		res = getActivity().getResources();

		mVideosEmergenciaTit = res.getStringArray(R.array.formacion_emergencias_tit);
		mVideosEmergenciaSubtit = res.getStringArray(R.array.formacion_emergencias_subtit);
		mVideosEmergenciaImgs = res.getStringArray(R.array.formacion_emergencias_imagenes);
		mVideosListEmergencias = new ArrayList<Video>();
		// The loop length comes from the title array, and the subtitle array is read at the same
		// index. getView later reads the image-name array at the row position, so all three arrays
		// must line up. For example, three titles give items at positions 0 to 2, and row 1 shows
		// the drawable named at index 1.
		for(int i=0;i<mVideosEmergenciaTit.length;i++){
			Video mVideo = new Video();
			mVideo.setText(mVideosEmergenciaTit[i]);
			mVideo.setSubtext(mVideosEmergenciaSubtit[i]);
			mVideo.setImageUrl(NO_URL);
			mVideosListEmergencias.add(mVideo);
		}

		mActivity = (MainMenuActivity) getActivity();

		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheOnDisc()
		.build();

		// getInstance returns the library's shared loader, and init must run before getView calls
		// displayImage.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		mVideosList = new ArrayList<Video>();
		mAdapter = new VideosAdapter();

		// The dialog is shown before the task starts, and it is dismissed in onPostExecute on
		// success or onCancelled on failure.
		pd = CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");
		new DownloaderTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listado_gasolineras, null);
		lv = (ListView) view.findViewById(R.id.list_view_primer_nivel);
		lv.setSelector(R.drawable.list_selector);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(getItemClickListener());
		mNoItems = (TextView) view.findViewById(R.id.sin_elem);
		// Restores the empty-list message when the view is rebuilt after a failed download.
		if(noItems){
			mNoItems.setVisibility(View.VISIBLE);
		}

		frameLayout1 = (FrameLayout) view.findViewById(R.id.izquierdo);
		frameLayout2 = (FrameLayout) view.findViewById(R.id.derecho);
		tvIzquierdo = (TextView) view.findViewById(R.id.bt1);
		tvDerecho = (TextView) view.findViewById(R.id.bt2);
		tvIzquierdo.setText(R.string.bt_izq_formacion);
		tvDerecho.setText(R.string.bt_drcha_formacion);
		selectedIzq = (ImageView) view.findViewById(R.id.selected_izq);
		selectedDrcha = (ImageView) view.findViewById(R.id.selected_drcha);

		// onCreateView can run again while mMode keeps its value, so the tab highlight is rebuilt
		// from mMode rather than reset to the left tab.
		if (mMode == MODE_PREVENTIVA){
			tvIzquierdo.setTextColor(Color.parseColor("#fff20a"));
			tvDerecho.setTextColor(Color.parseColor("#ffffff"));
			selectedIzq.setVisibility(View.VISIBLE);
			selectedDrcha.setVisibility(View.GONE);
		} else{
			tvIzquierdo.setTextColor(Color.parseColor("#ffffff"));
			tvDerecho.setTextColor(Color.parseColor("#fff20a"));
			selectedIzq.setVisibility(View.GONE);
			selectedDrcha.setVisibility(View.VISIBLE);
		}

		frameLayout1.setOnClickListener(this);
		frameLayout2.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.izquierdo:
			tvIzquierdo.setTextColor(Color.parseColor("#fff20a"));
			tvDerecho.setTextColor(Color.parseColor("#ffffff"));
			selectedIzq.setVisibility(View.VISIBLE);
			selectedDrcha.setVisibility(View.GONE);
			mMode = MODE_PREVENTIVA;
			// mMode must be assigned before this line, because the VideosAdapter constructor reads
			// it once to choose mItems.
			mAdapter = new VideosAdapter();
			lv.setAdapter(mAdapter);
			if(mNoItems!=null && noItems){
				mNoItems.setVisibility(View.VISIBLE);
			}
			FlurryAgent.onEvent(FLURRY_PREVENTIVA);
			break;

		case R.id.derecho:
			tvIzquierdo.setTextColor(Color.parseColor("#ffffff"));
			tvDerecho.setTextColor(Color.parseColor("#fff20a"));
			selectedIzq.setVisibility(View.GONE);
			selectedDrcha.setVisibility(View.VISIBLE);
			mMode = MODE_EMERGENCIA;
			mAdapter = new VideosAdapter();
			lv.setAdapter(mAdapter);
			// The emergency list comes from resources and does not depend on the download, so the
			// empty message is hidden.
			mNoItems.setVisibility(View.GONE);
			FlurryAgent.onEvent(FLURRY_EMERGENCIAS);
			break;

		default:
			break;
		}

	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tap is handled only when the activity's shouldClick accepts the current
				// time; otherwise it does nothing.
				if (((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())){

					if (mMode == MODE_PREVENTIVA){

						Intent i = new Intent(mActivity, VideoPlayerFullScreen.class);
						// The position indexes mVideosList directly, which matches the rows
						// because the preventive adapter holds that same list.
						i.putExtra("url", mVideosList.get(position).getVideoUrl());
						startActivity(i);

						Map<String, String> params = new HashMap<String, String>();
						params.put(FLURRY_PREVENTIVA_VIDEO, mVideosList.get(position).getText());
						FlurryAgent.onEvent(FLURRY_PREVENTIVA, params);

					} else if (mMode == MODE_EMERGENCIA){

						// The detail fragment gets the tapped position and is set to level 2
						// before it replaces this one under the title "Emergencias".
						ParentFragment mFragment  = FormacionDetalleFragment.newInstance(getTag(), getIco(), position);
						mFragment.setNivel(2);
						mActivity.replaceFragment(mFragment, "Emergencias", getIco());

						Map<String, String> params = new HashMap<String, String>();
						params.put(FLURRY_EMERGENCIAS_DETALLE, mVideosListEmergencias.get(position).getText());
						FlurryAgent.onEvent(FLURRY_EMERGENCIAS, params);
					}
				}
			}
		};
	}

	/**
	 * Downloads every category and then the videos of each one, in category order, into one flat
	 * list.
	 */
	private class DownloaderTask extends AsyncTask<Void, Void, Void>{
		private String errorMsg;
		private List<Video> mVideos = new ArrayList<Video>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread and appends into this task's own list; onPostExecute
				// moves it into mVideosList, the list the preventive adapter holds, and notifies.
				List<VideoCategory> mVideoCats = DownloaderHelper.videoCategoryList();
				for (VideoCategory mVideoCat : mVideoCats) {
					mVideos.addAll(DownloaderHelper.videoList(mVideoCat.getCategoryId()));
				}
				return null;
			} catch (Exception e){
				// cancel(true) routes completion to onCancelled instead of onPostExecute, which
				// shows the error on the UI thread.
				errorMsg = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// If the fragment is no longer attached there is no activity to show dialogs in, so
			// the method returns before touching the UI.
			if (getActivity() == null) return;
			if (pd.isShowing()) pd.dismiss();
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", false);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
			// The flag is kept so that a view created later still shows the empty message.
			noItems = true;
			if(mNoItems!=null && noItems){
				mNoItems.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd.isShowing()) pd.dismiss();
			// Appending to the existing list, instead of assigning a new one, keeps the list the
			// preventive adapter already holds. If the emergency tab is showing, the notify only
			// redraws that tab, and the downloaded rows appear when a new adapter is built on
			// switching back.
			mVideosList.addAll(mVideos);
			mAdapter.notifyDataSetChanged();
			noItems = false;
		}		
	}

	private class VideosAdapter extends BaseAdapter {

		List<Video> mItems;

		public VideosAdapter() {

			// The list is chosen once here, so a later change of mMode has no effect on an
			// existing adapter.
			if (mMode == MODE_PREVENTIVA){
				mItems = mVideosList;
			} else if (mMode == MODE_EMERGENCIA){
				mItems = mVideosListEmergencias;
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			Video mVideo = mItems.get(position);

			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Inflates a row and caches its child views in a ViewHolder only for a new row; a
			// recycled row reuses the holder from its tag.
			if (convertView == null) {
				convertView = vi.inflate(R.layout.listado_video_item, null);

				holder = new ViewHolder();
				holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
				holder.subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.spinner = (ViewSwitcher) convertView.findViewById(R.id.loading);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titulo.setText(mVideo.getText());
			holder.subtitulo.setText(mVideo.getSubtext());

			// Downloaded items load their image through the image loader and its spinner, while
			// NO_URL items take a bundled drawable.
			if (!mVideo.getImageUrl().equals(NO_URL)) {

				final ViewHolder loadingHolder = holder;

				imageLoader.displayImage(mVideo.getImageUrl(), holder.iv, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Child 0 is the loading indicator. A recycled row may still show the
						// image child, so the switcher goes back to the indicator before loading
						// starts.
						if (loadingHolder.spinner.getDisplayedChild() == 1) {
							loadingHolder.spinner.showPrevious();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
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

						// Moves from the indicator to the image child, then puts a system delete
						// icon in place of the image that failed to load.
						loadingHolder.spinner.showNext();
						loadingHolder.iv.setImageResource(android.R.drawable.ic_delete);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadingHolder.spinner.showNext();
					}
				});

			} else {

				// Emergency items use a local drawable named in the resources array
				int id = getResources().getIdentifier(mVideosEmergenciaImgs[position],"drawable", getActivity().getPackageName());

				// getIdentifier looks up the drawable named at this row's index in the emergency
				// image array. The name only matches the row because the emergency list was built
				// from the same arrays in the same order.
				holder.iv.setImageResource(id);
				// Child 1 is the image; a recycled row may already show it
				holder.spinner.setDisplayedChild(1);
			}

			return convertView;
		}
	}

	/**
	 * Stored as each row's tag so getView can skip findViewById when a row is recycled.
	 */
	static class ViewHolder {
		TextView titulo;
		TextView subtitulo;
		ImageView iv;
		ViewSwitcher spinner;
	}
}
