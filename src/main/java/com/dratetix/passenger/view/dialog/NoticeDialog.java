/*
 * One-button notice dialog with a title and a message. setOKListener stores a listener together
 * with a notice id and position. Pressing OK hands that id and position back through clickOK and
 * then dismisses. The message TextView is exposed so callers can style it directly.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratetix.passenger.R;

public class NoticeDialog extends BaseDialog implements
        View.OnClickListener {
    private TextView title, msg, okbtn;

    String noticeId;

    public NoticeDialog(Context context) {
        super(context);
    }

    /**
     * Stays -1 until setOKListener replaces it with the caller's position.
     */
    int noticePosition = -1;

    @Override
    protected void init() {
        setContentView(R.layout.dialog_notice);
        okbtn = (TextView) findViewById(R.id.ok_bt);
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

    public TextView getMsgTextView() {
        return msg;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_bt:
                if (null != okListener) {
                    okListener.clickOK(noticeId, noticePosition);
                }
                // The dialog dismisses on OK whether or not a listener is set.
                dismiss();
                break;
        }

    }


    OKListener okListener;

    /**
     * The id and position are kept only to be passed back unchanged to clickOK. For example,
     * ("n1", 3) comes back as ("n1", 3).
     */
    public void setOKListener(String noticeId, int noticePosition, OKListener ok) {
        this.okListener = ok;
        this.noticePosition = noticePosition;
        this.noticeId = noticeId;
    }


    public interface OKListener {
        void clickOK(String noticeId, int noticePosition);
    }

    private DialogInterface mDialogInterface;
    private DialogCancelInterface mDialogCancelInterface;


}
