// Stand-in's own (no SDK class): the small place list behind the AMap search and geocoding
// stand-ins and the location stand-in, read from /com/amap/api/services/places.tsv
// (name, address, city, district, adcode, citycode, lat, lon).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    private static List<Place> places;

    private Places() {
    }

    public static final class Place {
        public final String name, address, city, district, adcode, citycode;
        public final double lat, lon;

        Place(String[] f) {
            name = f[0];
            address = f[1];
            city = f[2];
            district = f[3];
            adcode = f[4];
            citycode = f[5];
            lat = Double.parseDouble(f[6]);
            lon = Double.parseDouble(f[7]);
        }

        public String province() {
            return Places.province(adcode);
        }

        public PoiItem toPoiItem() {
            // The id is built from the adcode and the name's hash, so it is not an AMap POI id
            // that the SDK could look up.
            PoiItem item = new PoiItem(adcode + "-" + Math.abs(name.hashCode()), new LatLonPoint(lat, lon), name, address);
            item.setAdName(district);
            item.setAdCode(adcode);
            item.setCityName(city);
            item.setCityCode(citycode);
            item.setProvinceName(province());
            // In the SDK, a PoiItem's direction is a compass direction from the search centre;
            // this stub stores the district there instead.
            item.setDirection(district); // the app reads the district from here
            return item;
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("/com/amap/api/services/places.tsv")) {
                if (in == null) throw new IllegalStateException("places.tsv is not on the class path");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\t");
                    if (f.length >= 8) list.add(new Place(f));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The place nearest to a point (any distance). */
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** A city given by name (with or without 市), city code or adcode. */
    public static boolean inCity(Place p, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        city = city.trim();
        if (city.equals(p.city) || city.equals(p.citycode) || stripCity(city).equals(stripCity(p.city))) return true;
        if (city.matches("\\d{6}")) {
            String prefix = city;
            while (prefix.endsWith("00")) prefix = prefix.substring(0, prefix.length() - 2);
            return p.adcode.startsWith(prefix);
        }
        return false;
    }

    private static String stripCity(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /**
     * Knows only four adcode prefixes and gives an empty string for any other, where the SDK
     * reports the real province name.
     */
    public static String province(String adcode) {
        switch (adcode.substring(0, 2)) {
            case "11": return "北京市";
            case "12": return "天津市";
            case "31": return "上海市";
            case "44": return "广东省";
            default: return "";
        }
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
