/*
 * Alternates between advancing the paused main looper by 100 ms and sleeping in real time, so that
 * work from worker threads and the main-thread callbacks it posts can both run.
 */
package com.albeno.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** Lets the paused main looper and the app's worker threads (HTTP, the thread pool) run together. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs the main looper for ms of its time in 100 ms steps, giving the workers workerMs of real time a step. */
    public static void settle(int ms, int workerMs) throws InterruptedException {
        // ms is rounded up to whole steps: settle(250, 5) runs three steps, which is 300 ms of
        // looper time, and an ms of 0 or less runs no step.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(workerMs);
        }
    }
}
