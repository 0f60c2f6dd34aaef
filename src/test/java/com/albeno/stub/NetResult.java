/*
 * Collects the outcome of one Netback call: success or error stores it and counts down a latch,
 * and await idles the main looper between short latch waits until one of them arrives.
 */
package com.albeno.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albeno.ar.util.Netback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A Netback that a test waits on: keeps the value or the error of one call. */
public class NetResult<T> extends Netback<T> {

    /**
     * Counts a single answer; a later success or error still overwrites its field but no longer
     * changes the latch.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    public T value;
    public String error;

    @Override
    public void success(T t) {
        value = t;
        done.countDown();
    }

    @Override
    public void error(String msg) {
        error = msg;
        done.countDown();
    }

    public NetResult<T> await() throws InterruptedException {
        // Runs up to 200 rounds of idling plus 25 ms waits, about 5 s of real time at most. The
        // latch's countDown makes value or error written before it visible to the waiting thread.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(25, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer from the local server", done.getCount() == 0);
        return this;
    }
}
