/*
 * Robolectric tests walk a user through calling a designated driver and following the order to its
 * end, against the in-process test server. The user-side helpers open the main screen, pick
 * places, read pins, info windows, popups and dialogs, and enter pay passwords. The server-side
 * helpers create an order for the user and advance it through console calls. Most tests create the
 * server order before openMain, so the main screen offers it in a two-button dialog. The tests
 * then push changes from the console and check both the screen's texts and the order's state on
 * the server.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.account.OrderListActivity;
import com.dratetix.passenger.activity.car.AddPassengerAct;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.SeekHelpAct;
import com.dratetix.passenger.activity.car.online.ExpCostDetailsActivity;
import com.dratetix.passenger.activity.car.online.insteadDrive.createorder.InsteadOfCreateOderAct;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.InsteadDriveOrderActivity;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.util.MyPreferences;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.PayPswDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Store;

/** Calling a designated driver (代驾) and following the order to its end. */
public class InsteadDriveTest extends AppTestBase {
    /** The device's default position (解放桥) and the one DJ driver of the seed. */
    private static final double LAT = 39.13192, LON = 117.21095;
    /**
     * The order screen must show this name once the order is accepted, and the dial intent must
     * carry this number. The shared trip page must also contain the name.
     */
    private static final String DRIVER = "赵师傅", DRIVER_PHONE = "13900009006";

    // ---- the user's side

    /** A logged-in later start: the main screen with its first location fix and its push connection. */
    private static MainActivity openMain(String phone) {
        // The consent and the splash permission flag are stored before MainActivity is started, so
        // the start skips the first-start steps.
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        // loggedIn gives the user's uid, which the wait below uses to check the server's push
        // binding.
        String uid = loggedIn(phone);
        MainActivity main = start(MainActivity.class);
        startServices(main);
        // Both conditions are awaited together. Tests then change orders from the console, and
        // those changes reach the screen by push only for a bound uid.
        assertTrue(waitFor(() -> !text(main, R.id.tv_start_address).isEmpty() && server.push.isBound(uid), 3000));
        return main;
    }

