package com.dratetix.passenger.activity.car.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.common.SplashActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.util.MyPreferences;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Orders;

/** What the ride tests share: the main screen of a logged-in user, the way to an order, popups and dialogs. */
abstract class RideTestBase extends AppTestBase {
    @After
    public void giveWeChatBack() {
        if (sdk != null) {
            TFApplication.mWxApi = sdk;
            sdk = null;
        }
    }

    /** The requests the app handed the WeChat OpenSDK (the real one: with no WeChat app they go nowhere). */
    static final List<BaseReq> weChat = Collections.synchronizedList(new ArrayList<>());
    /** The app's own WeChat API object while a test notes the requests. */
    private static IWXAPI sdk;

    /** A first start: the user agrees to the terms (which sets up WeChat), is logged in and has a location fix. */
    static MainActivity firstStart(String phone) {
        loggedIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 3000));
        Activity consent = next(splash);
        ((CheckBox) consent.findViewById(R.id.cb_agment)).setChecked(true);
        tap(consent, R.id.tv_agree);
        MainActivity main = (MainActivity) next(consent);
        located(main);
        // what the app hands WeChat is noted on its way to the SDK
        IWXAPI real = TFApplication.mWxApi;
        sdk = real;
        weChat.clear();
        TFApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        weChat.add((BaseReq) args[0]);
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        return main;
    }

    /** A later start of a logged-in user who allowed location: the main screen with its first fix. */
    static MainActivity mainScreen(String phone) {
        agreed();
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setInitSplashPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        loggedIn(phone);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        located(main);
        return main;
    }

    /** Starts the services the main screen asked for and waits for the first fix. */
    private static void located(MainActivity main) {
        startServices(main);
        assertTrue(waitFor(() -> !text(main, R.id.tv_start_address).isEmpty(), 3000));
    }

    /** Taps and waits for the screen the tap starts (after an answer from the network). */
    static Activity tapToOpen(Activity activity, int id) {
        tap(activity, id);
        return awaitNext(activity);
    }

    /** Taps a service tab of the main screen, once the service categories have come. */
    static void tab(Activity main, String name) {
        View[] title = new View[1];
        assertTrue("no tab " + name, waitFor(() -> {
            Object navigator = ((MagicIndicator) main.findViewById(R.id.magic_indicator)).getNavigator();
            LinearLayout titles = navigator instanceof CommonNavigator ? ((CommonNavigator) navigator).getTitleContainer() : null;
            for (int i = 0; titles != null && i < titles.getChildCount(); i++) {
                if (((TextView) titles.getChildAt(i)).getText().toString().equals(name)) {
                    title[0] = titles.getChildAt(i);
                }
            }
            return title[0] != null;
        }, 3000));
        tap(title[0]);
    }

    /** Picks the destination on the main screen: the search's first place for the keyword; gives the screen opened. */
    static Activity destination(MainActivity main, String keyword) {
        tap(main, R.id.tv_end_address);
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.ed_keyword)).setText(keyword);
        ListView list = search.findViewById(R.id.lv_address);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 3000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        back(main, search);
        return next(main);
    }

    /** The order screen with its route and prices in. */
    static CreateOderAct orderScreen(MainActivity main, String keyword) {
        CreateOderAct create = (CreateOderAct) destination(main, keyword);
        assertTrue(waitFor(() -> loaded(create), 3000));
        return create;
    }

    /** The route is drawn once both the route and the prices have come. */
    private static boolean loaded(CreateOderAct create) {
        return !route(create).isEmpty() || create.isFinishing();
    }

    /** The map's lines still shown. */
    static List<Polyline> route(Activity screen) {
        List<Polyline> lines = new ArrayList<>();
        for (Polyline line : ((MapView) screen.findViewById(R.id.mapView)).getMap().getPolylines()) {
            if (!line.isRemoved()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** A ride of the tab to the keyword's place, called from the main screen: its order screen. */
    static OrderActivity ordered(String phone, String tabName, String keyword) {
        return ordered(mainScreen(phone), tabName, keyword);
    }

    static OrderActivity ordered(MainActivity main, String tabName, String keyword) {
        if (tabName != null) {
            tab(main, tabName);
        }
        CreateOderAct create = orderScreen(main, keyword);
        OrderActivity order = (OrderActivity) tapToOpen(create, R.id.ll_create_order);
        assertTrue(waitFor(() -> !text(order, R.id.tv_start_address).isEmpty(), 3000));
        return order;
    }

    /** A 快车 ride to 天津站 that 王师傅 drove (km, minutes): its order screen, the fare to pay. */
    static OrderActivity driven(MainActivity main, double km, int minutes) {
        OrderActivity order = ordered(main, null, "天津站");
        String id = serverOrder(order).orderId;
        server.console.accept(id, "9001");
        server.console.arrive(id);
        server.console.start(id);
        server.console.end(id, km, minutes);
        title(order, "行程结束");
        return order;
    }

    static Orders.Order serverOrder(Activity orderScreen) {
        return server.console.orders.get(orderScreen.getIntent().getStringExtra("OderId"));
    }

    /** Waits for the order screen's title (each push reloads the order). */
    static void title(Activity screen, String title) {
        assertTrue("title " + text(screen, R.id.common_tv_title),
                waitFor(() -> title.equals(text(screen, R.id.common_tv_title)), 3000));
    }

    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    static void tapIn(PopupWindow popup, int id) {
        tap(popup.getContentView().findViewById(id));
    }

    static void tapIn(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with the text. */
    static void toast(String text) {
        assertTrue("toast " + lastToast(), waitFor(() -> text.equals(lastToast()), 3000));
    }

    static void started(Activity from, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }
}
