/*
 * Exercises a hot line's class list on the test server. It filters by date, time of day and type,
 * opens an evening class, books two chosen seats with a remark and a thank-you fee, and then
 * checks the stored order and the class's free seats. A second test books a whole car from a
 * booking screen that is started directly. InterCityHomeTest reuses pickDate to drive the same
 * date popup.
 */
package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.view.dialog.PassengerDialog;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zyyoona7.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.Intercity.DriverClass;
import standin.Orders.Order;

/** A hot line's classes, filtered by date, time and type, and seats booked on one of them. */
public class HotLineBookingTest extends IntercityTestBase {

    /** Picks a date in the DatePopup as a user turns its wheels. */
    static void pickDate(PopupWindow popup, Calendar day) {
        View content = popup.getContentView();
        // The month and day wheels hold zero-padded strings, so 5 March is turned to "03" and
        // "05". No year wheel is turned, so the picked day falls in the current year.
        turn(content.findViewById(R.id.view_wheel_month), String.format("%02d", day.get(Calendar.MONTH) + 1));
        turn(content.findViewById(R.id.view_wheel_day), String.format("%02d", day.get(Calendar.DAY_OF_MONTH)));
        tap(content.findViewById(R.id.tv_select_commit));
    }

    /** Taps an option of a filter popup. */
    static void choose(PopupWindow popup, int option) {
        // The options are the RadioGroup's children in order. These tests use 3 for evening, 0 for
        // charter and 1 for pooling.
        RadioGroup options = popup.getContentView().findViewById(R.id.rgs);
        tap(options.getChildAt(option));
    }

