/*
 * Runs an online ride order through each stage the server's console can push (accepted, driver
 * moving, arrived, started, ended, no driver, driver cancelled, thank-you fee), checking the order
 * screen's title, cards, map markers and route lines at each step. The map helpers search the
 * screen's MapView for live markers and polylines by position, within a 1e-5 degree tolerance.
 * nextFix advances the main looper so the location client reports, and sentToDriver counts the
 * LOCATION pushes the server received. Other tests cover cancelling, changing the destination,
 * emergency help with contacts, sharing to WeChat and refusing a second order.
 */
package com.dratetix.passenger.activity.car.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.SeekHelpAct;
import com.dratetix.passenger.activity.common.AddContactAct;
import com.dratetix.passenger.activity.common.UrgentContactAct;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.InputDialog;
import com.dratetix.passenger.view.dialog.NoDriverDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.Orders;

/** Following an online order through the driver's pushes, cancelling it, a tip, a new destination, help and sharing. */
public class OrderFlowTest extends RideTestBase {
    /** 解放桥, where the device is; the pickup of the rides here. */
    private static final double LAT = 39.13192, LON = 117.21095;

    /**
     * Runs after every test to put the mocked device back at the pickup, because the help test
     * moves it and later tests expect the rides to start at LAT, LON.
     */
    @After
    public void devicePosition() {
        AMapLocationClient.setPosition(LAT, LON);
    }

    private static boolean near(LatLng point, double lat, double lon) {
        // Both coordinates must differ by strictly less than 1e-5 degrees, about a metre of
        // latitude, so a point matches only if it was drawn at exactly the pushed position.
        return Math.abs(point.latitude - lat) < 1e-5 && Math.abs(point.longitude - lon) < 1e-5;
    }

