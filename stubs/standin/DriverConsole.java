/*
 * The other side of the trip, for the backend stand-in (see StandInServer): drivers, dispatch and
 * the operator are not rebuilt. Runs and tests play them through these Java calls, each of which
 * changes the server's state (Orders) and pushes the message that the app reacts to. Order calls
 * answer the OrderModel the app then reads; a call that doesn't fit the order's state throws
 * IllegalStateException.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Orders.Order;

public class DriverConsole {
    private final StandInServer server;
    /** The orders of all passengers. */
    public final Orders orders;

    DriverConsole(StandInServer server) {
        this.server = server;
        this.orders = new Orders(server.store);
    }

    /** The operator sends the passenger a coupon (GET_COUPON). */
    public int pushCoupon(String uid, String data, String unit, String discountTypeStr) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("data", data);
        fields.put("unit", unit);
        fields.put("discountTypeStr", discountTypeStr);
        return server.push.push(uid, "GET_COUPON", fields);
    }

    /** The operator has a line read out to the passenger (VOICE). */
    public int pushVoice(String uid, String voiceMessage) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("voiceMessage", voiceMessage);
        return server.push.push(uid, "VOICE", fields);
    }

    /** The newest order of any passenger (the one the app just made), or null. */
    public String lastOrderId() {
        Order order = orders.last();
        return order == null ? null : order.orderId;
    }

    /** The OrderModel of an order, as the app reads it. */
    public JSONObject order(String orderId) {
        return orders.model(orders.get(orderId));
    }

    /** The nearest free driver of the order's service types takes it (ORDER_RECIVE). */
    public JSONObject accept(String orderId) {
        return accept(orderId, null);
    }

    /** The given driver (seed drivers' id) takes the waiting order (ORDER_RECIVE). */
    public JSONObject accept(String orderId, String driverId) {
        return send(orders.accept(orders.get(orderId), driverId), "ORDER_RECIVE");
    }

    /** The driver is at the pickup point (ORDER_DRIVER_ARRIVE). */
    public JSONObject arrive(String orderId) {
        return send(orders.arrive(orders.get(orderId)), "ORDER_DRIVER_ARRIVE");
    }

    /** The passenger is aboard and the trip starts; for a pooling order, its class departs (ORDER_START). */
    public JSONObject start(String orderId) {
        return send(orders.start(orders.get(orderId)), "ORDER_START");
    }

    /** The trip ends after km and minutes; the fare is computed from them (ORDER_END with orderAmount). */
    public JSONObject end(String orderId, double km, int minutes) {
        Order order = orders.end(orders.get(orderId), km, minutes);
        Map<String, Object> fields = fields(order);
        fields.put("orderAmount", order.amount);
        server.push.push(order.uid, "ORDER_END", fields);
        return orders.model(order);
    }

    /** A pooling order's class arrives (ORDER_END); the fare was paid before. */
    public JSONObject end(String orderId) {
        return end(orderId, 0, 0);
    }

    /** The driver is now at lat, lon: LOCATION with the km and minutes left to the pickup or drop-off. */
    public JSONObject moveDriver(String orderId, double lat, double lon) {
        Order order = orders.get(orderId);
        server.push.push(order.uid, "LOCATION", orders.move(order, lat, lon));
        return orders.model(order);
    }

    /** Dispatch found no driver for a waiting order (NO_DRIVER); the app then cancels it. */
    public JSONObject noDriver(String orderId) {
        Order order = orders.get(orderId);
        if (order.pooling || order.status != Orders.WAITING) {
            throw new IllegalStateException("order " + orderId + " is not waiting for a driver");
        }
        return send(order, "NO_DRIVER");
    }

    /** Dispatch suggests a thank-you fee for a waiting order (ORDER_THK_AMOUNT). */
    public JSONObject askThankYouFee(String orderId) {
        Order order = orders.get(orderId);
        if (order.pooling || order.status != Orders.WAITING) {
            throw new IllegalStateException("order " + orderId + " is not waiting for a driver");
        }
        return send(order, "ORDER_THK_AMOUNT");
    }

    /** The driver (or the operator) cancels the order (ORDER_CANCEL); a paid pooling order is refunded. */
    public JSONObject cancelByDriver(String orderId) {
        return send(orders.cancelByDriver(orders.get(orderId)), "ORDER_CANCEL");
    }

    /** The payment service reports the order's WeChat / Alipay payment done (the apps are absent). */
    public JSONObject paidByThirdParty(String orderId) {
        return orders.model(orders.paidByThirdParty(orders.get(orderId)));
    }

    /** Dispatch gives a booked intercity appointment the nearest fitting class, else a new car (ORDER_RECIVE). */
    public JSONObject assignClass(String orderId) {
        return assignClass(orderId, null);
    }

    /** Dispatch gives a booked intercity appointment the given class (ORDER_RECIVE); it is then to pay. */
    public JSONObject assignClass(String orderId, String driverClassId) {
        return send(orders.assign(orders.get(orderId), driverClassId), "ORDER_RECIVE");
    }

    /** Dispatch adds a car (7 seats, pooling or charter) on a line at the given time; answers its class id. */
    public String addClass(String lineId, long departure) {
        return orders.intercity.extraClass(orders.intercity.line(lineId), departure, 7).id;
    }

    /** The text of the QR code a class's driver shows (for pooling/scanPoolingQrcode). */
    public String classQrCode(String driverClassId) {
        return Intercity.qrCode(orders.intercity.cls(driverClassId));
    }

    /** The operator publishes a notice to all passengers (getNoticeList); answers its id. */
    public String publishNotice(String title, String detail) {
        JSONObject notice = new JSONObject(true);
        notice.put("id", server.store.newId("n"));
        notice.put("noticeTitle", title);
        notice.put("noticeDetail", detail);
        notice.put("dateStr", Store.now().substring(0, 10));
        server.store.notices.add(notice);
        return (String) notice.get("id");
    }

    /**
     * The operator publishes an app version (getVersion); a forced one (needPromotion 1) can't be
     * skipped. Its package is served under files/ (answers that path).
     */
    public String publishVersion(String versionName, String note, boolean forced) {
        JSONObject version = new JSONObject(true);
        version.put("versionName", versionName);
        version.put("note", note);
        version.put("needPromotion", forced ? 1 : 0);
        version.put("url", "files/app-" + versionName + ".apk");
        server.store.files.put("app-" + versionName + ".apk", ("apk " + versionName).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server.store.version = version;
        return version.getString("url");
    }

    private JSONObject send(Order order, String type) {
        server.push.push(order.uid, type, fields(order));
        return orders.model(order);
    }

    private static Map<String, Object> fields(Order order) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("orderId", order.orderId);
        return fields;
    }
}
