package com.dratetix.passenger.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows how long the passenger has been waiting, as "mm:ss" (or "h:mm:ss"), counting up once a
 * second from start() until stop(). It ticks through its own main-thread Handler, because the map
 * may draw it as an info window without ever attaching it; once attached, detaching stops it.
 */
public class WaitingTimeView extends TextView {

    private long startTime;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            showElapsed();
            handler.postDelayed(this, 1000);
        }
    };

    public WaitingTimeView(Context context) {
        super(context);
        setText(format(0));
    }

    public WaitingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(format(0));
    }

    /**
     * Starts counting from zero; a second call restarts the count.
     */
    public void start() {
        handler.removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        running = true;
        showElapsed();
        handler.postDelayed(tick, 1000);
    }

    /**
     * Stops counting and keeps the last shown time.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void showElapsed() {
        setText(format((SystemClock.elapsedRealtime() - startTime) / 1000));
    }

    private static String format(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
