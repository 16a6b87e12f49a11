/*
 * Covers login flows under Robolectric: SMS login, WeChat and Alipay third-party login with phone
 * binding, and forced logout. The tests drive the screens through taps and typed text and follow
 * the activities that each screen starts. Session state is checked on three sides: AppCache, the
 * TFApplication fields, and the server store's token-to-uid map. post() stands in for a second
 * device by sending its requests straight to the server. That lets the tests bind an Alipay
 * account beforehand, or take over a session, and then check how the app reacts on its next
 * request.
 */
package com.dratetix.passenger.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** SMS login, third-party login (WeChat, Alipay with phone binding), forced logout. */
public class LoginTest extends AppTestBase {

    /**
     * Grants both location permissions before each test, so that a permission prompt does not
     * interrupt the flow.
     */
    @Before
    public void allowLocation() {
        // the user allows location when Android asks (as in the start command)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Types the digits into the boxes of a VerificationCodeInput one at a time. */
    static void typeCode(Activity activity, String digits) {
        // Each child of the view is one box that holds one digit. Boxes past the end of the string
        // are left untouched. If the string is longer than the number of boxes, getChildAt returns
        // null and setText throws a NullPointerException.
        ViewGroup input = activity.findViewById(R.id.view_verify_code);
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) input.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void smsLoginFromTheDrawer() {
        agreed();
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.linear_set);
        Activity login = follow(main);
        assertEquals(LoginActivity.class, login.getClass());

        // the button is off until the agreement is ticked
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        ((CheckBox) login.findViewById(R.id.cb_agment)).setChecked(true);
        // Ticking the agreement checkbox is enough to enable the button, with no other input
        // needed.
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());

        type(login, R.id.ed_phone_numb, "1377007");
        tap(login, R.id.tv_login);
        assertEquals("请输入正确的手机号", lastToast());
        // getNextStartedActivity consumes the intent, and null here proves that the short number
        // did not open the SMS screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        String phone = "13770070001";
        type(login, R.id.ed_phone_numb, phone);
        tap(login, R.id.tv_login);
        // peek leaves the intent in place so that follow can still take it.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000));
        Activity sms = follow(login);
        assertEquals(SmsCodeActivity.class, sms.getClass());
        assertEquals(phone, text(sms, R.id.tv_phone));
        // the resend button counts down
        assertFalse(sms.findViewById(R.id.tv_login).isEnabled());
        // A label made only of digits means the countdown is showing seconds rather than the
        // resend text.
        assertTrue(text(sms, R.id.tv_login).matches("\\d+"));

        String code = server.store.codeFor(phone);
        // Adding one modulo a million and padding to six digits always gives a different six-digit
        // code. For example, "999999" becomes "000000" and "123456" becomes "123457".
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        typeCode(sms, wrong);
        assertTrue(waitFor(() -> "验证码错误".equals(lastToast()), 5000));
        assertFalse(sms.isFinishing());

        typeCode(sms, code);
        assertTrue(waitFor(sms::isFinishing, 5000));
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        String uid = server.store.userByPhone(phone).uid;
        // The uid and both tokens must match in AppCache and in the application fields, and the
        // server must map both tokens back to the same uid.
        assertEquals(uid, AppCache.getUserId(app));
        assertEquals(uid, app.getUid());
        assertEquals(uid, server.store.uidOf(AppCache.getUserToken(app)));
        assertEquals(AppCache.getUserToken(app), app.getToken());
        assertEquals(uid, server.store.uidOf(AppCache.getRefreshToken(app)));
        assertEquals(AppCache.getRefreshToken(app), app.getRefreshToken());

