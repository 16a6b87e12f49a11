package com.dratetix.passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.http.HttpMethods;
import com.dratetix.passenger.http.progress.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Orders;
import standin.StandInServer;

/**
 * What the app's tests share: the stand-in server, started once on the addresses of the app's
 * settings (-Dstandin.http / -Dstandin.push move it, so that two builds can test side by side),
 * and the host's part of running screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    /** The seed drivers as found, put back after each test (trips move and drive them). */
    private final List<JSONObject> drivers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        // a new default EventBus for each test: the old one keeps the screens of earlier tests as
        // subscribers, and its main-thread poster stays stuck if the looper reset dropped its message
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (System.getProperty("standin.http") != null) {
            HttpMethods.BASE_URL = "http://127.0.0.1:" + System.getProperty("standin.http") + "/";
            AppConstant.TCP_port = Integer.getInteger("standin.push");
        }
        // the platform's permissions that the app asks for, as a device knows them
        String[][] permissions = {{Manifest.permission.ACCESS_FINE_LOCATION, "LOCATION"}, {Manifest.permission.ACCESS_COARSE_LOCATION, "LOCATION"},
                {Manifest.permission.CAMERA, "CAMERA"}, {Manifest.permission.READ_EXTERNAL_STORAGE, "STORAGE"}, {Manifest.permission.WRITE_EXTERNAL_STORAGE, "STORAGE"}};
        for (String[] permission : permissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = permission[0];
            info.group = "android.permission-group." + permission[1];
            info.packageName = "android";
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
            PermissionGroupInfo group = new PermissionGroupInfo();
            group.name = info.group;
            group.packageName = "android";
            group.labelRes = Resources.getSystem().getIdentifier("permgrouplab_" + permission[1].toLowerCase(), "string", "android");
            group.icon = Resources.getSystem().getIdentifier("perm_group_" + permission[1].toLowerCase(), "drawable", "android");
            shadowOf(app.getPackageManager()).addPermissionGroupInfo(group);
        }
        if (server == null) {
            try {
                server = StandInServer.start(AppConstant.TCP_ip, Uri.parse(HttpMethods.BASE_URL).getPort(), AppConstant.TCP_port);
            } catch (java.net.BindException e) {
                // held by the server of another sandbox of this run (a test of another graphics mode): free ports
                server = StandInServer.start(AppConstant.TCP_ip, 0, 0);
            }
        }
        HttpMethods.BASE_URL = server.baseUrl;
        AppConstant.TCP_port = server.push.port();
        for (Object driver : server.store.seed.getJSONArray("drivers")) {
            drivers.add((JSONObject) ((JSONObject) driver).clone());
        }
    }

    @After
    public void putDriversBack() {
        JSONArray seed = server.store.seed.getJSONArray("drivers");
        for (int i = 0; i < drivers.size(); i++) {
            seed.getJSONObject(i).clear();
            seed.getJSONObject(i).putAll(drivers.get(i));
        }
    }

    /** The user agreed on an earlier start. */
    protected static void agreed() {
        AppCache.saveAgreement(RuntimeEnvironment.getApplication(), true);
        // the app then starts its services at launch, as TFApplication.onCreate does (WeChat API...)
        if (TFApplication.mWxApi == null) {
            ((TFApplication) RuntimeEnvironment.getApplication()).initAgreedServices();
        }
    }

    /** Logs a phone in through the server, saving the session as the login screens do. */
    protected static String loggedIn(String phone) {
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        String uid = server.store.login(phone).uid;
        String token = server.store.newToken(uid);
        AppCache.saveUserToken(app, token);
        AppCache.saveRefreshToken(app, server.store.newToken(uid));
        AppCache.saveUserId(app, uid);
        app.setToken(token);
        app.setRefreshToken(AppCache.getRefreshToken(app));
        app.setUid(uid);
        // a push connection left open (by an earlier test) is bound to this account, as login does
        if (com.dratetix.passenger.netty.PushClient.isOpen()) {
            com.dratetix.passenger.netty.PushClient.registerSend();
        }
        return uid;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the screen that the activity asked for, as Android would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no screen was started by " + from.getClass().getSimpleName());
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen as Android would, leaving its answers from the network to come (no fixed wait). */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the activity asked for, as Android would (without waiting). */
    protected static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no screen was started by " + from.getClass().getSimpleName());
        }
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to ask for a screen (after a network answer) and starts it. */
    protected static Activity awaitNext(Activity from) {
        if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000)) {
            throw new AssertionError("no screen was started by " + from.getClass().getSimpleName() + "; toast: " + lastToast());
        }
        return next(from);
    }

    /** Follows the screen that a network answer makes the activity start. */
    protected static Activity followWhenStarted(Activity from) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000));
        return follow(from);
    }

    /** Hands a finished screen's result to its caller, as Android would (without waiting). */
    protected static void back(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Hands the result of a finished screen to the screen that started it for a result, as Android would. */
    protected static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Starts the services that the app asked for (e.g. LocationService), as Android would. */
    protected static void startServices(Activity from) {
        for (Intent next; (next = shadowOf(from).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class), next)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers from the network arrive and the main thread handle them (about 1 s). */
    protected static void settle() {
        pause(1000);
    }

    /** Runs the main thread for a while of real time (no condition to wait for). */
    protected static void pause(long millis) {
        run(() -> false, millis);
    }

    /** How many receivers, of any screen or of the app, are registered for a broadcast action. */
    protected static long receivers(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(action)).count();
    }

    /** Runs what the main thread has queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds or the time is up; false when it never held.
     * A busy machine is slow: the wait is 10 s at least.
     */
    protected static boolean waitFor(BooleanSupplier condition, long millis) {
        return run(condition, Math.max(millis, 10000));
    }

    /**
     * Whether the newest request has been answered: a request shows a loading dialog
     * (ProgressSubscriber's CustomDialog) until its answer has been handled. For answers that
     * change nothing the test can see.
     */
    protected static boolean answered() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof CustomDialog) {
                return !shown.get(i).isShowing();
            }
        }
        return false;
    }

    private static boolean run(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** A tap whose outcome needs no network (or is waited for after). */
    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        tap(view);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The newest dialog of the type that is showing, or null. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** An online order of the user for the service project (1 快车, 3 专车, 7 代驾...) from 天津站 to 天津西站, as the app creates it. */
    protected static Orders.Order orderMade(String uid, String project) {
        JSONObject body = new JSONObject();
        body.put("serviceProjects", project);
        body.put("pickupAddress", "天津站");
        body.put("pickupLocationLat", 39.13650);
        body.put("pickupLocationLon", 117.20980);
        body.put("sendAddress", "天津西站");
        body.put("sendLocationLat", 39.15690);
        body.put("sendLocationLon", 117.16320);
        return server.console.orders.create(uid, body);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
