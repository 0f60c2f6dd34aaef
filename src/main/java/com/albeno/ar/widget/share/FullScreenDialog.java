/*
 * Shows a saved file full screen in one of three modes fixed at construction: a plain image
 * decoded from disk, a theme image rotated and scaled to the screen width, or a video played by a
 * MediaPlayer on a SurfaceView. setParams must run before setContentView, because setContentView
 * binds the views for the mode and loads filePath right away. Tapping the content or the close
 * button stops any playback and dismisses. The save buttons check write permission and copy the
 * file into an album directory. Dismissing recycles the bitmap copy made for the theme mode.
 */
package com.albeno.ar.widget.share;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.PermissionsChecker;
import com.albeno.ar.util.YxConstants;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.widget.zoomview.ScaleImageView;
import com.albeno.yixun.R;

import java.io.IOException;
import java.util.Map;

/**
 * 分享组件帮助预览页-全屏预览
 *
 */
public class FullScreenDialog extends Dialog implements
        DialogInterface.OnDismissListener, View.OnClickListener {

    public static final String TAG = "Huanshi/FullScreenDialog";

    private ScaleImageView themeImageView;  // 动作分享主题图
    private ScaleImageView imageTouchView;  // 拍照分享图片预览, 图册分享图片预览
    private SurfaceView videoView;          // 视频分享视频预览
    private String filePath;                // 文件绝对路径
    private SurfaceHolder surfaceHolder;    // 视频 surface 载体
    private MediaPlayer mediaPlayer;        // 播放音频和视频
    /**
     * Starts true so that stopping a player that never finished preparing skips pause().
     * onPrepared sets it to false, and completion sets it back to true.
     */
    private boolean isCompleted = true;
    private TypeFlag type;
    /**
     * Set only in theme mode. It stays null when createBitmap handed back the source bitmap, so
     * onDismiss never recycles a bitmap it does not own.
     */
    Bitmap scaledBitmap;
    private Context context;

    /**
     * The dialog registers itself as its own dismiss listener, so onDismiss runs on every kind of
     * dismissal.
     */
    public FullScreenDialog(Context context, int theme, TypeFlag type) {
        super(context, theme);
        this.context = context;
        this.type = type;
        setOnDismissListener(this);
    }

    public void setParams(Map<String, Object> map) {
        filePath = (String) map.get("filePath");
    }

    public enum TypeFlag {
        IMAGE, THEME_IMAGE, VIDEO
    }

    /**
     * The navigation bar is hidden in immersive mode before the content is attached. The view
     * passed in must contain the view ids expected by the chosen type.
     */
    @Override
    public void setContentView(View view) {
        /** 全屏时隐藏虚拟按键 */
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        super.setContentView(view);
        initViews(view);
    }

    /**
     * @description 初始化视图
     */
    private void initViews(View view) {
        // The two modes use different layouts. In theme mode the touch view and the video view
        // stay null, and only the theme branch of setupByType touches themeImageView.
        if (type == TypeFlag.THEME_IMAGE) {
            themeImageView = (ScaleImageView) view.findViewById(R.id.iv_frag_ar_image_content);
            ImageView closeIv = (ImageView) view.findViewById(R.id.iv_frag_ar_image_close);
            ImageView saveIv = (ImageView) view.findViewById(R.id.iv_frag_ar_image_save);
            closeIv.setOnClickListener(this);
            saveIv.setOnClickListener(this);
        } else {
            imageTouchView = (ScaleImageView) view.findViewById(R.id.iv_shared_fullscreen_touchview);
            videoView = (SurfaceView) view.findViewById(R.id.sf_shared_fullscreen_video);
            ImageView closeIv = (ImageView) view.findViewById(R.id.iv_shared_fullscreen_close);
            ImageView saveIv = (ImageView) view.findViewById(R.id.iv_shared_fullscreen_save);
            closeIv.setOnClickListener(this);
            saveIv.setOnClickListener(this);
        }

        setupByType();
    }

    /**
     * @description 根据 FullScreenDialog 类型:type 初始化视图
     */
    private void setupByType() {
        switch (type) {
            case IMAGE:
                imageTouchView.setVisibility(View.VISIBLE);
                // Decodes at full size. If the file cannot be decoded, decodeFile returns null and
                // the view is simply left empty.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                imageTouchView.setImageBitmap(bitmap);
                imageTouchView.setOnClickListener(this);
                break;
            case THEME_IMAGE:
                loadThemeImage();
                themeImageView.setOnClickListener(this);
                break;
            case VIDEO:
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(this);
                surfaceHolder = videoView.getHolder();
                // Playback starts only in surfaceCreated because setDisplay needs a live surface.
                // If the surface is created again, playVideo runs again and reuses the player
                // unless it was released.
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        playVideo(filePath);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });
                break;
        }
    }

    private void loadThemeImage() {
        //加载图片
        Bitmap tempBitmap = ISARBitmapLoader.getInstance().loadBitmapFromCache(filePath);
        Bitmap bitmap = tempBitmap == null ? BitmapFactory.decodeFile(filePath) : tempBitmap;
        if (bitmap != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            themeImageView.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int mScreenWidth = outMetrics.widthPixels;
            // 获取图片长宽进行JudgeOrientation判断后进行旋转
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // A landscape bitmap is turned upright and fitted to the screen width. For example,
            // 1920x1080 on a 1080-pixel-wide screen gives scale 1080/1080 = 1.0, and the result is
            // 1080x1920. A portrait 720x1280 bitmap gets scale 1080/720 = 1.5, which gives
            // 1080x1920.
            if (width > height) {
                float scale = (float) mScreenWidth / height;
                // setRotate replaces the matrix and postScale is applied after it. The scale
                // therefore acts on the rotated image, whose width is the original height.
                matrix.setRotate(90);
                matrix.postScale(scale, scale);
            } else {
                float scale = (float) mScreenWidth / width;
                matrix.postScale(scale, scale);
            }
            //调整图片
            themeImageView.setAdjustViewBounds(true);
            // The matrix is applied while copying; a new bitmap is owned by this dialog and
            // recycled in onDismiss. An identity matrix returns the source itself, which is left alone.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            scaledBitmap = result == bitmap ? null : result;
            themeImageView.setImageBitmap(result);
            themeImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放视频回调函数
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            //开始播放
            mediaPlayer.start();
            // Marks the player as active so that stopFsMediaPlayer pauses it before releasing.
            isCompleted = false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isCompleted = true;
        }
    };

    /**
     * 播放过程中发生的错误的回调
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false tells MediaPlayer the error was not handled, so it calls the
            // completion listener, which sets isCompleted to true.
            return false;
        }
    };

    /**
     * @description 播放视频
     * @param videPath
     */
    private void playVideo(String videPath) {
        // The player is created lazily and reused across surface re-creations. It is nulled only
        // in stopFsMediaPlayer.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        //特别注意AudioManager.STREAM_MUSIC为系统自带参数
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        setVideoSource(videPath);
    }

    /**
     * @param videoPath
     * @description 设置视频路径
     */

    private void setVideoSource(String videoPath) {
        try {
            // reset returns a reused player to the idle state, which setDataSource requires. Each
            // failure below is only printed, so a bad path leaves a blank surface with no message
            // to the user.
            mediaPlayer.reset();
            //设置需要播放的视频
            mediaPlayer.setDataSource(videoPath);
            //开始异步装载视频
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 停止MediaPlayer播放
     */
    public void stopFsMediaPlayer() {
        if (mediaPlayer != null) {
            // Pauses only while playback is active, then always releases. Nulling the field makes
            // the next playVideo build a fresh player.
            if (!isCompleted) {
                isCompleted = true;
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_frag_ar_image_content:
            case R.id.iv_frag_ar_image_close:
            case R.id.iv_shared_fullscreen_touchview:
            case R.id.iv_shared_fullscreen_close:
            case R.id.sf_shared_fullscreen_video:
                // Only the video mode owns a player. Stopping it here, before dismiss, frees it
                // whichever view was tapped.
                if (type == TypeFlag.VIDEO) {
                    stopFsMediaPlayer();
                }
                FullScreenDialog.this.dismiss();
                break;
            case R.id.iv_frag_ar_image_save:
            case R.id.iv_shared_fullscreen_save:
                PermissionsChecker mPermissionsChecker = new PermissionsChecker(v.getContext());
                // 缺少权限时, 提示用户
                if (mPermissionsChecker.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ISARTipsUtil.showShortToast(context, R.string.toast_miss_write_primission_tip);
                } else {
                    if (type == TypeFlag.VIDEO) {
                        FileUtil.saveVideoFileToAlbum(context, filePath, YxConstants.APP_SCREEN_VIDEO_DIRECTORY);
                    } else {
                        // Saves the cached or freshly decoded original, not the rotated and scaled
                        // copy shown in theme mode.
                        Bitmap tempBitmap = ISARBitmapLoader.getInstance().loadBitmapFromCache(filePath);
                        Bitmap bitmap = tempBitmap == null ? BitmapFactory.decodeFile(filePath) : tempBitmap;
                        FileUtil.saveImgFileToAlbum(context, bitmap,
                                YxConstants.APP_SCREEN_AR_PIC_DIRECTORY);
                    }
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the copy made by loadThemeImage is recycled. The source bitmap may come from the
        // shared loader cache and is left alone.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also stops video playback. The event still goes to super, so the dialog's normal
        // back handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && type == TypeFlag.VIDEO) {
            stopFsMediaPlayer();
        }
        return super.onKeyDown(keyCode, event);
    }

}
