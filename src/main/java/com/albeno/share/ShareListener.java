/*
 * Receives the outcome of a share: done, cancelled by the user, or failed.
 */
package com.albeno.share;

public interface ShareListener {
    void onComplete();

    void onCancel();

    void onError(ShareError error);
}
