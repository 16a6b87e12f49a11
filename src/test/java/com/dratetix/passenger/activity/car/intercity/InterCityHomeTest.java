/*
 * Checks the intercity home screen for one user who holds an unpaid booking, all in one test on
 * one opened screen. It covers the title bar, the default start and pooling mode, and the two hot
 * lines. It also covers the pending trips block, the date popup's limits, the destination check on
 * search, the one-tap button, the pending trip's link to payment and the service tabs that hand
 * control back to the caller.
 */
package com.dratetix.passenger.activity.car.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.ScannerPageAct;
import com.dratetix.passenger.view.popup.DatePopup;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.Intercity.DriverClass;

/** The 城际 tab: hot lines, the trips still to handle, the date, the search form and the one-tap car button. */
public class InterCityHomeTest extends IntercityTestBase {

    @Test
    public void hotLinesPendingTripsAndTheDate() {
        // An unpaid booking on the next class to depart is made first, so the pending trips block
        // has exactly one entry.
        DriverClass cls = classAfter(System.currentTimeMillis());
        String unpaid = booked("13900001110", cls.id, 1, "");
        InterCityActivity home = openIntercity("13900001110");

        assertEquals("城际专线", text(home, R.id.common_tv_title));
        assertEquals("一键用车", text(home, R.id.common_tv_right));
        assertEquals("解放桥", text(home, R.id.tv_start_address));
        assertTrue(home.findViewById(R.id.tv_carpooling).isSelected());
        ListView hot = home.findViewById(R.id.lv_hot_line);
        assertEquals(2, hot.getAdapter().getCount());
        assertEquals("天津—北京", text(row(hot, 0), R.id.tv_line_name));
        assertEquals("天津站", text(row(hot, 0), R.id.tv_start_address));
        assertEquals("北京南站", text(row(hot, 0), R.id.tv_end_address));
        assertEquals("天津—廊坊", text(row(hot, 1), R.id.tv_line_name));

        ListView trips = home.findViewById(R.id.lv_unfinish_line);
        // The pending block is filled after a request, so its visibility is awaited before its
        // title and row are read.
        assertTrue(waitFor(() -> home.findViewById(R.id.ll_unfinish).getVisibility() == View.VISIBLE, 3000));
        assertEquals("待处理行程(1)", text(home, R.id.tv_unfinish_title));
        assertEquals("待付款>", text(row(trips, 0), R.id.tv_order_state));
        assertEquals("天津站", text(row(trips, 0), R.id.tv_start_address));

        // the date: today, and no day before it
        Calendar today = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()), text(home, R.id.tv_start_time));
        tap(home, R.id.tv_start_time);
        assertEquals(DatePopup.class, popup().getClass());
        // The past-day check runs only from the 2nd of a month on, where yesterday is in the same
        // month.
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            HotLineBookingTest.pickDate(popup(), yesterday);
            assertEquals("选中的时间不能小于今天", lastToast());
            // The popup stays open after the refusal, so the next pick reuses it.
            assertTrue(popup().isShowing());
        }
        Calendar later = (Calendar) today.clone();
        // The last day of the month. On that day itself it equals today, and the pick still
        // succeeds.
        later.set(Calendar.DAY_OF_MONTH, later.getActualMaximum(Calendar.DAY_OF_MONTH));
        HotLineBookingTest.pickDate(popup(), later);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(later.getTime()), text(home, R.id.tv_start_time));

        // a search needs a destination; charter is the other mode
        tap(home, R.id.tv_charter_a_car);
        assertTrue(home.findViewById(R.id.tv_charter_a_car).isSelected());
        // With charter selected and no destination, searching only shows a toast and starts no
        // screen.
        tap(home, R.id.tv_search_line);
        assertEquals("请输入目的地", lastToast());
        assertNull(started(home));

        // the one-tap car button opens the scanner
        tap(home, R.id.common_tv_right);
        assertEquals(ScannerPageAct.class.getName(), started(home));

        // the unpaid trip opens its payment
        tapRow(trips, 0);
        Activity pay = next(home);
        assertEquals(AwaitPayActivity.class, pay.getClass());
        // The payment screen receives the order id under the key OderId.
        assertEquals(unpaid, pay.getIntent().getStringExtra("OderId"));
        assertTrue(shows(pay, R.id.common_tv_title, "待付款"));

        // another service tab hands its index back to the main screen
        LinearLayout tabs = ((CommonNavigator) ((MagicIndicator) home.findViewById(R.id.magic_indicator))
                .getNavigator()).getTitleContainer();
        assertEquals("快车", ((TextView) tabs.getChildAt(0)).getText().toString());
        // Tapping the first tab finishes the screen with RESULT_OK and Index 0, so the caller can
        // switch to that service.
        tap(tabs.getChildAt(0));
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals(0, shadowOf(home).getResultIntent().getIntExtra("Index", -1));
    }
}
