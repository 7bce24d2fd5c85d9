/*
 * Shows one news item in an HTML5WebView: the string passed as url is placed between the base_html
 * and fin_html string resources, and the result is loaded as an HTML document whose relative links
 * resolve against the app's assets folder. newInstance stores the arguments and onCreate reads
 * them back, so onCreate must run before onCreateView uses url. When the fragment pauses, the web
 * view is paused through reflection and any full-screen custom view is closed.
 */
package es.drabenor.seguridadvial.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.util.HTML5WebView;

import java.lang.reflect.InvocationTargetException;

/**
 * Detalle de noticia.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActualidadDetalleFragment extends ParentFragment {

	private static final String FLURRY_NEWS_DETALLE = "Detalle noticias";
	private HTML5WebView mWebView;
	private String url;

	/**
	 * The keys "parentTag", "url" and "ico" must match the ones onCreate reads; ico and parentTag
	 * are not declared here, so they come from ParentFragment.
	 */
	public static ActualidadDetalleFragment newInstance(String parentTag, int resIco, String url) {
		ActualidadDetalleFragment mFragment = new ActualidadDetalleFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putString("url", url);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_NEWS_DETALLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String mHeader = getActivity().getResources().getString(R.string.base_html);
		String mFooter = getActivity().getResources().getString(R.string.fin_html);

		// A new web view is built on every onCreateView call, and the previous reference in
		// mWebView is replaced.
		mWebView = new HTML5WebView(getActivity());
		mWebView.loadDataWithBaseURL("file:///android_asset/",
				mHeader+url+mFooter, "text/html", "utf-8", null);

		return mWebView.getLayout();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStop and onPause both use mWebView, so they rely on onCreateView having run first.
		mWebView.stopLoading();
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView's public no-argument onPause is looked up by name and called on mWebView; any
		// lookup or call failure is only printed, and the custom-view check below still runs.
		try {
			Class.forName("android.webkit.WebView")
			.getMethod("onPause", (Class[]) null)
			.invoke(mWebView, (Object[]) null);

		} catch(ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch(NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch(InvocationTargetException ite) { 
			ite.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}
		if (mWebView.inCustomView()) {
			mWebView.hideCustomView();
		}
	}


	/**
	 * Applies the same custom-view check as onPause, so callers outside the lifecycle can close a
	 * full-screen video.
	 */
	public void ocultaVideo() {
		if (mWebView.inCustomView()) {
			mWebView.hideCustomView();
		}
	}

}
