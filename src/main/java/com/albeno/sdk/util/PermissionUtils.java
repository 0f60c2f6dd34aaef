/*
 * Wraps Android runtime-permission requests for an Activity. A single request uses a code from 0
 * to 8 that indexes PERMISSION_NAMES. requestPermission reports a grant at once, shows a rationale
 * dialog first, or asks the system. The Activity must pass its onRequestPermissionsResult
 * arguments to requestPermissionsResult, which maps them back onto the PermissionGrant callback.
 * Multi-permission requests first keep only the missing permissions via getNoGrantedPermission and
 * use CODE_MULTI_PERMISSION. lacksPermission(s) checks state without prompting, and
 * showMissingPermissionDialog sends the user to the app's system settings page.
 */
package com.albeno.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.albeno.ar.widget.ISARNewDialog;
import com.albeno.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    //请求码
    public static final int CODE_MULTI_PERMISSION = 100;
    /**
     * Codes 0 to 8 are array indexes into PERMISSION_NAMES and must follow its order.
     * CODE_MULTI_PERMISSION (100) lies outside that range, so requestPermissionsResult can tell
     * multi results from single ones.
     */
    public static final int CODE_RECORD_AUDIO = 0;
    public static final int CODE_CAMERA = CODE_RECORD_AUDIO + 1;
    public static final int CODE_ACCESS_FINE_LOCATION = CODE_CAMERA + 1;
    public static final int CODE_ACCESS_COARSE_LOCATION = CODE_ACCESS_FINE_LOCATION + 1;
    public static final int CODE_GET_ACCOUNTS = CODE_ACCESS_COARSE_LOCATION + 1;
    public static final int CODE_CALL_PHONE = CODE_GET_ACCOUNTS + 1;
    public static final int CODE_READ_PHONE_STATE = CODE_CALL_PHONE + 1;
    /**
     * Written as the literal 7, which equals CODE_READ_PHONE_STATE + 1 (6 + 1), so the indexes
     * still match the array; reordering PERMISSION_NAMES means updating this by hand.
     */
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = CODE_READ_EXTERNAL_STORAGE + 1;

    //所需的全部权限
    private static final String[] PERMISSION_NAMES = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * These string aliases are for callers of lacksPermissions or requestMultiPermissions; single
     * requests look names up by code instead.
     */
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    //AR相关
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    private static final String TAG = "PermissionUtils";

    /**
     * 动态权限请求结果回调
     */
    public interface PermissionGrant {
        /**
         * requestCode is either a single code from 0 to 8 or CODE_MULTI_PERMISSION.
         */
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    /**
     * 请求权限
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        if (activity == null) {
            return;
        }
        // An out-of-range code returns silently with no callback; for example, 9 is rejected
        // because the array has nine entries (0 to 8).
        if (requestCode < 0 || requestCode >= PERMISSION_NAMES.length) {
            return;
        }
        final String requestPermission = PERMISSION_NAMES[requestCode];

        //Android 6.0之前直接grant
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 the callback runs synchronously, with no check made.
            permissionGrant.onPermissionGranted(requestCode);
            return;
        }

        //Android 6.0开始，动态权限申请
        int checkSelfPermission;
        try {
            // If the check throws a RuntimeException, a toast is shown and the method returns with
            // no callback.
            checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
        } catch (RuntimeException e) {
            Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            try {
                // If the system says a rationale should be shown, the request waits until the user
                // confirms the dialog; otherwise the system prompt opens directly. Either way the
                // outcome arrives later through requestPermissionsResult, not from this method.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission)) {
                    requestAfterRationale(activity, requestCode, requestPermission);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, requestCode);
                }
            } catch (RuntimeException e) {
                // An exception while requesting ends the call with no callback.
                return;
            }
        } else {
            permissionGrant.onPermissionGranted(requestCode);
        }
    }

    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant permissionGrant) {
        // A null result means a permission check threw; getNoGrantedPermission has already shown a
        // toast, and no callback fires.
        List<String> permissionsList = getNoGrantedPermission(activity, permissions, false);
        if (permissionsList == null) {
            return;
        }
        ISARLog.d("ISAR_permission", "sdk permissionsList size = " + permissionsList.size()
                + "; shouldRationalePermissionsList size = ");
        // Below API 23 the group is reported as granted even when the list is not empty.
        if (Build.VERSION.SDK_INT < 23) {
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }
        // An empty list means every permission is already held, so the callback runs at once.
        // Otherwise only the missing ones are requested, and the answer comes later via
        // requestPermissionsResult with code 100.
        if (permissionsList.size() == 0) {//已经有权限了
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else if (permissionsList.size() > 0) {
            try {
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), CODE_MULTI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is all or nothing: results [GRANTED, DENIED] put one entry in notGranted, so
     * onPermissionDenied(100) is called. With zero entries notGranted stays empty and
     * onPermissionGranted(100) is called. The loop reads grantResults at every index of
     * requestPermission.
     */
    private static void handleMultiPermissionResult(Activity activity, String[] requestPermission, int[] grantResults, PermissionGrant permissionGrant) {
        if (activity == null || requestPermission == null || grantResults == null) {
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        ArrayList<String> notGranted = new ArrayList<>();
        for (int i = 0; i < requestPermission.length; i++) {
            perms.put(requestPermission[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(requestPermission[i]);
            }
        }
        if (notGranted.size() == 0) {
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            permissionGrant.onPermissionDenied(CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode  是请求权限时传入的请求码,用于区别哪一次请求的
     * @param permissions  是请求的权限名称数组
     * @param grantResults 是相应权限的授权结果,是一个int数组,
     *                     其中的结果只有两种(PackageManager.PERMISSION_GRANTED 或 PackageManager.PERMISSION_DENIED)
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant permissionGrant) {
        if (activity == null || permissions == null || grantResults == null) {
            return;
        }
        // This check must come before the range check, because 100 falls outside 0 to 8 and would
        // otherwise be rejected as illegal.
        if (requestCode == CODE_MULTI_PERMISSION) {
            handleMultiPermissionResult(activity, permissions, grantResults, permissionGrant);
            return;
        }
        if (requestCode < 0 || requestCode >= PERMISSION_NAMES.length) {
            Toast.makeText(activity, "illegal requestCode:" + requestCode, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a one-element array holding GRANTED counts as granted; an empty array or any other
        // length is reported as denied.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //用户同意授权
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            //用户拒绝授权
            permissionGrant.onPermissionDenied(requestCode);
        }
    }

    private static void requestAfterRationale(final Activity activity, final int requestCode, final String permission) {
        String tip = "Rationale: ";
        tip += "no this permission!";
        // The positive button repeats the same single request with the same code. Cancel only
        // dismisses the dialog, so the PermissionGrant gets no callback in that case.
        showAlertDialog(activity, tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        });
    }

    private static void showAlertDialog(Activity activity, String msg, DialogInterface.OnClickListener onPositiveButtonClickListener) {
        // The negative button has a null listener, so tapping it just closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.permission_set_title, onPositiveButtonClickListener)
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    /**
     * Returns the permissions not yet granted, in input order; a missing permission listed twice
     * appears twice. If any check throws, one toast is shown and null is returned instead of a
     * partial list.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, String[] requestPermissions, boolean isShouldRationale) {
        ArrayList<String> permissions = new ArrayList<>();
        for (int i = 0; i < requestPermissions.length; i++) {
            String requestPermission = requestPermissions[i];
            int checkSelfPermission = PackageManager.PERMISSION_GRANTED;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, "please open those permission", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requestPermission);
            }
        }
        return permissions;
    }


    /**
     * des is placed in the title view and title in the content view. Both buttons share one
     * listener that tells them apart by view id.
     */
    public static void showMissingPermissionDialog(final Activity act, String des, String title) {
        View content_view = View.inflate(act, R.layout.dlg_permission_alert, null);
        TextView tv_title = (TextView) content_view.findViewById(R.id.tv_dlg_note_title);
        tv_title.setText(des);
        TextView tv_content = (TextView) content_view.findViewById(R.id.tv_dlg_note_content);
        tv_content.setText(title);
        TextView tv_ok = (TextView) content_view.findViewById(R.id.tv_dlg_clear_cache_ok);
        TextView tv_cancel = (TextView) content_view.findViewById(R.id.tv_dlg_clear_cache_cancel);
        tv_ok.setText(R.string.permission_set_title);

        final ISARNewDialog dlg_reply_warn = new ISARNewDialog(act, 0, 0, content_view, R.style.style_alert_dialog);
        dlg_reply_warn.show();

        // After show(), the window width is set from a dimension resource and the height wraps the
        // content; the changed params are then applied back with setAttributes.
        WindowManager.LayoutParams lp = dlg_reply_warn.getWindow().getAttributes();
        lp.width = (int) act.getResources().getDimension(R.dimen.common_dialog_widge);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg_reply_warn.getWindow().setAttributes(lp);

        View.OnClickListener on_warn_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog first; only OK goes on to open the settings
                // screen.
                dlg_reply_warn.dismiss();
                if (v.getId() == R.id.tv_dlg_clear_cache_ok) {
                    // 应用信息界面
                    openAppSettings(act);
                } else if (v.getId() == R.id.tv_dlg_clear_cache_cancel) {
                    dlg_reply_warn.dismiss();
                }
            }
        };
        tv_ok.setOnClickListener(on_warn_click);
        tv_cancel.setOnClickListener(on_warn_click);
    }

    /**
     * 启动应用的设置
     */
    private static void openAppSettings(Activity activity) {
        // Opens the system app-details screen for this package through a "package:" URI, where the
        // user can grant permissions by hand.
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        appSettingsIntent.setData(uri);
        activity.startActivity(appSettingsIntent);
    }


    /**
     * 判断权限集合
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Returns true as soon as any one permission is missing; an empty argument list returns
        // false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    public static boolean lacksPermission(Context context, String permission) {
        boolean isLack = false;
        // On API 23 and above, an app targeting 23 or higher counts as lacking only when
        // ContextCompat reports DENIED. An older target uses PermissionChecker, where any result
        // other than GRANTED counts as lacking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                    isLack = ContextCompat.checkSelfPermission(context, permission) ==
                            PackageManager.PERMISSION_DENIED;
                } else {
                    isLack = PermissionChecker.checkSelfPermission(context, permission) !=
                            PermissionChecker.PERMISSION_GRANTED;
                }
            } catch (Exception e) {
                // An exception leaves isLack false, so the permission is reported as not lacking.
                e.printStackTrace();
            }

        } else {

            // Below API 23 only CAMERA is probed; any other permission returns false.
            switch (permission) {
                case Manifest.permission.CAMERA:
                    isLack = !isCameraAvailable();
                    break;
            }
        }
        return isLack;
    }

    /**
     * Android 6.0 以下通过尝试打开相机来判断是否有相机权限
     */
    private static boolean isCameraAvailable() {
        // Camera access is probed by opening the camera and reading, then writing back its
        // parameters. Any exception, including the NullPointerException when Camera.open() returns
        // null on a device without a back camera, makes the result false. The camera is always
        // released when opened, and a release failure is printed without changing the result.
        Camera camera = null;
        boolean isPermission = true;
        try {
            camera = Camera.open();
            // setParameters 是针对魅族MX5。MX5通过Camera.open()拿到的Camera对象不为null
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            isPermission = false;
        }
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isPermission;
            }
        }
        return isPermission;
    }


    /**
     * 获取targetSdkVersion
     */
    private static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package is not found; 0 is below M, so lacksPermission then takes the
        // PermissionChecker branch.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

}
