// Stand-in for the AMap search SDK's GeocodeSearch over the stand-in's place list (core.Places):
// point -> the nearest place's address (regeocode), address or city name -> points (geocode; a
// city name gives the city's first listed place). Answers come on the main looper with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = new RegeocodeResult(query, regeocode(query.getPoint()));
                // Always reports code 1000, even when nothing matches, while the SDK reports
                // failures such as network errors with other codes.
                if (listener != null) listener.onRegeocodeSearched(result, 1000);
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GeocodeResult result = new GeocodeResult(query, geocode(query.getLocationName(), query.getCity()));
                if (listener != null) listener.onGeocodeSearched(result, 1000);
            }
        });
    }

    static RegeocodeAddress regeocode(LatLonPoint point) {
        // Answers with the nearest listed place however far away it is, with an empty township and
        // house number, where the SDK describes the address at the point itself.
        Places.Place p = Places.nearest(point.getLatitude(), point.getLongitude());
        String province = p.province();
        String format = province + (p.city.equals(province) ? "" : p.city) + p.district + p.address + p.name;
        return new RegeocodeAddress(province, p.city, p.district, "", p.adcode, p.citycode,
                new StreetNumber(p.address, ""), format);
    }

    static List<GeocodeAddress> geocode(String name, String city) {
        List<GeocodeAddress> list = new ArrayList<>();
        if (name == null || name.trim().isEmpty()) return list;
        name = name.trim();
        for (Places.Place p : Places.all()) {
            if (Places.inCity(p, name)) { // a city: its first place stands for it
                String adcode = p.city.equals(p.province()) ? p.adcode.substring(0, 2) + "0000" : p.adcode.substring(0, 4) + "00";
                list.add(new GeocodeAddress(p.city, p.province(), p.city, "", adcode, new LatLonPoint(p.lat, p.lon)));
                return list;
            }
        }
        for (Places.Place p : Places.all()) {
            if (Places.inCity(p, city) && (p.name.contains(name) || p.address.contains(name))) {
                String province = p.province();
                String format = province + (p.city.equals(province) ? "" : p.city) + p.district + p.address + p.name;
                list.add(new GeocodeAddress(format, province, p.city, p.district, p.adcode, new LatLonPoint(p.lat, p.lon)));
            }
        }
        return list;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
