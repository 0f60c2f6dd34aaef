/*
 * Callback that reports upload progress as an int, then success with its results, or failure.
 */
package com.albeno.ar.server;

import java.util.List;

public interface UploadProgressListener {

    void onProgress(int value);

    void onUploadSuccess(String VideoMd5,String AugeDcaMd5,String ThumbnailUrl,List<String> MarkNameList);

    void onUploadFailed();
}
