/*
 * Drives finished rides to the pay sheet and checks each payment route against the server's order
 * and the user's balance. Balance payment takes a pay password through PayPswDialog when one is
 * set, and a coupon picked from CouponListActivity lowers the amount on the sheet; WeChat and
 * Alipay requests leave the order TO_PAY. Cost details are checked before and after paying, then a
 * paid order reopened from the order list takes a complaint and a rating. The helpers open the pay
 * sheet, type a code into the password dialog's digit boxes, and open the newest order from the
 * list.
 */
package com.dratetix.passenger.activity.car.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.account.CouponListActivity;
import com.dratetix.passenger.activity.account.OrderListActivity;
import com.dratetix.passenger.activity.car.CostDetailsActivity;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.view.dialog.PayPswDialog;
import com.dratetix.passenger.view.ratingstar.RatingStarView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;

import standin.Orders;
import standin.Store;

/** Paying a ride (balance with pay password and coupon, WeChat, Alipay), its cost details, rating and complaint. */
public class PayAndRateTest extends RideTestBase {

    private static Store.User user(String phone) {
        // Returns the user record held by the test server's store; the tests set balance and pay
        // password on it directly and read them back after paying.
        return server.store.userByPhone(phone);
    }

    /** Opens the pay sheet of the order screen. */
    private static PopupWindow paySheet(Activity order) {
        tap(order, R.id.tv_toRecharge);
        PopupWindow pay = popup();
        // Only the first four characters are compared because the button can also show the amount,
        // as in 确认支付10.40元.
        assertEquals("确认支付", text(pay.getContentView(), R.id.tv_commit_pay).substring(0, 4));
        return pay;
    }

    private static void typeCode(PayPswDialog dialog, String digits) {
        ViewGroup input = dialog.findViewById(R.id.view_verify_code);
        // Each digit goes into its own EditText child, in order; the tests expect the dialog to
        // act once the last digit is in, with no extra tap.
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
    }

    /** The user's order list (from the drawer), its newest order opened. */
    private static OrderActivity fromTheOrderList(MainActivity main) {
        tap(main, R.id.linear_orderlist);
        Activity list = next(main);
        assertEquals(OrderListActivity.class, list.getClass());
        return newestOf(list);
    }

    private static OrderActivity newestOf(Activity list) {
        ListView rows = list.findViewById(R.id.lv_order_list);
        // The adapter can be null until the list has loaded, so both are checked before the first
        // row is clicked.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 3000));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        OrderActivity order = (OrderActivity) next(list);
        // The start address being filled shows that the reopened order's details have arrived.
        assertTrue(waitFor(() -> !text(order, R.id.tv_start_address).isEmpty(), 3000));
        return order;
    }

