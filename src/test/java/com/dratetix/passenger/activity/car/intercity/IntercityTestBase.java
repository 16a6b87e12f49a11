package com.dratetix.passenger.activity.car.intercity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.util.MyPreferences;
import com.zyyoona7.wheel.WheelView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Intercity.DriverClass;

/** What the intercity tests share: reaching the 城际 tab, popups, wheels, map drags, lists and server set-ups. */
abstract class IntercityTestBase extends AppTestBase {
    /** Line 天津—北京 and two points in its service areas (解放桥 is the device's default position). */
    static final String LINE = "L1";
    static final double JFQ_LAT = 39.13192, JFQ_LON = 117.21095;
    static final double BJN_LAT = 39.8652, BJN_LON = 116.3786;

    /** A logged-in user on the main screen (push connected), tapping the 城际 tab: the intercity screen. */
    static InterCityActivity openIntercity(String phone) {
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        String uid = loggedIn(phone);
        MainActivity main = start(MainActivity.class);
        startServices(main);
        waitFor(() -> !text(main, R.id.tv_start_address).isEmpty() && server.push.isBound(uid), 5000);
        LinearLayout titles = ((CommonNavigator) ((MagicIndicator) main.findViewById(R.id.magic_indicator))
                .getNavigator()).getTitleContainer();
        for (int i = 0; i < titles.getChildCount(); i++) {
            if ("城际".contentEquals(((TextView) titles.getChildAt(i)).getText())) {
                tap(titles.getChildAt(i));
            }
        }
        InterCityActivity intercity = (InterCityActivity) next(main);
        waitFor(() -> ((ListView) intercity.findViewById(R.id.lv_hot_line)).getAdapter().getCount() > 0, 3000);
        return intercity;
    }

    static String uid(String phone) {
        return server.store.login(phone).uid;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The class name of the screen the activity asked for, or null (the request is taken). */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits for the text of a view to read so; false when it never did. */
    static boolean shows(Activity activity, int id, String expected) {
        return waitFor(() -> expected.equals(text(activity, id)), 3000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's rows as views. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a wheel by finger to the item (a slow drag, let go at rest), as a user does. */
    static void turn(WheelView<?> wheel, Object item) {
        int from = wheel.getSelectedItemPosition(), to = -1;
        for (int i = 0; i < 400 && to < 0; i++) {
            wheel.setSelectedItemPosition(i);
            if (item.equals(wheel.getSelectedItemData())) {
                to = i;
            }
        }
        wheel.setSelectedItemPosition(from);
        if (to < 0) {
            throw new AssertionError("no item " + item);
        }
        // its natural height is five rows
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float itemHeight = (wheel.getMeasuredHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5f;
        if (wheel.getHeight() == 0) {
            wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        }
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        float dy = (from - to) * itemHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + dy, 0));
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }
        if (!item.equals(wheel.getSelectedItemData())) {
            throw new AssertionError("the wheel stopped at " + wheel.getSelectedItemData() + ", not " + item);
        }
    }

    /** A finger drag over the map by (dx, dy) pixels. */
    static void drag(View map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f - dx / 2, y = map.getHeight() / 2f - dy / 2;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the server's side

    /** Whether a class still takes pooling bookings of that many people (other tests share the server). */
    static boolean pools(DriverClass cls, int people) {
        return cls.canPool && !cls.chartered && cls.freeSeats().size() >= people;
    }

    /** The line's next class leaving after the given time (ms) that has room for two more. */
    static DriverClass classAfter(long time) {
        for (DriverClass cls : server.console.orders.intercity.classes(LINE)) {
            if (cls.departure > time && pools(cls, 2)) {
                return cls;
            }
        }
        throw new AssertionError("no class after " + time);
    }

    /** Seats booked on a class from 天津站 to 北京南站 by a passenger, as InterCityAdvanceAct sends them (unpaid). */
    static String booked(String phone, String driverClassId, int people, String seats) {
        JSONObject body = new JSONObject();
        body.put("driverClassId", driverClassId);
        body.put("poolingType", 2);
        body.put("personNum", people);
        body.put("seats", seats);
        body.put("pickupAddress", "天津站");
        body.put("pickupLocationLat", 39.1366);
        body.put("pickupLocationLon", 117.2106);
        body.put("sendAddress", "北京南站");
        body.put("sendLocationLat", BJN_LAT);
        body.put("sendLocationLon", BJN_LON);
        return server.console.orders.createPooling(uid(phone), body).orderId;
    }

    /** The same booking, paid from the balance. */
    static String paid(String phone, String driverClassId, int people) {
        String orderId = booked(phone, driverClassId, people, "");
        server.store.user(uid(phone)).balance += server.console.order(orderId).getDoubleValue("payAmount");
        server.console.orders.pay(server.console.orders.get(orderId), 3, server.store.user(uid(phone)).payPassword);
        return orderId;
    }

    static int status(String orderId) {
        return server.console.order(orderId).getIntValue("poolingOrderStatus");
    }
}
