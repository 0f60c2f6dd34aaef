/*
 * Drives the overlay UI of the AR camera screen: the title bar, the bottom bar, the scan-failure
 * panel, the float screen, the page menu, the first-use tips and the scrolling comments. The host
 * HomeActivity calls the public methods (fromScanMode, doStartDownloadAR, doStartAR, doScanFailed,
 * videoRecordStarted, videoRecordStoped, doARTouchEvent). Most of them post a message to
 * messageHandler, so the view changes run in one place. MSG_AR_SCAN_STATE stores scanState, and
 * applyScanState then shows the views for that state. Touch actions arrive as JSON, and
 * handleTouchAction sends each type to a UnityMessageManager call, a web page, a dialog or a share
 * flow. Screen capture, share-image download and comment loading run on ISARThreadPool and report
 * back through the handler. onIdealScanDetail and setARRandomInfo must supply scanDetail and
 * randomInfo before the title, favor, share or comment paths that read them are used.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.activity.ThemeCommentMapActivity;
import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.ar.activity.account.sign_in.SignInActivity;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.server.ServerHelper;
import com.albeno.ar.unity.ISARCamera;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.Empty;
import com.albeno.ar.util.EyegicLog;
import com.albeno.ar.util.EyegicTouchActionUtil;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.LoadUserAvatar;
import com.albeno.ar.util.Netback;
import com.albeno.ar.util.NetworkUtil;
import com.albeno.ar.util.PermissionUtils;
import com.albeno.ar.util.PermissionsChecker;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TopicCollection;
import com.albeno.ar.util.UserCommentUtil;
import com.albeno.ar.util.YxConstants;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.vo.SharedInfoData;
import com.albeno.ar.widget.CharSlideMenu;
import com.albeno.ar.widget.EyegicNewDialog;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.ar.widget.RecodingProgressView;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARScanDetail;
import com.albeno.sdk.model.PageBean;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARFloatButtonUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.widget.zoomview.ScaleImageView;
import com.albeno.share.ShareApi;
import com.albeno.share.ShareError;
import com.albeno.share.ShareListener;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;
import com.albeno.share.content.BaseShareContent;
import com.albeno.yixun.R;
import com.socks.library.KLog;
import com.yixun.chat.HXConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each MSG_ constant is a what code for messageHandler. Codes 1, 2, 3 and 5 are declared next to
 * the handler near the end of the class, and every code in use is distinct.
 */
public class ARFragment extends BaseFragment implements View.OnClickListener {
	private static final int MSG_SET_SCREEN_CAPTURE_CLICKABLE = 6;
	private static final int MSG_RECORD_STARTED = 7;
	private static final int MSG_SHOW_RECORD_MIMUTES = 8;
	private static final int MSG_HAS_RECORD_VIDEO = 9;
	private static final int MSG_SHOW_TOAST_ABOVE = 266;
	private static final int MSG_SHOW_RECORD_TIPS = 267;
	private static final int MSG_SHOW_ACTION_TIPS = 268;
	private static final int MSG_REQ_ACTION_COMMENT = 269;
	private static final int MSG_HANDLE_COMMENT_INFO = 270;
	private static final int MSG_SHOW_COMMENT_SCROLL = 271;
	private static final int MSG_SHOW_MORE_COMMENT = 273;
	private static final int MSG_HAND_MORE_COMMENT_INFO = 274;
	private static final int MSG_SHOW_COMMENT_DIALOG = 275;
	private static final int MSG_REQ_ADD_COMMENT = 276;
	private static final int MSG_CAPTURE_FAILED = 277;
	private static final int MSG_SHOW_SHARE_IMAGE = 278;
	private static final int MSG_DOWNLOAD_SHARE_IMAGE_FAILED = 279;

	/**
	 * Preference flag that doStartAR sets to false the first time AR content starts. Inside this
	 * class it is only written, never read for any other decision.
	 */
	private static final String SP_APP_FIRST_TIME_AR_STATE = "app_state_first_time_ar";

	/**
	 * SCANNING, PREPARE_DISCOVER and SCANNING_FILE are the start modes kept in currentScanMode.
	 * The download, visible and failed states are reached from those modes. RECOGNISE_CLOSE is
	 * only set by setARRecogniseClose and is consumed in resumeArState.
	 */
	public enum ARFragmentState {
		DEFAULT, SCANNING, SCAN_DOWNLOAD, SCAN_FAILED, SCAN_VISIBLE, SCANNING_FILE, PREPARE_DISCOVER, DISCOVER_DOWNLOAD, DISCOVER_VISIBLE, RECOGNISE_CLOSE
	}

	/**
	 * mIsRecording is set to true by MSG_RECORD_STARTED and cleared by MSG_HAS_RECORD_VIDEO or by
	 * the leave-record dialog. While it is true, touch actions, author and theme clicks and the
	 * comment dialog first go through showLeaveRecordDialog.
	 */
	public boolean mIsRecording;
	/**
	 * When this is true at the moment recording stops, MSG_HAS_RECORD_VIDEO deletes the recorded
	 * file instead of opening the share flow. It is set by pauseArState and by the leave dialog,
	 * and cleared by the record button.
	 */
	public boolean mRecordCancel;

	private SharedPreferences prefs;
	private View rootView;
	/**
	 * scanState is the last state applied by MSG_AR_SCAN_STATE and is read by isScanVisible and
	 * the comment scroller. currentScanMode is the mode last passed to fromScanMode; it chooses
	 * the download and visible states and decides how rescans behave.
	 */
	private ARFragmentState scanState;
	private ARFragmentState currentScanMode;

	// ****************************** title bar ********************************/
	private ImageView titleBackIcon;
	private TextView themeTitleText;
	private TextView titleTipText;
	private RelativeLayout titleContentLayout;
	private RelativeLayout titleCameraLayout;
	private RoundImageView authorIcon;
	private ImageView switchCameraIcon;
	private ImageView flashlightIcon;

	// ***************************** bottom bar ***********************************/
	private RelativeLayout bottomLayout;
	private TextView recordTimeText;
	private ImageView scanIcon;
	private ImageView defaultShareIcon;
	private OvalImageView shareIcon;
	private ImageView showCaptureIcon;
	private ImageView captureScreenIcon;
	private ImageView favorIcon;
	private ImageView recordIcon;
	private TextView favorCountText;
	private ImageView errorRecordIcon;
	private RecodingProgressView recordProgressView;

	// ************************* float object view *********************************/
	private ImageView fullscreenIcon;
	private ImageView floatScreenIcon;
	private RelativeLayout scanFailedLayout;
	private TextView scanResultText;
	private TextView scanMoreText;
	private TextView closeTipText;
	private TextView rescanText;
	private RelativeLayout webViewLayout;
	private RelativeLayout floatButtonsLayout;
	private ImageView scanningIcon;
	private ImageView rescanIcon;
	private TextView h5Text;
	private CharSlideMenu pageNumberMenu;
	private LinearLayout imageViewLayout;
	private ScaleImageView fullScreenImage;
	private ImageView imageCloseIcon;
	private ImageView imageSaveIcon;
	private ImageView pageChangeTipIcon;
	private AnimationDrawable pageTipAnimation;
	private RelativeLayout webTitleLayout;
	private ImageSwitcher tipSwitcher;
	private LinearLayout tipIndicatorLayout;
	private TextView tipOkText;
	private RelativeLayout titleLayoutLeft;

	// ************************* permission *****************************************/
	private PermissionsChecker permissionsChecker; // 权限检测器

	// ************************** comment *******************************************/
	private AMapLocationClient locationClient;
	private AMapLocationListener locationListener;
	private AMapLocationClientOption locationOption;

	/** 用户的资源识别信息 */
	private ISARRandomInfo randomInfo;
	private ISARScanDetail scanDetail;
	private TopicCollection topicCollection; // 主题收藏信息
	private String similarMd5;
	private SharedInfoData sharedInfoData;
	private ISARFloatButtonUtil floatButtonUtil;
	private EyegicNewDialog formDialog;
	private Dialog leaveRecordDialog;

	private ScaleAnimation captureAnimation; // 截图的缩放动画
	/**
	 * captureImagePath is the file the Unity side writes when asked for a capture. captureScreen
	 * waits for it to appear, so it is deleted before each capture.
	 */
	private String captureImagePath; // AR 截图的原始地址
	private String viewImagePath; // 界面上的 view 的截图
	/**
	 * Path of the composed screenshot. It is cleared to empty at the start of each capture and
	 * filled on the worker thread once the capture file exists. Share mode 1 sends it.
	 */
	private String shareCapturePath;
	private String fullScreenImagePath;
	private String recordVideoPath;
	/**
	 * Thumbnails decoded from the composed screenshot on the capture thread. The big one feeds the
	 * fly-away animation and the small one the share button.
	 */
	private Drawable bigThumbDrawable;
	private Drawable smallThumbDrawable;

	/**
	 * Starts below zero so the first five 100 ms ticks are hidden. With ticks at -400, -300, -200,
	 * -100 and 0, the timer first shows 0.0 s about half a second after recording starts, and 0.1
	 * s on the sixth tick.
	 */
	private int recordDuration = -500;
	/**
	 * frontCamera is flipped in cameraChangeEnd and passed to UnityMessageManager.switchCamera.
	 * flashOn mirrors updateFlashLightState. arStarted lets doStopAR reset the views once per
	 * start. skipRetryTip, set by doScanFailed, makes the failure button read retry.
	 */
	private boolean frontCamera = false;
	private boolean arStarted = false;
	private boolean flashOn = false;
	private boolean skipRetryTip = false;

