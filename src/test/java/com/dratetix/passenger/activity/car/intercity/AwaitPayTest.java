/*
 * Tests AwaitPayActivity, where a booked intercity trip is paid for or cancelled. openPayment goes
 * from the intercity home list into the screen and waits for its order data. payWith opens the
 * PayPopup sheet, waits until it shows the balance, and confirms the chosen way. typePassword
 * fills in PayPswDialog one digit at a time. The main looper is moved forward by hand with idleFor
 * to run the pay countdown. After each attempt the order's status and the user's balance are read
 * back from the server's store.
 */
package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dratetix.passenger.R;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.PayPswDialog;
import com.dratetix.passenger.view.popup.PayPopup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Intercity.DriverClass;
import standin.Store;

/** The payment screen of a booking: its countdown, paying (balance with the pay password; WeChat, Alipay) and cancelling. */
public class AwaitPayTest extends IntercityTestBase {

    /** The user's unpaid booking of 2 seats (140 元), opened from the intercity screen's trips to handle. */
    private static AwaitPayActivity openPayment(String phone, String orderId) {
        InterCityActivity home = openIntercity(phone);
        // The home screen's list of unfinished trips must hold just this one booking. Its row
        // opens the payment screen with the order id under "OderId".
        ListView trips = home.findViewById(R.id.lv_unfinish_line);
        assertTrue(waitFor(() -> trips.getAdapter().getCount() == 1, 3000));
        tapRow(trips, 0);
        AwaitPayActivity pay = (AwaitPayActivity) next(home);
        assertEquals(orderId, pay.getIntent().getStringExtra("OderId"));
        // the title is there from the start; the driver's name and the countdown come with the order
        assertTrue(waitFor(() -> "待付款".equals(text(pay, R.id.common_tv_title)) && !text(pay, R.id.tv_driver_name).isEmpty(), 3000));
        return pay;
    }

    /** Opens the pay sheet, picks the way and confirms (once the sheet knows the balance). */
    private static void payWith(Activity pay, int way) {
        tap(pay, R.id.ll_order_pay);
        View sheet = popup().getContentView();
        assertEquals(PayPopup.class, popup().getClass());
        // The balance label ends with 元) only once the balance has arrived, so the way is picked
        // after that.
        assertTrue(waitFor(() -> text(sheet, R.id.rb_account_balance).endsWith("元)"), 3000));
        tap(sheet.findViewById(way));
        tap(sheet.findViewById(R.id.tv_commit_pay));
    }

