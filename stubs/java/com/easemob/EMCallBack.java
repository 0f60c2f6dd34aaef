// Stand-in for the EaseMob chat SDK 2.x (com.easemob.*), which no registry serves: only the members the app calls.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
