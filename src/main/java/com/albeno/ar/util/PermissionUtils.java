/*
 * Wraps the Android runtime permission flow for one activity at a time, keyed by small integer
 * codes. A single permission is requested through requestPermission: the code indexes PERMISSIONS,
 * and the call either reports the result right away or asks the system, sometimes after a
 * rationale dialog. The system's answer comes back in the activity's onRequestPermissionsResult,
 * which must be forwarded to requestPermissionsResult; that method calls the same PermissionGrant
 * with the same code. Several permissions at once go through requestMultiPermissions, which sorts
 * them with getNoGrantedPermission and always uses CODE_MULTI_PERMISSION. The only state shared
 * between calls is the static constants; the dialog and settings helpers can be called on their
 * own.
 */
package com.albeno.ar.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.albeno.ar.widget.ISARNewDialog;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class PermissionUtils{

    private static final String TAG = "PermissionUtils";

    /**
     * request permission code, index into PERMISSIONS
     * if add a new permission here, must handle at requestPermissionsResult() and
     * requestPermission()
     */
    public static final int CODE_RECORD_AUDIO = 0;          //录音
    /**
     * Each CODE_ value has to equal the position of its permission in PERMISSIONS, so CODE_CAMERA
     * = 1 selects PERMISSIONS[1], the camera permission.
     */
    public static final int CODE_CAMERA = 1;                //相机
    public static final int CODE_ACCESS_FINE_LOCATION = 2;  //定位
    public static final int CODE_ACCESS_COARSE_LOCATION = 3;//大概位置
    public static final int CODE_GET_ACCOUNTS = 4;          //获取账户信息
    public static final int CODE_CALL_PHONE = 5;          //打电话
    public static final int CODE_READ_PHONE_STATE = 6;    //通话状态
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;//读存储
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;//写存储
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    //权限无法获取时对话框提示:
    public interface DialogClickListener {
        /**
         * showMissingPermissionDialog calls these after it has already dismissed its dialog, so an
         * implementation does not need to close it.
         */
        void onClickNegative();
        void onClickPositive();
    }

    /**
     * onPermissionGranted may run synchronously inside requestPermission or
     * requestMultiPermissions, or later from requestPermissionsResult. The code passed in is
     * either a CODE_ constant or CODE_MULTI_PERMISSION.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }

    /**
     * requestPermission and requestPermissionsResult use the request code as an index here and
     * check it against the length (9), so a new entry needs a matching constant with the next
     * index. CODE_MULTI_PERMISSION (100) lies outside that range and can never be mistaken for a
     * single code.
     */
    private static final String[] PERMISSIONS = {
        PermissionUtils.PERMISSION_RECORD_AUDIO,
        PermissionUtils.PERMISSION_CAMERA,
        PermissionUtils.PERMISSION_ACCESS_FINE_LOCATION,
        PermissionUtils.PERMISSION_ACCESS_COARSE_LOCATION,
        PermissionUtils.PERMISSION_GET_ACCOUNTS,
        PermissionUtils.PERMISSION_CALL_PHONE,
        PermissionUtils.PERMISSION_PHONE_STATE,
        PermissionUtils.PERMISSION_READ_EXTERNAL_STORAGE,
        PermissionUtils.PERMISSION_WRITE_EXTERNAL_STORAGE
    };



    /**
     * request code used when requesting several permissions at once
     */
    public final static int CODE_MULTI_PERMISSION = 100;


    /**
     * Requests a single permission.
     *
     * @param activity           current activity
     * @param requestCode        one of the CODE_ constants
     * @param permissionsGrant   after get permission or denied
     */
    public static void requestPermission(final Activity activity, final int requestCode, PermissionGrant permissionsGrant) {
        // A null activity returns at once and no callback is made.
        if (activity == null) {
            return;
        }
        EyegicLog.d("permission_util", "requestPermission requestCode:" + requestCode);
        // Codes outside 0..PERMISSIONS.length-1 are dropped with only a log line and no callback,
        // including 9 or CODE_MULTI_PERMISSION (100).
        if (!(requestCode >= 0 && requestCode < PERMISSIONS.length)) {
            EyegicLog.d("permission_util", "requestPermission illegal requestCode:" + requestCode);
            return;
        }

        final String requestPermission = PERMISSIONS[requestCode];

        //below android 6.0 permissions are granted at install time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the permission is treated as granted without any check.
            permissionsGrant.onPermissionGranted(requestCode);
            return;
        }

        int checkPermission;
        try {
            checkPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
        } catch (RuntimeException e) {
            // If the check throws, the user sees a toast and the caller gets neither callback.
            Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
            EyegicLog.d("permission_util", "RuntimeException:" + e.getMessage());
            return;
        }

        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            EyegicLog.d("permission_util", "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");

            try {
                // This is true when the user has denied the permission before without choosing
                // never to be asked again. In that case a dialog comes first, and the system
                // request is only made if the positive button is tapped. Otherwise the request
                // goes straight to the system, which covers both a first request and a permanent
                // denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission)) {
                    EyegicLog.d("permission_util", "requestPermission shouldShowRequestPermissionRationale");
                    //show dialog and request again
                    showRationaleAndRequest(activity, requestCode, requestPermission);

                } else {
                    EyegicLog.d("permission_util", "requestCameraPermission else");
                    // The answer arrives later in the activity's onRequestPermissionsResult with
                    // this requestCode, and it only reaches permissionsGrant once it is forwarded
                    // to requestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, requestCode);
                }
            } catch (RuntimeException e) {
                // A failure while asking is only logged; no callback follows.
                EyegicLog.d("permission_util", "RuntimeException:" + e.getMessage());
                return;
            }

        } else {
            EyegicLog.d("permission_util", "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            // The permission is already held, so the callback runs synchronously and no system
            // dialog is shown.
            permissionsGrant.onPermissionGranted(requestCode);
        }
    }


    /**
     * handle multi permissions request result
     *
     * @param activity           current activity
     * @param permissions       request list
     * @param grantResults       result list
     * @param mPermissionGrant   callback interface
     */
    private static void handleMultiPermissionsResult(final Activity activity, @NonNull String[] permissions,
                                           @NonNull int[] grantResults, PermissionGrant mPermissionGrant) {
        if (activity == null) {
            return;
        }
        EyegicLog.d("permission_util",  "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<>();

        // Initial
        List<String> deniedPermissionList = new ArrayList<>();

        // Fill with actual results from user
        for (int i = 0; i < permissions.length; i++) {
            EyegicLog.d("permission_util",  "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            // A permission counts as denied for any result other than PERMISSION_GRANTED.
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permissions[i]);
            }
        }

        // Success needs at least one result and no denials. An empty grantResults array (an
        // interrupted request) therefore reports denied. For example, {GRANTED, DENIED} puts one
        // entry in the denied list and leads to onPermissionDenied(100).
        if(grantResults.length > 0 && deniedPermissionList.size() == 0) {
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            mPermissionGrant.onPermissionDenied(CODE_MULTI_PERMISSION);
        }

    }

    //多权限同时申请
    public static void requestMultiPermissions(final Activity activity, String[] requestPermission, PermissionGrant mPermissionGrant) {

        // The two lists split the missing permissions. The first holds those needing no rationale
        // (never asked, or permanently denied); the second holds those the user has denied once.
        // If either list is null because a check threw, the method returns without a callback.
        final List<String> permissionsList = getNoGrantedPermission(activity, requestPermission, false);
        final List<String> shouldRationalePermissionsList =
                getNoGrantedPermission(activity, requestPermission, true);

        if (permissionsList == null || shouldRationalePermissionsList == null) {
            return;
        }

        //below android 6.0 permissions are granted at install time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the callback runs immediately, even though both lists have already been
            // built.
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }

        EyegicLog.d("permission_util",  "requestMultiPermissions permissionsList:"
                + permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());

        // Only the first list is sent to the system, and rationale permissions wait for a later
        // call. For example, with camera never asked and audio denied once, only camera is
        // requested, and the answer returns under CODE_MULTI_PERMISSION.
        if(permissionsList.size() > 0) {
            // Android 6.0 request permission
            try {
            ActivityCompat.requestPermissions(activity,
                   permissionsList.toArray(new String[permissionsList.size()]),
                   CODE_MULTI_PERMISSION);
            }catch (Exception e){
                // An exception here is only printed, and the caller gets no callback.
                e.printStackTrace();
            }
        }else {
            // This branch is reached only when every missing permission needs a rationale. Those
            // are requested only if the user taps the positive button; cancelling leaves the
            // caller without a callback.
            if(shouldRationalePermissionsList.size() > 0){
                //show dialog and request again
                showMessageDialog(activity, "should open those necessary permissions",
                        new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  ActivityCompat.requestPermissions(activity,
                                          shouldRationalePermissionsList
                                          .toArray(new String[shouldRationalePermissionsList.size()]),
                                          CODE_MULTI_PERMISSION);
                              }
                          });

            }else{
                // Both lists are empty, so every permission is already held and success is
                // reported synchronously.
                mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }

        }

    }

    /**
     * The positive button re-requests using the original requestCode, so the result is routed by
     * requestPermissionsResult to the same PERMISSIONS index.
     */
    private static void showRationaleAndRequest(final Activity activity, final int requestCode, final String permission) {
        String errorMg = "Rationale: ";
        errorMg += "no this permission!";

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                EyegicLog.d("permission_util",  "showMessageOKCancel requestPermissions:" + permission);
            }
        };

        showMessageDialog(activity, errorMg, listener);
    }

    private static void showMessageDialog(Activity activity,  String message, DialogInterface.OnClickListener listener) {
        // The negative button has a null listener, so it only closes the dialog; the positive
        // button runs the caller's listener.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.view_set_title, listener)
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    //统一展示权限处理，得到用户选择
    public static void showMissingPermissionDialog(Activity activity, String title,String content, String okButtonTitle,
                                                   String cancelButtonTitle, final DialogClickListener listener) {
        // The layout supplies the title, content and two clickable text views; only the title,
        // content and OK label are filled in here.
        final View contentView= View.inflate(activity, R.layout.dlg_clear_cache_alert, null);
        ((TextView) contentView.findViewById(R.id.tv_dlg_note_title)).setText(title);	//标题
        ((TextView) contentView.findViewById(R.id.tv_dlg_note_content)).setText(content);  // 内容

        final TextView okView = ((TextView) contentView.findViewById(R.id.tv_dlg_clear_cache_ok));
        final TextView cencelView = ((TextView) contentView.findViewById(R.id.tv_dlg_clear_cache_cancel));
        okView.setText(okButtonTitle);

        final ISARNewDialog dialog = new ISARNewDialog(activity, 0, 0, contentView, R.style.style_alert_dialog);

        // The window is sized after show(): its width comes from the common_dialog_widge dimension
        // and its height wraps the content.
        dialog.show();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int width = (int) activity.getResources().getDimension(R.dimen.common_dialog_widge);
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);//设置对话框的宽高属性

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed on either click, and then the click is dispatched by
                // view id. The listener must therefore be non-null.
                dialog.dismiss();
                if(v.getId() == R.id.tv_dlg_clear_cache_ok){
                    listener.onClickPositive();

                }else if(v.getId() == R.id.tv_dlg_clear_cache_cancel){
                    listener.onClickNegative();
                }
            }
        };

        okView.setOnClickListener(clickListener);
        cencelView.setOnClickListener(clickListener);

    }

    //打开应用详情设置页
    public static void startAppSettings(Activity activity) {
        // Opens the system details screen for this app using a "package:" URI built from the
        // package name. This lets the user grant permissions that can no longer be requested from
        // the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        EyegicLog.d("permission_util", "getPackageName(): "+activity.getPackageName());
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * A callback of requestPermissions method in Activity or Fragment
     * can call this method to dispatch result callback.
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @param mPermissionGrant
     */
    public static void requestPermissionsResult(final Activity activity, final int requestCode,
                                          @NonNull final String[] permissions, @NonNull final int[] grantResults,
                                          PermissionGrant mPermissionGrant) {
        if (activity == null) {
            return;
        }
        EyegicLog.d("permission_util", " requestPermissionsResult requestCode:" + requestCode);

        // The multi code is checked before the range check, because 100 would otherwise be
        // rejected as illegal.
        if(requestCode == CODE_MULTI_PERMISSION){
            handleMultiPermissionsResult(activity, permissions, grantResults, mPermissionGrant);
            return;
        }

        if (!(requestCode >= 0 && requestCode < PERMISSIONS.length)) {
            EyegicLog.d("permission_util",  " requestPermissionsResult illegal requestCode:" + requestCode);
            // An out-of-range code shows a toast and returns without calling mPermissionGrant.
            Toast.makeText(activity, "illegal requestCode:" + requestCode, Toast.LENGTH_SHORT).show();
            return;
        }

        EyegicLog.d("permission_util",  "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString()
                + ",grantResults:" + grantResults.toString()
                + ",length:" + grantResults.length);

        // Success requires exactly one result and that it is granted. Any other shape, including
        // an empty array from an interrupted request, is reported as denied.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EyegicLog.d("permission_util", "onRequestPermissionsResult PERMISSION_GRANTED");
            mPermissionGrant.onPermissionGranted(requestCode);
        } else {
            EyegicLog.d("permission_util", "onRequestPermissionsResult PERMISSION NOT GRANTED");
            mPermissionGrant.onPermissionDenied(requestCode);
        }
    }

    /**
     * Returns only the permissions that are not yet granted. Passing true keeps those that need a
     * rationale, and false keeps the rest. For example, with camera granted, audio denied once and
     * location never asked, true gives [audio] and false gives [location]. A null return means a
     * permission check threw.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, String[] permissions, boolean isShouldRationale) {
        int i = 0;
        ArrayList<String> permissionsList = new ArrayList<>();
        for (i = 0; i < permissions.length; i++) {
            String requestPermission = permissions[i];
            int checkPermission;
            try {
                checkPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, "please open those permission", Toast.LENGTH_SHORT).show();
                EyegicLog.d("permission_util", "RuntimeException:" + e.getMessage());
                // The null return tells requestMultiPermissions to stop without calling back.
                return null;
            }

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                EyegicLog.d("permission_util",  "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + requestPermission);

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission)) {
                    EyegicLog.d("permission_util", "shouldShowRequestPermissionRationale if");
                    if (isShouldRationale) {
                        permissionsList.add(requestPermission);
                    }
                } else {
                    if (!isShouldRationale) {
                        permissionsList.add(requestPermission);
                    }
                    EyegicLog.d("permission_util", "shouldShowRequestPermissionRationale else");
                }
            }
        }

        return permissionsList;
    }

}
