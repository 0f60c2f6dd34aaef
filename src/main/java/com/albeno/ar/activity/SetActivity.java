/*
 * Runs the settings screen. It reads and writes flags through the inherited mSp, shows and clears
 * the cache, switches the app language, and opens the feedback, about and store-rating screens.
 * All clicks go through one onClick, which dispatches on the view id. Measuring and clearing the
 * cache run on ISARThreadPool workers. These report back by sending MSG_GET_CACHE_SIZE or
 * MSG_CLEAR_CACHE to messageHandler, so views and the progress dialog are only touched on the main
 * thread. switchLanguage stores the chosen language index under app_state_switch_language, and
 * initViews reads it back to label the current choice.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SetActivity extends BaseActivity {

	/**
	 * Message codes for messageHandler. The clear-cache worker sends MSG_CLEAR_CACHE when it is
	 * done, and the size worker in onResume sends MSG_GET_CACHE_SIZE.
	 */
	private static final int MSG_CLEAR_CACHE = 100;
	private static final int MSG_GET_CACHE_SIZE = 101;

	private ImageButton returnButton;   // 返回按钮	
	private TextView languageText, feedbackText, rateText, aboutText, cacheSizeText;		// 语言文字，反馈文字，评分文字，关于文字，缓存大小
	private RelativeLayout switchLanguageLayout, clearCacheLayout;   // 切换语言的布局，清除缓存的布局
	private CheckBox arAudioEffectCheck, weatherAudioEffectCheck, wifiDownloadCheck;   // AR声效的复选框，实时天气中声效复选框， WiFi下载的复选框
	/**
	 * Holds one map per entry of R.array.set_switch_language, each stored under languageKey. The
	 * list index is the same number that switchLanguage stores, so the array order must be 0
	 * follow system, 1 Chinese, 2 Japanese, 3 English.
	 */
	private List<Map<String, String>> languageList;		// 语言列表
	private String languageKey = "language";		// 语言键

	private ProgressDialog progressDialog;
	/**
	 * Written by the worker in onResume and read by messageHandler. It holds the float from
	 * getISARCacheSize cut down to an int, so 2.7 is shown as 2.
	 */
	private int cacheSize;		// 缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set);
		// The application context, used later for the no-store toast and for the restart intent in
		// switchLanguage.
		mContext = getApplicationContext();

		// An exception while wiring the views is printed instead of closing the screen.
		try {
			initViews(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_set_page_title));
		// Paired with the action logged in onStop; the two strings differ only in their last
		// field.
		ISARUserLog.INSTANCE.saveAction("10,0,4,0");

	}

	@Override
	protected void onStop() {
		if(getWindow() != null)
		{
			// Clears FLAG_TRANSLUCENT_STATUS on this window when the screen stops. onStart calls
			// ScreenUtils again on every start.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		ISARUserLog.INSTANCE.saveAction("10,0,4,1");
		super.onStop();
	}

	// 初始化控件
	private void initViews() {
		languageText = (TextView)findViewById(R.id.tv_set_choose_language);
		switchLanguageLayout = (RelativeLayout)findViewById(R.id.rl_set_switch_language);
		// Every clickable view uses this activity as its listener, so all clicks arrive in
		// onClick.
		switchLanguageLayout.setOnClickListener(this);
		// 返回按钮
		returnButton = (ImageButton)findViewById(R.id.btn_set_return);
		returnButton.setOnClickListener(this);
		// 反馈，评分，关于
		feedbackText = (TextView)findViewById(R.id.tv_set_feedback);
		feedbackText.setOnClickListener(this);
		rateText = (TextView)findViewById(R.id.tv_set_rate);
		rateText.setOnClickListener(this);
		aboutText = (TextView)findViewById(R.id.tv_set_about);
		aboutText.setOnClickListener(this);
		// 缓存
		cacheSizeText = (TextView)findViewById(R.id.tv_set_cachesize);
		clearCacheLayout = (RelativeLayout)findViewById(R.id.rl_set_clear);
		clearCacheLayout.setOnClickListener(this);

		arAudioEffectCheck = (CheckBox)findViewById(R.id.cb_set_ar_audio_effect);
		weatherAudioEffectCheck = (CheckBox)findViewById(R.id.cb_set_weather_audio_effect);
		wifiDownloadCheck = (CheckBox)findViewById(R.id.cb_set_wifi_download);
		arAudioEffectCheck.setOnClickListener(this);
		weatherAudioEffectCheck.setOnClickListener(this);
		wifiDownloadCheck.setOnClickListener(this);

		initLanguageList();

		// The stored index picks the label, and with no saved value it is 0, the first array
		// entry. An index past the end of the array throws, and the try in onCreate catches it.
		int state_switch_language = mSp.getInt("app_state_switch_language", 0);
		String selectedLanuage = languageList.get(state_switch_language).get(languageKey);
		languageText.setText(selectedLanuage);
	}

	// 初始化语言列表
	private void initLanguageList(){
		languageList = new ArrayList<Map<String,String>>();
		String[] languageArray = getResources().getStringArray(R.array.set_switch_language);
		for(String language : languageArray){
			Map<String, String> languageMap = new HashMap<String, String>();
			languageMap.put(languageKey, language);
			languageList.add(languageMap);
		}
	}

	// 清除缓存
	private void clearCache(){
		// 清除内存缓存
		ISARBitmapLoader.getInstance().clear();

		// 清除磁盘缓存
		float allCache = ISARFilesUtil.getISARCacheSize();

		// The in-memory bitmap cache above is cleared in every case, but only a disk cache of at
		// least 0.1 starts the slow path. For example, 0.05 just shows the no-cache toast, while
		// 0.1 opens the progress dialog and clears on a worker.
		if (allCache < 0.1f) {
			SystemUtils.showStatusToast(SetActivity.this, R.drawable.icon_help, R.string.view_set_no_cache);

		}
		else{
			progressDialog = new ProgressDialog(SetActivity.this);
			progressDialog.setMessage(getString(R.string.view_set_clear_ing));
			// The dialog cannot be cancelled, so it stays up until messageHandler dismisses it on
			// MSG_CLEAR_CACHE.
			progressDialog.setCancelable(false);
			progressDialog.show();
			ISARThreadPool.INSTANCE.execute(new Runnable() {

				@Override
				public void run() {
					// On the worker: empties the albeno_ar_etag preferences, deletes the cache
					// files, then deletes at DBHelper.CONTENT_URI with no selection. It signals
					// the handler only after all three steps.
					SharedPreferences tempSp = IdseeARApplication.getInstance().getSharedPreferences("albeno_ar_etag", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = tempSp.edit();
					editor.clear();
					editor.commit();
					ISARFilesUtil.clearISARCache();
					SetActivity.this.getContentResolver().delete(DBHelper.CONTENT_URI, null, null);
					messageHandler.sendEmptyMessage(MSG_CLEAR_CACHE);
				}
			});

		}
	}

	// 弹出清楚缓存的对话框
	private void showClearCacheDialog(){
		// Uses a custom layout inside a plain AlertDialog. Both buttons share one listener, which
		// dismisses the dialog first; only the OK button then calls clearCache.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View dialogView = View.inflate(this, R.layout.dlg_clear_cache_alert, null);
		TextView ok = (TextView)dialogView.findViewById(R.id.tv_dlg_clear_cache_ok);
		TextView cancel = (TextView)dialogView.findViewById(R.id.tv_dlg_clear_cache_cancel);

		alertDialogBuilder.setView(dialogView);
		final AlertDialog dialog = alertDialogBuilder.show();
		View.OnClickListener cacheListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.tv_dlg_clear_cache_ok:
					clearCache();
					break;
				case R.id.tv_dlg_clear_cache_cancel:
					break;

				default:
					break;
				}
			}
		};
		ok.setOnClickListener(cacheListener);
		cancel.setOnClickListener(cacheListener);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper and worker threads can update views through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// MSG_CLEAR_CACHE first rebuilds the root directory through mIdealApp, then closes the
			// progress dialog and shows 0 without measuring again. MSG_GET_CACHE_SIZE shows
			// whatever cacheSize holds.
			switch(msg.what) {
			// 清楚缓存
			case MSG_CLEAR_CACHE:			   
				// 初始化缓存文件目录
				mIdealApp.checkRootDirectory();
				progressDialog.dismiss();
				SystemUtils.showStatusToast(SetActivity.this, R.drawable.icon_success, R.string.view_set_clear_suc);
				cacheSizeText.setText("0");
				break;
			case MSG_GET_CACHE_SIZE:
				cacheSizeText.setText(cacheSize+"");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// AR声效
		boolean isAREffectUsed = mSp.getBoolean("app_state_use_ar_audio_effect", true);
		// The check boxes are refreshed from preferences on every resume. With no saved value,
		// both sound effects default to on and WiFi download defaults to off.
		arAudioEffectCheck.setChecked(isAREffectUsed);

		// 实时天气声效
		boolean isWeatherEffectUsed = mSp.getBoolean("app_state_use_weather_audio_effect", true);
		weatherAudioEffectCheck.setChecked(isWeatherEffectUsed);

		boolean isWiFiDownloadUsed = mSp.getBoolean("app_state_use_wifi_download", false);
		wifiDownloadCheck.setChecked(isWiFiDownloadUsed);

		// 开启线程来获取缓存的大小
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				try{
					// If measuring throws, cacheSize keeps its last value, which starts at 0. The
					// message is still sent, so the label is updated either way.
					cacheSize = (int)ISARFilesUtil.getISARCacheSize();
				}catch (Exception e){
					e.printStackTrace();
				}
				messageHandler.sendEmptyMessage(MSG_GET_CACHE_SIZE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets each click first; the cases below add only this screen's handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_set_return:
			finish();
			break;
		case R.id.rl_set_clear:
			showClearCacheDialog();
			break;
		case R.id.rl_set_switch_language:
			showLanguageDlg();
			break;
		case R.id.tv_set_feedback:
			startActivity(new Intent(SetActivity.this, FeedActivity.class));
			break;
		case R.id.tv_set_rate:
			rateApp();
			break;
		case R.id.tv_set_about:
			startActivity(new Intent(SetActivity.this, AboutActivity.class));
			break;
		// A check box's click listener runs after the box has toggled, so isChecked already gives
		// the new state to store.
		case R.id.cb_set_ar_audio_effect:
			// 记录是否使用AR音效
			saveCheckBoxState("app_state_use_ar_audio_effect", arAudioEffectCheck.isChecked());
			break;
		case R.id.cb_set_weather_audio_effect:
			// 记录是否使用实时天气音效
			saveCheckBoxState("app_state_use_weather_audio_effect", weatherAudioEffectCheck.isChecked());
			break;
		case R.id.cb_set_wifi_download:
			// 记录是否使用WiFi下载使能
			saveCheckBoxState("app_state_use_wifi_download", wifiDownloadCheck.isChecked());
		}
	}
	public void showLanguageDlg(){
		// Each language option passes its fixed index to switchLanguage, and cancel only dismisses
		// the dialog.
		final Dialog languageDialog = new Dialog(this, R.style.translateFullScreenDialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dlg_set_switch_lan, null);
		languageDialog.setContentView(dialogView);
		TextView followSystemText = (TextView)dialogView.findViewById(R.id.tv_set_switch_follow_system);
		TextView chText = (TextView)dialogView.findViewById(R.id.tv_set_switch_ch);
		TextView enText = (TextView)dialogView.findViewById(R.id.tv_set_switch_en);
		TextView jpText = (TextView)dialogView.findViewById(R.id.tv_set_switch_jp);
		TextView cancelText = (TextView)dialogView.findViewById(R.id.tv_set_switch_cancel);

		View.OnClickListener languageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()){
				case R.id.tv_set_switch_follow_system:
					switchLanguage(0);
					break;
				case R.id.tv_set_switch_ch:
					switchLanguage(1);
					break;
				case R.id.tv_set_switch_jp:
					switchLanguage(2);
				case R.id.tv_set_switch_cancel:
					languageDialog.dismiss();
					break;
				case R.id.tv_set_switch_en:
					switchLanguage(3);
					break;
				default:
					break;
				}
			}
		};
		followSystemText.setOnClickListener(languageClickListener);
		chText.setOnClickListener(languageClickListener);
		enText.setOnClickListener(languageClickListener);
		jpText.setOnClickListener(languageClickListener);
		cancelText.setOnClickListener(languageClickListener);
		languageDialog.show();
	}

	/**
	 * 记录复选框的状态
	 */
	public void saveCheckBoxState(String key, boolean value) {
		// commit writes synchronously on the calling thread, so the value is saved before onClick
		// returns.
		SharedPreferences.Editor editor = mSp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);

		// Checks for an installed activity that handles the market: URI before starting it. A
		// device without a store gets a toast instead of an ActivityNotFoundException.
		List<ResolveInfo> resolveInfo = this.getPackageManager()
				.queryIntentActivities(rateIntent,
						PackageManager.GET_RESOLVED_FILTER);
		if (null != resolveInfo && resolveInfo.size() > 0) {
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(rateIntent);
		} else {
			ISARTipsUtil.showShortToast(mContext, R.string.msg_no_market_app);
		}
	}

	/**
	 * Sets the locale for index 0 system default, 1 Chinese, 2 Japanese or 3 English, applies it
	 * to this Resources object and saves the index. Any other value leaves the locale unchanged
	 * and opens RuleActivity, but it is still saved.
	 */
	public void switchLanguage(int language) {
		//应用运行时，更改语言
		Configuration config = getResources().getConfiguration();
		android.content.res.Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		switch (language){
		case 0:
			config.locale = Locale.getDefault();
			break;
		case 1:
			config.locale = Locale.CHINA;
			break;
		case 2:
			config.locale = Locale.JAPAN;
			break;
		case 3:
			config.locale = Locale.ENGLISH;
			break;
		default:
			Intent intent = new Intent(SetActivity.this, RuleActivity.class);
			startActivity(intent);
			break;
		}
		// The Configuration from getResources is changed in place, then pushed back with the
		// current display metrics.
		resources.updateConfiguration(config, dm);

		//点击时，将当前选择语言的ID存储到APP的sp文件
		SharedPreferences.Editor editor = mSp.edit();
		editor.putInt("app_state_switch_language", language);
		//存储到文件
		if (editor.commit()) {
			// Only after a successful commit is the main screen started with NEW_TASK and
			// CLEAR_TASK. This removes the existing activities, so screens are built again under
			// the new locale.
			Intent intentMain = new Intent(mContext, ActivityTMain.class);
			intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intentMain);
		}else{
			// A failed commit keeps the current activities and shows an error toast, though the
			// locale change above has already been applied.
			Toast.makeText(SetActivity.this, getString(R.string.msg_login_error), Toast.LENGTH_SHORT).show();
		}
	}
}
