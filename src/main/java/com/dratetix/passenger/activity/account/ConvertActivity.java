/*
 * Lets the user redeem a coupon code. The code field is prefilled from the launching intent's
 * "text" extra, or from the clipboard on resume. The OK button checks the code with isConvertCode
 * and posts it as JSON through AccountImpl. A successful redemption shows ConvertSuccessDialog,
 * whose finish callback returns to CouponListActivity and closes this screen.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.util.ClipboardUtil;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.view.dialog.BaseDialog;
import com.dratetix.passenger.view.dialog.ConvertSuccessDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ConvertActivity extends TFBaseActivity {
    @ViewInject(id = R.id.et_code)
    private EditText et_code;
    @ViewInject(id = R.id.bt_ok, click = "onClickOk")
    private Button bt_ok;
    private AccountImpl accountImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the inherited needClipBoard flag right after the base onCreate; this class does
        // its own clipboard check in onResume.
        needClipBoard = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard is copied into the field only when it passes isConvertCode and differs
        // from prevClipboard. Recording it in prevClipboard means the same clipboard text is
        // pasted once, so a user's edit survives later resumes while the clipboard is unchanged.
        if (isConvertCode(ClipboardUtil.getClipContent()) && !prevClipboard.equals(ClipboardUtil.getClipContent())) {
            prevClipboard = ClipboardUtil.getClipContent();
            et_code.setText(ClipboardUtil.getClipContent());
        }
    }

    @Override
    protected void initData() {
        setTitleName("优惠券兑换");
        Intent intent = getIntent();
        String text = intent.getStringExtra("text");
        // A non-empty "text" extra prefills the code; a null or empty one leaves the field as it
        // is.
        if (!StringUtils.isEmpty(text)) {
            et_code.setText(text);
        }
        accountImpl = new AccountImpl(this);
    }

    public void onClickOk(View view) {
        // Empty input and input rejected by isConvertCode each end in a toast with no request. The
        // check runs on the untrimmed text, while only the trimmed code is sent.
        String code = et_code.getText().toString();
        if (StringUtils.isEmpty(code)) {
            showToast("请输入兑换码");
        } else {
            if (isConvertCode(code)) {
                Map<String, String> map = new HashMap<>();
                map.put("code", code.trim());
                // The request body is a one-key JSON object, e.g. input " ABC123 " becomes
                // {"code":"ABC123"}.
                String context = JSON.toJSONString(map);
                accountImpl.getCouponByRedeemCode(context, new ActionCallbackListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        ConvertSuccessDialog dailog = new ConvertSuccessDialog(ConvertActivity.this);
                        dailog.setFinishedListener(new BaseDialog.OnFinishedListener() {
                            @Override
                            public void onFinish(String result) {
                                Intent intent = new Intent();
                                intent.setClass(ConvertActivity.this, CouponListActivity.class);
                                // CLEAR_TOP with SINGLE_TOP brings an existing CouponListActivity
                                // to the front and removes the activities above it, instead of
                                // stacking a new instance. Its onResume then reloads page 1, so
                                // the redeemed coupon appears.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                ConvertActivity.this.finish();
                            }
                        });
                        dailog.show();
                    }

                    @Override
                    public void onFailure(String errorEvent) {
                        // A failure only shows the error text; the field keeps its content for
                        // another try.
                        showToast(errorEvent);
                    }
                });
            } else {
                showToast("兑换码输入错误");
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert;
    }
}
