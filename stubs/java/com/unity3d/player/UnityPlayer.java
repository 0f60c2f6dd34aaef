package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stands in for Unity's player (com.unity3d.player.UnityPlayer), which is not rebuilt here: a plain
 * dark view that the home screen hosts, pauses, resumes and quits; messages to Unity objects go nowhere.
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
