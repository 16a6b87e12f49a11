/*
 * Exercises the main screen for a logged-in user: address search leading to order screens, the
 * home shortcut, the drawer rows, the startup ad, notices and version dialogs, the messages
 * screen, pushes, and the unfinished-order prompt. Test setup goes through the server's console
 * (notices, versions, pushes, orders), and assertions read its Store. The Store outlives each
 * test, so tests that publish a version reset server.store.version in finally. Each test logs in
 * its own phone number, keeping users and their orders apart.
 */
package com.dratetix.passenger.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.account.AccountActivity;
import com.dratetix.passenger.activity.account.BillActivity;
import com.dratetix.passenger.activity.account.CommentAddressAct;
import com.dratetix.passenger.activity.account.CouponListActivity;
import com.dratetix.passenger.activity.account.OrderListActivity;
import com.dratetix.passenger.activity.account.WalletActivity;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.online.CreateOderAct;
import com.dratetix.passenger.activity.car.online.OrderActivity;
import com.dratetix.passenger.activity.car.online.insteadDrive.createorder.InsteadOfCreateOderAct;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.InsteadDriveOrderActivity;
import com.dratetix.passenger.activity.common.ActActivity;
import com.dratetix.passenger.activity.common.ActFragment;
import com.dratetix.passenger.activity.common.SettingsActivity;
import com.dratetix.passenger.activity.common.SysMsgFragment;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.util.MyPreferences;
import com.dratetix.passenger.view.dialog.CouponDialog;
import com.dratetix.passenger.view.dialog.NoticeDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.dialog.VersionDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The main screen of a logged-in user. */
public class MainScreenTest extends AppTestBase {

    /** Agreed, asked for location before, logged in: the main screen with its location fixes. */
    private MainActivity openMain(String phone) {
        // Consent, the splash flag and the login are set before MainActivity starts; startServices
        // is called so that a location fix arrives, and the wait, up to 3000 ms, is for the start
        // address to be filled.
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        loggedIn(phone);
        MainActivity main = start(MainActivity.class);
        startServices(main);
        waitFor(() -> !text(main, R.id.tv_start_address).isEmpty(), 3000);
        return main;
    }

    /** Types into an address search and waits for its places (or, when none match, its empty view). */
    private static void search(Activity search, String keyword, boolean found) {
        ((EditText) search.findViewById(R.id.ed_keyword)).setText(keyword);
        // When places are expected, the first row's title must contain the keyword, which keeps a
        // stale earlier list from passing; otherwise the wait is for the empty view. The keyword
        // is the assertion's message.
        ListView list = search.findViewById(R.id.lv_address);
        assertTrue(keyword, waitFor(() -> found ? list.getAdapter().getCount() > 0 && row(search, 0).getTitle().contains(keyword)
                : search.findViewById(R.id.layout_noDate).getVisibility() == View.VISIBLE, 2000));
    }

    private static PoiItem row(Activity search, int position) {
        return (PoiItem) ((ListView) search.findViewById(R.id.lv_address)).getAdapter().getItem(position);
    }

