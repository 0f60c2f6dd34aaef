/*
 * Fetches Qiniu upload tokens through ServerRequest and uploads a video and its thumbnail to
 * Qiniu, mapping each upload's progress onto one shared percentage scale. The video reports 10 to
 * 70 and the thumbnail 70 to 90, so the bar rises steadily when the video upload comes before the
 * thumbnail. Both upload methods read the same cancelled flag through their cancellation signals.
 * Each upload reports the stored key to UploadListener, or a failure to UploadProgressListener.
 */
package com.albeno.ar.server;

import android.text.TextUtils;

import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuFileUploader {
     private ServerRequest serverRequest;

     public QiniuFileUploader(ServerRequest serverRequest){
         this.serverRequest = serverRequest;
     }

    /**
     * Returns the "token" field of a 200 response with a non-empty body. A different status, an
     * empty body, a missing field, an IOException or a JSONException all yield null, so callers
     * must null-check the result.
     */
    public String getQiNiuUploadToken(String saveKey) {
        String token = null;
        try {

            ISARHttpResponseInfo httpResponse = serverRequest.getQiNiuUploadToken(saveKey);
            if (httpResponse.getHttpRespCode() == 200 && !TextUtils.isEmpty(httpResponse.getRespStr())){
                JSONObject jsonObj = new JSONObject(httpResponse.getRespStr());
                if (jsonObj.has("token")) {
                    token = jsonObj.getString("token");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Shared by every upload started from this instance. Each UpCancellationSignal polls it, so a
     * true value stops both the video and the thumbnail upload.
     */
    private boolean cancelled;

    public void doUploadVideo2QiNiu(String videoPath, String videoKey, final UploadListener listener, final UploadProgressListener progressListener){
        UpCompletionHandler videoHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Success is judged by a "key" field in the response JSON, not by the key argument
                // or info. A null response, or one without "key", reports failure instead.
                if (response != null && response.has("key")) {
                    try {
                        String videoKey = response.getString("key");
                        if (listener != null) {
                            listener.onGetVideoKeySuccess(videoKey);
                        }
                    } catch (JSONException e) {
                        progressListener.onUploadFailed();
                        e.printStackTrace();
                    }
                } else {
                    progressListener.onUploadFailed();
                }
            }
        };

        UpProgressHandler videoProgress = new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                    // Maps the fraction v from 0..1 onto 10..70. For example, v=0.5 gives 10 + 30
                    // = 40. The int cast truncates, so v=0.333 gives 10 + 19 = 29.
                    progressListener.onProgress(10 + (int) (v * 60));
            }
        };

        UploadOptions videoOptions = new UploadOptions(null, null, false, videoProgress, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });
        // ServerRequest performs the actual transfer. The handlers above run when it reports
        // progress and completion.
        serverRequest.doUploadVideo2QiNiu(videoPath, videoKey, videoHandler, videoOptions);
    }

    public void doUploadThumb2QiNiu(String thumbPath, String thumbKey, final UploadListener listener, final UploadProgressListener progressListener){
        UpCompletionHandler imageHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Uses the same success rule as the video handler, but passes the key to
                // onGetThumbKeySuccess.
                if (response != null && response.has("key")) {
                    try {
                        String imageKey = response.getString("key");
                        if (listener != null) {
                            listener.onGetThumbKeySuccess(imageKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressListener.onUploadFailed();
                    }
                } else {
                    progressListener.onUploadFailed();
                }
            }
        };

        UpProgressHandler imageProgress = new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                    // Maps v onto 70..90, continuing from where the video range ends. For example,
                    // v=0.5 gives 70 + 10 = 80 and v=1 gives 90.
                    progressListener.onProgress(70 + (int)(v * 20));
            }
        };

        UploadOptions imageOptions = new UploadOptions(null, null, false, imageProgress, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Reads the same cancelled field as the video signal, so a single flag governs
                // both uploads.
                return cancelled;
            }
        });

        serverRequest.doUploadThumb2QiNiu(thumbPath, thumbKey, imageHandler, imageOptions);
    }


}
