/*
 * Drives the settings screen and the screens it opens, then checks both what the UI shows and what
 * the server's Store records for the user. Each test logs in its own phone number, so the Store
 * user it inspects (voice switch, contacts, share window, session token) belongs to that test
 * alone. Screens are reached by tapping views and following the activity each tap starts. Server
 * round-trips are awaited with waitFor polls and millisecond timeouts rather than assumed to be
 * immediate. The referral test reads the served page over HTTP to feed its share links to the
 * WebView's client.
 */
package com.dratetix.passenger.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity._emptyActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.model.ContactModel;
import com.dratetix.passenger.util.MyPreferences;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.zyyoona7.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Store;

/** Settings, logout, travel safety, emergency contacts, shared links; screens of other versions. */
public class SettingsTest extends AppTestBase {

    /**
     * The generic findViewById infers CompoundButton from the return type, so a wrong id gives
     * null and the caller's isChecked or setChecked throws.
     */
    private static CompoundButton toggle(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Only a dialog that is both the latest one and still showing counts, so a dismissed dialog
     * from an earlier step is never taken for the current one; callers dereference the result
     * directly, so a missing dialog fails with a NullPointerException.
     */
    private static TwoButtonDialog twoButtonDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof TwoButtonDialog && dialog.isShowing() ? (TwoButtonDialog) dialog : null;
    }

    /**
     * Switches write to AppCache at once, but the voice switch reaches the server only after the
     * user has backed out to the main screen, which is why the server flag is checked before and
     * after returnTo.
     */
    @Test
    public void switchesAreKeptAndTheMainScreenSavesTheVoiceSwitchOnReturn() {
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        loggedIn("13900000801");
        Store.User user = server.store.userByPhone("13900000801");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.linear_set);
        Activity settings = follow(main);
        assertEquals(SettingsActivity.class, settings.getClass());
        // The switch states arrive asynchronously, so the voice switch is polled for up to 3000 ms
        // before the traffic switch is read as off.
        assertTrue(waitFor(() -> toggle(settings, R.id.switch_voice).isChecked(), 3000));
        assertFalse(toggle(settings, R.id.switch_traffic).isChecked());

        toggle(settings, R.id.switch_traffic).setChecked(true);
        // Flipping the point switch to its opposite makes the check hold whatever its starting
        // state was; the next two lines show both switches are stored in AppCache without any
        // extra step.
        toggle(settings, R.id.switch_point).setChecked(!toggle(settings, R.id.switch_point).isChecked());
        assertTrue(AppCache.getTrafficEnabled(settings));
        assertEquals(toggle(settings, R.id.switch_point).isChecked(), AppCache.getCarPointState(settings));

        assertEquals("v2.0.52", text(settings, R.id.tv_version));
        // No newer version has been published here, so the version row answers with the up-to-date
        // toast.
        tap(settings, R.id.linear_version);
        assertTrue(waitFor(() -> "当前已是最新版本！".equals(lastToast()), 2000));

