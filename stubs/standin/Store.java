/*
 * State of the backend stand-in (see StandInServer): users by phone, tokens, SMS codes, uploaded
 * files, third-party bindings and the seed data of seed.json. Everything lives in memory for the
 * life of the server.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Store {
    /** A passenger account. */
    public static class User {
        public final String uid;
        public String phone;
        public String nickname = "";
        public String payPassword;
        public double balance;
        public boolean voiceSwitch = true;
        // profile
        public int gender = 1;
        public String job = "";
        public String signNote = "";
        public String userHeader = "";
        /** Real-name review: 0 none, 1 in review, 2 refused, 5 passed. */
        public int authState;
        public String authNote = "";
        public String realName = "";
        public String idNo = "";
        public String idPicFront = "";
        public String idPicBack = "";
        /** Common addresses (mainAddress, detailAddress, latitude, longitude), null when unset. */
        public JSONObject home;
        public JSONObject company;
        // withdrawal accounts
        public String aliAccount = "";
        public String aliRealname = "";
        public String wxNickname = "";
        public String wxOpenId = "";
        public String wxPic = "";
        // travel safety: auto share of trips in a time span of the day
        public boolean autoShare;
        public String autoShareStart = "22:00";
        public String autoShareEnd = "06:00";
        /** Coupons, newest first: id, used, CouponModel fields, serviceType ("" = any), minAmount. */
        public final List<JSONObject> coupons = new CopyOnWriteArrayList<>();
        /** Statement lines, newest first: typeStr, timeStr, money (signed). */
        public final List<JSONObject> bills = new CopyOnWriteArrayList<>();
        /** Recharge orders, newest first: id, money, payWay, payWayStr, timeStr, paid. */
        public final List<JSONObject> recharges = new CopyOnWriteArrayList<>();
        /** Withdrawals, newest first: id, money, accountType, cashOutTimeStr, statusStr, timeStr. */
        public final List<JSONObject> cashOuts = new CopyOnWriteArrayList<>();
        /** Emergency contacts: id, name, telNo, autoSwitch. */
        public final List<JSONObject> contacts = new CopyOnWriteArrayList<>();
        /** Invoices, newest first, with the InvoiceModel fields (written by the order side). */
        public final List<JSONObject> invoices = new CopyOnWriteArrayList<>();

        User(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    private final SecureRandom random = new SecureRandom();
    final String baseUrl;
    public final JSONObject seed;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Tokens ended by a later login of their user: token -> uid. */
    private final Map<String, String> replaced = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Third-party logins: type + ":" + openId -> uid (type 1 Alipay, 2 WeChat). */
    final Map<String, String> openIds = new ConcurrentHashMap<>();
    /** Redeem codes already used (each seed code is good once). */
    final Map<String, String> usedCodes = new ConcurrentHashMap<>();
    /** Notices the operator published (DriverConsole), after the seed's; the app version it published, else null. */
    public final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    public volatile JSONObject version;
    /** Ad clicks by ad id. */
    public final Map<String, Integer> adClicks = new ConcurrentHashMap<>();
    /** Emergency alarms raised (uid, lat, lon, orderId, timeStr), oldest first. */
    public final List<JSONObject> alarms = new CopyOnWriteArrayList<>();
    /** An order by id (fields read: uid, serviceType, orderAmount), set by the order side; may stay null. */
    public volatile Function<String, JSONObject> orderLookup;
    private int nextId = 1;

    Store(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(StandInServer.readAll(in), StandardCharsets.UTF_8));
        }
        // the picture that the referral page's share links name (a 1x1 PNG)
        files.put("invite.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
    }

    /** The uid that a token belongs to, or null. */
    public String uidOf(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    public User user(String uid) {
        return users.get(uid);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The user of a phone, made on first login. */
    public synchronized User login(String phone) {
        User user = userByPhone(phone);
        if (user == null) {
            user = new User(String.valueOf(100001 + users.size()), phone);
            users.put(user.uid, user);
            for (Object coupon : seedArray("newUserCoupons")) {
                giveCoupon(user, (JSONObject) coupon);
            }
        }
        return user;
    }

    /** A new id for a record of the server (coupon, bill, contact...). */
    synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** Gives the user a coupon made from a template (type, data, serviceType, minAmount, validDays...). */
    public JSONObject giveCoupon(User user, JSONObject template) {
        JSONObject coupon = new JSONObject(true);
        coupon.putAll(template);
        coupon.remove("validDays");
        coupon.put("id", newId("c"));
        coupon.put("used", false);
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, template.getIntValue("validDays") > 0 ? template.getIntValue("validDays") : 30);
        coupon.put("start", day.format(new Date()));
        coupon.put("end", day.format(end.getTime()));
        user.coupons.add(0, coupon);
        return coupon;
    }

    /** Adds a line to the user's statement (money signed: + in, - out). */
    public void bill(User user, String typeStr, double money) {
        JSONObject line = new JSONObject(true);
        line.put("typeStr", typeStr);
        line.put("timeStr", now());
        line.put("money", money);
        user.bills.add(0, line);
    }

    /** A recharge order of the user, not yet paid (the payment services are absent). */
    JSONObject newRecharge(User user, double money, int payWay) {
        JSONObject order = new JSONObject(true);
        order.put("id", newId("r"));
        order.put("money", money);
        order.put("payWay", payWay);
        order.put("payWayStr", payWay == 2 ? "支付宝" : "微信");
        order.put("timeStr", now());
        order.put("paid", false);
        user.recharges.add(0, order);
        return order;
    }

    /** Completes the user's newest unpaid recharge, crediting it (tests and runs play the payment). */
    public boolean payRecharge(User user) {
        synchronized (user) {
            for (JSONObject order : user.recharges) {
                if (!order.getBooleanValue("paid")) {
                    order.put("paid", true);
                    order.put("timeStr", now());
                    user.balance = Math.round((user.balance + order.getDoubleValue("money")) * 100) / 100.0;
                    bill(user, "充值", order.getDoubleValue("money"));
                    return true;
                }
            }
            return false;
        }
    }

    /** The operator's verdict on a real-name review. */
    public void reviewRealName(User user, boolean pass, String note) {
        user.authState = pass ? 5 : 2;
        user.authNote = note == null ? "" : note;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A new access token for the user. */
    public String newToken(String uid) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, uid);
        return token;
    }

    /** Ends every session of the user. */
    void logout(String uid) {
        tokens.values().removeIf(uid::equals);
    }

    /** A login of the user ends the earlier sessions as "logged in elsewhere" (answered with 905). */
    void replaceSessions(String uid) {
        tokens.entrySet().removeIf(e -> {
            if (e.getValue().equals(uid)) {
                replaced.put(e.getKey(), uid);
                return true;
            }
            return false;
        });
    }

    /** Whether a token was ended by a later login of its user. */
    boolean wasReplaced(String token) {
        return token != null && replaced.containsKey(token);
    }

    /** Makes and "sends" an SMS code for a phone (the SMS gateway is not rebuilt: it is printed). */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stand-in] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to a phone, for the caller in Java (tests, runs). */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Checks a phone's code without using it up. */
    void peekCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new StandInServer.ApiError("验证码错误");
        }
    }

    /** Checks and uses up a phone's code. */
    void checkCode(String phone, String code) {
        peekCode(phone, code);
        codes.remove(phone);
    }

    JSONArray seedArray(String key) {
        JSONArray array = seed.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** An article page served by the stand-in. */
    byte[] page(String name) {
        JSONObject pages = seed.getJSONObject("pages");
        JSONObject page = pages.getJSONObject(name.replaceAll("\\?.*", ""));
        String title = page == null ? "页面" : page.getString("title");
        // {base}: the server's address, for the links of a page
        String text = page == null ? "" : page.getString("text").replace("{base}", baseUrl);
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
