/*
 * Handler that creates, shows and hides one loading dialog in response to two message codes.
 * Callers post SHOW and DISMISS messages to it. When the dialog is cancelable, its cancel event is
 * passed on to the supplied listener.
 */
package com.dratetix.passenger.http.progress;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.LogUtil;

/**
 * --------------------------------
 * 功    能：加载框
 * --------------------------------
 */
public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    /**
     * Created on the first SHOW message and kept for the handler's lifetime.
     */
    private CustomDialog pd;

    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {

        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    /**
     * Only the first call builds and shows the dialog. Once pd exists, later calls do nothing, so
     * a dialog dismissed earlier is not shown again by this handler.
     */
    private void initProgressDialog() {

        if (pd == null) {
            pd = new CustomDialog(context , R.style.CustomDialog);
            pd.setCancelable(cancelable);

            if (cancelable) {
                pd.setOnCancelListener(di -> {
                    mProgressCancelListener.onCancelProgress();
                });
            }

            if (!pd.isShowing()) {
                try {
                    pd.show();
                } catch (IllegalArgumentException e) {
                    // The exception is logged and swallowed, which leaves pd set but not showing,
                    // so later SHOW messages do not try again.
                    LogUtil.e("(CustomDialog", "---CustomDialog---");
                }
            }

        }
    }

    private void dismissProgressDialog() {

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                // The context is cast here, so it must be an Activity. An Activity that is already
                // finishing gets no dialog.
                if (!((Activity) context).isFinishing()) {
                    initProgressDialog();
                }

                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
