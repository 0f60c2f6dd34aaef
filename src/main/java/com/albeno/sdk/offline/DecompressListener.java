/*
 * Callback for a decompression starting, completing successfully, or failing.
 */
package com.albeno.sdk.offline;

public interface DecompressListener {

    void onStart();

    void onComplete();

    void onFailed();
}
