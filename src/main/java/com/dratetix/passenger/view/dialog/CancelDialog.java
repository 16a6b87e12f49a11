/*
 * Confirmation dialog with left and right buttons. The left button only dismisses. The right
 * button dismisses and then reports an empty string to the OnFinishedListener. The message arrives
 * later through setMsg, which keeps the spans of the given SpannableString.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

import com.dratetix.passenger.R;

public class CancelDialog  extends BaseDialog {
    private TextView tv_right, tv_left,tv_content;
    private Context context;
    private OnFinishedListener finishedListener;
    private SpannableString msg;

    public SpannableString getMsg() {
        return msg;
    }

    public void setMsg(SpannableString msg) {
        this.msg = msg;
        tv_content.setText(msg, TextView.BufferType.SPANNABLE);
    }

    public CancelDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_cancel);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_left.setOnClickListener(v -> {
            dismiss();

        });
        // With no listener set, the right button neither dismisses nor reports, so the dialog
        // stays open.
        tv_right.setOnClickListener(v -> {
            if (finishedListener != null) {
                dismiss();
                finishedListener.onFinish("");
            }
        });
    }

    public void setFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }
}
