/*
 * Asks once for the four permissions in PERMISSIONS, then always opens HomeActivity and finishes.
 * onCreate starts the request, and the system's answer comes back to onRequestPermissionsResult,
 * which hands it to PermissionUtils with this activity as the PermissionGrant callback. Granted
 * and denied end in the same step, because onPermissionDenied only calls onPermissionGranted.
 */
package com.albeno.ar.permission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.albeno.ar.activity.BaseActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.sdk.util.PermissionUtils;

/**
 * 首次启动时申请存储、相机、录音与定位权限，无论结果如何随后进入首页（缺少的权限由各功能使用时再提示）。
 */
public class PermissionActivity extends BaseActivity implements PermissionUtils.PermissionGrant {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has a non-null savedInstanceState, so it skips this and does not
        // start a second request.
        if (savedInstanceState == null) {
            PermissionUtils.requestMultiPermissions(this, PERMISSIONS, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        onPermissionGranted(requestCode);
    }
}
