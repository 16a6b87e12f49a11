/*
 * Tests the wallet. WalletActivity shows the balance and a paged statement, RechargeActivity
 * recharges through WeChat or Alipay, WithdrawAccountAct binds an account, and withdrawals are
 * checked against a minimum and the balance. Each test seeds a store user with a balance, bills or
 * bound accounts, drives the screens with taps and typed text, and checks both the screens and the
 * store. Alipay's answer is set ahead of time through PayTask.answerNextWith. WeChat requests get
 * no answer unless the test broadcasts wx_pay_action itself. weChatTwice is the shared step for
 * tapping a WeChat recharge twice.
 */
package com.dratetix.passenger.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import standin.Store;

/** The balance and statement, recharge, withdrawal. */
public class WalletTest extends AccountTestBase {

    @Test
    public void statementComesPageByPageAndRefreshes() {
        MainActivity main = mainScreen("13900001202");
        Store.User user = server.store.userByPhone("13900001202");
        // The balance is set directly on the store user, and the wallet shows it as 86.5.
        user.balance = 86.5;
        for (int i = 1; i <= 12; i++) {
            // Bills of -1 to -12 are added in order. The newest, 行程支付12, comes first and shows as
            // -12.0元.
            server.store.bill(user, "行程支付" + i, -i);
        }
        tap(main, R.id.linear_purse);
        Activity wallet = follow(main);
        assertEquals(WalletActivity.class, wallet.getClass());
        assertTrue(waitFor(() -> "86.5".equals(text(wallet, R.id.tv_money)), 5000));
        // Twelve bills exist, but only ten arrive on the first page.
        assertEquals(10, rows(wallet, R.id.lv_trade_list));
        assertEquals("行程支付12", rowText(wallet, R.id.lv_trade_list, 0, R.id.tv_bill_title));
        assertEquals("-12.0元", rowText(wallet, R.id.lv_trade_list, 0, R.id.tv_bill_moeny));

        // With false, pull asks for the next page, which adds the last two bills. The oldest,
        // 行程支付1, ends up as row 11.
        pull(wallet, R.id.refreshLayout, false);
        assertTrue(waitFor(() -> rows(wallet, R.id.lv_trade_list) == 12, 5000));
        assertEquals("行程支付1", rowText(wallet, R.id.lv_trade_list, 11, R.id.tv_bill_title));
        // past the end: an empty page, then the list says it has everything
        pull(wallet, R.id.refreshLayout, false);
        // the empty page has come when the list is back in place (the load closed)
        assertTrue(waitFor(() -> wallet.findViewById(R.id.lv_trade_list).getTranslationY() == 0, 5000));
        // The empty page leaves the row count at 12.
        assertEquals(12, rows(wallet, R.id.lv_trade_list));
        // A third pull after the empty page produces the 已加载全部 toast. The expected text keeps its
        // leading space.
        pull(wallet, R.id.refreshLayout, false);
        assertTrue(waitFor(() -> " 已加载全部".equals(lastToast()), 3000));

        server.store.bill(user, "充值", 20);
        user.balance = 106.5;
        // With true, pull reloads from page one. The balance becomes 106.5, the list drops back to
        // ten rows, and the new +20.0元 bill is on top.
        pull(wallet, R.id.refreshLayout, true);
        assertTrue(waitFor(() -> "106.5".equals(text(wallet, R.id.tv_money)), 5000));
        assertEquals(10, rows(wallet, R.id.lv_trade_list));
        assertEquals("+20.0元", rowText(wallet, R.id.lv_trade_list, 0, R.id.tv_bill_moeny));
    }

    @Test
    public void rechargeAsksWeChatOrAlipayAndLeavesTheBalance() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001203"));
        Activity wallet = start(WalletActivity.class);
        tap(wallet, R.id.btn_recharge);
        Activity recharge = follow(wallet);
        assertEquals(RechargeActivity.class, recharge.getClass());
        tap(recharge, R.id.tv_recharge);
        // An empty amount is refused before any recharge order is made.
        assertEquals("请输入正确金额", lastToast());
        assertTrue(user.recharges.isEmpty());

