package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.util.FormatUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Bottom panel of the intercity order-confirm screen. It shows the route, fare, estimated distance
 * and time, departure time, explanation, thank-you fee and remark state, and it forwards taps to a
 * CallBack. The host calls the setters after initMyView has looked up the views, and click
 * handling does nothing until setCallBack supplies a listener. The agreement checkbox exists only
 * as tv_i_read's selected state: it starts selected, toggles on tap, is set back to selected when
 * the agreement is opened, and its value is passed to toScheduling when the order is confirmed.
 */
public class InterDefaultView extends BaseBottomView implements View.OnClickListener {
    private TextView tv_inter_cost;  //费用信息
    private TextView tv_coupon_deduction_price;  //抵扣价格
    private TextView tv_inter_estimated_mileage;  //预估里程
    private TextView tv_inter_estimated_time;  //预估时间
    private TextView tv_inter_departure_time;  //发车时间
    private TextView tv_inter_explain;  //说明
    private TextView tv_inter_thank_free;  //感谢费 用户自己设置
    private TextView tv_sure_order;  //确认下单
    private TextView tv_inter_agreement;  //协议条款
    private TextView tv_inter_add_remark;  //添加备注
    private TextView tv_i_read;  //我已阅读并同意
    private TextView tv_inter_line;//路线名称
    private TextView tv_car_hailing;//智能叫车选项
    private ViewGroup ll_price;//底部价格view
    private String currentType;//当前拼车类型
    private CallBack callBack;//声明回调
    private String lineId;
    //这里声明一些默认变量
    private final long DEFAULT_AFTER_TIME = 1000 * 60 * 30;  //默认半小时后
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which still fits in int arithmetic before it is widened
     * to long.
     */
    private final long ONE_DAY = 1000 * 60 * 60 * 24;  //一天的时间
    public InterDefaultView(Context context) {
        super(context);
    }