    @Test
    public void payingFromTheBalanceWithACouponAndThePayPassword() {
        String phone = "13900000941";
        MainActivity main = mainScreen(phone);
        // money put in and a pay password set earlier in the wallet
        user(phone).balance = 50;
        user(phone).payPassword = "135790";
        // 6 km, 20 minutes: 8 + 3 x 1.8 + 20 x 0.35 = 20.4
        OrderActivity order = driven(main, 6, 20);
        assertEquals("20.4元", text(order, R.id.tv_free));

        PopupWindow pay = paySheet(order);
        assertEquals("20.4元", text(pay.getContentView(), R.id.tv_total_free));
        // The balance option names the amount only after the sheet has fetched the balance, so the
        // test waits before choosing it.
        assertTrue(waitFor(() -> text(pay.getContentView(), R.id.rb_account_balance).equals("账号余额支付(50.0元)"), 3000));
        // a wrong pay password
        tap(pay.getContentView().findViewById(R.id.rb_account_balance));
        tapIn(pay, R.id.tv_commit_pay);
        PayPswDialog password = showing(PayPswDialog.class);
        typeCode(password, "000000");
        // A wrong password leaves the order unpaid and the balance at 50.
        toast("支付密码错误");
        assertEquals(Orders.TO_PAY, serverOrder(order).status);
        assertEquals(50, user(phone).balance, 0);

        // again, with the new user's 10 yuan coupon
        PopupWindow again = paySheet(order);
        tapIn(again, R.id.rl_coupon);
        Activity coupons = next(order);
        assertEquals(CouponListActivity.class, coupons.getClass());
        ListView list = coupons.findViewById(R.id.lv_coupon_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 3000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Choosing a coupon closes the coupon list, returning its pick to the order screen.
        assertTrue(coupons.isFinishing());
        back(order, coupons);
        // 20.4 less the 10 yuan coupon gives 10.40 to pay.
        assertTrue(waitFor(() -> "确认支付10.40元".equals(text(again.getContentView(), R.id.tv_commit_pay)), 3000));
        assertEquals("-10.0元", text(again.getContentView(), R.id.tv_coupon_free));
        // the new sheet asks for the pay password once its balance has come
        assertTrue(waitFor(() -> text(again.getContentView(), R.id.rb_account_balance).equals("账号余额支付(50.0元)"), 3000));
        tap(again.getContentView().findViewById(R.id.rb_account_balance));
        tapIn(again, R.id.tv_commit_pay);
        typeCode(showing(PayPswDialog.class), "135790");
        assertTrue(waitFor(order::isFinishing, 3000));
        // The order screen ends with RESULT_OK once payment has gone through.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());

        Orders.Order paid = serverOrder(order);
        assertEquals(Orders.TO_RATE, paid.status);
        assertEquals(10.4, paid.paidAmount, 0.001);
        // Only the amount after the coupon is taken: 50 - 10.4 = 39.6.
        assertEquals(39.6, user(phone).balance, 0.001);
        assertTrue(user(phone).coupons.get(0).getBooleanValue("used"));
    }

    @Test
    public void weChatAndAlipayLeaveTheRideUnpaid() {
        OrderActivity order = driven(firstStart("13900000942"), 4, 12);
        String id = serverOrder(order).orderId;

        // WeChat: the pay request goes to the OpenSDK; no WeChat app answers
        PopupWindow pay = paySheet(order);
        tapIn(pay, R.id.tv_commit_pay);
        // The sheet's default choice here sends a WeChat PayReq; no WeChat app is present to
        // answer it.
        assertTrue(waitFor(() -> weChat.stream().anyMatch(r -> r instanceof PayReq), 3000));
        PayReq request = (PayReq) weChat.stream().filter(r -> r instanceof PayReq).findFirst().get();
        assertEquals("Sign=WXPay", request.packageValue);
        assertFalse(request.prepayId.isEmpty());
        assertFalse(order.isFinishing());

        // Alipay: its app answers that the user left the payment
        PopupWindow again = paySheet(order);
        tap(again.getContentView().findViewById(R.id.rb_alipay));
        tapIn(again, R.id.tv_commit_pay);
        toast("您取消了支付");
        assertFalse(order.isFinishing());
        assertEquals("行程结束", text(order, R.id.common_tv_title));
        // After both attempts the server order is still TO_PAY and not marked paid.
        assertEquals(Orders.TO_PAY, server.console.orders.get(id).status);
        assertFalse(server.console.orders.get(id).paid);

        // WeChat once more: the second request's receiver takes the first one's place
        tapIn(paySheet(order), R.id.tv_commit_pay);
        assertTrue(waitFor(() -> weChat.stream().filter(r -> r instanceof PayReq).count() == 2, 3000));
        // Only one receiver for the WeChat pay result stays registered after two requests.
        assertEquals(1, receivers("wx_pay_action"));
    }

    @Test
    public void costDetailsOfTheRideBeforeAndAfterPaying() throws Exception {
        String phone = "13900000943";
        MainActivity main = mainScreen(phone);
        user(phone).balance = 30;
        OrderActivity order = driven(main, 2, 8);
        // below the 3 km included: 8 + 0 + 8 x 0.35 = 10.8
        tap(order, R.id.tv_free_details);
        CostDetailsActivity details = (CostDetailsActivity) next(order);
        assertEquals("费用明细", text(details, R.id.common_tv_title));
        assertTrue(waitFor(() -> "10.8元".equals(text(details, R.id.tv_orderAmount)), 3000));
        // The amount view is its parent's only child, so 元 appears once, inside the text.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.tv_orderAmount).getParent()).getChildCount()); // 元 once
        assertEquals("快车", text(details, R.id.tv_serviceType_str));
        ListView rows = details.findViewById(R.id.lv_cost_details);
        assertEquals(3, rows.getAdapter().getCount());
        // The third row is the time charge: 8 minutes x 0.35 = 2.8.
        assertEquals("2.8元", text(rows.getAdapter().getView(2, null, rows), R.id.tv_pay_money));
        // No coupon row before paying; after paying it is shown.
        assertEquals(View.GONE, details.findViewById(R.id.rl_coupon_money).getVisibility());
        // its billing rule
        Activity rule = tapToOpen(details, R.id.common_tv_right);
        assertEquals(WebViewActivity.class, rule.getClass());
        assertTrue(rule.getIntent().getStringExtra("url").endsWith("page/rule-KC-1"));

        // paid from the balance without a pay password (none set) and no coupon
        PopupWindow pay = paySheet(order);
        assertTrue(waitFor(() -> text(pay.getContentView(), R.id.rb_account_balance).contains("30.0元"), 3000));
        tap(pay.getContentView().findViewById(R.id.rb_account_balance));
        tapIn(pay, R.id.tv_commit_pay);
        // With no pay password set, the balance payment goes through without the password dialog.
        assertTrue(waitFor(order::isFinishing, 3000));

        // later, from the order list: the details tell what was paid and how
        OrderActivity later = fromTheOrderList(main);
        title(later, "行程结束");
        // Once paid, the main button turns from paying to rating the driver.
        assertEquals("评价司机", text(later, R.id.tv_toRecharge));
        tap(later, R.id.tv_free_details);
        CostDetailsActivity paid = (CostDetailsActivity) next(later);
        assertTrue(waitFor(() -> "10.8元".equals(text(paid, R.id.tv_payAmount)), 3000));
        assertEquals("余额支付", text(paid, R.id.tv_papWayStr));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.rl_coupon_money).getVisibility());
        // 30 - 10.8 = 19.2 taken from the balance.
        assertEquals(19.2, user(phone).balance, 0.001);
    }

    @Test
    public void ratingTheDriverNeedsANoteAndAComplaintStillGoesAfterPaying() {
        String phone = "13900000944";
        MainActivity main = mainScreen(phone);
        user(phone).balance = 30;
        OrderActivity order = driven(main, 3, 10);
        PopupWindow pay = paySheet(order);
        tap(pay.getContentView().findViewById(R.id.rb_account_balance));
        tapIn(pay, R.id.tv_commit_pay);
        assertTrue(waitFor(order::isFinishing, 3000));

        tap(main, R.id.linear_orderlist);
        Activity list = next(main);
        OrderActivity later = newestOf(list);
        title(later, "行程结束");
        // paid, the driver can still be complained about
        assertEquals("投诉司机", text(later, R.id.tv_order_change_end));
        tap(later, R.id.ll_order_change_end);
        PopupWindow complaint = popup();
        assertEquals("投诉", text(complaint.getContentView(), R.id.tv_title));
        ((EditText) complaint.getContentView().findViewById(R.id.ed_evaluate)).setText("空调太冷");
        tapIn(complaint, R.id.tv_select_commit);
        toast("投诉已成功");
        assertEquals("空调太冷", serverOrder(later).complaints.get(0));

        tap(later, R.id.tv_toRecharge);
        PopupWindow rate = popup();
        assertEquals("评价", text(rate.getContentView(), R.id.tv_title));
        tapIn(rate, R.id.tv_select_commit);
        // Submitting with no note is refused with this toast, and the popup's request is not made.
        assertEquals("内容不能为空", lastToast());
        ((RatingStarView) rate.getContentView().findViewById(R.id.rsv)).setRating(4);
        ((EditText) rate.getContentView().findViewById(R.id.ed_evaluate)).setText("车内干净，司机准时");
        tapIn(rate, R.id.tv_select_commit);
        toast("评价已成功");
        assertTrue(waitFor(later::isFinishing, 3000));
        // the list, told, shows it again: done
        back(list, later);
        OrderActivity done = newestOf(list);
        title(done, "订单已完成");
        assertEquals(View.GONE, done.findViewById(R.id.tv_toRecharge).getVisibility());

        Orders.Order rated = serverOrder(later);
        assertEquals(Orders.DONE, rated.status);
        assertEquals(4, rated.star, 0);
        assertEquals("车内干净，司机准时", rated.evaluationNote);
        assertEquals(121, rated.driver.getIntValue("rated"));
    }

    @Test
    public void complaintAboutTheDriverBeforePaying() {
        OrderActivity order = driven(mainScreen("13900000945"), 5, 15);
        assertEquals("投诉司机", text(order, R.id.tv_order_change_end));
        tap(order, R.id.ll_order_change_end);
        PopupWindow complaint = popup();
        assertEquals("投诉", text(complaint.getContentView(), R.id.tv_title));
        // The complaint popup hides the rating stars and needs only a note.
        assertEquals(View.GONE, complaint.getContentView().findViewById(R.id.rsv).getVisibility());
        tapIn(complaint, R.id.tv_select_commit);
        assertEquals("内容不能为空", lastToast());
        ((EditText) complaint.getContentView().findViewById(R.id.ed_evaluate)).setText("绕路");
        tapIn(complaint, R.id.tv_select_commit);
        toast("投诉已成功");
        assertFalse(complaint.isShowing());
        assertEquals("绕路", serverOrder(order).complaints.get(0));
        // A complaint does not change the order's payment state.
        assertEquals(Orders.TO_PAY, serverOrder(order).status);
    }

    @Test
    public void tooLittleBalanceLeavesTheRideToPay() {
        String phone = "13900000946";
        MainActivity main = mainScreen(phone);
        user(phone).balance = 5;
        // 4 km and 12 minutes cost 8 + 1 x 1.8 + 12 x 0.35 = 14.0, more than the balance of 5.
        OrderActivity order = driven(main, 4, 12);
        PopupWindow pay = paySheet(order);
        tap(pay.getContentView().findViewById(R.id.rb_account_balance));
        tapIn(pay, R.id.tv_commit_pay);
        toast("余额不足，请选择其他支付方式");
        assertFalse(order.isFinishing());
        assertEquals(Orders.TO_PAY, serverOrder(order).status);
        // The refused payment takes nothing from the balance.
        assertEquals(5, user(phone).balance, 0);
    }
}
