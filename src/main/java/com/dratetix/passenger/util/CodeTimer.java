/*
 * Countdown of 60 s that reports through a Handler once per second: IN_RUNNING carries the whole
 * seconds left as a string, and END_RUNNING carries the resend-code prompt text.
 */
package com.dratetix.passenger.util;

import android.os.CountDownTimer;
import android.os.Handler;

public class CodeTimer extends CountDownTimer {
    private Handler mHandler;
    public static int END_RUNNING = 1002;
    public static final int IN_RUNNING = 1001;

    public CodeTimer(Handler handler) {
        super(60000, 1000);
        this.mHandler = handler;
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.obtainMessage(END_RUNNING, "重新发送验证码").sendToTarget();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mHandler != null) {
            // Integer division truncates: 59500 ms left gives "59".
            mHandler.obtainMessage(IN_RUNNING, millisUntilFinished / 1000 + "")
                    .sendToTarget();
        }
    }
}
