/*
 * Shows a fullscreen splash while an AsyncTask downloads reference lists (countries, provinces,
 * roads, radars, DGT roads, gas types) into static fields of Data, then opens MainMenuActivity.
 * Whether the download finishes or is cancelled, the task messages the handler, which keeps the
 * splash up for at least three seconds counted from onCreate before starting the menu and
 * finishing. Back presses are ignored meanwhile.
 */
package es.drabenor.seguridadvial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

public class SplashActivity extends Activity {

	/**
	 * startTime is taken in onCreate and endTime when the handler gets the download's message.
	 */
	private long startTime, endTime;
	private DownloaderTask downloader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startTime = System.currentTimeMillis();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		downloader = new DownloaderTask();
		downloader.execute();
	}
	
	// Mantiene el splash visible al menos 3 segundos antes de abrir el menú
	private Handler handler = new Handler() {
		// Runs on the main thread, where the handler was created with the activity. Example: if
		// the download ended after 1200 ms, a worker thread sleeps the remaining 1800 ms, keeping
		// the UI thread free, then posts the menu launch back through the handler.
		public void handleMessage(Message msg) {

			endTime = System.currentTimeMillis();
			final long difference = endTime - startTime;

			if (difference < 3000L) {

				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000L - difference);

							handler.post(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											getApplicationContext(),
											MainMenuActivity.class);
									startActivity(intent);
									finish();
								}
							});

						} catch (Exception ex) {
							// If the sleep fails, the splash closes without opening the menu.
							ex.printStackTrace();
							SplashActivity.this.finish();
						}
					}
				};
				thread.start();
			} else {
				Intent intent = new Intent(
						getApplicationContext(),
						MainMenuActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Back is disabled so the splash cannot be left before the menu opens.
	 */
	@Override
	public void onBackPressed() {
		// Do Nothing
	}

/**
 * Assigns the Data fields in order; if any call throws, the fields already assigned keep their new
 * values.
 */
private class DownloaderTask extends AsyncTask<Void, Void, Void>{
	@Override
	protected Void doInBackground(Void... params) {
		try {
			Data.mCountries = DownloaderHelper.limitsCountryList();
			Data.mProvinces = DownloaderHelper.provinceList();
			Data.mRoads = DownloaderHelper.roadList();
			Data.mRadars = DownloaderHelper.radarsListAll();
			Data.mRoadsDGT = DownloaderHelper.roadsInDgt();
			Data.mGasTypes	= DownloaderHelper.gasTypeList();
		} catch (Exception e) {
			e.printStackTrace();
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the handler
			// is still notified and the app moves on.
			cancel(true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(handler != null)
			handler.sendEmptyMessage(0);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		handler.sendEmptyMessage(0);
	}
}
}
