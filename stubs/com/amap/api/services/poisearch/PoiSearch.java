// Stand-in for the AMap search SDK's PoiSearch: keyword/type search over the stand-in's place list
// (core.Places), within a city or around a point, one page at a time (pages count from 1). The
// answer comes on the main looper through OnPoiSearchListener with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = search(q, b);
                // Reports code 1000 even for an empty page, as GeocodeSearch does here, while the
                // SDK reports failures with other codes.
                if (listener != null) listener.onPoiSearched(result, 1000);
            }
        });
    }

    static PoiResult search(Query q, final SearchBound b) {
        List<Places.Place> found = new ArrayList<>();
        String keyword = q.getQueryString() == null ? "" : q.getQueryString().trim().toLowerCase();
        String category = q.getCategory() == null ? "" : q.getCategory().trim();
        if (!keyword.isEmpty() || !category.isEmpty()) {
            for (Places.Place p : Places.all()) {
                String text = (p.name + " " + p.address + " " + p.district + " " + p.city).toLowerCase();
                if (!keyword.isEmpty() && !text.contains(keyword)) continue;
                if (!category.isEmpty() && !matchesCategory(p, category)) continue;
                if (b != null) {
                    if (distance(b.getCenter(), p) > b.getRange()) continue;
                } else if (!Places.inCity(p, q.getCity())) {
                    continue;
                }
                found.add(p);
            }
        }
        if (b != null && b.isDistanceSort()) {
            Collections.sort(found, (x, y) -> Double.compare(distance(b.getCenter(), x), distance(b.getCenter(), y)));
        }
        int size = q.getPageSize() > 0 ? q.getPageSize() : 20;
        int page = Math.max(1, q.getPageNum());
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            pois.add(found.get(i).toPoiItem());
        }
        return new PoiResult(q, b, pois, (found.size() + size - 1) / size);
    }

    private static boolean matchesCategory(Places.Place p, String category) {
        // Types are matched as text in the place's name or address, not as the SDK's POI type
        // codes or category names.
        for (String type : category.split("\\|")) {
            if (!type.isEmpty() && (p.name.contains(type) || p.address.contains(type))) return true;
        }
        return false;
    }

    private static double distance(LatLonPoint c, Places.Place p) {
        return Places.distance(c.getLatitude(), c.getLongitude(), p.lat, p.lon);
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Never called by this stub, which has no search by id; the SDK calls it for
         * searchPOIIdAsyn.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** Keyword, type (types joined by "|") and city (name, city code or adcode; "" for all). */
        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        /** Places within range metres of center. */
        public SearchBound(LatLonPoint center, int range, boolean isDistanceSort) {
            this.center = center;
            this.range = range;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }
}