    private static void pick(Activity search, int position) {
        ListView list = search.findViewById(R.id.lv_address);
        // The row view is built from the adapter and passed with the position as both position and
        // id, as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String started(Activity from) {
        // Consumes the next started intent, so repeated calls each see only what was started since
        // the last call; returns null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean pinnedAt(AMap map, LatLng point) {
        for (Marker marker : map.getMapScreenMarkers()) {
            // the pin's bounce ends within a few metres of the point
            if (Math.abs(marker.getPosition().latitude - point.latitude) < 1e-5
                    && Math.abs(marker.getPosition().longitude - point.longitude) < 1e-5) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickedStartMovesThePinAndPickedDestinationOpensTheOrderScreen() {
        MainActivity main = openMain("13900000601");
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();

        tap(main, R.id.tv_start_address);
        Activity search = follow(main);
        assertEquals(SearchAddressAct.class, search.getClass());
        // A keyword with no places shows the empty view before a real place is searched for and
        // picked.
        search(search, "火星基地", false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_noDate).getVisibility());
        search(search, "天津站", true);
        pick(search, 0);
        assertTrue(search.isFinishing());
        returnTo(main, search);
        assertEquals("天津站", text(main, R.id.tv_start_address));
        LatLng station = new LatLng(39.13650, 117.20980);
        assertEquals(station.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(waitFor(() -> pinnedAt(map, station), 2000));

        tap(main, R.id.tv_end_address);
        search = follow(main);
        assertEquals("要去哪里？", ((EditText) search.findViewById(R.id.ed_keyword)).getHint().toString());
        // with nothing typed, the places picked before
        Activity destination = search;
        // Before anything is typed, the destination search lists the single earlier pick, the
        // station chosen as the start.
        assertTrue(waitFor(() -> ((ListView) destination.findViewById(R.id.lv_address)).getAdapter().getCount() == 1, 2000));
        assertEquals("天津站", row(search, 0).getTitle());
        search(search, "西站", true);
        pick(search, 0);
        returnTo(main, search);
        // Picking a destination opens CreateOderAct at once with both ends and the 快车 type KC; the
        // extras are read under the keys as spelled, including endtLat, and the end field is
        // cleared afterwards.
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateOderAct.class.getName(), order.getComponent().getClassName());
        assertEquals("天津站", order.getStringExtra("startAddress"));
        assertEquals(39.13650, order.getDoubleExtra("startLat", 0), 1e-6);
        assertEquals("天津西站", order.getStringExtra("endAddress"));
        assertEquals(39.15690, order.getDoubleExtra("endtLat", 0), 1e-6);
        assertEquals(117.16320, order.getDoubleExtra("endLon", 0), 1e-6);
        assertEquals("KC", order.getStringExtra("Type"));
        assertEquals("", text(main, R.id.tv_end_address));
    }

    @Test
    public void destinationOnTheDesignatedDriverTabOpensItsOwnOrderScreen() {
        MainActivity main = openMain("13900000606");
        MagicIndicator indicator = main.findViewById(R.id.magic_indicator);
        assertTrue(waitFor(() -> indicator.getNavigator() instanceof CommonNavigator && CarType.DAIJIA.getIndex() >= 0
                && ((CommonNavigator) indicator.getNavigator()).getTitleContainer().getChildCount() > CarType.DAIJIA.getIndex(), 2000));
        ((CommonNavigator) indicator.getNavigator()).getTitleContainer().getChildAt(CarType.DAIJIA.getIndex()).performClick();
        // Waits until the tab container has a child at the designated-driver index before clicking
        // it; a destination then opens InsteadOfCreateOderAct with type DJ.
        tap(main, R.id.tv_end_address);
        Activity search = follow(main);
        search(search, "天津之眼", true);
        pick(search, 0);
        returnTo(main, search);
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(InsteadOfCreateOderAct.class.getName(), order.getComponent().getClassName());
        assertEquals("DJ", order.getStringExtra("Type"));
        assertEquals("天津之眼", order.getStringExtra("endAddress"));
    }

    @Test
    public void homeAddressIsSavedThenOfferedAsShortcut() {
        MainActivity main = openMain("13900000602");
        tap(main, R.id.tv_start_address);
        Activity search = follow(main);
        assertEquals("未设置", text(search, R.id.tv_home));
        // an unset home is no shortcut
        tap(search, R.id.ll_home);
        // Tapping home while it is unset leaves the search screen open, so nothing is picked.
        assertFalse(search.isFinishing());

        tap(search, R.id.im_home_edit);
        Activity home = follow(search);
        assertEquals(CommentAddressAct.class, home.getClass());
        assertEquals("设置为家？", ((EditText) home.findViewById(R.id.ed_keyword)).getHint().toString());
        search(home, "天津大学", true);
        pick(home, 0);
        assertTrue(waitFor(home::isFinishing, 2000));
        // Picking a place on the home screen saves it on the server as the user's home
        // detailAddress, and the screen finishes itself.
        assertEquals("天津大学", server.store.userByPhone("13900000602").home.getString("detailAddress"));

        returnTo(search, home);
        assertTrue(waitFor(() -> "天津大学".equals(text(search, R.id.tv_home)), 2000));
        assertEquals("未设置", text(search, R.id.tv_company));
        // Once set, the home row acts as a shortcut: it becomes the start address and moves the
        // camera to its latitude.
        tap(search, R.id.ll_home);
        returnTo(main, search);
        assertEquals("天津大学", text(main, R.id.tv_start_address));
        assertEquals(39.10780, ((MapView) main.findViewById(R.id.mapView)).getMap().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void drawerShowsTheUserAndEachRowOpensItsScreen() {
        // a user with a picture of their own (a 1x1 PNG uploaded before)
        server.store.files.put("13900000603.png", server.store.files.get("invite.png"));
        // The uploaded picture is a copy of the stored invite.png, set as the user's header before
        // the login; the avatar check later expects a bitmap 1 pixel wide.
        server.store.login("13900000603").userHeader = server.baseUrl + "files/13900000603.png";
        MainActivity main = openMain("13900000603");
        tap(main, R.id.ll_heat);
        assertTrue(waitFor(() -> "13900000603".equals(text(main, R.id.tv_nickname)), 2000));
        assertEquals("未认证", text(main, R.id.tv_auth_str));
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1, 3000));

        // the real-name row has no action
        tap(main, R.id.linear_realname);
        // Tapping the real-name row starts nothing.
        assertNull(started(main));
        int[] rows = {R.id.linear_orderlist, R.id.linear_purse, R.id.linear_coupon, R.id.linear_invoice, R.id.linear_set, R.id.iv_avatar};
        Class<?>[] screens = {OrderListActivity.class, WalletActivity.class, CouponListActivity.class, BillActivity.class,
                SettingsActivity.class, AccountActivity.class};
        // The rows and screens arrays are matched by index, and started() consumes each intent so
        // that each row is checked against its own start.
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(screens[i].getName(), started(main));
        }

        tap(main, R.id.linear_service);
        TwoButtonDialog call = showing(TwoButtonDialog.class);
        // The service row asks before dialling; OK starts ACTION_DIAL with the number as a tel:
        // URI.
        assertEquals("4000000000", text(call, R.id.tv_msg));
        call.findViewById(R.id.ok_bt).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());

