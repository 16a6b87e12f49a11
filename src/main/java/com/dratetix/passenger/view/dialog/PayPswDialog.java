/*
 * Payment-password dialog. A VerificationCodeInput passes the entered code to onComplete, which
 * forwards it to the OnFinishedListener and dismisses. The close icon only dismisses. The
 * find-password text, registered through DoubleClickHelper, opens ChangePswAct.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.ChangePswAct;
import com.dratetix.passenger.activity.common.quickclick.DoubleClickHelper;
import com.dratetix.passenger.view.VerificationCodeInput;

/**
 * <b>功能描述：</b>支付密码<br>
 */
public class PayPswDialog extends BaseDialog implements VerificationCodeInput.Listener {

    private OnFinishedListener finishedListener;

    public PayPswDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_pay_psw);
        ImageView im_close = (ImageView) findViewById(R.id.im_close);
        VerificationCodeInput viewVerifyCode = (VerificationCodeInput) findViewById(R.id.view_verify_code);
        TextView tv_find_psw = (TextView) findViewById(R.id.tv_find_psw);
        viewVerifyCode.setOnCompleteListener(this);
        im_close.setOnClickListener(v -> dismiss());
        DoubleClickHelper.click(tv_find_psw, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the dialog's context and does not dismiss the dialog,
                // so it stays open behind the new screen.
                Intent intent = new Intent(mContext, ChangePswAct.class);
                mContext.startActivity(intent);
            }
        });

    }

    public void setFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }


    @Override
    public void onComplete(String code) {
        // With no listener, the code is dropped and the dialog stays open, so set the listener
        // before input can complete.
        if (finishedListener != null) {
            finishedListener.onFinish(code);
            dismiss();
        }
    }
}
