/*
 * Tests the ride-confirmation screen CreateOderAct, reached from the main screen through
 * RideTestBase's mainScreen, tab, orderScreen and destination helpers. Each test logs in its own
 * phone number, so the passenger history and orders of one test do not leak into another. The
 * tests set ride types, passenger, time, note, meter and thank-you fee on the screen. Tapping
 * ll_create_order opens OrderActivity, and serverOrder then reads the order the server stored so
 * the test can compare its fields. A Contacts provider registered under the contacts authority
 * answers the contact picker.
 */
package com.dratetix.passenger.activity.car.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.AddPassengerAct;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.view.dialog.InputDialog;
import com.zyyoona7.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import standin.Orders;

/** Confirming a ride (快车, 出租车, 专车, 接送机) from a picked destination and creating the order. */
public class CreateOrderTest extends RideTestBase {

    /** A row of an adapter view, as drawn. */
    private static View row(AbsListView list, int position) {
        // Passing null as the convertView asks the adapter to bind the row without a recycled
        // view, so each call reflects the adapter's current state; clicks on the returned row
        // still reach the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The position doubles as the row id. idle() runs the queued main-looper work so that the
     * click's effects are visible to the next assertion.
     */
    private static void tapRow(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /**
     * The "0.##" pattern drops trailing zeros, so 12.5 gives 预计12.5元起 and 12.0 gives 预计12元起. The
     * result must match the 快车 row's price text.
     */
    private static String price(Orders.Order order) {
        return "预计" + new java.text.DecimalFormat("0.##").format(order.amount) + "元起";
    }

    @Test
    public void expressRideForSomeoneElseAtABookedTime() throws Exception {
        // orderScreen searches for 西站 and returns the confirmation screen for it.
        MainActivity main = mainScreen("13900000911");
        CreateOderAct create = orderScreen(main, "西站");
        assertEquals("确认用车", text(create, R.id.common_tv_title));
        GridView grid = create.findViewById(R.id.gv_kuaiche);
        // The grid holds the combined one-tap call and 快车 alone.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("一键叫车", text(row(grid, 0), R.id.tv_car_type));
        assertEquals("快车", text(row(grid, 1), R.id.tv_car_type));
        // The 快车 estimate is kept from before the order is made, to compare with the details
        // screen and with the server's amount.
        String kcPrice = text(row(grid, 1), R.id.tv_price);
        assertEquals("快车+出租车", text(create, R.id.tv_desc_name));

        // the set of types called at once: a single one is refused, 快车 + 舒适型 taken
        tap(create, R.id.tv_change_carType);
        PopupWindow types = popup();
        ListView typeRows = types.getContentView().findViewById(R.id.lv_car_type);
        assertEquals(4, typeRows.getAdapter().getCount());
        // A row's own click toggles its checkbox. With only 快车 left, commit is refused with a
        // toast and the popup stays open.
        row(typeRows, 1).performClick(); // 出租车 off
        tapIn(types, R.id.tv_select_commit);
        toast("请最少选2种车型");
        assertTrue(types.isShowing());
        // cancelled: the types called stay as they were
        tapIn(types, R.id.tv_select_cancel);
        tap(create, R.id.tv_change_carType);
        PopupWindow again = popup();
        ListView againRows = again.getContentView().findViewById(R.id.lv_car_type);
        assertTrue(((CheckBox) row(againRows, 1).findViewById(R.id.cb_selcar_select)).isChecked());
        row(againRows, 1).performClick(); // 出租车 off
        row(againRows, 2).performClick(); // 舒适型 on
        tapIn(again, R.id.tv_select_commit);
        assertFalse(again.isShowing());
        assertEquals("快车+舒适型", text(create, R.id.tv_desc_name));

        // 快车 alone, then a second tap on it opens its billing rule
        tapRow(grid, 1);
        assertEquals("呼叫快车", text(create, R.id.tv_main_name));
        tapRow(grid, 1);
        assertTrue(waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 3000));
        Activity rule = next(create);
        assertEquals(WebViewActivity.class, rule.getClass());
        assertEquals("计费规则", text(rule, R.id.common_tv_title));
        // The page at the URL the rule screen was given is fetched and checked for the 快车 starting
        // price text.
        try (InputStream in = new URL(rule.getIntent().getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("起步价8元，含3公里"));
        }
        // the price shows the estimate's details
        tap(row(grid, 1).findViewById(R.id.tv_price));
        assertTrue(waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 3000));
        Activity details = next(create);
        assertEquals(ExpCostDetailsActivity.class, details.getClass());
        assertEquals("快车(预估)", text(details, R.id.tv_serviceType_str));
        // substring(2, length − 1) drops the two-character 预计 prefix and the final 起, so 预计23.5元起
        // becomes 23.5元, which is what the details screen shows.
        assertEquals(kcPrice.substring(2, kcPrice.length() - 1), text(details, R.id.tv_orderAmount));
        assertEquals(3, ((ListView) details.findViewById(R.id.lv_cost_details)).getAdapter().getCount());
        // back to calling both types
        tapRow(grid, 0);
        assertEquals("快车+舒适型", text(create, R.id.tv_desc_name));

        // a passenger: a wrong phone first
        tap(create, R.id.tv_select_passenger);
        Activity passenger = next(create);
        assertEquals(AddPassengerAct.class, passenger.getClass());
        ((EditText) passenger.findViewById(R.id.ed_name)).setText("李雷");
        ((EditText) passenger.findViewById(R.id.ed_phone)).setText("1390000");
        tap(passenger, R.id.common_tv_right);
        assertEquals("请输入正确的联系人手机号", lastToast());
        assertFalse(passenger.isFinishing());
        ((EditText) passenger.findViewById(R.id.ed_phone)).setText("13900000991");
        tap(passenger, R.id.common_tv_right);
        assertTrue(passenger.isFinishing());
        back(create, passenger);
        // Once a passenger is saved, the row shows that passenger's phone followed by " >".
        assertEquals("13900000991 >", text(create, R.id.tv_select_passenger));

        // tomorrow 08:30
        tap(create, R.id.tv_start_time);
        PopupWindow time = popup();
        ((WheelView<?>) time.getContentView().findViewById(R.id.view_wheel_month)).setSelectedItemPosition(1);
        ((WheelView<?>) time.getContentView().findViewById(R.id.view_wheel_hour)).setSelectedItemPosition(7);
        ((WheelView<?>) time.getContentView().findViewById(R.id.view_wheel_min)).setSelectedItemPosition(3);
        // Positions 1, 7 and 3 on the month, hour and minute wheels, once committed, read as 明天
        // 08:30.
        tapIn(time, R.id.tv_select_commit);
        assertEquals("明天 08:30>", text(create, R.id.tv_start_time));

        Activity order = tapToOpen(create, R.id.ll_create_order);
        assertEquals(OrderActivity.class, order.getClass());
        title(order, "等待司机接单");
        assertTrue(waitFor(() -> order.findViewById(R.id.ll_waiting).getVisibility() == View.VISIBLE, 3000));
        // The flag marks a ride called for someone else.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_daijiao_flag).getVisibility());

        // serverOrder fetches the server's record of the order that this screen shows.
        Orders.Order made = serverOrder(order);
        assertEquals(Orders.WAITING, made.status);
        assertEquals("解放桥", made.startAddress);
        // The search term 西站 was resolved to the full place name 天津西站.
        assertEquals("天津西站", made.endAddress);
        // The projects list the called types in the order 快车 then 舒适型.
        assertEquals("快车", made.projects.get(0).getString("name"));
        assertEquals("舒适型", made.projects.get(1).getString("name"));
        assertEquals("李雷", made.substitutionName);
        assertEquals("13900000991", made.substitutionPhone);
        // the route's length (straight, by the navigation stand-in) and the estimate shown
        assertEquals(4.9, made.expKm, 0.1);
        // The server's amount, formatted back through price(), must equal the estimate the grid
        // showed before ordering.
        assertEquals(kcPrice, price(made));
        // The departure must be tomorrow's date in local time at 08:30.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format(tomorrow.getTime()) + " 08:30",
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(made.departure)));
    }

    /** The system's contacts, as the contact picker hands a phone row back. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries can reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, projection and selection are ignored, so every query gets the same single
            // row with a name column and a number column.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"韩梅梅", "+86 138 0013 8000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: no type, no inserts, and zero rows deleted or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void passengerComesFromTheContactsThenFromTheHistory() {
        // Registering under ContactsContract.AUTHORITY sends the resolver's contacts queries to
        // the Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = mainScreen("13900000912");
        CreateOderAct create = orderScreen(main, "天津站");

        tap(create, R.id.tv_select_passenger);
        Activity passenger = next(create);
        assertEquals("代人叫车", text(passenger, R.id.common_tv_title));
        tap(passenger, R.id.tv_contacts);
        Intent pick = shadowOf(passenger).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // Any phone row id gets the same answer, because query ignores the uri.
        shadowOf(passenger).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals("韩梅梅", text(passenger, R.id.ed_name));
        // The number is stored as 13800138000, without the +86 prefix or the spaces of +86 138
        // 0013 8000.
        assertEquals("13800138000", text(passenger, R.id.ed_phone));
        tap(passenger, R.id.common_tv_right);
        back(create, passenger);
        assertEquals("13800138000 >", text(create, R.id.tv_select_passenger));

        // the next time, the history offers the passenger; back clears the choice
        tap(create, R.id.tv_select_passenger);
        Activity again = next(create);
        ListView history = again.findViewById(R.id.lv_history);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_history_title).getVisibility());
        assertEquals("韩梅梅", text(row(history, 0), R.id.tv_history_name));
        ((EditText) again.findViewById(R.id.ed_name)).setText("");
        ((EditText) again.findViewById(R.id.ed_phone)).setText("");
        // With both fields emptied, tapping the history row fills them in again.
        tapRow(history, 0);
        assertEquals("13800138000", text(again, R.id.ed_phone));
        // The back key clears the choice, so the row goes back to its plain 代人叫车 label and the
        // order is not for someone else.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(create, again);
        assertEquals("代人叫车 >", text(create, R.id.tv_select_passenger));

        OrderActivity order = (OrderActivity) tapToOpen(create, R.id.ll_create_order);
        assertEquals(0, serverOrder(order).substitutionFlag);
    }

    @Test
    public void taxiWithANoteMeterAndThankYouFeeLeavesAtOnce() {
        MainActivity main = mainScreen("13900000913");
        // tab switches the main screen to the taxi ride type before the destination is picked.
        tab(main, "出租车");
        CreateOderAct create = orderScreen(main, "天津东站");
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_taxi).getVisibility());
        assertEquals("呼叫出租车", text(create, R.id.tv_main_name));

        // a note: none picked is refused, then two tags
        tap(create, R.id.tv_change_carType);
        PopupWindow note = popup();
        ViewGroup tags = note.getContentView().findViewById(R.id.flowLayout);
        // The six note tags load asynchronously, so the test waits for them before tapping.
        assertTrue(waitFor(() -> tags.getChildCount() == 6, 3000));
        tapIn(note, R.id.tv_select_commit);
        // Committing with no tag picked is refused with a toast, and the popup stays open.
        toast("请选择捎话内容");
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        tapIn(note, R.id.tv_select_commit);
        // The two tags are joined with no separator, and ">" is appended for display.
        assertEquals("有大件行李带宠物>", text(create, R.id.tv_change_carType));

        ((CheckBox) create.findViewById(R.id.cb_dabiao)).setChecked(true);

        // a thank-you fee: an empty one is not taken
        tap(create, R.id.tv_thank_free);
        InputDialog fee = showing(InputDialog.class);
        // An empty fee is not accepted, and the dialog stays open.
        tapIn(fee, R.id.ok_bt);
        assertTrue(fee.isShowing());
        ((EditText) fee.findViewById(R.id.input)).setText("5");
        tapIn(fee, R.id.ok_bt);
        assertFalse(fee.isShowing());
        assertEquals("5元", text(create, R.id.tv_thank_free));

        // a time picked, then taken back: the ride is for now
        tap(create, R.id.tv_start_time);
        PopupWindow time = popup();
        ((WheelView<?>) time.getContentView().findViewById(R.id.view_wheel_month)).setSelectedItemPosition(2);
        // Position 2 on the month wheel is the day after tomorrow, shown as 后天.
        tapIn(time, R.id.tv_select_commit);
        assertTrue(text(create, R.id.tv_start_time).startsWith("后天 "));
        tap(create, R.id.tv_start_time);
        // Cancelling the second time popup drops the picked time, so the ride is for now and the
        // label returns to 出发时间>.
        tapIn(popup(), R.id.tv_select_cancel);
        assertEquals("出发时间>", text(create, R.id.tv_start_time));

        OrderActivity order = (OrderActivity) tapToOpen(create, R.id.ll_create_order);
        title(order, "等待司机接单");
        // The order screen shows 打表来接 because the meter box was checked.
        assertTrue(waitFor(() -> "打表来接".equals(text(order, R.id.tv_taxi)), 3000));
        Orders.Order made = serverOrder(order);
        assertEquals("CZC", made.serviceType);
        assertEquals("有大件行李带宠物", made.notes);
        // With the meter checked, the order carries dabiaoFlag 2.
        assertEquals(2, made.dabiaoFlag);
        assertEquals(5, made.tip, 0);
        // A ride for now gets a departure within a minute of the current time.
        assertTrue(Math.abs(made.departure - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void specialCarAndAirportRideTakeTheChosenProject() {
        MainActivity main = mainScreen("13900000914");
        tab(main, "专车");
        // called before the route has come: refused
        CreateOderAct create = (CreateOderAct) destination(main, "南开大学");
        tap(create, R.id.ll_create_order);
        assertEquals("路径规划失败，请返回重试", lastToast());
        assertTrue(waitFor(() -> !route(create).isEmpty(), 3000));
        assertEquals("呼叫专车", text(create, R.id.tv_main_name));
        RecyclerView cars = create.findViewById(R.id.recyclerView);
        assertEquals(2, cars.getAdapter().getItemCount());
        // This binds the second card, position 1, into a view-type-0 holder without laying out the
        // list; tapping its ll_bg selects that project.
        RecyclerView.ViewHolder luxury = cars.getAdapter().createViewHolder(cars, 0);
        cars.getAdapter().bindViewHolder(luxury, 1);
        assertEquals("豪华型", text(luxury.itemView, R.id.tv_car_type));
        tap(luxury.itemView.findViewById(R.id.ll_bg));
        // its estimate, then its billing rule from there
        tap(luxury.itemView.findViewById(R.id.tv_price));
        assertTrue(waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 3000));
        Activity details = next(create);
        assertEquals("豪华型(预估)", text(details, R.id.tv_serviceType_str));
        Activity rule = tapToOpen(details, R.id.common_tv_right);
        // The rule screen opened from the details screen points at the rule page of the chosen
        // project.
        assertTrue(rule.getIntent().getStringExtra("url").endsWith("page/rule-ZC-2"));

        OrderActivity order = (OrderActivity) tapToOpen(create, R.id.ll_create_order);
        assertEquals("豪华型", serverOrder(order).projects.get(0).getString("name"));
        // The first order screen is closed before a second user opens a new main screen.
        order.finish();

        // 送机: the destination search offers the airports only
        MainActivity again = mainScreen("13900000915");
        tab(again, "接送机");
        // With the 送机 option chosen, the destination search lists only the airport.
        tap(again, R.id.rb_songji);
        tap(again, R.id.tv_end_address);
        Activity search = next(again);
        ListView places = search.findViewById(R.id.lv_address);
        assertTrue(waitFor(() -> places.getAdapter().getCount() > 0, 3000));
        assertEquals(1, places.getAdapter().getCount());
        places.performItemClick(row(places, 0), 0, 0);
        back(again, search);
        // Picking the place and returning from the search opens the confirmation screen.
        CreateOderAct airport = (CreateOderAct) next(again);
        assertTrue(waitFor(() -> ((RecyclerView) airport.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2, 3000));
        Orders.Order made = serverOrder(tapToOpen(airport, R.id.ll_create_order));
        assertEquals("天津滨海国际机场", made.endAddress);
        assertEquals("舒适型接送机", made.projects.get(0).getString("name"));
        // The 送机 order carries jsjFlag 2.
        assertEquals(2, made.jsjFlag);
    }
}