    /**
     * Searches the title container once, without waiting, so the service categories must already
     * be loaded. A navigator that is not a CommonNavigator fails the cast with ClassCastException.
     */
    private static void tab(Activity main, String name) {
        LinearLayout titles = ((CommonNavigator) ((MagicIndicator) main.findViewById(R.id.magic_indicator)).getNavigator()).getTitleContainer();
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (((TextView) titles.getChildAt(i)).getText().toString().equals(name)) {
                tap(titles.getChildAt(i));
                return;
            }
        }
        // Reached only when no title's text equals the name, so a missing tab fails the test at
        // once.
        throw new AssertionError("no tab " + name);
    }

    /** Picks the first place found for the keyword on the address search screen. */
    private static void pick(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.ed_keyword)).setText(keyword);
        ListView list = search.findViewById(R.id.lv_address);
        // The wait also requires the first row's name to equal the keyword, not just that rows
        // exist. Rows left over from an earlier query are therefore never clicked.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString().equals(keyword), 3000));
        // getView(0, null, list) builds a fresh view for the first row to pass as the clicked
        // view, with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The click must close the search screen at once. Callers then hand its result back with
        // back(...).
        assertTrue(search.isFinishing());
    }

    /**
     * May return null or a popup already dismissed; payWith checks isShowing itself, and other
     * callers read the popup straight away.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return text(activity, R.id.common_tv_title);
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so a hidden section hides its
     * children too. An id missing from the layout throws NullPointerException.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** The texts of the map's pins that show one. */
    private static List<String> pinTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        // Removed markers, markers without an icon and icons with empty text are skipped, so only
        // labelled pins count. Callers test membership with contains or anyMatch, so order does
        // not matter.
        for (Marker marker : ((MapView) screen.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
            if (!marker.isRemoved() && marker.getIcon() != null && !marker.getIcon().getText().isEmpty()) {
                texts.add(marker.getIcon().getText());
            }
        }
        return texts;
    }

    /** The info window texts (tv_toast, tv_distance, tv_minute) of the map's markers that show one. */
    private static List<String> windowTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (Marker marker : ((MapView) screen.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
            // Only markers whose info window is both shown and set are read. Texts come in the
            // fixed order toast, distance, minute, and a view the window lacks is skipped. A
            // waiting window with only tv_toast gives one entry; a trip window with distance and
            // minute gives two.
            if (!marker.isRemoved() && marker.isInfoWindowShown() && marker.getInfoWindow() != null) {
                for (int id : new int[]{R.id.tv_toast, R.id.tv_distance, R.id.tv_minute}) {
                    TextView view = marker.getInfoWindow().findViewById(id);
                    if (view != null) {
                        texts.add(view.getText().toString());
                    }
                }
            }
        }
        return texts;
    }

    private static boolean markerAt(Activity screen, double lat, double lon) {
        AMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        for (Marker marker : map.getMapScreenMarkers()) {
            // The absolute tolerance of 1e-6 degrees absorbs rounding in the map's LatLng. It
            // still separates the test positions, which differ by 0.002 degrees.
            if (!marker.isRemoved() && Math.abs(marker.getPosition().latitude - lat) < 1e-6
                    && Math.abs(marker.getPosition().longitude - lon) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** Types the six digits of the pay password into the dialog. */
    private static void typePassword(Dialog dialog, String digits) {
        // Each digit goes into the EditText child at its own index, so the group needs at least as
        // many children as digits. The main looper is then idled so the work the typing posted
        // runs before the caller checks toasts or finishing.
        ViewGroup input = dialog.findViewById(R.id.view_verify_code);
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the pay sheet of the order screen and confirms the pay way of the radio button. */
    private static void payWith(Activity order, int payWay) {
        // In the ended, unpaid state this view opens the pay sheet. Once the order is paid, the
        // same view opens the rating popup instead (see aPaidRideIsRatedFromTheOrderList).
        tap(order, R.id.tv_toRecharge);
        PopupWindow pay = popup();
        // A null popup fails here with NullPointerException rather than an assertion message.
        assertTrue(pay.isShowing());
        // the sheet knows whether to ask for the pay password once its balance has come
        assertTrue(waitFor(() -> text(pay, R.id.rb_account_balance).endsWith("元)"), 2000));
        ((RadioButton) pay.getContentView().findViewById(payWay)).setChecked(true);
        // Commit acts on the checked button. With a balance choice, the tests see the password
        // dialog when a pay password is set and otherwise an immediate payment or a shortage
        // toast. WeChat and Alipay leave the order's status unchanged.
        tap(pay.getContentView().findViewById(R.id.tv_commit_pay));
    }

    /** The showing two-button dialog whose message contains the words, or null. */
    private static TwoButtonDialog dialogSaying(String words) {
        // Dialogs dismissed since they were shown are dropped by the isShowing check. The first
        // match wins when several say the words.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TwoButtonDialog && dialog.isShowing()
                    && ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains(words)) {
                return (TwoButtonDialog) dialog;
            }
        }
        return null;
    }

    /** The main screen's offer (its message containing the words) to open the order, accepted. */
    private static Activity openOrderFromMain(MainActivity main, String offer) {
        // The dialog is looked up again after the wait because waitFor yields only a boolean.
        assertTrue(waitFor(() -> dialogSaying(offer) != null, 3000));
        tap(dialogSaying(offer).findViewById(R.id.ok_bt));
        // Accepting the offer must start the designated-driver order screen; the class assertion
        // catches any other screen.
        Activity order = next(main);
        assertEquals(InsteadDriveOrderActivity.class, order.getClass());
        return order;
    }

    // ---- the server's side

    /** A designated-driver order of the user from 解放桥 to 天津站, as the app creates it. */
    private static String djOrder(String phone) {
        // The order is stored under the user's uid before the app opens, so the main screen finds
        // it. The pickup coordinates differ slightly from LAT and LON, the device's own position.
        JSONObject body = new JSONObject();
        body.put("serviceProjects", "7");
        body.put("pickupAddress", "解放桥");
        body.put("pickupLocationLat", 39.13260);
        body.put("pickupLocationLon", 117.20830);
        body.put("sendAddress", "天津站");
        body.put("sendLocationLat", 39.13650);
        body.put("sendLocationLon", 117.20980);
        return server.console.orders.create(server.store.login(phone).uid, body).orderId;
    }

    /** The order driven by the DJ driver up to the status given (5, 10, 15 or 25). */
    private static String djOrder(String phone, int status) {
        // The steps are cumulative: accept always runs, and arrive, start and end each run only at
        // or above their threshold. For example, 15 gives accept, arrive and start; 5 or any value
        // below 10 stops after accept; 12 acts like 10.
        String id = djOrder(phone);
        server.console.accept(id);
        if (status >= 10) {
            server.console.arrive(id);
        }
        if (status >= 15) {
            server.console.start(id);
        }
        if (status >= 25) {
            // Ends the trip with 12 km and 30 minutes, which the pay test sees as a fare of 60.0
            // 元.
            server.console.end(id, 12, 30);
        }
        return id;
    }

    /**
     * Reads the order from the console on each call, so status(id) reflects the server at the
     * moment of the assertion.
     */
    private static JSONObject order(String id) {
        return server.console.order(id);
    }

    private static int status(String id) {
        return order(id).getIntValue("orderStatus");
    }

    // ---- the jobs

    /** The DJ tab, a destination, the confirm screen (estimate, details, rule, someone else) and the call. */
    @Test
    public void callingADesignatedDriverForSomeoneElse() {
        MainActivity main = openMain("13900001001");
        // the first tab's nearby cars first, then the DJ tab's nearest driver
        assertTrue(waitFor(() -> pinTexts(main).stream().anyMatch(pin -> pin.contains("辆车在附近")), 3000));
        tab(main, "代驾");
        // The same label is expected again on the confirm screen's start pin, so both screens show
        // the nearest driver for the same start.
        assertTrue(waitFor(() -> pinTexts(main).contains("最近司机0.6公里 2分钟"), 2000));

        tap(main, R.id.tv_end_address);
        Activity search = next(main);
        assertEquals(SearchAddressAct.class, search.getClass());
        pick(search, "天津站");
        // back hands the search result to the main screen, which then starts the confirm screen
        // taken by next(main).
        back(main, search);
        Activity create = next(main);
        assertEquals(InsteadOfCreateOderAct.class, create.getClass());
        assertEquals("确认呼叫", title(create));
        assertEquals("解放桥", text(create, R.id.tv_start_address));
        assertEquals("天津站", text(create, R.id.tv_end_address));
        // For this tab, the confirm screen shows the designated-driver section and hides the car
        // choice.
        assertTrue(shown(create, R.id.insteadOfDriving));
        assertFalse(shown(create, R.id.ll_choice_car));
        // the estimate of the route and the nearest driver on the start pin
        assertTrue(waitFor(() -> !text(create, R.id.tv_spend).equals("--"), 3000));
        // Read only after the estimate replaces the "--" placeholder. It is later compared with
        // the details amount plus "元" and, parsed as a double, with the server's orderAmount, so
        // it must be a plain number.
        String price = text(create, R.id.tv_spend);
        assertTrue(waitFor(() -> pinTexts(create).contains("最近司机0.6公里 2分钟"), 2000));

        // cost details of the estimate, and its billing rule
        tap(create, R.id.tv_expense_details);
        assertTrue(waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 2000));
        Activity details = next(create);
        assertEquals(ExpCostDetailsActivity.class, details.getClass());
        assertEquals("代驾(预估)", text(details, R.id.tv_serviceType_str));
        assertEquals(price + "元", text(details, R.id.tv_orderAmount));
        // The estimate's cost details come as three rows.
        assertEquals(3, ((ListView) details.findViewById(R.id.lv_cost_details)).getAdapter().getCount());
        tap(details, R.id.common_tv_right);
        assertTrue(waitFor(() -> shadowOf(details).peekNextStartedActivity() != null, 2000));
        Activity rule = next(details);
        assertEquals(WebViewActivity.class, rule.getClass());
        assertEquals("计费规则", title(rule));
        // The rule page is loaded from the test server's base URL, under a path naming the
        // service.
        assertEquals(server.baseUrl + "page/rule-DJ-1", shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());

        // for someone else: a phone number one digit short first
        tap(create, R.id.tv_instead_drive);
        // Unlike the details screen, this screen is started by the tap itself, so it is taken
        // without waiting.
        Activity passenger = next(create);
        assertEquals(AddPassengerAct.class, passenger.getClass());
        assertEquals("代叫代驾", title(passenger));
        ((EditText) passenger.findViewById(R.id.ed_name)).setText("李四");
        ((EditText) passenger.findViewById(R.id.ed_phone)).setText("1380013800");
        tap(passenger, R.id.common_tv_right);
        // The first number has ten digits and is refused with a toast while the screen stays open.
        // The eleven-digit number below is accepted and closes it.
        assertEquals("请输入正确的联系人手机号", lastToast());
        assertFalse(passenger.isFinishing());
        ((EditText) passenger.findViewById(R.id.ed_phone)).setText("13800138000");
        tap(passenger, R.id.common_tv_right);
        assertTrue(passenger.isFinishing());
        back(create, passenger);
        // The confirm screen shows the chosen phone followed by " >".
        assertEquals("13800138000 >", text(create, R.id.tv_instead_drive));

        tap(create, R.id.tv_sure_order);
        assertTrue(waitFor(() -> shadowOf(create).peekNextStartedActivity() != null, 2000));
        Activity order = next(create);
        assertEquals(InsteadDriveOrderActivity.class, order.getClass());
        assertTrue(waitFor(() -> title(order).equals("等待接单"), 2000));
        // lastOrderId is the order the call just created. The server must hold the service type,
        // the first status, the price, the target text built from the passenger's name and the
        // substitution flag.
        JSONObject held = order(server.console.lastOrderId());
        assertEquals("DJ", held.getString("serviceType"));
        assertEquals(1, held.getIntValue("orderStatus"));
        assertEquals("天津站", held.getString("endAddress"));
        assertEquals(Double.parseDouble(price), held.getDoubleValue("orderAmount"), 1e-9);
        assertEquals("代李四叫车", held.getString("createTargetStr"));
        assertEquals(1, held.getIntValue("substitutionFlag"));
    }

    /** Waiting, accepted (the driver's card, the call button), arrived, on the trip, ended; paid from the balance. */
    @Test
    public void theOrderFollowsTheDriverUntilItIsPaidFromTheBalance() {
        String phone = "13900001002";
        // Created before openMain, so the main screen offers this order as one in progress.
        String id = djOrder(phone);
        Store.User user = server.store.userByPhone(phone);
        // A balance of 100 against the 60.0 fare below leaves 40.0 after paying.
        user.balance = 100;
        user.payPassword = "123456";
        MainActivity main = openMain(phone);
        Activity order = openOrderFromMain(main, "进行中的订单");
        assertTrue(waitFor(() -> title(order).equals("等待接单") && text(order, R.id.tv_start_address).equals("解放桥"), 2000));
        assertEquals("解放桥", text(order, R.id.tv_start_address));
        assertEquals("取消订单", text(order, R.id.tv_order_bottom));
        // The contact-driver control stays hidden until a driver accepts.
        assertFalse(shown(order, R.id.contactDriver));

        server.console.accept(id);
        assertTrue(waitFor(() -> title(order).equals("等待接驾"), 3000));
        assertEquals(DRIVER, text(order, R.id.tv_driver_name));
        // The service count is read from the server, so the check holds for any value in the seed.
        assertEquals("服务次数 " + order(id).getIntValue("orderCount") + " 单", text(order, R.id.tv_order_numb));
        tap(order, R.id.im_tel);
        // getNextStartedActivity removes the intent it returns, unlike the peek used elsewhere.
        Intent dial = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + DRIVER_PHONE, dial.getDataString());
        // The pushed position must end up as a marker at exactly that point.
        server.console.moveDriver(id, 39.1345, 117.2100);
        assertTrue(waitFor(() -> markerAt(order, 39.1345, 117.2100), 3000));

        server.console.arrive(id);
        assertTrue(waitFor(() -> title(order).equals("司机已到达"), 3000));
        server.console.start(id);
        assertTrue(waitFor(() -> title(order).equals("行程中"), 3000));
        assertEquals("修改终点", text(order, R.id.tv_order_change_end));
        server.console.end(id, 12, 30);
        assertTrue(waitFor(() -> title(order).equals("行程结束"), 3000));
        // The fare from end(id, 12, 30).
        assertEquals("60.0元", text(order, R.id.tv_free));
        assertEquals("去支付", text(order, R.id.tv_toRecharge));

        // a wrong pay password first: nothing is paid, the screen stays
        payWith(order, R.id.rb_account_balance);
        // A wrong password only shows a toast; the order stays open and its status unchanged.
        typePassword(showing(PayPswDialog.class), "111111");
        assertTrue(waitFor(() -> "支付密码错误".equals(lastToast()), 2000));
        assertFalse(order.isFinishing());
        assertEquals(25, status(id));
        settle(); // the pay button takes no second tap within half a second
        payWith(order, R.id.rb_account_balance);
        typePassword(showing(PayPswDialog.class), "123456");
        assertTrue(waitFor(order::isFinishing, 2000));
        // A correct password closes the screen with RESULT_OK, and the server's status moves from
        // 25 to 34.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertEquals(34, status(id));
        // 100 − 60.0 = 40.0, so exactly the fare was taken.
        assertEquals(40.0, user.balance, 1e-9);
    }

    /** A paid ride is rated from the order list. */
    @Test
    public void aPaidRideIsRatedFromTheOrderList() {
        String phone = "13900001003";
        String id = djOrder(phone, 25);
        Store.User user = server.store.userByPhone(phone);
        user.balance = 100;
        // The payment is made on the server directly, so the app first meets the order already
        // paid.
        server.console.orders.pay(server.console.orders.get(id), 3, "");
        MainActivity main = openMain(phone);
        tap(main, R.id.linear_orderlist);
        Activity list = next(main);
        assertEquals(OrderListActivity.class, list.getClass());
        ListView rows = list.findViewById(R.id.lv_order_list);
        // Waits for the adapter and for exactly one row: the user's only order.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 2000));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity order = next(list);
        assertEquals(InsteadDriveOrderActivity.class, order.getClass());
        // The title is the same as before payment, but the button now offers rating.
        assertTrue(waitFor(() -> title(order).equals("行程结束") && text(order, R.id.tv_toRecharge).equals("评价司机"), 2000));

        tap(order, R.id.tv_toRecharge);
        PopupWindow rate = popup();
        assertEquals("评价", text(rate, R.id.tv_title));
        tap(rate.getContentView().findViewById(R.id.tv_select_commit));
        // Committing with no text is refused with a toast before any stars are set.
        assertEquals("内容不能为空", lastToast());
        View stars = rate.getContentView().findViewById(R.id.rsv);
        long t = SystemClock.uptimeMillis();
        // With five equal stars, each spans 20% of the width, so 0.7 falls in the 60–80% band.
        // That is the fourth star, matching the 4f expected below.
        float x = stars.getWidth() * 0.7f; // the fourth of five stars
        // DOWN and UP share the down time t and the same point; UP comes 50 ms later, which makes
        // it a tap.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
        ((EditText) rate.getContentView().findViewById(R.id.ed_evaluate)).setText("准时，开车很稳");
        tap(rate.getContentView().findViewById(R.id.tv_select_commit));
        assertTrue(waitFor(order::isFinishing, 2000));
        assertEquals("评价已成功", lastToast());
        // Rating moves the status to 35 and stores the stars and the note on the order.
        assertEquals(35, status(id));
        assertEquals(4f, server.console.orders.get(id).star, 0f);
        assertEquals("准时，开车很稳", server.console.orders.get(id).evaluationNote);

        // opened again, the order is done: nothing to pay or rate, a complaint still possible
        back(list, order);
        // The list row is clicked again after back, which reopens the same order.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity done = next(list);
        assertTrue(waitFor(() -> title(done).equals("订单已完成"), 2000));
        assertFalse(shown(done, R.id.tv_toRecharge));
        assertEquals("投诉司机", text(done, R.id.tv_order_change_end));
    }

    /** Cancelling while waiting for a driver (first thought better of). */
    @Test
    public void cancellingWhileWaitingForADriver() {
        String phone = "13900001004";
        String id = djOrder(phone);
        Activity order = openOrderFromMain(openMain(phone), "进行中的订单");
        assertTrue(waitFor(() -> title(order).equals("等待接单") && text(order, R.id.tv_start_address).equals("解放桥"), 2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next position fix
        // Only the waiting window shows, and it has just its toast text, so the list has exactly
        // one entry.
        assertEquals(Arrays.asList("正在呼叫司机"), windowTexts(order));
        tap(order, R.id.tv_order_bottom);
        CancelDialog ask = showing(CancelDialog.class);
        assertEquals("是否确定取消订单？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        // tv_left declines: the dialog closes and the order stays at status 1.
        tap(ask.findViewById(R.id.tv_left));
        assertFalse(ask.isShowing());
        assertEquals(1, status(id));

        tap(order, R.id.tv_order_bottom);
        // tv_right confirms; the screen closes and the server's status becomes 30.
        tap(showing(CancelDialog.class).findViewById(R.id.tv_right));
        assertTrue(waitFor(order::isFinishing, 2000));
        assertEquals(30, status(id));
    }

    /** The driver cancels: a notice, the service line and help stay offered, then the screen closes. */
    @Test
    public void theDriverCancellingEndsTheOrderWithANotice() {
        String phone = "13900001005";
        // Status 5 runs only accept, so the screen opens waiting for the driver.
        String id = djOrder(phone, 5);
        Activity order = openOrderFromMain(openMain(phone), "进行中的订单");
        assertTrue(waitFor(() -> title(order).equals("等待接驾"), 2000));
        server.console.cancelByDriver(id);
        // The title and the notice dialog are awaited in one condition, so neither is checked
        // before both are there.
        assertTrue(waitFor(() -> title(order).equals("订单已取消") && dialogSaying("该订单已经取消") != null, 3000));
        TwoButtonDialog notice = dialogSaying("该订单已经取消");
        assertEquals("订单提醒", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shown(order, R.id.ll_contact_service));
        assertTrue(shown(order, R.id.ll_order_help));
        assertFalse(shown(order, R.id.ll_order_change_end));
        tap(notice.findViewById(R.id.ok_bt));
        // Checked without waiting: the OK button closes the screen at once.
        assertTrue(order.isFinishing());
    }

    /** On the trip the user changes the destination, asks for help and shares the trip. */
    @Test
    public void onTheTripTheDestinationChangesHelpIsAtHandAndTheTripIsShared() {
        String phone = "13900001006";
        // Status 15 runs accept, arrive and start, so the order opens on the trip.
        String id = djOrder(phone, 15);
        Activity order = openOrderFromMain(openMain(phone), "进行中的订单");
        assertTrue(waitFor(() -> title(order).equals("行程中"), 2000));

        tap(order, R.id.ll_order_change_end);
        Activity search = next(order);
        assertEquals(SearchAddressAct.class, search.getClass());
        pick(search, "天津西站");
        back(order, search);
        assertTrue(waitFor(() -> text(order, R.id.tv_end_address).equals("天津西站"), 2000));
        assertEquals("天津西站", order(id).getString("endAddress"));
        // Index 1 of the stored endLocation is compared with the new end's latitude.
        assertEquals(39.15690, order(id).getJSONArray("endLocation").getDoubleValue(1), 1e-9);
        // the driver's positions: the car with the km and minutes left to the new end
        server.console.moveDriver(id, 39.1380, 117.2060); // the first plans the rest of the route
        assertTrue(waitFor(() -> markerAt(order, 39.1380, 117.2060), 3000)); // the route's start icon: planned
        server.console.moveDriver(id, 39.1400, 117.2040); // the next puts the car on the map
        assertTrue(waitFor(() -> markerAt(order, 39.1400, 117.2040), 3000));
        server.console.moveDriver(id, 39.1420, 117.2020);
        assertTrue(waitFor(() -> windowTexts(order).size() == 2 && markerAt(order, 39.1420, 117.2020), 3000));
        // The expected pair comes from the server's own calculation for the last point, so no
        // distance or time is written into the test.
        Map<String, Object> left = server.console.orders.move(server.console.orders.get(id), 39.1420, 117.2020);
        // windowTexts yields distance before minute, matching the order remainingMileage,
        // remainingTime.
        assertEquals(Arrays.asList(left.get("remainingMileage"), left.get("remainingTime")), windowTexts(order));

        // help is sent the user's position: the screen's next fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tap(order, R.id.ll_order_help);
        Intent help = shadowOf(order).getNextStartedActivity();
        assertEquals(SeekHelpAct.class.getName(), help.getComponent().getClassName());
        assertEquals(id, help.getStringExtra("orderId"));
        // Help carries LAT and LON, the device's default position, not the order's pickup
        // coordinates. So it uses the screen's own location.
        assertEquals(LAT, help.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(LON, help.getDoubleExtra("lon", 0), 1e-9);

        // the trip's page is made for sharing (WeChat itself is absent)
        tap(order, R.id.ll_order_share);
        // Sharing makes the server store a page keyed "trip-" plus the order id; the test waits
        // for that key.
        assertTrue(waitFor(() -> server.store.seed.getJSONObject("pages").containsKey("trip-" + id), 2000));
        String page = server.store.seed.getJSONObject("pages").getJSONObject("trip-" + id).getString("text");
        assertTrue(page, page.contains("前往天津西站") && page.contains("代驾司机" + DRIVER) && page.contains("行程中"));
        // After settling, the title is unchanged, so sharing leaves the screen on the trip.
        settle();
        assertEquals("行程中", title(order));
    }

    /** A complaint, then WeChat and Alipay leave the fare unpaid; the screen waits. */
    @Test
    public void aComplaintAndWechatOrAlipayLeaveTheFareUnpaid() {
        String phone = "13900001007";
        String id = djOrder(phone, 25);
        // An ended order is offered as unpaid rather than as one in progress.
        Activity order = openOrderFromMain(openMain(phone), "未支付的订单");
        assertTrue(waitFor(() -> title(order).equals("行程结束"), 2000));

        assertEquals("投诉司机", text(order, R.id.tv_order_change_end));
        tap(order, R.id.ll_order_change_end);
        PopupWindow complaint = popup();
        assertEquals("投诉", text(complaint, R.id.tv_title));
        ((EditText) complaint.getContentView().findViewById(R.id.ed_evaluate)).setText("到达后多收了费用");
        tap(complaint.getContentView().findViewById(R.id.tv_select_commit));
        assertTrue(waitFor(() -> !complaint.isShowing(), 2000));
        assertEquals("投诉已成功", lastToast());
        // The server holds exactly the one complaint text.
        assertEquals(Arrays.asList("到达后多收了费用"), server.console.orders.get(id).complaints);

        payWith(order, R.id.rb_wechart);
        // The server records the chosen pay way while the order stays unpaid.
        assertTrue(waitFor(() -> server.console.orders.get(id).payWay == 1, 2000));
        settle();
        assertFalse(order.isFinishing());
        assertEquals(25, status(id));
        // WeChat once more: the second request's receiver takes the first one's place
        payWith(order, R.id.rb_wechart);
        assertTrue(waitFor(() -> answered(), 2000));
        settle();
        // receivers counts registrations for the action, and it must be 1 after two WeChat
        // payments.
        assertEquals(1, receivers("wx_pay_action"));

        payWith(order, R.id.rb_alipay);
        // The Alipay attempt ends with the cancelled-payment toast, leaving status and screen
        // unchanged.
        assertTrue(waitFor(() -> "您取消了支付".equals(lastToast()), 2000));
        assertFalse(order.isFinishing());
        assertEquals(25, status(id));
    }

    // ---- rules the jobs rest on

    /** With no pay password the balance pays at once; a balance short of the fare pays nothing. */
    @Test
    public void aBalanceShortOfTheFarePaysNothing() {
        String phone = "13900001008";
        String id = djOrder(phone, 25);
        Store.User user = server.store.userByPhone(phone);
        // 20 is short of the 60.0 fare from end(id, 12, 30).
        user.balance = 20;
        Activity order = openOrderFromMain(openMain(phone), "未支付的订单");
        assertTrue(waitFor(() -> title(order).equals("行程结束"), 2000));
        payWith(order, R.id.rb_account_balance);
        assertTrue(waitFor(() -> "余额不足，请选择其他支付方式".equals(lastToast()), 2000));
        // With no pay password set, no password dialog appears, and the shortage toast comes
        // straight away.
        assertNull(showing(PayPswDialog.class));
        assertFalse(order.isFinishing());
        assertEquals(25, status(id));
        // Nothing was taken; the balance stays at 20.
        assertEquals(20.0, user.balance, 1e-9);
    }

    /** A second call while an order is under way is refused; the first order stays the only one. */
    @Test
    public void aSecondCallWhileAnOrderIsUnderWayIsRefused() {
        String phone = "13900001009";
        // Status 5 runs only accept, so the order is still under way when the app opens.
        String id = djOrder(phone, 5);
        MainActivity main = openMain(phone);
        assertTrue(waitFor(() -> dialogSaying("进行中的订单") != null, 3000));
        // cancel_bt declines the offer, and no order screen is started.
        tap(dialogSaying("进行中的订单").findViewById(R.id.cancel_bt));
        assertNull(shadowOf(main).getNextStartedActivity());

        tab(main, "代驾");
        tap(main, R.id.tv_end_address);
        Activity search = next(main);
        pick(search, "天津站");
        back(main, search);
        Activity create = next(main);
        assertTrue(waitFor(() -> !text(create, R.id.tv_spend).equals("--"), 3000));
        tap(create, R.id.tv_sure_order);
        // The server refuses the call with a toast, and the confirm screen starts nothing.
        assertTrue(waitFor(() -> "您有进行中的订单，请先完成该订单".equals(lastToast()), 2000));
        assertNull(shadowOf(create).getNextStartedActivity());
        // The user still has exactly one order on the server, and it is the first one.
        assertEquals(id, server.console.orders.of(server.store.userByPhone(phone).uid).get(0).orderId);
        assertEquals(1, server.console.orders.of(server.store.userByPhone(phone).uid).size());
    }
}
