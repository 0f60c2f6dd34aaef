/*
 * Shows the version, opens the privacy rule, or checks for an update. checkUpdate asks
 * HSDataSource for the latest UpdateInfo, compareVersion decides whether it is newer, and download
 * queues the file with DownloadManager. The download id and an in-progress flag go into the shared
 * preferences, and while that flag is set a new check is refused with a toast.
 */
package com.albeno.ar.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.Netback;
import com.albeno.ar.util.UpdateInfo;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.BuildConfig;
import com.albeno.yixun.R;

/**
 * About screen: the version, the update check and the privacy rule. A newer version is downloaded
 * through DownloadManager; CompleteReceiver clears the upgrade state when it is done.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
		findViewById(R.id.btn_about_return).setOnClickListener(this);
		findViewById(R.id.tv_about_update).setOnClickListener(this);
		findViewById(R.id.tv_about_privacy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_return:
			finish();
			break;
		case R.id.tv_about_privacy:
			startActivity(new Intent(this, RuleActivity.class));
			break;
		case R.id.tv_about_update:
			checkUpdate();
			break;
		}
	}

	private void checkUpdate() {
		// The flag is set by download and cleared elsewhere when the download completes; until
		// then no second download is queued.
		if (mSp.getBoolean("app_state_upgrade_ing", false)) {
			ISARTipsUtil.showShortToast(this, R.string.about_update_ing);
			return;
		}
		HSDataSource.getInstance(getApplication()).updateApp(new Netback<UpdateInfo>() {
			@Override
			public void success(UpdateInfo info) {
				// Only a strictly greater server version triggers a download. An equal version
				// gives 0 and shows the already-latest toast.
				if (compareVersion(info.getAppVersion(), BuildConfig.VERSION_NAME) > 0) {
					download(info);
				} else {
					ISARTipsUtil.showShortToast(AboutActivity.this, R.string.about_update_latest);
				}
			}

			@Override
			public void error(String msg) {
				ISARTipsUtil.showShortToast(AboutActivity.this, msg);
			}
		});
	}

	private void download(UpdateInfo info) {
		// The download address is derived by ISARHttpServerURL from the package's MD5.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ISARHttpServerURL.getUrlByMD5(info.getAppDownloadMd5())));
		request.setTitle(getString(R.string.app_name)).setDescription(info.getAppUpdateLog());
		long id = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		// commit writes synchronously, so the flag and id are stored before the toast and before
		// any later check reads them.
		mSp.edit().putLong("app_state_upgrade_id", id).putBoolean("app_state_upgrade_ing", true).commit();
		ISARTipsUtil.showShortToast(this, R.string.about_update_ing);
	}

	/** Compares dotted versions number by number: "4.10" is newer than "4.9". */
	private static int compareVersion(String a, String b) {
		// Missing parts count as 0, so "4.1" against "4.1.0" gives 0. For "4.10" against "4.9",
		// the second part gives 10 - 9 = 1. Only the sign of the result is used, and each
		// dot-separated part must parse as an integer.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}
}
