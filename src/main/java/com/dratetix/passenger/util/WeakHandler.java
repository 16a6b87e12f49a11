package com.dratetix.passenger.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread for posting work from other threads (no callback of its own, so
 * it holds no screen).
 */
public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public WeakHandler() {
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
