/*
 * Callback that receives the video key and the thumbnail key as each one is obtained.
 */
package com.albeno.ar.server;

public interface UploadListener {

    void onGetVideoKeySuccess(String videoKey);
    void onGetThumbKeySuccess(String thumbKey);
}