        // WeChat (the default): the order is made and the request goes to the absent WeChat app
        type(recharge, R.id.et_money, "50");
        recharge.findViewById(R.id.tv_recharge).performClick();
        // The first order is made as soon as the amount is typed and the recharge tapped.
        assertTrue(waitFor(() -> user.recharges.size() == 1, 5000));
        settle();
        // The default way is saved as payWay 1. No answer comes back, so the screen stays open.
        assertEquals(1, user.recharges.get(0).getIntValue("payWay"));
        assertFalse(recharge.isFinishing());

        // Alipay: the stand-in answers that the user cancelled
        ((RadioButton) recharge.findViewById(R.id.rb_alipay)).setChecked(true);
        type(recharge, R.id.et_money, "30");
        recharge.findViewById(R.id.tv_recharge).performClick();
        assertTrue(waitFor(() -> "您取消了支付".equals(lastToast()), 5000));
        // The Alipay order is read at index 0, so the store lists the newest recharge first. It
        // carries payWay 2 and money 30.
        assertEquals(2, user.recharges.get(0).getIntValue("payWay"));
        assertEquals(30, user.recharges.get(0).getDoubleValue("money"), 0);
        assertFalse(recharge.isFinishing());
        assertEquals(0, user.balance, 0);
        // Neither order is marked paid, and the balance is still 0.
        assertFalse(user.recharges.get(0).getBooleanValue("paid") || user.recharges.get(1).getBooleanValue("paid"));

