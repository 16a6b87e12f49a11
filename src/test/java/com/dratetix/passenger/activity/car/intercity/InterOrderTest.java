/*
 * Follows a paid intercity booking on its trip screen while the test server's console plays the
 * driver, moving the car, starting and ending the trip. openTrip reaches the screen from the
 * pending trips list. markerAt and lineThrough read markers and polylines back from the AMap to
 * see what is drawn. After arrival the test checks the shared trip page over HTTP, the cost
 * details, a complaint and a rating. A second test cancels an hour before departure and checks the
 * fee and the refund to the balance.
 */
package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.CostDetailsActivity;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.popup.EvaluatePopup;
import com.dratetix.passenger.view.ratingstar.RatingStarView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Orders.Order;

/** A paid booking's trip screen, moved on by the driver's pushes, then shared, complained about and rated. */
public class InterOrderTest extends IntercityTestBase {

    /** The user's paid booking, opened from the intercity screen's trips to handle. */
    private static InterOrderActivity openTrip(String phone, String orderId) {
        InterCityActivity home = openIntercity(phone);
        ListView trips = home.findViewById(R.id.lv_unfinish_line);
        // Exactly one pending trip is expected, so the user must hold no other open booking.
        assertTrue(waitFor(() -> trips.getAdapter().getCount() == 1, 3000));
        assertEquals("待出发>", text(row(trips, 0), R.id.tv_order_state));
        tapRow(trips, 0);
        InterOrderActivity trip = (InterOrderActivity) next(home);
        assertEquals(orderId, trip.getIntent().getStringExtra("OderId"));
        assertTrue(shows(trip, R.id.common_tv_title, "待出发"));
        // the route from 天津站 to 北京南站 is planned and drawn
        assertTrue(waitFor(() -> lineThrough(trip, 39.1366, 117.2106, false) && lineThrough(trip, BJN_LAT, BJN_LON, false), 3000));
        return trip;
    }

    private static AMap map(Activity trip) {
        return ((MapView) trip.findViewById(R.id.mapView)).getMap();
    }

