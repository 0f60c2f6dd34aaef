/*
 * Offers static helpers that use the system services: a foreground check, a status toast, copying
 * to the clipboard, opening links, and a restart that starts KillSelfService before killing the
 * process.
 */
package com.albeno.ar.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.albeno.ar.IdseeARApplication;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;

import java.util.List;

public class SystemUtils {

	
	/**
	 * 应用是否处于后台
	 * @param context
	 * @return
	 */
	public static boolean isBackground(Context context) {
		// Finds the first running process named after this package. It returns true only if that
		// process's importance is IMPORTANCE_BACKGROUND, and false if no process matches.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * 显示成功收录图片信息
	 */
	public static void showStatusToast(final Context context, final int drawable, final int statusStringId) {
		// The toast view is inflated with the application instance, but its drawable and strings
		// come from the passed context.
		final View contentView = View.inflate(IdseeARApplication.getInstance(),
				R.layout.toast_status, null);
		TextView statusTv = (TextView) contentView.findViewById(R.id.tv_dlg_staus);
		statusTv.setText(statusStringId);
		Drawable statuDraw = context.getResources().getDrawable(drawable);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size; the drawable then sits above the text.
		statuDraw.setBounds( 0, 0, statuDraw.getMinimumWidth(),statuDraw.getMinimumHeight());
		statusTv.setCompoundDrawables(null, statuDraw, null, null);
		ISARTipsUtil.showShortToastAboveView(context, context.getResources()
				.getString(R.string.dlg_ar_collect_success), contentView, R.drawable.icon_success);
	}
	

	
	/**
	  * 复制文本至剪切板
	  *
	  * @param id
	  */
	public static void copy(String id) {
		// The text is trimmed before copying, and the application instance is used so no activity
		// is needed.
		ClipboardManager cmb = (ClipboardManager) IdseeARApplication.getInstance(). getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(id.trim());
	}
	
	
	/**
	 * 打开一个链接
	 * @param context
	 * @param url
	 */
	public static void openLink(Context context,String url){
		Uri uri = Uri.parse(url);   
		context.startActivity(new Intent(Intent.ACTION_VIEW,uri));
	}
			
	public static void restartAPP(Context context){
		// Uses a default delay of 2000 milliseconds.
		restartAPP(context,2000);
	}
	
    /***
     * 重启整个APP
     * @param context
     * @param Delayed 延迟多少毫秒
     */
    public static void restartAPP(Context context,long Delayed){

        /**开启一个新的服务，用来重启本APP*/
        Intent intent1 = new Intent(context,KillSelfService.class);
        // The package name and delay travel to KillSelfService as the "PackageName" and "Delayed"
        // extras.
        intent1.putExtra("PackageName",context.getPackageName());
        intent1.putExtra("Delayed",Delayed);
        // The service is started before the process is killed; the kill ends this process at once,
        // so nothing after it runs.
        context.startService(intent1);

        /**杀死整个进程**/
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    
}
