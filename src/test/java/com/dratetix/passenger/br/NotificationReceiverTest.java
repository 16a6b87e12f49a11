/*
 * Checks that the notification broadcast receiver is declared for an explicit intent, starts
 * nothing while the app's process reports foreground importance, and otherwise opens
 * SplashActivity in a new task, which leads on to MainActivity carrying the same extraMap string.
 * appIn fakes the process list that a foreground check would read, and each broadcast is followed
 * by settle() before any started activity is inspected.
 */
package com.dratetix.passenger.br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.activity.common.SplashActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.util.MyPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A notification tapped while the app is in the background opens it with its extras. */
public class NotificationReceiverTest extends AppTestBase {

    /**
     * Replaces the ActivityManager's process list with a single entry for this package, so any
     * lookup of running processes sees only the given importance.
     */
    private static void appIn(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void notificationInTheBackgroundOpensTheAppWithItsExtras() {
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        loggedIn("13900000901");
        Application app = RuntimeEnvironment.getApplication();
        Intent notification = new Intent(app, NotificationReceiver.class).putExtra("extraMap", "{\"OderId\":\"o901\"}");
        // Without a matching declared receiver the broadcast would reach nothing, and the null
        // check below would pass for the wrong reason.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(notification, 0).isEmpty());

        // in the foreground the app is already in view
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(notification);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cached importance puts the process in the background, so the same broadcast should now
        // open the app.
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        app.sendBroadcast(notification);
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Masking isolates the NEW_TASK bit, so any other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity main = follow(start(SplashActivity.class, open));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("{\"OderId\":\"o901\"}", main.getIntent().getStringExtra("extraMap"));
    }
}
