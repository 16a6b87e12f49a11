/*
 * Tests the order list screen against the test server. Orders made through server.console and
 * server.store show up in OrderListActivity one page at a time. Tapping a row starts the detail
 * screen that matches the order's kind. The second test follows an unpaid ride from the list into
 * OrderActivity, opens its pay popup and then its coupon picker, and checks that the chosen coupon
 * shows as a discount and is recorded on the order. Each test logs in its own phone number, so
 * each works on its own store user.
 */
package com.dratetix.passenger.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.intercity.AwaitPayActivity;
import com.dratetix.passenger.activity.car.online.OrderActivity;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.InsteadDriveOrderActivity;
import com.dratetix.passenger.activity.main.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Orders;
import standin.Store;

/** The orders, a coupon chosen for an order to pay. */
public class OrderListTest extends AccountTestBase {

    /** Taps row `position` of the order list; gives the screen it asked for. */
    private static Intent open(Activity list, int position) {
        // The row view is built from the adapter and clicked, so the list's item-click listener
        // runs as it would for a real tap. The id passed is the same as the position.
        ListView rows = list.findViewById(R.id.lv_order_list);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Robolectric's getNextStartedActivity removes the intent it returns, so the next call
        // gives the next screen started rather than this one again.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void ordersComeByPagesAndOpenTheScreenOfTheirType() {
        MainActivity main = mainScreen("13900001213");
        Store.User user = server.store.userByPhone("13900001213");
        // an intercity booking waiting for a class, a designated-driver trip, then ten rides
        JSONObject booking = new JSONObject();
        booking.put("lineId", "L1");
        booking.put("poolingType", 2);
        booking.put("personNum", 1);
        // The search start is one day (86400000 ms) from now, formatted to the minute in the
        // device's default time zone.
        booking.put("searchStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)));
        booking.put("pickupAddress", "天津站");
        booking.put("pickupLocationLat", 39.1366);
        booking.put("pickupLocationLon", 117.2106);
        booking.put("sendAddress", "北京南站");
        booking.put("sendLocationLat", 39.8652);
        booking.put("sendLocationLon", 116.3786);
        // Only the new order's id is kept, to compare later with the extra that row 11 passes.
        String intercity = server.console.orders.createAppointment(user.uid, booking).orderId;
        // Judging by the asserts below, type "7" makes the row that opens
        // InsteadDriveOrderActivity, and type "1" makes rows that open OrderActivity.
        String drive = paidTrip(user, "7", 12, 30);
        // The ten rides are made last, and the list shows the newest first. So page one is filled
        // by these rides, and the drive and the booking fall to rows 10 and 11.
        for (int i = 0; i < 10; i++) {
            paidTrip(user, "1", 3 + i, 10);
        }
        tap(main, R.id.linear_orderlist);
        Activity list = follow(main);
        assertEquals(OrderListActivity.class, list.getClass());
        // Twelve orders exist, but the first page holds ten rows.
        assertTrue(waitFor(() -> rows(list, R.id.lv_order_list) == 10, 5000));
        assertEquals("待评价 >", rowText(list, R.id.lv_order_list, 0, R.id.tv_order_state));
        // With false, pull loads the next page instead of refreshing, so the two older orders are
        // added to the end and the list reaches 12 rows.
        pull(list, R.id.refreshLayout, false);
        assertTrue(waitFor(() -> rows(list, R.id.lv_order_list) == 12, 5000));
        assertEquals("天津站", rowText(list, R.id.lv_order_list, 11, R.id.tv_start_address));
        assertEquals("预约中 >", rowText(list, R.id.lv_order_list, 11, R.id.tv_order_state));

        Intent screen = open(list, 0);
        assertEquals(OrderActivity.class.getName(), screen.getComponent().getClassName());
        // The extra key is spelled "OderId" as written. server.console.orders.of(uid).get(0) must
        // be the same order that the list shows first.
        assertEquals(server.console.orders.of(user.uid).get(0).orderId, screen.getStringExtra("OderId"));
        screen = open(list, 10);
        assertEquals(InsteadDriveOrderActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(drive, screen.getStringExtra("OderId"));
        screen = open(list, 11);
        assertEquals(AwaitPayActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(intercity, screen.getStringExtra("OderId"));
    }

    @Test
    public void couponChosenForAnOrderToPay() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001214"));
        // the welcome coupon (10元, any ride) fits; a 专车 coupon does not
        JSONObject zc = new JSONObject();
        zc.put("type", 1);
        zc.put("data", "20");
        zc.put("serviceType", "ZC");
        zc.put("serviceTypeStr", "专车");
        zc.put("minAmount", 0);
        zc.put("rule1Str", "无门槛");
        server.store.giveCoupon(user, zc);
        // The ride goes through accept, arrive, start and end in that order, which leaves it in
        // the 待支付 state that the list shows.
        Orders.Order ride = orderMade(user.uid, "1");
        server.console.accept(ride.orderId);
        server.console.arrive(ride.orderId);
        server.console.start(ride.orderId);
        server.console.end(ride.orderId, 8, 20);

        Activity list = start(OrderListActivity.class);
        assertTrue(waitFor(() -> rows(list, R.id.lv_order_list) == 1, 5000));
        assertEquals("待支付 >", rowText(list, R.id.lv_order_list, 0, R.id.tv_order_state));
        ListView orders = list.findViewById(R.id.lv_order_list);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        Activity order = follow(list);
        assertEquals(OrderActivity.class, order.getClass());
        // The pay button is tapped only after the order's data, here its start address, has
        // reached the screen.
        assertTrue(waitFor(() -> !text(order, R.id.tv_start_address).isEmpty(), 5000)); // the order has come
        tap(order, R.id.tv_toRecharge);
        PopupWindow pay = popup();
        // rl_coupon in the pay popup starts CouponListActivity.
        pay.getContentView().findViewById(R.id.rl_coupon).performClick();
        Activity coupons = follow(order);
        assertEquals(CouponListActivity.class, coupons.getClass());
        assertTrue(waitFor(() -> rows(coupons, R.id.lv_coupon_list) == 1, 5000));
        // The 专车-only coupon is left out for this ride, so only the general coupon is listed.
        assertEquals("优惠券类型：通用", rowText(coupons, R.id.lv_coupon_list, 0, R.id.tv_coupon_type));

        ListView rows = coupons.findViewById(R.id.lv_coupon_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Picking a row finishes the coupon list at once. returnTo then resumes the order screen
        // from it.
        assertTrue(coupons.isFinishing());
        returnTo(order, coupons);
        TextView discount = pay.getContentView().findViewById(R.id.tv_coupon_free);
        // The 10元 coupon appears in the still-open pay popup as -10.0元.
        assertTrue(waitFor(() -> "-10.0元".equals(discount.getText().toString()), 5000));
        // The order keeps the chosen coupon's id. The assertion expects that coupon at index 1 of
        // the user's coupon list.
        assertEquals(user.coupons.get(1).getString("id"), ride.couponId);
    }
}
