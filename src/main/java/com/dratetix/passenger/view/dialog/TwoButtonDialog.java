/*
 * General two-button dialog. The title, message and button labels are set after construction, and
 * one onClick handles both buttons. Cancel calls DialogCancelInterface.CancelListener and OK calls
 * DialogInterface.OkListener; each button then dismisses, even when no callback is set. An empty
 * cancel label hides that button, leaving a one-button dialog.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratetix.passenger.R;

public class TwoButtonDialog extends BaseDialog implements
        View.OnClickListener {
    private TextView title, msg, okbtn, cancelbtn;

    public TwoButtonDialog(Context context) {
        super(context);
    }


    @Override
    protected void init() {
        setContentView(R.layout.dialog_two_button);
        okbtn = (TextView) findViewById(R.id.ok_bt);
        cancelbtn = (TextView) findViewById(R.id.cancel_bt);
        cancelbtn.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title);
        msg = (TextView) findViewById(R.id.tv_msg);

    }

    public void setTitleText(String t) {
        title.setText(t);
    }

    public void setMsgText(String mt) {
        msg.setText(mt);
    }

    public void setOkButton(String OkButtonText) {
        okbtn.setText(OkButtonText);
    }

    public void setCancelButton(String CancelButtonText) {
        // TextUtils.isEmpty treats null and "" alike, and either hides the button. A later call
        // with text sets the label but does not make the button visible again.
        if (TextUtils.isEmpty(CancelButtonText)) {
            cancelbtn.setVisibility(View.GONE);
        } else {
            cancelbtn.setText(CancelButtonText);
        }
    }

    /**
     * Exposes the message view so callers can apply spans or styling beyond plain setMsgText.
     */
    public TextView getMsgTextView() {
        return msg;
    }


    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the view id decides which callback runs.
        switch (v.getId()) {
            case R.id.cancel_bt:
                if (null != mDialogCancelInterface) {
                    mDialogCancelInterface.CancelListener();
                }
                dismiss();
                break;
            case R.id.ok_bt:
                if (null != mDialogInterface) {
                    mDialogInterface.OkListener();
                }
                dismiss();
                break;
        }

    }

    private DialogInterface mDialogInterface;
    private DialogCancelInterface mDialogCancelInterface;

    public void setDialogInterface(DialogInterface mDialogInterface) {
        this.mDialogInterface = mDialogInterface;
    }

    public void setDialogCancelInterface(DialogCancelInterface cancelInterface) {
        this.mDialogCancelInterface = cancelInterface;
    }
}
