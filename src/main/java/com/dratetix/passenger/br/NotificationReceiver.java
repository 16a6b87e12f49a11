/*
 * Broadcast receiver that redirects the incoming intent to SplashActivity and starts it in a new
 * task, but only when the app's own process is not in the foreground; otherwise it does nothing.
 */
package com.dratetix.passenger.br;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.common.SplashActivity;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NotificationReceiver.isForegroundRunning()){
            // Only the target component changes, so the broadcast's action and extras reach
            // SplashActivity.
            intent.setClass(context, SplashActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs this
            // flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isForegroundRunning(){
        ActivityManager activityManager = (ActivityManager) TFApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // A null process list is treated the same as "not in the foreground".
        if (procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo app : procInfos) {
                // Matches only the process whose name equals the package name, so secondary
                // processes with other names never count.
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && TFApplication.getContext().getPackageName().equals(app.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