    @Test
    public void seatsOnAnEveningClassOfAHotLine() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Skipped when tomorrow falls in the next year, as on 31 December, because pickDate cannot
        // reach it.
        assumeTrue("the date popup offers this year only", tomorrow.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR));
        String day = new SimpleDateFormat("MM-dd").format(tomorrow.getTime());
        DriverClass late = null;
        // Tomorrow's 21:00 class. If several match, the last one wins.
        for (DriverClass cls : server.console.orders.intercity.classes(LINE)) {
            if (new SimpleDateFormat("MM-dd HH:mm").format(new Date(cls.departure)).equals(day + " 21:00")) {
                late = cls;
            }
        }
        // another passenger took seat 1 (the front passenger seat) of tomorrow's 21:00 car
        booked("13900001199", late.id, 1, "1");

        // With seat 1 sold, this class has five seats free, and it also no longer qualifies for
        // charter.
        InterCityActivity home = openIntercity("13900001120");
        ListView hot = home.findViewById(R.id.lv_hot_line);
        assertEquals("天津—北京", text(row(hot, 0), R.id.tv_line_name));
        tap(row(hot, 0).findViewById(R.id.ll_line));
        Activity classes = next(home);
        assertEquals(DriverClassListAct.class, classes.getClass());
        ListView list = classes.findViewById(R.id.lv_order_list);

        // tomorrow's classes with a free seat (six a day; other tests may have taken some)
        List<String> times = new ArrayList<>();
        // The expected rows are tomorrow's classes for which pools(cls, 1) holds, in the server's
        // order. This allows for seats taken by other tests.
        for (DriverClass cls : server.console.orders.intercity.classes(LINE)) {
            String at = new SimpleDateFormat("MM-dd HH:mm").format(new Date(cls.departure));
            if (at.startsWith(day) && pools(cls, 1)) {
                times.add(at);
            }
        }
        tap(classes, R.id.cb_select_time);
        pickDate(popup(), tomorrow);
        // today's classes (the list's first answer) are no match: their rows tell another day
        assertTrue(waitFor(() -> list.getAdapter().getCount() == times.size() && times.get(0).equals(text(row(list, 0), R.id.tv_startTimeStr)), 3000));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), text(classes, R.id.cb_select_time));
        assertEquals(times.get(0), text(row(list, 0), R.id.tv_startTimeStr));
        assertEquals("70.0元起/人", text(row(list, 0), R.id.tv_free));
        assertEquals("2", text(row(list, 0), R.id.tv_expHour)); // 预计用时：2小时

        tap(classes, R.id.cb_select_startTimeType);
        choose(popup(), 3); // 晚上
        // The evening filter leaves two classes, with 21:00 second. Its 5 free seats are the six
        // seats less the one sold.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && (day + " 21:00").equals(text(row(list, 1), R.id.tv_startTimeStr)), 3000));
        assertEquals("剩余座位：5", text(row(list, 1), R.id.tv_useableSeat));
        tap(classes, R.id.cb_select_type);
        choose(popup(), 0); // 包车: neither evening car can be chartered (one is pooling only, one has a seat sold)
        // An empty result shows layout_noDate instead of rows.
        assertTrue(waitFor(() -> classes.findViewById(R.id.layout_noDate).getVisibility() == View.VISIBLE, 3000));
        tap(classes, R.id.cb_select_type);
        choose(popup(), 1); // 拼车
        // Back on pooling, the list is visible again with the same two evening classes.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE, 3000));

        tapRow(list, 1);
        Activity booking = next(classes);
        assertEquals(InterCityAdvanceAct.class, booking.getClass());
        assertTrue(shows(booking, R.id.tv_startTimeStr, day + " 21:00"));
        assertEquals("天津站", text(booking, R.id.tv_start_address));
        assertEquals("北京南站", text(booking, R.id.tv_end_address));
        // The free count already subtracts the head count: with the default one passenger it is 5
        // − 1 = 4, and with two below it is 3 while the fare becomes 2 × 70 = 140.
        assertEquals("4个", text(booking, R.id.tv_useableSeatNum));
        assertEquals("70.0元", text(booking, R.id.tv_car_free));
        // Booking starts disabled. It is tapped only after seats, remark and the agreement are
        // set.
        assertFalse(booking.findViewById(R.id.tv_resrvenow).isEnabled());

        tap(booking, R.id.tv_select_passenger);
        turn(popup().getContentView().findViewById(R.id.view_wheel_number), "2");
        tap(popup().getContentView().findViewById(R.id.tv_select_commit));
        assertEquals("2人", text(booking, R.id.tv_renshu));
        assertEquals("140.0元", text(booking, R.id.tv_car_free));
        assertEquals("3个", text(booking, R.id.tv_useableSeatNum));

        tap(booking, R.id.linear_chengchezuowei);
        View seats = popup().getContentView();
        assertEquals("请选择2个座位", text(seats, R.id.tv_title));
        assertNull(seats.findViewById(R.id.cb_fujia).getTag()); // sold
        tap(seats.findViewById(R.id.cb_mid_left));
        // One seat picked for two passengers is refused with a toast, and the popup stays open for
        // the second pick.
        tap(seats.findViewById(R.id.tv_select_commit));
        assertEquals("选择乘车人数和座位数不匹配", lastToast());
        tap(seats.findViewById(R.id.cb_mid_right));
        tap(seats.findViewById(R.id.tv_select_commit));
        assertEquals("座位已选择", text(booking, R.id.tv_select_seat));

        tap(booking, R.id.cb_remark);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.ll_remark).getVisibility());
        tap(((TagFlowLayout) booking.findViewById(R.id.flowLayout)).getChildAt(0));
        ((EditText) booking.findViewById(R.id.ed_thank_free)).setText(".");
        // A lone dot is not a number, so the total stays at the 140 fare. Typing 5 then gives 145.
        assertEquals("140元", text(booking, R.id.tv_total_free));
        ((EditText) booking.findViewById(R.id.ed_thank_free)).setText("5");
        assertEquals("145元", text(booking, R.id.tv_total_free));

        // the rules, then the agreement
        tap(booking, R.id.tv_buy_agrenmt);
        Activity rules = awaitNext(booking);
        assertEquals(WebViewActivity.class, rules.getClass());
        assertEquals("购票须知", text(rules, R.id.common_tv_title));
        tap(booking, R.id.cb_agment);
        tap(booking, R.id.tv_resrvenow);
        assertTrue(waitFor(() -> showing(PassengerDialog.class) != null, 3000));
        // Committing the passenger dialog sends the booking, and the payment screen follows.
        tap(showing(PassengerDialog.class).findViewById(R.id.tv_commit));
        Activity pay = next(booking);
        assertEquals(AwaitPayActivity.class, pay.getClass());
        assertTrue(shows(pay, R.id.common_tv_title, "待付款"));

        Order order = server.console.orders.get(server.console.lastOrderId());
        assertEquals(late, order.cls);
        assertEquals(2, order.personNum);
        // The seats picked as mid_left and mid_right are stored as 2 and 3. With seat 1 sold
        // earlier, only 4, 5 and 6 remain free.
        assertEquals(Arrays.asList(2, 3), order.seats);
        assertEquals("有大件行李", order.notes);
        assertEquals(145, order.amount, 0);
        assertEquals(1, order.status);
        assertEquals(Arrays.asList("4", "5", "6"), late.freeSeats());
    }

    @Test
    public void aCarWithNoSeatSoldCanBeBookedWhole() {
        loggedIn("13900001121");
        DriverClass free = null;
        for (DriverClass cls : server.console.orders.intercity.classes(LINE)) {
            // The first class that allows both charter and pooling and has no seat taken. The test
            // relies on one existing.
            if (free == null && cls.canCharter && cls.canPool && cls.taken.isEmpty()) {
                free = cls;
            }
        }
        // the booking screen of the class, as the class list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterCityAdvanceAct.class);
        // Model carries the class id and LineType "2", the pair the class list passes when it
        // opens this screen.
        intent.putExtra("Model", free.id);
        intent.putExtra("LineType", "2");
        Activity booking = start(InterCityAdvanceAct.class, intent);
        // "1人" is the layout's own text: the class's details have come once its departure shows
        assertTrue(waitFor(() -> "1人".equals(text(booking, R.id.tv_renshu)) && !text(booking, R.id.tv_startTimeStr).isEmpty(), 3000));
        tap(booking, R.id.btn_baoche);
        // btn_baoche switches to a whole-car booking: all six seats for 360.
        assertTrue(shows(booking, R.id.tv_renshu, "包车"));
        assertEquals("360.0元", text(booking, R.id.tv_car_free));
        assertEquals("已选6个座位", text(booking, R.id.tv_select_seat));
        assertEquals("360元", text(booking, R.id.tv_total_free));
        // no head count for a whole car
        tap(booking, R.id.tv_select_passenger);
        assertEquals("包车", text(booking, R.id.tv_renshu));

        tap(booking, R.id.cb_agment);
        tap(booking, R.id.tv_resrvenow);
        assertTrue(waitFor(() -> showing(PassengerDialog.class) != null, 3000));
        Order order = server.console.orders.get(server.console.lastOrderId());
        assertEquals(free, order.cls);
        assertEquals(1, order.poolingType);
        assertEquals(360, order.amount, 0);
        assertTrue(free.chartered);
        // A charter takes every seat, so none is left free on the class.
        assertTrue(free.freeSeats().isEmpty());
    }
}
