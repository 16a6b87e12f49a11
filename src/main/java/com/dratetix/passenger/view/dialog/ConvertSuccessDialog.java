/*
 * Non-cancelable success dialog. The close icon dismisses it directly. The OK button goes through
 * onComplete(null), which reports to the OnFinishedListener and then dismisses. Because
 * setCancelable(false) is set, the back key does not close it.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dratetix.passenger.R;

public class ConvertSuccessDialog extends BaseDialog {
    private OnFinishedListener finishedListener;
    ImageView iv_cancel;
    Button bt_ok;

    public ConvertSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_convert_success);
        setCancelable(false);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        bt_ok = (Button) findViewById(R.id.bt_ok);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete(null);
            }
        });
    }

    public void setFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public void onComplete(String code) {
        // Without a listener, onComplete neither reports nor dismisses, so the OK button does
        // nothing.
        if (finishedListener != null) {
            finishedListener.onFinish(code);
            dismiss();
        }
    }
}
