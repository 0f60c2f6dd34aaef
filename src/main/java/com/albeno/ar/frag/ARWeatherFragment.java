/*
 * Drives a weather screen that lays current conditions, hourly and daily forecasts and a city
 * pager over a 3D weather effect, and lets the user take a composed photo or a timed video of it.
 * Lifecycle callbacks, listeners and background threads all post to messageHandler, which makes
 * every view change on the thread that built the fragment. A brief panel is dragged vertically
 * between bottomTranslationY and topTranslationY, while the detail scroll view fades and scales in
 * step; horizontal swipes change the pager page, and each page change fetches that city's weather.
 * The effect starts through UnityMessageManager when the model file exists and its URL matches the
 * saved one; otherwise an AsyncTask downloads, MD5-checks and unzips the model first.
 * restoreSelectedPage must run after the views are found, because its first call records the
 * panel's resting positions.
 */
package com.albeno.ar.frag;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.weather.model.ForecastInfo;
import zallatia.yixun.weather.model.Weather;
import zallatia.yixun.weather.model.WeatherForecastInfo;

import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.frag.data.ARWeatherDataSource;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DataResult;
import com.albeno.ar.util.DataTool;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.ModelDownload;
import com.albeno.ar.util.PermissionUtils;
import com.albeno.ar.util.PermissionsChecker;
import com.albeno.ar.util.RetrofitHelper;
import com.albeno.ar.util.WeatherImageUtil;
import com.albeno.ar.util.YxConstants;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.CircleIndicator;
import com.albeno.ar.widget.CircleProgressView;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.ar.widget.RecodingProgressView;
import com.albeno.ar.widget.TmpGraphicView;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

/**
 * One instance is the pager's page listener, the click listener for every button, and the touch
 * listener for the root view, the brief panel and the empty-state text.
 */
