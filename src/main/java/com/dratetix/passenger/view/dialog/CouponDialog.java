/*
 * Activity shown as a coupon popup. It reads a serialized CouponMsg from the "couponMsg" intent
 * extra, writes its data, unit and discount-type strings into three text views, and finishes when
 * the close icon is tapped. FLAG_NOT_TOUCH_MODAL lets touches outside its window reach the windows
 * behind it.
 */
package com.dratetix.passenger.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.netty.module.CouponMsg;

public class CouponDialog extends Activity {
    private TextView tv_data, tv_unit, tv_type;
    private ImageView iv_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coupon);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The caller must put a CouponMsg under "couponMsg"; if the extra is missing, the setText
        // calls below throw NullPointerException.
        CouponMsg couponMsg = (CouponMsg) getIntent().getSerializableExtra("couponMsg");

        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_data.setText(couponMsg.getData());
        tv_unit.setText(couponMsg.getUnit());
        tv_type.setText(couponMsg.getDiscountTypeStr());

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false swallows the back key, so back does not finish this activity; the close
        // icon does.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return false;
        return super.dispatchKeyEvent(event);
    }
}
