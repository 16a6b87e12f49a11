/*
 * Text-entry dialog with a title, an input field, and OK and cancel buttons, which share one
 * onClick. Cancel calls InputDialogInterface.CancelListener if it is set and always dismisses. OK
 * passes the trimmed text to OkListener, and dismisses only when the text is non-empty and a
 * listener is set.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratetix.passenger.R;

public class InputDialog extends BaseDialog implements
        View.OnClickListener {
    private TextView title, okbtn, cancelbtn;
    private EditText input;
    private InputDialogInterface inputDialogInterface;


    public InputDialog(Context context) {
        super(context);
    }


    @Override
    protected void init() {
        setContentView(R.layout.dialog_input);
        okbtn = (TextView) findViewById(R.id.ok_bt);
        cancelbtn = (TextView) findViewById(R.id.cancel_bt);
        cancelbtn.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title);
        input = (EditText) findViewById(R.id.input);

    }

    public void setTitleText(String titleText) {
        title.setText(titleText);
    }

    public void setOkButton(String OkButtonText) {
        okbtn.setText(OkButtonText);
    }

    public void setCancelButton(String CancelButtonText) {
        // An empty or null label hides the cancel button instead of showing it blank. Nothing here
        // makes it visible again.
        if (TextUtils.isEmpty(CancelButtonText)) {
            cancelbtn.setVisibility(View.GONE);
        } else {
            cancelbtn.setText(CancelButtonText);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id picks the branch, because this dialog listens to both buttons.
        switch (v.getId()) {
            case R.id.cancel_bt:
                if (null != inputDialogInterface) {
                    inputDialogInterface.CancelListener();
                }
                dismiss();
                break;

            case R.id.ok_bt:

                if (null != inputDialogInterface) {
                    // Trimming means input of only spaces counts as empty: "  " leaves the dialog
                    // open and calls nothing.
                    String text = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        inputDialogInterface.OkListener(text);
                        dismiss();
                    }

                }

                break;
        }

    }

    public InputDialogInterface getInputDialogInterface() {
        return inputDialogInterface;
    }

    public void setInputDialogInterface(InputDialogInterface inputDialogInterface) {

        this.inputDialogInterface = inputDialogInterface;
    }

    /**
     * OkListener receives the trimmed, non-empty text. CancelListener runs before the dialog
     * dismisses.
     */
    public interface InputDialogInterface {

        void OkListener(String txt);

        void CancelListener();
    }


}