    private static Marker markerAt(Activity screen, double lat, double lon) {
        // Returns the first marker that is not removed and lies at the given point, or null; the
        // tests use null as "not drawn yet" inside waitFor.
        for (Marker marker : ((MapView) screen.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
            if (!marker.isRemoved() && near(marker.getPosition(), lat, lon)) {
                return marker;
            }
        }
        return null;
    }

    /** The pickup pin showing how long the order has waited. */
    private static Marker waitingPin(Activity screen) {
        for (Marker marker : ((MapView) screen.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
            // Several markers can sit at the pickup, so the one with its info window shown is
            // taken as the waiting-time pin.
            if (!marker.isRemoved() && near(marker.getPosition(), LAT, LON) && marker.isInfoWindowShown()) {
                return marker;
            }
        }
        return null;
    }

    /** A line shown from one point to another. */
    private static Polyline line(Activity screen, double lat1, double lon1, double lat2, double lon2) {
        for (Polyline line : route(screen)) {
            List<LatLng> points = line.getPoints();
            // Only the first and last points are compared, so direction matters: a line drawn from
            // B to A does not match a request for A to B, and single-point lines are skipped.
            if (points.size() >= 2 && near(points.get(0), lat1, lon1) && near(points.get(points.size() - 1), lat2, lon2)) {
                return line;
            }
        }
        return null;
    }

    /** The device reports its next position (the location service asks every 10 s). */
    private static void nextFix() {
        // Moves the main looper's clock forward 10 s so the location client's scheduled request
        // fires, then lets the resulting work run before the caller checks what was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idle();
    }

    /** The passenger positions the app sent to the driver for this order's driver. */
    private static long sentToDriver(String uid, String driverId) {
        // Counts messages, not positions, so two fixes sent to the same driver give 2; the arrival
        // check below expects exactly 1 after a single fix.
        return server.push.received.stream().filter(m -> "LOCATION".equals(m.getString("type"))
                && uid.equals(m.getString("clientId")) && driverId.equals(m.getString("connectUser"))).count();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the driver card's line
    public void orderFollowsTheDriverFromAcceptanceToTheFare() {
        // The first order is placed from LAT, LON to 西站, whose route ends at 39.15690, 117.16320
        // in the trip checks below.
        OrderActivity order = ordered("13900000921", null, "西站");
        String id = serverOrder(order).orderId;
        String uid = serverOrder(order).uid;
        title(order, "等待司机接单");
        // the pickup pin with the waiting time over it
        assertTrue(waitFor(() -> waitingPin(order) != null, 3000));
        assertNotNull(waitingPin(order).getInfoWindow().findViewById(R.id.view_waiting_time));
        assertEquals(View.GONE, order.findViewById(R.id.rel_waiting_driver).getVisibility());

        // 王师傅 takes it and comes: his card, the distance and time left, his route to the pickup
        server.console.accept(id, "9001");
        title(order, "等待接驾");
        assertEquals("王师傅", text(order, R.id.tv_driver_name));
        assertEquals("津A·K1001 白色-大众朗逸", text(order, R.id.tv_car_msg));
        assertEquals("1532单", text(order, R.id.tv_order_numb));
        TextView count = order.findViewById(R.id.tv_order_numb);
        // The line count is read only after layout has settled; with native graphics the order
        // count is measured as drawn, so a wrap to two lines would fail here.
        assertTrue(waitFor(() -> !count.isLayoutRequested(), 1000));
        assertEquals(1, count.getLineCount());
        server.console.moveDriver(id, 39.1340, 117.2125);
        assertTrue(waitFor(() -> "0.3公里".equals(text(order, R.id.tv_remainingMileage)), 3000));
        assertEquals("1分钟", text(order, R.id.tv_remainingTime));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_navigation_info).getVisibility());
        assertTrue(waitFor(() -> line(order, 39.1340, 117.2125, LAT, LON) != null, 3000));
        // the passenger's position is not sent before the driver is there
        nextFix();
        // A fix happened while the driver was still on his way, and none may reach him before
        // arrival.
        assertEquals(0, sentToDriver(uid, "9001"));

        // arrived: the car at the pickup with a dotted line; now the driver gets the passenger's position
        server.console.arrive(id);
        title(order, "司机已到达");
        server.console.moveDriver(id, 39.1320, 117.2110);
        assertTrue(waitFor(() -> markerAt(order, 39.1320, 117.2110) != null, 3000));
        // Called on the result directly, so a null line fails with an exception; the marker wait
        // just above gives the map time to draw it.
        assertTrue(line(order, 39.1320, 117.2110, LAT, LON).isDottedLine());
        nextFix();
        assertTrue(waitFor(() -> sentToDriver(uid, "9001") == 1, 3000));

        // on the trip: the car's trail as it moves
        server.console.start(id);
        title(order, "行程中");
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_order_help).getVisibility());
        assertEquals("修改终点", text(order, R.id.tv_order_change_end));
        server.console.moveDriver(id, 39.1400, 117.1950);
        // During the trip the route runs from the car's current position to the drop-off.
        assertTrue(waitFor(() -> line(order, 39.1400, 117.1950, 39.15690, 117.16320) != null, 3000));
        server.console.moveDriver(id, 39.1450, 117.1850);
        assertTrue(waitFor(() -> markerAt(order, 39.1450, 117.1850) != null, 3000));
        server.console.moveDriver(id, 39.1500, 117.1750);
        // The trail segment joins the previous car position to the new one, so both pushes must
        // have been drawn.
        assertTrue(waitFor(() -> line(order, 39.1450, 117.1850, 39.1500, 117.1750) != null, 3000));
        // the car, with the km left over it
        Marker car = markerAt(order, 39.1500, 117.1750);
        assertTrue(car.isInfoWindowShown());
        assertEquals("1.3", text(car.getInfoWindow(), R.id.tv_distance));

