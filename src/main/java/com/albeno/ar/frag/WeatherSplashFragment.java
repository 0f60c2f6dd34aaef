/*
 * Plays one raw video resource on a SurfaceView. The MediaPlayer is created when the surface
 * appears and released when it goes, so a usable player exists only while the surface does. Once
 * prepared, playback starts. 100 ms later the handler pauses it, reports the first pause to the
 * OnGuideVideoCompletionListener, and resumes only if the page is shown to the user. doPlay
 * resumes through the handler, and completion is reported only for the shown page.
 */
package com.albeno.ar.frag;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.albeno.yixun.R;

import java.io.IOException;

public class WeatherSplashFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,SurfaceHolder.Callback {
    /**
     * Created in surfaceCreated and released in surfaceDestroyed. doPause and the handler call it
     * directly, so they need a live surface.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Read from the arguments in onCreateView and used to build the android.resource URI.
     */
    private int resourceId;
    private OnGuideVideoCompletionListener completionListener;
    private View rootView;
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from onPrepared and message 2 from doPlay.
            switch (msg.what) {
                case 1: {
                    try {
                        // The pause happens whether or not the page is shown. The start that
                        // follows only runs for the shown page.
                        mediaPlayer.pause();
                        // A listener that is not set is skipped, so the restart that follows
                        // still runs.
                        if (completionListener != null)
                            completionListener.onVideoFirstPause();
                        // Only the page that shows plays on; a neighbour waits until it shows.
                        if (getUserVisibleHint())
                            mediaPlayer.start();
                    } catch (Exception e) {
                        // 播放器或监听不可用时忽略。
                    }
                }
                break;

                case 2: {

                    // Here isVisible decides, not the user-visible hint, so doPlay starts playback
                    // whenever the view is added and shown.
                    if (isVisible())
                        mediaPlayer.start();
                }
                break;

                default:
                    break;
            }
        }
    };

    public static WeatherSplashFragment newInstance(int videoResourceId) {
        WeatherSplashFragment fragment = new WeatherSplashFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resourceId", videoResourceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WeatherSplashFragment() {

    }

    public void doPlay() {
        // Goes through the handler, so the start runs after any messages already queued.
        playHandler.sendEmptyMessage(2);
    }

    public void doPause() {
        // Needs a player, which exists only between surfaceCreated and surfaceDestroyed.
        mediaPlayer.pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resourceId = getArguments().getInt("resourceId");
        rootView = inflater.inflate(R.layout.frag_weather_splash, null);
        surfaceHolder = ((SurfaceView) rootView.findViewById(R.id.sv_weather_splash)).getHolder();
        surfaceHolder.addCallback(this);
        return rootView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + resourceId);
        try {
            mediaPlayer.setDataSource(getActivity(), uri);
            mediaPlayer.setDisplay(surfaceHolder);
            // prepareAsync returns at once and playback begins in onPrepared. If any step throws,
            // the error is only printed and onPrepared never runs, so nothing plays.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException
                | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is stopped only if it is playing, then released. The field still points at
        // the released player until the next surfaceCreated replaces it.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The field and the parameter both refer to the player registered in surfaceCreated.
        this.mediaPlayer.start();
        // A short stretch of 100 ms plays before message 1 pauses it and reports the first pause.
        playHandler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the page that shows turns the pages; a neighbour may play off screen while dragged in.
        if(completionListener!=null && getUserVisibleHint())
            completionListener.onVideoCompletion();
    }

    public View getRootView() {
        return rootView;
    }

    public void setOnGuideCompletionListener(OnGuideVideoCompletionListener guideCompletionListener) {
        completionListener = guideCompletionListener;
    }

    public interface OnGuideVideoCompletionListener {
        void onVideoFirstPause();

        void onVideoCompletion();
    }
}
