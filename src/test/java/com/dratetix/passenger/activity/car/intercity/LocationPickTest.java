package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.MapView;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.InterCityLocationAct;
import com.dratetix.passenger.view.dialog.PassengerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Orders.Order;

/** Pickup and drop-off points picked on the map, inside the line's service areas, and their fees. */
public class LocationPickTest extends IntercityTestBase {

    /** The point picker of the booking screen's address row, with the map settled on its start. */
    private static Activity openPicker(Activity booking, int row) {
        tap(booking, row);
        Activity picker = next(booking);
        assertEquals(InterCityLocationAct.class, picker.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return picker;
    }

    @Test
    public void aDropOffPointOutsideTheAreaCantBeSetOneInsideCan() {
        loggedIn("13900001170");
        String cls = classAfter(System.currentTimeMillis() + 3 * 3600000L).id;
        // the booking screen of a class, as the class list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterCityAdvanceAct.class);
        intent.putExtra("Model", cls);
        intent.putExtra("LineType", "2");
        Activity booking = start(InterCityAdvanceAct.class, intent);
        assertTrue(shows(booking, R.id.tv_end_address, "北京南站"));

        Activity picker = openPicker(booking, R.id.tv_end_address);
        // (its pin starts on 北京南站)
        assertEquals("下车地点：", text(picker, R.id.tv_title));
        assertEquals("设为下车点", text(picker, R.id.tv_select));
        View map = picker.findViewById(R.id.mapView);
        assertEquals(BJN_LAT, ((MapView) map).getMap().getCameraPosition().target.latitude, 1e-6);

        // dragged east past the area's edge (116.5°E): not a drop-off point
        drag(map, -1800, 0);
        assertTrue(waitFor(() -> "国贸商城".equals(text(picker, R.id.tv_address)), 3000));
        assertFalse(picker.findViewById(R.id.tv_select).isEnabled());
        // back inside, near 北京站
        drag(map, 1300, 0);
        assertTrue(waitFor(() -> "北京站".equals(text(picker, R.id.tv_address)), 3000));
        assertTrue(picker.findViewById(R.id.tv_select).isEnabled());
        double lon = ((MapView) map).getMap().getCameraPosition().target.longitude;
        tap(picker, R.id.tv_select);
        assertTrue(picker.isFinishing());
        back(booking, picker);
        assertEquals("北京站", text(booking, R.id.tv_end_address));
        // 3.7 km from 北京南站: 3 km free, then 2 a km, rounded up
        assertTrue(waitFor(() -> "2.0元".equals(text(booking, R.id.tv_car_free_songcheng)), 3000));
        assertEquals("72元", text(booking, R.id.tv_total_free));

        // the pickup: where the phone is (解放桥), close to 天津站
        Activity pickup = openPicker(booking, R.id.tv_start_address);
        assertEquals("上车地点：", text(pickup, R.id.tv_title));
        assertTrue(waitFor(() -> "解放桥".equals(text(pickup, R.id.tv_address)), 3000));
        assertTrue(pickup.findViewById(R.id.tv_select).isEnabled());
        tap(pickup, R.id.tv_select);
        back(booking, pickup);
        assertEquals("解放桥", text(booking, R.id.tv_start_address));
        assertTrue(waitFor(() -> "0.0元".equals(text(booking, R.id.tv_car_free_jiecheng)), 3000));

        tap(booking, R.id.cb_agment);
        tap(booking, R.id.tv_resrvenow);
        assertTrue(waitFor(() -> showing(PassengerDialog.class) != null, 3000));
        Order order = server.console.orders.get(server.console.lastOrderId());
        assertEquals("北京站", order.endAddress);
        assertEquals(lon, order.endLon, 1e-9);
        assertEquals(BJN_LAT, order.endLat, 1e-9);
        assertEquals(2, order.sendFee, 0);
        assertEquals(JFQ_LAT, order.startLat, 1e-6);
        assertEquals(72, order.amount, 0);
    }
}
