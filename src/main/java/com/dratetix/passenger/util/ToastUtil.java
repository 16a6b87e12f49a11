/*
 * Shows toasts built on the application context rather than the given one; a null context, or null
 * or empty text, makes the call do nothing.
 */
package com.dratetix.passenger.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class ToastUtil {

    /**
     * Uses the short duration.
     */
    public static void showToast(Context context, String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content, int duration) {
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), content, duration).show();
    }

    /**
     * Only the context is checked here; the resource id goes to Toast as given.
     */
    public static void showToast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }
}
