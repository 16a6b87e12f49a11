/*
 * The order side of the backend stand-in (see StandInServer): estimates and online ride orders,
 * intercity lines, classes and pooling orders, payment, coupons on orders, rating, complaints,
 * trip sharing, driver tracks and invoices. Paths are the app's (api/CarApi, api/AccountApi);
 * answers come from the request and the state in Orders / Intercity (DriverConsole plays the
 * drivers).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Intercity.DriverClass;
import standin.Orders.Order;
import standin.StandInServer.ApiError;
import standin.StandInServer.Call;

final class OrderEndpoints {
    static final String USER = Api.USER;
    static final String TRAVEL = Api.TRAVEL;
    static final String POOLING = "rest/api/pooling/";
    /** Minutes either side of the asked time when a range is asked for (needRange 1). */
    static final int TIME_RANGE = 20;

    private OrderEndpoints() {
    }

    static void register(StandInServer s) {
        Store store = s.store;
        Orders orders = s.console.orders;
        Intercity intercity = orders.intercity;
        store.orderLookup = id -> {
            try {
                return orders.lookup(orders.get(id));
            } catch (ApiError e) {
                return null;
            }
        };
        pages(store, orders);

        // estimates: a price per service project of the type (KC asks ALL: the projects of 一键叫车)
        s.on(TRAVEL + "getExpCost", c -> {
            String type = c.str("serviceType");
            if (!servesType(store, c.str("city"), "ALL".equals(type) ? "KC" : type)) {
                throw new ApiError("当前城市暂未开通该服务");
            }
            List<JSONObject> projects = orders.projects(type);
            if (projects.isEmpty()) {
                throw new ApiError("暂无可用车型");
            }
            double km = Math.max(0, num(c, "expMileage")) / 1000, minutes = Math.max(0, num(c, "expTime")) / 60;
            JSONArray prices = new JSONArray();
            for (JSONObject p : projects) {
                double fare = Orders.fare(p, km, minutes);
                double off = orders.bestDiscount(c.uid, p.getString("serviceType"), fare);
                JSONObject price = new JSONObject(true);
                price.put("serviceProject", p.getIntValue("serviceProject"));
                price.put("serviceProjectName", p.getString("name"));
                price.put("priceStr", "预计" + Orders.money(fare) + "元");
                price.put("billingRuleId", p.getString("billingRuleId"));
                price.put("serviceProjectPic", "");
                price.put("maxDiscountStr", off > 0 ? "券抵扣" + Orders.money(off) + "元" : "");
                prices.add(price);
            }
            JSONObject answer = Api.object("servicePriceList", Orders.text(prices));
            answer.put("allPic", "");
            return answer;
        });
        s.on(TRAVEL + "getExpCostDetail", c -> {
            JSONObject project = orders.project((int) num(c, "serviceProject"));
            String date = c.str("startTime");
            double km = Math.max(0, num(c, "expMileage")) / 1000, minutes = Math.max(0, num(c, "expTime")) / 60;
            return Orders.estimateCost(project, km, minutes, date.length() > 16 ? date.substring(0, 16) : date);
        });
        s.on(USER + "showBillingRuleUrl", c -> {
            String page = "rule-" + c.str("billingRuleId");
            if (store.seed.getJSONObject("pages").getJSONObject(page) == null) {
                throw new ApiError("计费规则不存在");
            }
            return Api.object("restUrl", store.baseUrl + "page/" + page);
        });

        // online orders
        s.on(TRAVEL + "createOrder", c -> Api.object("orderId", orders.create(c.user(), c.body).orderId));
        s.on(TRAVEL + "addThkAmountOrder", c -> {
            Order order = orders.addTip(own(orders, c), num(c, "tipAmount"));
            return Api.object("orderId", order.orderId);
        });
        s.on(TRAVEL + "cancelOrder", c -> orders.model(orders.cancel(own(orders, c))));
        s.on(USER + "changeTravelEndAddress", c -> {
            orders.changeEnd(own(orders, c), c.str("address"), num(c, "lat"), num(c, "lon"));
            return "修改成功";
        });
        s.on(USER + "passengerGetOrderInfo", c -> orders.model(own(orders, c)));
        s.on(USER + "passengerGetOrderList", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Order order : page(orders.of(c.user()), num(c, "offset"))) {
                rows.add(orders.model(order));
            }
            return Api.object("orderList", Orders.text(rows));
        });
        s.on(USER + "checkUnfinishedOrder", c -> unfinished(orders, c.user()));
        s.on(USER + "getOrderCostDetail", c -> orders.cost(own(orders, c)));
        s.on(USER + "getDriverTrack", c -> {
            Order order = own(orders, c);
            JSONArray points = new JSONArray();
            for (double[] p : order.track) {
                JSONObject point = Api.object("lat", p[0]);
                point.put("lng", p[1]);
                points.add(point);
            }
            return Api.object("points", Orders.text(points));
        });
        s.on(USER + "getShareTripUrl", c -> share(store, orders, own(orders, c)));

        // payment, coupon, rating, complaint
        s.on(USER + "chooseCoupon", c ->
                Api.object("discount", orders.chooseCoupon(own(orders, c), c.str("couponId"))));
        s.on(USER + "payOrder", c -> orders.pay(own(orders, c), (int) num(c, "payWay"), c.str("password")));
        s.on(USER + "passengerEvaluate", c -> {
            orders.evaluate(own(orders, c), (float) num(c, "star"), c.str("note"));
            return "评价成功";
        });
        s.on(USER + "passengerComplaint", c -> {
            orders.complain(own(orders, c), c.str("note"));
            return "投诉已提交，我们会尽快处理";
        });

        // invoices (the invoice list itself is AccountEndpoints' getInvoiceList)
        s.on(USER + "getUnInvoiceOrderList", c -> {
            List<JSONObject> rows = new ArrayList<>();
            List<Order> list = orders.uninvoiced(c.user());
            for (Order order : num(c, "offset") >= 1 ? page(list, num(c, "offset")) : list) {
                rows.add(orders.billRow(order));
            }
            return Api.object("tabOrders", Orders.text(rows));
        });
        s.on(USER + "applyInvoice", c -> {
            orders.applyInvoice(c.user(), c.body);
            return Api.object("flag", true);
        });
        s.on(USER + "passengerGetOrderByInvoice", c -> {
            String uid = c.user();
            List<JSONObject> rows = new ArrayList<>();
            for (Order order : orders.of(uid)) {
                if (c.str("invoiceId").equals(order.invoiceId)) {
                    rows.add(orders.model(order));
                }
            }
            return Api.object("orderList", rows);
        });

        // intercity lines and classes
        s.on(POOLING + "getHotLineList", c -> {
            List<JSONObject> lines = new ArrayList<>();
            for (Object o : intercity.lines()) {
                if (((JSONObject) o).getString("startNation").equals(c.str("city"))) {
                    lines.add(Intercity.lineModel((JSONObject) o));
                }
            }
            if (lines.isEmpty()) {
                for (Object o : intercity.lines()) {
                    lines.add(Intercity.lineModel((JSONObject) o));
                }
            }
            return Api.object("lineList", Orders.text(page(lines, num(c, "offset"))));
        });
        s.on(POOLING + "getLineNationListStage2", c ->
                Api.object("nationPieceList", Orders.text(intercity.nationPieces((int) num(c, "searchType")))));
        s.on(POOLING + "searchDriverClassListByLine", c -> {
            List<JSONObject> lines = new ArrayList<>();
            lines.add(intercity.line(c.str("lineId")));
            return Api.object("driverClassList", classesOnDay(intercity, lines, c));
        });
        s.on(POOLING + "searchDriverClassListByNation", c -> {
            List<JSONObject> lines = new ArrayList<>();
            for (Object o : intercity.lines()) {
                JSONObject line = (JSONObject) o;
                if (sameCity(line, c, "start") && sameCity(line, c, "end")) {
                    lines.add(line);
                }
            }
            return Api.object("driverClassList", classesOnDay(intercity, lines, c));
        });
        s.on(POOLING + "confirmDriverClass", c -> {
            DriverClass cls = intercity.cls(c.str("driverClassId"));
            int type = c.str("poolingType").isEmpty() ? cls.poolingType() : (int) num(c, "poolingType");
            if (cls.departure < System.currentTimeMillis()) {
                throw new ApiError("该班次已发车");
            }
            if (type == Intercity.CHARTER && (!cls.canCharter || !cls.taken.isEmpty())) {
                throw new ApiError("该班次不能包车");
            }
            if (type != Intercity.CHARTER && (!cls.canPool || cls.chartered)) {
                throw new ApiError("该班次不能拼车");
            }
            JSONObject model = Intercity.classModel(cls, type);
            model.put("noteList", Orders.copy(intercity.seed.getJSONArray("notes")));
            return model;
        });
        s.on(POOLING + "scanPoolingQrcode", c -> {
            c.user();
            DriverClass cls = intercity.byQrCode(c.str("qrCode"));
            if (cls.departure < System.currentTimeMillis()) {
                throw new ApiError("该班次已发车");
            }
            JSONObject answer = Api.object("driverClassId", cls.id);
            answer.put("poolingType", String.valueOf(cls.poolingType()));
            return answer;
        });
        s.on(POOLING + "getPoolingAreaAmount", c -> {
            DriverClass cls = intercity.cls(c.str("driverClassId"));
            boolean pickup = !"2".equals(c.str("searchType"));
            return Api.object("price", Intercity.fee(cls.line, pickup, num(c, "lat"), num(c, "lon")));
        });
        s.on(POOLING + "getLineByAddress", c -> lineByAddress(orders, c));
        s.on(POOLING + "getClassesByLine", c -> classesByLine(intercity, c));
        s.on(POOLING + "getPoolingNotes", c ->
                Api.object("noteList", Orders.copy(intercity.seed.getJSONArray("notes"))));

        // pooling orders
        s.on(POOLING + "createOrder", c -> Api.object("orderId", orders.createPooling(c.user(), c.body).orderId));
        s.on(POOLING + "createPoolingAppointmentOrder", c ->
                Api.object("orderId", orders.createAppointment(c.user(), c.body).orderId));
        s.on(POOLING + "computeCancelMoney", c -> Api.object("cancelMoney", orders.cancelMoney(own(orders, c))));
        s.on(POOLING + "cancelOrder", c -> {
            Order order = orders.cancel(own(orders, c));
            JSONObject answer = Api.object("orderId", order.orderId);
            answer.put("cancelMoney", order.cancelFee);
            return answer;
        });
        s.on(POOLING + "passengerGetUnFinishedPoolingOrderList", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Order order : orders.of(c.user())) {
                if (order.pooling && (order.status == Orders.PL_BOOKED || order.status == Orders.PL_TO_PAY
                        || order.status == Orders.PL_PAID || order.status == Orders.PL_ON_TRIP)) {
                    rows.add(orders.tripRow(order));
                }
            }
            return Api.object("orderList", Orders.text(rows));
        });
    }

    /** A number of the body (0 when absent); a clear error when it is not one. */
    private static double num(Call c, String key) {
        return Orders.num(c.body, key);
    }

    /** The caller's order named by the body's orderId. */
    private static Order own(Orders orders, Call c) {
        return orders.own(c.user(), c.str("orderId"));
    }

    /** Rows of page `offset` (from 1; 0 is the first page too). */
    static <T> List<T> page(List<T> all, double offset) {
        int from = (Math.max(1, (int) offset) - 1) * Orders.PAGE;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + Orders.PAGE, all.size())));
    }

    /** Whether the city's service categories (else the default ones) hold the type. */
    private static boolean servesType(Store store, String city, String type) {
        JSONObject categories = store.seed.getJSONObject("categories");
        JSONArray list = categories.getJSONArray(city);
        for (Object o : list != null ? list : categories.getJSONArray("default")) {
            if (((JSONObject) o).getString("value").equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** MainActivity's check: check1 an order under way (查看), check2 an online order to pay, check3 an intercity one. */
    private static JSONObject unfinished(Orders orders, String uid) {
        for (int check = 1; check <= 3; check++) {
            for (Order order : orders.of(uid)) {
                boolean hit;
                if (check == 1) {
                    hit = order.pooling ? order.status == Orders.PL_BOOKED
                            : order.status >= Orders.WAITING && order.status <= Orders.ON_TRIP;
                } else if (check == 2) {
                    hit = !order.pooling && order.status == Orders.TO_PAY;
                } else {
                    hit = order.pooling && order.status == Orders.PL_TO_PAY;
                }
                if (hit) {
                    JSONObject answer = orders.model(order);
                    answer.put("check" + check, 1);
                    answer.put("checkMessage", check == 1 ? "您有一个进行中的订单，是否查看？"
                            : check == 2 ? "您有一个未支付的订单，请先完成支付" : "您有一个待支付的城际订单，请先完成支付");
                    return answer;
                }
            }
        }
        JSONObject none = Api.object("check1", 0);
        none.put("check2", 0);
        none.put("check3", 0);
        none.put("checkMessage", "");
        return none;
    }

    /** ShareModel: a page of the stand-in describing the trip, made now. */
    private static JSONObject share(Store store, Orders orders, Order order) {
        JSONObject model = orders.model(order);
        String who = model.getString("nickname").equals("-") ? "正在等待司机接单"
                : "DJ".equals(order.serviceType) ? "代驾司机" + model.getString("nickname")
                : model.getString("nickname") + "驾驶" + model.getString("carColor") + model.getString("carBrandName")
                + "（" + model.getString("carPlateNumber") + "）";
        String text = "出发时间 " + model.getString("orderTimeStr") + "，从" + order.startAddress + "前往" + order.endAddress
                + "；" + who + "；当前状态：" + model.getString("orderStatusStr") + "。";
        JSONObject page = Api.object("title", "行程分享");
        page.put("text", text);
        store.seed.getJSONObject("pages").put("trip-" + order.orderId, page);
        JSONObject answer = Api.object("title", "我正在出行，分享行程给你");
        answer.put("description", text);
        answer.put("restUrl", store.baseUrl + "page/trip-" + order.orderId);
        answer.put("picUrl", store.baseUrl + "files/share.png");
        return answer;
    }

    /** Billing rule pages of the projects and lines, and the share picture. */
    private static void pages(Store store, Orders orders) {
        JSONObject pages = store.seed.getJSONObject("pages");
        for (Object o : store.seedArray("serviceProjects")) {
            JSONObject p = (JSONObject) o;
            JSONObject page = Api.object("title", p.getString("name") + "计费规则");
            page.put("text", Orders.ruleText(p));
            pages.put("rule-" + p.getString("billingRuleId"), page);
        }
        for (Object o : orders.intercity.lines()) {
            JSONObject line = (JSONObject) o;
            JSONObject page = Api.object("title", line.getString("lineName") + "计费规则");
            page.put("text", "拼车每人" + Orders.money(line.getDoubleValue("price")) + "元；包车五座"
                    + Orders.money(line.getDoubleValue("priceForFiveSeats")) + "元、七座"
                    + Orders.money(line.getDoubleValue("priceForSevenSeats")) + "元；上下车点距站点"
                    + Orders.money(line.getDoubleValue("freeKm")) + "公里内免费，超出每公里"
                    + Orders.money(line.getDoubleValue("perKm"))
                    + "元；发车前" + Orders.FREE_CANCEL_HOURS + "小时以上取消免费，之后取消收取已付金额的"
                    + Math.round(Orders.CANCEL_FEE_RATE * 100) + "%。");
            pages.put("rule-line-" + line.getString("lineId"), page);
        }
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x01C0A6));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            store.files.put("share.png", out.toByteArray());
        } catch (Exception | Error e) {
            System.out.println("[stand-in] no share picture: " + e);
        }
    }

    private static boolean sameCity(JSONObject line, Call c, String side) {
        String code = c.str(side + "NationCode"), name = c.str(side + "Nation");
        if (!code.isEmpty() && !code.equals("0")) {
            return code.equals(line.getString(side + "NationCode"));
        }
        return name.isEmpty() || name.equals(line.getString(side + "Nation"));
    }

    /** searchDriverClassListBy*: classes of the lines on startDate, in the startTimeType slot, of the poolingType. */
    private static String classesOnDay(Intercity intercity, List<JSONObject> lines, Call c) {
        String date = c.str("startDate").isEmpty() ? Orders.format(System.currentTimeMillis(), "yyyy-MM-dd")
                : c.str("startDate");
        int slot = c.str("startTimeType").isEmpty() ? 1 : (int) num(c, "startTimeType");
        int type = c.str("poolingType").isEmpty() ? Intercity.POOLING : (int) num(c, "poolingType");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject line : lines) {
            for (DriverClass cls : intercity.classes(line.getString("lineId"))) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(cls.departure);
                int hour = at.get(Calendar.HOUR_OF_DAY);
                boolean inSlot = slot == 2 ? hour >= 6 && hour < 12 : slot == 3 ? hour >= 12 && hour < 18
                        : slot != 4 || hour >= 18;
                if (Orders.format(cls.departure, "yyyy-MM-dd").equals(date) && inSlot && takes(cls, type, 1)) {
                    rows.add(Intercity.classModel(cls, type));
                }
            }
        }
        rows.sort((a, b) -> a.getString("startTimeStr").compareTo(b.getString("startTimeStr")));
        return Orders.text(page(rows, num(c, "offset")));
    }

    /** Whether a class can take a booking of the type for that many people. */
    private static boolean takes(DriverClass cls, int type, int people) {
        if (type == Intercity.CHARTER) {
            return cls.canCharter && cls.taken.isEmpty();
        }
        return cls.canPool && !cls.chartered && cls.freeSeats().size() >= Math.max(1, people);
    }

    /** getClassesByLine: classes of the line with the car size, near (needRange 1) or after the asked time that day. */
    private static JSONObject classesByLine(Intercity intercity, Call c) {
        intercity.line(c.str("lineId"));
        long asked = Orders.time(c.str("searchStartTime"), "yyyy-MM-dd HH:mm");
        int type = c.str("poolingType").isEmpty() ? Intercity.POOLING : (int) num(c, "poolingType");
        int seats = (int) num(c, "carSeats");
        long range = TIME_RANGE * 60000L;
        String day = Orders.format(asked, "yyyy-MM-dd");
        List<JSONObject> rows = new ArrayList<>();
        for (DriverClass cls : intercity.classes(c.str("lineId"))) {
            boolean inTime = "1".equals(c.str("needRange")) ? Math.abs(cls.departure - asked) <= range
                    : cls.departure >= asked - range && Orders.format(cls.departure, "yyyy-MM-dd").equals(day);
            // the car size matters to a charter only (the app sends one for pooling too)
            boolean size = type != Intercity.CHARTER || seats == 0 || cls.carSeats == seats;
            if (inTime && size && takes(cls, type, (int) num(c, "personNum"))) {
                rows.add(Intercity.classModel(cls, type));
            }
        }
        return Api.object("driverClassList", Orders.text(page(rows, num(c, "offset"))));
    }

    /** getLineByAddress: the line serving both points with its prices for them (lineId "" when none). */
    private static JSONObject lineByAddress(Orders orders, Call c) {
        double pickLat = num(c, "pickupLocationLat"), pickLon = num(c, "pickupLocationLon");
        double sendLat = num(c, "sendLocationLat"), sendLon = num(c, "sendLocationLon");
        JSONObject line = orders.intercity.lineFor(pickLat, pickLon, sendLat, sendLon);
        JSONObject m = new JSONObject(true);
        m.put("pickupAddress", c.str("pickupAddress"));
        m.put("pickupLocationLat", pickLat);
        m.put("pickupLocationLon", pickLon);
        m.put("sendAddress", c.str("sendAddress"));
        m.put("sendLocationLat", sendLat);
        m.put("sendLocationLon", sendLon);
        if (line == null) {
            m.put("lineId", "");
            m.put("poolingType", c.str("poolingType").isEmpty() ? "2" : c.str("poolingType"));
            return m;
        }
        double pickup = Intercity.fee(line, true, pickLat, pickLon);
        double send = Intercity.fee(line, false, sendLat, sendLon);
        m.put("lineId", line.getString("lineId"));
        m.put("lineName", line.getString("lineName"));
        m.put("poolingType", "1".equals(c.str("poolingType")) ? "1" : "2");
        m.put("price", line.getDoubleValue("price"));
        m.put("minPrice", line.getDoubleValue("price"));
        m.put("priceForFiveSeats", line.getDoubleValue("priceForFiveSeats"));
        m.put("priceForSevenSeats", line.getDoubleValue("priceForSevenSeats"));
        m.put("pickUpAmount", pickup);
        m.put("pickUpAmountForFiveSeats", pickup);
        m.put("pickUpAmountForSevenSeats", pickup);
        m.put("sendAmount", send);
        m.put("sendAmountForFiveSeats", send);
        m.put("sendAmountForSevenSeats", send);
        m.put("timeRange", TIME_RANGE);
        double km = Intercity.roadKm(pickLat, pickLon, sendLat, sendLon);
        m.put("expKilo", km);
        m.put("expMinute", Intercity.minutes(km));
        m.put("picForFiveSeats", "");
        m.put("picForSevenSeats", "");
        double off = orders.bestDiscount(c.uid, "CJZX", line.getDoubleValue("price") + pickup + send);
        m.put("maxDiscountStr", off > 0 ? "券抵扣" + Orders.money(off) + "元" : "");
        return m;
    }
}
