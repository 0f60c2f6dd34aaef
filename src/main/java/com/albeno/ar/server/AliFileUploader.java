/*
 * Uploads a local file to an OSS bucket asynchronously through the Alibaba OSS Android SDK. The
 * constructor builds an OSS client that signs each request on the device with HMAC-SHA1 using the
 * stored key pair. asyncPutObjectFromLocalFile then sends one put request with MD5 metadata. It
 * forwards progress, success and failure to the caller's ProgressCallback and returns a
 * TaskCancelHandler that wraps the SDK task. The nested interfaces define that callback contract
 * and the cancel handle.
 */
package com.albeno.ar.server;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.HmacSHA1Signature;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.IOException;

public class AliFileUploader {
    private final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET" ;
    private final String endpoint = "oss-cn-beijing.aliyuncs.com";
    private final String bucketName = "yixunfiles";

    private OSS ossClient;

    /**
     * Returns the result of BinaryUtil.calculateMd5Str for str. If that throws IOException, the
     * trace is printed and str itself comes back unchanged, so the return value alone cannot tell
     * a digest from a failed call.
     */
    public static String aliFileSign(String str) {
        try {
            return BinaryUtil.calculateMd5Str(str);
        } catch (IOException e) {
           e.printStackTrace();
        }
        return str;
    }

    /**
     * Builds an Authorization value of the form "OSS <id>:<signature>", where the signature is the
     * HMAC-SHA1 of body under secret with surrounding whitespace trimmed. Any signing error
     * becomes an IllegalStateException, so a failure surfaces when the request is signed rather
     * than producing a partial header.
     */
    private static String buildOssAuthorization(String id, String secret, String body) {
        String signature = null;
        try {
            signature = new HmacSHA1Signature().computeSignature(secret, body).trim();
        } catch (Exception e) {
            throw new IllegalStateException("Compute signature failed!", e);
        }
        return "OSS " + id + ":" + signature;
    }

    public AliFileUploader(Context context){
        // The SDK calls signContent with the string to sign for each request, so signing happens
        // locally with the key fields above.
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return buildOssAuthorization(accessKeyId, accessKeySecret, content);
            }
        };

        // 注意：该配置未传给OSSClient
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // Turns off SDK logging for the whole process, not only for this client.
        OSSLog.disableLog();
        this.ossClient = new OSSClient(context,endpoint, credentialProvider);
    }

    /*
     *  异步上传本地文件，返回取消上传任务的句柄
     */
    public TaskCancelHandler asyncPutObjectFromLocalFile(String filePath
            ,String videoKey
            , final ProgressCallback<PutObjectRequest, PutObjectResult> callback) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, videoKey, filePath);
        ObjectMetadata metaData = new ObjectMetadata();
        // 文件的MIME类型。
        metaData.setContentType("application/octet-stream");
        // The content type set here replaces the one set just above, so requests go out as
        // video/mpeg4. If the MD5 calculation throws, the error is only printed: the metadata has
        // no Content-MD5 but the upload still goes ahead.
        try {
            metaData.setContentType("video/mpeg4");
            metaData.setContentMD5(BinaryUtil.calculateBase64Md5(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        put.setMetadata(metaData);

        // Progress events pass straight through to the caller, so callback must be non-null
        // because it is called on every event.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                  callback.onProgress(request,currentSize,totalSize);
            }
        });
        // 异步上传，可以设置进度回调
        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                  callback.onSuccess(request,result);
            }

            // The caller's callback runs first. Both exceptions are null-checked because the SDK
            // may supply only one of them.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                callback.onFailure(request,clientExcepion,serviceException);
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    serviceException.printStackTrace();
                }
            }
        });

        // Cancelling does nothing once the task has completed or been cancelled, so calling
        // cancelTask repeatedly or after success has no effect.
        return new TaskCancelHandler() {
            @Override
            public void cancelTask() {
                if(!task.isCompleted() && !task.isCanceled()){
                    task.cancel();
                }
            }
        };

    }

    /**
     * Adds byte-level progress to Callback. currentSize and totalSize come directly from the SDK
     * progress event.
     */
    public interface ProgressCallback<T1, T2> extends Callback<T1, T2> {
        void onProgress(T1 request, long currentSize, long totalSize);
    }

    public interface Callback<T1, T2> {
        void onSuccess(T1 request, T2 result);

        void onFailure(T1 request, ClientException clientExcepion, ServiceException serviceException);
    }

    /**
     * The handle returned by the upload method. Its only shown use is stopping an unfinished task.
     */
    public interface TaskCancelHandler{
         void cancelTask();
    }

}
