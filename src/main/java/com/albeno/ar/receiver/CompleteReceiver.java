/*
 * Clears the saved upgrade-download state when the download manager reports a finished download.
 * This happens only if the finished download's id matches the one stored under
 * app_state_upgrade_id: the stored id goes back to 0 and the in-progress flag to false.
 */
package com.albeno.ar.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.albeno.ar.IdseeARApplication;

/**
 * 停止下载状态
 */
public class CompleteReceiver extends BroadcastReceiver {
	private IdseeARApplication app;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {

		app = (IdseeARApplication) context.getApplicationContext();
    	prefs = app.getSp();
    	
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			long downUpload = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			// A missing id extra reads as 0, which matches when no upgrade id is stored, and the
			// state is rewritten with the same values.
			if(downUpload == prefs.getLong("app_state_upgrade_id", 0)){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("app_state_upgrade_id", 0);
				editor.putBoolean("app_state_upgrade_ing", false);
				editor.commit();
			}
		}
	}
}
