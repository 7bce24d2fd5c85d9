/*
 * Downloads country limits, provinces and roads in the background into the static fields of Data
 * and notifies a caller when done. Each start command may store a Messenger from its extras and
 * runs a new task; once the task finishes, an empty Message goes to the stored Messenger if one
 * exists. Binding hands back the service itself through a local binder.
 */
package es.drabenor.seguridadvial.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.database.DatabaseHelper;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

public class DownloaderService extends Service {
	
	public static final String EXTRA_MESSENGER = "es.drabenor.seguridadvial.EXTRA_MESSENGER";
	DatabaseHelper myDbHelper;
	private DownloaderTask downloader;
	private Messenger mMessenger;
	
	private final IBinder mBinder = new LocalBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras!=null){
			mMessenger = (Messenger) extras.get(EXTRA_MESSENGER);
		}
		// A new task is created per start, since an AsyncTask instance can be executed only once.
		downloader = new DownloaderTask();
		downloader.execute();
		   
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	 
	public class LocalBinder extends Binder {
        public DownloaderService getService() {
            return DownloaderService.this;
        }
    }
	
	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				Data.mCountries = DownloaderHelper.limitsCountryList();
				Data.mProvinces = DownloaderHelper.provinceList();
				Data.mRoads = DownloaderHelper.roadList();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mMessenger != null){
				Message msg = Message.obtain();
				try {
					mMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
