/*
 * Drives the intercity confirm screen from start to finish under Robolectric, against the test
 * server that the base class provides, and checks both what the screens show and what the server
 * stores. The first test picks both ends through the address search screens. It then sets head
 * count, time window, remark and thank-you fee on the confirm screen's bottom panels, checks the
 * fee breakdown and books a time with no class in it. It follows that order through dispatch to
 * payment and back to the intercity screen. The second test starts the confirm screen directly for
 * a five-seat charter and expects seven-seat classes to be offered. Every panel tap goes through
 * tapPanel, so taps on one panel are spaced out.
 */
package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.intercity.confirminfo.InterCityConfirmInfoAct;
import com.dratetix.passenger.activity.car.intercity.confirminfo.InterCostDetailsActivity;
import com.dratetix.passenger.activity.common.CityActivity;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.view.dialog.ForwardOrderDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.Intercity.DriverClass;
import standin.Orders.Order;

/** From two points to the line's details, then a booking at a time with no class yet, which dispatch gives one. */
public class ConfirmInfoBookingTest extends IntercityTestBase {

    /**
     * Time of the last tap on each bottom panel, keyed by the panel view. It is static, so it
     * lives across calls and tests in the same run, and a later tap on the same panel view still
     * waits for an earlier one.
     */
    private static final Map<View, Long> lastTaps = new HashMap<>();

    /** A tap on a bottom panel, which takes one tap per half second. */
    static void tapPanel(Activity activity, int id) {
        // Climbs from the tapped view to the BaseBottomView that encloses it, so taps on different
        // children of one panel share one timestamp.
        View panel = activity.findViewById(id);
        while (!(panel instanceof BaseBottomView)) {
            panel = (View) panel.getParent();
        }
        Long last = lastTaps.get(panel);
        if (last != null) {
            // Waits out the rest of 550 ms, which is the half second plus a margin. For example, a
            // tap 200 ms after the last one on this panel waits 350 ms.
            pause(last + 550 - System.currentTimeMillis());
        }
        // Recorded before the tap, so the next call measures its wait from this moment.
        lastTaps.put(panel, System.currentTimeMillis());
        tap(activity, id);
    }

    /** The destination searched in another city, as a user does it. */
    static void searchDestination(InterCityActivity home, String city, String place) {
        tap(home, R.id.tv_end_address);
        Activity search = next(home);
        assertEquals(SearchAddressAct.class, search.getClass());
        // The search's city is switched to the destination's city before the keyword is typed,
        // because the place lies in another city.
        tap(search, R.id.tv_city_name);
        Activity picker = next(search);
        assertEquals(CityActivity.class, picker.getClass());
        ((EditText) picker.findViewById(R.id.filter_edit)).setText(city);
        ListView cities = picker.findViewById(R.id.nslv);
        // The filter text must narrow the city list to exactly one row before row 0 is tapped, so
        // the city name has to match only one city.
        assertTrue(waitFor(() -> cities.getAdapter().getCount() == 1, 2000));
        tapRow(cities, 0);
        back(search, picker);
        ((EditText) search.findViewById(R.id.ed_keyword)).setText(place);
        ListView places = search.findViewById(R.id.lv_address);
        // The results come in after the text changes, so the test waits up to 3 s for a list whose
        // first row is the wanted place by title.
        assertTrue(waitFor(() -> places.getAdapter().getCount() > 0
                && place.equals(((PoiItem) places.getAdapter().getItem(0)).getTitle()), 3000));
        tapRow(places, 0);
        back(home, search);
    }