    private static boolean markerAt(Activity trip, double lat, double lon) {
        // Removed markers are skipped, and positions match within 1e-6 degrees, about a tenth of a
        // metre.
        for (Marker marker : map(trip).getMapScreenMarkers()) {
            if (!marker.isRemoved() && Math.abs(marker.getPosition().latitude - lat) < 1e-6
                    && Math.abs(marker.getPosition().longitude - lon) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** Whether a shown line (dotted or not) passes through the point. */
    private static boolean lineThrough(Activity trip, double lat, double lon, boolean dotted) {
        for (Polyline line : map(trip).getPolylines()) {
            // Only lines of the requested style count, which tells the driver's dotted approach
            // line apart from the solid route.
            if (!line.isRemoved() && line.isDottedLine() == dotted) {
                for (LatLng p : line.getPoints()) {
                    if (Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lon) < 1e-6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the server's page reads so (a page not made yet is no match). */
    private static boolean pageShows(String url, String text) {
        // Any failure, such as a page that does not exist yet, counts as no match, so a waitFor
        // caller keeps polling.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aTripFromDepartureToTheRating() {
        String phone = "13900001150";
        // The class departs at least three hours from now, and one seat costs 70.
        String orderId = paid(phone, classAfter(System.currentTimeMillis() + 3 * 3600000L).id, 1);
        InterOrderActivity trip = openTrip(phone, orderId);
        assertEquals("70.0元", text(trip, R.id.tv_free));
        assertEquals("取消订单", text(trip, R.id.tv_order_change_end));

        // the driver comes: the car and a dotted line to the pickup
        server.console.moveDriver(orderId, 39.1300, 117.2000);
        // Both the car marker and the dotted line must pass through the driver's reported point.
        assertTrue(waitFor(() -> markerAt(trip, 39.1300, 117.2000) && lineThrough(trip, 39.1300, 117.2000, true), 3000));

        // aboard: the trip, with help at hand
        server.console.start(orderId);
        assertTrue(shows(trip, R.id.common_tv_title, "行程中"));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.ll_order_help).getVisibility());
        // Once the trip is under way, the row used for cancelling is hidden.
        assertEquals(View.GONE, trip.findViewById(R.id.ll_order_change_end).getVisibility());
        server.console.moveDriver(orderId, 39.5000, 116.8000);
        assertTrue(waitFor(() -> lineThrough(trip, 39.5000, 116.8000, false), 3000));

        // arrived: the track, sharing, complaints and the rating
        server.console.end(orderId);
        assertTrue(shows(trip, R.id.common_tv_title, "行程结束"));
        assertEquals("评价司机", text(trip, R.id.tv_toRecharge));
        assertEquals("投诉司机", text(trip, R.id.tv_order_change_end));

        tap(trip, R.id.ll_order_share);
        String page = server.baseUrl + "page/trip-" + orderId;
        // Sharing makes the server build the trip page, which is fetched until it shows the
        // awaiting-rating state.
        assertTrue(waitFor(() -> pageShows(page, "当前状态：待评价"), 3000));

        tap(trip, R.id.tv_free_details);
        Activity cost = next(trip);
        assertEquals(CostDetailsActivity.class, cost.getClass());
        ListView parts = cost.findViewById(R.id.lv_cost_details);
        assertTrue(waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 3, 3000));
        assertEquals("车程费", text(row(parts, 0), R.id.tv_pay_name));
        assertEquals("70元", text(row(parts, 0), R.id.tv_pay_money));

        tap(trip, R.id.ll_order_change_end);
        View complaint = popup().getContentView();
        assertEquals(EvaluatePopup.class, popup().getClass());
        tap(complaint.findViewById(R.id.tv_select_commit));
        // An empty complaint is refused with a toast before anything is sent.
        assertEquals("内容不能为空", lastToast());
        ((EditText) complaint.findViewById(R.id.ed_evaluate)).setText("司机开车打电话");
        tap(complaint.findViewById(R.id.tv_select_commit));
        assertTrue(waitFor(() -> "投诉已成功".equals(lastToast()), 3000));
        Order order = server.console.orders.get(orderId);
        assertEquals("[司机开车打电话]", order.complaints.toString());

        tap(trip, R.id.tv_toRecharge);
        View rating = popup().getContentView();
        ((RatingStarView) rating.findViewById(R.id.rsv)).setRating(4);
        ((EditText) rating.findViewById(R.id.ed_evaluate)).setText("准时，车很干净");
        tap(rating.findViewById(R.id.tv_select_commit));
        // Submitting the rating finishes the trip screen. The server then holds status 15, 4 stars
        // and the note.
        assertTrue(waitFor(trip::isFinishing, 3000));
        assertEquals("评价已成功", lastToast());
        assertEquals(15, order.status);
        assertEquals(4, order.star, 0);
        assertEquals("准时，车很干净", order.evaluationNote);
    }

    @Test
    public void cancellingAPaidBookingShortlyBeforeDepartureCostsAFifth() {
        String phone = "13900001151";
        // A class one hour from now is added, so the cancellation falls shortly before departure.
        String soon = server.console.addClass(LINE, System.currentTimeMillis() + 3600000L);
        String orderId = paid(phone, soon, 1);
        double before = server.store.user(uid(phone)).balance;
        InterOrderActivity trip = openTrip(phone, orderId);
        tap(trip, R.id.ll_order_change_end);
        assertTrue(waitFor(() -> showing(CancelDialog.class) != null, 3000));
        CancelDialog dialog = showing(CancelDialog.class);
        // The fee is a fifth of the 70 fare: 70 / 5 = 14. The dialog text is passed as the failure
        // message.
        assertTrue(text(dialog, R.id.tv_content), text(dialog, R.id.tv_content).contains("扣除您14.0元手续费"));
        tap(dialog.findViewById(R.id.tv_right));
        assertTrue(waitFor(trip::isFinishing, 3000));
        assertEquals(30, status(orderId));
        assertEquals(14, server.console.orders.get(orderId).cancelFee, 0);
        // The balance grows by the rest of the fare, 70 − 14 = 56, alongside status 30 and the
        // stored 14 fee.
        assertEquals(before + 56, server.store.user(uid(phone)).balance, 0.001);
    }
}
