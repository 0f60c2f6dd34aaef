/*
 * Shows the media described by a SharedInfo from the launching intent in a swipeable gallery and
 * shares the selected item to a chosen platform. onCreate reads the intent, binds the views and
 * picks the gallery style from the share mode; modes 2 and 3 show one image, read from disk or
 * downloaded on a pool thread and handed back to the main thread through the handler. A platform
 * click runs onClick, prepareAndShare and dispatchShare: images and links are shared at once,
 * while videos are uploaded first and shared when the handler gets message 18, with the upload
 * result cached in uploadInfos by video path. The paused and pendingUploadShare flags hold that
 * share until onResume if the upload ends while the activity is stopped, and a failed upload
 * offers a retry dialog. Share outcomes are reported to the server through saveUserLog.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.frag.ShareUploadErrorDialogFragment;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.gallery.ViewPagerGallery;
import com.albeno.ar.server.ServerHelper;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.ListModel;
import com.albeno.ar.util.Netback;
import com.albeno.ar.util.NetworkUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.UploadInfo;
import com.albeno.ar.util.YxConstants;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.share.FullScreenDialog;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.share.ShareApi;
import com.albeno.share.ShareError;
import com.albeno.share.ShareListener;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;
import com.albeno.share.content.BaseShareContent;
import com.albeno.yixun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Share activity, lets the user share pictures, videos and links
 * to social platforms.
 */
