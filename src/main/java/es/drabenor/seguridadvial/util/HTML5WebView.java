package es.drabenor.seguridadvial.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import es.drabenor.seguridadvial.MainMenuActivity;

/**
 * WebView with JavaScript on whose HTML5 videos can go full screen. getLayout() is the view to
 * show: it holds the web view and, over it, the container for the full-screen video.
 */
public class HTML5WebView extends WebView {

	private FrameLayout mLayout;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;

	public HTML5WebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);

		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setBackgroundColor(Color.BLACK);
		// Stays hidden until a page asks to show a video full screen.
		mCustomViewContainer.setVisibility(View.GONE);

		mLayout = new FrameLayout(context);
		mLayout.addView(this);
		// Added after the web view, so when visible it is drawn on top of the page.
		mLayout.addView(mCustomViewContainer);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one video can be full screen at a time.
			if (mCustomView != null) {
				// A second request is refused by reporting its view as hidden at once, so the page
				// does not wait for it.
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.addView(view);
			mCustomViewContainer.setVisibility(View.VISIBLE);
			// A static flag for the whole app: with more than one HTML5WebView, the last one to
			// change it wins.
			MainMenuActivity.isVideoFullScreen = true;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no video is full screen, so hideCustomView can be called at any
			// time.
			if (mCustomView == null) {
				return;
			}
			mCustomViewContainer.removeView(mCustomView);
			mCustomViewContainer.setVisibility(View.GONE);
			// Cleared before the page is notified, so inCustomView() is already false during the
			// callback.
			mCustomView = null;
			mCustomViewCallback.onCustomViewHidden();
			MainMenuActivity.isVideoFullScreen = false;
		}
	}
}
