/*
 * Answers whether the app is missing runtime permissions. It picks one of two support-library
 * checks depending on the app's target SDK and treats every check as satisfied below API 23.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionsChecker {

    /**
     * Holds the application context rather than the passed context, so the checker does not keep
     * an activity reference.
     */
    private final Context appContext;

    public PermissionsChecker(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                // Returns on the first missing permission; an empty argument list gives false.
                return true;
            }
        }
        return false;
    }

    public boolean lacksPermission(String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try{
                if(getTargetSdkVersion(appContext) >= Build.VERSION_CODES.M){
                    // For apps targeting API 23 or higher, only an explicit PERMISSION_DENIED
                    // counts as missing.
                    result = (ContextCompat.checkSelfPermission(appContext,permission)==PackageManager.PERMISSION_DENIED);
                }else{
                    // For older targets, PermissionChecker can also report a denial through app
                    // ops, so anything other than granted counts as missing.
                    result = (PermissionChecker.checkSelfPermission(appContext,permission)!=PermissionChecker.PERMISSION_GRANTED);
                }
            }catch (Exception e){
                // An exception leaves result false, so the permission is reported as present.
                e.printStackTrace();
            }
        }
        return result;
    }

    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 0 if the package lookup fails, which sends lacksPermission down the older-target
        // branch.
        return targetSdkVersion;
    }
}
