/*
 * The REST endpoints of the backend stand-in (see StandInServer), each computing its answer from
 * the request and the Store. Paths are the app's (api/AccountApi, api/CarApi).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Api {
    static final String USER = "rest/api/user/";
    static final String TRAVEL = "rest/api/travel/";
    static final String AUTH = "auth/mobile/";
    /** Average city speed used for "minutes away", km/h. */
    static final double SPEED = 30;

    private Api() {
    }

    static void register(StandInServer s) {
        Store store = s.store;
        // pages: articleType -> a page of the stand-in; the token variant names the user
        s.on(USER + "getStaticUrl", c -> restUrl(store.baseUrl + "page/" + c.str("articleType")));
        s.on(USER + "getStaticUrlWithToken", c -> restUrl(store.baseUrl + "page/" + c.str("articleType") + "?uid=" + c.user()));

        s.on(USER + "openApp", c -> "");
        s.on(USER + "getAdList", c -> {
            JSONArray ads = new JSONArray();
            for (Object o : store.seedArray("ads")) {
                JSONObject ad = new JSONObject(true);
                ad.putAll((JSONObject) o);
                ad.put("url", store.baseUrl + ad.getString("url"));
                ads.add(ad);
            }
            return object("adList", ads);
        });
        s.on(USER + "getNoticeList", c -> {
            JSONArray notices = new JSONArray();
            notices.addAll(store.seedArray("notices"));
            notices.addAll(store.notices);
            return object("noticeList", notices);
        });
        s.on(USER + "getActivityList", c -> object("activityList", store.seedArray("activities")));
        s.on(USER + "getVersion", c -> {
            JSONObject latest = store.version != null ? store.version : store.seed.getJSONObject("version");
            JSONObject answer = new JSONObject(true);
            answer.putAll(latest);
            answer.put("url", store.baseUrl + latest.getString("url"));
            answer.put("isNew", newer(latest.getString("versionName"), c.str("version")) ? 0 : 1);
            return answer;
        });

        // the service categories of a city (else the default list)
        s.on(USER + "serviceCategory", c -> {
            JSONObject categories = store.seed.getJSONObject("categories");
            JSONArray list = categories.getJSONArray(c.str("city"));
            return (list != null ? list : categories.getJSONArray("default")).toJSONString();
        });
        s.on(USER + "editSchemaByLocation", c -> new JSONObject());
        s.on(USER + "getHotNations", c -> {
            JSONArray citys = new JSONArray();
            for (Object city : store.seedArray("hotCities")) {
                citys.add(object("city", city));
            }
            return object("citys", citys);
        });
        s.on(TRAVEL + "getNearCar", c -> nearCars(store, c));

        // login by SMS code
        s.on(AUTH + "getLoginCode", c -> {
            String phone = c.str("userName");
            if (!phone.matches("1\\d{10}")) {
                throw new StandInServer.ApiError("请输入正确的手机号");
            }
            store.sendCode(phone);
            return "验证码已发送";
        });
        s.on(AUTH + "pa/login", c -> {
            String phone = c.str("userName");
            store.checkCode(phone, c.str("smsCode"));
            Store.User user = store.login(phone);
            // a third-party login (type 1 Alipay, 2 WeChat) not yet bound gets this phone
            if (!c.str("openId").isEmpty()) {
                store.openIds.put(c.str("type") + ":" + c.str("openId"), user.uid);
            }
            return AccountEndpoints.session(store, user);
        });
        s.on(USER + "userInfo", c -> account(store.user(c.user())));
        s.on(USER + "getSettings", c -> object("voiceSwitch", store.user(c.user()).voiceSwitch ? 1 : 0));
        s.on(USER + "setSettings", c -> {
            store.user(c.user()).voiceSwitch = "1".equals(c.str("voiceSwitch")) || "true".equals(c.str("voiceSwitch"));
            return new JSONObject();
        });
        s.on(USER + "paLogout", c -> {
            store.logout(c.user());
            return "";
        });
        AccountEndpoints.register(s);
        OrderEndpoints.register(s);
    }

    static JSONObject object(String key, Object value) {
        JSONObject object = new JSONObject();
        object.put(key, value);
        return object;
    }

    private static JSONObject restUrl(String url) {
        return object("restUrl", url);
    }

    static JSONObject account(Store.User user) {
        JSONObject answer = new JSONObject();
        answer.put("uid", user.uid);
        answer.put("username", user.phone);
        answer.put("name", user.nickname.isEmpty() ? user.phone : user.nickname);
        answer.put("nickname", user.nickname);
        answer.put("userHeader", user.userHeader);
        answer.put("gender", user.gender);
        answer.put("job", user.job);
        answer.put("signNote", user.signNote);
        answer.put("home", user.home);
        answer.put("company", user.company);
        answer.put("staffNumber", "4000000000");
        answer.put("userAuthState", user.authState);
        answer.put("userAuthStateStr", AccountEndpoints.authStateStr(user.authState));
        return answer;
    }

    /** Whether version a is newer than b (dotted numbers). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /** Free drivers of the service type within 5 km of the point, nearest first. */
    private static Object nearCars(Store store, StandInServer.Call c) {
        double lat = c.num("latitude"), lon = c.num("longitude");
        String type = c.str("serviceType");
        List<JSONObject> near = new ArrayList<>();
        for (Object o : store.seedArray("drivers")) {
            JSONObject driver = (JSONObject) o;
            double km = km(lat, lon, driver.getDoubleValue("lat"), driver.getDoubleValue("lon"));
            boolean free = !driver.getBooleanValue("busy");
            if (km <= 5 && free && (type.isEmpty() || type.equals(driver.getString("serviceType")))) {
                JSONObject car = new JSONObject();
                car.put("location", new double[]{driver.getDoubleValue("lon"), driver.getDoubleValue("lat")});
                car.put("km", km);
                near.add(car);
            }
        }
        near.sort(Comparator.comparingDouble(car -> car.getDoubleValue("km")));
        JSONObject answer = new JSONObject();
        answer.put("carList", JSONArray.toJSONString(near));
        if (near.isEmpty()) {
            answer.put("nearDistance", -1);
            answer.put("nearTime", -1);
            answer.put("indexMarkertext", "附近暂无车辆");
        } else {
            double km = near.get(0).getDoubleValue("km");
            int minutes = (int) Math.ceil(km / SPEED * 60);
            answer.put("nearDistance", Math.round(km * 10) / 10.0);
            answer.put("nearTime", minutes);
            answer.put("indexMarkertext", near.size() + "辆车在附近，最快" + minutes + "分钟接驾");
        }
        return answer;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lon2 - lon1);
        double a = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(q / 2) * Math.sin(q / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
