/*
 * Countdown of a given number of seconds that sends the remaining time to a Handler each second as
 * "mm:ss", and an empty string under END_RUNNING when it finishes.
 */
package com.dratetix.passenger.util;

import android.os.CountDownTimer;
import android.os.Handler;

public class OrderTimer extends CountDownTimer {
    private Handler mHandler;
    public static int END_RUNNING = 1002;
    public static final int IN_RUNNING = 1001;

    public OrderTimer(Handler handler, long countDownTime) {
        // countDownTime is in seconds; for example, 90 gives a 90000 ms countdown.
        super(countDownTime * 1000, 1000);
        this.mHandler = handler;
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.obtainMessage(END_RUNNING, "").sendToTarget();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mHandler != null) {

            String minute, second;  // 时间
            String time;
            long l = millisUntilFinished;

            StringBuilder sb_sec;          // 拼接时间
            // 计算时间
            long days = l / (1000 * 60 * 60 * 24);
            long hours = (l - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (l - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (l - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

            // 有小时时折算为总分钟数
            if (hours != 0) {
                // Example: 3723000 ms gives 1 h 2 min 3 s, so minute is 60 + 2 = 62 and the text
                // is "62:03".
                minute = String.format("%02d", hours * 60 + days * 24 * 60 + minutes);
            } else {
                minute = String.format("%02d", minutes);
            }
            // %02d pads to two digits, so 5 seconds become "05".
            second = String.format("%02d", seconds);

            // sb_sec 拼接时间
            sb_sec = new StringBuilder();
            sb_sec.append(minute);// 拼接minute
            sb_sec.append(":");// 拼接分钟后面的冒号
            sb_sec.append(second);
            time = sb_sec.toString();

            mHandler.obtainMessage(IN_RUNNING, time).sendToTarget();
        }
    }
}