public class ShareActivity extends Activity 
	implements ViewPagerGallery.OnGalleryItemClickListener {
	
	public static final String TAG = "ShareActivity";
	
    // UI control.
	private TextView titleView; // The title of share type.
	private ViewPagerGallery gallery; // The gallery to show the image/video etc.
	private ImageView weixinButton; // The share the wechat friends button.
	private ImageView pyqButton; // Share the friends cycle of wechat button.
	private ImageView weiboButton; // Share the picture or vidoe to sina weibo button.
	private FullScreenDialog fullScreenDialog;  // The dialog to show image/video etc in the full screen.
	/**
	 * Rebuilt on every openFullScreen call and holds only the "filePath" entry.
	 */
	private Map<String, Object> dialogParams ; // The params for pass to the dialog.
	
	// Share state.
	private int shareMode;
	/**
	 * Folder part of the resource item path, everything before the last '/', e.g. "/a/b/c.mp4"
	 * gives "/a/b".
	 */
	private String resourceDir;
	/**
	 * Set by setupGallery or showSingleImage; drives dispatchShare and is the type reported by the
	 * share listener.
	 */
	private ShareType shareType;
	/**
	 * Keeps the last clicked platform; message 18 and the share listener read it after the click
	 * has been handled.
	 */
	private SharePlatform platform;
	/**
	 * One entry per gallery page; the gallery's current item indexes this list when a share
	 * starts.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private List<String> videoPaths = new ArrayList<String>();
	/**
	 * Maps a video path to its UploadInfo and, in mode 9 only, the share title to the email text,
	 * so values are kept as Object.
	 */
	private HashMap<String, Object> uploadInfos = new HashMap<String, Object>();
	/**
	 * Rebuilt by each prepareAndShare; message 18 and the retry listener work on the latest one.
	 */
	private BaseShareContent shareContent;
	private SharedInfo sharedInfo = null;
	private Locale locale;
	/**
	 * True from onStop until the next onResume.
	 */
	private boolean paused;
	private boolean pendingUploadShare;
	/**
	 * Kept so that starting a new upload can cancel one still running.
	 */
	private retrofit2.Call<?> uploadCall;
	/**
	 * Runs on the main thread; messages 1 and 2 come from the download thread, 17 to 19 from the
	 * upload callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // share image downloaded
				// The bitmap is written under the share picture md5 as its name, and the saved
				// path becomes the only gallery page.
				final Bitmap shareBitmap = (Bitmap) msg.obj;
				String shareImagePath = saveBitmapToFile(
						sharedInfo.getmSharePicMD5(), shareBitmap);
				showSingleImage(shareImagePath);
				break;
			case 2: // share image download failed
				ISARTipsUtil.showShortToast(ShareActivity.this,
                        "download share image failed!");
				break;
			case 17: { // upload progress
				gallery.setCurProgress(msg.arg1);
				break;
			}
			case 18: { // upload succeeded
				// When message 18 arrives after the activity has stopped, the share waits for onResume.
				if (paused) {
					pendingUploadShare = true;
					break;
				}
				gallery.setProgressVisible(false);
				uploadProgress = 0;
				mIsUploading = false;
				// The entry under shareVideoPath is an UploadInfo only after a successful upload.
				UploadInfo uploadInfo = (UploadInfo)uploadInfos.get(shareContent.shareVideoPath);
				// The share URL is built from the topic id, the thumbnail md5 and the video md5
				// returned by the upload.
				String key = uploadInfo.getMd5();
				String url = ISARHttpServerURL.getVideoShareUrl(sharedInfo.getTopicId(),
						uploadInfo.getVideoThumbnailMd5(), uploadInfo.getMd5());
				shareContent.shareVideoUrl = url;
				// In mode 9 the old title is the key under which the upload stored the email text,
				// so title and detail both become that text.
				if (shareMode == 9) {
					String title = (String) uploadInfos.get(shareContent.shareTitle);
					shareContent.shareTitle = title;
					shareContent.shareDetail = title;
				}
				ShareApi.share(ShareActivity.this, platform, shareContent, shareListener, ShareType.SHARE_VIDEO);
				// Logged with result "0" as soon as the share starts; the share listener later
				// logs "1" or "2".
				saveUserLog(ShareType.SHARE_VIDEO, "0", platform, key);
				// Works only because mIsUploading was cleared above; updateButtonEnabled ignores
				// enabling while an upload is marked running.
				updateButtonEnabled(true);
				break;
			}
			case 19: { // upload failed
				// Tells the API that the failed upload has ended. Dropping the entry means the next
				// share attempt uploads the video again.
				mIdealApp.getApi().cancelUploadVideo(false); // Let the API know the upload was stopped.
				uploadProgress = 0;
				mIsUploading = false;
				gallery.setCurProgress(0);
				gallery.setProgressVisible(false);
				uploadInfos.remove(shareContent.shareVideoPath);
				ISARTipsUtil.showShortToast(ShareActivity.this, R.string.connect_failuer_toast);
				updateButtonEnabled(true);
				showUploadErrorDialog();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Each outcome shows a toast and logs with the current shareType and platform: "1" on success,
	 * "2" on error or cancel. Only success also posts the share to the server with the activity
	 * resource id.
	 */
	private ShareListener shareListener = new ShareListener() {
            @Override
            public void onComplete() {
                ISARTipsUtil.showLongToast(ShareActivity.this, "分享成功");
                saveUserLog(shareType,
                		"1", platform, sharedInfo.getmSharePicMD5());
                // 将分享信息发送到服务器
                ServerHelper.postShareInfo(ShareActivity.this, shareType,
                        sharedInfo.getmActivityResourceId());
            }
            @Override
            public void onError(ShareError e) {
            	ISARTipsUtil.showShortToast(ShareActivity.this, R.string.view_wx_game_share_fail);
            	saveUserLog(shareType,
                		"2", platform, sharedInfo.getmSharePicMD5());
            }
            @Override
            public void onCancel() {
                ISARTipsUtil.showShortToast(ShareActivity.this, "分享取消");
                saveUserLog(shareType,
                		"2", platform, sharedInfo.getmSharePicMD5());
            }

        };
        
    protected IdseeARApplication mIdealApp;
	private boolean buttonsEnabled = true;
	protected boolean mIsUploading = false;
	private int uploadProgress = 0;
	/**
	 * Retry uploads the shareContent built by the last prepareAndShare. Cancel clears mIsUploading
	 * first, since updateButtonEnabled would otherwise ignore the request to enable.
	 */
	ShareUploadErrorDialogFragment.IUploadVideoErrorListener uploadErrorListener = 
		new ShareUploadErrorDialogFragment.IUploadVideoErrorListener() {

		@Override
		public void onRetryUpload() {
			uploadVideo(shareContent);
		}

		@Override
		public void onCancelUpload() {
			mIsUploading = false;
			updateButtonEnabled(true);
		}
		
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wx_share);
		ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_share_root));
		mIdealApp = IdseeARApplication.getARInstance();
		locale = getResources().getConfiguration().locale;
		// Must run before setupGallery, which reads sharedInfo and shareMode; bindViews must also
		// come first because showGallery uses titleView and gallery.
		loadIntentData();
		bindViews();
		setupGallery();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Replays the upload success that arrived while stopped, so the share starts once the
		// activity is visible again.
		if (pendingUploadShare) {
			pendingUploadShare = false;
			handler.sendEmptyMessage(18);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
	}
	/**
	 * Load the intent data.
	 */
	private void loadIntentData() {
		// With extras but no SharedInfo the mode is 1; with no extras shareMode stays 0 and
		// setupGallery shows nothing.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			sharedInfo = (SharedInfo) bundle.getSerializable(
					"app_shared_info_haunshi");
			shareMode = 1;
			if (sharedInfo != null) {
				shareMode = sharedInfo.getmCurrentMode();
			}
		}
	}
	/**
	 * 初始化显示ViewPager。
	 */
	private void setupGallery() {
		if (sharedInfo != null) {
			String resourcePath = sharedInfo.getmResourceItemPath();
			// resourceDir is set only when the path contains a '/'. Otherwise it stays null and
			// no video is listed below.
			if (!TextUtils.isEmpty(resourcePath)
					&& resourcePath.contains("/")) {
				resourceDir = resourcePath.substring(
						0, sharedInfo.getmResourceItemPath().lastIndexOf("/"));
			}
		}
		// 根据传递过来的分享类型来判断显示的样式
		switch (shareMode) {
            case 1:
                shareType = ShareType.SHARE_IMAGE;
                imagePaths = FileUtil.getChildFiles(resourceDir);            
                showGallery(getResources().getString(R.string.tv_share_title_image), 
                		ViewPagerGallery.GalleryType.IMAGE);
                break;
            case 6:
            	shareType = ShareType.SHARE_IMAGE;
            	imagePaths = FileUtil.getChildFiles(resourceDir);          
                showGallery(getResources().getString(R.string.tv_share_title_image), 
                		ViewPagerGallery.GalleryType.IMAGE);
                break;
            case 4:
            case 9:
            	shareType = ShareType.SHARE_VIDEO;
            	if (sharedInfo != null) {
	            	imagePaths = FileUtil.getChildFiles(
	            			sharedInfo.getThumbPath());
            	}
                // onItemClick picks from videoPaths with the thumbnail page position, so the two
                // lists are matched by position.
                if (resourceDir != null) videoPaths = FileUtil.getFiles(resourceDir, ".mp4");               
                showGallery(getResources().getString(
                		R.string.tv_share_title_video), ViewPagerGallery.GalleryType.VIDEO);
                break;
            case 2:
            case 3:
                loadShareImage();
                break;
            default:
                break;
        }
	}
	/**
	 * Replaces the page list with the one given path; mode 3 shows it as a link page, any other
	 * mode as a themed image.
	 */
	private void showSingleImage(String shareImagePath) {
		imagePaths.clear();
		imagePaths.add(shareImagePath);
		if (shareMode == 3) {        	
            shareType = ShareType.SHARE_LINK;
            showGallery(getResources().getString(R.string.tv_share_title_link),
                    ViewPagerGallery.GalleryType.LINK);
        } else {
        	shareType = ShareType.SHARE_IMAGE;
            showGallery(getResources().getString(R.string.tv_share_title_image_theme), 
                    ViewPagerGallery.GalleryType.IMAGE_THEME);
        }
	}

	/**
	 * Bind the control to the code.
	 */
	private void bindViews() {
		findViewById(R.id.ib_shared_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Swallow clicks on the title bar.
		findViewById(R.id.rl_shared_title).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
			}
		});
		titleView = (TextView) findViewById(R.id.tv_shared_title);
		gallery = (ViewPagerGallery) findViewById(R.id.vp_shared_gallery);
		gallery.setOnGalleryItemClickListener(this);
		weixinButton = (ImageView) findViewById(R.id.iv_shared_share_weixin);
		pyqButton = (ImageView) findViewById(R.id.iv_shared_share_pyq);
		weiboButton = (ImageView) findViewById(R.id.iv_shared_share_weibo);
	}

	/**
	 * The parameter shadows the shareType field; here it is the gallery style, and the SharedInfo
	 * title, if any, goes to the gallery as well.
	 */
	private void showGallery(String titleText, ViewPagerGallery.GalleryType shareType) {
		titleView.setText(titleText);
		gallery.setImgFiles(imagePaths,
				shareType, sharedInfo != null ? sharedInfo.getmShareTitle() : null);
	}

	@Override
	public void onItemClick(int position, ViewPagerGallery.GalleryType shareType) {
		switch (shareType) {
			case IMAGE:
			case IMAGE_THEME:
				openFullScreen(imagePaths.get(position), FullScreenDialog.TypeFlag.IMAGE);	
				break;
			case VIDEO:
				openFullScreen(videoPaths.get(position), FullScreenDialog.TypeFlag.VIDEO);
				break;
			case LINK:
				WebViewActivity.loadUrl(ShareActivity.this,
		                sharedInfo.getmHtml5TargetUrl(),
		                getResources().getString(
		                        R.string.ar_title_loading), null);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * full screen to show the picture, video.
	 * @param param the file path to show
	 * @param typeFlag the kind of file
	 */
	private void openFullScreen(String param, FullScreenDialog.TypeFlag typeFlag) {
		dialogParams = new HashMap<String, Object>();
		fullScreenDialog = new FullScreenDialog(ShareActivity.this, 
				R.style.DialogThemeFullScreen, typeFlag);
		View fullScreenView = LayoutInflater.from(ShareActivity.this).inflate(
				R.layout.dlg_share_fullscreen, null);
		dialogParams.put("filePath", param);
		fullScreenDialog.setParams(dialogParams);
		fullScreenDialog.setContentView(fullScreenView);
		fullScreenDialog.show();
	}

	/**
	 * 根据点击的平台来调用接口来分享。
	 */
	public void onClick(View v) {
	    // Both click debounce checks, the global one and the one for this view id, must pass
	    // before anything happens.
	    if (!BtnUtil.isClickInvalid() 
	            && !BtnUtil.isClickInvalid(v.getId())) {
    		switch (v.getId()) {
		    	case R.id.iv_shared_share_weixin:
		    		platform = SharePlatform.WEIXIN;
		    		break;
		    	case R.id.iv_shared_share_pyq:
		    		platform = SharePlatform.WEIXIN_PYQ;
		    		break;
		    	case R.id.iv_shared_share_weibo:
		    		platform = SharePlatform.SINA_WEIBO;
		    		break;
		    	default:
		    		break;
	    	}
	    
    		// Null only when no platform button has been clicked yet, since platform keeps its
    		// value between clicks.
    		if (platform == null) {
    		    return;
    		}
		
			if (!ShareApi.isPlatformInstalled(
					this, platform)) {
				switch (platform) {
					case WEIXIN:
					case WEIXIN_PYQ:
						ISARTipsUtil.showLongToast(this, 
								R.string.view_home_wx_no_install);
						break;
					case SINA_WEIBO:
						ISARTipsUtil.showLongToast(this, 
								R.string.view_home_weibo_no_install);
						break;
					default:
						break;
				}
				return;
			}
    	
			// Even video shares need a page here, because the current page's image becomes the
			// share image.
			if (imagePaths == null || imagePaths.size() <= 0) {
				ISARTipsUtil.showShortToast(this, 
						"Image path is empty!");
				return;
			}
			prepareAndShare(sharedInfo,
					imagePaths.get(gallery.getCurrentItem()), platform);
	    }
	}
	/**
	 * 分享到第三方平台(合成图片)。
	 */
	private void prepareAndShare(SharedInfo sharedInfo, String localShareImagePath,
			SharePlatform platform) {
		// In mode 2 with a title, a combined image is built from the resource item and its path
		// replaces the page image.
		if (!TextUtils.isEmpty(sharedInfo.getmShareTitle())
				&& shareMode == 2) {
			String downloadPicPath = ISARHttpServerURL
			.getUrlByMD5(sharedInfo.getmSharePicMD5());
            ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(
            		downloadPicPath);
            sharedInfo.combineShareImage(ShareActivity.this,
                    sharedInfo.getmResourceItemPath());
            localShareImagePath = sharedInfo.getmCombinePicPath();
        }

        // The title is passed twice, as title and detail, and the local image path twice as well.
        shareContent = new BaseShareContent(
        		sharedInfo.getmShareTitle(),
        		sharedInfo.getmShareTitle(),
        		localShareImagePath,
        		sharedInfo.getmHtml5TargetUrl(),
        	    sharedInfo.getmResourceItemPath(),
        	    localShareImagePath,
        	    sharedInfo.getmSharePicMD5());      
        
        dispatchShare(platform, shareContent, shareType);
	}
	
	/**
	 * Dispatch the share mode, according to the share type to 
	 * real share.
	 * @param platform The target platform.
	 * @param content The share content.
	 * @param shareType The share type.
	 */
	private void dispatchShare(SharePlatform platform, BaseShareContent content, ShareType shareType) {
		if (shareType == ShareType.SHARE_VIDEO) {
			// Video shares show upload progress and never share directly; they end in message 18.
			gallery.setProgressVisible(true);
			// A cached UploadInfo means this video was already uploaded, so the share goes ahead
			// without uploading again.
			UploadInfo uploadInfo = (UploadInfo) uploadInfos.get(shareContent.shareVideoPath);
			if (uploadInfo != null) {
				// A cached UploadInfo means this video was uploaded before, so the same message-18
				// path shares it without a new upload.
				handler.sendEmptyMessage(18);
				return;
			}	
			uploadVideo(content);
			return;
		}
		// Image and link shares go straight to the platform and are logged as started.
		ShareApi.share(this, platform, content, shareListener, shareType);
		saveUserLog(shareType, 
				"0", platform, content.sharePicMD5);
	}
	
	/**
	 * Looks for "<md5>.png" in the share image folder, e.g. md5 "ab12" gives "ab12.png", and
	 * downloads it when absent; nothing is shown when the md5 is empty.
	 */
	private void loadShareImage() {
		if (!TextUtils.isEmpty(
				sharedInfo.getmSharePicMD5())) {
			String shareImgPath = sharedInfo.getmSharePicMD5();
			shareImgPath += ".png";
			File file = new File(YxConstants.APP_SHARE_IMAGE_AR, shareImgPath);
			if (file.exists()) {
				showSingleImage(file.getAbsolutePath());
			} else { // 文件不存在,从网络获取图片
				downloadShareImage(sharedInfo.getmSharePicMD5());
			}
		}
	}
    
	/**
	 * The network load runs on the pool thread; the bitmap reaches the main thread as msg.obj of
	 * message 1, and a null result sends message 2.
	 */
	private void downloadShareImage(final String md5) {
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				String downloadPicPath = ISARHttpServerURL
				.getUrlByMD5(md5);
				Bitmap shareBitmap = ISARBitmapLoader.getInstance()
				.loadBitmapByUrlOnHttp(downloadPicPath);

				if (shareBitmap != null) {
					Message msg = new Message();
					msg.obj = shareBitmap;
					msg.what = 1;
					handler.sendMessage(msg);
				} else { // 网络下载图片失败
					handler.
					sendEmptyMessage(2);
				}					
			}
		});
	}
	
	/**
	 * Returns an empty string when saving throws.
	 */
	private String saveBitmapToFile(String name, Bitmap bitmap) {
		String savePath = "";
		try {
			savePath = FileUtil.saveBitmapToFile(
					ShareActivity.this, bitmap,
					YxConstants.APP_SHARE_IMAGE_AR, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return savePath;
	}
	/**
	 * Upload the video to server.
	 * @param content The share base content.
	 */
	private void uploadVideo(BaseShareContent content) {
		// Network, content and video path are checked before the buttons are disabled, so a failed
		// check leaves them usable.
		if (!NetworkUtil.isNetWorkAvaliable(this)) {
			ISARTipsUtil.showShortToast(this,
					getResources().getString(
					R.string.network_unavailable));
			gallery.setProgressVisible(false);
			return;
		}

		if (content == null) {
			return;
		}
		if (TextUtils.isEmpty(content.shareVideoPath)) {
			gallery.setProgressVisible(false);
			return;
		}
		updateButtonEnabled(false);
		// Set after disabling the buttons; from here on enable requests are ignored until message
		// 18, 19 or a cancel clears it.
		mIsUploading = true;
		gallery.getAdapter().setCurProgress(0);
		if (!TextUtils.isEmpty(content.shareVideoPath)) {
			if (uploadCall != null) uploadCall.cancel(); // 先取消上次未完成的上传
			String path = content.shareVideoPath;
			Log.d(TAG, "path=" + path);
			// The video md5 is the text between "md5-" and ".mp4", e.g. ".../md5-ab12.mp4" gives
			// "ab12".
			int startIndex = path.indexOf("md5-");
			int endIndex = path.indexOf(".mp4");
			String md5Video = path.substring(startIndex + 4, endIndex);

			HSDataSource dataSource = HSDataSource
					.getInstance(getApplication());
			File file = new File (path);
			uploadCall = dataSource.uploadFile(file, new Netback() {

				@SuppressWarnings("unchecked")
				@Override
				public void success(Object obj) {
					ListModel<UploadInfo> lmFirst = (ListModel<UploadInfo>) obj;
					handleUploadResult(lmFirst);
				}

				public void handleUploadResult(
						ListModel<UploadInfo> lm) {
					super.success(lm);
		            List<UploadInfo> uploadInfos = lm.getDataList();
		            // Only the first UploadInfo is cached; an empty or missing list is handled as
		            // a failed upload.
		            if (uploadInfos != null && !uploadInfos.isEmpty()) {
						ShareActivity.this.uploadInfos.put(
								shareContent.shareVideoPath, uploadInfos.get(0));
						if (ShareActivity.this.shareMode == 9) {
							// Mode 9 stores the email text under the current title, where message
							// 18 looks it up.
							ShareActivity.this.uploadInfos.put(
									shareContent.shareTitle, getEmailText());
						}
						handler.sendEmptyMessage(18);
		            } else {
		            	handler.sendEmptyMessage(19);
		            }
				}

				@Override
				public void error(String msg) {
					super.error(msg);
					handler.sendEmptyMessage(19);
				}
				
				@Override
				public void end() {
					super.end();
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					// Percentage of bytes sent; a message goes out only when it exceeds the stored
					// value, e.g. 512 of 2048 bytes gives 25.0, stored as 25.
					double each = (double) current / (double) count * 100;
					if (each > uploadProgress) {
						uploadProgress = (int) each;
						Message msg = handler.obtainMessage();
						msg.what = 17;
						msg.arg1 = uploadProgress;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Disabling always applies; enabling is skipped while an upload is running, so the buttons
	 * stay off until it ends.
	 */
	protected void updateButtonEnabled(boolean enable) {
		if (mIsUploading && enable) {
			return;
		}
		weixinButton.setEnabled(enable);
		pyqButton.setEnabled(enable);
		weiboButton.setEnabled(enable);
		buttonsEnabled = enable;
	}
	
	private String getEmailText() {
		return getString(R.string.view_share_email_text);
	}
	
	
	/**
	 * Allows state loss because the handler can show this after the activity's state has been
	 * saved.
	 */
	private void showUploadErrorDialog() {
		FragmentManager fm = getFragmentManager();
		ShareUploadErrorDialogFragment errorFragment = 
			new ShareUploadErrorDialogFragment();
		errorFragment.setUploadErrorListener(uploadErrorListener);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(errorFragment, "upaloadErrorFrag");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Record the user action.
	 * @param shareType the shared content type
	 * @param isOk the result code
	 * @param platform the target platform
	 * @param md5 the md5 of the shared item
	 */
	protected void saveUserLog(ShareType shareType, String isOk, SharePlatform platform, String md5) {
		// 保存用户的分享行为到服务器
		String p = "-1";
		switch (platform) {
			case WEIXIN:
				p = "1";
				break;
			case WEIXIN_PYQ:
				p = "2";
				break;
			case SINA_WEIBO:
				p = "0";
				break;
			default:
				break;
		}
		String type = "0";
		switch (shareType) {
			case SHARE_VIDEO:
				type = "2";
				break;
			case SHARE_IMAGE:
				type = "0";
				break;
			case SHARE_LINK:
				type = "1";
				break;
			default:
				break;
		}
		ServerHelper.saveUserLog(isOk, p, md5, type);
	}
}
