/*
 * Drives a day, hour and minute picker that starts at a given or current time and offers a
 * seven-day window. setData parses the time, builds the lists through BaseTimeView, picks default
 * positions and makes this view the listener of all three wheels. When the default day is
 * selected, the hour and minute wheels offer only the remaining values (todayHourList,
 * todayMinList). Other days get the full 00–23 and 00–59 lists, and onItemSelected swaps between
 * the two while carrying the chosen minute across. Each change ends by notifying the CallBack.
 */
package com.dratetix.passenger.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.DateUtils;
import com.zyyoona7.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateTimeView extends BaseTimeView implements WheelView.OnItemSelectedListener {
    private WheelView view_wheel_day;
    private WheelView view_wheel_hour;
    private WheelView view_wheel_min;

    /**
     * These are list positions, not calendar values. They are not reset between setData calls, so
     * an unmatched search keeps the earlier position.
     */
    private int defultYear = 0;
    private int defultMonth = 0;
    private int defultDay = 0;
    private int defaultHour;
    private int defaultMin;

    protected ArrayList<String> todayHourList;
    protected ArrayList<String> todayMinList;
    /**
     * Filled by setTimesData: [0] the date part, [1] the hour, [2] the minute, all as strings.
     */
    private String[] times;


    /**
     * Index into todayMinList of the minute chosen while hour position 0 is selected. It is used
     * to restore that minute when the user returns to that hour.
     */
    private int recordNowMinPos = 0;

    /**
     * True means day entries carry relative labels and a one-character unit suffix, which setData
     * and getTimeAfter strip before use.
     */
    private boolean hasDayUnit = true;

    public DateTimeView(Context context) {
        super(context);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initMyView() {
        // setData dereferences these wheels, so this must have run before it.
        view_wheel_day = findViewById(R.id.view_wheel_day);
        view_wheel_hour = findViewById(R.id.view_wheel_hour);
        view_wheel_min = findViewById(R.id.view_wheel_min);
    }


    /**
     * Expects a space between date and time, and a colon in the time. When the date contains
     * dashes, only the second dash-separated field is kept. The today lists start at the parsed
     * hour and minute, so 21:40 gives hours 21–23 and minutes 40–59.
     */
    private void setTimesData(String time) {
        String[] currentTimes = time.split(" ");
        String datePart = currentTimes[0].contains("-") ? currentTimes[0].split("-")[1] : currentTimes[0];
        String hourPart = currentTimes[1].split(":")[0];//小时
        String minPart = currentTimes[1].split(":")[1];//分钟
        times[0] = datePart;
        times[1] = hourPart;//小时
        times[2] = minPart;//分
        todayHourList = getHourList(Integer.parseInt(times[1]));
        todayMinList = getMinList(Integer.parseInt(times[2]));
    }

    /**
     * @param time 需要跳转的时间
     */
    public void setData(String time) {
        times = new String[3];
        // getYearList is called again with true below, so this list is replaced before any use.
        getYearList(false);
        // An empty or null time falls back to DateUtils.getCurrentTime2().
        if (TextUtils.isEmpty(time))
            time = DateUtils.getCurrentTime2();

        setTimesData(time);
        getYearList(true);
        for (int i = 0; i < yearList.size(); i++) {
            if (times[0].equals(yearList.get(i))) {
                defultYear = i;
                break;
            }
        }
        getMonthList(false, yearList.get(defultYear));
        for (int i = 0; i < monthList.size(); i++) {
            if (times[1].equals(monthList.get(i))) {
                defultMonth = i;
                break;
            }
        }
        // Made zero-based for getDay, which builds a seven-day window starting at this day.
        int selectDay = Integer.parseInt(times[0]) - 1;
        getDay(defultYear, defultMonth, String.valueOf(selectDay), hasDayUnit, 7);
        for (int i = 0; i < dayList.size(); i++) {
            String nowdayList = dayList.get(i);
            if (hasDayUnit) {
                // Drops the last character, the unit suffix, so a suffixed day number can compare
                // equal to times[0].
                nowdayList = dayList.get(i).substring(0, dayList.get(i).length() - 1);
            }
            if (times[0].equals(nowdayList)) {
                defultDay = i;
                break;
            }
        }
        // The full 00–23 list is kept for days other than the default one. The wheels start with
        // the today lists below.
        hourList = getHourList(0);
        // Searched in todayHourList, whose first entry is the parsed hour itself, so defaultHour
        // normally ends up 0.
        for (int i = 0; i < todayHourList.size(); i++) {
            if (times[1].equals(todayHourList.get(i))) {
                defaultHour = i;
                break;
            }
        }

        minList = getMinList(0);//把分钟列表换成所有
        for (int i = 0; i < todayMinList.size(); i++) {
            if (times[2].equals(todayMinList.get(i))) {
                defaultMin = i;
                break;
            }
        }
        view_wheel_day.setData(dayList);
        view_wheel_day.setSelectedItemPosition(defultDay);
        view_wheel_hour.setData(todayHourList);
        view_wheel_hour.setSelectedItemPosition(defaultHour);
        view_wheel_min.setData(todayMinList);
        view_wheel_min.setSelectedItemPosition(defaultMin);
        view_wheel_day.setOnItemSelectedListener(this);
        view_wheel_hour.setOnItemSelectedListener(this);
        view_wheel_min.setOnItemSelectedListener(this);
        // Fires once here so the owner can refresh its state after the defaults are set.
        if (callBack != null) {
            callBack.itemChange();
        }
    }

    //选择到的日期
    public String getSelectDateBefore() {
        // Returns the entry just before the selected day, or a fixed label when the first day is
        // selected.
        if (view_wheel_day.getSelectedItemPosition() == 0) {
            return "昨天";
        }
        return dayList.get(view_wheel_day.getSelectedItemPosition() - 1);
    }

    //选择到的日期
    public String getSelectDate() {
        // Returns the label as shown, which may be a relative label rather than a number.
        return String.valueOf(view_wheel_day.getSelectedItemData());

    }

    //选择到的时间
    public String getSelectData() {
        // Produces day, space, hour, colon, minute; a day label with 09 and 05 selected gives the
        // label followed by " 09:05".
        return String.valueOf(new StringBuffer().append(view_wheel_day.getSelectedItemData())
                .append(" ")
                .append(view_wheel_hour.getSelectedItemData())
                .append(":")
                .append(view_wheel_min.getSelectedItemData()));
    }


    /**
     * Turns the selection into a time, adds afterTime milliseconds and returns only HH:mm. The day
     * comes from the label: the three relative labels map to DateUtils.getDay() plus 0, 1 or 2,
     * and other labels lose their suffix and are parsed. Example: 10:50 with afterTime 1800000
     * gives "11:20", and 23:50 gives "00:20".
     */
    public String getTimeAfter(long afterTime) {

        Calendar calendar = Calendar.getInstance();
        String selectdayStr = String.valueOf(view_wheel_day.getSelectedItemData());
        int selectdayInt;

        if (hasDayUnit) {//如果是带有今天明天字符的日期
            if (selectdayStr.contains("今天")) {
                selectdayInt = DateUtils.getDay();
            } else if (selectdayStr.contains("明天")) {
                selectdayInt = DateUtils.getDay() + 1;
            } else if (selectdayStr.contains("后天")) {
                selectdayInt = DateUtils.getDay() + 2;
            } else {
                selectdayInt = Integer.parseInt(selectdayStr.substring(0, selectdayStr.length() - 1));
            }
        } else {
            selectdayInt = Integer.parseInt(selectdayStr);
        }

        // Year and month are taken from defultYear and defultMonth as left by setData. Seconds and
        // milliseconds keep the current clock values from Calendar.getInstance().
        calendar.set(defultYear, defultMonth, selectdayInt, Integer.parseInt(String.valueOf(view_wheel_hour.getSelectedItemData())), Integer.parseInt(String.valueOf(view_wheel_min.getSelectedItemData())));

        long timePoint = calendar.getTimeInMillis();

        long timeResult = timePoint + afterTime;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String result = sdf.format(new Date(timeResult));
        return result;
    }

    @Override
    public void onItemSelected(WheelView view, Object data, int position) {
        if (view == view_wheel_day) {
            // The default day position is treated as today, and the today lists are rebuilt from
            // the current clock. If time has passed since setData, the earliest hour and minute
            // move forward.
            if (defultDay == view_wheel_day.getSelectedItemPosition()) {//选中的是今天
                setTimesData(DateUtils.getCurrentTime2());
                view_wheel_hour.setData(todayHourList);
                view_wheel_hour.setSelectedItemPosition(0);
                view_wheel_min.setData(todayMinList);
                view_wheel_min.setSelectedItemPosition(0);
                recordNowMinPos = 0;
            } else {
                view_wheel_hour.setData(hourList);
                view_wheel_hour.setSelectedItemPosition(0);
                view_wheel_min.setData(minList);
                view_wheel_min.setSelectedItemPosition(0);
            }
        } else if (view == view_wheel_hour) {
            if (defultDay == view_wheel_day.getSelectedItemPosition()) {//选中的是今天
                // Position 0 of the today hour list is the current hour, where earlier minutes are
                // excluded. The minute wheel switches to todayMinList and keeps the same minute
                // value if it is still offered.
                if (position == 0) {//今天的第一项小时是目前的小时数
                    String nowMin = minList.get(view_wheel_min.getSelectedItemPosition());
                    for (int i = 0; i < todayMinList.size(); i++) {
                        if (todayMinList.get(i).equals(nowMin)) {
                            recordNowMinPos = i;
                            break;
                        }
                    }

                    view_wheel_min.setData(todayMinList);//把分钟列表换成今天的分钟列表
                    view_wheel_min.setSelectedItemPosition(recordNowMinPos);//选择的分钟设成之前里面保存的数字

                } else {
                    // Moving from the current hour to a later one: the minute stored at
                    // recordNowMinPos is looked up in the full list, so the same value stays
                    // selected.
                    String nowMin = todayMinList.get(recordNowMinPos);
                    view_wheel_min.setData(minList);//把分钟列表换成所有
                    for (int i = 0; i < minList.size(); i++) {
                        if (minList.get(i).equals(nowMin)) {
                            view_wheel_min.setSelectedItemPosition(i);//选择的分钟设成之前里面保存的数字
                            break;
                        }
                    }

                }
            } else {
                // Other days only swap in the full minute list; its selected position is not
                // adjusted here.
                view_wheel_min.setData(minList);
            }


        } else if (view == view_wheel_min) {
            // Only minutes picked under hour position 0 are remembered, since only those index
            // into todayMinList.
            if (view_wheel_hour.getSelectedItemPosition() == 0) {//选中的是当前小时
                recordNowMinPos = position;
            }

        }
        // Runs after a change on any of the three wheels.
        if (callBack != null) {
            callBack.itemChange();
        }
    }

    private CallBack callBack;

    public void setCallBack(CallBack mcallBack) {
        this.callBack = mcallBack;
    }

    public interface CallBack {
        /**
         * Called at the end of setData and after every wheel selection change.
         */
        void itemChange(); //通知按钮状态改变了

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_date_hour;
    }
}
