package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.BaseBottomView;

/**
 * Bottom panel whose two views both lead to the quick-ride screen through a single CallBack. Taps
 * are dropped until setInterEmptyCallBack supplies a listener, and isFastClick filters out
 * repeated taps on either view.
 */
public class InterEmptyView extends BaseBottomView {
    private View tv_inter_empty_confirm_btn;
    private TextView tv_toQuick;
    private CallBack interEmptyCallBack;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_create_order_empty;
    }

    @Override
    protected void initMyView() {
        tv_toQuick = (TextView) findViewById(R.id.tv_toQuick);
        tv_inter_empty_confirm_btn = findViewById(R.id.tv_inter_empty_confirm_btn);
        // This button and tv_toQuick below use the same guard and both call toQuick, so either
        // view triggers the same navigation.
        tv_inter_empty_confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interEmptyCallBack == null || isFastClick(v)) return;
                interEmptyCallBack.toQuick();
            }
        });
        tv_toQuick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interEmptyCallBack == null || isFastClick(v)) return;
                interEmptyCallBack.toQuick();
            }
        });
    }

    /**
     * The callback can be set or replaced at any time, because both listeners read this field
     * again on each tap rather than capturing it at setup.
     */
    public void setInterEmptyCallBack(InterEmptyView.CallBack interEmptyCallBack) {
        this.interEmptyCallBack = interEmptyCallBack;
    }

    public InterEmptyView(Context context) {
        super(context);
    }

    public InterEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CallBack {
        void toQuick();//跳转快捷用车界面
    }
}
