/*
 * Bottom popup that collects either a star rating with a review or a complaint for an order and
 * sends it through AccountImpl. The constructor's type picks the texts: 1 hides the stars and
 * shows complaint wording, while any other value shows review wording. On confirm, empty text is
 * rejected; then type 0 sends a review and every other type sends a complaint. Each request is a
 * JSON map built from the input and the order id. Failures show the returned message and leave the
 * popup open for another try.
 */
package com.dratetix.passenger.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.view.ratingstar.RatingStarView;

import java.util.HashMap;
import java.util.Map;

public class EvaluatePopup extends PopupWindow {

    private View mMenuView;
    /**
     * Notified only after a review succeeds; complaints never call it.
     */
    private onSelectCarCallBack onSelectCarCallBack;
    /**
     * Kept so the async callbacks can build toasts after the constructor returns, and so
     * AccountImpl can be created per submission.
     */
    private Context mContext;

    public EvaluatePopup(final Context context, int type, OrderModel orderModel) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_evaluate, null);

        TextView tv_select_cancel = (TextView) mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = (TextView) mMenuView.findViewById(R.id.tv_select_commit);

        TextView tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);

        RatingStarView rsv = (RatingStarView) mMenuView.findViewById(R.id.rsv);
        EditText ed_evaluate = (EditText) mMenuView.findViewById(R.id.ed_evaluate);

        // Example: type 2 shows the review title and stars, yet confirm still sends a complaint
        // because the submit branch tests for 0.
        if (type == 1) {
            rsv.setVisibility(View.GONE);
            tv_title.setText("投诉");
            ed_evaluate.setHint("如果您遇到问题可在此处对司机进行投诉，我们会尽快处理，给你带来不便尽情谅解。");
        } else {
            tv_title.setText("评价");
            ed_evaluate.setHint("请留下您宝贵的意见或建议，我们会做的更好。");
        }

        tv_select_cancel.setOnClickListener(v -> dismiss());

        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only empty text is blocked; text made only of spaces passes.
                if (TextUtils.isEmpty(ed_evaluate.getText().toString())) {
                    ToastUtil.showToast(context, "内容不能为空");
                    return;
                }
                if (type == 0) {
                    passengerEvaluate(ed_evaluate.getText().toString(), rsv.getRating(), orderModel);
                } else {
                    passengerComplaint(ed_evaluate.getText().toString(), orderModel);
                }
            }
        });

        // 设置弹窗的View
        this.setContentView(mMenuView);
        // 设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可点击
        this.setFocusable(true);
        // 设置弹窗动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹窗的背景
        this.setBackgroundDrawable(dw);

    }

    private void passengerEvaluate(String note, float star, OrderModel orderModel) {
        // Sent as JSON with the keys note, star and orderId; star is the raw float from the rating
        // view.
        Map<String, Object> param = new HashMap();
        param.put("note", note);
        param.put("star", star);
        param.put("orderId", orderModel.getOrderId());
        AccountImpl accountImpl = new AccountImpl(mContext);
        accountImpl.passengerEvaluate(JSON.toJSONString(param), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // With no callback registered, a successful review shows no toast and the popup
                // stays open.
                if (onSelectCarCallBack != null) {
                    ToastUtil.showToast(mContext, "评价已成功");
                    onSelectCarCallBack.onSelectCallback();
                    dismiss();
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                // errorEvent is shown as is, and the popup remains so the text can be edited and
                // resent.
                ToastUtil.showToast(mContext, errorEvent);
            }
        });
    }

    private void passengerComplaint(String note, OrderModel orderModel) {
        // The complaint payload has no star field.
        Map<String, Object> param = new HashMap();
        param.put("note", note);
        param.put("orderId", orderModel.getOrderId());
        AccountImpl accountImpl = new AccountImpl(mContext);
        accountImpl.passengerComplaint(JSON.toJSONString(param), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Unlike a review, a successful complaint always shows a toast and closes, with no
                // callback check.
                ToastUtil.showToast(mContext, "投诉已成功");
                dismiss();
            }

            @Override
            public void onFailure(String errorEvent) {
                ToastUtil.showToast(mContext, errorEvent);
            }
        });
    }


    /**
     * Signals only that a review went through; it carries no data.
     */
    public interface onSelectCarCallBack {
        void onSelectCallback();
    }

    public void setOnSelectCarCallBack(EvaluatePopup.onSelectCarCallBack onSelectCarCallBack) {
        this.onSelectCarCallBack = onSelectCarCallBack;
    }
}