	/**
	 * Maps permission results by request code. For code 0 a denied audio permission only shows a
	 * toast. For code 1 a denied camera permission offers a dialog that opens the app settings.
	 * Grants need no action.
	 */
	private PermissionUtils.PermissionGrant permissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
		}

		@Override
		public void onPermissionDenied(int requestCode) {
			switch (requestCode) {
				case 0:
					ISARTipsUtil.showShortToast(getActivity(), R.string.toast_miss_audio_primission_tip);
					break;
				case 1:
					PermissionUtils.showMissingPermissionDialog(
							getActivity(),
							getResources().getString(R.string.view_home_camera_dialog_title),
							getResources().getString(R.string.view_home_camera_dialog_content),
							getResources().getString(R.string.view_set_title),
							getResources().getString(R.string.view_game_exit_back),
							new PermissionUtils.DialogClickListener() {
								@Override
								public void onClickPositive() {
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

	/**
	 * No-op once the fragment is detached. Touches reported by the opened web page come back into
	 * handleTouchAction with playByFloat false, so web content can trigger the same actions as AR
	 * content.
	 */
	private void openWebPage(String url, String title) {
		if(getActivity() == null) {
			return;
		}
		WebViewActivity.loadUrl(getActivity(), title, url, getResources().getString(R.string.ar_title_loading), new OnWebTouchEventListener() {
			@Override
			public void doWebTouchEvent(String touchActionJson) {
				handleTouchAction(touchActionJson, false, "");
			}
		});	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		prefs = getApp().getSp();
		rootView = inflater.inflate(R.layout.frag_home_ar_page, null);
		bindTitleViews();
		bindBottomViews();
		bindFloatViews();
		initLocation();

		captureImagePath = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "capture.jpg";
		viewImagePath = ISARConstants.APP_ROOT_DIRETCORY + File.separator + "view.png";

		permissionsChecker = new PermissionsChecker(getActivity());
		return rootView;
	}

	/**
	 * Binds the title bar and routes its taps to this fragment's onClick, which switches on the
	 * view id.
	 */
	private void bindTitleViews() {
		titleBackIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_title_back);
		titleContentLayout = (RelativeLayout)rootView.findViewById(R.id.rl_frag_ar_title_content);
		titleCameraLayout = (RelativeLayout)rootView.findViewById(R.id.rl_frag_ar_title_camera_action);
		authorIcon = (RoundImageView)rootView.findViewById(R.id.iv_frag_ar_title_author_icon);
		themeTitleText = (TextView)rootView.findViewById(R.id.tv_frag_ar_title_theme);
		titleTipText = (TextView)rootView.findViewById(R.id.tv_frag_ar_title_tip);

		switchCameraIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_title_switch);
		flashlightIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_title_flashlight);

		titleBackIcon.setOnClickListener(this);
		authorIcon.setOnClickListener(this);
		themeTitleText.setOnClickListener(this);
		switchCameraIcon.setOnClickListener(this);
		flashlightIcon.setOnClickListener(this);
	}

	/**
	 * Binds the bottom bar, including the record progress view that replaces the record button
	 * while recording and the error-record icon shown only when its preference is set.
	 */
	private void bindBottomViews() {
		bottomLayout = (RelativeLayout)rootView.findViewById(R.id.rl_frag_ar_bottom_rl);
		recordTimeText = (TextView)rootView.findViewById(R.id.tv_frag_ar_record_time);
		scanIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_scan);
		defaultShareIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_default_share);
		showCaptureIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_show_capture);
		shareIcon = (OvalImageView)rootView.findViewById(R.id.oiv_frag_ar_bottom_share);
		captureScreenIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_capscreen);
		favorIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_favor);
		recordIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_record);
		recordProgressView = (RecodingProgressView)rootView.findViewById(R.id.rpv_frag_ar_bottom_record_progress);
		favorCountText = (TextView)rootView.findViewById(R.id.tv_frag_ar_bottom_favor_num);
		errorRecordIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_error_record);

		scanIcon.setOnClickListener(this);
		defaultShareIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		captureScreenIcon.setOnClickListener(this);
		favorIcon.setOnClickListener(this);
		recordIcon.setOnClickListener(this);
		recordProgressView.setOnClickListener(this);
		errorRecordIcon.setOnClickListener(this);

		fullscreenIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_bottom_fullscreen);
		fullscreenIcon.setOnClickListener(this);
	}

	/**
	 * Binds the failure panel, float screen, page menu, full-screen image viewer, web title and
	 * tip overlay. Every tappable view here is handled by onClick except the tip OK button, which
	 * showActionTips wires.
	 */
	private void bindFloatViews() {
		floatScreenIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_float_screen);
		 scanFailedLayout = (RelativeLayout)rootView.findViewById(R.id.inc_frag_ar_scan_failed);
		 scanResultText = (TextView)rootView.findViewById(R.id.iv_frag_tip_top_text_result);
		 scanMoreText = (TextView)rootView.findViewById(R.id.iv_frag_tip_top_text_more);
		 closeTipText = (TextView)rootView.findViewById(R.id.btn_frag_tip_top_text_close);
		 rescanText = (TextView)rootView.findViewById(R.id.btn_frag_tip_top_text_rescan);

		 floatButtonsLayout = (RelativeLayout)rootView.findViewById(R.id.rl_frag_ar_float_buttons);
		 scanningIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_content_scaning);
		 rescanIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_content_rescan);
		 pageChangeTipIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_page_change_tip);
		 h5Text = (TextView)rootView.findViewById(R.id.tv_frag_ar_content_h5);
		 pageNumberMenu = (CharSlideMenu)rootView.findViewById(R.id.csm_frag_ar_page_number);
		 webViewLayout = (RelativeLayout)rootView.findViewById(R.id.inc_frag_ar_web_view);

		 fullScreenImage = (ScaleImageView)rootView.findViewById(R.id.iv_frag_ar_image_content);
		 imageViewLayout = (LinearLayout)rootView.findViewById(R.id.inc_frag_ar_image_view);
		 imageCloseIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_image_close);
		 imageSaveIcon = (ImageView)rootView.findViewById(R.id.iv_frag_ar_image_save);

		webTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_web_title);

		titleLayoutLeft = (RelativeLayout)rootView.findViewById(R.id.inc_frag_ar_tip);
		tipSwitcher = (ImageSwitcher)rootView.findViewById(R.id.is_ar_tip_content);
		tipIndicatorLayout = (LinearLayout)rootView.findViewById(R.id.ll_ar_tip_indicator);
		tipOkText = (TextView)rootView.findViewById(R.id.tv_ar_tip_ok);
		TextView anotherTipText = (TextView)rootView.findViewById(R.id.tv_frag_ar_use_another);
		anotherTipText.setOnClickListener(this);

		 closeTipText.setOnClickListener(this);
		 rescanText.setOnClickListener(this);
		 rescanIcon.setOnClickListener(this);
		 h5Text.setOnClickListener(this);

		 fullScreenImage.setOnClickListener(this);
		 imageCloseIcon.setOnClickListener(this);
		 imageSaveIcon.setOnClickListener(this);

		webTitleLayout.setOnClickListener(this);
	}

	/**
	 * Configures a single high-accuracy fix. Only the favor click and the send-comment click start
	 * the client, and each fix ends in MSG_REQ_ADD_COMMENT, so locating is the first step of
	 * posting a comment.
	 */
	private void initLocation() {
		locationClient = new AMapLocationClient(getApp());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位一次，降低功耗
		locationOption.setOnceLocation(true);

		locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// Stops the client right away because one fix is enough. On success (error code 0)
				// it stores country, province and city with the suffix character stripped, plus
				// latitude and longitude, in preferences. It posts the comment request in every
				// case, passing the location even if it is null or failed.
				locationClient.stopLocation();
				if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
					String country = aMapLocation.getCountry(); //国家信息
					String province = aMapLocation.getProvince().replace("省", ""); //省信息
					String city = aMapLocation.getCity().replace("市", ""); //城市信息
					String latitude = "" + aMapLocation.getLatitude(); //纬度信息
					String longitude = "" + aMapLocation.getLongitude(); //经度信息

					getApp().getSp().edit().putString("user_comment_country", country)
							.putString("user_comment_province", province)
							.putString("user_comment_city", city)
							.putString("user_comment_lat", latitude)
							.putString("user_comment_lon", longitude).apply();
				}
				// 定位失败时也继续提交评论
				messageHandler.obtainMessage(MSG_REQ_ADD_COMMENT, aMapLocation).sendToTarget();
			}
		};

		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);

	}


	/**
	 * True only for a marker scan result. A discover result (DISCOVER_VISIBLE) returns false here.
	 */
	public boolean isScanVisible() {
		return scanState == ARFragmentState.SCAN_VISIBLE;
	}

	/**
	 * 设置AR识别关闭状态，下次切换回该页面时需要移除顶层fragment
	 */
	public void setARRecogniseClose(){
		scanState = ARFragmentState.RECOGNISE_CLOSE;
	}


	@Override
	public void onClick(View v) {
		// BtnUtil filters rapid repeat taps before anything else. The detached check matters
		// because almost every branch casts or calls getActivity().
		if (BtnUtil.isClickInvalid()){
			return;
		}
		if (getActivity() == null) {
			return;
		}
		switch(v.getId()) {
			// After going back, the not-fullscreen flag is forced on. MSG_AR_DELAY_RESUME clears
			// it again when this page resumes.
			case R.id.iv_frag_ar_title_back:
				getActivity().onBackPressed();
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
			case R.id.iv_frag_ar_title_author_icon:
				// While recording, the author action runs only after the user confirms leaving.
				// That confirmation stops and discards the recording first.
				if(mIsRecording) {
					showLeaveRecordDialog(new ConfirmAction() {
						@Override
						public void onConfirm() {
							((HomeActivity)getActivity()).onAuthorClicked();
						}
					});
				} else {
					((HomeActivity)getActivity()).onAuthorClicked();
				}
				break;
			case R.id.tv_frag_ar_content_h5:
			case R.id.tv_frag_ar_title_theme:
				// The theme title and the h5 text both open the resource page for scanDetail's
				// topic. The theme picture md5 is passed as the page title argument. scanDetail
				// must already be set.
				final String url = ISARHttpServerURL.getHttpUrl() + "/html/html/resource_recognize.html?topic_id=" + scanDetail.getTopicID();
				if(mIsRecording) {
					showLeaveRecordDialog(new ConfirmAction() {
						@Override
						public void onConfirm() {
							openWebPage(url, randomInfo.getThemePicMd5());
						}
					});
				} else {
					openWebPage(url, randomInfo.getThemePicMd5());
				}
				break;
			// The switch icon stays disabled until cameraChangeEnd re-enables it, so a second tap
			// cannot start another switch. The overlays are reset because the current AR theme is
			// stopped.
			case R.id.iv_frag_ar_title_switch:
				((HomeActivity)getActivity()).doStopARThemeDefault();
				switchCameraIcon.setEnabled(false);
				resetViews();
				UnityMessageManager.switchCamera(frontCamera);
				break;
			// Only asks the host to toggle the flash. The icon and flashOn change later, when the
			// host calls updateFlashLightState.
			case R.id.iv_frag_ar_title_flashlight:
				if(flashOn) {
					((HomeActivity)getActivity()).doHomeCloseFlash();
				} else {
					((HomeActivity)getActivity()).doHomeOpenFlash();
				}
				break;
			case R.id.tv_frag_ar_use_another:
			case R.id.iv_frag_ar_bottom_scan:
				doReScan();
				break;
			// The share image comes from the theme picture md5, or from similarMd5 when that md5
			// is empty. Mode 3 is used when the scan detail's H5 share switch is 1, otherwise mode
			// 2. Captured screenshots use mode 1 and recorded videos mode 4.
			case R.id.iv_frag_ar_bottom_default_share:
				String shareImagePath;
				if(!TextUtils.isEmpty(randomInfo.getThemePicMd5())) {
					shareImagePath = ISARHttpServerURL.getUrlByMD5(randomInfo.getThemePicMd5());
				} else {
					shareImagePath = ISARHttpServerURL.getUrlByMD5(similarMd5);
				}
				if (scanDetail.getH5SharedSwitch() == 1) {
					shareResource(shareImagePath, 3);
				} else {
					shareResource(shareImagePath, 2);
				}
				break;
			case R.id.oiv_frag_ar_bottom_share:
				shareResource(shareCapturePath, 1);
				break;
			// Writes a diagnostic bundle into a folder named after the current time. It holds the
			// current camera frame, the theme image at size 400 when a theme md5 exists, and a
			// text log with time, app version, device, network and offline flag. A toast then
			// shows the folder path.
			case R.id.iv_frag_ar_bottom_error_record:
				String dir = ISARStringUtil.currentTimeToString();
				Bitmap back = BitmapFactory.decodeFile(((HomeActivity)getActivity())
						.getArCameraImagePath());
				FileUtil.saveBitmapToFile(getActivity(), back,
						ISARConstants.APP_SCAN_ERROR_LOG_DIRETCORY + "/" + dir,
						System.currentTimeMillis() + "");

				StringBuilder resultBuilder = new StringBuilder();
				resultBuilder.append("error info start=======" + "\n");
				resultBuilder.append("current_time: " + System.currentTimeMillis() + "\n");

				if (randomInfo != null && !TextUtils.isEmpty(randomInfo.getThemePicMd5())) {
					Bitmap backgroundBitmap =
							ISARBitmapLoader.getInstance()
									.loadBitmapByUrlNoHttp(
											ISARNetUtil.getUrlFromMD5(randomInfo.getThemePicMd5(), 400));
					FileUtil.saveBitmapToFile(getActivity(), backgroundBitmap,
							ISARConstants.APP_SCAN_ERROR_LOG_DIRETCORY + "/" + dir,
							randomInfo.getThemePicMd5());

					resultBuilder.append("theme_Md5: " + randomInfo.getThemePicMd5() + "\n");
				}

				resultBuilder.append("app_version: " + ISARConstants.APP_VERSION_NAME + "\n");
				resultBuilder.append("device_model: " + Build.MODEL + "\n");
				resultBuilder.append("device_system_version: " + ISARConstants.USER_AGENT + "\n");
				resultBuilder.append("net_style: " + NetworkUtil.getNetworkState(mContext) + "\n");
				resultBuilder.append("is_offline_recognized: "
						+ ((HomeActivity)getActivity()).getIsOfflineRecognized()
						+ "\n");
				resultBuilder.append("error info end=======");

				EyegicUserLog.getInstance()
						.saveScanErrorLog(ISARConstants.APP_SCAN_ERROR_LOG_DIRETCORY + "/" + dir, resultBuilder.toString());
				ISARTipsUtil.showShortToast(mContext,
						getResources().getString(R.string.ar_save_error_log_success, ISARConstants.APP_SCAN_ERROR_LOG_DIRETCORY + "/" + dir), Gravity.BOTTOM);
				break;
			case R.id.iv_frag_ar_bottom_fullscreen:
				showFullScreenImage();
				break;
			// Write permission is required, but a missing audio permission only warns and
			// recording still starts. Both record buttons stay disabled until MSG_RECORD_STARTED
			// confirms the start, so a double tap cannot start two recordings.
			case R.id.iv_frag_ar_bottom_record:
				if (BtnUtil.isLongClickInvalid()) {
					return;
				}
				if (!checkWritePermission()) {
					return;
				}
				checkAudioPermission();
				if(!mIsRecording) {
					mRecordCancel = false;
					setRecordButtonsEnabled(false);
					((HomeActivity)getActivity()).doStartRecordVideo(0);
				}
				break;
			// Stops an active recording. The result arrives later through videoRecordStoped, which
			// decides whether the file is shared or deleted.
			case R.id.rpv_frag_ar_bottom_record_progress:
				if (BtnUtil.isLongClickInvalid()) {
					return;
				}
				if(mIsRecording) {
					((HomeActivity)getActivity()).doStopRecordVideo();
				}
				break;
			// Old capture files are deleted first, so the wait loop in captureScreen only succeeds
			// on a file from this capture. The capture buttons stay unclickable until the handler
			// reports success or failure.
			case R.id.iv_frag_ar_bottom_capscreen:
				this.prepareCaptureAnimation();
				shareCapturePath = "";
				File f = new File(captureImagePath);
				if (f.exists()) {
					f.delete();
				}
				f = new File(viewImagePath);
				if (f.exists()) {
					f.delete();
				}
				this.setCaptureClickable(false);
				this.captureScreen(themeTitleText);
				break;
			case R.id.iv_frag_ar_bottom_favor:
				if(!NetworkUtil.isNetWorkAvaliable(getActivity())){
					ISARTipsUtil.makeToast(getActivity(),getString(R.string.network_unavailable),Toast.LENGTH_SHORT);
					return;
				}

				if (topicCollection == null) {
					return;
				}
				// The target state is read before toggling, because toggleCollection changes
				// topicCollection only when the server call succeeds.
				boolean addFavor = !topicCollection.isCollect();
				toggleCollection();

				// Adding a favor (not removing one) posts an automatic praise comment only when both
				// the app login flag and the chat SDK say the user is logged in. The location
				// callback then sends the comment.
				if(addFavor && prefs.getBoolean("user_login_is_login", false) && HuanshiHXSDKHelper.getInstance().isLogined()) {
					// Makes MSG_REQ_ADD_COMMENT send the fixed praise text instead of the typed
					// text.
					favorCommentMode = true;
					locationClient.startLocation();
				}
				break;
			case R.id.rl_web_title:
				webViewLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_frag_ar_image_close:
				hideImageView();
				break;
			case R.id.iv_frag_ar_image_content:
				hideImageView();
				break;

			// Off Wi-Fi, the host may show a data-usage dialog. If it returns true, the rescan
			// waits for the continue callback; if it returns false, the rescan runs right away.
			case R.id.iv_frag_ar_content_rescan:
				if(!ISARNetUtil.isWifiConnected(mContext)){
					if (((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						@Override
						public void onConnectionContinue() {
							doReScan();
						}
					})) {
						return;
					}
				}
				doReScan();
				break;
			case R.id.btn_frag_tip_top_text_rescan:
				if(!ISARNetUtil.isWifiConnected(mContext)){
					if (((HomeActivity)getActivity()).showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {
						@Override
						public void onConnectionContinue() {
							doReScan();
						}
					})) {
						return;
					}
				}
				doReScan();
				break;
			// Loads the scanned image through Glide and saves it to the AR picture album
			// directory. The drawable is cast to BitmapDrawable.
			case R.id.iv_frag_ar_image_save:
				if (!checkWritePermission()) {
					return;
				}
				Glide.with(this).load(ISARHttpServerURL.getUrlByMD5(scanDetail.getMd5())).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						setDrawable(resource,transition);
					}
					public void setDrawable(Drawable resource, Transition<? super Drawable> transition) {
						Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
						FileUtil.saveImgFileToAlbum(getActivity(), bitmap, YxConstants.APP_SCREEN_AR_PIC_DIRECTORY);
					}
				});

				break;
			// Tapping outside the input field closes the comment input dialog without sending.
			case R.id.vv_comment_empty_view:
				EditTextUtil.hideSoftInput(getActivity(), commentEdit);
				commentDialog.dismiss();
				break;
			case R.id.tv_comment_send:
				// A typed comment is sent only after the location callback fires. Clearing
				// favorCommentMode makes MSG_REQ_ADD_COMMENT read the text from commentEdit, which
				// still refers to this dialog's field after dismissal.
				favorCommentMode = false;
				locationClient.startLocation();
				EditTextUtil.hideSoftInput(getActivity(), commentEdit);
				commentDialog.dismiss();
				break;
			case R.id.btn_frag_tip_top_text_close:
				getActivity().onBackPressed();
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
		}
	}

	/**
	 * The record icon and the progress view are enabled and disabled together, so start and stop
	 * can be blocked as a pair.
	 */
	private void setRecordButtonsEnabled(boolean enable) {
		recordIcon.setEnabled(enable);
		recordProgressView.setEnabled(enable);
	}

	/**
	 * camera 切换完成后被回调
	 */
	public void cameraChangeEnd() {
		resetViews();
		frontCamera = !frontCamera;
		switchCameraIcon.setEnabled(true);
	}

	/**
	 * Sets the favor icon from isCollect and shows the collection count in both cases.
	 */
	private void refreshFavorState() {
		if (topicCollection.isCollect()) {
			favorIcon.setImageResource(R.drawable.btn_ar_favor_pressed);
			favorCountText.setText(topicCollection.getHsCollectionCount() + "");
		} else {
			favorIcon.setImageResource(R.drawable.btn_ar_favor_normal);
			favorCountText.setText(topicCollection.getHsCollectionCount() + "");
		}
	}

	/**
	 * Paths that start with neither /storage nor http(s) are treated as a bare md5 and turned into
	 * a server URL. For example, an md5 string becomes getUrlByMD5(md5), while an https URL passes
	 * through unchanged. Requires a non-null path.
	 */
	private void shareResource(String imagePath, int hsShareMode){
		SharedInfo sharedInfo = new SharedInfo();
		if(!imagePath.startsWith("/storage") && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
			imagePath = ISARHttpServerURL.getUrlByMD5(imagePath);
		}
		sharedInfo.setmResourceItemPath(imagePath);
		sharedInfo.setmCurrentMode(hsShareMode);
		((HomeActivity)getActivity()).doShareActivity(sharedInfo);
	}

	/**
	 * Hides every overlay, then asks the host to stop the current theme for a rescan.
	 */
	public void doReScan() {
		resetViews();
		((HomeActivity)getActivity()).doStopARThemeRescan();
	}

	/**
	 * Re-enters the current mode and marks the host as scanning. A file scan goes to
	 * rescanFromAlbum when the last failure title was search-failed, and to reUploadFromAlbum
	 * otherwise. Discover mode goes back instead.
	 */
	public void doReScanSearch() {
		fromScanMode(currentScanMode);
		((HomeActivity)getActivity()).setIsScanning(true);
		switch (currentScanMode) {
			case SCANNING:
				((HomeActivity)getActivity()).doStartARSearch();
				break;
			case PREPARE_DISCOVER:
				getActivity().onBackPressed();
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
			case SCANNING_FILE:
				if (failTitleRes == R.string.view_home_tip_search_failed) {
					((HomeActivity)getActivity()).rescanFromAlbum();
				} else {
					((HomeActivity)getActivity()).reUploadFromAlbum();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Restarts scanning in the same mode after stopping the theme, without the extra navigation
	 * that doReScanSearch does.
	 */
	public void doReScanBySwitchServer() {
		resetViews();
		((HomeActivity)getActivity()).doStopARThemeDefault();
		fromScanMode(currentScanMode);
		((HomeActivity)getActivity()).setIsScanning(true);
	}

	/**
	 * Asks the Unity side to write captureImagePath, then composes the result on a pool thread so
	 * the UI thread never blocks. The capture is scaled to the host's screen size, the float
	 * buttons layout is drawn over it at the origin, and the result is written as PNG to
	 * shareCapturePath.
	 */
	private void captureScreen(View view) {
		UnityMessageManager.makeScreenCapture();
		final HomeActivity home = (HomeActivity) getActivity();

		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				// count tracks elapsed milliseconds, 20 per sleep, and the loop stops once it
				// passes 2000. At most 101 sleeps (about 2 seconds) are spent. A file that appears
				// after 300 ms ends the wait after 15 sleeps. An interrupted sleep does not
				// advance the count.
				int count = 0;
				int maxCount = 2000;
				File f = new File(captureImagePath);
				while (!f.exists() && count <= maxCount) {  // 等待 capture 生成
					try {
						Thread.sleep(20);
						count += 20;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// If no file shows up in time, the failure message is shown and the capture
				// buttons are made clickable again. No thumbnail is shown.
				if (f.exists()) {
					int[] picSize = home.getScreenPicSize();
					// 组合图
					String captureTime = String.valueOf(System.currentTimeMillis());
					// The name is the capture time in milliseconds, then "md5-", then the theme
					// md5, then .jpg, although PNG data is written. randomInfo must be set.
					shareCapturePath = YxConstants.APP_CACHE_IMAGE_AR + File.separator + captureTime + "md5-" + randomInfo.getThemePicMd5() + ".jpg";
					Bitmap bg = BitmapFactory.decodeFile(captureImagePath);
					// Scaling to the host's screen size lets the float buttons bitmap, drawn at
					// 0,0, line up with the AR image underneath.
					Bitmap bgResult = Bitmap.createScaledBitmap(bg, picSize[0], picSize[1], false);
					Bitmap bitmap = Bitmap.createBitmap(bgResult.getWidth(),
							bgResult.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(bgResult, 0, 0, null);

					Bitmap bt = ISARBitmapUtil.getBitmapFromView(home.getFloatBtnUtil().getFloatButtonsLayout());

					if (bt != null) {
						bt.setHasAlpha(true);
						canvas.drawBitmap(bt, 0, 0, null);
						bt.recycle();
					} else {
						KLog.d("floatButtonsLayout", "floatButtonsLayout bitmap is null");
					}

					try {
						FileOutputStream fos = new FileOutputStream(shareCapturePath);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					bg.recycle();
					bgResult.recycle();
					bitmap.recycle();
					// Both thumbnails are assigned before their messages are sent, so the handler
					// reads finished drawables. The big one animates first and the small one then
					// goes onto the share button.
					bigThumbDrawable = new BitmapDrawable(mResources, ISARBitmapUtil.decodeFile(shareCapturePath,200,200));
					messageHandler.sendEmptyMessage(MSG_SHOW_CAPTURE_ICON);
					// 缩略图
					smallThumbDrawable = new BitmapDrawable(mResources, ISARBitmapUtil.decodeFile(shareCapturePath, 100, 100));
					messageHandler.sendEmptyMessage(MSG_SET_SCREEN_CAPTURE_CLICKABLE);
				} else {
					messageHandler.sendEmptyMessage(MSG_CAPTURE_FAILED);
				}
			}
		});
	}

	/**
	 * Built once, on the first capture, from the position of defaultShareIcon on screen at that
	 * time. The thumbnail shrinks from full size to zero over 800 ms around an absolute pivot. For
	 * example, an icon at (400, 1800) with a 120 px scan icon gives a pivot of (500, 1890).
	 */
	private void prepareCaptureAnimation() {
		// 生成截图动画
		if(captureAnimation != null) {
			return;
		}

		int[] floatIcon = new int[2];
		defaultShareIcon.getLocationOnScreen(floatIcon);
		captureAnimation= new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, floatIcon[0] * 5/4,
				Animation.ABSOLUTE, floatIcon[1] + scanIcon.getHeight() * 3/4);
		captureAnimation.setDuration(800);
		captureAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end of the animation the default share icon is disabled and the flying
				// thumbnail is hidden. The small thumbnail on shareIcon remains as the share
				// entry.
				defaultShareIcon.setEnabled(false);
				showCaptureIcon.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/** 允许或者拦截截图 icon 触发 */
	private void setCaptureClickable(final boolean isClickable) {
		// Posts through runOnUiThread because the caller may be the handler or a click. Only
		// clickability changes; the enabled state is left as it is.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareIcon.setClickable(isClickable);
				captureScreenIcon.setClickable(isClickable);
			}
		});
	}

	/** 主题收藏或取消收藏 */
	private void toggleCollection() {
		if (topicCollection.isCollect()) { // 取消收藏
			HSDataSource.getInstance(getActivity().getApplication()).cancelCollection(
					scanDetail.getTopicID(), new Netback() {
						@Override
						public void success(Object o) {
							Empty empty = (Empty) o;
							super.success(empty);
							topicCollection.setCollect(false);
							topicCollection.setHsCollectionCount(Math.max(0, topicCollection.getHsCollectionCount() - 1));
							refreshFavorState();
						}
					});
		} else {
			HSDataSource.getInstance(getActivity().getApplication()).collection(
					scanDetail.getTopicID(), new Netback() {
						@Override
						public void success(Object o) {
							Empty empty = (Empty)o;
							super.success(empty);
							topicCollection.setCollect(true);
							topicCollection.setHsCollectionCount(topicCollection.getHsCollectionCount() + 1);
							refreshFavorState();
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown and hidden through onHiddenChanged as well as the lifecycle, so resume and pause
		// pair up in both paths.
		this.resumeArState();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			this.resumeArState();
		} else {
			this.pauseArState();
		}
	}

	@Override
	public void onPause() {
		this.pauseArState();
		super.onPause();
	}

	/**
	 * Re-enables recording and shows the float buttons if the fragment is visible. Any pending
	 * delayed resume is replaced by one due in 200 ms, so several quick calls lead to a single
	 * Unity resume. The camera permission is checked each time the page is shown.
	 */
	private void resumeArState() {
		setRecordButtonsEnabled(true);
		if (floatButtonUtil != null && this.isVisible()) {
			floatButtonUtil.hideFloatButtons(false);
		}
		if (!isHidden()) {
			messageHandler.removeMessages(MSG_AR_DELAY_RESUME);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_AR_DELAY_RESUME), 200);
			checkCameraPermission();
		}

		boolean isShowErrorIcon = IdseeARApplication.getARInstance().getSp().getBoolean("pre_is_show_error_record_icon", false);
		if (isShowErrorIcon) {
			errorRecordIcon.setVisibility(View.VISIBLE);
		} else {
			errorRecordIcon.setVisibility(View.GONE);
		}

		// A RECOGNISE_CLOSE left from an earlier close makes the host drop its top fragment when
		// the user returns, and the state resets to DEFAULT.
		if(scanState == ARFragmentState.RECOGNISE_CLOSE) {
			((HomeActivity)getActivity()).removeTopFragment();
			scanState = ARFragmentState.DEFAULT;
		}
	}

	/**
	 * Cancels a pending resume and posts a pause, which only pauses Unity if the fragment is no
	 * longer visible by then. The flash is switched off. An active recording is stopped as
	 * cancelled, so its file is deleted instead of shared.
	 */
	private void pauseArState() {

		if (getActivity() != null) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		if (floatButtonUtil != null) {
			floatButtonUtil.hideFloatButtons(true);
		}
		messageHandler.removeMessages(MSG_AR_DELAY_RESUME);
		messageHandler.sendEmptyMessage(MSG_AR_DELAY_PAUSE);
		if(flashOn) {
			((HomeActivity)getActivity()).doHomeCloseFlash();
		}
		if(mIsRecording) { // 直接取消录制功能
			mRecordCancel = true;
			((HomeActivity)getActivity()).doStopRecordVideo();
		}
	}

	/**
	 * Supplied by the host. resumeArState, pauseArState and resetViews skip it while it is null.
	 */
	public void setFloatButtonUtil(ISARFloatButtonUtil ipbu) {
		floatButtonUtil = ipbu;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the location client together with the views that use it.
		locationClient.onDestroy();
	}

	/**
	 * Types 11, 15, 17 and 18 go straight to the Unity side even while recording. For a float
	 * button, 11, 17 and 18 replay the model by float name instead. Any other type during
	 * recording waits for the leave dialog, then reruns with the same arguments. A JSON error,
	 * such as a missing lat, is printed and the action is dropped. JSON without "type" does
	 * nothing.
	 */
	private void handleTouchAction(final String touchActionJson, final boolean playByFloat, final String floatName) {
		try {
			JSONObject json = new JSONObject(touchActionJson);
			if (json.has("type")) {
				int type = json.getInt("type");
				if(type == 11){
					if(playByFloat) {
						UnityMessageManager.playModelByFloatButton(floatName);
					} else {
						UnityMessageManager.triggerAction(touchActionJson);
					}
					return;
				}else if(type == 15){
					UnityMessageManager.pageSkip(touchActionJson);
					return;
				}else if(type == 17){
					if(playByFloat) {
						UnityMessageManager.playModelByFloatButton(floatName);
					} else {
						UnityMessageManager.changeModelTexture(touchActionJson);
					}
					return;
				}else if(type == 18){ // 播放动画
					if(playByFloat) {
						UnityMessageManager.playModelByFloatButton(floatName);
					} else {
						UnityMessageManager.playModelAnimation(touchActionJson);
					}
					return;
				}
				// 录制中先确认离开录制, 再重新处理该动作
				if (mIsRecording) {
					showLeaveRecordDialog(new ConfirmAction() {
						@Override
						public void onConfirm() {
							handleTouchAction(touchActionJson, playByFloat, floatName);
						}
					});
					return;
				}
				switch (type) {
					case 0: { // 打电话
						String phoneNumber = "";
						if (json.has("number")) {
							phoneNumber = json.getString("number");
						}
						EyegicTouchActionUtil.touchPhoneEvent(getActivity(), phoneNumber);
						break;
					}
					case 1: // 打开网页
						if (json.has("url")) {
							openWebPage(json.getString("url"), randomInfo.getThemePicMd5());
						}
						break;
					// lat and lng are required, and getDouble throws into the catch below if
					// either is missing. The start point comes from the host and stays 0,0 when
					// the fragment is detached. It opens a map route web page from the current
					// position to the target.
					case 2: { // 地图导航
						String target = "";
						if (json.has("target")) {
							target = json.getString("target");
						}
						double toLatitude = json.getDouble("lat");
						double toLongitude = json.getDouble("lng");
						double latitude = 0;
						double longitude = 0;
						if (getActivity() != null) {
							latitude = ((HomeActivity)getActivity()).getLatitude();
							longitude = ((HomeActivity)getActivity()).getLongitude();
						}
						openWebPage("https://m.amap.com/?from=" + latitude + "," + longitude + "("
								+ getResources().getString(R.string.weather_current_location)
								+ ")&to=" + toLatitude + "," + toLongitude + "(" + target + ")", "");
						break;
					}
					// An empty text is ignored. The translucent status flag is cleared before the
					// popup is laid over the Unity player's parent view, using an 80 percent black
					// background.
					case 3: { // 弹出文字窗口
						String text = "";
						if (json.has("content")) {
							text = json.getString("content");
						}
						if(TextUtils.isEmpty(text)){
							break;
						}
						Window window = getActivity().getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
						window.setAttributes(lp);
						View rootView = getActivity().findViewById(android.R.id.content); //获取根View
						View unityPlayerView = ((HomeActivity) getActivity()).findUnityView(rootView);
						final View contentView = getActivity().getLayoutInflater().inflate(R.layout.inc_isar_home_content, null);
						EyegicTouchActionUtil.touchContentEvent(window,(ViewGroup) unityPlayerView.getParent(),
								contentView ,
								getResources().getDrawable(R.color.eighty_per_black),
								text);
						break;
					}
					case 6: // 播放音乐
						if (json.has("url")) {
							EyegicTouchActionUtil.touchAudioEvent(json.getString("url"));
						}
						break;
					case 7: // 轮播图片
						if (json.has("carousel")) {
							String carousel = json.getString("carousel");
							EyegicTouchActionUtil.touchImageEvent(getActivity(), carousel);
						}
						break;
					case 8: // 调用系统浏览器
						if (json.has("android_url")) {
							String url = json.getString("android_url");
							EyegicTouchActionUtil.touchWebsiteEvent(getActivity(), url);
						}
						break;
					case 14: // 播放视频
						if (json.has("video_key")) {
							((HomeActivity) getActivity()).PlayFloatMovie(json.getString("video_key"));
						} else if (json.has("url")) {
							((HomeActivity) getActivity()).PlayFloatMovie(json.getString("url"));
						}
						break;
					case 19: // 资源详情页
						openWebPage(ISARHttpServerURL.getHttpUrl() +
								"/html/html/resource_recognize.html?topic_id=" + this.scanDetail.getTopicID(),
								randomInfo.getThemePicMd5());
						break;
					// An empty keyword is ignored. If either coordinate is 0, a position-error
					// toast is shown, but the nearby-search map page still opens with those
					// coordinates.
					case 21: { // 搜索附近
						String poi = "";
						if (json.has("search_nearby")) {
							poi = json.getString("search_nearby");
						}
						if(TextUtils.isEmpty(poi)){
							break;
						}
						double longitude = 0;
						double latitude = 0;
						if (getActivity() != null) {
							latitude = ((HomeActivity)getActivity()).getLatitude();
							longitude = ((HomeActivity)getActivity()).getLongitude();
						}
						if (longitude == 0 || latitude == 0) {
							ISARTipsUtil.showShortToast(mContext, getResources().getString(R.string.weather_error_position));
						}
						openWebPage("http://uri.amap.com/search?center=" + longitude + "," + latitude +
								"&keyword=" + poi + "&view=map&src=mypage", "");
						break;
					}
					// The form dialog is built once and reused, and a second request while it is
					// showing is ignored. The form ids are appended to the form base URL. Size is
					// 5/6 of screen width by 4/5 of height, so a 1080×1920 screen gives 900×1536.
					case 22: { // 表单弹窗
						String formIds = "";
						if(json.has("form_url")) {
							formIds = json.getString("form_url");
						}
						if(TextUtils.isEmpty(formIds)) {
							break;
						}
						if(formDialog != null && formDialog.isShowing()){
							break;
						}

						if(formDialog == null){
							View dialogView = View.inflate(getActivity(), R.layout.inc_isar_home_content_form, null);
							ImageView dialogClose = (ImageView)dialogView.findViewById(R.id.iv_home_content_close);
							WebView dialogWebView = (WebView) dialogView.findViewById(R.id.wv_home_content_text);

							formDialog = new EyegicNewDialog(getActivity(),0,0,dialogView, R.style.style_alert_dialog);
							formDialog.setWebView(dialogWebView);
							formDialog.setCloseIv(dialogClose);
						}
						String formUrl = ISARHttpServerURL.getARFormUrl() + formIds;
						// 设置弹窗的宽高
						int dialogWidth = ScreenUtils.getScreenWidth(getActivity()) * 5/6;
						int dialogHeight = ScreenUtils.getScreenHeight(getActivity()) * 4/5;
						EyegicTouchActionUtil.showFormDialog(getActivity(), formDialog, formUrl, dialogWidth, dialogHeight);
						break;
					}
					// Types 24 to 26 share the same share flow; the platform and kind come from
					// the JSON through SharedInfoData.
					case 24:
					case 25:
					case 26: // 分享
						handleSharedInfo(json);
						break;
					// Shows the field key and value from the JSON in a toast.
					case 27: {
						String key = "";
						if(json.has("field_key")){
							key = json.getString("field_key");
						}
						String value = "";
						if(json.has("field_value")){
							value = json.getString("field_value");
						}
						ISARTipsUtil.showShortToast(mContext, "key = " + key + "; value = " + value);
						break;
					}
					default:
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the JSON has no picture md5, link or title, the page's own H5 share link and title are
	 * used instead. The image md5 is the share picture md5, or the scanned md5 when that is empty.
	 * A cached md5.png is shared directly. Otherwise it is downloaded first and shared from
	 * MSG_SHOW_SHARE_IMAGE. With no md5 at all, sharing proceeds without an image.
	 */
	private void handleSharedInfo(final JSONObject json) {
		sharedInfoData = new SharedInfoData(json);

		HomeActivity homeActivity = (HomeActivity) getActivity();
		if (TextUtils.isEmpty(sharedInfoData.getSharePicMd5()) &&
				TextUtils.isEmpty(sharedInfoData.getShareUrl()) &&
				TextUtils.isEmpty(sharedInfoData.getShareTitle())) {
			// json 中的 share 字段是空的时使用页面的分享信息
			if (TextUtils.isEmpty(sharedInfoData.getShareUrl())) {
				sharedInfoData.setShareUrl(homeActivity.getH5ShareTargetUrl());
			}
			if (TextUtils.isEmpty(sharedInfoData.getShareTitle())) {
				sharedInfoData.setShareTitle(homeActivity.getH5ShareTitle());
			}
		}

		String md5;
		if (TextUtils.isEmpty(sharedInfoData.getSharePicMd5())) {
			md5 = scanDetail.getMd5();
		} else {
			md5 = sharedInfoData.getSharePicMd5();
		}
		if (!TextUtils.isEmpty(md5)) {
			File shareImageFile = new File(YxConstants.APP_SHARE_IMAGE_AR, md5 + ".png");
			if (shareImageFile.exists()) {
				// 存在直接利用
				String path = shareImageFile.getAbsolutePath();
				shareContent(sharedInfoData, path);
			} else {
				loadShareImage(md5);
			}
		} else {
			shareContent(sharedInfoData, null);
		}
	}

	/**
	 * A combined image is made only when a title exists. Way 0 and way 1 send to WEIXIN and
	 * WEIXIN_PYQ: type 0 as an image, using the combined image if present, and type 1 as a link.
	 * Way 2 sends to SINA_WEIBO as a link when a link URL exists, otherwise as an image. Any other
	 * way shares nothing.
	 */
	private void shareContent(SharedInfoData sharedInfoData, String shareImagePath) {
		String shareImagePathNew = "";
		if (!TextUtils.isEmpty(sharedInfoData.getShareTitle())) {
			shareImagePathNew = sharedInfoData.combineShareImage(getActivity(), shareImagePath);
		}
		BaseShareContent defaultBaseShareContent = new BaseShareContent(
				sharedInfoData.getShareTitle(),
				sharedInfoData.getShareTitle(),
				shareImagePath,
				sharedInfoData.getShareUrl(), null, null,
				sharedInfoData
				.getSharePicMd5());
		switch (sharedInfoData.getShareWay()) {
			case 0: // 微信
				if(sharedInfoData.getShareType() == 0){
					BaseShareContent baseShareContent = defaultBaseShareContent;
					if (!TextUtils.isEmpty(shareImagePathNew)) {
						baseShareContent = new BaseShareContent(
								sharedInfoData.getShareTitle(),
								sharedInfoData.getShareTitle(),
								shareImagePathNew,
								sharedInfoData.getShareUrl(), null, null,
								sharedInfoData
										.getSharePicMd5());
					}
					shareToPlatform(SharePlatform.WEIXIN, baseShareContent, ShareType.SHARE_IMAGE);
				} else if(sharedInfoData.getShareType() == 1){
					shareToPlatform(SharePlatform.WEIXIN, defaultBaseShareContent, ShareType.SHARE_LINK);
				}
				break;
			case 1: // 朋友圈
				if(sharedInfoData.getShareType() == 0){
					BaseShareContent baseShareContent = defaultBaseShareContent;
					if (!TextUtils.isEmpty(shareImagePathNew)) {
						baseShareContent = new BaseShareContent(
								sharedInfoData.getShareTitle(),
								sharedInfoData.getShareTitle(),
								shareImagePathNew,
								sharedInfoData.getShareUrl(), null, null,
								sharedInfoData
										.getSharePicMd5());
					}
					shareToPlatform(SharePlatform.WEIXIN_PYQ, baseShareContent, ShareType.SHARE_IMAGE);
				} else if(sharedInfoData.getShareType() == 1){
					shareToPlatform(SharePlatform.WEIXIN_PYQ, defaultBaseShareContent, ShareType.SHARE_LINK);
				}
				break;
			case 2: // 微博
				if (!TextUtils.isEmpty(defaultBaseShareContent.shareLinkUrl)) {
					shareToPlatform(SharePlatform.SINA_WEIBO, defaultBaseShareContent, ShareType.SHARE_LINK);
				} else {
					shareToPlatform(SharePlatform.SINA_WEIBO, defaultBaseShareContent, ShareType.SHARE_IMAGE);
				}
				break;
		}
	}

	/**
	 * Downloads on a pool thread and hands the bitmap to the handler. There it is saved and shared
	 * on the thread that owns the views. A null result posts the failure toast instead.
	 */
	private void loadShareImage(final String shareMd5) {
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap shareBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(ISARHttpServerURL
						.getUrlByMD5(shareMd5));
				if (shareBitmap != null) {
					Message message = new Message();
					message.obj = shareBitmap;
					message.what = MSG_SHOW_SHARE_IMAGE;
					messageHandler.sendMessage(message);
				} else {
					// 加载图片失败
					messageHandler.sendEmptyMessage(MSG_DOWNLOAD_SHARE_IMAGE_FAILED);
				}
			}
		});
	}

	/**
	 * Returns an empty path if saving throws, and shareContent then proceeds with that empty path.
	 */
	private String saveShareImage(String md5, Bitmap bitmap) {
		String picPath = "";
		try {
			picPath = FileUtil.saveBitmapToFile(getActivity(), bitmap, YxConstants.APP_SHARE_IMAGE_AR,
					md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picPath;
	}

	/**
	 * Checks that the platform app is installed before sharing. WEIXIN and WEIXIN_PYQ share one
	 * missing-app message. A completed share is reported to the server with the host's resource id
	 * and the share type.
	 */
	private void shareToPlatform(final SharePlatform sharePlatform, final BaseShareContent BaseShareContent, final ShareType shareType) {
		if (!ShareApi.isPlatformInstalled(getActivity(), sharePlatform)) {
			switch (sharePlatform) {
				case WEIXIN:
				case WEIXIN_PYQ:
					ISARTipsUtil.showLongToast(getActivity(), R.string.view_home_wx_no_install);
					break;
				case SINA_WEIBO:
					ISARTipsUtil.showLongToast(getActivity(), R.string.view_home_weibo_no_install);
					break;
				default:
					break;
			}
			return;
		}
		ShareApi.share(getActivity(), sharePlatform, BaseShareContent, new ShareListener() {

			@Override
			public void onComplete() {
				ISARTipsUtil.showLongToast(getActivity(), "分享成功");
				ServerHelper.postShareInfo(
						getActivity(), shareType,
						((HomeActivity)getActivity()).getResourceId());
			}

			@Override
			public void onCancel() {
				ISARTipsUtil.showShortToast(getActivity(), "分享取消");
			}

			@Override
			public void onError(ShareError error) {
				ISARTipsUtil.showShortToast(getActivity(), R.string.view_wx_game_share_fail);
			}
		}, shareType);

	}

	/**
	 * Returns without storing the mode if detached. SCANNING and unknown modes turn free mode off
	 * and post SCANNING. PREPARE_DISCOVER and SCANNING_FILE turn it on and post their own state.
	 * The stored mode later chooses the download and visible states.
	 */
	public void fromScanMode(ARFragmentState state) {
		if (getActivity() == null) {
			return;
		}
		currentScanMode = state;
		switch (state) {
			case SCANNING:
				((HomeActivity)getActivity()).setFreeMode(false);
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.SCANNING).sendToTarget();
				break;
			case PREPARE_DISCOVER:
				((HomeActivity)getActivity()).setFreeMode(true);
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.PREPARE_DISCOVER).sendToTarget();
				break;
			case SCANNING_FILE:
				((HomeActivity)getActivity()).setFreeMode(true);
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.SCANNING_FILE).sendToTarget();
				break;
			default:
				((HomeActivity)getActivity()).setFreeMode(false);
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.SCANNING).sendToTarget();
				break;
		}
	}

	/**
	 * A null mode counts as PREPARE_DISCOVER. Only SCANNING leads to SCAN_DOWNLOAD; every other
	 * mode shows DISCOVER_DOWNLOAD.
	 */
	public void doStartDownloadAR() {
		if(currentScanMode == null) {
			currentScanMode = ARFragmentState.PREPARE_DISCOVER;
		}
		switch (currentScanMode) {
			case SCANNING:
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.SCAN_DOWNLOAD).sendToTarget();
				break;
			case PREPARE_DISCOVER:
			case SCANNING_FILE:
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.DISCOVER_DOWNLOAD).sendToTarget();
				break;
			default:
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.DISCOVER_DOWNLOAD).sendToTarget();
				break;
		}
	}

	public void doScanFailed(int titleRes, int msgRes, boolean noShowTip) {
		synchronized (this) {
			// While the failure panel is showing, later failures are ignored, so the first reason
			// stays on screen.
			if (scanFailedLayout != null && scanFailedLayout.getVisibility() == View.VISIBLE) {
				return;
			}
		}
		skipRetryTip = noShowTip;
		// The title and message resource ids travel in arg1 and arg2, and the handler stores them
		// in failTitleRes and failMessageRes.
		this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, titleRes, msgRes, ARFragmentState.SCAN_FAILED).sendToTarget();
	}

	/**
	 * Marks AR as started so doStopAR can reset the views once. The mode chooses the visible state
	 * the same way doStartDownloadAR does: SCANNING leads to SCAN_VISIBLE and every other mode to
	 * DISCOVER_VISIBLE.
	 */
	public void doStartAR() {
		arStarted = true;
		if(currentScanMode == null) {
			currentScanMode = ARFragmentState.PREPARE_DISCOVER;
		}
		switch (currentScanMode) {
			case SCANNING:
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.SCAN_VISIBLE).sendToTarget();
				break;
			case PREPARE_DISCOVER:
			case SCANNING_FILE:
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.DISCOVER_VISIBLE).sendToTarget();
				break;
			default:
				this.messageHandler.obtainMessage(MSG_AR_SCAN_STATE, ARFragmentState.DISCOVER_VISIBLE).sendToTarget();
				break;
		}
		if(getApp().getSp().getBoolean(SP_APP_FIRST_TIME_AR_STATE, true)){
			getApp().getSp().edit().putBoolean(SP_APP_FIRST_TIME_AR_STATE, false).apply();
		}
	}

	/**
	 * Synchronized with arStarted, so repeated stop calls reset the views only once per start.
	 */
	public synchronized void doStopAR() {
		if (arStarted == false) {
			return ;
		}
		arStarted = false;
		this.resetViews();
	}

	/**
	 * Always shows page 0's float screen. The page menu appears only for two or more pages. The
	 * swipe hint runs on the first multi-page content, and the preference keeps it from showing
	 * again.
	 */
	public void setPagesCount(final int count) {
		showFloatScreen(0);
		 if (count > 1) {
			 pageNumberMenu.setMaxNumber(count);
			 pageNumberMenu.setVisibility(View.VISIBLE);

			 if (prefs.getBoolean("pre_show_change_page", true)) {
				 // 显示滑动切换动画
				 showPageChangeTip();
				 // 显示一次后, 不在显示
				 prefs.edit().putBoolean("pre_show_change_page", false).apply();
			 }
		 }
	}

	public void showPageIndex(int index) {
		pageNumberMenu.setChoose(index);
		pageNumberMenu.invalidate();
		showFloatScreen(index);
	}

	/**
	 * Does nothing without pages. index must be within the page list. An empty floating-screen md5
	 * hides the icon. Otherwise the bitmap comes from loadBitmapByUrlNoHttp and is set as the
	 * background.
	 */
	private void showFloatScreen(int index) {
		if(randomInfo == null) return;

		if(randomInfo.getPages() == null || randomInfo.getPages().size() == 0) return;

		String floatPic = ((PageBean) randomInfo.getPages().get(index)).getFloatingScreenMd5();
		if (TextUtils.isEmpty(floatPic)) {
			floatScreenIcon.setVisibility(View.GONE);
		} else {
			Log.d("showFloatScreenIv", "ivMd5 =" + floatPic);
			Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(ISARHttpServerURL
					.getUrlByMD5(floatPic));
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			floatScreenIcon.setBackground(bitmapDrawable);
			floatScreenIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setArFullScreenImagePath(String arFullScreenImagePath) {
		this.fullScreenImagePath = arFullScreenImagePath;
	}

	/**
	 * Runs on the UI thread, and immediately when already on it, so a caller on the UI thread can
	 * show views right after it returns. It hides every overlay and restores the float buttons.
	 * flashOn is cleared without asking the host to close the flash.
	 */
	public void resetViews(){
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetTitleBar();
				resetBottomBar();
				floatScreenIcon.setVisibility(View.GONE);
				scanFailedLayout.setVisibility(View.GONE);
				scanningIcon.setVisibility(View.GONE);
				rescanIcon.setVisibility(View.GONE);
				pageNumberMenu.setVisibility(View.GONE);
				h5Text.setVisibility(View.GONE);
				titleLayoutLeft.setVisibility(View.GONE);
				pageChangeTipIcon.setVisibility(View.GONE);
				// 浮点按钮的检查
				floatButtonsLayout.setVisibility(View.GONE);
				if (floatButtonUtil != null) {
					floatButtonUtil.hideFloatButtons(false);
				}

				flashOn = false;
			}
		});
	}

	private void resetTitleBar() {
		authorIcon.setImageResource(R.drawable.author_icon);
		flashlightIcon.setImageResource(R.drawable.btn_ar_flashlight_normal);
		titleContentLayout.setVisibility(View.GONE);
		titleCameraLayout.setVisibility(View.GONE);
		titleTipText.setVisibility(View.GONE);
	}

	private void resetBottomBar() {
		favorIcon.setImageResource(R.drawable.btn_ar_favor_normal);
		defaultShareIcon.setImageResource(R.drawable.btn_ar_share_selector);

		bottomLayout.setVisibility(View.GONE);
		scanIcon.setVisibility(View.GONE);
		fullscreenIcon.setVisibility(View.GONE);
		shareIcon.setVisibility(View.GONE);
		defaultShareIcon.setEnabled(true);
		recordProgressView.setVisibility(View.GONE);
		recordTimeText.setVisibility(View.GONE);
		setRecordButtonsEnabled(true);
	}

	/**
	 * Loads the theme picture and fits it to the screen width. A landscape image is rotated 90
	 * degrees and scaled by width over its height: 2000×1000 on a 1080 px screen gives 0.54 and a
	 * 540×1080 result. A portrait 800×1200 image scales by 1.35 to 1080×1620.
	 */
	private void showFullScreenImage() {

		Glide.with(this).load(ISARHttpServerURL.getUrlByMD5(((HomeActivity) getActivity()).getThemePicMD5())).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
				setDrawable(resource, transition);
			}
			public void setDrawable(Drawable bmp, Transition<? super Drawable> transition) {
				Bitmap bitmap = ((BitmapDrawable) bmp).getBitmap();

				if (TextUtils.isEmpty(fullScreenImagePath)) {
					Log.d("showImageViewFull", "mARFullScreenImagePath is null");
				} else {
					Log.d("showImageViewFull", "mARFullScreenImagePath is " + fullScreenImagePath);
				}

				if (bitmap != null) {
					WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
					fullScreenImage.setScaleType(ImageView.ScaleType.MATRIX);
					Matrix matrix = new Matrix();

					DisplayMetrics displayMetrics = new DisplayMetrics();
					if (wm != null && wm.getDefaultDisplay() != null) {
						wm.getDefaultDisplay().getMetrics(displayMetrics);
					}
					int screenWidth = displayMetrics.widthPixels;
					int bitMapWidth = bitmap.getWidth();
					int bitMapHeight = bitmap.getHeight();
					float picScale;
					if (bitMapWidth > bitMapHeight) { // 如果是横图,顺时针旋转90度,切换成竖图
						picScale = (float)screenWidth/bitMapHeight;
						matrix.setRotate(90);
						matrix.postScale(picScale, picScale);

					} else {
						picScale = (float)screenWidth/bitMapWidth;
						matrix.postScale(picScale, picScale);
					}

					if (bitMapWidth > 0 && bitMapHeight > 0) {
						fullScreenImage.setAdjustViewBounds(true);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitMapWidth, bitMapHeight, matrix, true);
						fullScreenImage.setImageBitmap(newBitmap);
						imageViewLayout.setVisibility(View.VISIBLE);
						// The float buttons are hidden while the viewer covers the screen, and
						// hideImageView shows them again.
						floatButtonUtil.hideFloatButtons(true);
					}
				}
			}
		});
	}

	/**
	 * Recycles the bitmap built in showFullScreenImage, because each opening creates a new scaled
	 * copy.
	 */
	public void hideImageView(){
		imageViewLayout.setVisibility(View.GONE);
		floatButtonUtil.hideFloatButtons(false);
		Drawable drawable = fullScreenImage.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Called by the host after it changes the flash. It keeps flashOn in step for the flashlight
	 * toggle and pauseArState.
	 */
	public void updateFlashLightState(boolean isFlashOn) {
		flashOn = isFlashOn;
		if(isFlashOn) {
			flashlightIcon.setImageResource(R.drawable.btn_ar_flashlight_pressed);
		} else {
			flashlightIcon.setImageResource(R.drawable.btn_ar_flashlight_normal);
		}
	}

	public boolean isImageViewVisible() {
		return imageViewLayout != null && imageViewLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Recording start and stop both go through the handler, which owns the timer and the views.
	 * The stop path stores the file path first, so MSG_HAS_RECORD_VIDEO can read it.
	 */
	public void videoRecordStarted() {
		messageHandler.sendEmptyMessage(MSG_RECORD_STARTED);
	}

	public void videoRecordStoped(String path) {
		recordVideoPath = path;
		messageHandler.sendEmptyMessage(MSG_HAS_RECORD_VIDEO);
	}

	/**
	 * Queries the favor state on the UI thread using scanDetail's topic, so onIdealScanDetail must
	 * be called first. On success the state is stored, the icon refreshed and the scan history
	 * updated with blank user fields. On error the state falls back to zero and not collected, so
	 * the favor icon still works.
	 */
	public void setARRandomInfo(final ISARRandomInfo randomInfo) {
		this.randomInfo = randomInfo;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HSDataSource.getInstance(getActivity().getApplication()).queryTopicCollection(
						scanDetail.getTopicID(), new Netback() {
							@Override
							public void success(Object o) {
								TopicCollection tc = (TopicCollection)o;
								handleCollection(tc);
							}

							private void handleCollection(TopicCollection tc) {
								super.success(tc);
								topicCollection = tc;
								refreshFavorState();
								HSScanDetail curScanDetail = new HSScanDetail(scanDetail);

								curScanDetail.setUserId("");
								curScanDetail.setTopicName(randomInfo.getTopicName());
								curScanDetail.setUserHeadUrl("");
								curScanDetail.setCollectionCount(tc.getHsCollectionCount());
								curScanDetail.setPraise(tc.isCollect());

								DBUtils.updateScanHistory(getActivity(), curScanDetail);
							}

							@Override
							public void error(String msg) {
								super.error(msg);
								topicCollection = new TopicCollection(0, false);
								refreshFavorState();
							}
						});
			}
		});

		// The logo URL is kept in the view's tag, which IconLoadTask reads in both of its phases.
		if (!TextUtils.isEmpty(randomInfo.getEditorLogoUrl())) {
			authorIcon.setTag(randomInfo.getEditorLogoUrl());
			new IconLoadTask().execute(authorIcon);
		}
	}

	public void setSimilarMd5(String similarMd5) {
		this.similarMd5 = similarMd5;
	}

	/**
	 * Messages from AR content go through the handler, and float-button touches run on the UI
	 * thread with playByFloat true. Both paths reach handleTouchAction.
	 */
	public void doARTouchEvent(String touchActionJson){
		messageHandler.obtainMessage(MSG_REQ_ACTION_COMMENT, touchActionJson).sendToTarget();
	}

	public void doFloatTouchEvent(final String touchActionJson, final String floatName) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleTouchAction(touchActionJson, true, floatName);
			}
		});
	}

	/**
	 * Action to run after the user confirms leaving a recording.
	 */
	private interface ConfirmAction{

		void onConfirm();

	}

	/** 显示离开录制视频的时候的 dialog */
	public void showLeaveRecordDialogForFullVideo(final String targetVideoUrl) {
		showLeaveRecordDialog(new ConfirmAction() {
			@Override
			public void onConfirm() {
				((HomeActivity)getActivity()).playVideoByFullScreen(targetVideoUrl);
			}
		});
	}

	/** 录制中执行其他操作前, 确认是否离开录制 */
	private void showLeaveRecordDialog(final ConfirmAction confirmAction) {
		synchronized (this) {
			boolean dialogExist = leaveRecordDialog != null && leaveRecordDialog.isShowing();
			if (dialogExist) {
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dlg_ar_leave_record, null);
		TextView oKText = (TextView)view.findViewById(R.id.tv_dlg_leave_record_ok);
		TextView cancelText = (TextView)view.findViewById(R.id.tv_dlg_leave_record_cancel);
		builder.setView(view);
		leaveRecordDialog = builder.show();
		
		View.OnClickListener leaveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_dlg_leave_record_ok:
						mRecordCancel = true;
						mIsRecording = false;
						((HomeActivity)getActivity()).doStopRecordVideo();
						confirmAction.onConfirm();
						break;
					default:
						break;
				}
				leaveRecordDialog.dismiss();
			}
		};
		oKText.setOnClickListener(leaveClickListener);
		cancelText.setOnClickListener(leaveClickListener);
	}

	/**
	 * Builds the tip view used by the MSG_SHOW_TOAST_ABOVE toasts, with padding of 20 dp
	 * horizontally and 4 dp vertically.
	 */
	private View createToastTextView(int tipRes) {
		TextView tipText = new TextView(getActivity());
		tipText.setBackgroundResource(R.drawable.bg_radiu_toast);
		tipText.setText(tipRes);
		tipText.setTextSize(18);
		tipText.setTextColor(Color.parseColor("#FA61A2"));
		int hor = DensityUtil.dip2px(getActivity(), 20);
		int ver = DensityUtil.dip2px(getActivity(), 4);
		tipText.setPadding(hor, ver, hor, ver);
		return tipText;
	}

	/**
	 * Measures the view unconstrained to learn its size before it is shown, then places it 30 dp
	 * above the target. Without isCenter it is centered on the target. With isCenter its left edge
	 * lines up with the target's: a target at x=100, 80 px wide, and a 200 px toast give x=40
	 * without it and x=100 with it.
	 */
	private void showToastAbove(View toastView, View targetView, boolean isCenter) {
		Toast toast = new Toast(getActivity());
		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toastView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int toastWidth = toastView.getMeasuredWidth();
		final int toastHeight = toastView.getMeasuredHeight();
		int[] pos = new int[2];
		targetView.getLocationOnScreen(pos);
		int padding = 0;
		if (isCenter) {
			padding = toastWidth/2 - targetView.getWidth()/2;
		}

		int mergin = DensityUtil.dip2px(getActivity(), 30);
		toast.setGravity(Gravity.START | Gravity.TOP, pos[0] + targetView.getWidth()/2 + padding - toastWidth/2,
				pos[1] - toastHeight - mergin);
		toast.show();
	}

	/** 预览评论数据,无缝滚动 */
	public void doGetComments() {
		loadComments();
	}

	/** 异步加载评论数据 */
	private void loadComments(final String... maxIds) {
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				CommentQueryInfo commentQueryInfo = new CommentQueryInfo();
				commentQueryInfo.setResourceId(randomInfo.resourceId);
				if(maxIds.length > 0 && !TextUtils.isEmpty(maxIds[0])) {
					commentQueryInfo.setMaxId(maxIds[0]);
				}

				CommentPackage commentPackage = getApp().getApi().getCommentPackage(commentQueryInfo);
				if (commentPackage == null) {
					return;
				}
				String content = commentPackage.commentString;
				if (!TextUtils.isEmpty(content)) {
					if(maxIds.length > 0 && !TextUtils.isEmpty(maxIds[0])) {
						messageHandler.obtainMessage(MSG_HAND_MORE_COMMENT_INFO, content).sendToTarget();
					} else {
						messageHandler.obtainMessage(MSG_HANDLE_COMMENT_INFO, content).sendToTarget();
					}
				}
			}
		});
	}

	private Dialog commentDialog;
	private EditText commentEdit;

	/** 当前评论的集合 */
	private List<CommentInfo> commentList;
	/** 当前评论的下标 */
	private int commentIndex;
	/** 最近一次返回的评论数量 */
	private int commentCount;

	/**
	 * Chooses what MSG_REQ_ADD_COMMENT sends: the praise string after a favor, or the typed text.
	 */
	private boolean favorCommentMode = false;

	/** 显示当前下标的评论 */
	private void showNextComment() {
		if (commentList.size() - 1 < commentIndex) {
			return;
		}

		CommentInfo commentInfo = commentList.get(commentIndex);
		EyegicLog.d("comment_message","show comment logo = " + commentInfo.logo);
		new LoadUserAvatar(getActivity(), HXConstant.getFileCachePath(getActivity()))
				.loadImage(getActivity(), commentInfo.logo, commentInfo.content,
						new LoadUserAvatar.IconFactoryCallback() {
			@Override
			public void getIcon(Bitmap bitmap) {
				JSONObject json = new JSONObject();
				try {
					EyegicLog.d("comment_message","logo bitmap" + ":"
							+ " bitmap width = " + bitmap.getWidth() + ";"
							+ "bitmap height = " + bitmap.getHeight());

					json.put("width", bitmap.getWidth());
					json.put("height", bitmap.getHeight());

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						json.put("icon", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
					UnityMessageManager.showCommentImages(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 每次点击评论的 icon 时调用 */
	public void onThemeCommentClick() {
		messageHandler.sendEmptyMessage(MSG_SHOW_COMMENT_DIALOG);
	}

	/**
	 * Both the comment option and the map option first require account sign-in, which otherwise
	 * opens SignInActivity. They also require the older comment login, which otherwise opens
	 * PhoneRegistActivity. Comment opens an input dialog whose send and outside taps reach this
	 * fragment's onClick. The map option opens ThemeCommentMapActivity with theme extras. Any tap
	 * closes the chooser.
	 */
	public void showCommentDialog() {
		View view = View.inflate(getActivity(), R.layout.dlg_comment_way, null);
		TextView triggerCommentText = (TextView)view.findViewById(R.id.tv_dlg_comment_way_comment);
		TextView goHomeText = (TextView)view.findViewById(R.id.tv_dlg_comment_way_home);
		TextView cancelText = (TextView)view.findViewById(R.id.tv_dlg_comment_way_cancel);
		final EyegicNewDialog dialog = new EyegicNewDialog(getActivity(),0,0,view,
				R.style.style_alert_dialog);
		dialog.show();

		View.OnClickListener dlgCommentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comments and chat run on the old phone sign-in and its chat login.
				boolean commentSignedIn = prefs.getBoolean("user_login_is_login", false)
						&& HuanshiHXSDKHelper.getInstance().isLogined();
				switch (v.getId()) {
					case R.id.tv_dlg_comment_way_comment:
						if (AccountDataSource.getInstance(getActivity().getApplication()).getAccessInfo() == null) {
							Intent toLoginIntent = new Intent(getActivity(), SignInActivity.class);
							startActivity(toLoginIntent);
						} else if (!commentSignedIn) {
							startActivity(new Intent(getActivity(), PhoneRegistActivity.class));
						} else {
							View inputView = View.inflate(getActivity(), R.layout.dlg_comment_input, null);
							commentDialog = new Dialog(getActivity(), R.style.translateFullScreenDialog);
							commentDialog.setContentView(inputView);
							commentEdit = (EditText)inputView.findViewById(R.id.et_comment_input);
							inputView.findViewById(R.id.tv_comment_send).setOnClickListener(ARFragment.this);
							inputView.findViewById(R.id.vv_comment_empty_view).setOnClickListener(ARFragment.this);
							commentDialog.show();
						}
						break;
					case R.id.tv_dlg_comment_way_home:
						if (AccountDataSource.getInstance(getActivity().getApplication()).getAccessInfo() == null) {
							Intent toLoginIntent = new Intent(getActivity(), SignInActivity.class);
							startActivity(toLoginIntent);
						} else if (!commentSignedIn) {
							startActivity(new Intent(getActivity(), PhoneRegistActivity.class));
						} else {
							HomeActivity home = (HomeActivity) getActivity();
							startActivity(new Intent(home, ThemeCommentMapActivity.class).putExtra("resource_id", randomInfo.resourceId)
									.putExtra("theme_name", randomInfo.getTopicName()).putExtra("theme_icon", randomInfo.getEditorLogoUrl())
									.putExtra("resource_md5", randomInfo.getThemePicMd5()).putExtra("theme_share", home.getH5ShareTargetUrl())
									.putExtra("theme_title", home.getH5ShareTitle()));
						}
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		};

		triggerCommentText.setOnClickListener(dlgCommentClickListener);
		goHomeText.setOnClickListener(dlgCommentClickListener);
		cancelText.setOnClickListener(dlgCommentClickListener);
	}

	/** 显示按语言区分的操作提示图, 左右滑动切换 */
	@SuppressLint("ClickableViewAccessibility")
	private void showActionTips() {
		tipIndex = 0;

		Locale current_Locale = getResources().getConfiguration().locale;

		// *************************** switch language ****************************//
		Configuration config = getResources().getConfiguration(); // 获取设置对象
		int defaultLanguageType = getApp().getSp().getInt("app_state_switch_language", 0);
		switch (defaultLanguageType) {
			case 0:
				current_Locale =  Locale.getDefault();
				config.locale = current_Locale;
				break;
			case 1:
				current_Locale =  Locale.CHINA;
				config.locale = current_Locale;
				break;
			case 2:
				current_Locale =  Locale.JAPAN;
				config.locale = current_Locale;
				break;
			case 3:
				current_Locale =  Locale.ENGLISH;
				config.locale = current_Locale;
				break;
			default:
				break;
		}

		final int[] picResArray;

		if(current_Locale.equals(Locale.JAPAN)){
			picResArray = new int[]{R.drawable.icon_ar_tip_ja_1, R.drawable.icon_ar_tip_ja_2};
		}else if(current_Locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
			picResArray = new int[]{R.drawable.icon_ar_tip_en_1, R.drawable.icon_ar_tip_en_2};
		}else{
			picResArray = new int[]{R.drawable.icon_ar_tip_cn_1, R.drawable.icon_ar_tip_cn_2};
		}

		// The factory is installed only while the switcher has no children, so showing the tips
		// again does not add more image views.
		if (tipSwitcher.getChildCount() == 0) {
			tipSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					ImageView imageView = new ImageView(getActivity());
					imageView.setBackgroundColor(Color.TRANSPARENT);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams
							.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					return imageView;
				}
			});
		}
		tipSwitcher.setImageResource(picResArray[tipIndex]);
		tipIndicatorLayout.getChildAt(tipIndex).setAlpha(1.0f);

		tipSwitcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the lift x with the touch-down x. Moving right goes back and moving
				// left goes forward, within indices 0 and 1; equal positions do nothing. The
				// current indicator is fully opaque and the other is at 0.3. Returning true keeps
				// the whole gesture in the switcher.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchStartX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						float currentX =  event.getX();
						if (currentX > touchStartX) { // 向右滑动
							if(tipIndex > 0){
								tipSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
								tipSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
								tipIndicatorLayout.getChildAt(tipIndex).setAlpha(0.3f);
								tipSwitcher.setImageResource(picResArray[--tipIndex]);
								tipIndicatorLayout.getChildAt(tipIndex).setAlpha(1.0f);
							}
						} else if (currentX < touchStartX) {
							if(tipIndex < 1){
								tipSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
								tipSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
								tipIndicatorLayout.getChildAt(tipIndex).setAlpha(0.3f);
								tipSwitcher.setImageResource(picResArray[++tipIndex]);
								tipIndicatorLayout.getChildAt(tipIndex).setAlpha(1.0f);
							}
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
		tipOkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleLayoutLeft.setVisibility(View.GONE);
			}
		});
		titleLayoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击, 不穿透到下层
			}
		});
		titleLayoutLeft.setVisibility(View.VISIBLE);
	}

	/** 显示翻页提示动画, 5 秒后隐藏 */
	private void showPageChangeTip() {
		pageChangeTipIcon.setVisibility(View.VISIBLE);
		pageTipAnimation = (AnimationDrawable) pageChangeTipIcon.getDrawable();
		pageTipAnimation.start();
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pageTipAnimation != null && pageTipAnimation.isRunning()) {
					pageTipAnimation.stop();
				}
				pageChangeTipIcon.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Missing storage permission blocks the action and shows a toast. Audio is only warned about,
	 * so a recording can still start without sound.
	 */
	private boolean checkWritePermission() {
		if (permissionsChecker.lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			ISARTipsUtil.showShortToast(mContext, R.string.toast_miss_write_primission_tip);
			return false;
		}
		return true;
	}

	private void checkAudioPermission() {
		if (permissionsChecker.lacksPermissions("android.permission.RECORD_AUDIO")) {
			ISARTipsUtil.showShortToast(mContext, R.string.toast_miss_audio_primission_tip);
		}
	}

	/**
	 * Without the camera permission, a dialog offers the app settings. With it, the camera is
	 * checked again 1 s later, and if it is not open a dialog with a fixed message offers the
	 * settings too.
	 */
	private void checkCameraPermission() {
		if (permissionsChecker.lacksPermissions("android.permission.CAMERA")) {
			PermissionUtils.showMissingPermissionDialog(getActivity(),
					getResources().getString(R.string.view_home_camera_dialog_title),
					getResources().getString(R.string.view_home_camera_dialog_content),
					getResources().getString(R.string.view_set_title),
					getResources().getString(R.string.view_game_exit_back),
					new PermissionUtils.DialogClickListener() {
						@Override
						public void onClickPositive() {
							PermissionUtils.startAppSettings(getActivity());
						}

						@Override
						public void onClickNegative() {
						}
					});
		} else {
			// 有权限时延时检查相机是否真正打开
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!ISARCamera.getInstance().isCameraOpen()) {
						PermissionUtils.showMissingPermissionDialog(getActivity(),
								getResources().getString(R.string.dlg_clear_cache_title),
								"\u76f8\u673a\u6253\u5f00\u5931\u8d25, \u8bf7\u68c0\u67e5\u5e94\u7528\u6743\u9650\u540e\u91cd\u542f\u5e94\u7528",
								getResources().getString(R.string.view_set_title),
								getResources().getString(R.string.view_game_exit_back),
								new PermissionUtils.DialogClickListener() {
									@Override
									public void onClickPositive() {
										PermissionUtils.startAppSettings(getActivity());
									}

									@Override
									public void onClickNegative() {
									}
								});
					}
				}
			}, 1000);
		}
	}

	/**
	 * Stores the scan detail that the favor, share, save and resource-page paths read.
	 */
	public void onIdealScanDetail(ISARScanDetail detail) {
		scanDetail = detail;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Sends results to PermissionUtils, which calls permissionGrant with the request code.
		PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, permissionGrant);
	}

	@Override
	public String getFragmentTagName() {
		return "tag_arfragment";
	}

	/** 后台下载作者头像, 完成后裁成正方形显示 */
	class IconLoadTask extends AsyncTask<View, Void, View> {
		@Override
		protected View doInBackground(View... views) {
			String tag = (String) views[0].getTag();
			ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(tag);
			return views[0];
		}

		@Override
		protected void onPostExecute(View view) {
			String tag = (String) view.getTag();
			Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(tag);
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (width > height) {
					bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
				} else if (height > width) {
					bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
				}
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	}

	private static final int MSG_SHOW_CAPTURE_ICON = 5;
	private static final int MSG_AR_DELAY_RESUME = 2;
	private static final int MSG_AR_DELAY_PAUSE = 1;
	private static final int MSG_AR_SCAN_STATE = 3;

	/**
	 * touchStartX is the x at touch-down in the tip switcher. tipIndex is the tip being shown, 0
	 * or 1.
	 */
	private float touchStartX;

	/** 当前界面图案的下标 */
	private int tipIndex;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_CAPTURE_ICON:
					// captureAnimation exists by now, because the capture click prepares it before
					// capturing.
					showCaptureIcon.setImageDrawable(bigThumbDrawable);
					showCaptureIcon.setVisibility(View.VISIBLE);
					showCaptureIcon.setAnimation(captureAnimation);
					captureAnimation.startNow();
					break;
				case MSG_SET_SCREEN_CAPTURE_CLICKABLE: {
					// Capture is clickable again even on a partial failure. The share thumbnail
					// appears only if the composed file exists. The share tip runs once per
					// install, 200 ms later, left for the share icon to be laid out.
					setCaptureClickable(true);
					if (TextUtils.isEmpty(shareCapturePath)) {
						break;
					}
					File f = new File(shareCapturePath);
					if (!f.exists()) {
						break;
					}
					shareIcon.setImageDrawable(smallThumbDrawable);
					shareIcon.setVisibility(View.VISIBLE);
					// 显示分享按钮
					if (prefs.getBoolean("pre_show_share", true)) {
						Message newMsg = messageHandler.obtainMessage(MSG_SHOW_TOAST_ABOVE, R.string.ar_tip_share, 0, shareIcon);
						messageHandler.sendMessageDelayed(newMsg, 200);

						prefs.edit().putBoolean("pre_show_share", false).apply();
					}
					break;
				}
				case MSG_RECORD_STARTED:
					// Unlocks the record controls, now meaning stop, swaps the bottom bar for the
					// progress view and starts the 100 ms timer from -500.
					mIsRecording = true;
					setRecordButtonsEnabled(true);
					switchCameraIcon.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					recordProgressView.setProgress(0);
					recordProgressView.setVisibility(View.VISIBLE);
					recordTimeText.setText("0.0 s");
					recordTimeText.setVisibility(View.VISIBLE);
					recordDuration = -500;
					messageHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD_MIMUTES, 100);
					break;
				case MSG_SHOW_RECORD_MIMUTES:
					// Ticks stop when recording ends. Recording is stopped at 15000 ms, which the
					// count reaches on the 155th tick, about 15.5 s after the start. The stop
					// arrives back as MSG_HAS_RECORD_VIDEO.
					if (mIsRecording) {
						recordDuration += 100;
						if (recordDuration < 0) {
							messageHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD_MIMUTES, 100);
							break;
						}
						recordProgressView.setProgress(recordDuration);
						float seconds = recordDuration / 1000.0f;
						recordTimeText.setText(seconds + " s");
						// 最长录制 15 秒
						if (recordDuration >= 15000 && getActivity() != null) {
							((HomeActivity)getActivity()).doStopRecordVideo();
						} else {
							messageHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD_MIMUTES, 100);
						}
					}
					break;
				// Stops the timer and restores the bar. A cancelled recording is deleted. A
				// recording under 3000 ms, for example 2.9 s shown, is deleted with a toast.
				// Otherwise the record buttons are locked, and 500 ms later a thumbnail is made in
				// ARThumb and the share flow opens in mode 4.
				case MSG_HAS_RECORD_VIDEO:
					messageHandler.removeMessages(MSG_SHOW_RECORD_MIMUTES);
					mIsRecording = false;
					switchCameraIcon.setVisibility(View.VISIBLE);
					recordProgressView.setVisibility(View.GONE);
					recordTimeText.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					if (mRecordCancel) {
						if (!TextUtils.isEmpty(recordVideoPath)) {
							FileUtil.deleteFile(new File(recordVideoPath));
						}
					} else {
						if (leaveRecordDialog != null) {
							leaveRecordDialog.dismiss();
						}
						if (recordDuration < 3000) {
							ISARTipsUtil.showShortToast(mContext, R.string.toast_share_record_time_short);
							if (!TextUtils.isEmpty(recordVideoPath)) {
								FileUtil.deleteFile(new File(recordVideoPath));
							}
							break;
						}
						setRecordButtonsEnabled(false);
						if (getActivity() != null) {
							messageHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									File file = FileUtil.getVideoThumb(getActivity(), recordVideoPath,
											getActivity().getExternalFilesDir(null) + File.separator + "ARThumb");
									if (file != null && file.exists()) {
										SharedInfo sharedInfo = new SharedInfo();
										sharedInfo.setmCurrentMode(4);
										sharedInfo.setThumbPath(file.getAbsolutePath());
										((HomeActivity)getActivity()).doShareActivity(sharedInfo);
									} else {
										ISARTipsUtil.showShortToast(mContext, R.string.msg_file_not_exist);
									}
								}
							}, 500);
						}
					}
					break;
				// arg1 is the string resource, obj the view to sit above, and arg2 of 1 aligns the
				// toast to the target's left edge.
				case MSG_SHOW_TOAST_ABOVE: {
					View toastTextView = createToastTextView(msg.arg1);
					showToastAbove(toastTextView, (View) msg.obj, msg.arg2 == 1);
					break;
				}
				case MSG_SHOW_RECORD_TIPS: {
					View recordTipTv = View.inflate(getApp(), R.layout.toast_record, null);
					showToastAbove(recordTipTv, recordIcon, true);
					break;
				}
				case MSG_SHOW_ACTION_TIPS:
					showActionTips();
					break;
				case MSG_REQ_ACTION_COMMENT: {
					final String actionJson = (String)msg.obj;
					handleTouchAction(actionJson, false, "");
					break;
				}

				// Replaces the list with the new first page. A parse error leaves the entries read
				// so far. Scrolling restarts either way.
				case MSG_HANDLE_COMMENT_INFO: {
					if (commentList != null) {
						commentList.clear();
					}
					String commentString = (String)msg.obj;
					try {
						JSONArray jsonArray = new JSONArray(commentString);
						commentCount = jsonArray.length();
						commentList = new ArrayList<>(commentCount);
						for (int i = 0; i < commentCount; i++) {
							CommentInfo commentInfo = new CommentInfo(jsonArray.getJSONObject(i));
							commentList.add(commentInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					messageHandler.sendEmptyMessage(MSG_SHOW_COMMENT_SCROLL);
					break;
				}
				case MSG_SHOW_COMMENT_SCROLL: {
					// Up to the first two comments are shown at once, and commentIndex is left at
					// the last one shown. The rest scroll only while a scan result is visible.
					for (commentIndex = 0; commentList.size() - commentIndex > 0 && commentIndex < 2; commentIndex++) {
						 showNextComment();
					}

					// For example, with 5 comments, indices 0 and 1 are shown and the loop ends at
					// 2. A random delay of 1 to 10 seconds is scheduled, and the index steps back
					// to 1. With one comment the loop ends at 1, nothing is scheduled, and the
					// index returns to 0.
					boolean isShowComment = scanState == ARFragmentState.SCAN_VISIBLE || scanState == ARFragmentState.DISCOVER_VISIBLE;
					if (commentList.size() - commentIndex > 0 && isVisible() && isShowComment) {
						int viewDuration = (int)(10 * Math.random()) + 1;
						messageHandler.sendEmptyMessageDelayed(MSG_SHOW_MORE_COMMENT, viewDuration * 1000);
					}
					commentIndex--;
					break;
				}
				case MSG_SHOW_MORE_COMMENT: {
					// The index moves forward and wraps to 0 after the last comment. While the
					// fragment is hidden, the index is held and nothing is shown, but a new tick
					// is still scheduled below.
					commentIndex++;
					if(commentList.size() <= commentIndex) {
						commentIndex = 0;
					}

					if(!isVisible()) {
						commentIndex--;
						messageHandler.removeMessages(MSG_SHOW_MORE_COMMENT);
					} else {
						showNextComment();
					}

					// Prefetches when the last batch was full and fewer than three comments are
					// left. With 10 comments and the index at 8, the next page is requested after
					// the last comment's id.
					if (commentCount == 10 && (commentList.size() - commentIndex) < 3) { // 每次请求 10 条数据
						CommentInfo commentInfo = commentList.get(commentList.size() - 1);
						loadComments(commentInfo.appCommentId);
					}

					// ******************* 反复回调 *************************//
					int delayDuration = (int)(10 * Math.random()) + 1;
					messageHandler.sendEmptyMessageDelayed(MSG_SHOW_MORE_COMMENT, delayDuration * 1000);
					break;
				}
				case MSG_HAND_MORE_COMMENT_INFO: {
					String commentMoreString = (String)msg.obj;
					try {
						JSONArray jsonMoreArray = new JSONArray(commentMoreString);
						// The batch size is stored here as well, so the prefetch stops once a
						// short page arrives.
						commentCount = jsonMoreArray.length();
						List<CommentInfo> tempCommentList = new ArrayList<>(commentCount);
						for (int i = 0; i < commentCount; i++) {
							CommentInfo commentInfo = new CommentInfo(jsonMoreArray.getJSONObject(i));
							EyegicLog.d("comment_message","comment info logo url = " + commentInfo.logo);
							tempCommentList.add(commentInfo);
						}
							commentList.addAll(tempCommentList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case MSG_SHOW_COMMENT_DIALOG:
					// During recording the comment chooser waits for the leave confirmation.
					if(mIsRecording){
						showLeaveRecordDialog(new ConfirmAction() {
							@Override
							public void onConfirm() {
								showCommentDialog();
							}
						});
					} else {
						showCommentDialog();
					}
					break;

				case MSG_REQ_ADD_COMMENT: { // 增加评论
					// The location may be null or failed, and the comment is sent anyway. On
					// success a toast appears only for typed comments. The pending scroll is
					// cancelled and the first page reloaded, so the new comment shows up.
					AMapLocation aMapLocation = (AMapLocation)msg.obj;
					final UserCommentUtil.CommentSuccessListener commentSuccessListener =
							new UserCommentUtil.CommentSuccessListener() {
								@Override
								public void onCommentSuccess() {
									if (!favorCommentMode) {
										ISARTipsUtil.showLongToast(mContext, R.string.comment_send_success);
									}
									messageHandler.removeMessages(MSG_SHOW_MORE_COMMENT);
									loadComments();
								}
							};
					UserCommentUtil userCommentUtil;
					if(favorCommentMode) {
						userCommentUtil = new UserCommentUtil(getActivity().getResources().getString(R.string.ar_praise_comment),
								commentSuccessListener, aMapLocation);
					} else {
						userCommentUtil = new UserCommentUtil(commentEdit, commentSuccessListener, aMapLocation);
					}
					userCommentUtil.doComment(getApp(), randomInfo.resourceId, true);
					break;
				}
				case MSG_CAPTURE_FAILED:
					// Shown when no capture file appeared within the wait. The buttons are made
					// clickable again so the user can retry.
					Toast.makeText(getActivity(),
							"\u622a\u56fe\u51fa\u73b0\u4e86\u95ee\u9898\uff0c\u8bf7\u91cd\u8bd5",
							Toast.LENGTH_SHORT).show();
					setCaptureClickable(true);
					break;
				case MSG_SHOW_SHARE_IMAGE: {
					// Picks the md5 the same way handleSharedInfo does, saves the downloaded
					// bitmap under it so later shares reuse the file, then shares.
					Bitmap bitmap = (Bitmap) msg.obj;
					String shareMd5;
					if (TextUtils.isEmpty(sharedInfoData.getSharePicMd5())) {
						shareMd5 = scanDetail.getMd5();
					} else {
						shareMd5 = sharedInfoData.getSharePicMd5();
					}
					String picPath = saveShareImage(shareMd5, bitmap);
					shareContent(sharedInfoData, picPath);
					break;
				}
				case MSG_DOWNLOAD_SHARE_IMAGE_FAILED:
					ISARTipsUtil.showShortToast(getActivity(), "download share image failed!");
					break;
				case MSG_AR_DELAY_PAUSE:
					// Pauses Unity only if the fragment is still hidden, so a pause followed by a
					// quick re-show does not stop the player.
					if(!isVisible() && getActivity() != null){
						((HomeActivity)getActivity()).isNeedPauseUnityPlayer();
					}
					break;
				case MSG_AR_DELAY_RESUME:
					// Restores full screen, clears the forced not-fullscreen flag set when
					// leaving, resumes Unity and stops audio that may still be playing.
					if(getActivity() != null){
						getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						((HomeActivity)getActivity()).resumeUnitPlayer();
						((HomeActivity)getActivity()).doStopAllAudio("false");
					}
					break;
				case MSG_AR_SCAN_STATE: {
					ARFragmentState fragmentState = (ARFragmentState)msg.obj;
					// The button label depends on the failure: retry when skipRetryTip is set or
					// the title is out-of-area; OK from the SDK's resources for a failed file
					// search; rescan otherwise. The resource ids are kept for applyScanState and
					// doReScanSearch.
					if (fragmentState == ARFragmentState.SCAN_FAILED) {
						failTitleRes = msg.arg1;
						failMessageRes = msg.arg2;
						if (skipRetryTip ||
								(failTitleRes == R.string.view_home_tip_search_out_area_title)) {
							rescanText.setText(R.string.btn_retry);
						} else if (currentScanMode == ARFragmentState.SCANNING_FILE && msg.arg1 == R.string.view_home_tip_search_failed) {
							rescanText.setText(com.albeno.sdk.R.string.btn_ok);
						} else {
							rescanText.setText(R.string.btn_rescan);
						}
					}
					scanState = fragmentState;
					applyScanState(fragmentState);
					break;
				}
			}
		}

	};

	/**
	 * Also read by doReScanSearch to choose between rescanning and re-uploading an album file.
	 */
	private int failTitleRes;

	private int failMessageRes;

	/**
	 * Shows the views for one state, using prefs flags so each first-use tip appears once.
	 * SCANNING and SCANNING_FILE reset the views, which runs at once on this thread, before
	 * showing the scanning tip. SCAN_VISIBLE shows the scan icon, while DISCOVER_VISIBLE shows the
	 * full-screen icon and may add the action tips. Both visible states read randomInfo for the
	 * title.
	 */
	private void applyScanState(ARFragmentState arFragmentState) {
		switch (arFragmentState) {
			case SCANNING:
				resetViews();
				scanningIcon.setVisibility(View.GONE);
				titleCameraLayout.setVisibility(View.VISIBLE);
				titleTipText.setVisibility(View.VISIBLE);
				titleTipText.setText(R.string.ar_title_scaning);
				break;
			case SCAN_DOWNLOAD:
				scanningIcon.setVisibility(View.GONE);
				rescanIcon.setVisibility(View.VISIBLE);
				titleTipText.setText(R.string.ar_title_downloading);
				if (prefs.getBoolean("pre_show_rescan", true)) {
					Message msg = messageHandler.obtainMessage(MSG_SHOW_TOAST_ABOVE, R.string.ar_tip_rescan, 0, rescanIcon);
					msg.sendToTarget();

					prefs.edit().putBoolean("pre_show_rescan", false).apply();
				}
				break;
			case SCAN_FAILED:
				scanningIcon.setVisibility(View.GONE);
				// INVISIBLE keeps the icon's space in the layout while the failure panel is shown.
				rescanIcon.setVisibility(View.INVISIBLE);
				scanResultText.setText(failTitleRes);
				scanMoreText.setText(failMessageRes);
				scanFailedLayout.setVisibility(View.VISIBLE);
				titleTipText.setText("");
				break;
			case SCAN_VISIBLE:
				titleTipText.setVisibility(View.GONE);
				themeTitleText.setText(randomInfo.getTopicName());
				titleContentLayout.setVisibility(View.VISIBLE);
				rescanIcon.setVisibility(View.GONE);
				scanIcon.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);

				if (prefs.getBoolean("pre_show_record", true)) {
					messageHandler.sendEmptyMessage(MSG_SHOW_RECORD_TIPS);
					prefs.edit().putBoolean("pre_show_record", false).apply();
				}
				break;
			case PREPARE_DISCOVER:
				resetViews();
				break;
			case DISCOVER_DOWNLOAD:
				if (titleTipText != null) {
					titleTipText.setVisibility(View.VISIBLE);
					titleTipText.setText(R.string.ar_title_downloading);
				}
				break;
			case DISCOVER_VISIBLE:
				titleTipText.setVisibility(View.GONE);
				titleContentLayout.setVisibility(View.VISIBLE);
				fullscreenIcon.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				themeTitleText.setText(randomInfo.getTopicName());
				if (prefs.getBoolean("pre_show_record", true)) {
					messageHandler.sendEmptyMessage(MSG_SHOW_RECORD_TIPS);
					prefs.edit().putBoolean("pre_show_record", false).apply();
				}
				if (prefs.getBoolean("pre_show_virtual_action", true)) {
					messageHandler.sendEmptyMessage(MSG_SHOW_ACTION_TIPS);
					prefs.edit().putBoolean("pre_show_virtual_action", false).apply();
				}
				break;
			case SCANNING_FILE:
				resetViews();
				titleTipText.setVisibility(View.VISIBLE);
				titleTipText.setText(R.string.ar_title_scaning);
				break;
			default:
				break;
		}
	}
}