        tap(main, R.id.ll_recommend);
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
        Activity page = follow(main);
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("推荐有奖", text(page, R.id.common_tv_title));
        String uid = server.store.userByPhone("13900000603").uid;
        // The referral page's address carries the user's uid as a query parameter.
        assertEquals(server.baseUrl + "page/99?uid=" + uid, page.getIntent().getStringExtra("url"));
    }

    /** The ad banner (a plain Dialog) when it shows. */
    private static Dialog banner() {
        // The exact-class check excludes any subclass of Dialog, such as the app's own dialogs,
        // which may be showing at the same time.
        Dialog dialog = showing(Dialog.class);
        return dialog != null && dialog.getClass() == Dialog.class ? dialog : null;
    }

    @Test
    public void startUpShowsTheAdThenUnreadNoticesAndOffersTheNewVersion() {
        server.console.publishNotice("春节服务安排", "春节期间城际线路正常运营。");
        String second = server.console.publishNotice("代驾上线", "代驾服务已在天津上线。");
        server.console.publishVersion("2.1.0", "新增代驾服务", false);
        try {
            MainActivity main = openMain("13900000604");
            assertTrue(waitFor(() -> showing(VersionDialog.class) != null, 3000));
            VersionDialog version = showing(VersionDialog.class);
            assertEquals("V2.1.0", text(version, R.id.tv_update_version));
            assertEquals("新增代驾服务", text(version, R.id.tv_update_content));

            // the ad comes first; its picture reports the click and opens its page
            assertTrue(waitFor(() -> banner() != null, 3000));
            Dialog banner = banner();
            ArrayList<View> pictures = new ArrayList<>();
            // The ad picture is found by its content description, which holds the ad's text.
            banner.getWindow().getDecorView().findViewsWithText(pictures, "新用户首单立减", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            pictures.get(0).performClick();
            assertFalse(banner.isShowing());
            assertTrue(waitFor(() -> "领取成功".equals(lastToast()), 2000));
            // One click reports one click for ad1 on the server and opens the ad's page in
            // WebViewActivity.
            assertEquals(Integer.valueOf(1), server.store.adClicks.get("ad1"));
            Intent ad = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
            assertEquals(server.baseUrl + "page/ad1", ad.getStringExtra("url"));

            // then the unread notices, one after another
            assertTrue(waitFor(() -> showing(NoticeDialog.class) != null, 3000));
            List<String> titles = new ArrayList<>();
            // OK shows the next unread one at once
            for (NoticeDialog notice; (notice = showing(NoticeDialog.class)) != null; ) {
                // The loop ends when no NoticeDialog is showing, which also covers notices already
                // in the seed.
                titles.add(text(notice, R.id.tv_title));
                notice.findViewById(R.id.ok_bt).performClick();
            }
            int at = titles.indexOf("春节服务安排");
            // Other notices may come before or after, but the second notice must directly follow
            // the first.
            assertTrue(titles.toString(), at >= 0 && at + 1 < titles.size() && titles.get(at + 1).equals("代驾上线"));
            assertTrue(AppCache.getReadedNoticeId(main).contains(second));

            // skipped, the version is not offered again within the week; the notices stay read
            version.findViewById(R.id.ll_no_update).performClick();
            assertFalse(version.isShowing());
            // Dialogs shown before this count are left out, so only those of the second start are
            // checked for version or notice dialogs.
            int shown = ShadowDialog.getShownDialogs().size();
            MainActivity again = start(MainActivity.class);
            startServices(again);
            assertTrue(waitFor(() -> banner() != null, 3000));
            banner().dismiss();
            settle();
            settle();
            for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
                assertFalse(dialog.getClass().getSimpleName(), dialog instanceof VersionDialog || dialog instanceof NoticeDialog);
            }
        } finally {
            server.store.version = null;
        }
    }

    @Test
    public void forcedVersionCannotBeSkippedAndUpdateDownloadsIt() throws Exception {
        server.console.publishVersion("3.0.0", "重要安全更新", true);
        try {
            AppCache.saveUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() / 1000);
            MainActivity main = openMain("13900000605");
            assertTrue(waitFor(() -> showing(VersionDialog.class) != null, 3000));
            VersionDialog version = showing(VersionDialog.class);
            assertEquals(View.GONE, version.findViewById(R.id.ll_no_update).getVisibility());
            version.findViewById(R.id.ll_update).performClick();
            // Update downloads the package into the app's files directory under the version's name
            // with the expected content, while the dialog stays showing.
            File apk = new File(main.getFilesDir(), "app-3.0.0.apk");
            assertTrue(waitFor(apk::exists, 3000));
            assertEquals("apk 3.0.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            assertTrue(version.isShowing());
        } finally {
            server.store.version = null;
        }
    }

    /** The ListView of the messages screen's fragment of the given class. */
    private static ListView list(Activity messages, Class<?> fragment) {
        // Finds the first fragment of the given class; the AssertionError names the class when
        // none is attached.
        for (Fragment f : ((FragmentActivity) messages).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    private static String rowTitle(ListView list, int position) {
        // The row is built from the adapter rather than taken from the ListView's children, so it
        // works whether or not rows have been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void safetyNoticeAndTheMessagesScreenWithItsTabs() {
        MainActivity main = openMain("13900000607");
        tap(main, R.id.ll_safe);
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
        Activity page = follow(main);
        assertEquals("安全须知", text(page, R.id.common_tv_title));
        String uid = server.store.userByPhone("13900000607").uid;
        // The safety page's address carries the user's uid, like the referral page.
        assertEquals(server.baseUrl + "page/17?uid=" + uid, page.getIntent().getStringExtra("url"));

        tap(main, R.id.iv_msg2);
        Activity messages = follow(main);
        assertEquals(ActActivity.class, messages.getClass());
        ViewPager pager = messages.findViewById(R.id.nsvp);
        tap(messages, R.id.tv_act);
        // The activities tab is page 1 and the system-message tab page 2 of the ViewPager.
        assertEquals(1, pager.getCurrentItem());
        ListView activities = list(messages, ActFragment.class);
        assertTrue(waitFor(() -> activities.getAdapter().getCount() == 1, 2000));
        assertEquals("冬日出行季", rowTitle(activities, 0));

        tap(messages, R.id.tv_sys_msg);
        assertEquals(2, pager.getCurrentItem());
        ListView notices = list(messages, SysMsgFragment.class);
        assertTrue(waitFor(() -> notices.getAdapter().getCount() >= 2, 2000));
        assertEquals("服务升级公告", rowTitle(notices, 0));
        // Clicking row 1, with a null view, opens that notice in a NoticeDialog, and OK closes it.
        notices.performItemClick(null, 1, 1);
        NoticeDialog notice = showing(NoticeDialog.class);
        assertEquals("安全出行提示", text(notice, R.id.tv_title));
        assertEquals("上车前请核对车牌号与司机信息。", text(notice, R.id.tv_msg));
        notice.findViewById(R.id.ok_bt).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void couponPushOpensItsDialogAndVoicePushIsSpoken() {
        MainActivity main = openMain("13900000608");
        String uid = server.store.userByPhone("13900000608").uid;
        // The pushes are sent only once the server has bound this uid to the client, within 3000
        // ms.
        assertTrue(waitFor(() -> server.push.isBound(uid), 3000));

        server.console.pushCoupon(uid, "15", "元", "快车券");
        // The coupon push starts CouponDialog as an activity with the value, unit and type, and
        // its close button finishes it.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        Activity coupon = follow(main);
        assertEquals(CouponDialog.class, coupon.getClass());
        assertEquals("15", text(coupon, R.id.tv_data));
        assertEquals("元", text(coupon, R.id.tv_unit));
        assertEquals("快车券", text(coupon, R.id.tv_type));
        tap(coupon, R.id.iv_close);
        assertTrue(coupon.isFinishing());

        AtomicInteger played = new AtomicInteger();
        // The listener adds up the bytes written to any AudioTrack; it is static, so the finally
        // block removes it.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            String line = "您的司机已到达";
            server.console.pushVoice(uid, line);
            // the synthesizer stand-in speaks 0.2 s a character: 16 kHz, 16-bit mono
            int bytes = (int) Math.round(line.length() * 0.2 * 16000) * 2;
            assertTrue(played.get() + " bytes", waitFor(() -> played.get() >= bytes, 5000));
            assertFalse(AppCache.getVoiceToken(main).isEmpty());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    /** An online order of the service project (1 快车, 7 代驾) that the user made earlier. */
    private static String orderMadeEarlier(String phone, String project) {
        // Logs the phone in on the server to get its uid, so the order exists before the app logs
        // in.
        return orderMade(server.store.login(phone).uid, project).orderId;
    }

    private static TwoButtonDialog unfinishedDialog() {
        TwoButtonDialog dialog = showing(TwoButtonDialog.class);
        // The dialog is recognised by its title, which sets it apart from the other two-button
        // dialogs on the screen.
        return dialog != null && "提示".equals(text(dialog, R.id.tv_title)) ? dialog : null;
    }

    @Test
    public void unfinishedOrderDialogOpensTheOrderScreenOfItsType() {
        String ride = orderMadeEarlier("13900000609", "1");
        MainActivity main = openMain("13900000609");
        assertTrue(waitFor(() -> unfinishedDialog() != null, 2000));
        TwoButtonDialog dialog = unfinishedDialog();
        assertEquals("您有一个进行中的订单，是否查看？", text(dialog, R.id.tv_msg));
        assertEquals("查看", text(dialog, R.id.ok_bt));
        // not now
        dialog.findViewById(R.id.cancel_bt).performClick();
        // Cancel only closes the prompt; no screen is started.
        assertFalse(dialog.isShowing());
        assertNull(started(main));

        MainActivity again = start(MainActivity.class);
        assertTrue(waitFor(() -> unfinishedDialog() != null, 2000));
        unfinishedDialog().findViewById(R.id.ok_bt).performClick();
        Intent order = shadowOf(again).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(ride, order.getStringExtra("OderId"));
        // the order id goes to the order screen only, not to the drawer's 优惠券 list
        again.findViewById(R.id.linear_coupon).performClick();
        // The coupon row's intent must not carry the OderId extra.
        Intent coupons = shadowOf(again).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), coupons.getComponent().getClassName());
        assertNull(coupons.getStringExtra("OderId"));

        // The ride is cancelled on the server first, so the next start finds only the new 代驾
        // order.
        server.console.orders.cancel(server.console.orders.get(ride));
        String drive = orderMadeEarlier("13900000609", "7");
        MainActivity third = start(MainActivity.class);
        assertTrue(waitFor(() -> unfinishedDialog() != null, 2000));
        unfinishedDialog().findViewById(R.id.ok_bt).performClick();
        order = shadowOf(third).getNextStartedActivity();
        assertEquals(InsteadDriveOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(drive, order.getStringExtra("OderId"));
    }
}
