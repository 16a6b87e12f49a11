/*
 * Dialog with a checkbox and a commit button. Each checkbox change writes the checked state
 * through AppCache.savePassenger using the application context. The commit button reports an empty
 * string to the OnFinishedListener and then dismisses.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.cache.AppCache;

public class PassengerDialog extends BaseDialog {
    private OnFinishedListener onFinishedListener;

    public PassengerDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_passenger);
        CheckBox cb_no_toast = (CheckBox) findViewById(R.id.cb_no_toast);
        TextView tv_commit = (TextView) findViewById(R.id.tv_commit);
        cb_no_toast.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            // The state is saved on every toggle, not on commit, so checking and then unchecking
            // leaves false stored.
            AppCache.savePassenger(TFApplication.mContext, isChecked);
        }));
        // Without a listener the commit button does nothing and the dialog stays open.
        tv_commit.setOnClickListener(v -> {
            if (onFinishedListener != null){
                onFinishedListener.onFinish("");
                dismiss();
            }
        });
    }

    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }
}