    @Test
    public void payingWithTheBalanceAfterTheOtherWays() {
        String phone = "13900001140";
        // The class leaves three hours from now (3 × 3600000 ms).
        DriverClass cls = classAfter(System.currentTimeMillis() + 3 * 3600000L);
        String orderId = booked(phone, cls.id, 2, "");
        AwaitPayActivity pay = openPayment(phone, orderId);
        assertTrue(waitFor(() -> cls.driver.getString("name").equals(text(pay, R.id.tv_driver_name)), 3000));
        assertEquals(cls.driver.getString("plate"), text(pay, R.id.tv_car_msg).split(" ")[0]);

        // the countdown of the time left to pay, in minutes and seconds
        String left = text(pay, R.id.tv_waiting_time);
        // Right after opening, the time left reads from 10:00 to 14:59. After 61 simulated seconds
        // it must read lower, e.g. 14:58 then 13:57. Comparing strings works here because both are
        // two-digit mm:ss.
        assertTrue(left, left.matches("1[0-4]:[0-5]\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String later = text(pay, R.id.tv_waiting_time);
        assertTrue(later, later.matches("\\d\\d:[0-5]\\d") && later.compareTo(left) < 0);

        // a new user has no balance
        tap(pay, R.id.ll_order_pay);
        // Two seats come to 140.00元 on the confirm button. The new user's balance is 0.0, so
        // paying from the balance is refused with a toast.
        assertEquals("确认支付140.00元", text(popup().getContentView(), R.id.tv_commit_pay));
        assertTrue(waitFor(() -> "账号余额支付(0.0元)".equals(text(popup().getContentView(), R.id.rb_account_balance)), 3000));
        tap(popup().getContentView().findViewById(R.id.rb_account_balance));
        tap(popup().getContentView().findViewById(R.id.tv_commit_pay));
        assertTrue(waitFor(() -> "余额不足，请选择其他支付方式".equals(lastToast()), 3000));

        // Alipay answers "cancelled"; WeChat is absent, so its request stays unanswered
        payWith(pay, R.id.rb_alipay);
        assertTrue(waitFor(() -> "您取消了支付".equals(lastToast()), 3000));
        payWith(pay, R.id.rb_wechart);
        assertTrue(waitFor(() -> receivers("wx_pay_action") > 0, 3000));
        assertFalse(pay.isFinishing());
        // After the unanswered WeChat request the status is still 1, as it was before any attempt.
        assertEquals(1, status(orderId));
        // WeChat once more: the second request's receiver takes the first one's place
        payWith(pay, R.id.rb_wechart);
        assertTrue(waitFor(() -> answered(), 3000));
        assertEquals(1, receivers("wx_pay_action"));

        // with money on the balance and a pay password: first a wrong password
        Store.User user = server.store.user(uid(phone));
        // The balance and password are set on the store user. The sheet shows 200.0元 the next time
        // it opens.
        user.balance = 200;
        user.payPassword = "135790";
        tap(pay, R.id.ll_order_pay);
        assertTrue(waitFor(() -> "账号余额支付(200.0元)".equals(text(popup().getContentView(), R.id.rb_account_balance)), 3000));
        tap(popup().getContentView().findViewById(R.id.rb_account_balance));
        tap(popup().getContentView().findViewById(R.id.tv_commit_pay));
        typePassword(showing(PayPswDialog.class), "246802");
        // A wrong password is refused with a toast, and the status stays 1.
        assertTrue(waitFor(() -> "支付密码错误".equals(lastToast()), 3000));
        assertEquals(1, status(orderId));
        payWith(pay, R.id.rb_account_balance);
        typePassword(showing(PayPswDialog.class), "135790");
        // The right password pays. The screen finishes with RESULT_OK and starts
        // InterOrderActivity, the status becomes 5, and the balance drops from 200 to 200 − 140 =
        // 60.
        Activity trip = awaitNext(pay);
        assertEquals(InterOrderActivity.class, trip.getClass());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(5, status(orderId));
        assertEquals(60, user.balance, 0);
        assertTrue(shows(trip, R.id.common_tv_title, "待出发"));
    }

    private static void typePassword(PayPswDialog dialog, String digits) {
        // Each child EditText of view_verify_code gets one digit, in order. The dialog needs at
        // least as many boxes as digits, because getChildAt returns null past the last child.
        ViewGroup input = dialog.findViewById(R.id.view_verify_code);
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
        // idle() runs whatever the last digit set off, such as the payment request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellingBeforePayingIsFree() {
        String phone = "13900001141";
        // This class leaves right away.
        String cls = classAfter(System.currentTimeMillis()).id;
        String orderId = booked(phone, cls, 1, "");
        AwaitPayActivity pay = openPayment(phone, orderId);
        tap(pay, R.id.ll_order_cancel);
        assertTrue(waitFor(() -> showing(CancelDialog.class) != null, 3000));
        CancelDialog dialog = showing(CancelDialog.class);
        // The cancel dialog states a fee of 0.0元.
        assertTrue(text(dialog, R.id.tv_content).contains("扣除您0.0元手续费"));
        tap(dialog.findViewById(R.id.tv_right));
        assertTrue(waitFor(pay::isFinishing, 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Confirming with tv_right finishes the screen with RESULT_OK. The order's status becomes
        // 30, and the store records a cancel fee of 0.
        assertEquals(30, status(orderId));
        assertEquals(0, server.console.orders.get(orderId).cancelFee, 0);
    }

    @Test
    public void theUnpaidBookingsScreenClosesWhenItsTimeIsUp() {
        String phone = "13900001142";
        String orderId = booked(phone, classAfter(System.currentTimeMillis()).id, 1, "");
        AwaitPayActivity pay = openPayment(phone, orderId);
        // a second booking's payment screen over it: each screen counts down its own time
        String second = booked(phone, classAfter(System.currentTimeMillis()).id, 1, "");
        // The second booking's screen is opened directly with its own "OderId" extra.
        AwaitPayActivity other = open(AwaitPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AwaitPayActivity.class).putExtra("OderId", second));
        assertTrue(waitFor(() -> !text(other, R.id.tv_driver_name).isEmpty(), 3000));
        String left = text(pay, R.id.tv_waiting_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds the first screen's time left is lower, so its countdown keeps running
        // while another screen is on top.
        assertTrue(text(pay, R.id.tv_waiting_time).compareTo(left) < 0);
        // Another 15 minutes runs past any starting time up to 14:59, and by then both screens
        // have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(pay.isFinishing() && other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