        // the main screen heard the login broadcast and shows the account; the push client is bound
        assertTrue(waitFor(() -> phone.equals(text(main, R.id.tv_nickname)), 5000));
        assertTrue(waitFor(() -> server.push.isBound(uid), 5000));
    }

    @Test
    public void resendStaysOnAfterAWrongCodeOnceTheCountdownHasEnded() {
        agreed();
        Activity sms = start(SmsCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmsCodeActivity.class).putExtra("PHONE", "13770070006"));
        // Idling 61 seconds runs the 60-second countdown to its end, so the label has returned to
        // the resend text before the wrong code is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送验证码", text(sms, R.id.tv_login));
        typeCode(sms, "000000");
        assertTrue(waitFor(() -> "验证码错误".equals(lastToast()), 5000));
        assertTrue(sms.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void thirdPartyLoginBindsAPhone() {
        agreed();
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.linear_set);
        Activity login = follow(main);
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();

        // WeChat: the request goes to the OpenSDK, which finds no WeChat app: nothing answers
        tap(login, R.id.btn_auth_wechart);
        // No WeChat app is installed, so the only evidence of the tap is the SDK's log of the
        // outgoing request.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("MicroMsg.SDK")
                && log.msg.startsWith("sendReq")));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty token means no session was stored.
        assertEquals("", AppCache.getUserToken(app));

        // Alipay: the sign comes from the server; the user cancels in Alipay
        tap(login, R.id.btn_auth_ali);
        // The first Alipay attempt gets no prepared answer and fails. Its toast only has to start
        // with the failure text, because the rest of the toast can vary.
        assertTrue(waitFor(() -> lastToast() != null && lastToast().startsWith("授权失败"), 5000));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Alipay grants an auth code: the account has no phone yet, so the phone is asked for
        AuthTask.answerNextWith(granted("AC7f3e21"));
        tap(login, R.id.btn_auth_ali);
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000));
        Activity bind = follow(login);
        assertEquals(BindPhoneActivity.class, bind.getClass());

        String phone = "13770070003";
        // Ten digits starting with 2 are rejected locally on commit.
        type(bind, R.id.ed_phone, "2377007000");
        tap(bind, R.id.tv_commit);
        assertEquals("请输入正确的手机号", lastToast());
        type(bind, R.id.ed_phone, phone);
        tap(bind, R.id.tv_send_code);
        assertTrue(waitFor(() -> server.store.codeFor(phone) != null, 5000));
        type(bind, R.id.ed_code, server.store.codeFor(phone));
        tap(bind, R.id.tv_commit);
        assertTrue(waitFor(bind::isFinishing, 5000));
        String uid = server.store.userByPhone(phone).uid;
        assertEquals(uid, app.getUid());
        assertEquals(uid, server.store.uidOf(AppCache.getUserToken(app)));
        // Returning the bind result to the login screen closes it, and the main screen then shows
        // the bound phone as the nickname.
        returnTo(login, bind);
        assertTrue(login.isFinishing());
        assertTrue(waitFor(() -> phone.equals(text(main, R.id.tv_nickname)), 5000));
    }

    @Test
    public void boundAlipayAccountLogsInAtOnce() throws Exception {
        agreed();
        // an account that bound its Alipay login earlier (on another phone)
        String phone = "13770070004";
        // Acting as another device, this first logs in with the Alipay code to get the aliUid. It
        // then logs in by SMS with type 1 and that openId, which ties the aliUid to the phone's
        // account.
        String aliUid = ((JSONObject) post("auth/mobile/pa/alipaylogin", "{\"code\":\"AC90d1b7\"}")).getString("aliUid");
        post("auth/mobile/getLoginCode", "{\"userName\":\"" + phone + "\"}");
        post("auth/mobile/pa/login", "{\"userName\":\"" + phone + "\",\"smsCode\":\""
                + server.store.codeFor(phone) + "\",\"type\":1,\"openId\":\"" + aliUid + "\"}");

        Activity login = start(LoginActivity.class);
        AuthTask.answerNextWith(granted("AC90d1b7"));
        tap(login, R.id.btn_auth_ali);
        // The login screen closes without starting anything, so no phone binding was asked for.
        assertTrue(waitFor(login::isFinishing, 5000));
        assertNull(shadowOf(login).getNextStartedActivity());
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        assertEquals(server.store.userByPhone(phone).uid, server.store.uidOf(AppCache.getUserToken(app)));
    }

    /** Alipay's answer when the user grants the login. */
    private static Map<String, String> granted(String authCode) {
        // The map's keys match those read from an Alipay auth result. The auth code is placed
        // inside the URL-encoded "result" string.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=" + authCode + "&user_id=2088000000000001");
        result.put("memo", "");
        return result;
    }

    @Test
    public void expiredSessionOpensLogin() {
        agreed();
        // a session saved before the server forgot it
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        // The token and uid go into both AppCache and the application fields, and the server store
        // has never issued them, so the app's first authenticated request is refused.
        AppCache.saveUserToken(app, "5f0c2a9e7d1b4e3a");
        AppCache.saveUserId(app, "100999");
        app.setToken("5f0c2a9e7d1b4e3a");
        app.setUid("100999");

        MainActivity main = start(MainActivity.class);
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        assertEquals("token超时，请重新登录", lastToast());
        assertTrue(main.isFinishing());
        assertEquals("", AppCache.getUserToken(app));
        assertEquals("", AppCache.getUserId(app));
        assertEquals("", app.getToken());
        Activity login = follow(main);
        assertEquals(LoginActivity.class, login.getClass());
        // The login screen is opened with logoutStart set, and no TwoButtonDialog is shown. This
        // separates an expired session from the other-device case below, which does show a notice.
        assertTrue(login.getIntent().getBooleanExtra("logoutStart", false));
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof TwoButtonDialog);
        }
    }

    @Test
    public void loginOnAnotherDeviceLogsOutWithANotice() throws Exception {
        agreed();
        String phone = "13770070005";
        loggedIn(phone);
        MainActivity main = start(MainActivity.class);
        assertTrue(waitFor(() -> phone.equals(text(main, R.id.tv_nickname)), 5000));

        // the same account logs in on another phone
        post("auth/mobile/getLoginCode", "{\"userName\":\"" + phone + "\"}");
        // A type 0 SMS login for the same phone issues a new session on the server. The app only
        // learns of it on its next request, which opening Settings triggers.
        post("auth/mobile/pa/login", "{\"userName\":\"" + phone + "\",\"smsCode\":\""
                + server.store.codeFor(phone) + "\",\"type\":0}");

        tap(main, R.id.linear_set);
        Activity settings = follow(main);
        assertTrue(waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 5000));
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        assertEquals("", AppCache.getUserToken(app));
        assertEquals("", app.getUid());
        Activity login = follow(settings);
        assertEquals(LoginActivity.class, login.getClass());
        // The latest dialog must be the two-button notice that is still showing over the login
        // screen.
        TwoButtonDialog notice = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("您的账号在其他设备登录，此设备被迫下线，请重新登录",
                ((android.widget.TextView) notice.findViewById(R.id.tv_msg)).getText().toString());
    }

    /** A request of another device to the stand-in server; its data. */
    private static Object post(String path, String json) throws Exception {
        // Each call opens a new connection to the test server's base URL plus the path.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // The body is written and the stream closed before reading, because getInputStream sends
        // the request and waits for the response.
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Any non-zero errorCode fails the test with the server's message, so callers receive
            // only the "data" field of a successful answer.
            assertEquals(answer.getString("message"), 0, answer.getIntValue("errorCode"));
            return answer.get("data");
        }
    }
}
