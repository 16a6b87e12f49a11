/*
 * Countdown dialog. setMsg shows a starting number of seconds and starts an RxTimerUtil interval,
 * whose callback redraws the remaining count. When the count reaches zero with a listener set, it
 * cancels the timer, dismisses and reports an empty string to the OnFinishedListener.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.RxTimerUtil;

public class NoDriverDialog extends BaseDialog {
    private TextView tv_content;
    private Context context;
    private OnFinishedListener finishedListener;
    private SpannableString msg;

    public SpannableString getMsg() {
        return msg;
    }

    public void setMsg(SpannableString msg) {
        this.msg = msg;
        tv_content.setText(msg + "秒后订单自动取消", TextView.BufferType.SPANNABLE);
        RxTimerUtil.interval(1000L, number -> {
            // msg must hold plain digits, or parseInt throws NumberFormatException. The tick
            // number is subtracted from it: msg "30" with number 5 shows "25秒后订单自动取消".
            long num = Integer.parseInt(String.valueOf(msg)) - number;
            if (num == 0) {
                if (finishedListener != null) {
                    RxTimerUtil.cancel();
                    dismiss();
                    finishedListener.onFinish("");
                }

            }
            tv_content.setText(num + "秒后订单自动取消");
        });
    }

    public NoDriverDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_no_driver);
        tv_content = (TextView) findViewById(R.id.tv_content);

    }

    public void setFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }
}
