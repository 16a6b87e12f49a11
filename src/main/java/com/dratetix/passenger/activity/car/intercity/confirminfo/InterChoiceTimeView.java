/*
 * Bottom panel for choosing a departure time with a date and time wheel. Whenever the wheel moves
 * or the tip checkbox toggles, setTime rebuilds the confirm button's label. With the box checked,
 * the label shows a window from 20 minutes before to 20 minutes after the selected time; otherwise
 * it shows the selected date and time alone. On confirm, the label minus its trailing word goes to
 * the CallBack, along with the checkbox state and the raw selection. setData must run after
 * initMyView, because it seeds the wheel with the current time and fills the label.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.view.DateTimeView;

public class InterChoiceTimeView extends BaseBottomView implements View.OnClickListener, DateTimeView.CallBack {
    /**
     * 20 minutes in milliseconds, which is 1,200,000. It is passed with a minus sign for the
     * earlier end of the window.
     */
    private final long TIME_AFTER = 20 * 60 * 1000;
    private String currentTime;
    private DateTimeView dateTimeView;
    private CheckBox check_time_tip;
    private CallBack callBack;
    private TextView tv_inter_time_confirm_btn;
    private ImageView img_time_close;       //弹窗关闭按钮

    public InterChoiceTimeView(Context context) {
        super(context);
    }

    public InterChoiceTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterChoiceTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initMyView() {
        check_time_tip = findViewById(R.id.check_time_tip);
        // Checked by default, so the first label shows the window of 20 minutes on either side.
        check_time_tip.setChecked(true);
        check_time_tip.setSelected(true);
        tv_inter_time_confirm_btn = findViewById(R.id.tv_inter_time_confirm_btn);
        dateTimeView = findViewById(R.id.dateTimeView);
        dateTimeView.setCallBack(this);
        img_time_close = findViewById(R.id.img_time_close);
        img_time_close.setOnClickListener(this);
        tv_inter_time_confirm_btn.setOnClickListener(this);
        check_time_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check_time_tip.setSelected(isChecked);
                setTime();
            }
        });
    }

    //设置底部按钮时间
    private void setTime() {
        String text;
        if (check_time_tip.isChecked()) {
            String finalTime = dateTimeView.getTimeAfter(TIME_AFTER);
            String beforeTime = dateTimeView.getTimeAfter(-TIME_AFTER).concat("-");
            // This branch covers a window that crosses midnight: the later end and the selected
            // time both start with 00 and the earlier end starts with 23. In that case the date
            // comes from getSelectDateBefore instead of getSelectDate, because the window begins
            // on the earlier day.
            if (finalTime.startsWith("00") && beforeTime.startsWith("23") && dateTimeView.getTimeAfter(0).startsWith("00")) {  //（00-20分钟到00时间点前的时间）
                text = dateTimeView.getSelectDateBefore().concat(" ").concat(beforeTime).concat(finalTime).concat(" 出发");
            } else {
                text = dateTimeView.getSelectDate().concat(" ").concat(beforeTime).concat(finalTime).concat(" 出发");
            }

        } else {
            text = dateTimeView.getSelectData().concat(" 出发");
        }
        tv_inter_time_confirm_btn.setText(text);
    }


    public void setData() {
        //默认设置日期初始
        currentTime = DateUtils.getCurrentTime2();
        dateTimeView.setData(currentTime);
        setTime();
    }

    @Override
    public void onClick(View v) {
        // Both the confirm and close buttons are ignored while no CallBack is set.
        if (callBack == null || isFastClick(v)) {
            return;
        }
        if (tv_inter_time_confirm_btn == v) {
            String btnText = String.valueOf(tv_inter_time_confirm_btn.getText());
            // Cuts at the last space, dropping the trailing 出发 word so the callback gets only the
            // date and time text.
            btnText = btnText.substring(0, btnText.lastIndexOf(" "));
            callBack.clickTimeConfirm(check_time_tip.isChecked(), btnText, dateTimeView.getSelectData());
        } else if (img_time_close == v) {
            disMissView();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public void itemChange() {
        setTime();
    }

    public interface CallBack {
        void clickTimeConfirm(boolean isTimeTip, String dateStr, String timeStr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_choice_time;
    }
}
