/*
 * Shows toasts from any thread by routing every one through runOnMain. Plain text tips share the
 * static sToast and update its text and duration in place. The gravity and custom-view variants
 * build a separate toast each time. clearToast cancels the shared toast, and refreshToast forgets
 * it so the next tip creates a fresh one.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Toast helper. Callers may be on worker threads, so every toast is shown on the main thread.
 * One text toast is kept and reused, so quick successive tips replace each other instead of
 * queueing.
 */
public class ISARTipsUtil {

    /**
     * Created lazily by makeToast on the main thread from the application context; null until the
     * first tip and again after refreshToast.
     */
    private static Toast sToast;

    public static void showShortToast(Context context, int resId) {
        // The string resource is resolved on the calling thread, before the hop to the main
        // thread.
        makeToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    /** A tip at the given gravity (e.g. Gravity.BOTTOM); it gets a toast of its own. */
    public static void showShortToast(final Context context, final String text, final int gravity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancels the shared text toast first so it does not stay on screen beside this
                // one.
                clearToast();
                // The application context keeps this toast, and the static sToast, from holding on
                // to an Activity.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }

    public static void showLongToast(Context context, int resId) {
        makeToast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_LONG);
    }

    public static void makeToast(final Context context, final String text, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    sToast = Toast.makeText(context.getApplicationContext(), text, duration);
                } else {
                    // Because the instance is reused, a tip sent while another is showing replaces
                    // its text instead of waiting its turn.
                    sToast.setText(text);
                    sToast.setDuration(duration);
                }
                sToast.show();
            }
        });
    }

    /**
     * Shows view (already holding text and the drawableRes icon) as a short toast in the middle
     * of the screen, above the current content.
     */
    public static void showShortToastAboveView(final Context context, String text, final View view, int drawableRes) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // This toast is not stored in sToast, so clearToast and later tips do not affect
                // it.
                Toast toast = new Toast(context.getApplicationContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /** Hides the tip on screen. */
    public static void clearToast() {
        if (sToast != null) {
            sToast.cancel();
        }
    }

    /** Drops the kept toast, so the next tip is a new one. */
    public static void refreshToast() {
        // Only drops the reference; a toast already showing stays until its duration ends.
        sToast = null;
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once; from any other thread it is posted and
        // shows after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
