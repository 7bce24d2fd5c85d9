/*
 * Turns connectivity broadcasts into a yes-or-no callback: built with a listener, the receiver
 * reports for each broadcast that carries extras whether the network is connected.
 */
package es.drabenor.seguridadvial.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

public class MyConnectivityChangeReceiver extends BroadcastReceiver{

	private OnConnectionChanged mListener;
	
	public interface OnConnectionChanged{
		 void onConnectionChanged(boolean isConnected);
	}
	
	public MyConnectivityChangeReceiver(OnConnectionChanged listener){
		mListener=listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			// The extra is true only when connectivity is lost, so a missing flag defaults to
			// connected.
			boolean isConnected = !bundle.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			mListener.onConnectionChanged(isConnected);
		}
	}
}