        tap(settings, R.id.linear_agreement);
        Activity legal = followWhenStarted(settings);
        assertEquals("法律条款与隐私政策", text(legal, R.id.common_tv_title));
        // The legal page's address is the server's page/2, the same page the consent screen opens.
        assertEquals(server.baseUrl + "page/2", legal.getIntent().getStringExtra("url"));
        tap(settings, R.id.ll_about_me);
        // The about intent is only inspected, not followed: peekNextStartedActivity waits without
        // consuming it, and getNextStartedActivity then takes it off the queue.
        assertTrue(waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 3000));
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        assertEquals(server.baseUrl + "page/1", about.getStringExtra("url"));

        toggle(settings, R.id.switch_voice).setChecked(false);
        assertFalse(AppCache.getVoiceState(settings));
        // Right after the switch flips, the cache already holds false while the server's flag is
        // still true.
        assertTrue(user.voiceSwitch);
        tap(settings, R.id.common_tv_back);
        returnTo(main, settings);
        // Only after settings is closed and the main screen is resumed does the server flag flip,
        // within 2000 ms.
        assertTrue(waitFor(() -> !user.voiceSwitch, 2000));
    }

    @Test
    public void logoutAfterConfirmingEndsTheSessionAndOpensLogin() {
        loggedIn("13900000802");
        String token = AppCache.getUserToken(RuntimeEnvironment.getApplication());
        Activity settings = start(SettingsActivity.class);

        // changing one's mind keeps the session
        tap(settings, R.id.tv_logout);
        twoButtonDialog().findViewById(R.id.cancel_bt).performClick();
        settle();
        // Nothing was started and the token is the same, so cancel neither navigated nor cleared
        // the cache.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(token, AppCache.getUserToken(settings));

        tap(settings, R.id.tv_logout);
        TwoButtonDialog confirm = twoButtonDialog();
        assertEquals("是否要退出当前账号？", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.ok_bt).performClick();
        // Confirming starts LoginActivity with logoutStart set to true and finishes settings; the
        // token and user id are cleared to empty strings, and the server no longer maps the old
        // token to a uid.
        assertTrue(waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 3000));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logoutStart", false));
        assertTrue(settings.isFinishing());
        assertEquals("", AppCache.getUserToken(settings));
        assertEquals("", AppCache.getUserId(settings));
        assertNull(server.store.uidOf(token));
    }

    @Test
    public void travelSafetySharesTripsInTheChosenTimeWithTheChosenContacts() {
        loggedIn("13900000803");
        Store.User user = server.store.userByPhone("13900000803");
        JSONObject mother = new JSONObject();
        mother.put("id", "p-803");
        mother.put("name", "妈妈");
        mother.put("telNo", "13800000803");
        mother.put("autoSwitch", false);
        user.contacts.add(mother);
        Activity settings = start(SettingsActivity.class);
        tap(settings, R.id.linear_travelsafe);
        Activity safety = follow(settings);
        assertEquals(TravelSafeAct.class, safety.getClass());
        // The default window is shown with spaces around the dash, while a chosen window is shown
        // without them, as asserted further down.
        assertTrue(waitFor(() -> "22:00 - 06:00".equals(text(safety, R.id.tv_share_time)), 3000));
        ListView contacts = safety.findViewById(R.id.lv_contact);
        assertTrue(waitFor(() -> contacts.getAdapter().getCount() == 1, 3000));

        toggle(safety, R.id.switch_traffic).setChecked(true);
        tap(safety, R.id.ll_share_time);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView<?> endHour = popup.getContentView().findViewById(R.id.view_end_hour);
        // the same start and end is refused, the popup stays
        endHour.setSelectedItemPosition(22);
        popup.getContentView().findViewById(R.id.tv_select_commit).performClick();
        assertEquals(" 开始时间段和结束时间段不能相同", lastToast());
        assertTrue(popup.isShowing());
        endHour.setSelectedItemPosition(7);
        popup.getContentView().findViewById(R.id.tv_select_commit).performClick();
        assertFalse(popup.isShowing());
        assertEquals("22:00-07:00", text(safety, R.id.tv_share_time));

        // Clicking row 0 turns the contact's autoSwitch on, both in the Store's object seeded
        // above and in the adapter's ContactModel.
        contacts.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> mother.getBooleanValue("autoSwitch"), 2000));
        assertTrue(waitFor(() -> ((ContactModel) contacts.getAdapter().getItem(0)).isAutoSwitch(), 2000));

        // Back finishes the screen. The test waits for the server's autoShare flag and the 22:00
        // to 07:00 window only after settings is back in front.
        tap(safety, R.id.common_tv_back);
        assertTrue(safety.isFinishing());
        returnTo(settings, safety);
        assertTrue(waitFor(() -> user.autoShare, 2000));
        assertEquals("22:00", user.autoShareStart);
        assertEquals("07:00", user.autoShareEnd);
    }

    @Test
    public void emergencyContactIsCheckedAddedAndEdited() {
        loggedIn("13900000804");
        Store.User user = server.store.userByPhone("13900000804");
        Activity settings = start(SettingsActivity.class);
        tap(settings, R.id.linear_emergencycontact);
        Activity list = follow(settings);
        assertEquals(UrgentContactAct.class, list.getClass());
        ListView contacts = list.findViewById(R.id.lv_contact);
        // The list is checked for zero rows only after answered() holds; otherwise an empty
        // adapter might just mean the load has not finished yet.
        assertTrue(waitFor(() -> answered(), 3000));
        assertEquals(0, contacts.getAdapter().getCount());

        tap(list, R.id.rl_add_contact);
        Activity add = follow(list);
        assertEquals(AddContactAct.class, add.getClass());
        // With both fields empty the name is checked first; the next attempt uses a 10-digit
        // phone, one digit short of 11, and is refused with the phone toast, so nothing is added
        // on the server.
        tap(add, R.id.common_tv_right);
        assertEquals("请输入正确联系人名称", lastToast());
        ((EditText) add.findViewById(R.id.ed_name)).setText("妈妈");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("1380000080");
        tap(add, R.id.common_tv_right);
        assertEquals("请输入正确联系人电话", lastToast());
        assertTrue(user.contacts.isEmpty());
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13800000804");
        // An 11-digit phone is accepted: the add screen finishes and the server holds one contact.
        tap(add, R.id.common_tv_right);
        assertTrue(waitFor(add::isFinishing, 2000));
        assertEquals(1, user.contacts.size());
        returnTo(list, add);
        assertTrue(waitFor(() -> contacts.getAdapter().getCount() == 1, 2000));

        // Clicking the row opens the edit screen with both fields filled in; saving a new name
        // keeps the count at 1, so the contact was edited rather than added again.
        contacts.performItemClick(null, 0, 0);
        Activity edit = follow(list);
        assertEquals("妈妈", text(edit, R.id.ed_name));
        assertEquals("13800000804", text(edit, R.id.ed_phone));
        ((EditText) edit.findViewById(R.id.ed_name)).setText("母亲");
        tap(edit, R.id.common_tv_right);
        assertTrue(waitFor(edit::isFinishing, 2000));
        assertEquals(1, user.contacts.size());
        assertEquals("母亲", user.contacts.get(0).getString("name"));
        assertEquals("13800000804", user.contacts.get(0).getString("telNo"));
    }

    @Test
    public void sixthEmergencyContactIsRefusedWithTheServersReason() {
        loggedIn("13900000806");
        Store.User user = server.store.userByPhone("13900000806");
        // Five seeded contacts with phones 13800000801 to 13800000805, each eleven digits, bring
        // the user to the limit before the screen loads.
        for (int i = 1; i <= 5; i++) {
            JSONObject contact = new JSONObject();
            contact.put("id", "p-806-" + i);
            contact.put("name", "联系人" + i);
            contact.put("telNo", "1380000080" + i);
            contact.put("autoSwitch", false);
            user.contacts.add(contact);
        }
        Activity list = start(UrgentContactAct.class);
        assertTrue(waitFor(() -> ((ListView) list.findViewById(R.id.lv_contact)).getAdapter().getCount() == 5, 3000));
        tap(list, R.id.rl_add_contact);
        Activity add = follow(list);
        ((EditText) add.findViewById(R.id.ed_name)).setText("爸爸");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13800000860");
        tap(add, R.id.common_tv_right);
        // The sixth contact is valid on its own; the toast holds the server's reason, the add
        // screen stays open and the Store still has 5 contacts.
        assertTrue(waitFor(() -> "最多添加5位紧急联系人".equals(lastToast()), 2000));
        assertFalse(add.isFinishing());
        assertEquals(5, user.contacts.size());
    }

    @Test
    public void linksOfTheReferralPageShareToWeChatAndQqWithoutLeavingIt() throws Exception {
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        loggedIn("13900000805");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.ll_recommend);
        Activity page = followWhenStarted(main);
        WebView web = page.findViewById(R.id.webview);
        String url = page.getIntent().getStringExtra("url");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page as the server serves it: its share links, as the user taps them
        String html;
        // The HTML is fetched from the same URL the WebView loaded, so the links tested are those
        // the server actually serves.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(readAll(in), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href='(protocol://share[^']*)'").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        assertEquals(4, links.size());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The log is cleared first so that weChatRefusals counts only refusals caused by the four
        // links below.
        ShadowLog.clear();
        for (String link : links) {
            // Each share link must be claimed by the client, returning true, rather than being
            // left for the WebView to load.
            assertTrue(client.shouldOverrideUrlLoading(web, link));
        }
        // WeChat is absent: the OpenSDK refuses the two requests; QQ's stand-in answers "cancelled"
        assertTrue(waitFor(() -> weChatRefusals() >= 2, 3000));
        // After the refusals, sharing must not have loaded another URL, started an activity or
        // finished the page.
        settle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // an ordinary link opens in the page
        String invite = server.baseUrl + "page/invite";
        // The ordinary link is also claimed (true), but the client loads it into the WebView
        // itself, so it becomes the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(web, invite));
        assertEquals(invite, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Counts log entries whose tag starts with MicroMsg.SDK and whose message starts with sendReq
     * failed; a null message is skipped. Entries from before the last ShadowLog.clear also count,
     * which is why the caller clears first and waits for at least 2.
     */
    private static int weChatRefusals() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MicroMsg.SDK") && item.msg != null && item.msg.startsWith("sendReq failed")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Copies the stream into memory in 4096-byte chunks; the loop stops when read returns -1 at
     * the end of the stream. The caller closes the stream and decodes the bytes as UTF-8.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void screensOfOtherVersionsOpenWhenStartedDirectly() {
        assertEquals("关于我们", text(start(AboutMeActivity.class), R.id.common_tv_title));
        assertEquals("法律条款与隐私政策", text(start(ClauseActivity.class), R.id.common_tv_title));
        assertEquals("title", text(start(_emptyActivity.class), R.id.common_tv_title));
        Activity rights = start(QuanXianActivity.class);
        assertEquals(4, ((ListView) rights.findViewById(R.id.recyclerView)).getAdapter().getCount());
        tap(rights, R.id.tvAgree);
        assertEquals("请同意法律条款与服务政策", lastToast());
        Activity cities = start(CityTwoActivity.class);
        assertFalse(cities.isFinishing());
    }
}