    /** The item of a panel's list, laid out. */
    static View item(RecyclerView list, int position) {
        // Measures at a fixed 1080 px width and at most 2000 px height, then lays out, so the list
        // creates view holders. findViewHolderForAdapterPosition finds only positions that have
        // been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anAppointmentOnTheLineOfTwoPoints() {
        // The start is filled from the phone's place, 解放桥, which is why it is replaced by a search
        // here and checked again at the end.
        InterCityActivity home = openIntercity("13900001130");
        // from 天津站 rather than where the phone is (解放桥)
        tap(home, R.id.tv_start_address);
        Activity from = next(home);
        ((EditText) from.findViewById(R.id.ed_keyword)).setText("天津站");
        ListView starts = from.findViewById(R.id.lv_address);
        assertTrue(waitFor(() -> starts.getAdapter().getCount() > 0
                && "天津站".equals(((PoiItem) starts.getAdapter().getItem(0)).getTitle()), 3000));
        tapRow(starts, 0);
        back(home, from);
        assertEquals("天津站", text(home, R.id.tv_start_address));
        searchDestination(home, "北京", "北京站");
        assertEquals("北京站", text(home, R.id.tv_end_address));
        tap(home, R.id.tv_search_line);
        Activity confirm = next(home);
        assertEquals(InterCityConfirmInfoAct.class, confirm.getClass());
        assertTrue(shows(confirm, R.id.tv_inter_line, "天津—北京"));
        assertEquals("拼车1人", text(confirm, R.id.tv_inter_explain));
        // 70 a seat, no pickup fee near 天津站, 6 for 北京站 (5.9 km from 北京南站, 3 km free, 2 a km)
        assertEquals("76", text(confirm, R.id.tv_inter_cost));
        // The coupon line is only displayed: the order amount asserted later is 162 with no coupon
        // taken off.
        assertEquals("券抵扣10元", text(confirm, R.id.tv_coupon_deduction_price));

        // the agreement is needed
        tapPanel(confirm, R.id.tv_i_read);
        // The first tap on tv_i_read above unchecks the agreement, which starts checked. Booking
        // is then refused with a toast and no screen is started, and the next tap checks the
        // agreement again.
        tapPanel(confirm, R.id.tv_sure_order);
        assertEquals("请先阅读用车协议", lastToast());
        assertNull(started(confirm));
        tapPanel(confirm, R.id.tv_i_read);

        // two people
        tapPanel(confirm, R.id.tv_inter_explain);
        // Item 1 of the head-count list is the second option, two people, as the label below
        // confirms.
        tap(item(confirm.findViewById(R.id.recycle_inter_num), 1));
        tapPanel(confirm, R.id.tv_inter_confirm_person_btn);
        assertEquals("拼车2人", text(confirm, R.id.tv_inter_explain));
        // Both the seat price and the pickup fee count per person: 2 × (70 + 6) = 152. The
        // breakdown below shows the same 140 and 12.
        assertEquals("152", text(confirm, R.id.tv_inter_cost));

        // tomorrow about 10:00
        tapPanel(confirm, R.id.tv_inter_departure_time);
        // Turning the wheels already updates the confirm button's text to a window of 20 minutes
        // each side of 10:00. The chosen time reaches tv_inter_departure_time only once the button
        // is tapped.
        turn(confirm.findViewById(R.id.view_wheel_day), "明天");
        turn(confirm.findViewById(R.id.view_wheel_hour), "10");
        turn(confirm.findViewById(R.id.view_wheel_min), "00");
        assertEquals("明天 09:40-10:20 出发", text(confirm, R.id.tv_inter_time_confirm_btn));
        tapPanel(confirm, R.id.tv_inter_time_confirm_btn);
        assertEquals("明天 09:40-10:20", text(confirm, R.id.tv_inter_departure_time));

        // a remark and a thank-you fee
        tapPanel(confirm, R.id.tv_inter_add_remark);
        RecyclerView remarks = confirm.findViewById(R.id.recycler_inter_remark);
        // The remark panel loads its five tags after it opens, so the adapter may still be null at
        // first.
        assertTrue(waitFor(() -> remarks.getAdapter() != null && remarks.getAdapter().getItemCount() == 5, 3000));
        // Tag 0 is the text the order later stores as its notes, 有大件行李.
        tap(item(remarks, 0));
        tapPanel(confirm, R.id.tv_confirm_remark_btn);
        assertEquals("已备注", text(confirm, R.id.tv_inter_add_remark));
        tapPanel(confirm, R.id.tv_inter_thank_free);
        ((EditText) confirm.findViewById(R.id.et_inter_thank)).setText("10");
        tapPanel(confirm, R.id.tv_inter_thank_fee_btn);
        // The thank-you fee is added on top: 152 + 10 = 162.
        assertEquals("162", text(confirm, R.id.tv_inter_cost));

        // the fee's parts
        tapPanel(confirm, R.id.ll_price);
        Activity details = next(confirm);
        assertEquals(InterCostDetailsActivity.class, details.getClass());
        assertEquals("162元", text(details, R.id.tv_orderAmount));
        // The amount view must be the only child of its parent. That way the unit 元 appears once,
        // inside the text, and not again as a separate view.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.tv_orderAmount).getParent()).getChildCount()); // 元 once
        ListView parts = details.findViewById(R.id.lv_cost_details);
        // Four rows. The asserted ones are the ride fee of 140 (2 × 70), the pickup fee of 12 (2 ×
        // 6) in row 2 and the thank-you fee of 10 in row 3, which together make the 162 total. Row
        // 1 is not checked.
        assertEquals(4, parts.getAdapter().getCount());
        assertEquals("车程费", text(row(parts, 0), R.id.tv_pay_name));
        assertEquals("140元", text(row(parts, 0), R.id.tv_pay_money));
        assertEquals("12元", text(row(parts, 2), R.id.tv_pay_money));
        assertEquals("10元", text(row(parts, 3), R.id.tv_pay_money));

        // no class leaves between 09:40 and 10:20: book the time, to be given a car
        tapPanel(confirm, R.id.tv_sure_order);
        // A booking with no class in the chosen window still goes through the class list screen,
        // where a dialog offers to book the time instead.
        Activity classes = next(confirm);
        assertEquals(InterDriverClassListAct.class, classes.getClass());
        // The dialog appears only after the class list's request, so the test waits for it.
        assertTrue(waitFor(() -> showing(ForwardOrderDialog.class) != null, 3000));
        ForwardOrderDialog dialog = showing(ForwardOrderDialog.class);
        assertEquals("预订", text(dialog, R.id.order_title));
        assertEquals("拼车2人", text(dialog, R.id.tv_order_type));
        tap(dialog.findViewById(R.id.tv_ok));
        // The payment screen starts only after the booking request made by the dialog's OK
        // returns, so the test awaits it.
        Activity pay = awaitNext(classes);
        assertEquals(AwaitPayActivity.class, pay.getClass());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertTrue(shows(pay, R.id.common_tv_title, "预约司机"));
        // The waiting time shows the chosen centre time, 10:00, with tomorrow's date, and not the
        // 09:40-10:20 window.
        assertEquals(day + " 10:00", text(pay, R.id.tv_waitting_time));
        // No driver is given yet, so the driver panel is hidden and the pay row is disabled.
        assertEquals(View.GONE, pay.findViewById(R.id.rl_driverInfo).getVisibility());
        assertTrue(!pay.findViewById(R.id.ll_order_pay).isEnabled());

        String orderId = server.console.lastOrderId();
        Order order = server.console.orders.get(orderId);
        // Before dispatch the stored status is 90. The head count, tip, remark and the 162 amount
        // all reach the server as shown on screen.
        assertEquals(90, order.status);
        assertEquals(2, order.personNum);
        assertEquals(10, order.tip, 0);
        assertEquals("有大件行李", order.notes);
        assertEquals(162, order.amount, 0);

        // dispatch gives it the nearest car (tomorrow's 09:30 unless full): now it is to pay
        server.console.assignClass(orderId);
        // assignClass sets order.cls on the server. The payment screen picks this up later, so the
        // driver name is polled.
        DriverClass given = order.cls;
        assertTrue(shows(pay, R.id.common_tv_title, "待付款"));
        assertTrue(waitFor(() -> given.driver.getString("name").equals(text(pay, R.id.tv_driver_name)), 3000));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(given.departure)), text(pay, R.id.tv_order_time));
        // Once a class is given, the status moves from 90 to 1.
        assertEquals(1, status(orderId));

        // the payment screen done, back on the intercity screen: the start is where the phone is again, the end empty
        shadowOf(classes).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        // The payment screen's RESULT_OK is delivered to the class list. Going back twice then
        // returns to the intercity screen, which must have reset its form.
        back(confirm, classes);
        back(home, confirm);
        assertEquals("解放桥", text(home, R.id.tv_start_address));
        assertEquals("", text(home, R.id.tv_end_address));
        tap(home, R.id.tv_start_address);
        // The start search gets the phone's latitude. The end search gets 0 against a default of
        // -1, so a lat extra of 0 is passed rather than none.
        assertEquals(JFQ_LAT, shadowOf(home).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-6);
        tap(home, R.id.tv_end_address);
        assertEquals(0, shadowOf(home).getNextStartedActivity().getDoubleExtra("lat", -1), 0);
    }

    @Test
    public void aFiveSeatCharterWithNoFiveSeatCarIsOfferedTheSevenSeatOnes() {
        // The user only logs in. The confirm screen is started directly with the extras the
        // intercity screen would pass, and type "1" selects charter.
        loggedIn("13900001131");
        // the confirm screen as the intercity screen opens it for a charter from 解放桥 to 北京站
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterCityConfirmInfoAct.class);
        intent.putExtra("startLat", JFQ_LAT);
        intent.putExtra("startLon", JFQ_LON);
        intent.putExtra("endtLat", 39.90290);
        intent.putExtra("endLon", 116.42700);
        intent.putExtra("startAddress", "解放桥");
        intent.putExtra("endAddress", "北京站");
        intent.putExtra("currentInterType", "1");
        Activity confirm = start(InterCityConfirmInfoAct.class, intent);
        assertTrue(shows(confirm, R.id.tv_inter_line, "天津—北京"));
        assertEquals("5座包车", text(confirm, R.id.tv_inter_explain));
        // 266 is the five-seat charter price, and the panel lists the seven-seat one at 366.
        assertEquals("266", text(confirm, R.id.tv_inter_cost));
        tapPanel(confirm, R.id.tv_inter_explain);
        assertEquals("￥266", text(confirm, R.id.tv_inter_car_cost_five));
        assertEquals("￥366", text(confirm, R.id.tv_inter_car_cost_seven));
        tapPanel(confirm, R.id.tv_inter_cost_confirm_btn);

        // tomorrow from 06:00 on
        tapPanel(confirm, R.id.tv_inter_departure_time);
        // check_time_tip is tapped before the wheels are turned. With it set, the time shows as
        // the single 06:00 and not as a window like in the first test.
        tap(confirm, R.id.check_time_tip);
        turn(confirm.findViewById(R.id.view_wheel_day), "明天");
        turn(confirm.findViewById(R.id.view_wheel_hour), "06");
        tapPanel(confirm, R.id.tv_inter_time_confirm_btn);
        assertEquals("明天 06:00", text(confirm, R.id.tv_inter_departure_time));

        // no 5-seat car of the line takes charters: the 7-seat ones are offered; the first free one
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("MM-dd").format(tomorrow.getTime());
        DriverClass first = null;
        // Finds tomorrow's first class that can be chartered and has no seat taken. The loop does
        // not break, but the first == null guard keeps the first hit, and the 7-seat check runs
        // for that class only.
        for (DriverClass cls : server.console.orders.intercity.classes(LINE)) {
            String at = new SimpleDateFormat("MM-dd HH:mm").format(new Date(cls.departure));
            if (first == null && at.startsWith(day) && cls.canCharter && cls.taken.isEmpty()) {
                assertEquals(7, cls.carSeats);
                first = cls;
            }
        }
        tapPanel(confirm, R.id.tv_sure_order);
        Activity classes = next(confirm);
        ListView list = classes.findViewById(R.id.lv_order_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 3000));
        // layout_nofive is shown above the list when the seven-seat classes stand in for five-seat
        // ones.
        assertEquals(View.VISIBLE, classes.findViewById(R.id.layout_nofive).getVisibility());
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(first.departure)), text(row(list, 0), R.id.tv_startTimeStr));
        // Each row shows the seven-seat charter price of 366 as its starting price.
        assertEquals("366.0元起", text(row(list, 0), R.id.tv_free));
        tapRow(list, 0);
        ForwardOrderDialog dialog = showing(ForwardOrderDialog.class);
        assertEquals("确认班次", text(dialog, R.id.order_title));
        assertEquals("7座包车", text(dialog, R.id.tv_order_type));
        assertEquals(first.driver.getString("name"), text(dialog, R.id.tv_driver_name));
        assertEquals("366", text(dialog, R.id.tv_price));
        tap(dialog.findViewById(R.id.tv_ok));
        Activity pay = awaitNext(classes);
        assertEquals(AwaitPayActivity.class, pay.getClass());
        assertTrue(shows(pay, R.id.common_tv_title, "待付款"));
        Order order = server.console.orders.get(server.console.lastOrderId());
        // The order is stored as poolingType 1 with 7 seats at 366, tied to the class found above,
        // and that class is marked chartered.
        assertEquals(1, order.poolingType);
        assertEquals(7, order.carSeats);
        assertEquals(366, order.amount, 0);
        assertEquals(first, order.cls);
        assertTrue(first.chartered);
    }
}
