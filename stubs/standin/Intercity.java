/*
 * Intercity lines of the backend stand-in (see StandInServer): lines between cities with their
 * stations and service areas (polygons of points), and the driver classes (shifts) that run on
 * them each day with their seats and prices. Lines and daily class times come from seed.json
 * ("intercity"); the classes of today and the next two days are made from them, and their seats
 * are taken by the pooling orders of Orders.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListSet;

import standin.StandInServer.ApiError;

public class Intercity {
    /** Days ahead (today included) that have classes. */
    static final int DAYS = 3;
    /** Average intercity speed, km/h, and road length over straight distance. */
    static final double SPEED = 70, ROAD = 1.3;
    /** Pooling types: 1 charter (包车), 2 pooling (拼车). */
    static final int CHARTER = 1, POOLING = 2;

    /** One departure of a driver on a line. */
    public static class DriverClass {
        public final String id;
        public final JSONObject line;
        public final JSONObject driver;
        public final long departure;
        /** Seats of the car (5 or 7); passengers sit in seats "1".."seats-1". */
        public final int carSeats;
        /** Whether the class may run as a charter / as pooling. */
        public final boolean canCharter, canPool;
        /** Set once booked as a charter. */
        public boolean chartered;
        public final Set<Integer> taken = new ConcurrentSkipListSet<>();

        DriverClass(String id, JSONObject line, JSONObject driver, long departure, String types) {
            this.id = id;
            this.line = line;
            this.driver = driver;
            this.departure = departure;
            this.carSeats = driver.getIntValue("seats") > 0 ? driver.getIntValue("seats") : 5;
            this.canCharter = types.contains("1");
            this.canPool = types.contains("2");
        }

        public List<String> freeSeats() {
            List<String> free = new ArrayList<>();
            for (int seat = 1; seat < carSeats; seat++) {
                if (!taken.contains(seat)) {
                    free.add(String.valueOf(seat));
                }
            }
            return free;
        }

        /** The type it runs as now: a charter once chartered, pooling once a seat is sold. */
        int poolingType() {
            return chartered || !canPool ? CHARTER : POOLING;
        }
    }

    private final Store store;
    final JSONObject seed;
    private final Map<String, DriverClass> classes = new LinkedHashMap<>();

    Intercity(Store store) {
        this.store = store;
        JSONObject intercity = store.seed.getJSONObject("intercity");
        this.seed = intercity == null ? new JSONObject() : intercity;
    }

    public JSONArray lines() {
        JSONArray lines = seed.getJSONArray("lines");
        return lines == null ? new JSONArray() : lines;
    }

    JSONObject line(String lineId) {
        for (Object o : lines()) {
            if (((JSONObject) o).getString("lineId").equals(lineId)) {
                return (JSONObject) o;
            }
        }
        throw new ApiError("线路不存在");
    }

    JSONObject driver(String driverId) {
        for (Object o : store.seedArray("drivers")) {
            if (((JSONObject) o).getString("id").equals(driverId)) {
                return (JSONObject) o;
            }
        }
        throw new IllegalStateException("no driver " + driverId);
    }

    /** Makes the classes of today and the next days from the lines' daily times. */
    private void makeClasses() {
        Calendar day = Calendar.getInstance();
        for (int d = 0; d < DAYS; d++) {
            String date = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
            for (Object o : lines()) {
                JSONObject line = (JSONObject) o;
                for (Object t : line.getJSONArray("classes")) {
                    JSONObject template = (JSONObject) t;
                    String time = template.getString("time");
                    String id = line.getString("lineId") + "-" + date + "-" + time.replace(":", "");
                    if (!classes.containsKey(id)) {
                        Calendar at = (Calendar) day.clone();
                        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
                        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
                        at.set(Calendar.SECOND, 0);
                        at.set(Calendar.MILLISECOND, 0);
                        classes.put(id, new DriverClass(id, line, driver(template.getString("driverId")),
                                at.getTimeInMillis(), template.getString("types")));
                    }
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** A class by id (departed ones too, for the orders that have it). */
    public synchronized DriverClass cls(String id) {
        makeClasses();
        DriverClass cls = classes.get(id);
        if (cls == null) {
            throw new ApiError("班次不存在");
        }
        return cls;
    }

    /** Classes of a line not yet departed, by departure time. */
    public synchronized List<DriverClass> classes(String lineId) {
        makeClasses();
        List<DriverClass> list = new ArrayList<>();
        for (DriverClass cls : classes.values()) {
            if (cls.line.getString("lineId").equals(lineId) && cls.departure > System.currentTimeMillis()) {
                list.add(cls);
            }
        }
        list.sort((a, b) -> Long.compare(a.departure, b.departure));
        return list;
    }

    /** A class made for one appointment order when no listed class fits (the dispatcher adds a car). */
    synchronized DriverClass extraClass(JSONObject line, long departure, int carSeats) {
        JSONObject driver = null;
        for (Object o : store.seedArray("drivers")) {
            JSONObject d = (JSONObject) o;
            if ("CJZX".equals(d.getString("serviceType")) && (driver == null || d.getIntValue("seats") == carSeats)) {
                driver = d;
            }
        }
        if (driver == null) {
            throw new IllegalStateException("no intercity driver");
        }
        String id = line.getString("lineId") + "-" + new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date(departure))
                + "-x" + classes.size();
        DriverClass cls = new DriverClass(id, line, driver, departure, "1,2");
        classes.put(id, cls);
        return cls;
    }

    /** The class whose QR code the driver shows: its id, or a text ending in driverClassId=<id>. */
    DriverClass byQrCode(String text) {
        String id = text.contains("driverClassId=") ? text.substring(text.lastIndexOf('=') + 1) : text;
        try {
            return cls(id.trim());
        } catch (ApiError e) {
            throw new ApiError("无效的二维码");
        }
    }

    static String qrCode(DriverClass cls) {
        return "standin://pooling?driverClassId=" + cls.id;
    }

    // ---- areas and fees

    /** Whether a point lies in one of the polygons (lists of {lat, lng}). */
    static boolean inArea(JSONArray polygons, double lat, double lon) {
        for (Object p : polygons) {
            JSONArray polygon = (JSONArray) p;
            boolean in = false;
            for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
                JSONObject a = polygon.getJSONObject(i), b = polygon.getJSONObject(j);
                double ay = a.getDoubleValue("lat"), ax = a.getDoubleValue("lng");
                double by = b.getDoubleValue("lat"), bx = b.getDoubleValue("lng");
                if ((ay > lat) != (by > lat) && lon < (bx - ax) * (lat - ay) / (by - ay) + ax) {
                    in = !in;
                }
            }
            if (in) {
                return true;
            }
        }
        return false;
    }

    static JSONArray areas(JSONObject line, boolean start) {
        return line.getJSONArray(start ? "startAreas" : "endAreas");
    }

    /** [lon, lat] of a station. */
    static JSONArray station(JSONObject line, boolean start) {
        return line.getJSONArray(start ? "startStation" : "endStation");
    }

    /** The per-person pickup (start) or drop-off fee for a point: free near the station, per km beyond. */
    static double fee(JSONObject line, boolean start, double lat, double lon) {
        if (!inArea(areas(line, start), lat, lon)) {
            throw new ApiError(start ? "上车地点不在服务范围内" : "下车地点不在服务范围内");
        }
        JSONArray station = station(line, start);
        double km = Api.km(lat, lon, station.getDoubleValue(1), station.getDoubleValue(0));
        return Math.ceil(Math.max(0, km - line.getDoubleValue("freeKm")) * line.getDoubleValue("perKm"));
    }

    /** Road km between two points. */
    static double roadKm(double lat1, double lon1, double lat2, double lon2) {
        return Math.round(Api.km(lat1, lon1, lat2, lon2) * ROAD * 10) / 10.0;
    }

    static int minutes(double km) {
        return (int) Math.ceil(km / SPEED * 60);
    }

    /** The line whose start area holds the pickup and whose end area holds the drop-off, or null. */
    JSONObject lineFor(double pickLat, double pickLon, double sendLat, double sendLon) {
        for (Object o : lines()) {
            JSONObject line = (JSONObject) o;
            if (inArea(areas(line, true), pickLat, pickLon) && inArea(areas(line, false), sendLat, sendLon)) {
                return line;
            }
        }
        return null;
    }

    /** The fare of a class: per person when pooling, per car when chartered. */
    static double price(JSONObject line, int poolingType, int carSeats) {
        if (poolingType == CHARTER) {
            return line.getDoubleValue(carSeats == 7 ? "priceForSevenSeats" : "priceForFiveSeats");
        }
        return line.getDoubleValue("price");
    }

    // ---- views the app reads

    /** A LineModel (hot lines). */
    static JSONObject lineModel(JSONObject line) {
        JSONObject model = new JSONObject(true);
        for (String key : new String[]{"lineId", "lineName", "startNation", "endNation", "startStationAddress",
                "endStationAddress", "startNationCode", "endNationCode"}) {
            model.put(key, line.get(key));
        }
        model.put("poolingType", String.valueOf(POOLING));
        return model;
    }

    /** A DriverClassModel of a class, as it would run with the given pooling type. */
    static JSONObject classModel(DriverClass cls, int poolingType) {
        JSONObject line = cls.line;
        JSONObject driver = cls.driver;
        JSONObject model = new JSONObject(true);
        model.put("driverClassId", cls.id);
        model.put("poolingType", poolingType);
        model.put("changePoolingType", cls.canCharter && cls.canPool && cls.taken.isEmpty() ? 1 : 0);
        model.put("startTimeStr", new SimpleDateFormat("MM-dd HH:mm").format(new Date(cls.departure)));
        model.put("startCityName", line.getString("startNation"));
        model.put("endCityName", line.getString("endNation"));
        model.put("startPointStr", line.getString("startStationAddress"));
        model.put("endPointStr", line.getString("endStationAddress"));
        model.put("startStationAddress", line.getString("startStationAddress"));
        model.put("endStationAddress", line.getString("endStationAddress"));
        // copies: fastjson would write a shared object twice as a "$ref"
        model.put("startStationLocation", Orders.copy(station(line, true)));
        model.put("endStationLocation", Orders.copy(station(line, false)));
        model.put("startAreaListList", Orders.copy(areas(line, true)));
        model.put("endAreaListList", Orders.copy(areas(line, false)));
        model.put("startAreaLocationList", Orders.copy(areas(line, true).getJSONArray(0)));
        model.put("endAreaLocationList", Orders.copy(areas(line, false).getJSONArray(0)));
        model.put("chooseStartAddressFlag", 1);
        model.put("chooseEndAddressFlag", 1);
        model.put("chooseSeatType", 1);
        model.put("transportType", 4);
        model.put("transportTypeStr", "上门接送");
        List<String> free = cls.freeSeats();
        model.put("useableSeats", free);
        model.put("useableSeatNum", free.size());
        model.put("useableSeat", free.size());
        model.put("carSeat", cls.carSeats);
        model.put("price", price(line, POOLING, cls.carSeats));
        model.put("allSeatPrice", price(line, CHARTER, cls.carSeats));
        model.put("pickupAmount", 0);
        model.put("sendAmount", 0);
        JSONArray from = station(line, true), to = station(line, false);
        double km = roadKm(from.getDoubleValue(1), from.getDoubleValue(0), to.getDoubleValue(1), to.getDoubleValue(0));
        int minutes = minutes(km);
        model.put("expKilo", String.valueOf(km));
        model.put("expMinute", String.valueOf(minutes));
        // hours only: the row writes "小时" after it
        model.put("expHour", Orders.money(Math.round(minutes / 6.0) / 10.0));
        model.put("noteList", new ArrayList<>());
        model.put("carPic", "");
        Orders.putDriver(model, driver);
        model.put("orderCount", String.valueOf(driver.getIntValue("orders")));
        return model;
    }

    /** The cities where lines start (searchType 1) or end (2), grouped by initial with a 热门 group first. */
    JSONArray nationPieces(int searchType) {
        Map<String, JSONObject> cities = new LinkedHashMap<>();
        for (Object o : lines()) {
            JSONObject line = (JSONObject) o;
            String name = line.getString(searchType == 2 ? "endNation" : "startNation");
            JSONObject city = new JSONObject(true);
            city.put("nationName", name);
            city.put("nationCode", line.getLongValue(searchType == 2 ? "endNationCode" : "startNationCode"));
            cities.put(name, city);
        }
        Map<String, JSONArray> byInitial = new TreeMap<>();
        JSONObject initials = seed.getJSONObject("initials");
        for (JSONObject city : cities.values()) {
            String initial = initials == null ? null : initials.getString(city.getString("nationName"));
            byInitial.computeIfAbsent(initial == null ? "#" : initial, k -> new JSONArray()).add(city);
        }
        JSONArray pieces = new JSONArray();
        pieces.add(piece("热门", new JSONArray(new ArrayList<>(cities.values()))));
        for (Map.Entry<String, JSONArray> entry : byInitial.entrySet()) {
            pieces.add(piece(entry.getKey(), entry.getValue()));
        }
        return Orders.copy(pieces);
    }

    private static JSONObject piece(String initial, JSONArray nations) {
        JSONObject piece = new JSONObject(true);
        piece.put("initial", initial);
        piece.put("nationList", nations);
        return piece;
    }
}
