/*
 * Passes connectivity changes to a caller-supplied callback. On each CONNECTIVITY_ACTION broadcast
 * it fetches the active network and calls onSuccess when one exists and is available, and onFailed
 * otherwise. The receiver must be registered for that action elsewhere.
 */
package com.albeno.ar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkBroadCastReceiver extends BroadcastReceiver {

	private MyNetworkCallback callback;
	private Context context;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	
	public NetworkBroadCastReceiver(Context context, MyNetworkCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		String action = intent.getAction();
		
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			
			connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
			
			// getActiveNetworkInfo returns null when no network is active, and that case counts as
			// a failure just like an unavailable network.
			if(networkInfo != null && networkInfo.isAvailable()){
				callback.onSuccess(context, networkInfo);
			}else {
				callback.onFailed();
			}
			
		}
	}

	/**
	 * Callback contract: onSuccess receives the broadcast's context and the active network's
	 * details, while onFailed carries no information.
	 */
	public interface MyNetworkCallback{
		void onSuccess(Context context, NetworkInfo networkInfo);
		void onFailed();
	}
	
}
