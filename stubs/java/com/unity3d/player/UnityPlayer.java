package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Unity's player (com.unity3d.player.UnityPlayer), which is not rebuilt here: a plain
 * dark view that the home screen hosts, pauses, resumes and quits; it keeps the last message each Unity
 * object's method took and acts on none but the screen capture, which Unity writes as capture.jpg to its
 * data folder (the app's external files folder): here a blank dark picture the size of the player.
 */
public class UnityPlayer extends FrameLayout {

    private static UnityPlayer current;
    /** The last message each object's method took ("object.method" -> message), as the scene keeps it. */
    public static final Map<String, String> messages = Collections.synchronizedMap(new HashMap<>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        current = this;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.put(gameObject + "." + method, message);
        if ("MakeScreenCapture".equals(method) && current != null) {
            current.writeCapture();
        }
    }

    private void writeCapture() {
        File capture = new File(getContext().getExternalFilesDir(null), "capture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(capture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pause, resume and quit do nothing in this stub; Unity's player pauses and resumes its engine
     * through them, and quit shuts the engine down.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
