/*
 * Drives the account safety screens end to end under Robolectric against the test server's store.
 * Each test logs a phone in, opens AccountSafeAct either through Settings or directly, and follows
 * the started activities screen by screen. Verification codes are read from the server store once
 * the send request has reached it, and the final state is checked on both sides. The last test
 * advances the main looper by hand to check that the resend countdowns on the two phone-change
 * screens each run on their own timer.
 */
package com.dratetix.passenger.activity.common;

import static com.dratetix.passenger.activity.common.LoginTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Store;

/** Account safety (Settings → AccountSafeAct), change of phone, pay password. */
public class AccountSafetyTest extends AppTestBase {

    /**
     * Runs before each test, so the location prompt that the main screen raises finds both
     * permissions already granted.
     */
    @Before
    public void allowLocation() {
        // the user allows location when Android asks (the main screen asks)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void accountSafetyShowsRealNameStateAndPhone() {
        agreed();
        loggedIn("13770070011");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.linear_set);
        Activity settings = follow(main);
        tap(settings, R.id.linear_accountsafe);
        Activity safe = follow(settings);
        assertEquals(AccountSafeAct.class, safe.getClass());
        // The screen groups the eleven digits three-four-four, so "13770070011" is shown as "137
        // 7007 0011"; waitFor polls because the text arrives asynchronously.
        assertTrue(waitFor(() -> "137 7007 0011".equals(text(safe, R.id.tv_phone)), 5000));
        assertTrue(waitFor(() -> "未认证".equals(text(safe, R.id.tv_auth_state)), 5000));
    }

    @Test
    public void changePhone() {
        String uid = loggedIn("13770070012");
        Activity safe = start(AccountSafeAct.class);
        // Waiting for a non-empty phone makes sure the account data has loaded before the row is
        // tapped.
        assertTrue(waitFor(() -> !text(safe, R.id.tv_phone).isEmpty(), 5000));
        tap(safe, R.id.linear_travelsafe);
        Activity first = follow(safe);
        assertEquals(ChangePhoneAct.class, first.getClass());
        assertTrue(text(first, R.id.tv_title).startsWith("您当前的手机号为 137 7007 0012"));

        // a code to the current phone, checked by the server
        tap(first, R.id.tv_next);
        // Tapping next with an empty code is rejected at once, and the toast is checked without
        // waiting, so this check happens locally.
        assertEquals("请输入正确的验证码", lastToast());
        tap(first, R.id.tv_send_code);
        // The code exists in the store only after the send request has reached the server, so the
        // test waits for it before typing it in.
        assertTrue(waitFor(() -> server.store.codeFor("13770070012") != null, 5000));
        type(first, R.id.ed_code, server.store.codeFor("13770070012"));
        tap(first, R.id.tv_next);
        Activity second = followWhenStarted(first);
        assertEquals(ChangePhone2Act.class, second.getClass());

        // the new phone and its code
        type(second, R.id.ed_phone, "1377007001");
        tap(second, R.id.tv_send_code);
        assertEquals("请输入正确的手机号", lastToast());
        type(second, R.id.ed_phone, "13770070013");
        tap(second, R.id.tv_send_code);
        assertTrue(waitFor(() -> server.store.codeFor("13770070013") != null, 5000));
        type(second, R.id.ed_code, server.store.codeFor("13770070013"));
        tap(second, R.id.tv_commit);
        assertTrue(waitFor(second::isFinishing, 5000));
        assertEquals("修改成功", lastToast());

        // the new phone is the account's login; both screens close and account safety shows it
        assertEquals(uid, server.store.userByPhone("13770070013").uid);
        assertNull(server.store.userByPhone("13770070012"));
        // Delivering the second screen's result to the first closes it too, and the safety screen
        // then reloads and shows the new number.
        returnTo(first, second);
        assertTrue(first.isFinishing());
        returnTo(safe, first);
        assertTrue(waitFor(() -> "137 7007 0013".equals(text(safe, R.id.tv_phone)), 5000));
    }

    @Test
    public void setPayPasswordBySms() {
        String uid = loggedIn("13770070014");
        Activity safe = start(AccountSafeAct.class);
        tap(safe, R.id.linear_emergencycontact);
        // With no pay password stored yet, the row opens the SMS screen titled for setting one; in
        // the next test the same row opens ChangePswAct instead.
        Activity send = followWhenStarted(safe);
        assertEquals("设置支付密码", text(send, R.id.common_tv_title));
        assertTrue(waitFor(() -> "13770070014".equals(text(send, R.id.tv_phone)), 5000));

        tap(send, R.id.tv_next);
        assertEquals("请输入正确的验证码", lastToast());
        tap(send, R.id.tv_send_code);
        assertTrue(waitFor(() -> server.store.codeFor("13770070014") != null, 5000));
        type(send, R.id.ed_code, server.store.codeFor("13770070014"));
        tap(send, R.id.tv_next);
        Activity setting = followWhenStarted(send);
        assertEquals(SettingPswActivity.class, setting.getClass());
        assertEquals("请为您的账号13770070014设置支付密码", text(setting, R.id.tv_setting_title));

        // The six digits fill the code boxes, and setting completes without an extra confirm tap.
        typeCode(setting, "246810");
        assertTrue(waitFor(setting::isFinishing, 5000));
        assertEquals("设置成功", lastToast());
        assertEquals("246810", server.store.user(uid).payPassword);
        returnTo(send, setting);
        assertTrue(send.isFinishing());
    }

    @Test
    public void changePayPasswordAndForgetIt() {
        String uid = loggedIn("13770070015");
        // The test keeps the store's user object and mutates it directly, so later assertions read
        // the server's live value through it.
        Store.User user = server.store.user(uid);
        user.payPassword = "246810";
        Activity safe = start(AccountSafeAct.class);
        tap(safe, R.id.linear_emergencycontact);
        Activity change = followWhenStarted(safe);
        assertEquals(ChangePswAct.class, change.getClass());

        // old, new and repeat are checked in that order
        tap(change, R.id.tv_commit);
        assertEquals("请正确输入原支付密码", lastToast());
        type(change, R.id.ed_yuan_psw, "246810");
        tap(change, R.id.tv_commit);
        assertEquals("请正确输入新支付密码", lastToast());
        type(change, R.id.ed_new_psw, "135790");
        type(change, R.id.ed_re_new_psw, "135709");
        tap(change, R.id.tv_commit);
        assertEquals("两次新密码不一致", lastToast());
        // The old password now has two digits swapped and the repeat matches. The field check
        // passes and the server rejects it, so the stored password stays "246810". The
        // new-password field keeps "135790" from the earlier tap.
        type(change, R.id.ed_yuan_psw, "246801");
        type(change, R.id.ed_re_new_psw, "135790");
        tap(change, R.id.tv_commit);
        assertTrue(waitFor(() -> "原支付密码错误".equals(lastToast()), 5000));
        assertEquals("246810", user.payPassword);
        type(change, R.id.ed_yuan_psw, "246810");
        tap(change, R.id.tv_commit);
        assertTrue(waitFor(change::isFinishing, 5000));
        assertEquals("135790", user.payPassword);

        // forgotten: the SMS way again
        Activity again = start(ChangePswAct.class);
        tap(again, R.id.tv_forget_psw);
        Activity send = follow(again);
        assertEquals("找回支付密码", text(send, R.id.common_tv_title));
        tap(send, R.id.tv_send_code);
        // Both conditions are awaited because the phone label is filled in asynchronously,
        // separately from the code arriving in the store.
        assertTrue(waitFor(() -> server.store.codeFor("13770070015") != null
                && "13770070015".equals(text(send, R.id.tv_phone)), 5000));
        type(send, R.id.ed_code, server.store.codeFor("13770070015"));
        tap(send, R.id.tv_next);
        Activity setting = followWhenStarted(send);
        typeCode(setting, "112233");
        assertTrue(waitFor(setting::isFinishing, 5000));
        assertEquals("112233", user.payPassword);
    }

    @Test
    public void codeButtonsCountDownEachOnItsOwnScreenAndComeBackLabelled() {
        loggedIn("13770070016");
        Activity first = start(ChangePhoneAct.class, new Intent(RuntimeEnvironment.getApplication(), ChangePhoneAct.class)
                .putExtra("Phone", "13770070016"));
        tap(first, R.id.tv_send_code);
        assertTrue(waitFor(() -> !first.findViewById(R.id.tv_send_code).isEnabled(), 5000));
        // The first countdown began while the tap was being awaited, so its minute ends no later
        // than 60000 ms after this reading of uptime.
        long firstEnds = SystemClock.uptimeMillis() + 60000;
        type(first, R.id.ed_code, server.store.codeFor("13770070016"));
        tap(first, R.id.tv_next);
        Activity second = followWhenStarted(first);
        type(second, R.id.ed_phone, "13770070017");
        tap(second, R.id.tv_send_code);
        assertTrue(waitFor(() -> !second.findViewById(R.id.tv_send_code).isEnabled(), 5000));

        // the first screen's minute is up: its button comes back; the second one still counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(firstEnds - SystemClock.uptimeMillis()));
        assertTrue(first.findViewById(R.id.tv_send_code).isEnabled());
        assertEquals("重新发送验证码", text(first, R.id.tv_send_code));
        assertFalse(second.findViewById(R.id.tv_send_code).isEnabled());
        assertTrue(text(second, R.id.tv_send_code).matches("\\d+"));

        // A further full minute certainly covers what is left of the second screen's countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(second.findViewById(R.id.tv_send_code).isEnabled());
        assertEquals("重新发送验证码", text(second, R.id.tv_send_code));
    }
}