        // the records list only paid recharges: none
        tap(recharge, R.id.common_tv_right);
        Activity records = follow(recharge);
        assertEquals("充值记录", text(records, R.id.common_tv_title));
        // On the recharge records, the fourth column tv_title4 is hidden.
        assertEquals(View.GONE, records.findViewById(R.id.tv_title4).getVisibility());
        assertTrue(waitFor(() -> answered(), 5000));
        // The list is checked only after the server has answered, so zero rows means the answer
        // held no paid recharges.
        assertEquals(0, rows(records, R.id.lv_trade_list));
    }

    /** WeChat tapped twice: its paid answer closes the screen once, and a screen left unpaid keeps no receiver. */
    @Test
    public void aWeChatRechargeTappedTwiceIsAnsweredOnce() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001216"));
        // setup() takes the activity through create, start and resume, so it is ready to receive
        // the broadcast.
        ActivityController<RechargeActivity> paid = Robolectric.buildActivity(RechargeActivity.class).setup();
        // This first screen makes two orders, so the store expects 2 of them. The second screen
        // brings the total to 4.
        weChatTwice(paid.get(), user, 2);
        // One wx_pay_action broadcast plays WeChat's paid answer. idle() lets the main looper
        // deliver it before the checks run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("wx_pay_action"));
        idle();
        assertTrue(paid.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid.get()).getResultCode());
        // The paid screen is destroyed before the next one is built, so the receiver count below
        // reflects only the second screen.
        paid.destroy();

        ActivityController<RechargeActivity> left = Robolectric.buildActivity(RechargeActivity.class).setup();
        weChatTwice(left.get(), user, 4);
        left.destroy();
        // After the unpaid screen is destroyed, no wx_pay_action receiver may remain.
        assertEquals(0, receivers("wx_pay_action"));
    }

    /**
     * The recharge is tapped twice without waiting between taps, so two orders are made. The
     * recharges argument is the store's expected total afterwards, not the number this call adds.
     */
    private static void weChatTwice(Activity recharge, Store.User user, int recharges) {
        type(recharge, R.id.et_money, "20");
        recharge.findViewById(R.id.tv_recharge).performClick();
        recharge.findViewById(R.id.tv_recharge).performClick();
        // both orders made and their answers handled (the loading dialogs closed)
        assertTrue(waitFor(() -> user.recharges.size() == recharges
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 5000));
    }

    @Test
    public void paidRechargeShowsInWalletAndRecords() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001204"));
        Activity wallet = start(WalletActivity.class);
        tap(wallet, R.id.btn_recharge);
        Activity recharge = follow(wallet);
        ((RadioButton) recharge.findViewById(R.id.rb_alipay)).setChecked(true);
        type(recharge, R.id.et_money, "30");
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "");
        paid.put("memo", "");
        // The map is what the next PayTask pay call answers. With it the screen finishes and shows
        // 支付成功.
        PayTask.answerNextWith(paid);
        recharge.findViewById(R.id.tv_recharge).performClick();
        assertTrue(waitFor(recharge::isFinishing, 5000));
        assertEquals("支付成功", lastToast());
        // Alipay tells the server (the stand-in plays its notice); the wallet reloads
        assertTrue(server.store.payRecharge(user));
        returnTo(wallet, recharge);
        assertTrue(waitFor(() -> "30.0".equals(text(wallet, R.id.tv_money)), 5000));
        assertEquals("+30.0元", rowText(wallet, R.id.lv_trade_list, 0, R.id.tv_bill_moeny));

        tap(wallet, R.id.btn_recharge);
        Activity again = follow(wallet);
        tap(again, R.id.common_tv_right);
        Activity records = follow(again);
        assertTrue(waitFor(() -> rows(records, R.id.lv_trade_list) == 1, 5000));
        // The paid recharge is now the only record: 支付宝 and 30元.
        assertEquals("支付宝", rowText(records, R.id.lv_trade_list, 0, R.id.tv_title2));
        assertEquals("30元", rowText(records, R.id.lv_trade_list, 0, R.id.tv_title3));
    }

    @Test
    public void alipayAccountIsBoundForWithdrawals() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001215"));
        Activity accounts = start(WithdrawAccountAct.class);
        assertTrue(waitFor(() -> answered(), 5000)); // the bindings have come (unbound: the labels stay)
        // With nothing bound, the label keeps 未绑定 >, and confirming shows the WeChat not-bound
        // toast.
        assertEquals("未绑定 >", text(accounts, R.id.tv_alipay_bind));
        tap(accounts, R.id.common_tv_right);
        assertEquals("您还未绑定微信账号", lastToast());

        tap(accounts, R.id.tv_alipay_bind);
        Activity bind = follow(accounts);
        // The Alipay binding screen hides the WeChat part.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_wechart).getVisibility());
        type(bind, R.id.ed_account, "zhouming@example.com");
        tap(bind, R.id.tv_commit);
        // An account with no real name is refused with a toast.
        assertEquals("支付宝真实姓名不能为空", lastToast());
        type(bind, R.id.ed_real_name, "周明");
        bind.findViewById(R.id.tv_commit).performClick();
        assertTrue(waitFor(bind::isFinishing, 5000));
        assertEquals("绑定成功", lastToast());
        // Once saved, the store holds both the account and the real name.
        assertEquals("zhouming@example.com", user.aliAccount);
        assertEquals("周明", user.aliRealname);
        returnTo(accounts, bind);
        assertTrue(waitFor(() -> "(zhouming@example.com)".equals(text(accounts, R.id.tv_alipay_bind)), 5000));
        ((RadioButton) accounts.findViewById(R.id.rb_alipay)).setChecked(true);
        tap(accounts, R.id.common_tv_right);
        assertTrue(accounts.isFinishing());
        // Confirming with Alipay chosen finishes the screen with TYPE 1 in the result intent.
        assertEquals(1, shadowOf(accounts).getResultIntent().getIntExtra("TYPE", -1));
    }

    @Test
    public void withdrawalWithinTheMinimumAndTheBalance() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001205"));
        user.balance = 80;
        user.aliAccount = "zhouming@example.com";
        user.aliRealname = "周明";
        Activity wallet = start(WalletActivity.class);
        tap(wallet, R.id.btn_withdraw);
        Activity withdraw = follow(wallet);
        // The minimum of 10.0 comes with the screen's data. 5 is below it and is refused. 20
        // passes the amount check, but no account has been chosen yet.
        assertTrue(waitFor(() -> "最低提现金额 ¥10.0元".equals(text(withdraw, R.id.tv_min_withdraw)), 5000));
        assertEquals("钱包余额  ¥80.0元", text(withdraw, R.id.tv_balance));
        type(withdraw, R.id.et_money, "5");
        tap(withdraw, R.id.tv_withdraw);
        assertEquals("请输入正确的提现金额", lastToast());
        type(withdraw, R.id.et_money, "20");
        tap(withdraw, R.id.tv_withdraw);
        assertEquals("请选择提现账号", lastToast());

        tap(withdraw, R.id.rl_withdraw_account);
        Activity accounts = follow(withdraw);
        assertTrue(waitFor(() -> "(zhouming@example.com)".equals(text(accounts, R.id.tv_alipay_bind)), 5000));
        ((RadioButton) accounts.findViewById(R.id.rb_alipay)).setChecked(true);
        tap(accounts, R.id.common_tv_right);
        // Choosing Alipay and confirming returns to the withdrawal screen, whose account label
        // becomes 提现到支付宝(周明) >.
        returnTo(withdraw, accounts);
        assertTrue(waitFor(() -> "提现到支付宝(周明) >".equals(text(withdraw, R.id.tv_withdraw_account)), 5000));
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        assertTrue(waitFor(withdraw::isFinishing, 5000));
        assertEquals("提现申请已提交", lastToast());
        // The store takes the 20 out of 80 straight away, leaving 60. The statement's newest row
        // is the -20.0元 withdrawal.
        assertEquals(60, user.balance, 0);
        returnTo(wallet, withdraw);
        assertTrue(waitFor(() -> "60.0".equals(text(wallet, R.id.tv_money)), 5000));
        assertEquals("提现到支付宝", rowText(wallet, R.id.lv_trade_list, 0, R.id.tv_bill_title));
        assertEquals("-20.0元", rowText(wallet, R.id.lv_trade_list, 0, R.id.tv_bill_moeny));

        tap(wallet, R.id.btn_withdraw);
        Activity again = follow(wallet);
        tap(again, R.id.common_tv_right);
        Activity records = follow(again);
        assertEquals("提现记录", text(records, R.id.common_tv_title));
        assertTrue(waitFor(() -> rows(records, R.id.lv_trade_list) == 1, 5000));
        // The withdrawal record shows 20元 and its state 审核中.
        assertEquals("20元", rowText(records, R.id.lv_trade_list, 0, R.id.tv_title2));
        assertEquals("审核中", rowText(records, R.id.lv_trade_list, 0, R.id.tv_title3));
    }

    @Test
    public void weChatBindingGoesToTheAbsentWeChatApp() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001206"));
        Activity accounts = start(WithdrawAccountAct.class);
        assertTrue(waitFor(() -> answered(), 5000)); // the bindings have come (unbound: the labels stay)
        assertEquals("未绑定 >", text(accounts, R.id.tv_wechart_bind));
        tap(accounts, R.id.tv_wechart_bind);
        Activity bind = follow(accounts);
        // Opening the WeChat binding shows a dialog straight away. ok_bt accepts it, and settle()
        // runs whatever that posted.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您还未绑定微信账号，立即绑定？", ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        ask.findViewById(R.id.ok_bt).performClick();
        settle();
        // no WeChat app answers: saving now asks for the authorization and sends nothing
        assertFalse(bind.isFinishing());
        bind.findViewById(R.id.tv_commit).performClick();
        assertEquals("请先完成微信授权", lastToast());
        assertFalse(bind.isFinishing());
        // Nothing reached the store, so wxOpenId is still empty.
        assertTrue(user.wxOpenId.isEmpty());
    }
}
