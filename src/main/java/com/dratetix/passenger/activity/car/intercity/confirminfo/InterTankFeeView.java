/*
 * Bottom view holding an editable amount, a confirm button that passes the parsed amount to a
 * CallBack, and a close button that dismisses the view. showView and disMissView request and clear
 * the field's focus, so the cursor lands at the end of the text each time the view opens.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.util.FormatUtil;

public class InterTankFeeView extends BaseBottomView implements View.OnClickListener {
    private TextView tv_inter_thank_fee_btn;
    private EditText et_inter_thank;
    private CallBack callBack;
    private ImageView img_thank_fee_close;

    public InterTankFeeView(Context context) {
        super(context);
    }

    public InterTankFeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterTankFeeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_thank_fee;
    }

    @Override
    protected void initMyView() {
        tv_inter_thank_fee_btn = findViewById(R.id.tv_inter_thank_fee_btn);
        et_inter_thank = findViewById(R.id.et_inter_thank);
        img_thank_fee_close = findViewById(R.id.img_thank_fee_close);
        img_thank_fee_close.setOnClickListener(this);
        // Moving the cursor to the end on focus means typing appends to the amount already shown.
        et_inter_thank.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_inter_thank.setSelection(String.valueOf(et_inter_thank.getText()).length());
                }
            }
        });
        tv_inter_thank_fee_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, neither button responds, including close; rapid repeat clicks are
        // dropped by isFastClick.
        if (callBack == null || isFastClick(v)) return;
        if (tv_inter_thank_fee_btn == v) {
            callBack.clickThankFee(getThankFee());
        } else if (img_thank_fee_close == v) {
            disMissView();
        }
    }

    public void setData(double thanksAmount) {
        // The double is turned into text and formatted by FormatUtil before it is shown.
        String s = FormatUtil.formatDecimal(String.valueOf(thanksAmount));
        et_inter_thank.setText(s);
    }

    public double getThankFee() {
        // Full-width and ASCII commas are both removed, so "1,000" parses as 1000.0; blank text
        // yields 0, and other non-numeric text makes parseDouble throw NumberFormatException.
        String trim = String.valueOf(et_inter_thank.getText()).trim().replace("，", "")
                .replace(",", "");
        return !TextUtils.isEmpty(trim) ? Double.parseDouble(trim) : 0;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void clickThankFee(double thankFee);
    }

    @Override
    public void showView() {
        // Focus is requested before the base show, so the focus listener puts the cursor at the
        // end.
        et_inter_thank.requestFocus();
        super.showView();
    }

    @Override
    public void disMissView() {
        et_inter_thank.clearFocus();
        super.disMissView();
    }
}