        // ended after 5.2 km and 17 minutes: 8 + 2.2 km x 1.8 + 17 min x 0.35 = 17.9
        server.console.end(id, 5.2, 17);
        title(order, "行程结束");
        assertEquals("17.9元", text(order, R.id.tv_free));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_order_finish).getVisibility());
        assertEquals("去支付", text(order, R.id.tv_toRecharge));
        assertEquals(Orders.TO_PAY, serverOrder(order).status);
        // the driven track (pickup, the three positions on the trip, drop-off) replaces the route
        assertTrue(waitFor(() -> line(order, LAT, LON, 39.15690, 117.16320) != null
                && line(order, LAT, LON, 39.15690, 117.16320).getPoints().size() == 5, 3000));
    }

    @Test
    public void cancellingAWaitingOrderAsksFirst() {
        OrderActivity order = ordered("13900000922", null, "天津站");
        // The server's order object is kept, and its status is read after each tap, so the
        // dialog's effect shows on the same object.
        Orders.Order first = serverOrder(order);

        // the dialog's other button keeps the order
        tap(order, R.id.tv_cancel_order);
        CancelDialog dialog = showing(CancelDialog.class);
        assertEquals("是否确定取消订单？", text(dialog, R.id.tv_content));
        tapIn(dialog, R.id.tv_left);
        // The left button closes the dialog without any request, so the order stays WAITING.
        assertEquals(Orders.WAITING, first.status);
        tap(order, R.id.tv_cancel_order);
        tapIn(showing(CancelDialog.class), R.id.tv_right);
        assertTrue(waitFor(order::isFinishing, 3000));
        assertEquals(Orders.CANCELLED, first.status);
    }

    @Test
    public void cancellingWhenTheDriverIsThereFreesHim() {
        OrderActivity order = ordered("13900000923", "专车", "天津站");
        String id = serverOrder(order).orderId;
        server.console.accept(id, "9003");
        title(order, "等待接驾");
        server.console.arrive(id);
        title(order, "司机已到达");
        // Once the driver has arrived, the change-destination slot reads 取消订单 and opens the cancel
        // dialog instead.
        assertEquals("取消订单", text(order, R.id.tv_order_change_end));
        tap(order, R.id.ll_order_change_end);
        tapIn(showing(CancelDialog.class), R.id.tv_right);
        assertTrue(waitFor(order::isFinishing, 3000));
        assertEquals(Orders.CANCELLED, serverOrder(order).status);
        // Cancelling at this stage must also clear the driver's busy flag on the server.
        assertFalse(serverOrder(order).driver.getBooleanValue("busy"));
    }

    @Test
    public void noDriverFoundCountsDownThenCancels() {
        OrderActivity order = ordered("13900000924", null, "天津东站");
        server.console.noDriver(serverOrder(order).orderId);
        assertTrue(waitFor(() -> showing(NoDriverDialog.class) != null, 3000));
        assertEquals("3秒后订单自动取消", text(showing(NoDriverDialog.class), R.id.tv_content));
        // The dialog counts 3 s; 6 s leaves room for the count and the cancel request before the
        // status is checked.
        assertTrue(waitFor(() -> serverOrder(order).status == Orders.CANCELLED, 6000));
        assertTrue(waitFor(order::isFinishing, 3000));
    }

    @Test
    public void dispatchAsksForAThankYouFee() {
        OrderActivity order = ordered("13900000925", null, "天津东站");
        Orders.Order made = serverOrder(order);
        double amount = made.amount;
        server.console.askThankYouFee(made.orderId);
        assertTrue(waitFor(() -> showing(InputDialog.class) != null, 3000));
        InputDialog fee = showing(InputDialog.class);
        // nothing typed: nothing sent
        tapIn(fee, R.id.ok_bt);
        assertTrue(fee.isShowing());
        ((EditText) fee.findViewById(R.id.input)).setText("8");
        tapIn(fee, R.id.ok_bt);
        toast("添加成功");
        assertEquals(8, made.tip, 0);
        // The tip is added to the order amount as well as stored on its own, and the order keeps
        // waiting for a driver.
        assertEquals(amount + 8, made.amount, 0.001);
        assertEquals(Orders.WAITING, made.status);
    }

    @Test
    public void destinationChangedOnTheTrip() {
        OrderActivity order = ordered("13900000926", null, "西站");
        String id = serverOrder(order).orderId;
        server.console.accept(id, "9002");
        server.console.arrive(id);
        server.console.start(id);
        title(order, "行程中");
        tap(order, R.id.ll_order_change_end);
        Activity search = next(order);
        assertEquals(SearchAddressAct.class, search.getClass());
        ((EditText) search.findViewById(R.id.ed_keyword)).setText("天津大学");
        ListView places = search.findViewById(R.id.lv_address);
        assertTrue(waitFor(() -> places.getAdapter().getCount() > 0, 3000));
        // The first search result is picked; its row view is built fresh from the adapter for the
        // click.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        back(order, search);
        // Returning to the order screen hands it the picked place, which updates both the address
        // shown and the server order.
        assertTrue(waitFor(() -> "天津大学".equals(text(order, R.id.tv_end_address)), 3000));
        Orders.Order trip = serverOrder(order);
        assertEquals("天津大学", trip.endAddress);
        assertEquals(39.10780, trip.endLat, 1e-6);
        // the route now ends there
        assertTrue(waitFor(() -> line(order, LAT, LON, 39.10780, 117.17200) != null, 3000));
    }

    @Test
    public void helpDialsAndReportsWhereThePassengerIs() {
        OrderActivity order = ordered("13900000927", null, "西站");
        String id = serverOrder(order).orderId;
        server.console.accept(id, "9001");
        server.console.arrive(id);
        server.console.start(id);
        title(order, "行程中");
        // help needs the passenger's position: the next fix
        AMapLocationClient.setPosition(39.1400, 117.1950);
        nextFix();
        tap(order, R.id.ll_order_help);
        SeekHelpAct help = (SeekHelpAct) next(order);
        assertEquals("紧急求助", text(help, R.id.common_tv_title));
        GridView items = help.findViewById(R.id.gridview);
        settleContacts();

        // 110: the report goes to the server with the position, the dialer opens
        tap(items.getAdapter().getView(0, null, items).findViewById(R.id.ll_bg));
        PopupWindow call = popup();
        assertEquals("呼叫110 ", text(call.getContentView(), R.id.tv_phone_type));
        tapIn(call, R.id.tv_phone_type);
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:110"), dial.getData());
        assertTrue(waitFor(() -> server.store.alarms.stream().anyMatch(a -> id.equals(a.getString("orderId"))), 3000));
        JSONObject alarm = server.store.alarms.stream().filter(a -> id.equals(a.getString("orderId"))).findFirst().get();
        // The reported latitude and longitude are those of the fix above, not the pickup.
        assertEquals(39.1400, alarm.getDoubleValue("lat"), 1e-6);
        assertEquals(117.1950, alarm.getDoubleValue("lon"), 1e-6);

        // no emergency contact yet: the app offers to add one
        tap(items.getAdapter().getView(2, null, items).findViewById(R.id.ll_bg));
        // With no contact saved, tapping contacts asks to add one rather than showing a list.
        TwoButtonDialog none = showing(TwoButtonDialog.class);
        assertEquals("暂无联系人，是否前往添加？", text(none, R.id.tv_msg));
        tapIn(none, R.id.ok_bt);
        Activity contacts = next(help);
        assertEquals(UrgentContactAct.class, contacts.getClass());
        tap(contacts, R.id.rl_add_contact);
        Activity add = next(contacts);
        assertEquals(AddContactAct.class, add.getClass());
        ((EditText) add.findViewById(R.id.ed_name)).setText("王芳");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13900000928");
        tap(add, R.id.common_tv_right);
        assertTrue(waitFor(add::isFinishing, 3000));
        back(contacts, add);
        // The contacts screen is closed by hand so the help screen becomes current again and
        // reloads its contacts.
        contacts.finish();
        back(help, contacts);
        settleContacts();
        tap(items.getAdapter().getView(2, null, items).findViewById(R.id.ll_bg));
        ListView people = popup().getContentView().findViewById(R.id.lv_contact);
        // Exactly the one contact added above is listed, and tapping it dials its number.
        assertEquals(1, people.getAdapter().getCount());
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        idle();
        assertEquals(Uri.parse("tel:13900000928"), shadowOf(help).getNextStartedActivity().getData());
    }

    /** Lets the help screen's contact list come (nothing shows it: the request's loading dialog closes). */
    private static void settleContacts() {
        // Fails the test if the contact request has not been answered within 3 s.
        assertTrue(waitFor(() -> answered(), 3000));
    }

    @Test
    public void sharingTheTripAsksWeChat() throws Exception {
        OrderActivity order = ordered(firstStart("13900000931"), null, "天津站");
        String id = serverOrder(order).orderId;
        server.console.accept(id, "9002");
        title(order, "等待接驾");
        // the share picture is an ordinary photo: WeChat gets a thumbnail small enough to take
        byte[] picture = server.store.files.put("share.png", photo());
        tap(order, R.id.ll_order_share);
        assertTrue(waitFor(() -> !weChat.isEmpty(), 3000));
        server.store.files.put("share.png", picture);
        SendMessageToWX.Req share = (SendMessageToWX.Req) weChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals("我正在出行，分享行程给你", share.message.title);
        assertTrue(share.message.description.contains("李师傅驾驶银色丰田卡罗拉（津A·K1002）"));
        assertTrue(share.message.thumbData.length > 0);
        // A non-empty thumbnail that checkArgs accepts means the app shrank the 800 x 600 photo
        // rather than sending it whole.
        assertTrue(share.checkArgs());
        // the shared page tells of the trip; WeChat is absent, so nothing else happens
        String url = ((WXWebpageObject) share.message.mediaObject).webpageUrl;
        assertEquals(server.baseUrl + "page/trip-" + id, url);
        // The shared link is fetched over the test server to check the page names the pickup and
        // the destination.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("从解放桥前往天津站"));
        }
        assertFalse(order.isFinishing());
        assertEquals(Orders.ACCEPTED, serverOrder(order).status);
    }

    /** An 800 x 600 photo of noise, as PNG: far over WeChat's thumbnail limit. */
    private static byte[] photo() throws IOException {
        // Random noise barely compresses, so the PNG stays large; the seed 1 makes the same
        // picture on every run, and nextInt(0x1000000) covers every 24-bit RGB value.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void driverCancellingClosesTheScreen() {
        OrderActivity order = ordered("13900000929", null, "天津站");
        String id = serverOrder(order).orderId;
        server.console.accept(id, "9002");
        title(order, "等待接驾");
        server.console.cancelByDriver(id);
        assertTrue(waitFor(order::isFinishing, 3000));
        assertEquals("订单已取消", text(order, R.id.common_tv_title));
    }

    @Test
    public void anotherRideCantBeCalledWhileOneIsUnderWay() {
        CreateOderAct create = orderScreen(mainScreen("13900000930"), "天津站");
        OrderActivity order = (OrderActivity) tapToOpen(create, R.id.ll_create_order);
        // back on the confirmation screen, the same ride called again
        order.finish();
        back(create, order);
        assertFalse(create.isFinishing());
        tap(create, R.id.ll_create_order);
        // The second tap is refused with a toast, and no screen is started.
        toast("您有进行中的订单，请先完成该订单");
        assertNull(shadowOf(create).getNextStartedActivity());
        // The server still holds only the first order for this user.
        assertEquals(1, server.console.orders.of(serverOrder(order).uid).size());
    }
}