public class ARWeatherFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
	private static final String TAG = ARWeatherFragment.class.getSimpleName();
	/**
	 * Message codes for messageHandler. Each is posted by lifecycle, touch, capture, download or
	 * recording code and handled in the switch below, so the values only need to be distinct.
	 */
	private static final int MSG_ID_BACK_TO_CAMERA_SCREEN = 1;
	private static final int MSG_ID_UPDATE_VIEWS = 2;
	private static final int MSG_ID_NO_DATA = 3;
	private static final int MSG_ID_U3D_DOWNLOAD_COMPLETE = 5;
	private static final int MSG_ID_RESTORE_SELECTED_PAGE = 6;
	private static final int MSG_ID_SHOW_DONT_RECORD_TOAST = 7;
	private static final int MSG_ID_HIDE_DONT_RECORD_TOAST = 8;
	private static final int MSG_ID_REFRSH_CITY_NAME = 9;
	private static final int MSG_ID_DO_START_RECORDING = 16;
	private static final int MSG_ID_DO_RECORDING = 17;
	private static final int MSG_ID_DO_STOP_RECORING = 18;
	private static final int MSG_ID_DO_CAPTURE = 275;
	private static final int MSG_ID_CAPTURE_COMPLETE = 276;
	private static final int MSG_ID_CAPTURE_FAILED = 277;

	/**
	 * Returned by getFragmentTagName.
	 */
	public static final String TAG_FRAGMENT = "tag_weatherfragment";
	/**
	 * Saved city index counted without the location page; restoreSelectedPage adds one when the
	 * location page comes first, and onHideCleanup writes -1.
	 */
	public static final String KEY_SP_SELECTED_PAGE = "selectpage";
	/**
	 * openWeatherSound gets the negation of this flag, and the flag defaults to true when unset.
	 */
	private final static String KEY_SP_USE_WEATHER_AUDIO_EFFECT = "app_state_use_weather_audio_effect";
	/**
	 * Holds the URL of the last model that downloaded, passed its MD5 check and unzipped;
	 * isWeatherUrlCached compares against it to skip a new download.
	 */
	private final static String KEY_SP_USE_APP_INIT_WEATHER_URL = "app_init_weather_url";

	/**
	 * Pixels the brief panel moves per left/right callback; onCreate sets it to 1 dp.
	 */
	private int scrollStep = 2;
	/**
	 * The brief panel's translationY is never set below -maxOverscroll during a drag; onCreate
	 * sets it from 0 dp.
	 */
	private int maxOverscroll = 0;
	private int padding;
	/**
	 * Width of one forecast column: a fifth of the screen after the side padding. Example: a 1080
	 * px screen with 30 px padding gives (1080 - 60) / 5 = 204 px.
	 */
	private int itemWidth;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Net horizontal shift applied by onWeatherGetLeftRight, and the x offset of the pivot used by
	 * the refresh scale animation.
	 */
	private int scrollOffset;
	/**
	 * Resting translationY of the brief panel with the detail open (top) and closed (bottom); both
	 * are set once per view in restoreSelectedPage, and bottom is top plus half the screen height.
	 */
	private int topTranslationY;
	private int bottomTranslationY;
	/**
	 * Detail scroll view height, measured on the first showDetailPanel; zero means it has not been
	 * measured yet.
	 */
	private int detailHeight;
	/**
	 * Index of the effect shown by the switch button; the switch cycles it through 0 to 11, then
	 * 14, then back to 0.
	 */
	private int weatherIndex = 0;
	/**
	 * Counts quick taps on the brief panel; taps more than 3 s apart reset it to zero.
	 */
	private int clickCount = 1;
	/**
	 * Milliseconds of recording counted by MSG_ID_DO_RECORDING. It starts at -500, so the first
	 * five 100 ms ticks pass before progress shows 0.
	 */
	private int recordTime = -500;
	/**
	 * Start values for a vertical drag: panel translation, finger position and the running
	 * per-move deltas.
	 */
	private int startTranslationY;
	private int touchStartY;
	private int dragY;
	private int touchStartX;
	private int dragX;
	/**
	 * Detail alpha when the gesture began, and the running alpha that each move lowers.
	 */
	private float startAlpha;
	private float alpha;
	/**
	 * Set when the share screen is opened, so that coming back re-enables sharing instead of
	 * reloading the city list.
	 */
	private boolean shareRequested;
	/**
	 * True once UnityMessageManager.initWeather has run; later weather updates then only switch
	 * the effect.
	 */
	private boolean weatherEffectLoaded;
	/**
	 * Last weather given to updateBriefViews; onWeatherU3DDownloadComplete reapplies its effect.
	 */
	private Weather shownWeather;
	/**
	 * detailTouchListener has no ACTION_DOWN case, so this stays true until the first ACTION_MOVE
	 * of a gesture records its start values.
	 */
	private boolean touchStarted = true;
	/**
	 * True until a gesture's direction is decided.
	 */
	private boolean firstMove;
	private boolean horizontalSwipe;
	/**
	 * True when a detail gesture scrolls the ScrollView content instead of dragging the panel.
	 */
	private boolean scrollingDetail;
	/**
	 * Set while the no-data screen is shown; it sends ACTION_UP to the page-switch branch instead
	 * of the snap branch.
	 */
	private boolean emptyShown;
	/**
	 * Guards the one-time capture of the panel's translation limits; onCreateView resets it for
	 * each new view.
	 */
	private boolean initialized;
	private boolean photoTaken;
	private long lastClickTime;
	private List<String> cityNames;
	/**
	 * Read and written by the message handler, onClick and onHideCleanup; mRecordCancel makes the
	 * stop handler delete the file instead of sharing it.
	 */
	public boolean mIsRecording;
	public boolean mRecordCancel;
	/**
	 * Built on the first show and reused, so its position is computed only once.
	 */
	private Toast toast;
	/**
	 * Set on the capture worker thread and shown by the MSG_ID_DO_CAPTURE and
	 * MSG_ID_CAPTURE_COMPLETE handlers.
	 */
	private Drawable captureDrawable;
	private Drawable thumbDrawable;
	private ScaleAnimation captureAnimation;
	private PermissionsChecker permissionsChecker;
	private Dialog downloadDialog;
	private CircleProgressView downloadProgressView;
	/**
	 * captureFilePath is where the 3D screenshot appears; shareImagePath is the composed image;
	 * recordFilePath arrives through videoRecordStopped.
	 */
	private String captureFilePath;
	private String viewFilePath;
	private String shareImagePath;
	private String recordFilePath;
	private View rootView;
	private View backgroundView;
	private View detailBackgroundView;
	private LinearLayout briefPanel;
	private LinearLayout tempPanel;
	private LinearLayout describePanel;
	private LinearLayout pmPanel;
	private LinearLayout detailContent;
	private LinearLayout hourlyContainer;
	private LinearLayout dailyContainer;
	private ScrollView detailScrollView;
	private TextView tempText;
	private TextView pmText;
	private TextView conditionText;
	private TextView emptyText;
	private TextView recordTimeText;
	private ImageView iconImage;
	private ImageView closeButton;
	private ImageView addButton;
	private ImageView photoButton;
	private ImageView captureImage;
	private ImageView switchButton;
	private ImageView recordButton;
	private RecodingProgressView recordProgressView;
	private OvalImageView shareButton;
	private RelativeLayout bottomBar;
	private CircleIndicator pageIndicator;
	private ViewPager cityPager;
	private TmpGraphicView dailyNightGraphic;
	private TmpGraphicView dailyDayGraphic;
	private WeatherPagerAdapter pagerAdapter;
	/**
	 * Attached to the detail scroll view only when the show animation ends, and removed again when
	 * one starts.
	 */
	private View.OnTouchListener detailTouchListener;

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the fragment.
	 * Background threads post here and never touch views themselves, except where noted.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped.
			if (null == getActivity())
				return;

			switch (msg.what) {
				// Posted 200 ms after the fragment is shown: goes fullscreen and resumes the 3D
				// player. onHideCleanup removes it while it is still pending.
				case MSG_ID_BACK_TO_CAMERA_SCREEN:
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					((HomeActivity)getActivity()).resumeUnitPlayer();
					break;

				case MSG_ID_UPDATE_VIEWS:
					// A null weather comes from a failed fetch or a missing offline cache; it
					// shows an error toast and then the empty screen.
					Weather weather = (Weather) msg.obj;
					if (null != weather){
						refreshViews(weather);
					} else {
						ISARTipsUtil.showShortToast(mContext, R.string.weather_error_weather);
						messageHandler.sendEmptyMessage(MSG_ID_NO_DATA);
					}
					break;

				// Hides the brief panel and the detail layers and shows the empty text. Root
				// touches still come to onTouch, where emptyShown routes ACTION_UP to the
				// page-switch branch, so swipes can still change city.
				case MSG_ID_NO_DATA:
					briefPanel.setVisibility(View.GONE);
					detailScrollView.setVisibility(View.GONE);
					backgroundView.setVisibility(View.GONE);
					detailBackgroundView.setVisibility(View.GONE);

					refreshSurpriseButton();

					emptyText.setVisibility(View.VISIBLE);
					emptyShown = true;
					rootView.setOnTouchListener(ARWeatherFragment.this);
					break;

				// Reapplies the effect for the weather passed in, but only when the model info has
				// an MD5 and the unpacked .unity3d file is on disk.
				case MSG_ID_U3D_DOWNLOAD_COMPLETE:
					Weather w = (Weather) msg.obj;

					ModelDownload download = HSDataSource.getInstance(getActivity().getApplication()).getWeatherModel();
					if (download != null && !TextUtils.isEmpty(download.getModelMd5())) {
						Log.d(TAG, "initWeatherEffect getModelName=" + download.getModelName());

						// Same derivation as in initWeatherEffect. Example: the model name
						// "rain.zip" becomes "<u3d dir>/rain.unity3d".
						String modelName1 = YxConstants.APP_U3D_DIRECTORY
								+ File.separator + download.getModelName();
						if(modelName1.endsWith(".zip")) {
							modelName1 = modelName1.replace(".zip", "");
						}
						String u3dFileName = modelName1 + ".unity3d";
						File file = new File(u3dFileName);

						if (!file.exists())
							return;

						if(w == null) return;
						// An empty effect id turns the effect off. Otherwise it switches to that
						// effect, sets haze from the PM2.5 value and syncs weatherIndex, so the
						// switch button continues cycling from here; parseInt needs the id to be
						// numeric.
						final String u3dId = WeatherImageUtil.getU3DId(w.getNow().getCond().getIconCode());

						if(TextUtils.isEmpty(u3dId)){
							UnityMessageManager.showWeatherEffect(false);
						}else{
							UnityMessageManager.switchWeather(u3dId);
							UnityMessageManager.showHazeEffect(WeatherImageUtil.getHazeId(w.getCity().getP25()));
							weatherIndex = Integer.parseInt(u3dId);
							switchButton.setImageResource(WeatherImageUtil.getWeatherImageId(weatherIndex));
						}

					} else {
						ISARTipsUtil.showShortToast(mContext, R.string.weather_refresh_error);
					}

					break;

				case MSG_ID_RESTORE_SELECTED_PAGE:
					restoreSelectedPage();
					break;

				case MSG_ID_SHOW_DONT_RECORD_TOAST:
					if (toast == null) {
						toast = new Toast(getApp());
						View contentView = View.inflate(getApp(), R.layout.toast_weather, null);

						// The view is measured with UNSPECIFIED specs to get its natural height
						// before it is shown. The y offset is the photo button's top on screen
						// minus the button height, half the toast height and 4 dp, so the toast
						// sits above the button.
						int[] loc = new int[2];
						photoButton.getLocationOnScreen(loc);
						contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, loc[1] - photoButton.getHeight() - contentView.getMeasuredHeight() / 2 - DensityUtil.dip2px(4));
						toast.setView(contentView);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
					break;

				case MSG_ID_HIDE_DONT_RECORD_TOAST:
					if (toast != null)
						toast.cancel();
					break;

				// Posted 3 s after the last tap on the brief panel.
				case MSG_ID_REFRSH_CITY_NAME:
					ISARTipsUtil.refreshToast();
					break;

				case MSG_ID_DO_START_RECORDING:
					// Hides the close, add and bottom controls for the whole recording, re-enables
					// the record buttons that onClick disabled, resets the counter and starts the
					// 100 ms tick.
					mIsRecording = true;
					setRecordEnabled(true);
					closeButton.setVisibility(View.GONE);
					addButton.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);

					recordProgressView.setProgress(0);
					recordProgressView.setVisibility(View.VISIBLE);
					recordTimeText.setText("0.0 s");
					recordTimeText.setVisibility(View.VISIBLE);

					recordTime = -500;
					messageHandler.sendEmptyMessageDelayed(MSG_ID_DO_RECORDING, 100);
					break;

				case MSG_ID_DO_RECORDING:
					// Each tick adds 100 ms. While the counter is negative it only reschedules. At
					// 15000 ms it asks the activity to stop, which comes back here as
					// MSG_ID_DO_STOP_RECORING. Example: 2300 ms shows "2.3 s".
					if (mIsRecording) {
						recordTime += 100;
						if (recordTime < 0) {
							messageHandler.sendEmptyMessageDelayed(MSG_ID_DO_RECORDING, 100);
							return;
						}

						recordProgressView.setProgress(recordTime);

						float time = (float) recordTime / (float) 1000;
						recordTimeText.setText("" + time + " s");

						if (recordTime >= 15000 && getActivity() != null) {
							((HomeActivity) getActivity()).doStopRecordVideo();
						} else {
							messageHandler.sendEmptyMessageDelayed(MSG_ID_DO_RECORDING, 100);
						}
					}
					break;

				case MSG_ID_DO_STOP_RECORING:
					// Removing pending ticks stops the counter before the controls come back.
					messageHandler.removeMessages(MSG_ID_DO_RECORDING);
					mIsRecording = false;

					recordProgressView.setVisibility(View.GONE);
					recordTimeText.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);

					// A cancel from onHideCleanup deletes the file and skips sharing.
					if (mRecordCancel) {
						if(!TextUtils.isEmpty(recordFilePath)) {
							FileUtil.deleteFile(new File(recordFilePath));
						}
						return;
					}

					// Clips under 3000 ms are deleted with a toast. Longer clips disable recording
					// until refreshOnShow and, after 500 ms, build a thumbnail under ARWThumb and
					// open the share screen in mode 9.
					if (recordTime < 3000) {
						ISARTipsUtil.showShortToast(mContext, R.string.toast_share_record_time_short);
						if(!TextUtils.isEmpty(recordFilePath)) {
							FileUtil.deleteFile(new File(recordFilePath));
						}
					} else {
						if (getActivity() != null) {
							setRecordEnabled(false);
							messageHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									File file = FileUtil.getVideoThumb(getActivity(), recordFilePath,
											getActivity().getExternalFilesDir(null) + File.separator + "ARWThumb");
									if (file != null && file.exists()) {
										SharedInfo shareInfo = new SharedInfo();
										shareInfo.setmCurrentMode(9);
										shareInfo.setThumbPath(file.getAbsolutePath());
										((HomeActivity)getActivity()).doShareActivity(shareInfo);
									} else {
										ISARTipsUtil.showShortToast(mContext, R.string.msg_file_not_exist);
									}
								}
							}, 500);
						}
					}
					break;

				case MSG_ID_DO_CAPTURE:
					// Shows the 200 px capture and runs the shrink animation toward the photo
					// button.
					captureImage.setImageDrawable(captureDrawable);
					captureImage.setVisibility(View.VISIBLE);
					captureImage.setAnimation(captureAnimation);
					captureAnimation.startNow();
					break;

				case MSG_ID_CAPTURE_COMPLETE:
					// Photo and share come back on even when the composed file is missing; only
					// the thumbnail depends on the file.
					setShareEnabled(true);
					if(!TextUtils.isEmpty(shareImagePath) && new File(shareImagePath).exists()){
						shareButton.setImageDrawable(thumbDrawable);
						shareButton.setVisibility(View.VISIBLE);
					}
					break;

				case MSG_ID_CAPTURE_FAILED:
					setShareEnabled(true);
					break;
			}
		}
	};

	@Override
	public String getFragmentTagName() {
		return TAG_FRAGMENT;
	}

	/**
	 * Built lazily on the first photo tap, once the photo button has a screen location. It scales
	 * from 1 to 0 over 800 ms around an absolute pivot. Example: on a 1080 px screen, a 120 px
	 * button at x 900 gives pivot x 1080 - 900 - 60 = 120.
	 */
	private void initCaptureAnimation(){
		if (captureAnimation != null)
			return;

		int[] loc = new int[2];
		photoButton.getLocationOnScreen(loc);
		captureAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, screenWidth - loc[0] - photoButton.getWidth() / 2, Animation.ABSOLUTE, loc[1] + photoButton.getHeight() / 2);
		captureAnimation.setDuration(800);
		captureAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the image at the end keeps the shrunken capture from staying on screen.
				captureImage.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * While the detail is open, values change in place. Otherwise the brief panel shrinks, swaps
	 * values and grows back. An exception while building or starting the animation is only
	 * printed, and the old values stay.
	 */
	public void refreshViews(Weather weather){
		emptyShown = false;
		ISARTipsUtil.clearToast();
		emptyText.setVisibility(View.GONE);

		if (detailScrollView.getVisibility() == View.VISIBLE) {
			updateBriefViews(weather);
			updateDetailViews(weather);
		} else {
			try {
				AnimatorSet briefAnimator = createRefreshAnimator(weather);
				briefAnimator.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two 300 ms linear scales around the panel centre, shifted by scrollOffset: 1 to 0, then 0 to
	 * 1 once the values are swapped. Example: a 600 x 200 panel with offset 40 has its pivot at
	 * (340, 100).
	 */
	private AnimatorSet createRefreshAnimator(final Weather weather) {
		AnimatorSet animator = createScaleAnimator(scrollOffset + briefPanel.getWidth() / 2, briefPanel.getHeight() / 2, 1, 0);
		animator.setInterpolator(new LinearInterpolator());

		final AnimatorSet briefAnimator2 = createScaleAnimator(scrollOffset + briefPanel.getWidth() / 2, briefPanel.getHeight() / 2, 0, 1);
		briefAnimator2.setInterpolator(new LinearInterpolator());

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				updateBriefViews(weather);
				updateDetailViews(weather);
				briefAnimator2.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		return animator;
	}

	/**
	 * Posts shownWeather so the effect switch runs in the handler.
	 */
	public void onWeatherU3DDownloadComplete() {
		messageHandler.obtainMessage(MSG_ID_U3D_DOWNLOAD_COMPLETE, shownWeather).sendToTarget();
	}

	/**
	 * Only reacts while the detail is gone: false shows the record-hint toast, true hides it.
	 */
	public void onWeatherGetUpDown(boolean up) {
		if (detailScrollView.getVisibility() != View.GONE)
			return;

		if(!up){
			messageHandler.sendEmptyMessage(MSG_ID_SHOW_DONT_RECORD_TOAST);
		}else{
			messageHandler.sendEmptyMessage(MSG_ID_HIDE_DONT_RECORD_TOAST);
		}
	}

	/**
	 * Ignored while the detail is visible or the brief panel is gone. Moving left keeps
	 * scrollOffset above zero; moving right keeps it below the screen width minus the temperature
	 * and description widths and 30 dp.
	 */
	public void onWeatherGetLeftRight(boolean isleft) {
		if (detailScrollView.getVisibility() == View.VISIBLE)
			return;

		if (briefPanel.getVisibility() == View.GONE)
				return;

        if (isleft) {
			//左滚动超过了最左侧，即不能滚回来，相反右滚动时因显示多出部分，可以滚动一定距离
        	if (scrollOffset - scrollStep > 0) {
        		scrollOffset -= scrollStep;
				briefPanel.scrollBy(scrollStep, 0);
        	}

        } else {
			// Example: on a 1080 px screen with panels 300 and 250 px wide and 30 dp = 90 px, the
			// limit is 440, so an offset of 438 with a 3 px step stops.
			int rightSpace = tempPanel.getWidth() + describePanel.getWidth() + DensityUtil.dip2px(30);
			if (scrollOffset + scrollStep < screenWidth - rightSpace) {
				scrollOffset += scrollStep;
				briefPanel.scrollBy(-scrollStep, 0);
			}
        }
	}

	/**
	 * The preference flag is written by the tap toggle in onClick; when it is unset, the button is
	 * hidden.
	 */
	private void refreshSurpriseButton() {
		SharedPreferences sp = getApp().getSp();

		if(sp.getBoolean("weather_show_surprise_ib", false)){
			switchButton.setVisibility(View.VISIBLE);
		}else{
			switchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches screen metrics and column width once; getActivity is already attached when onCreate
	 * runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		padding = DensityUtil.dip2px(getActivity(), 10);
		itemWidth = (metric.widthPixels - padding * 2) / 5;
		screenHeight = metric.heightPixels;
		screenWidth = metric.widthPixels;

		scrollStep = DensityUtil.dip2px(getActivity(), 1);
		maxOverscroll = DensityUtil.dip2px(getActivity(), 0);

		permissionsChecker = new PermissionsChecker(getActivity());
	}

	/**
	 * Resets scrollOffset and initialized, so each new view hierarchy gets fresh translation
	 * limits on the next restoreSelectedPage. The camera check only shows a dialog and does not
	 * stop view creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		rootView = inflater.inflate(R.layout.frag_home_weather, null);

		// Fixed paths: the photo tap deletes both files so the capture poll waits for a fresh
		// screenshot.
		captureFilePath = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "capture.jpg";
		viewFilePath = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "view.png";

		findBriefViews();
		findDetailViews();
		findBottomViews();

		scrollOffset = 0;
		initialized = false;

		checkCameraPermission();

		return rootView;
	}

	/**
	 * The brief panel gets both touch and click listeners. onTouch always returns true, so its
	 * click only fires through performClick on a short tap.
	 */
	private void findBriefViews() {
		briefPanel = (LinearLayout)rootView.findViewById(R.id.inc_weather_content_brief);

		tempPanel = (LinearLayout)rootView.findViewById(R.id.ll_weather_brief_tmp);
		describePanel = (LinearLayout)rootView.findViewById(R.id.ll_weather_brief_describe);
		tempText = (TextView)rootView.findViewById(R.id.tv_weather_tmp);
		pmPanel = (LinearLayout)rootView.findViewById(R.id.ll_weather_brief_pm);
		pmText = (TextView)rootView.findViewById(R.id.tv_weather_pm);
		conditionText = (TextView)rootView.findViewById(R.id.tv_weather_txt);
		iconImage = (ImageView)rootView.findViewById(R.id.iv_weather_icon);
		cityPager = (ViewPager)rootView.findViewById(R.id.vp_weather_city_name);
		pageIndicator = (CircleIndicator)rootView.findViewById(R.id.ci_weather_page_indicator);
		closeButton = (ImageView)rootView.findViewById(R.id.btn_weather_close);
		addButton = (ImageView)rootView.findViewById(R.id.btn_weather_add);

		briefPanel.setOnTouchListener(this);
		briefPanel.setOnClickListener(this);
	}

	/**
	 * The detail listener lets the ScrollView scroll normally. Only a gesture that starts with the
	 * content at the top and moving down drags the brief panel, and then it returns true.
	 */
	private void findDetailViews() {
		backgroundView = rootView.findViewById(R.id.vv_weather_background);
		detailBackgroundView = rootView.findViewById(R.id.vv_weather_detail_background);
		detailScrollView = (ScrollView)rootView.findViewById(R.id.sv_weather_detail);
		detailContent = (LinearLayout)rootView.findViewById(R.id.inc_weather_content_detail);
		hourlyContainer = (LinearLayout)rootView.findViewById(R.id.ll_hourly_weather);
		dailyContainer = (LinearLayout)rootView.findViewById(R.id.ll_daily_weather);
		dailyDayGraphic = (TmpGraphicView)rootView.findViewById(R.id.tgv_daily_day);
		dailyNightGraphic = (TmpGraphicView)rootView.findViewById(R.id.tgv_daily_night);

		detailTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (touchStarted) {
						startTranslationY = (int)briefPanel.getTranslationY();
						touchStartY = (int)event.getRawY();
						startAlpha = detailScrollView.getAlpha();
						alpha = startAlpha;
						touchStarted = false;
						dragY = 0;
					} else {
						// Decided once per gesture from the first delta: dragging the panel
						// happens only when the content is at the top and the finger moves down.
						int moveY = (int)event.getRawY() - touchStartY;
						if (firstMove) {
							scrollingDetail = !(detailScrollView.getScrollY() == 0 && moveY > 0);
							firstMove = false;
						}

						if (!scrollingDetail) {
							dragY += moveY;
							// Movement below twice the touch slop only resets the start point and
							// is swallowed.
							if (Math.abs(dragY) < ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 2) {
								touchStartY = (int)event.getRawY();
								return true;
							}

							// delta is the fraction of the full travel moved this step. Example:
							// 960 px travel and a 48 px drag give 0.05; the three layers receive
							// alpha minus 0.05, 0.10 and 0.15, and the running alpha, capped at 1,
							// sets the scale.
							float delta = (float)dragY / (bottomTranslationY - topTranslationY);
							if (startAlpha == 0) {
								detailScrollView.setVisibility(View.VISIBLE);
								backgroundView.setVisibility(View.VISIBLE);
								detailBackgroundView.setVisibility(View.VISIBLE);
								switchButton.setVisibility(View.GONE);
							}
							alpha = alpha - delta;
							detailScrollView.setAlpha(alpha);
							alpha = alpha - delta;
							backgroundView.setAlpha(alpha);
							alpha = alpha - delta;
							detailBackgroundView.setAlpha(alpha);
							if (alpha > 1)
								alpha = 1;

							detailScrollView.setScaleX(alpha);
							detailScrollView.setScaleY(alpha);

							float y = briefPanel.getTranslationY() + dragY;
							if (y < -maxOverscroll)
								y = -maxOverscroll;
							briefPanel.setTranslationY(y);

							touchStartY = (int) event.getRawY();

							dragY = 0;
							return true;
						} else {
							touchStartY = (int) event.getRawY();
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					// Snaps by net movement since the gesture start. Down by more than the slop
					// closes; up by more than the slop opens. Duration scales the remaining
					// distance to 500 ms for the full travel: 480 of 960 px left gives 250 ms.
					if (!scrollingDetail) {
						int moveDis = (int)(briefPanel.getTranslationY() - startTranslationY);
						if (moveDis > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
							int duration = (int)Math.abs(bottomTranslationY - briefPanel.getTranslationY()) * 500 / (bottomTranslationY - topTranslationY);
							moveBriefDown(duration);
							hideDetailPanel(duration);
						} else if (moveDis < -ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
							int duration = (int)Math.abs(briefPanel.getTranslationY() - topTranslationY) * 500 / (bottomTranslationY - topTranslationY);
							moveBriefUp(duration);
							showDetailPanel(duration);
						}
					}
					// Resets the flags so the next gesture records new start values.
					firstMove = true;
					touchStarted = true;
					break;
				}
				return false;
			}
		};
	}

	/**
	 * The shared adapter is created here and filled by setupViewPager. An offscreen limit of 5
	 * keeps up to five pages on each side attached.
	 */
	private void findBottomViews() {
		bottomBar = (RelativeLayout)rootView.findViewById(R.id.rl_weather_bottom_action_bar);
		emptyText = (TextView)rootView.findViewById(R.id.tv_weather_empty);
		shareButton = (OvalImageView)rootView.findViewById(R.id.btn_frag_weather_share);
		switchButton = (ImageView)rootView.findViewById(R.id.btn_frag_weather_switch);
		photoButton = (ImageView)rootView.findViewById(R.id.btn_frag_weather_photo);
		captureImage = (ImageView)rootView.findViewById(R.id.iv_weather_capture);
		recordButton = (ImageView) rootView.findViewById(R.id.iv_frag_weather_record);
		recordProgressView = (RecodingProgressView) rootView.findViewById(R.id.rpv_frag_weather_record_progress);
		recordTimeText = (TextView) rootView.findViewById(R.id.tv_frag_weather_record_time);

		pagerAdapter = new WeatherPagerAdapter();

		emptyText.setOnTouchListener(this);
		shareButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		recordProgressView.setOnClickListener(this);

		cityPager.setAdapter(pagerAdapter);
		cityPager.setOffscreenPageLimit(5);
		cityPager.addOnPageChangeListener(this);
		
		refreshSurpriseButton();
	}

	/**
	 * Hides the PM panel when the value is 0 and reattaches the root touch listener. The first
	 * call per loaded effect initialises it; later calls only post an effect switch.
	 */
	private void updateBriefViews(Weather weather) {
		tempText.setText(weather.getNow().getTemperature() + "℃");
		conditionText.setText(weather.getNow().getCond().getText());
		iconImage.setImageResource(WeatherImageUtil.getImageId(
				weather.getNow().getCond().getIconCode()));

		int p25 = weather.getCity().getP25();
		if (p25 == 0) {
			pmPanel.setVisibility(View.GONE);
		} else {
			pmPanel.setVisibility(View.VISIBLE);
			pmText.setText(p25 + " " + weather.getCity().getQlty());
		}

		briefPanel.setVisibility(View.VISIBLE);
		rootView.setOnTouchListener(this);
		shownWeather = weather;
		
		if (!weatherEffectLoaded) {
			initWeatherEffect(weather);
		} else {
			Message msg = messageHandler.obtainMessage(MSG_ID_U3D_DOWNLOAD_COMPLETE, weather);
			msg.sendToTarget();
		}
	}

	private void updateDetailViews(Weather weather) {
		// The detail views come back only while the panel rests at the top (open) position.
		if (briefPanel.getTranslationY() == topTranslationY) {
			detailScrollView.setVisibility(View.VISIBLE);
			backgroundView.setVisibility(View.VISIBLE);
			detailBackgroundView.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.GONE);
		}

		// An empty or missing hourly list returns before the daily section is rebuilt.
		List<ForecastInfo> hourly = weather.getHourlyForecast();

		hourlyContainer.removeAllViews();

		if (hourly == null || hourly.size() == 0)
			return;

		// Fewer than five forecasts split the padded width evenly among them instead of using the
		// fixed fifth.
		int itemWidth = this.itemWidth;
		if (hourly.size() < 5) {
			itemWidth = (screenWidth - padding * 2) / hourly.size();
		}

		// One extra cell comes first for the current conditions, labelled "now". A null item means
		// the activity is gone and ends the loop.
		for (int i=0; i<hourly.size() + 1; i++) {
			LinearLayout item = null;
			if (i == 0) {
				item = createHourlyItem(weather.getNow());
				if (item == null)
					break;

				((TextView)item.getChildAt(0)).setText(getApp().getString(R.string.weather_ui_now));
			} else {
				item = createHourlyItem(hourly.get(i - 1));
				if (item == null)
					break;
			}
			hourlyContainer.addView(item, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		List<WeatherForecastInfo> daily = weather.getDailyForecast();

		dailyContainer.removeAllViews();

		if (daily == null || daily.size() == 0) {
			dailyDayGraphic.setVisibility(View.GONE);
			dailyNightGraphic.setVisibility(View.GONE);
			return;
		}

		itemWidth = this.itemWidth;
		if (daily.size() < 5) {
			itemWidth = (screenWidth - padding * 2) / daily.size();
		}

		// Daily highs feed the day graph and lows the night graph, in forecast order; the first
		// two columns are relabelled today and tomorrow.
		List<Integer> dayValues = new ArrayList<Integer>();
		List<Integer> nightValues = new ArrayList<Integer>();
		for (int i=0; i<daily.size(); i++) {
			dayValues.add(daily.get(i).getTemperature().getMax());
			nightValues.add(daily.get(i).getTemperature().getMin());

			RelativeLayout item = createDailyItem(daily.get(i));
			if (item == null)
				break;

			if (i == 0) {
				((TextView)item.getChildAt(0)).setText(getApp().getString(R.string.weather_ui_today));
			} else if (i == 1) {
				((TextView)item.getChildAt(0)).setText(getApp().getString(R.string.weather_ui_tomorrow));
			}
			dailyContainer.addView(item, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		dailyDayGraphic.setVisibility(View.VISIBLE);
		dailyNightGraphic.setVisibility(View.VISIBLE);
		// Both graphs get half a column as offset and a full column as step, so their points line
		// up with the daily columns.
		dailyDayGraphic.setArgs(
				itemWidth / 2,
				itemWidth, 
				dayValues, 
				Color.parseColor("#FA61A2"), 
				Color.parseColor("#F76B1C"), 
				1);
		dailyDayGraphic.startAnimator();

		dailyNightGraphic.setArgs(
				itemWidth / 2, 
				itemWidth, 
				nightValues, 
				Color.parseColor("#06F6FF"), 
				Color.parseColor("#1096FF"), 
				-1);
		dailyNightGraphic.startAnimator();
	}

	/**
	 * Returns null when detached, and the callers stop filling the row. The time label is the date
	 * text from its first space to the end, leading space included.
	 */
	private LinearLayout createHourlyItem(ForecastInfo item) {
		if (null == getActivity())
			return null;

		LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.item_weather_hourly, null);

		TextView timeText = (TextView)layout.findViewById(R.id.tv_hourly_time);
		timeText.setShadowLayer(10, 1, 1, getResources().getColor(R.color.color_shadow_black));

		TextView temperatureText = (TextView)layout.findViewById(R.id.tv_hourly_tmp);
		temperatureText.setShadowLayer(10, 1, 1, getResources().getColor(R.color.color_shadow_black));

		ImageView icon = (ImageView)layout.findViewById(R.id.iv_hourly_icon);
		icon.setImageResource(WeatherImageUtil.getImageId(item.getCond().getIconCode()));

		String date = item.getDate();
		if (!TextUtils.isEmpty(date)) {
			timeText.setText(date.substring(
                    date.indexOf(" "),
                    date.length()));
		}
		temperatureText.setText(item.getTemperature() + "°");

		return layout;
	}

	/**
	 * Splits the formatted label at its newline: the full weekday goes above, the month-day below.
	 */
	private RelativeLayout createDailyItem(WeatherForecastInfo item) {
		if (null == getActivity())
			return null;

		RelativeLayout layout = (RelativeLayout) View.inflate(getActivity(), R.layout.item_weather_daily, null);

		TextView weekText = (TextView)layout.findViewById(R.id.tv_daily_time_week);
		weekText.setShadowLayer(10, 1, 1, getResources().getColor(R.color.color_shadow_black));

		TextView dayText = (TextView)layout.findViewById(R.id.tv_daily_time_day);

		ImageView icon = (ImageView)layout.findViewById(R.id.iv_daily_icon);

		TextView weatherText = (TextView)layout.findViewById(R.id.tv_daily_weather);
		weatherText.setShadowLayer(10, 1, 1, getResources().getColor(R.color.color_shadow_black));

		String date = formatDayLabel(item.getDate());
		String week = date.substring(0, date.indexOf("\n"));
		String day = date.substring(date.indexOf("\n") + 1, date.length());

		dayText.setText(day);
		weekText.setText(week);
		weatherText.setText(item.getCond().getTxtD());
		icon.setImageResource(WeatherImageUtil.getImageId(item.getCond().getIconCodeD()));
		return layout;
	}

	/**
	 * Parses "yyyy-MM-dd" and reformats it as the weekday name, a newline and "MM-dd", both in
	 * mLocale; a parse failure returns an empty string.
	 */
	private String formatDayLabel(String date) {
		String tmp;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", mLocale);
		try {
			Date d = sdf.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE\nMM-dd", mLocale);
			tmp = sdf1.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			tmp = "";
		}
		return tmp;
	}

	/**
	 * Online, it fetches fresh weather; offline, it uses the cached copy, and a missing copy leads
	 * to the error and empty screen.
	 */
	@Override
	public void onPageSelected(int position) {
		String cityName = cityNames.get(position);
		if(ISARNetUtil.isNetworkConnected(getContext())){
			fetchCityWeather(cityName);
		}else{
			Weather w = ARWeatherDataSource.getInstance().getWeather(cityName);
			Message msg = messageHandler.obtainMessage(MSG_ID_UPDATE_VIEWS, w);
			msg.sendToTarget();
		}
	}

	/**
	 * Runs the Retrofit call synchronously on the shared pool. On success it stores the result in
	 * the data source and posts it; on an HTTP error or IOException it posts null.
	 */
	private void fetchCityWeather(final String cityName){

		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Response<DataResult<Weather>> response= RetrofitHelper.create().cityWeather(null, cityName, null, null).execute();
					if(response.isSuccessful()){
						DataResult<Weather> result = response.body();
						Weather w = DataTool.getDetail(result);

						ARWeatherDataSource.getInstance().putWeather(cityName, w);
						Message msg = messageHandler.obtainMessage(MSG_ID_UPDATE_VIEWS, w);
						msg.sendToTarget();
					} else {
						messageHandler.obtainMessage(MSG_ID_UPDATE_VIEWS, null).sendToTarget();
					}
				} catch (IOException e) {
					Message msg = messageHandler.obtainMessage(MSG_ID_UPDATE_VIEWS, null);
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * Showing and hiding share two helpers: onResume and showing call refreshOnShow, while onPause
	 * and hiding call onHideCleanup.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshOnShow();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (isHidden()) {
			onHideCleanup();
		} else {
			refreshOnShow();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		onHideCleanup();
	}

	/**
	 * Re-enables recording. Coming back from the share screen keeps the current page and turns the
	 * effect back on; any other show reloads cities and the selected page, which fetches weather
	 * again.
	 */
	private void refreshOnShow() {
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_ID_BACK_TO_CAMERA_SCREEN), 200);
		setRecordEnabled(true);
		if (shareRequested) {
			shareRequested = false;
			shareButton.setEnabled(true);
			UnityMessageManager.showWeatherEffect(true);
		} else {
			restoreSelectedPage();
		}
	}

	/**
	 * Removes the pending fullscreen message. When the fragment is not visible, it pauses the
	 * player and leaves fullscreen. It then hides the effect, clears toasts and resets the saved
	 * page to -1.
	 */
	private void onHideCleanup() {
		messageHandler.removeMessages(MSG_ID_BACK_TO_CAMERA_SCREEN);
		
		if(getActivity() != null){
			if(!isVisible()){
	    		((HomeActivity)getActivity()).isNeedPauseUnityPlayer();
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    	}
				
			UnityMessageManager.showWeatherEffect(false);
		}

		ISARTipsUtil.clearToast();
		ISARTipsUtil.refreshToast();
		
		getApp().getSp().edit().putInt(KEY_SP_SELECTED_PAGE, -1).apply();

		// An active recording is marked cancelled, so the stop message deletes the file.
		if (mIsRecording) {
            mRecordCancel = true;
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).doStopRecordVideo();
            }
        }
	}

	/**
	 * Rebuilds the city list and pages, then selects the saved index, shifted by one for the
	 * location page, or page 0.
	 */
	private void restoreSelectedPage() {
		boolean hasLocationPermission = false;

		if (getActivity() != null) {
			hasLocationPermission = ((HomeActivity)getActivity()).getWeatherManager().getLocationPermission();
			loadCityList(hasLocationPermission);
			setupViewPager(hasLocationPermission);
		}

		int pos = getApp().getSp().getInt(KEY_SP_SELECTED_PAGE, -1);
		if (pos != -1) {
			selectPage(hasLocationPermission ? pos + 1 : pos);
		} else {
			selectPage(0);
		}

		// Runs once per view: the layout translation becomes the open position and the panel moves
		// half a screen down to the closed one. Example: top 0 on a 1920 px screen gives bottom
		// 960.
		if (!initialized) {
			topTranslationY = (int)briefPanel.getTranslationY();
			bottomTranslationY = topTranslationY + screenHeight / 2;
			briefPanel.setTranslationY(bottomTranslationY);
			initialized = true;
		}
	}

	/**
	 * Builds a new list each time: the location area first when permitted, then the favourite
	 * cities in their stored order.
	 */
	private void loadCityList(boolean hasLocationPermission) {
		String[] visitedCities =
				((HomeActivity) getActivity()).getWeatherManager().getFavorCities();
		cityNames = new ArrayList<String>();

		if (hasLocationPermission) {
			String locationName =
					((HomeActivity) getActivity()).getWeatherManager().getLocationArea();
			cityNames.add(locationName);
		}

		Collections.addAll(cityNames, visitedCities);
	}

	/**
	 * The first page uses the location layout when permission is held; the others are plain text
	 * views.
	 */
	private void setupViewPager(boolean hasLocationPermission) {
		List<View> views = new ArrayList<View>(cityNames.size());
		for (int i = 0; i < cityNames.size(); i ++) {
			if (i == 0 && hasLocationPermission) {
				View layout = View.inflate(getActivity(), R.layout.item_weather_viewpager_location, null);
				TextView nameText = (TextView)layout.findViewById(R.id.tv_weather_page_location);
				nameText.setShadowLayer(10, 1, 1, getResources().getColor(R.color.color_shadow_black));
				nameText.setText(cityNames.get(i));

				views.add(layout);

			} else {
				TextView nameText = (TextView)View.inflate(getActivity(), R.layout.item_weather_viewpager_text, null);
				nameText.setText(cityNames.get(i));
				nameText.setShadowLayer(10, 1, 1, getResources().getColor(R.color.color_shadow_black));

				views.add(nameText);
			}
		}

		// Clearing the pager's children first lets the adapter re-add the new views through
		// instantiateItem.
		cityPager.removeAllViews();
		pagerAdapter.setViews(views);
		pageIndicator.setViewPager(cityPager);
	}

	/**
	 * setCurrentItem fires onPageSelected only when the position changes, so the same position
	 * calls it directly to refetch.
	 */
	private void selectPage(int pos) {
		if (pos == cityPager.getCurrentItem()) {
			onPageSelected(pos);
		} else {
			cityPager.setCurrentItem(pos, false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/**
	 * Destroying the effect with the view makes the next view initialise it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyWeatherEffect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ensures the model folder exists and reads the model info; without an MD5 it shows an error
	 * and stops.
	 */
	private void initWeatherEffect(final Weather weather) {
        Log.d(TAG, "initWeatherEffect start");

        if(null == getActivity())
        	return;

		int code = weather.getNow().getCond().getIconCode();

		ISARFilesUtil.mkdirs(YxConstants.APP_U3D_DIRECTORY); //保证数据路径存在
		ModelDownload download = HSDataSource.getInstance(getActivity().getApplication()).getWeatherModel();

		if (download != null && !TextUtils.isEmpty(download.getModelMd5())) {
			Log.d(TAG, "initWeatherEffect getModelName=" + download.getModelName());

			String modelName1 = YxConstants.APP_U3D_DIRECTORY
				+ File.separator + download.getModelName();
			if(modelName1.endsWith(".zip")) {
				modelName1 = modelName1.replace(".zip", "");
			}
			String u3dFileName = modelName1 + ".unity3d";
			File file = new File(u3dFileName);

			//保存的路径
			String saveZipPath = YxConstants.APP_U3D_DIRECTORY
				+ File.separator + download.getModelMd5();
			String downloadUrl = ISARHttpServerURL.getUrlByMD5(download.getModelMd5());


			Log.d(TAG, "initWeatherEffect weatherUrl=" + downloadUrl);
			Log.d(TAG, "initWeatherEffect weatherFile=" + file.getPath());
			Log.d(TAG, "initWeatherEffect saveZipPath=" + saveZipPath);

			if (isWeatherUrlCached(downloadUrl) && file.exists()) {

				String id = WeatherImageUtil.getU3DId(code);
				String s = u3dFileName + "*" + id;
				Log.d(TAG, "initWeatherEffect checkUnityFile result=" + s);
				UnityMessageManager.initWeather(s);
				//音效开关
				UnityMessageManager.openWeatherSound(true, !getApp().getSp().getBoolean(KEY_SP_USE_WEATHER_AUDIO_EFFECT, true));
				weatherEffectLoaded = true;
			} else {
				ISARTipsUtil.showShortToast(mContext, R.string.weather_effect_init);

				if (downloadDialog == null || !downloadDialog.isShowing()) {
					downloadDialog = createDownloadDialog(getActivity());
					downloadDialog.show();
				}
				//开启下载
				new WeatherDownloadTask().execute(downloadUrl, saveZipPath, WeatherImageUtil.getU3DId(code), u3dFileName, download.getModelMd5());
			}

		} else {
			ISARTipsUtil.showShortToast(mContext, R.string.weather_refresh_error);
			return;
		}
        
        Log.d(TAG, "initWeatherEffect end");
	}

	private class WeatherDownloadTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return downloadWeatherModel(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onModelDownloaded(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			updateDownloadProgress(progresses);
		}


		/**
		 * Downloads to the base path plus ".zip", publishing integer percent: 512 KiB of 2 MiB
		 * gives 25. A missing or mismatched MD5, compared case-insensitively, deletes the zip and
		 * throws. Otherwise it unzips next to the zip, deletes the zip and saves the URL so later
		 * starts skip the download.
		 */
		protected String downloadWeatherModel(String... params) {
			File file = new File(params[1]);
			if(file.exists()){
				file.delete();
			}
			String url = params[0];
			String saveZipPath = params[1] + ".zip";
			String id = params[2];
			String expectedMd5 = params.length > 4 ? params[4] : null;
			try {
				String u3dFileName = params[3];
				
				URL mUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				InputStream is = new BufferedInputStream(conn.getInputStream());
				FileOutputStream fos = new FileOutputStream(saveZipPath);
				
				int totalLen = conn.getContentLength();
				int len = 0;
				byte[] buf = new byte[1024];
				int downedLen = 0;
				
				while ((len = is.read(buf)) != -1) {
					downedLen += len;
					fos.write(buf, 0, len);
					publishProgress(downedLen * 100 / totalLen);
				}
				
				is.close();
				fos.close();
				
				File zipFile = new File(saveZipPath);
				if (TextUtils.isEmpty(expectedMd5) || !expectedMd5.equalsIgnoreCase(md5Hex(zipFile))) {
					zipFile.delete();
					throw new IOException("MD5 mismatch for " + saveZipPath);
				}
				ISARFilesUtil.upZipFile(saveZipPath, zipFile.getParent());
				zipFile.delete();
				
				getApp().getSp().edit().putString(KEY_SP_USE_APP_INIT_WEATHER_URL, url).apply();
				return u3dFileName + "*" + id;
			}catch(Exception e) {
				e.printStackTrace();
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				ISARTipsUtil.showShortToast(mContext, R.string.weather_refresh_error);
			}
			return null;
		}

		/**
		 * Runs on the main thread; the view exists only after createDownloadDialog.
		 */
		protected void updateDownloadProgress(Integer... progresses) {
			if(downloadProgressView != null) {
				downloadProgressView.updateSweepValue(progresses[0]);
			}
		}

		/**
		 * Starts the effect only with a result and a visible fragment. Otherwise
		 * weatherEffectLoaded stays false, so the next updateBriefViews tries again and, with the
		 * URL saved, takes the direct path.
		 */
		protected void onModelDownloaded(String result) {
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			if (result != null && isVisible()) {
				Log.d(TAG, "initWeatherEffect onPostExecute result=" + result);
				UnityMessageManager.initWeather(result);
				//音效开关
				UnityMessageManager.openWeatherSound(true, !getApp().getSp().getBoolean(KEY_SP_USE_WEATHER_AUDIO_EFFECT, true));
				weatherEffectLoaded = true;
			}
		}
	}

	/**
	 * Streams the file in 8 KiB chunks and returns the lower-case hex digest. Each byte becomes
	 * two digits, so 0x0a gives "0a" and the result has 32 characters.
	 */
	private static String md5Hex(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * True only when a non-empty saved URL equals the given one.
	 */
	private boolean isWeatherUrlCached(String url) {
		SharedPreferences sp = getApp().getSp();
		String cachedUrl = sp.getString(KEY_SP_USE_APP_INIT_WEATHER_URL, "");
		return !TextUtils.isEmpty(cachedUrl) && cachedUrl.equals(url) ? true : false;
	}

	@Override
	public void onClick(View v) {
		// A global debounce drops rapid clicks, and a detached fragment ignores them.
		if (BtnUtil.isClickInvalid()) {
			return;
		}
		
		if(getActivity() == null)
			return;

		switch (v.getId()) {
		// Hidden toggle: the first tap after a 3 s gap sets the count to 0, and each quicker tap
		// adds one. Counts 3 to 6 show how many taps remain (7 - count); at 7 the switch button
		// flips and its flag is saved. Starting from 0, eight quick taps toggle it.
		case R.id.inc_weather_content_brief:
			messageHandler.removeMessages(MSG_ID_REFRSH_CITY_NAME);
			
			messageHandler.sendEmptyMessageDelayed(MSG_ID_REFRSH_CITY_NAME, 3000);
			
			long clickTime = System.currentTimeMillis();
			
			if(clickTime - lastClickTime < 3000){
				clickCount++;
			}else{
				clickCount = 0;
			}
			
			lastClickTime = clickTime;
			
			if(clickCount > 2 && clickCount < 7){
				if(switchButton.getVisibility() == View.GONE){
					String str = getString(R.string.weather_switch_show_times, (7 - clickCount) + "");
					ISARTipsUtil.showShortToast(mContext, str, Gravity.CENTER);
				}else{
					String str = getString(R.string.weather_switch_hide_times, (7 - clickCount) + "");
					ISARTipsUtil.showShortToast(mContext, str, Gravity.CENTER);
				}
			}
			
			if(clickCount == 7){
				if(switchButton.getVisibility() == View.GONE){
					ISARTipsUtil.showShortToast(mContext, getString(R.string.weather_switch_show_tip), Gravity.TOP);				
					switchButton.setVisibility(View.VISIBLE);
					animateSurpriseButton();
					
					getApp().getSp().edit().putBoolean("weather_show_surprise_ib", true).apply();		
				}else{
					ISARTipsUtil.showShortToast(mContext, getString(R.string.weather_switch_hide_tip), Gravity.TOP);				
					switchButton.setVisibility(View.GONE);
					
					getApp().getSp().edit().putBoolean("weather_show_surprise_ib", false).apply();		
				}
				
				clickCount = 0;
			}
			
			break;

		case R.id.btn_frag_weather_photo:
			// Deleting the old capture and view files makes the poll wait for a new screenshot.
			// Photo and share stay disabled until the complete or failed message arrives.
			initCaptureAnimation();
			photoTaken = false;
			shareImagePath = "";
			File file = new File(captureFilePath);
			if(file.exists()){
				file.delete();
			}
			file = new File(viewFilePath);
			if(file.exists()){
				file.delete();
			}
			setShareEnabled(false);
			captureWeatherImage(v);
			break;

		case R.id.btn_frag_weather_share:
			// The flag tells refreshOnShow to keep the current page on return; the share screen
			// opens in mode 6 with the composed image.
			shareRequested = true;
			SharedInfo shareInfo = new SharedInfo();
			shareInfo.setmResourceItemPath(shareImagePath);
			shareInfo.setmCurrentMode(6);
			((HomeActivity)getActivity()).doShareActivity(shareInfo);
			break;

		case R.id.btn_frag_weather_switch:
			//0-14
			weatherIndex++;
			if (weatherIndex == 12) {
				weatherIndex = 14;
			}
			if (weatherIndex > 14) {
				weatherIndex = 0;
			}

			switchButton.setImageResource(WeatherImageUtil.getWeatherImageId(weatherIndex));
			
			UnityMessageManager.switchWeather("" + weatherIndex);
			break;

		case R.id.btn_weather_add:
			Intent intent = new Intent(getActivity(), CityManagerActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_weather_close:
			// The effect is destroyed before the back navigation.
			destroyWeatherEffect();
			getActivity().onBackPressed();
			break;

		case R.id.iv_frag_weather_record:
			// Recording needs write permission. A missing audio permission only shows a toast. The
			// record buttons stay disabled until the start message turns them back on.
			if (BtnUtil.isLongClickInvalid()) {
				return;
			}
			boolean canRecord = checkWritePermission();
			if (!canRecord) {
				return;
			}

			checkAudioPermission();

			if (!mIsRecording) {
				mRecordCancel = false;
				setRecordEnabled(false);
				((HomeActivity) getActivity()).doStartRecordVideo(1);
			}
			break;

		// Tapping the progress ring stops an active recording; the activity then reports through
		// videoRecordStopped.
		case R.id.rpv_frag_weather_record_progress:
			if(BtnUtil.isLongClickInvalid()){
				return;
			}
			if (mIsRecording) {
				((HomeActivity) getActivity()).doStopRecordVideo();
			}
			break;

		default:
			break;
		}
	}

	private boolean checkWritePermission() {
		boolean result = !permissionsChecker.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (!result) {
			ISARTipsUtil.showShortToast(mContext, R.string.toast_miss_write_primission_tip);
		}

		return result;
	}

	/**
	 * Only warns; recording continues without audio permission.
	 */
	private void checkAudioPermission() {
		// Check for permissions
		if (permissionsChecker.lacksPermissions(Manifest.permission.RECORD_AUDIO)) {
			ISARTipsUtil.showShortToast(mContext, R.string.toast_miss_audio_primission_tip);
		}
	}
	/**
	 * Shows a dialog offering app settings; the negative choice does nothing.
	 */
	private void checkCameraPermission(){
		// Check for permissions
		if ( permissionsChecker.lacksPermissions(Manifest.permission.CAMERA)){
			PermissionUtils.showMissingPermissionDialog(getActivity(),
					getResources().getString(R.string.view_home_camera_dialog_title),
					getResources().getString(R.string.view_home_camera_dialog_content),
					getResources().getString(R.string.view_set_title),
					getResources().getString(R.string.view_game_exit_back),
					new PermissionUtils.DialogClickListener() {
						@Override
						public void onClickPositive() {
							// 去设置下打开权限
							PermissionUtils.startAppSettings(getActivity());
						}

						@Override
						public void onClickNegative() {

						}
					});
		}
	}

	/**
	 * Asks the 3D layer for a screenshot, then on a worker thread waits for the file and builds
	 * the share image.
	 */
	private void captureWeatherImage(final View v) {
		//Unity3D图像
		UnityMessageManager.makeScreenCapture();
		final HomeActivity home = (HomeActivity) getActivity();

		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				File file = new File(captureFilePath);
				int waitTime = 0;
				// Polls every 20 ms, for about 2 s at most, until Unity writes capture.jpg. If the
				// file never appears, the failure message enables photo and share again.
				while (!file.exists() && waitTime <= 2000) {
					try {
						Thread.sleep(20);
						waitTime += 20;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Scales the screenshot to the activity's screen size, draws the current city page
				// and the brief panel at their screen positions and saves the result as PNG at
				// quality 100. It then decodes 200 and 100 px copies for the capture animation and
				// thumbnail.
				if(file.exists()){
					int[] wh = home.getScreenPicSize();
					String imgName = String.valueOf(System.currentTimeMillis());
					shareImagePath = YxConstants.APP_CACHE_IMAGE_WEATHER + File.separator + imgName + ".jpg";

					Bitmap bitmap = BitmapFactory.decodeFile(captureFilePath);
					Bitmap zoom = Bitmap.createScaledBitmap(bitmap, wh[0], wh[1], false);

					//启用准备保存的图片
					Bitmap image = Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(image);
					canvas.drawBitmap(zoom, 0, 0, null);

					View view = pagerAdapter.views.get(cityPager.getCurrentItem());
					Bitmap briefPanelFile = ISARBitmapUtil.getBitmapFromView(view);
					int[] location = new int[2];
					view.getLocationOnScreen(location);

					Bitmap briefFile = ISARBitmapUtil.getBitmapFromView(briefPanel);
					int[] briefLocation = new int[2];
					briefPanel.getLocationOnScreen(briefLocation);

					if(briefPanelFile.getWidth() > 0 && briefPanelFile.getHeight() > 0){
						canvas.drawBitmap(briefPanelFile, location[0], location[1], null);
					}
					if(briefFile.getWidth() > 0 && briefFile.getHeight() > 0){
						canvas.drawBitmap(briefFile, briefLocation[0], briefLocation[1], null);
					}

					try {
						FileOutputStream out = new FileOutputStream(shareImagePath);
						image.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					//set drawable to imageview
					Bitmap fileBitmap = ISARBitmapUtil.decodeFile(shareImagePath, 200, 200);
					captureDrawable = new BitmapDrawable(mResources, fileBitmap);
					messageHandler.sendEmptyMessage(MSG_ID_DO_CAPTURE);

					Bitmap thumb = ISARBitmapUtil.decodeFile(shareImagePath, 100, 100);
					thumbDrawable = new BitmapDrawable(mResources, thumb);

					messageHandler.sendEmptyMessage(MSG_ID_CAPTURE_COMPLETE);
				} else {
					messageHandler.sendEmptyMessage(MSG_ID_CAPTURE_FAILED);
				}
			}

		});
	}

	/**
	 * Clears the flag so the next weather update initialises the effect again.
	 */
	public void destroyWeatherEffect() {
		UnityMessageManager.destroyWeather();
		weatherEffectLoaded = false;
	}

	/**
	 * Holds page views directly: instantiateItem adds the stored view and isViewFromObject
	 * compares by identity. setViews makes the next getCount() calls of getItemPosition return
	 * POSITION_NONE, so ViewPager drops and rebuilds every page after notifyDataSetChanged.
	 * Example: three cities give three NONE answers.
	 */
	class WeatherPagerAdapter extends PagerAdapter {

		List<View> views = new ArrayList<View>();
		private int refreshCount = 0;

		public void setViews(List<View> views) {
			this.views = views;
			refreshCount = getCount();
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int pos, Object object) {
			// The list may have shrunk since the page was created, so out-of-range positions are
			// skipped.
			if (pos < views.size())
				view.removeView(views.get(pos));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int pos){
			view.addView(views.get(pos));
			return views.get(pos);
		}
	}

	/**
	 * Shared by the root, brief panel and empty text, and always consumes the event. Axis is
	 * chosen once the accumulated move passes twice the touch slop; a tie keeps waiting.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTranslationY = (int)briefPanel.getTranslationY();
			touchStartY = (int)event.getRawY();
			touchStartX = (int)event.getRawX();
			startAlpha = detailScrollView.getAlpha();
			alpha = startAlpha;
			dragX = 0;
			dragY = 0;
			firstMove = true;
			break;

		case MotionEvent.ACTION_MOVE:
			int moveX = (int)event.getRawX() - touchStartX;
			int moveY = (int)event.getRawY() - touchStartY;

			dragX += moveX;
			dragY += moveY;
			//防抖处理
			if (Math.abs(dragX) < ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 2
					&& Math.abs(dragY) < ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 2) {
				touchStartX = (int) event.getRawX();
				touchStartY = (int)event.getRawY();
				return true;
			}

			if (firstMove) {
				if (Math.abs(dragX) > Math.abs(dragY)) {
					horizontalSwipe = true;
					firstMove = false;
				} else if(Math.abs(dragX) < Math.abs(dragY)) {
					horizontalSwipe = false;
					firstMove = false;
				}
				touchStartX = (int)event.getRawX();
				touchStartY = (int)event.getRawY();
				return true;
			}

			// Vertical moves drag the panel and fade the detail as in detailTouchListener;
			// horizontal moves only accumulate dragX for ACTION_UP.
			if (!horizontalSwipe) {
				if (emptyText.getVisibility() == View.VISIBLE)
					return true;

				float delta = (float)dragY / (bottomTranslationY - topTranslationY);
				if (startAlpha == 0) {
					detailScrollView.setVisibility(View.VISIBLE);
					backgroundView.setVisibility(View.VISIBLE);
					detailBackgroundView.setVisibility(View.VISIBLE);
					switchButton.setVisibility(View.GONE);
				}
				alpha = alpha - delta;
				detailScrollView.setAlpha(alpha);
				alpha = alpha - delta;
				backgroundView.setAlpha(alpha);
				alpha = alpha - delta;
				detailBackgroundView.setAlpha(alpha);
				if (alpha > 1)
					alpha = 1;

				detailScrollView.setScaleX(alpha);
				detailScrollView.setScaleY(alpha);

				float y = briefPanel.getTranslationY() + dragY;
				if (y < -maxOverscroll)
					y = -maxOverscroll;
				briefPanel.setTranslationY(y);

				dragY = 0;
			}

			touchStartX = (int)event.getRawX();
			touchStartY = (int)event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			// A small vertical move counts as a tap and, with the detail hidden, clears leftover
			// backgrounds and performs the click. A horizontal move past the slop goes to the
			// previous page when it points right and to the next page when it points left, within
			// the list bounds.
			if (!horizontalSwipe && !emptyShown) {
				if (emptyText.getVisibility() == View.VISIBLE)
					return true;

				int moveDis = (int)(briefPanel.getTranslationY() - startTranslationY);
				if (moveDis > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
					int duration = (int)Math.abs(bottomTranslationY - briefPanel.getTranslationY()) * 500 / (bottomTranslationY - topTranslationY);
					moveBriefDown(duration);
					hideDetailPanel(duration);
				} else if (moveDis < -ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
					int duration = (int)Math.abs(briefPanel.getTranslationY() - topTranslationY) * 500 / (bottomTranslationY - topTranslationY);
					moveBriefUp(duration);
					showDetailPanel(duration);
				} else {
					if (detailScrollView.getVisibility() == View.GONE) {
						backgroundView.setVisibility(View.GONE);
						detailBackgroundView.setVisibility(View.GONE);
					}
					if (detailScrollView.getVisibility() == View.GONE)
						v.performClick();
				}
			} else {
				int current = cityPager.getCurrentItem();
				if (dragX > ViewConfiguration.get(getActivity()).getScaledTouchSlop() && current > 0) {
					cityPager.setCurrentItem(current - 1, false);
				} else if (dragX < -ViewConfiguration.get(getActivity()).getScaledTouchSlop() && (current + 1) < cityNames.size()) {
					cityPager.setCurrentItem(current + 1, false);
				}
			}

			horizontalSwipe = false;
			break;
		}

		return true;
	}

	/**
	 * Sets the pivot on briefPanel itself and runs both axes together for 300 ms.
	 */
	private AnimatorSet createScaleAnimator(int pivotX, int pivotY, float start, float end) {
		PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", start, end);
		PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", start, end);

		ObjectAnimator o1 = ObjectAnimator.ofPropertyValuesHolder(briefPanel, p1);
		ObjectAnimator o2 = ObjectAnimator.ofPropertyValuesHolder(briefPanel, p2);

		briefPanel.setPivotX(pivotX);
		briefPanel.setPivotY(pivotY);
		briefPanel.invalidate();

		AnimatorSet s = new AnimatorSet();
		s.setDuration(300);
		s.play(o1).with(o2);
		return s;
	}

	/**
	 * A single value animates from the view's current translationY.
	 */
	private AnimatorSet createTranslationAnimator(View v, int duration, float... values) {
		ObjectAnimator yAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("translationY", values));
		AnimatorSet set = new AnimatorSet();
		set.setDuration(duration);
		set.play(yAnimator);
		return set;
	}

	/**
	 * Slides the switch button up from 40 dp above the panel's closed position to its own
	 * translation over 500 ms.
	 */
	private void animateSurpriseButton() {
		float y = switchButton.getTranslationY();
		AnimatorSet animatorSet = createTranslationAnimator(switchButton, 500,
				bottomTranslationY - DensityUtil.dip2px(40), y);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.start();
	}

	private void moveBriefUp(int duration) {
		AnimatorSet animatorSet = createTranslationAnimator(briefPanel, duration, topTranslationY);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();
	}

	private void moveBriefDown(int duration) {
		AnimatorSet animatorSet = createTranslationAnimator(briefPanel, duration, bottomTranslationY);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();
	}
	
	/**
	 * One target value drives the alpha of all three layers and the scale of the scroll view; the
	 * alpha holder is shared by three animators.
	 */
	private AnimatorSet createDetailFadeAnimator(float alpha, int duration) {
		PropertyValuesHolder pAlpha = PropertyValuesHolder.ofFloat("alpha", alpha);
		PropertyValuesHolder pXScale = PropertyValuesHolder.ofFloat("scaleX", alpha);
		PropertyValuesHolder pYScale = PropertyValuesHolder.ofFloat("scaleY", alpha);

		ObjectAnimator detailAlpha = ObjectAnimator.ofPropertyValuesHolder(detailScrollView, pAlpha);
		ObjectAnimator detailXScale = ObjectAnimator.ofPropertyValuesHolder(detailScrollView, pXScale);
		ObjectAnimator detailYScale = ObjectAnimator.ofPropertyValuesHolder(detailScrollView, pYScale);

		ObjectAnimator backAlpha = ObjectAnimator.ofPropertyValuesHolder(backgroundView, pAlpha);
		ObjectAnimator backDetailAlpha = ObjectAnimator.ofPropertyValuesHolder(detailBackgroundView, pAlpha);

		AnimatorSet s = new AnimatorSet();
		s.setDuration(duration);
		s.play(detailAlpha).
				with(detailYScale).
				with(detailXScale).
				with(backAlpha).
				with(backDetailAlpha);
		return s;
	}

	/**
	 * Makes the layers visible before fading in. It keeps the bottom bar during a recording and
	 * detaches root touches so only the detail listener drives gestures.
	 */
	private void showDetailPanel(int duration) {
		detailScrollView.setVisibility(View.VISIBLE);
		backgroundView.setVisibility(View.VISIBLE);
		detailBackgroundView.setVisibility(View.VISIBLE);

		if (!mIsRecording) {
			bottomBar.setVisibility(View.GONE);
		}
		rootView.setOnTouchListener(null);

		AnimatorSet detailAnimator = createDetailFadeAnimator(1, duration);
		detailAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				detailScrollView.setOnTouchListener(null);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				detailScrollView.setOnTouchListener(detailTouchListener);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		detailAnimator.start();

		// On the first open, a scroll view taller than its content is shrunk to the content height
		// minus 2 dp.
		if (detailHeight == 0) {
			detailHeight = detailScrollView.getHeight();

			int contentHeight = detailContent.getHeight();
			if (detailHeight > contentHeight) {
				detailHeight = contentHeight - DensityUtil.dip2px(2);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)detailScrollView.getLayoutParams();
				params.height = detailHeight;
				detailScrollView.setLayoutParams(params);
			}
		}
	}

	/**
	 * When the fade-out ends, it hides the layers, brings back the bottom bar unless recording,
	 * reattaches root touches and restores the switch button from its flag.
	 */
	private void hideDetailPanel(int duration) {
		AnimatorSet detailAnimator = createDetailFadeAnimator(0, duration);
		detailAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				detailScrollView.setVisibility(View.GONE);
				backgroundView.setVisibility(View.GONE);
				detailBackgroundView.setVisibility(View.GONE);

				if (!mIsRecording) {
					bottomBar.setVisibility(View.VISIBLE);
				}
				rootView.setOnTouchListener(ARWeatherFragment.this);

				refreshSurpriseButton();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		detailAnimator.start();
	}

	/**
	 * Keeps the progress view in a field for updateDownloadProgress; touches outside do not cancel
	 * the dialog.
	 */
	public Dialog createDownloadDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_circle_download_progress, null);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
		downloadProgressView = (CircleProgressView)v.findViewById(R.id.pv_circle);
		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog1);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}

	private void setShareEnabled(boolean enabled) {
		photoButton.setEnabled(enabled);
		shareButton.setEnabled(enabled);
	}

	private void setRecordEnabled(boolean enabled) {
		recordButton.setEnabled(enabled);
		recordProgressView.setEnabled(enabled);
	}

	/**
	 * Called by the activity once recording begins; the handler updates the UI.
	 */
	public void videoRecordStarted() {
		messageHandler.sendEmptyMessage(MSG_ID_DO_START_RECORDING);
	}

	/**
	 * The path is stored before posting, so the stop handler can delete or share it.
	 */
	public void videoRecordStopped(String path) {
		recordFilePath = path;
		messageHandler.sendEmptyMessage(MSG_ID_DO_STOP_RECORING);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, permissionGrant);
	}

	/**
	 * Request code 0 shows the audio toast; code 1 reopens the camera settings dialog.
	 */
	private PermissionUtils.PermissionGrant permissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {}

		@Override
		public void onPermissionDenied(int requestCode) {
			switch (requestCode) {
				case 0:
					ISARTipsUtil.showShortToast(mContext,R.string.toast_miss_audio_primission_tip);
					break;
				case 1:
					PermissionUtils.showMissingPermissionDialog(getActivity(),
							getResources().getString(R.string.view_home_camera_dialog_title),
							getResources().getString(R.string.view_home_camera_dialog_content),
							getResources().getString(R.string.view_set_title),
							getResources().getString(R.string.view_game_exit_back),
							new PermissionUtils.DialogClickListener() {
								@Override
								public void onClickPositive() {
									// 去设置下打开权限
									PermissionUtils.startAppSettings(getActivity());
								}
								@Override
								public void onClickNegative() {

								}
							});
					break;
				default:
					break;
			}
		}
	};
	
}
