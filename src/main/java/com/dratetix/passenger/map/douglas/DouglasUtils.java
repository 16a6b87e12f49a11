/*
 * Simplifies a latitude/longitude polyline by recursive Douglas-Peucker splitting. compress marks
 * the points to keep in a boolean array. The private recursion splits each span at its farthest
 * point beyond the tolerance. distanceToSegment measures that distance in metres on a local flat
 * approximation. The input list is only read, and the result is a new list in the original order.
 */
package com.dratetix.passenger.map.douglas;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/**
 * 道格拉斯-普克 (Douglas-Peucker) thinning of a track: keeps the points that lie farther than
 * dMax metres from the line through their neighbours kept so far; the ends always stay.
 */
public class DouglasUtils {
    private ArrayList<LatLng> points;
    private double dMax;

    public DouglasUtils(ArrayList<LatLng> points, double dMax) {
        this.points = points;
        this.dMax = dMax;
    }

    /**
     * Fewer than three points cannot be thinned, so they come back as a copy; a null list gives an
     * empty result.
     */
    public ArrayList<LatLng> compress() {
        ArrayList<LatLng> result = new ArrayList<>();
        if (points == null || points.size() < 3) {
            if (points != null) {
                result.addAll(points);
            }
            return result;
        }
        // keep[i] marks the surviving points; both ends are set before the recursion starts.
        boolean[] keep = new boolean[points.size()];
        keep[0] = true;
        keep[points.size() - 1] = true;
        compress(0, points.size() - 1, keep);
        for (int i = 0; i < points.size(); i++) {
            if (keep[i]) {
                result.add(points.get(i));
            }
        }
        return result;
    }

    /**
     * Splits from..to at the interior point farthest from the segment from-to when that distance
     * exceeds dMax, then repeats on both halves; spans with no interior point stop. Example:
     * points 0..4, with point 2 at 12 m and dMax 10, keeps 2, then checks 1 within 0-2 and 3
     * within 2-4.
     */
    private void compress(int from, int to, boolean[] keep) {
        if (to - from < 2) {
            return;
        }
        int farthest = -1;
        double maxDistance = 0;
        for (int i = from + 1; i < to; i++) {
            double d = distanceToSegment(points.get(i), points.get(from), points.get(to));
            // Strict greater-than keeps the first of several equally distant points.
            if (d > maxDistance) {
                maxDistance = d;
                farthest = i;
            }
        }
        // farthest stays -1 when every interior point lies on the segment, so nothing is kept.
        if (farthest != -1 && maxDistance > dMax) {
            keep[farthest] = true;
            compress(from, farthest, keep);
            compress(farthest, to, keep);
        }
    }

    /**
     * Distance in metres from p to the segment a-b, on a flat projection around a.
     */
    private static double distanceToSegment(LatLng p, LatLng a, LatLng b) {
        double mPerDegLat = 111320;
        double mPerDegLon = 111320 * Math.cos(Math.toRadians(a.latitude));
        double px = (p.longitude - a.longitude) * mPerDegLon, py = (p.latitude - a.latitude) * mPerDegLat;
        double bx = (b.longitude - a.longitude) * mPerDegLon, by = (b.latitude - a.latitude) * mPerDegLat;
        double len2 = bx * bx + by * by;
        // t is p's projection onto a-b clamped to 0..1, so a point beyond an end is measured to
        // that end; a zero-length segment is measured to a.
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
        double dx = px - t * bx, dy = py - t * by;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
