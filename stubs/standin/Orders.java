/*
 * Orders of the backend stand-in (see StandInServer): online rides (快车, 专车, 出租车, 接送机, 代驾)
 * and intercity pooling orders, with their fares from the price rules of seed.json
 * ("serviceProjects"), thank-you fees, coupons, payments, driver tracks, ratings and invoices.
 * OrderEndpoints (the passenger's calls) and DriverConsole (the driver's and operator's side)
 * change them; every view the app reads is built here from this state.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.ApiError;

public class Orders {
    /** Online order statuses, as the app's OrderActivity reads them. */
    public static final int WAITING = 1, ACCEPTED = 5, ARRIVED = 10, ON_TRIP = 15, TO_PAY = 25, CANCELLED = 30,
            TO_RATE = 34, DONE = 35;
    /** Pooling order statuses (poolingOrderStatus): booked without a class, to pay, paid, on trip... */
    public static final int PL_BOOKED = 90, PL_TO_PAY = 1, PL_PAID = 5, PL_ON_TRIP = 10, PL_TO_RATE = 14,
            PL_DONE = 15, PL_CANCELLED = 30;
    /** Minutes a pooling order may stay unpaid before it is cancelled. */
    static final int PAY_MINUTES = 15;
    /** A paid pooling order cancelled less than this many hours before departure pays a fee. */
    static final int FREE_CANCEL_HOURS = 2;
    static final double CANCEL_FEE_RATE = 0.2;
    static final int PAGE = 10;

    /** One order of a passenger. */
    public static class Order {
        public final String orderId;
        public final String uid;
        public final boolean pooling;
        public final long created = System.currentTimeMillis();
        /** The online status, or the pooling status for pooling orders. */
        public int status;
        public String serviceType;
        /** Online: the service projects asked for (一键叫车 asks several); the driver's decides. */
        public final List<JSONObject> projects = new ArrayList<>();
        public JSONObject project;
        public JSONObject driver;
        public String startAddress = "", endAddress = "";
        public double startLat, startLon, endLat, endLon;
        public double expKm;
        /** Estimated minutes, as the route reported them. */
        public double expMinutes;
        /** Departure: the booking time, the appointment time or the class's departure. */
        public long departure;
        public int substitutionFlag;
        public String substitutionName = "", substitutionPhone = "";
        public String notes = "";
        public int dabiaoFlag, jsjFlag;
        public double tip;
        /** The trip as driven (set at the end) and its fare. */
        public double km;
        public int minutes;
        public double fare;
        /** Order amount: fare (or estimate) + fees + thank-you fee. */
        public double amount;
        public String couponId = "";
        public double discount;
        public int payWay;
        public boolean paid;
        public double paidAmount, refund, cancelFee;
        public float star;
        public String evaluationNote = "";
        public final List<String> complaints = new ArrayList<>();
        /** Driver positions during the trip: lat, lon. */
        public final List<double[]> track = new ArrayList<>();
        public long lastMove;
        public String invoiceId;
        // pooling
        public Intercity.DriverClass cls;
        public JSONObject line;
        public int poolingType, personNum, carSeats;
        public final List<Integer> seats = new ArrayList<>();
        public double classFare, pickupFee, sendFee;
        public long payDeadline;

        Order(String orderId, String uid, boolean pooling) {
            this.orderId = orderId;
            this.uid = uid;
            this.pooling = pooling;
        }
    }

    final Store store;
    public final Intercity intercity;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextId = 200001;

    Orders(Store store) {
        this.store = store;
        this.intercity = new Intercity(store);
    }

    // ---- lookups

    /** An order by id (the console's view: any user's). */
    public synchronized Order get(String orderId) {
        sweep();
        Order order = orders.get(orderId);
        if (order == null) {
            throw new ApiError("订单不存在");
        }
        return order;
    }

    /** An order of the user. */
    synchronized Order own(String uid, String orderId) {
        Order order = get(orderId);
        if (!order.uid.equals(uid)) {
            throw new ApiError("订单不存在");
        }
        return order;
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> of(String uid) {
        sweep();
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uid.equals(uid)) {
                list.add(0, order);
            }
        }
        return list;
    }

    /** The newest order of all, or null. */
    public synchronized Order last() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    private Order add(String uid, boolean pooling) {
        Order order = new Order(String.valueOf(nextId++), uid, pooling);
        orders.put(order.orderId, order);
        return order;
    }

    /** Cancels pooling orders left unpaid past their time and frees their seats. */
    private void sweep() {
        long now = System.currentTimeMillis();
        for (Order order : orders.values()) {
            if (order.pooling && order.status == PL_TO_PAY && now > order.payDeadline) {
                release(order);
                order.status = PL_CANCELLED;
            }
        }
    }

    // ---- seed: service projects and drivers

    JSONObject project(int id) {
        for (Object o : store.seedArray("serviceProjects")) {
            if (((JSONObject) o).getIntValue("serviceProject") == id) {
                return (JSONObject) o;
            }
        }
        throw new ApiError("服务项目不存在");
    }

    /** The projects of a service type; ALL = the city rides that 一键叫车 may combine. */
    List<JSONObject> projects(String serviceType) {
        List<String> types = "ALL".equals(serviceType) ? Arrays.asList("KC", "CZC", "ZC")
                : Arrays.asList(serviceType);
        List<JSONObject> list = new ArrayList<>();
        for (String type : types) {
            for (Object o : store.seedArray("serviceProjects")) {
                if (type.equals(((JSONObject) o).getString("serviceType"))) {
                    list.add((JSONObject) o);
                }
            }
        }
        return list;
    }

    /** The fare of a project for a trip. */
    static double fare(JSONObject project, double km, double minutes) {
        double fare = project.getDoubleValue("base")
                + Math.max(0, km - project.getDoubleValue("baseKm")) * project.getDoubleValue("perKm")
                + minutes * project.getDoubleValue("perMinute");
        return round1(Math.max(fare, project.getDoubleValue("minFare")));
    }

    /** The cost rows of a fare (KeyValueModel: costNote, costMoneyStr). */
    static JSONArray fareRows(JSONObject project, double km, double minutes) {
        JSONArray rows = new JSONArray();
        double base = project.getDoubleValue("base");
        rows.add(row("起步价(含" + money(project.getDoubleValue("baseKm")) + "公里)", base));
        double extraKm = Math.max(0, km - project.getDoubleValue("baseKm"));
        rows.add(row("里程费(" + money(round1(extraKm)) + "公里)", round1(extraKm * project.getDoubleValue("perKm"))));
        rows.add(row("时长费(" + Math.round(minutes) + "分钟)", round1(minutes * project.getDoubleValue("perMinute"))));
        double raw = base + extraKm * project.getDoubleValue("perKm") + minutes * project.getDoubleValue("perMinute");
        if (raw < project.getDoubleValue("minFare")) {
            rows.add(row("最低消费补足", round1(project.getDoubleValue("minFare") - raw)));
        }
        return rows;
    }

    static JSONObject row(String note, double money) {
        JSONObject row = new JSONObject(true);
        row.put("costNote", note);
        row.put("costMoneyStr", money(money) + "元");
        return row;
    }

    /** The text of a project's billing rule page. */
    static String ruleText(JSONObject p) {
        return "起步价" + money(p.getDoubleValue("base")) + "元，含" + money(p.getDoubleValue("baseKm")) + "公里；超出后每公里"
                + money(p.getDoubleValue("perKm")) + "元；时长费每分钟" + money(p.getDoubleValue("perMinute")) + "元；最低消费"
                + money(p.getDoubleValue("minFare")) + "元。感谢费全额归司机，优惠券在支付时抵扣。";
    }

    /** The nearest free driver of one of the types, or null. */
    JSONObject nearestDriver(List<String> types, double lat, double lon) {
        JSONObject best = null;
        for (Object o : store.seedArray("drivers")) {
            JSONObject driver = (JSONObject) o;
            if (types.contains(driver.getString("serviceType")) && !driver.getBooleanValue("busy")
                    && (best == null || distance(driver, lat, lon) < distance(best, lat, lon))) {
                best = driver;
            }
        }
        return best;
    }

    JSONObject driver(String driverId) {
        return intercity.driver(driverId);
    }

    private static double distance(JSONObject driver, double lat, double lon) {
        return Api.km(lat, lon, driver.getDoubleValue("lat"), driver.getDoubleValue("lon"));
    }

    /** The driver fields of OrderModel / DriverClassModel ("-" when there is no driver yet). */
    static void putDriver(JSONObject model, JSONObject driver) {
        String car = driver == null ? "" : driver.getString("car");
        int space = car.indexOf(' ');
        model.put("driverId", driver == null ? "" : driver.getString("id"));
        model.put("nickname", driver == null ? "-" : driver.getString("name"));
        model.put("userHeader", driver == null ? "-" : "");
        model.put("evaluation", driver == null ? 0 : driver.getFloatValue("rating"));
        model.put("orderCount", driver == null ? 0 : driver.getIntValue("orders"));
        model.put("phone", driver == null ? "" : driver.getString("phone"));
        model.put("carPlateNumber", driver == null ? "" : driver.getString("plate"));
        model.put("carColor", space < 0 ? "" : car.substring(0, space));
        model.put("carBrandName", space < 0 ? car : car.substring(space + 1));
    }

    // ---- online orders

    /** A new online order from the body of travel/createOrder. */
    public synchronized Order create(String uid, JSONObject body) {
        for (Order other : of(uid)) {
            if (!other.pooling && other.status < TO_PAY) {
                throw new ApiError("您有进行中的订单，请先完成该订单");
            }
            if (!other.pooling && other.status == TO_PAY) {
                throw new ApiError("您有未支付的订单，请先完成支付");
            }
        }
        List<JSONObject> projects = new ArrayList<>();
        for (String id : body.getString("serviceProjects") == null ? new String[0]
                : body.getString("serviceProjects").split(",")) {
            if (!id.trim().isEmpty()) {
                projects.add(project((int) num(Api.object("id", id), "id")));
            }
        }
        if (projects.isEmpty()) {
            throw new ApiError("请选择车型");
        }
        double startLat = num(body, "pickupLocationLat"), startLon = num(body, "pickupLocationLon");
        double endLat = num(body, "sendLocationLat"), endLon = num(body, "sendLocationLon");
        if (startLat == 0 || startLon == 0 || endLat == 0 || endLon == 0) {
            throw new ApiError("请选择上下车地点");
        }
        boolean other = "1".equals(str(body, "substitutionFlagStr"));
        if (other && !str(body, "substitutionUsername").matches("1\\d{10}")) {
            throw new ApiError("请输入正确的乘车人手机号");
        }
        long departure = System.currentTimeMillis();
        if ("2".equals(str(body, "appointmentType"))) {
            departure = time(str(body, "appointmentTime"), "yyyy-MM-dd HH:mm:ss");
            if (departure < System.currentTimeMillis() - 60000) {
                throw new ApiError("预约时间已过，请重新选择");
            }
        }
        double tip = num(body, "tipAmount");
        if (tip < 0 || tip > 200) {
            throw new ApiError("感谢费须在0到200元之间");
        }
        Order order = add(uid, false);
        order.projects.addAll(projects);
        order.serviceType = projects.get(0).getString("serviceType");
        order.status = WAITING;
        order.startAddress = str(body, "pickupAddress");
        order.endAddress = str(body, "sendAddress");
        order.startLat = startLat;
        order.startLon = startLon;
        order.endLat = endLat;
        order.endLon = endLon;
        order.expKm = num(body, "expMileage") / 1000;
        if (order.expKm <= 0) {
            order.expKm = Intercity.roadKm(startLat, startLon, endLat, endLon);
        }
        order.expMinutes = num(body, "expTime") / 60;
        if (order.expMinutes <= 0) {
            order.expMinutes = (int) Math.ceil(order.expKm / Api.SPEED * 60);
        }
        order.departure = departure;
        order.substitutionFlag = other ? 1 : 0;
        order.substitutionName = other ? str(body, "substitutionRealname") : "";
        order.substitutionPhone = other ? str(body, "substitutionUsername") : "";
        order.notes = str(body, "notes");
        order.dabiaoFlag = (int) num(body, "dabiaoFlag");
        order.jsjFlag = (int) num(body, "jsjFlag");
        order.tip = tip;
        order.amount = round2(fare(projects.get(0), order.expKm, order.expMinutes) + tip);
        return order;
    }

    /** A driver takes a waiting order: the given one, else the nearest free one of its service types. */
    public synchronized Order accept(Order order, String driverId) {
        online(order, WAITING);
        List<String> types = new ArrayList<>();
        for (JSONObject p : order.projects) {
            types.add(p.getString("serviceType"));
        }
        JSONObject driver = driverId == null ? nearestDriver(types, order.startLat, order.startLon) : driver(driverId);
        if (driver == null || driver.getBooleanValue("busy") || !types.contains(driver.getString("serviceType"))) {
            throw new IllegalStateException("no free driver for order " + order.orderId);
        }
        for (JSONObject p : order.projects) {
            if (p.getString("serviceType").equals(driver.getString("serviceType"))) {
                order.project = p;
                break;
            }
        }
        order.serviceType = order.project.getString("serviceType");
        order.driver = driver;
        driver.put("busy", true);
        order.amount = round2(fare(order.project, order.expKm, order.expMinutes) + order.tip);
        order.status = ACCEPTED;
        return order;
    }

    public synchronized Order arrive(Order order) {
        online(order, ACCEPTED);
        moveTo(order, order.startLat, order.startLon);
        order.status = ARRIVED;
        return order;
    }

    /** The trip starts at the pickup point (online) or the class departs (pooling). */
    public synchronized Order start(Order order) {
        if (order.pooling) {
            pooling(order, PL_PAID);
            order.status = PL_ON_TRIP;
        } else {
            online(order, ARRIVED);
            order.status = ON_TRIP;
        }
        order.driver.put("lat", order.startLat);
        order.driver.put("lon", order.startLon);
        order.track.clear();
        order.track.add(new double[]{order.startLat, order.startLon});
        order.lastMove = System.currentTimeMillis();
        return order;
    }

    /** The trip ends at the drop-off: online orders get their fare from the driven km and minutes. */
    public synchronized Order end(Order order, double km, int minutes) {
        if (order.pooling) {
            pooling(order, PL_ON_TRIP);
            order.status = PL_TO_RATE;
            order.km = Intercity.roadKm(order.startLat, order.startLon, order.endLat, order.endLon);
            order.minutes = Intercity.minutes(order.km);
        } else {
            online(order, ON_TRIP);
            if (km < 0 || minutes < 0) {
                throw new IllegalArgumentException("negative trip");
            }
            order.km = km;
            order.minutes = minutes;
            order.fare = fare(order.project, km, minutes);
            order.amount = round2(order.fare + order.tip);
            order.status = TO_PAY;
        }
        order.track.add(new double[]{order.endLat, order.endLon});
        order.driver.put("lat", order.endLat);
        order.driver.put("lon", order.endLon);
        order.driver.put("orders", order.driver.getIntValue("orders") + 1);
        if (!order.pooling) {
            order.driver.put("busy", false);
        }
        return order;
    }

    /** The driver's new position; gives the LOCATION message fields (remaining km and minutes). */
    public synchronized Map<String, Object> move(Order order, double lat, double lon) {
        boolean toPickup = order.pooling ? order.status == PL_PAID
                : order.status == ACCEPTED || order.status == ARRIVED;
        boolean onTrip = order.pooling ? order.status == PL_ON_TRIP : order.status == ON_TRIP;
        if (order.driver == null || !toPickup && !onTrip) {
            throw new IllegalStateException("order " + order.orderId + " has no moving driver");
        }
        double fromLat = order.driver.getDoubleValue("lat"), fromLon = order.driver.getDoubleValue("lon");
        long now = System.currentTimeMillis();
        double hours = order.lastMove == 0 ? 0 : (now - order.lastMove) / 3600000.0;
        double stepKm = Api.km(fromLat, fromLon, lat, lon);
        moveTo(order, lat, lon);
        order.lastMove = now;
        if (onTrip) {
            order.track.add(new double[]{lat, lon});
        }
        double km = onTrip ? Api.km(lat, lon, order.endLat, order.endLon)
                : Api.km(lat, lon, order.startLat, order.startLon);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("orderId", order.orderId);
        fields.put("latitude", lat);
        fields.put("longitude", lon);
        fields.put("direction", (float) bearing(fromLat, fromLon, lat, lon));
        // km/h since the last report; the average city speed when reports come too fast to tell
        double speed = hours * 3600 >= 1 ? Math.min(stepKm / hours, 120) : Api.SPEED;
        fields.put("speed", (float) speed);
        fields.put("remainingMileage", money(round1(km)));
        double kmh = order.pooling ? Intercity.SPEED : Api.SPEED;
        fields.put("remainingTime", String.valueOf((int) Math.ceil(km / kmh * 60)));
        fields.put("timestamp", now);
        return fields;
    }

    private static void moveTo(Order order, double lat, double lon) {
        order.driver.put("lat", lat);
        order.driver.put("lon", lon);
    }

    /** The passenger cancels: online orders before the trip, free; pooling orders per cancelMoney. */
    public synchronized Order cancel(Order order) {
        if (order.pooling) {
            if (order.status != PL_BOOKED && order.status != PL_TO_PAY && order.status != PL_PAID) {
                throw new ApiError("行程已开始或已结束，无法取消");
            }
            double fee = cancelMoney(order);
            if (order.paid) {
                order.cancelFee = fee;
                refund(order, round2(order.paidAmount - fee));
            }
            release(order);
            order.status = PL_CANCELLED;
        } else {
            if (order.status != WAITING && order.status != ACCEPTED && order.status != ARRIVED) {
                throw new ApiError("行程已开始或已结束，无法取消");
            }
            if (order.driver != null) {
                order.driver.put("busy", false);
            }
            order.status = CANCELLED;
        }
        return order;
    }

    /** The driver or the operator cancels (no fee; a paid pooling order is refunded in full). */
    public synchronized Order cancelByDriver(Order order) {
        if (order.pooling) {
            if (order.status != PL_BOOKED && order.status != PL_TO_PAY && order.status != PL_PAID) {
                throw new IllegalStateException("order " + order.orderId + " can't be cancelled now");
            }
            if (order.paid) {
                refund(order, order.paidAmount);
            }
            release(order);
            order.status = PL_CANCELLED;
            return order;
        }
        if (order.status == ON_TRIP || order.status >= TO_PAY) {
            throw new IllegalStateException("order " + order.orderId + " can't be cancelled now");
        }
        if (order.driver != null) {
            order.driver.put("busy", false);
        }
        order.status = CANCELLED;
        return order;
    }

    /** The fee for cancelling a pooling order now. */
    synchronized double cancelMoney(Order order) {
        if (!order.pooling || !order.paid) {
            return 0;
        }
        boolean late = order.departure - System.currentTimeMillis() < FREE_CANCEL_HOURS * 3600000L;
        return late ? round1(order.paidAmount * CANCEL_FEE_RATE) : 0;
    }

    private void refund(Order order, double money) {
        if (money <= 0) {
            return;
        }
        Store.User user = store.user(order.uid);
        synchronized (user) {
            user.balance = round2(user.balance + money);
        }
        order.refund = money;
        store.bill(user, "行程退款", money);
    }

    /** The passenger adds a thank-you fee to a waiting order. */
    public synchronized Order addTip(Order order, double tip) {
        if (order.pooling || order.status != WAITING) {
            throw new ApiError("司机已接单，无需添加感谢费");
        }
        if (tip <= 0 || order.tip + tip > 200) {
            throw new ApiError("感谢费须在0到200元之间");
        }
        order.tip = round2(order.tip + tip);
        order.amount = round2(order.amount + tip);
        return order;
    }

    /** A new destination during the trip (or before it). */
    public synchronized Order changeEnd(Order order, String address, double lat, double lon) {
        if (order.pooling || order.status > ON_TRIP || order.status == CANCELLED) {
            throw new ApiError("当前订单不能修改终点");
        }
        if (lat == 0 || lon == 0 || address.isEmpty()) {
            throw new ApiError("请选择终点");
        }
        order.endAddress = address;
        order.endLat = lat;
        order.endLon = lon;
        double fromLat = order.status == ON_TRIP ? order.driver.getDoubleValue("lat") : order.startLat;
        double fromLon = order.status == ON_TRIP ? order.driver.getDoubleValue("lon") : order.startLon;
        double left = Intercity.roadKm(fromLat, fromLon, lat, lon);
        double done = order.status == ON_TRIP ? trackKm(order) : 0;
        order.expKm = round1(done + left);
        order.expMinutes = (int) Math.ceil(order.expKm / Api.SPEED * 60);
        JSONObject project = order.project != null ? order.project : order.projects.get(0);
        order.amount = round2(fare(project, order.expKm, order.expMinutes) + order.tip);
        return order;
    }

    static double trackKm(Order order) {
        double km = 0;
        for (int i = 1; i < order.track.size(); i++) {
            double[] a = order.track.get(i - 1), b = order.track.get(i);
            km += Api.km(a[0], a[1], b[0], b[1]);
        }
        return km;
    }

    // ---- coupons and payment

    private boolean payable(Order order) {
        return !order.paid && (order.pooling ? order.status == PL_TO_PAY : order.status == TO_PAY);
    }

    public static double payAmount(Order order) {
        return round2(Math.max(0, order.amount - order.discount));
    }

    /** The coupon's discount on an amount (type 2: data is 折, else data is yuan off). */
    static double discount(JSONObject coupon, double amount) {
        double data = coupon.getDoubleValue("data");
        double off = coupon.getIntValue("type") == 2 ? amount * (1 - data / 10) : data;
        return round2(Math.min(amount, Math.max(0, off)));
    }

    /** The best discount among the user's coupons for a service type and amount. */
    double bestDiscount(String uid, String serviceType, double amount) {
        Store.User user = uid == null ? null : store.user(uid);
        double best = 0;
        if (user != null) {
            JSONObject probe = new JSONObject();
            probe.put("serviceType", serviceType);
            probe.put("orderAmount", amount);
            for (JSONObject coupon : user.coupons) {
                if (AccountEndpoints.usable(coupon) && AccountEndpoints.fits(coupon, probe)) {
                    best = Math.max(best, discount(coupon, amount));
                }
            }
        }
        return best;
    }

    /** The passenger picks a coupon for the payment ("" clears it); gives the discount. */
    public synchronized double chooseCoupon(Order order, String couponId) {
        if (!payable(order)) {
            throw new ApiError("该订单当前无需支付");
        }
        if (couponId.isEmpty()) {
            order.couponId = "";
            order.discount = 0;
            return 0;
        }
        JSONObject coupon = coupon(order, couponId);
        order.couponId = couponId;
        order.discount = discount(coupon, order.amount);
        return order.discount;
    }

    private JSONObject coupon(Order order, String couponId) {
        for (JSONObject coupon : store.user(order.uid).coupons) {
            if (couponId.equals(coupon.getString("id"))) {
                if (!AccountEndpoints.usable(coupon)) {
                    throw new ApiError("优惠券已使用或已过期");
                }
                if (!AccountEndpoints.fits(coupon, lookup(order))) {
                    throw new ApiError("该优惠券不适用于本订单");
                }
                return coupon;
            }
        }
        throw new ApiError("优惠券不存在");
    }

    /** payOrder: 3 pays from the balance at once; 1 WeChat / 2 Alipay answer pay data that never completes here. */
    public synchronized JSONObject pay(Order order, int payWay, String password) {
        if (!payable(order)) {
            throw new ApiError("该订单当前无需支付");
        }
        if (!order.couponId.isEmpty()) {
            coupon(order, order.couponId);
        }
        double due = payAmount(order);
        if (payWay == 3) {
            Store.User user = store.user(order.uid);
            synchronized (user) {
                if (user.payPassword != null && !user.payPassword.equals(password)) {
                    throw new ApiError("支付密码错误");
                }
                if (user.balance < due) {
                    throw new ApiError("余额不足，请选择其他支付方式");
                }
                user.balance = round2(user.balance - due);
            }
            store.bill(user, order.pooling ? "城际行程支付" : "行程支付", -due);
            settle(order, 3);
            JSONObject answer = Api.object("payWay", 3);
            answer.put("needPay", 0);
            return answer;
        }
        if (payWay != 1 && payWay != 2) {
            throw new ApiError("请选择支付方式");
        }
        order.payWay = payWay;
        return AccountEndpoints.payment(order.orderId + "-" + System.currentTimeMillis(), due, payWay,
                order.pooling ? "城际行程支付" : "行程支付");
    }

    /** The payment service reports a WeChat / Alipay payment of the order done. */
    public synchronized Order paidByThirdParty(Order order) {
        if (!payable(order)) {
            throw new IllegalStateException("order " + order.orderId + " is not to pay");
        }
        settle(order, order.payWay == 2 ? 2 : 1);
        return order;
    }

    private void settle(Order order, int payWay) {
        order.payWay = payWay;
        order.paid = true;
        order.paidAmount = payAmount(order);
        for (JSONObject coupon : store.user(order.uid).coupons) {
            if (coupon.getString("id").equals(order.couponId)) {
                coupon.put("used", true);
            }
        }
        order.status = order.pooling ? PL_PAID : TO_RATE;
    }

    public synchronized Order evaluate(Order order, float star, String note) {
        if (order.status != (order.pooling ? PL_TO_RATE : TO_RATE)) {
            throw new ApiError("当前订单不可评价");
        }
        if (star < 1 || star > 5) {
            throw new ApiError("请为司机评分");
        }
        order.star = star;
        order.evaluationNote = note;
        int rated = order.driver.getIntValue("rated");
        double rating = (order.driver.getDoubleValue("rating") * rated + star) / (rated + 1);
        order.driver.put("rating", Math.round(rating * 10) / 10.0);
        order.driver.put("rated", rated + 1);
        order.status = order.pooling ? PL_DONE : DONE;
        return order;
    }

    public synchronized Order complain(Order order, String note) {
        if (order.driver == null) {
            throw new ApiError("该订单没有司机，无法投诉");
        }
        if (note.isEmpty()) {
            throw new ApiError("请填写投诉内容");
        }
        order.complaints.add(note);
        System.out.println("[stand-in] complaint on order " + order.orderId + ": " + note);
        return order;
    }

    // ---- pooling orders

    /** pooling/createOrder: seats in a driver class. */
    public synchronized Order createPooling(String uid, JSONObject body) {
        Intercity.DriverClass cls = intercity.cls(str(body, "driverClassId"));
        if (cls.departure < System.currentTimeMillis()) {
            throw new ApiError("该班次已发车");
        }
        int poolingType = (int) num(body, "poolingType");
        List<Integer> seats = new ArrayList<>();
        int people;
        if (poolingType == Intercity.CHARTER) {
            if (!cls.canCharter || !cls.taken.isEmpty()) {
                throw new ApiError("该班次不能包车");
            }
            for (String seat : cls.freeSeats()) {
                seats.add(Integer.parseInt(seat));
            }
            people = 0;
        } else {
            if (!cls.canPool || cls.chartered) {
                throw new ApiError("该班次不能拼车");
            }
            people = (int) num(body, "personNum");
            if (people < 1) {
                throw new ApiError("请选择乘车人数");
            }
            if (people > cls.freeSeats().size()) {
                throw new ApiError("剩余座位不足，请选择其他班次");
            }
            for (String seat : str(body, "seats").split(",")) {
                if (!seat.trim().isEmpty()) {
                    int no = Integer.parseInt(seat.trim());
                    if (cls.taken.contains(no) || no < 1 || no >= cls.carSeats || seats.contains(no)) {
                        throw new ApiError("所选座位已被预订，请重新选择");
                    }
                    seats.add(no);
                }
            }
            if (!seats.isEmpty() && seats.size() != people) {
                throw new ApiError("请选择" + people + "个座位");
            }
            for (String seat : cls.freeSeats()) {
                if (seats.size() < people && !seats.contains(Integer.parseInt(seat))) {
                    seats.add(Integer.parseInt(seat));
                }
            }
        }
        Order order = newPooling(uid, body, cls.line, poolingType, people, cls.carSeats);
        order.departure = cls.departure;
        reserve(order, cls, seats);
        return order;
    }

    /** pooling/createPoolingAppointmentOrder: a booking on a line at a time, waiting for a class. */
    public synchronized Order createAppointment(String uid, JSONObject body) {
        JSONObject line = intercity.line(str(body, "lineId"));
        int poolingType = (int) num(body, "poolingType");
        int people = poolingType == Intercity.CHARTER ? 0 : (int) num(body, "personNum");
        if (poolingType != Intercity.CHARTER && people < 1) {
            throw new ApiError("请选择乘车人数");
        }
        int carSeats = (int) num(body, "carSeats") == 7 ? 7 : 5;
        long departure = time(str(body, "searchStartTime"), "yyyy-MM-dd HH:mm");
        if (departure < System.currentTimeMillis()) {
            throw new ApiError("出发时间已过，请重新选择");
        }
        Order order = newPooling(uid, body, line, poolingType, people, carSeats);
        order.departure = departure;
        order.status = PL_BOOKED;
        return order;
    }

    private Order newPooling(String uid, JSONObject body, JSONObject line, int poolingType, int people, int carSeats) {
        if (poolingType != Intercity.CHARTER && poolingType != Intercity.POOLING) {
            throw new ApiError("请选择拼车或包车");
        }
        double startLat = num(body, "pickupLocationLat"), startLon = num(body, "pickupLocationLon");
        double endLat = num(body, "sendLocationLat"), endLon = num(body, "sendLocationLon");
        double pickupFee = Intercity.fee(line, true, startLat, startLon);
        double sendFee = Intercity.fee(line, false, endLat, endLon);
        double tip = num(body, "tipAmount");
        if (tip < 0 || tip > 200) {
            throw new ApiError("感谢费须在0到200元之间");
        }
        boolean other = "1".equals(str(body, "substitutionFlagStr"));
        if (other && !str(body, "substitutionUsername").matches("1\\d{10}")) {
            throw new ApiError("请输入正确的乘车人手机号");
        }
        Order order = add(uid, true);
        order.serviceType = "CJZX";
        order.line = line;
        order.poolingType = poolingType;
        order.personNum = people;
        order.carSeats = carSeats;
        order.startAddress = str(body, "pickupAddress");
        order.endAddress = str(body, "sendAddress");
        order.startLat = startLat;
        order.startLon = startLon;
        order.endLat = endLat;
        order.endLon = endLon;
        order.expKm = Intercity.roadKm(startLat, startLon, endLat, endLon);
        order.expMinutes = Intercity.minutes(order.expKm);
        order.pickupFee = pickupFee;
        order.sendFee = sendFee;
        order.classFare = poolingType == Intercity.CHARTER ? Intercity.price(line, Intercity.CHARTER, carSeats)
                : Intercity.price(line, Intercity.POOLING, carSeats) * people;
        order.tip = tip;
        order.amount = round2(order.classFare + (pickupFee + sendFee) * Math.max(1, people) + tip);
        order.notes = str(body, "notes");
        order.substitutionFlag = other ? 1 : 0;
        order.substitutionName = other ? str(body, "substitutionRealname") : "";
        order.substitutionPhone = other ? str(body, "substitutionUsername") : "";
        return order;
    }

    private void reserve(Order order, Intercity.DriverClass cls, List<Integer> seats) {
        order.cls = cls;
        order.driver = cls.driver;
        order.seats.clear();
        order.seats.addAll(seats);
        cls.taken.addAll(seats);
        if (order.poolingType == Intercity.CHARTER) {
            cls.chartered = true;
        }
        order.status = PL_TO_PAY;
        order.payDeadline = System.currentTimeMillis() + PAY_MINUTES * 60000L;
    }

    private static void release(Order order) {
        if (order.cls != null) {
            order.cls.taken.removeAll(order.seats);
            if (order.poolingType == Intercity.CHARTER) {
                order.cls.chartered = false;
            }
        }
    }

    /** Dispatch gives a booked appointment order a class: the given one, else the nearest fitting one or a new car. */
    public synchronized Order assign(Order order, String driverClassId) {
        pooling(order, PL_BOOKED);
        Intercity.DriverClass cls = null;
        if (driverClassId != null) {
            cls = intercity.cls(driverClassId);
        } else {
            for (Intercity.DriverClass c : intercity.classes(order.line.getString("lineId"))) {
                if (fits(order, c) && (cls == null
                        || Math.abs(c.departure - order.departure) < Math.abs(cls.departure - order.departure))) {
                    cls = c;
                }
            }
            if (cls == null) {
                cls = intercity.extraClass(order.line, order.departure, order.carSeats);
            }
        }
        if (!fits(order, cls)) {
            throw new IllegalStateException("class " + cls.id + " can't take order " + order.orderId);
        }
        List<Integer> seats = new ArrayList<>();
        for (String seat : cls.freeSeats()) {
            if (order.poolingType == Intercity.CHARTER || seats.size() < order.personNum) {
                seats.add(Integer.parseInt(seat));
            }
        }
        order.departure = cls.departure;
        reserve(order, cls, seats);
        return order;
    }

    private static boolean fits(Order order, Intercity.DriverClass cls) {
        if (order.poolingType == Intercity.CHARTER) {
            return cls.canCharter && cls.taken.isEmpty() && cls.carSeats == order.carSeats;
        }
        return cls.canPool && !cls.chartered && cls.freeSeats().size() >= order.personNum;
    }

    private static void online(Order order, int status) {
        if (order.pooling || order.status != status) {
            throw new IllegalStateException("order " + order.orderId + " is not in status " + status);
        }
    }

    private static void pooling(Order order, int status) {
        if (!order.pooling || order.status != status) {
            throw new IllegalStateException("pooling order " + order.orderId + " is not in status " + status);
        }
    }

    // ---- invoices

    /** Paid orders not yet on an invoice, newest first. */
    synchronized List<Order> uninvoiced(String uid) {
        List<Order> list = new ArrayList<>();
        for (Order order : of(uid)) {
            if (order.paid && order.invoiceId == null && order.status != (order.pooling ? PL_CANCELLED : CANCELLED)) {
                list.add(order);
            }
        }
        return list;
    }

    /** An invoice request for orders (orderIds: JSON text or array of {orderId} or ids); gives the invoice. */
    public synchronized JSONObject applyInvoice(String uid, JSONObject body) {
        Object ids = body.get("orderIds");
        JSONArray list = ids instanceof JSONArray ? (JSONArray) ids
                : ids == null || ids.toString().trim().isEmpty() ? new JSONArray() : JSON.parseArray(ids.toString());
        List<Order> chosen = new ArrayList<>();
        for (Object id : list) {
            String orderId = id instanceof JSONObject ? ((JSONObject) id).getString("orderId") : String.valueOf(id);
            Order order = own(uid, orderId);
            if (!uninvoiced(uid).contains(order) || chosen.contains(order)) {
                throw new ApiError("订单" + orderId + "不可开票");
            }
            chosen.add(order);
        }
        if (chosen.isEmpty()) {
            throw new ApiError("请选择开票行程");
        }
        if (str(body, "company_title").isEmpty()) {
            throw new ApiError("请填写发票抬头");
        }
        if ("0".equals(str(body, "title_type")) && str(body, "taxpayer_number").isEmpty()) {
            throw new ApiError("请填写税号");
        }
        double total = 0;
        JSONArray orderIds = new JSONArray();
        for (Order order : chosen) {
            total += order.paidAmount;
            orderIds.add(order.orderId);
        }
        JSONObject invoice = new JSONObject(true);
        invoice.put("invoiceId", store.newId("i"));
        invoice.put("company_title", str(body, "company_title"));
        invoice.put("invoice_amount", round2(total));
        invoice.put("invoice_content", str(body, "invoice_content"));
        invoice.put("invoice_flg", "1");
        invoice.put("invoice_type_flg", "0");
        invoice.put("orderNum", chosen.size());
        invoice.put("timeSet", Store.now());
        invoice.put("type", str(body, "title_type"));
        for (String key : new String[]{"taxpayer_number", "addressee", "contact_phone", "email_address", "mail_address",
                "nationName"}) {
            invoice.put(key, str(body, key));
        }
        invoice.put("orderIds", orderIds);
        for (Order order : chosen) {
            order.invoiceId = invoice.getString("invoiceId");
        }
        store.user(uid).invoices.add(0, invoice);
        return invoice;
    }

    // ---- views the app reads

    /** The OrderModel of an order. */
    public synchronized JSONObject model(Order order) {
        JSONObject m = new JSONObject(true);
        m.put("orderId", order.orderId);
        m.put("orderStatus", order.pooling ? onlineStatus(order.status) : order.status);
        m.put("poolingOrderStatus", order.pooling ? order.status : 0);
        m.put("orderStatusStr", statusStr(order));
        m.put("serviceType", order.serviceType);
        JSONObject project = order.project != null ? order.project
                : order.projects.isEmpty() ? null : order.projects.get(0);
        m.put("serviceProjectNo", project == null ? "" : project.getString("serviceProject"));
        m.put("serviceProjectName", project == null ? typeName(order.serviceType) : project.getString("name"));
        m.put("orderServiceProjectStr", projectsStr(order));
        m.put("startAddress", order.startAddress);
        m.put("startLocation", Arrays.asList(order.startLon, order.startLat));
        m.put("endAddress", order.endAddress);
        m.put("endLocation", Arrays.asList(order.endLon, order.endLat));
        m.put("passengerId", order.uid);
        putDriver(m, order.driver);
        m.put("orderAmount", order.amount);
        m.put("discount", order.discount);
        m.put("payAmount", order.paid ? order.paidAmount : payAmount(order));
        m.put("canPay", payable(order) ? 1 : 0);
        m.put("autoCancelSecond", order.pooling && order.status == PL_TO_PAY
                ? Math.max(0, (order.payDeadline - System.currentTimeMillis()) / 1000) : 0);
        m.put("substitutionFlag", order.substitutionFlag);
        m.put("createTarget", order.substitutionFlag);
        m.put("createTargetStr", order.substitutionFlag == 1 ? "代" + order.substitutionName + "叫车" : "");
        m.put("dabiaoStr", "CZC".equals(order.serviceType) ? (order.dabiaoFlag == 2 ? "打表来接" : "一口价") : "");
        m.put("orderTimeStr", format(order.departure, "yyyy-MM-dd HH:mm"));
        m.put("driverCreateOrderFlag", 0);
        m.put("virtualNumberFlag", "0");
        m.put("check1", 0);
        m.put("check2", 0);
        m.put("check3", 0);
        return m;
    }

    /** The view AccountEndpoints reads through Store.orderLookup (uid, serviceType, orderAmount...). */
    synchronized JSONObject lookup(Order order) {
        JSONObject view = model(order);
        view.put("uid", order.uid);
        return view;
    }

    /** The pooling order as a DriverClassModel row (InterCityActivity's trips to handle). */
    synchronized JSONObject tripRow(Order order) {
        JSONObject row = order.cls != null ? Intercity.classModel(order.cls, order.poolingType) : new JSONObject(true);
        row.put("orderId", order.orderId);
        row.put("poolingOrderStatus", order.status);
        row.put("orderStatusStr", statusStr(order));
        row.put("orderTimeStr", format(order.departure, "yyyy-MM-dd HH:mm"));
        row.put("startAddress", order.startAddress);
        row.put("endAddress", order.endAddress);
        row.put("poolingType", order.poolingType);
        return row;
    }

    /** The CostModel of an order. */
    public synchronized JSONObject cost(Order order) {
        JSONObject m = new JSONObject(true);
        JSONArray rows;
        if (order.pooling) {
            int people = Math.max(1, order.personNum);
            rows = new JSONArray();
            rows.add(row("车程费", order.classFare));
            rows.add(row("接乘费", round2(order.pickupFee * people)));
            rows.add(row("送乘费", round2(order.sendFee * people)));
            m.put("serviceStr", "城际");
            m.put("serviceStr2", order.poolingType == Intercity.CHARTER ? "(包车)" : "(拼车" + people + "人)");
            m.put("billingRuleId", "line-" + order.line.getString("lineId"));
            m.put("serviceProject", "CJZX");
        } else {
            JSONObject project = order.project != null ? order.project : order.projects.get(0);
            boolean ended = order.status >= TO_PAY && order.status != CANCELLED;
            rows = fareRows(project, ended ? order.km : order.expKm, ended ? order.minutes : order.expMinutes);
            m.put("serviceStr", project.getString("name"));
            m.put("serviceStr2", ended ? "" : "(预估)");
            m.put("billingRuleId", project.getString("billingRuleId"));
            m.put("serviceProject", project.getString("serviceProject"));
        }
        if (order.tip > 0) {
            rows.add(row("感谢费", order.tip));
        }
        m.put("costListList", Arrays.asList(rows.toJSONString()));
        m.put("dateStr", format(order.departure, "yyyy-MM-dd HH:mm"));
        m.put("orderAmount", money(order.amount) + "元");
        m.put("expFlag", order.paid ? 1 : 0);
        m.put("discountAmount", (order.discount > 0 ? "-" : "") + money(order.discount) + "元");
        m.put("payAmount", money(order.paid ? order.paidAmount : payAmount(order)) + "元");
        m.put("papWayStr", order.payWay == 3 ? "余额支付" : order.payWay == 2 ? "支付宝支付" : order.payWay == 1 ? "微信支付" : "");
        return m;
    }

    /** The CostModel of an estimate (getExpCostDetail). */
    static JSONObject estimateCost(JSONObject project, double km, double minutes, String date) {
        JSONObject m = new JSONObject(true);
        m.put("serviceStr", project.getString("name"));
        m.put("serviceStr2", "(预估)");
        m.put("dateStr", date);
        m.put("orderAmount", money(fare(project, km, minutes)) + "元");
        m.put("expFlag", 0);
        m.put("costListList", Arrays.asList(fareRows(project, km, minutes).toJSONString()));
        m.put("billingRuleId", project.getString("billingRuleId"));
        m.put("serviceProject", project.getString("serviceProject"));
        return m;
    }

    /** A BillListModel row (orders to invoice). */
    synchronized JSONObject billRow(Order order) {
        JSONObject row = new JSONObject(true);
        row.put("id", order.orderId);
        row.put("orderAmount", round2(order.paidAmount - order.refund));
        row.put("serviceType", order.serviceType);
        row.put("serviceTypeStr", typeName(order.serviceType));
        row.put("orderTimeStr", format(order.departure, "yyyy-MM-dd HH:mm"));
        row.put("startAddress", order.startAddress);
        row.put("endAddress", order.endAddress);
        return row;
    }

    static int onlineStatus(int poolingStatus) {
        switch (poolingStatus) {
            case PL_PAID:
                return ACCEPTED;
            case PL_ON_TRIP:
                return ON_TRIP;
            case PL_TO_RATE:
                return TO_RATE;
            case PL_DONE:
                return DONE;
            case PL_CANCELLED:
                return CANCELLED;
            default:
                return WAITING;
        }
    }

    static String statusStr(Order order) {
        if (order.pooling) {
            switch (order.status) {
                case PL_BOOKED:
                    return "预约中";
                case PL_TO_PAY:
                    return "待付款";
                case PL_PAID:
                    return "待出发";
                case PL_ON_TRIP:
                    return "行程中";
                case PL_TO_RATE:
                    return "待评价";
                case PL_DONE:
                    return "已完成";
                default:
                    return "已取消";
            }
        }
        switch (order.status) {
            case WAITING:
                return "等待接单";
            case ACCEPTED:
                return "等待接驾";
            case ARRIVED:
                return "司机已到达";
            case ON_TRIP:
                return "行程中";
            case TO_PAY:
                return "待支付";
            case TO_RATE:
                return "待评价";
            case DONE:
                return "已完成";
            default:
                return "已取消";
        }
    }

    /** The label of a service type in the seed's service categories. */
    String typeName(String serviceType) {
        JSONObject categories = store.seed.getJSONObject("categories");
        for (String city : categories.keySet()) {
            for (Object o : categories.getJSONArray(city)) {
                JSONObject category = (JSONObject) o;
                if (category.getString("value").equals(serviceType)) {
                    return category.getString("label");
                }
            }
        }
        return serviceType;
    }

    private String projectsStr(Order order) {
        if (order.pooling) {
            return order.poolingType == Intercity.CHARTER ? "城际包车" : "城际拼车";
        }
        if (order.project != null) {
            return order.project.getString("name");
        }
        StringBuilder names = new StringBuilder();
        for (JSONObject p : order.projects) {
            names.append(names.length() == 0 ? "" : "+").append(p.getString("name"));
        }
        return names.toString();
    }

    // ---- small helpers

    /** A deep copy, so that no object appears twice in an answer (fastjson writes repeats as "$ref"). */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        return (T) JSON.parse(text(value));
    }

    /** JSON text with every repeated object written out in full. */
    static String text(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }

    static String str(JSONObject body, String key) {
        String value = body.getString(key);
        return value == null ? "" : value.trim();
    }

    /** A number of the body, 0 when absent or empty. */
    static double num(JSONObject body, String key) {
        String value = str(body, key);
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + key);
        }
    }

    static long time(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            throw new ApiError("时间格式错误");
        }
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return AccountEndpoints.money(round2(v));
    }

    /** Compass bearing in degrees from one point to another. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