    public InterDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterDefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_create_bottom_default;
    }

    @Override
    protected void initMyView() {
        tv_inter_cost = (TextView) findViewById(R.id.tv_inter_cost);
        tv_coupon_deduction_price = (TextView) findViewById(R.id.tv_coupon_deduction_price);
        tv_inter_estimated_mileage = (TextView) findViewById(R.id.tv_inter_estimated_mileage);
        tv_inter_estimated_time = (TextView) findViewById(R.id.tv_inter_estimated_time);
        tv_inter_departure_time = (TextView) findViewById(R.id.tv_inter_departure_time);
        tv_inter_departure_time.setOnClickListener(this);

        tv_inter_explain = (TextView) findViewById(R.id.tv_inter_explain);
        tv_inter_explain.setOnClickListener(this);

        tv_inter_thank_free = (TextView) findViewById(R.id.tv_inter_thank_free);
        tv_inter_thank_free.setOnClickListener(this);

        tv_sure_order = (TextView) findViewById(R.id.tv_sure_order);
        tv_sure_order.setOnClickListener(this);

        tv_inter_agreement = (TextView) findViewById(R.id.tv_inter_agreement);
        tv_inter_agreement.setOnClickListener(this);

        tv_inter_add_remark = (TextView) findViewById(R.id.tv_inter_add_remark);
        tv_inter_add_remark.setOnClickListener(this);

        tv_i_read = (TextView) findViewById(R.id.tv_i_read);
        // Starts selected, so the agreement counts as accepted until the user taps tv_i_read to
        // clear it.
        tv_i_read.setSelected(true);
        tv_i_read.setOnClickListener(this);

        tv_car_hailing = (TextView) findViewById(R.id.tv_car_hailing);
        tv_car_hailing.setOnClickListener(this);

        ll_price = (ViewGroup) findViewById(R.id.ll_price);
        ll_price.setOnClickListener(this);

        tv_inter_line = (TextView) findViewById(R.id.tv_inter_line);
    }

    public void setLineName(String lineName) {
        tv_inter_line.setText(lineName);
    }

    public void setCost(String cost) {
        String formatStr = FormatUtil.formatDecimal(cost);
        tv_inter_cost.setText(formatStr);
    }

    public void setCouponDeductionPrice(String price) {
        tv_coupon_deduction_price.setText(price);
    }

    public void setExpKilo(String expKilo) {
        // Appends the unit directly, so "12" becomes "12km". A null argument throws at concat.
        tv_inter_estimated_mileage.setText(expKilo.concat("km"));
    }

    public void setExpMinute(String minutes) {
        tv_inter_estimated_time.setText(minutes.concat("min"));
    }


    /**
     * 设置感谢费
     */
    public void setTankFee(double tankFee) {
        // Exactly zero shows the plain label. Any other value is inserted into the thank_fee
        // string resource through String.valueOf, so 5 is shown as "5.0".
        if (tankFee == 0) {
            tv_inter_thank_free.setText("感谢费");
        } else {
            String thankFee = String.format(mContext.getString(R.string.thank_fee), String.valueOf(tankFee));
            tv_inter_thank_free.setText(thankFee);

        }
    }

    /**
     * 设置说明当前内容
     *
     * @param poolingType 拼车类型
     */
    public void setInterExplain(String content, String poolingType) {
        currentType = poolingType;
        if (TextUtils.isEmpty(content)) {
            // This branch is reached only with empty content, and there poolingType must be
            // non-null. "2" picks the pooling default text and "1" the charter default text; any
            // other value leaves the empty content as it is.
            if (poolingType.equals("2")) {  //拼车
                content = mContext.getString(R.string.inter_default_pinche);
            } else if (poolingType.equals("1")) {  //包车
                content = mContext.getString(R.string.inter_default_baoche);
            }
        }
        tv_inter_explain.setText(content);
    }

    /**
     * 设置发车时间
     */
    public void setInterTime(String time) {
        if (TextUtils.isEmpty(time)) {  //未指定时间时默认半小时后，显示到分
            Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
            long currentTimeStamp = mCalendar.getTimeInMillis();
            // Example: a current time of 14:00:00 gives a departure time of 14:30:00.
            mCalendar.setTimeInMillis(currentTimeStamp + DEFAULT_AFTER_TIME);
            time = DateUtils.descriptiveData(mCalendar.getTimeInMillis());
            // Cuts everything from the last colon, dropping the seconds so the time shows to the
            // minute. The formatted string must contain a colon, or substring throws.
            time = time.substring(0, time.lastIndexOf(":"));
        }
        tv_inter_departure_time.setText(time);
    }

    /**
     * 添加备注
     */
    public void updateRemarkInfo(String remarkStr) {
        // Only the empty check matters here. The remark text itself is never shown; the view shows
        // either the "remarked" label or the add_remark resource.
        if (!TextUtils.isEmpty(remarkStr)) {
            tv_inter_add_remark.setText("已备注");
        } else {
            tv_inter_add_remark.setText(mContext.getString(R.string.add_remark));
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores every tap, including the checkbox toggle, while no callback is set or when
        // isFastClick reports a repeated tap.
        if (callBack == null || isFastClick(v)) return;
        if (v == tv_inter_add_remark) {
            callBack.toAddMark();
        } else if (v == tv_sure_order) {
            // Passes the current checkbox state so that the host decides whether ordering may
            // proceed.
            callBack.toScheduling(tv_i_read.isSelected());
        } else if (v == tv_inter_agreement) {
            callBack.clickArgument();
            // Opening the agreement also marks it as read.
            tv_i_read.setSelected(true);
        } else if (v == tv_inter_add_remark) {
            callBack.clickRemark();
        } else if (v == tv_car_hailing) {  //智能叫车
            callBack.clickCarHailing();
        } else if (v == tv_inter_departure_time) {
            callBack.clickInterTime();
        } else if (v == tv_inter_thank_free) {
            callBack.clickThankFee();
        } else if (v == tv_inter_explain) {
            callBack.clickexplain();
        } else if (v == ll_price) {
            callBack.toPriceDetail();
        } else if (v == tv_i_read) {
            // The checkbox toggles locally and does not notify the callback.
            tv_i_read.setSelected(!tv_i_read.isSelected());
        }
    }

    public void setCarHailing(String state) {
        // An empty state falls back to the car_hailing resource text.
        if (TextUtils.isEmpty(state)) {
            state = mContext.getString(R.string.car_hailing);
        }
        tv_car_hailing.setText(state);
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getShowTime() {
        // Returns whatever is on screen. After setInterTime was called with an empty time, this is
        // the computed default, to the minute.
        return String.valueOf(tv_inter_departure_time.getText());
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Host-side handlers for the panel's taps; onClick maps each tapped view to one of these
     * methods.
     */
    public interface CallBack {
        void toAddMark();//去备注

        void clickInterTime();//点击发车时间

        void clickRemark();//添加备注

        void clickCarHailing(); //智能叫车

        void clickThankFee();//点击感谢费

        void clickArgument(); //点击协议条款

        void clickexplain();//说明选项

        void toPriceDetail();  //跳转到费用明细

        /**
         * 去调度中
         *
         * @param ifRead 是否阅读并同意
         */
        void toScheduling(boolean ifRead);

    }
}
