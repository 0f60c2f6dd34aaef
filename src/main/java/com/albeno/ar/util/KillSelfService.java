/*
 * Started service that waits for the Delayed extra, or 2000 ms when it is absent. It then gets the
 * launch intent for the PackageName extra from the package manager, starts it in a new task and
 * stops itself.
 */
package com.albeno.ar.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 重启 APP：在独立进程中等待 Delayed 毫秒后重新打开 PackageName 的启动界面，然后结束自己。
 */
public class KillSelfService extends Service {

    private final Handler handler = new Handler();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launch = getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("PackageName"));
                // NEW_TASK is needed because a Service context has no task to start an activity
                // in.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
                stopSelf();
            }
        }, intent.getLongExtra("Delayed", 2000));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
