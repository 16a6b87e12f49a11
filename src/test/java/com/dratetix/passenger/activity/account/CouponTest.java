/*
 * Drives the coupon list, the redeem-code screen and the clipboard check through real screens,
 * checking what each screen shows against what the server's store holds for the logged-in user. A
 * redeem is tried empty, with a malformed code and with a valid one. The list's paging is checked
 * on load-more and again after the screen pauses and resumes. Copied text is checked on screens
 * started directly, with no main screen. Each test logs in with its own phone number and looks its
 * user up in the store by that number.
 */
package com.dratetix.passenger.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.view.dialog.ConvertSuccessDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** Coupons and redeem codes. */
public class CouponTest extends AccountTestBase {

    @Test
    public void redeemedCodeJoinsTheCoupons() {
        MainActivity main = mainScreen("13900001209");
        Store.User user = server.store.userByPhone("13900001209");
        tap(main, R.id.linear_coupon);
        Activity coupons = follow(main);
        assertEquals(CouponListActivity.class, coupons.getClass());
        // a new user's welcome coupon
        assertTrue(waitFor(() -> rows(coupons, R.id.lv_coupon_list) == 1, 5000));
        // A fresh user starts with a single coupon, and its row shows no minimum spend.
        assertEquals("使用条件：无门槛", rowText(coupons, R.id.lv_coupon_list, 0, R.id.tv_coupon_rule));

        tap(coupons, R.id.common_tv_right);
        Activity convert = follow(coupons);
        assertEquals(ConvertActivity.class, convert.getClass());
        tap(convert, R.id.bt_ok);
        assertEquals("请输入兑换码", lastToast());
        type(convert, R.id.et_code, "WELCOME2=");
        tap(convert, R.id.bt_ok);
        assertEquals("兑换码输入错误", lastToast());
        // The store still holds only the welcome coupon, so the rejected code added nothing.
        assertEquals(1, user.coupons.size());

        // The same code padded with spaces and ending in a second '=' is accepted.
        type(convert, R.id.et_code, " WELCOME2== ");
        convert.findViewById(R.id.bt_ok).performClick();
        // The redeem answer arrives after the click returns, so the test polls for up to 5000 ms
        // for the success dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertSuccessDialog, 5000));
        assertEquals(2, user.coupons.size());
        Dialog done = ShadowDialog.getLatestDialog();
        // Confirming the dialog finishes the redeem screen and starts a new coupon list, which is
        // followed next.
        done.findViewById(R.id.bt_ok).performClick();
        assertTrue(convert.isFinishing());
        Activity list = follow(convert);
        assertEquals(CouponListActivity.class, list.getClass());
        assertTrue(waitFor(() -> rows(list, R.id.lv_coupon_list) == 2, 5000));
        // The redeemed coupon comes first in the list, with its type and its 30-yuan threshold.
        assertEquals("优惠券类型：快车", rowText(list, R.id.lv_coupon_list, 0, R.id.tv_coupon_type));
        assertEquals("使用条件：满30元可用", rowText(list, R.id.lv_coupon_list, 0, R.id.tv_coupon_rule));
    }

    @Test
    public void comingBackToTheListShowsEachCouponOnce() {
        MainActivity main = mainScreen("13900001211");
        Store.User user = server.store.userByPhone("13900001211");
        // Twelve copies of the first coupon make 13 in all: the first page shows 10, and one
        // load-more brings 3 more, for 13 rows.
        for (int i = 0; i < 12; i++) {
            server.store.giveCoupon(user, user.coupons.get(0));
        }
        tap(main, R.id.linear_coupon);
        Activity coupons = follow(main);
        assertTrue(waitFor(() -> rows(coupons, R.id.lv_coupon_list) == 10, 5000));
        pull(coupons, R.id.refreshLayout, false);
        assertTrue(waitFor(() -> rows(coupons, R.id.lv_coupon_list) == 13, 5000));

        // to 优惠券兑换 and back: page 1 again
        tap(coupons, R.id.common_tv_right);
        // Only the started intent is checked here, so the coupon list stays the screen under test;
        // the pause and resume below stand in for leaving it and coming back.
        assertEquals(ConvertActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(coupons);
        android.callActivityOnResume(coupons);
        // On resume the list reloads page 1 and replaces its 13 rows with 10, instead of appending
        // them to the rows already loaded.
        assertTrue(waitFor(() -> rows(coupons, R.id.lv_coupon_list) == 10, 5000));
    }

    @Test
    public void copiedCodeOpensTheRedeemScreenFromAnyScreen() {
        agreed();
        loggedIn("13900001210");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // copied text that is no code opens nothing
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "去火车站"));
        Activity wallet = start(WalletActivity.class);
        // the screen looks at the clipboard a second after it shows
        assertTrue(waitFor(() -> "去火车站".equals(TFBaseActivity.prevClipboard), 5000));
        assertNull(shadowOf(wallet).peekNextStartedActivity());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "TAXI8OFF=="));
        Activity bill = start(BillActivity.class);
        // The bill screen reads the clipboard after a delay, so the test polls until it starts the
        // redeem screen, which opens with the copied code filled in.
        assertTrue(waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null, 5000));
        Activity convert = follow(bill);
        assertEquals(ConvertActivity.class, convert.getClass());
        assertEquals("TAXI8OFF==", text(convert, R.id.et_code));
    }
}
