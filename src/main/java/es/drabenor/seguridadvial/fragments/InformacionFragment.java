/*
 * Shows the legal notice by loading HTML from a string resource into a WebView placed inside a
 * ScrollView. When the page finishes loading, the ScrollView is scrolled up by one page, and each
 * start logs the legal notice event.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.R;

public class InformacionFragment extends ParentFragment {

	private static final String FLURRY_AVISO_LEGAL = "Aviso legal";

	/**
	 * Stores the parent tag and icon under the keys that onCreate reads back.
	 */
	public static InformacionFragment newInstance(String parentTag, int resIco) {
		InformacionFragment mFragment = new InformacionFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Cargamos argumentos */
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		/** FLURRY */
		FlurryAgent.onEvent(FLURRY_AVISO_LEGAL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Inflamos el layout */
		View fragment = inflater.inflate(R.layout.aviso_legal, null);

		/* Añadir WebView */
		WebView wv = (WebView) fragment.findViewById(R.id.wv1);
		final ScrollView mScroll = (ScrollView) fragment.findViewById(R.id.sview1);
		// The WebView's own scrollbars are turned off, and it sits inside the ScrollView found
		// above.
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);

		// With the assets base URL, relative references in the HTML resolve to files in the app's
		// assets folder.
		wv.loadDataWithBaseURL("file:///android_asset/",
				getActivity().getResources().getString(R.string.aviso_legal),
				"text/html", "utf-8", null);
		
		// The client is set after loadDataWithBaseURL is called. Its callback moves the ScrollView
		// up one page with pageScroll(FOCUS_UP).
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				mScroll.pageScroll(ScrollView.FOCUS_UP);
			}
		});
		
		return fragment;
	}
}
