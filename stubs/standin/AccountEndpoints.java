/*
 * The account side of the backend stand-in (see StandInServer): third-party login, profile and
 * uploads, real-name review, pay password, change of phone, balance and statement, recharges and
 * withdrawals, coupons, emergency contacts, travel safety, common addresses, invoices, dictionary
 * and voice token. Paths are the app's (api/AccountApi); answers come from the request and Store.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.ApiError;
import standin.StandInServer.Call;

final class AccountEndpoints {
    static final String USER = Api.USER;
    static final String AUTH = Api.AUTH;
    /** Rows per page of the paged lists (offset is a page number from 1). */
    static final int PAGE = 10;
    static final int MAX_CONTACTS = 5;

    private AccountEndpoints() {
    }

    static void register(StandInServer s) {
        Store store = s.store;

        // third-party login: Alipay and WeChat give an openId, bound to a phone by pa/login
        s.on(AUTH + "pa/alipayAuth", c -> Api.object("signKey", "apiname=com.alipay.account.auth"
                + "&method=alipay.open.auth.sdk.code.get&app_id=standin&target_id=" + random() + "&sign=" + random())
                .toJSONString());
        // The alipayAuth string above carries a random hex string as its sign, not a signature
        // made with a merchant key, so the Alipay SDK cannot run it as a real authorization. Here
        // aliUid is built from the code alone: its hashCode is masked to non-negative, times 7919,
        // mod 10^12, then zero-padded to 12 digits after the prefix. So each fresh code gives
        // another id, unlike Alipay, which keeps one user id per account.
        s.on(AUTH + "pa/alipaylogin", c -> Api.object("aliUid", String.format("2088%012d", hash(code(c)))));
        s.on(AUTH + "pa/authByWx", c -> {
            // The openId is derived from the code in the same way, so every new authorization code
            // gives a new openId. WeChat instead keeps one openId per user and app. As a result, a
            // user who was bound earlier finds no match in loginByOther after authorizing again.
            JSONObject answer = Api.object("openId", String.format("o%015d", hash(code(c))));
            answer.put("nickName", "微信用户");
            answer.put("avatar", "");
            return answer;
        });
        s.on(AUTH + "pa/loginByOther", c -> {
            if (c.str("openId").isEmpty()) {
                throw new ApiError("授权失败");
            }
            String uid = store.openIds.get(c.str("type") + ":" + c.str("openId"));
            return uid == null ? Api.object("bind", false) : session(store, store.user(uid));
        });

        // profile and uploads
        s.on(USER + "getUserDetailInfo", c -> Api.account(user(store, c)));
        s.on(USER + "updateUserDetailInfo", c -> {
            Store.User user = user(store, c);
            if (c.str("nickname").length() > 20) {
                throw new ApiError("昵称不能超过20个字");
            }
            user.gender = "2".equals(c.str("gender")) ? 2 : 1;
            user.nickname = c.str("nickname");
            user.job = c.str("job");
            user.signNote = c.str("signNote");
            if (!c.str("userHeader").isEmpty()) {
                user.userHeader = c.str("userHeader");
            }
            return "修改成功";
        });
        s.on(USER + "uploadFile", c -> Api.object("fileUrl", store.baseUrl + "files/" + upload(store, c)));

        // real-name review: 0 none, 1 in review, 2 refused, 5 passed (Store.reviewRealName)
        s.on(USER + "submitUserReview", c -> {
            Store.User user = user(store, c);
            if (user.authState == 5) {
                throw new ApiError("您已通过实名认证");
            }
            if (c.str("realname").isEmpty() || c.str("idNo").isEmpty()) {
                throw new ApiError("请填写姓名和身份证号");
            }
            if (c.str("idNoPic1").isEmpty() || c.str("idNoPic2").isEmpty()) {
                throw new ApiError("请上传身份证照片");
            }
            user.realName = c.str("realname");
            user.idNo = c.str("idNo");
            user.idPicFront = c.str("idNoPic1");
            user.idPicBack = c.str("idNoPic2");
            user.authState = 1;
            user.authNote = "资料已提交，请等待审核";
            return "提交成功";
        });
        // AccountSafeAct shows the text and hands the model to RealAuthActivity (state and note)
        s.on(USER + "getUserAuthStatus", c -> {
            Store.User user = user(store, c);
            JSONObject answer = Api.object("userAuthStateStr", authStateStr(user.authState));
            answer.put("userAuthState", user.authState);
            answer.put("authNote", user.authNote);
            return answer;
        });
        s.on(USER + "getUserReview", c -> {
            Store.User user = user(store, c);
            JSONObject answer = Api.object("userAuthState", user.authState);
            answer.put("userAuthStateStr", authStateStr(user.authState));
            answer.put("authNote", user.authNote);
            answer.put("realName", user.realName);
            answer.put("myId", user.idNo);
            answer.put("myIdPicFront", user.idPicFront);
            answer.put("myIdPicBack", user.idPicBack);
            return answer;
        });

        // pay password: an SMS code to the user's phone, checked, then used up by setPayPsd
        s.on(USER + "isPasscodeExist", c -> Api.object("flag", user(store, c).payPassword != null));
        s.on(USER + "sendSmsForPayPsd", c -> {
            store.sendCode(user(store, c).phone);
            return new JSONObject();
        });
        s.on(USER + "checkSmsForPayPsd", c -> {
            store.peekCode(user(store, c).phone, c.str("code"));
            return new JSONObject();
        });
        s.on(USER + "setPayPsd", c -> {
            Store.User user = user(store, c);
            String password = passcode(c.str("payPasscode"));
            store.checkCode(user.phone, c.str("code"));
            user.payPassword = password;
            return new JSONObject();
        });
        s.on(USER + "changePayPsd", c -> {
            Store.User user = user(store, c);
            if (user.payPassword == null || !user.payPassword.equals(c.str("oldPayPasscode"))) {
                throw new ApiError("原支付密码错误");
            }
            user.payPassword = passcode(c.str("neoPayPasscode"));
            return new JSONObject();
        });

        // change of phone: a code to the old phone (type 0), then to the new one (type 1)
        s.on(USER + "sendSmsForUsername", c -> {
            Store.User user = user(store, c);
            String phone = "1".equals(c.str("type")) ? freePhone(store, c.str("neoUsername")) : user.phone;
            store.sendCode(phone);
            return new JSONObject();
        });
        s.on(USER + "checkSmsForUsername", c -> {
            store.peekCode(user(store, c).phone, c.str("code"));
            return new JSONObject();
        });
        s.on(USER + "changeUsername", c -> {
            Store.User user = user(store, c);
            synchronized (store) {
                String phone = freePhone(store, c.str("neoUsername"));
                store.peekCode(user.phone, c.str("oldCode"));
                store.checkCode(phone, c.str("neoCode"));
                store.checkCode(user.phone, c.str("oldCode"));
                user.phone = phone;
            }
            return new JSONObject();
        });

        // balance, statement, recharges (never paid here: Store.payRecharge plays the payment)
        s.on(USER + "passengerGetBalance", c -> {
            Store.User user = user(store, c);
            JSONObject answer = Api.object("balance", user.balance);
            answer.put("hasPasscode", user.payPassword != null ? 1 : 0);
            return answer;
        });
        s.on(USER + "userGetWaterBills", c -> {
            Store.User user = user(store, c);
            JSONObject answer = Api.object("billList", JSONArray.toJSONString(page(user.bills, c, x -> true)));
            answer.put("money", user.balance);
            return answer;
        });
        s.on(USER + "userRecharge", c -> {
            Store.User user = user(store, c);
            double money = amount(c.str("money"), "请输入正确金额");
            int payWay = "2".equals(c.str("payWay")) ? 2 : 1;
            JSONObject order = store.newRecharge(user, money, payWay);
            return payment(order.getString("id"), money, payWay, "余额充值");
        });
        s.on(USER + "userGetRechargeList", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : page(user(store, c).recharges, c, o -> o.getBooleanValue("paid"))) {
                JSONObject row = Api.object("timeStr", order.getString("timeStr"));
                row.put("payWayStr", order.getString("payWayStr"));
                row.put("money", money(order.getDoubleValue("money")));
                rows.add(row);
            }
            return Api.object("rechargeList", rows);
        });

        // withdrawals: bound accounts, minimum, amount taken from the balance at once
        s.on(USER + "userCashOutIndex", c -> cashOutIndex(store, user(store, c)));
        s.on(USER + "userBindAliCash", c -> {
            Store.User user = user(store, c);
            if (c.str("aliAccountCash").isEmpty() || c.str("aliRealnameCash").isEmpty()) {
                throw new ApiError("请填写支付宝账号和真实姓名");
            }
            user.aliAccount = c.str("aliAccountCash");
            user.aliRealname = c.str("aliRealnameCash");
            return cashOutIndex(store, user);
        });
        s.on(USER + "userBindWXCash", c -> {
            Store.User user = user(store, c);
            if (c.str("wxOpenIdCash").isEmpty()) {
                throw new ApiError("请先授权微信");
            }
            user.wxOpenId = c.str("wxOpenIdCash");
            user.wxNickname = c.str("wxNicknameCash");
            user.wxPic = c.str("wxPicCash");
            return cashOutIndex(store, user);
        });
        s.on(USER + "userApplyCashOut", c -> {
            Store.User user = user(store, c);
            boolean ali = "2".equals(c.str("accountType"));
            if (ali ? user.aliAccount.isEmpty() : user.wxOpenId.isEmpty()) {
                throw new ApiError(ali ? "您还未绑定支付宝账号" : "您还未绑定微信账号");
            }
            double money = amount(c.str("money"), "请输入正确的提现金额");
            synchronized (user) {
                if (money < minCashOut(store) || money > user.balance) {
                    throw new ApiError("请输入正确的提现金额");
                }
                user.balance = Math.round((user.balance - money) * 100) / 100.0;
                JSONObject cashOut = Api.object("id", store.newId("w"));
                cashOut.put("money", money(money));
                cashOut.put("accountType", ali ? 2 : 1);
                cashOut.put("cashOutTimeStr", Store.now());
                cashOut.put("statusStr", "审核中");
                cashOut.put("timeStr", "--");
                user.cashOuts.add(0, cashOut);
                store.bill(user, ali ? "提现到支付宝" : "提现到微信", -money);
            }
            return "提现申请已提交";
        });
        s.on(USER + "userGetCashOutList", c -> Api.object("cashOutList", page(user(store, c).cashOuts, c, x -> true)));

        // coupons: seed redeem codes each good once; the order's list filters by the order if known
        s.on(USER + "userGetCouponsList", c ->
                Api.object("couponList", coupons(store, page(user(store, c).coupons, c, AccountEndpoints::usable))));
        s.on(USER + "getUsableCouponByOrder", c -> {
            Store.User user = user(store, c);
            JSONObject order = store.orderLookup == null ? null : store.orderLookup.apply(c.str("orderId"));
            return Api.object("couponList", coupons(store, page(user.coupons, c, x -> usable(x) && fits(x, order))));
        });
        s.on(USER + "getCouponByRedeemCode", c -> {
            Store.User user = user(store, c);
            JSONObject template = store.seed.getJSONObject("redeemCodes").getJSONObject(c.str("code"));
            if (template == null) {
                throw new ApiError("兑换码无效");
            }
            if (store.usedCodes.putIfAbsent(c.str("code"), user.uid) != null) {
                throw new ApiError("兑换码已被使用");
            }
            store.giveCoupon(user, template);
            return "兑换成功";
        });

        // emergency contacts and travel safety
        s.on(USER + "getAllContacts", c -> Api.object("contactList", JSONArray.toJSONString(user(store, c).contacts)));
        s.on(USER + "addEmergencyContact", c -> {
            Store.User user = user(store, c);
            if (c.str("name").isEmpty() || !c.str("telNo").matches("\\d{11}")) {
                throw new ApiError("请输入正确的联系人名称和电话");
            }
            JSONObject contact = find(user.contacts, c.str("id"));
            if (contact == null && !c.str("id").isEmpty()) {
                throw new ApiError("联系人不存在");
            }
            if (contact == null) {
                if (user.contacts.size() >= MAX_CONTACTS) {
                    throw new ApiError("最多添加" + MAX_CONTACTS + "位紧急联系人");
                }
                contact = Api.object("id", store.newId("p"));
                user.contacts.add(contact);
            }
            contact.put("name", c.str("name"));
            contact.put("telNo", c.str("telNo"));
            contact.put("autoSwitch", c.body.getBooleanValue("autoSwitch"));
            return new JSONObject();
        });
        s.on(USER + "getAutoShareConfig", c -> shareConfig(user(store, c)));
        s.on(USER + "setAutoShareConfig", c -> {
            Store.User user = user(store, c);
            if (!c.str("autoShareStart").matches("\\d{2}:\\d{2}") || !c.str("autoShareEnd").matches("\\d{2}:\\d{2}")) {
                throw new ApiError("请选择正确的时间段");
            }
            user.autoShare = c.body.getBooleanValue("autoSwitch");
            user.autoShareStart = c.str("autoShareStart");
            user.autoShareEnd = c.str("autoShareEnd");
            return shareConfig(user);
        });
        s.on(USER + "insertPolice", c -> {
            Store.User user = user(store, c);
            JSONObject alarm = Api.object("uid", user.uid);
            alarm.put("lat", c.num("lat"));
            alarm.put("lon", c.num("lon"));
            alarm.put("orderId", c.str("orderId"));
            alarm.put("timeStr", Store.now());
            store.alarms.add(alarm);
            System.out.println("[stand-in] alarm from " + user.phone + ": " + alarm.toJSONString());
            return shareConfig(user);
        });

        // common addresses: type 0 (or "home") home, 1 (or "company") company
        s.on(USER + "setCommonAddress", c -> {
            Store.User user = user(store, c);
            if (c.str("detailAddress").isEmpty()) {
                throw new ApiError("请选择地址");
            }
            JSONObject address = Api.object("mainAddress", c.str("mainAddress"));
            address.put("detailAddress", c.str("detailAddress"));
            address.put("latitude", c.num("latitude"));
            address.put("longitude", c.num("longitude"));
            String type = c.str("type");
            if (type.equals("0") || type.equals("home")) {
                user.home = address;
            } else if (type.equals("1") || type.equals("company")) {
                user.company = address;
            } else {
                throw new ApiError("地址类型错误");
            }
            return new JSONObject();
        });

        // invoices (applied for on the order side), dictionary, ads, voice token
        s.on(USER + "getInvoiceList", c -> Api.object("invoiceList", page(user(store, c).invoices, c, x -> true)));
        s.on(USER + "getDictionaryByType", c -> {
            JSONArray tags = store.seed.getJSONObject("dictionary").getJSONArray(c.str("type"));
            return Api.object("taglist", (tags == null ? new JSONArray() : tags).toJSONString());
        });
        s.on(USER + "clickAdLog", c -> {
            store.adClicks.merge(c.str("advertisementId"), 1, Integer::sum);
            return "";
        });
        s.on(USER + "getVoiceRecognitionToken", c -> {
            // The token is a random hex string rather than one issued by the recognition service,
            // so requests made with it would be refused. Its expiry is set one day ahead, in Unix
            // seconds.
            JSONObject answer = Api.object("aliAccessToken", random());
            answer.put("expireTime", System.currentTimeMillis() / 1000 + 24 * 3600);
            return answer;
        });
    }

    /** The login answer: tokens of a new session; bind tells LoginActivity the account has a phone. */
    static JSONObject session(Store store, Store.User user) {
        store.replaceSessions(user.uid);
        JSONObject answer = Api.object("uid", user.uid);
        answer.put("username", user.phone);
        answer.put("access_token", store.newToken(user.uid));
        answer.put("refresh_token", store.newToken(user.uid));
        answer.put("bind", true);
        answer.put("editSchemeFlag", 0);
        return answer;
    }

    /** A RechargeModel for a payment of money by WeChat (1) or Alipay (2); it never completes here. */
    static JSONObject payment(String tradeNo, double money, int payWay, String subject) {
        JSONObject answer = Api.object("payWay", payWay);
        answer.put("needPay", 1);
        if (payWay == 2) {
            // The sign here is a random hex string, not a signature over the order fields, so the
            // Alipay SDK will not accept this order string as a real payment.
            answer.put("charge", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                    + "&total_amount=" + money(money) + "&subject=" + subject + "&sign=" + random());
        } else {
            JSONObject wx = Api.object("appid", "standin");
            wx.put("partnerid", "standin");
            wx.put("prepayid", tradeNo);
            wx.put("noncestr", random());
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("extdata", subject);
            wx.put("sign", random());
            answer.put("mapWX", wx);
        }
        return answer;
    }

    private static Store.User user(Store store, Call c) {
        return store.user(c.user());
    }

    static String authStateStr(int state) {
        switch (state) {
            case 1:
                return "审核中";
            case 2:
                return "认证失败";
            case 5:
                return "已认证";
            default:
                return "未认证";
        }
    }

    private static String code(Call c) {
        if (c.str("code").isEmpty()) {
            throw new ApiError("授权失败");
        }
        return c.str("code");
    }

    private static long hash(String text) {
        return (text.hashCode() & 0x7fffffffL) * 7919 % 1000000000000L;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String passcode(String password) {
        if (!password.matches("\\d{6}")) {
            throw new ApiError("支付密码须为6位数字");
        }
        return password;
    }

    /** A valid phone not used by another account. */
    private static String freePhone(Store store, String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("请输入正确的手机号");
        }
        if (store.userByPhone(phone) != null) {
            throw new ApiError("该手机号已注册");
        }
        return phone;
    }

    private static double amount(String text, String error) {
        try {
            double money = new BigDecimal(text).setScale(2, RoundingMode.DOWN).doubleValue();
            if (money > 0 && money <= 100000) {
                return money;
            }
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        throw new ApiError(error);
    }

    static String money(double money) {
        return new BigDecimal(String.valueOf(money)).stripTrailingZeros().toPlainString();
    }

    private static double minCashOut(Store store) {
        return store.seed.getDoubleValue("minCashOut");
    }

    private static JSONObject cashOutIndex(Store store, Store.User user) {
        JSONObject answer = Api.object("minCashOut", minCashOut(store));
        answer.put("balance", user.balance);
        answer.put("aliBindingFlag", user.aliAccount.isEmpty() ? 0 : 1);
        answer.put("aliAccount", user.aliAccount);
        answer.put("aliRealnameCash", user.aliRealname);
        answer.put("wxBindingFlag", user.wxOpenId.isEmpty() ? 0 : 1);
        answer.put("wxNicknameCash", user.wxNickname);
        answer.put("wxOpenIdCash", user.wxOpenId);
        answer.put("wxPicCash", user.wxPic);
        return answer;
    }

    private static JSONObject shareConfig(Store.User user) {
        JSONObject answer = Api.object("autoSwitch", user.autoShare);
        answer.put("autoShareStart", user.autoShareStart);
        answer.put("autoShareEnd", user.autoShareEnd);
        return answer;
    }

    /** The rows of page `offset` (from 1) among those that pass the filter. */
    private static List<JSONObject> page(List<JSONObject> all, Call c, Predicate<JSONObject> filter) {
        int page = Math.max(1, (int) c.num("offset"));
        List<JSONObject> rows = new ArrayList<>();
        int skip = (page - 1) * PAGE;
        for (JSONObject row : all) {
            if (filter.test(row) && skip-- <= 0 && rows.size() < PAGE) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject row : list) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** Unused and not expired. */
    static boolean usable(JSONObject coupon) {
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        return !coupon.getBooleanValue("used") && coupon.getString("end").compareTo(today) >= 0;
    }

    /** Whether a coupon applies to an order (service type and minimum amount); any, if the order is unknown. */
    static boolean fits(JSONObject coupon, JSONObject order) {
        if (order == null) {
            return true;
        }
        String type = coupon.getString("serviceType");
        return (type == null || type.isEmpty() || type.equals(order.getString("serviceType")))
                && order.getDoubleValue("orderAmount") >= coupon.getDoubleValue("minAmount");
    }

    /** The couponList text; estimatedCount = redeem codes still unused. */
    private static String coupons(Store store, List<JSONObject> rows) {
        int left = store.seed.getJSONObject("redeemCodes").size() - store.usedCodes.size();
        JSONArray list = new JSONArray();
        for (JSONObject coupon : rows) {
            JSONObject row = new JSONObject(true);
            row.putAll(coupon);
            row.put("estimatedCount", left);
            list.add(row);
        }
        return list.toJSONString();
    }

    /** Keeps the part "file" of a multipart body in Store.files and gives its name. */
    private static String upload(Store store, Call c) {
        String uid = c.user();
        String text = new String(c.raw, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (text.startsWith("--") && eol > 0) {
            for (String part : text.split(Pattern.quote(text.substring(0, eol)))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                    continue;
                }
                String body = part.substring(head + 4);
                if (body.endsWith("\r\n")) {
                    body = body.substring(0, body.length() - 2);
                }
                Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]+)?\"").matcher(part.substring(0, head));
                String ext = m.find() && m.group(1) != null ? m.group(1) : ".jpg";
                String name = uid + "-" + store.newId("f") + ext;
                store.files.put(name, body.getBytes(StandardCharsets.ISO_8859_1));
                return name;
            }
        }
        throw new ApiError("请选择要上传的文件");
    }
}
