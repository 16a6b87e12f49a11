/*
 * Opens the main screen through the splash, with consent recorded and location permission granted,
 * and fixes the device position through AMapLocationClient's static setPosition. It then checks
 * the map centre, markers, address and city labels, and the service tabs built from the server's
 * city categories. The helpers read map state through MapView.getMap, and the tab titles through
 * the MagicIndicator's CommonNavigator title container. The static position and the server's seed
 * data are shared across tests: the position is reset after each test, and one test restores the
 * categories it changes in a finally block.
 */
package com.dratetix.passenger.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.intercity.InterCityActivity;
import com.dratetix.passenger.activity.common.CityActivity;
import com.dratetix.passenger.activity.common.LoginActivity;
import com.dratetix.passenger.activity.common.SplashActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.service.LocationService;
import com.dratetix.passenger.view.city.SideBar;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The main screen's map, service tabs, nearby cars, locate button and city picker. */
public class HomeMapTest extends AppTestBase {
    /** The device's default position (near 解放桥 in Tianjin). */
    private static final double LAT = 39.13192, LON = 117.21095;

    /**
     * setPosition is static, so a position set by one test would otherwise carry into the next.
     */
    @After
    public void resetPosition() {
        AMapLocationClient.setPosition(LAT, LON);
    }

    /** A later start (agreed, location allowed earlier): the launcher opens the main screen. */
    private static MainActivity openMain() {
        // Both location permissions are granted before the splash starts; the cast fails if the
        // splash routes anywhere but MainActivity.
        agreed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (MainActivity) follow(start(SplashActivity.class));
    }

    /** Starts the location service the screen asked for; waits for the fix to centre the map and the tabs to come. */
    private static void locate(MainActivity main) {
        // The wait ends only when the camera is within 1e-6 degrees of the client's position on
        // both axes (about 0.1 m of latitude) and the tabs have been built, within 3000 ms.
        startServices(main);
        assertTrue(waitFor(() -> Math.abs(centre(main).latitude - AMapLocationClient.latitude) < 1e-6
                && Math.abs(centre(main).longitude - AMapLocationClient.longitude) < 1e-6 && !tabs(main).isEmpty(), 3000));
    }

    private static AMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.mapView)).getMap();
    }

    private static LatLng centre(Activity main) {
        return map(main).getCameraPosition().target;
    }

    private static List<String> tabs(Activity main) {
        // Returns an empty list while the indicator has no navigator yet, so waitFor can poll it
        // before the tabs are built.
        List<String> names = new ArrayList<>();
        if (((MagicIndicator) main.findViewById(R.id.magic_indicator)).getNavigator() == null) {
            return names;
        }
        LinearLayout titles = ((CommonNavigator) ((MagicIndicator) main.findViewById(R.id.magic_indicator)).getNavigator()).getTitleContainer();
        for (int i = 0; i < titles.getChildCount(); i++) {
            names.add(((TextView) titles.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static void tab(Activity main, String name) {
        LinearLayout titles = ((CommonNavigator) ((MagicIndicator) main.findViewById(R.id.magic_indicator)).getNavigator()).getTitleContainer();
        // A name missing from the tabs gives indexOf -1, so getChildAt returns null and the click
        // throws; idle afterwards lets the tab switch's effects run.
        titles.getChildAt(tabs(main).indexOf(name)).performClick();
        idle();
    }

    /** The texts of the map's markers that show one (the pick-up pin). */
    private static List<String> pinTexts(Activity main) {
        // Removed markers and markers whose icon has no text are skipped, so only the pick-up
        // pin's label is collected.
        List<String> texts = new ArrayList<>();
        for (Marker marker : map(main).getMapScreenMarkers()) {
            if (!marker.isRemoved() && marker.getIcon() != null && !marker.getIcon().getText().isEmpty()) {
                texts.add(marker.getIcon().getText());
            }
        }
        return texts;
    }

    private static boolean markerAt(Activity main, double lat, double lon) {
        // A marker matches when both coordinates are within 1e-6 degrees of the point.
        for (Marker marker : map(main).getMapScreenMarkers()) {
            if (!marker.isRemoved() && Math.abs(marker.getPosition().latitude - lat) < 1e-6
                    && Math.abs(marker.getPosition().longitude - lon) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** A finger drag over the map by (dx, dy) pixels. */
    private static void drag(View view, float dx, float dy) {
        // The gesture is centred on the view: it starts at half the offset before the centre and
        // ends half past it. For example, dy 300 on an 800 px view moves y from 250 to 550 in ten
        // MOVE steps of 30 px, 10 ms apart, with UP at 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f - dx / 2, y = view.getHeight() / 2f - dy / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    @Test
    public void firstFixCentresTheMapAndNamesTheStartAndTheCity() {
        AMapLocationClient.setPosition(39.08420, 117.20560); // at 天津文化中心
        MainActivity main = openMain();
        // before a fix the map shows the last known position (none yet: the default one)
        assertEquals(LAT, centre(main).latitude, 1e-6);
        assertEquals("解放桥", text(main, R.id.tv_start_address));

        locate(main);
        assertEquals(39.08420, centre(main).latitude, 1e-6);
        assertEquals(117.20560, centre(main).longitude, 1e-6);
        assertEquals("天津文化中心", text(main, R.id.tv_start_address));
        assertEquals("天津市", text(main, R.id.tv_local_city));
        // logged out: no nearby cars, the pin asks the user to get on here
        assertEquals(1, map(main).getMapScreenMarkers().size());
        assertEquals("在这里上车", pinTexts(main).get(0));

        // a failed fix (no signal) is not kept as the user's position
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.stopLocation();
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(12);
        service.onLocationChanged(failed);
        idle();
        assertEquals(39.08420, AppCache.getLocation(main).getLat(), 1e-5);
    }

    @Test
    public void serviceTabsAreTheCitysCategories() {
        MainActivity main = openMain();
        locate(main);
        // Tianjin's categories give these six tabs in this order; the airport choice (rgs) is
        // hidden until the airport tab is selected.
        assertEquals(java.util.Arrays.asList("快车", "专车", "出租车", "接送机", "城际", "代驾"), tabs(main));
        View airport = main.findViewById(R.id.rgs);
        assertEquals(View.GONE, airport.getVisibility());

        tab(main, "接送机");
        assertEquals(View.VISIBLE, airport.getVisibility());
        tab(main, "快车");
        assertEquals(View.GONE, airport.getVisibility());

        // intercity before logging in asks for the login first
        tab(main, "城际");
        // The same tab is tapped twice: first logged out, when it leads to LoginActivity, then
        // logged in, when it opens InterCityActivity with the start address of the default
        // position.
        assertEquals(LoginActivity.class, follow(main).getClass());
        loggedIn("13900000611");
        tab(main, "城际");
        Activity intercity = follow(main);
        assertEquals(InterCityActivity.class, intercity.getClass());
        assertEquals("解放桥", intercity.getIntent().getStringExtra("startAddress"));
    }

    @Test
    public void aServiceTheAppDoesNotKnowIsLeftOutOfTheTabs() {
        // A category with an unknown value is inserted at index 1 of Tianjin's seed list. The tabs
        // must stay the same six, and the airport tab must still show rgs, so the unknown entry
        // does not shift which tab maps to which service. The finally block removes it because the
        // seed is shared with later tests.
        JSONArray tianjin = server.store.seed.getJSONObject("categories").getJSONArray("天津市");
        JSONObject freight = new JSONObject();
        freight.put("value", "HY");
        freight.put("label", "货运");
        tianjin.add(1, freight);
        try {
            MainActivity main = openMain();
            locate(main);
            assertEquals(java.util.Arrays.asList("快车", "专车", "出租车", "接送机", "城际", "代驾"), tabs(main));
            tab(main, "接送机");
            assertEquals(View.VISIBLE, main.findViewById(R.id.rgs).getVisibility());
        } finally {
            tianjin.remove(freight);
        }
    }

    @Test
    public void nearbyCarsOfTheSelectedTabAreDrawnWithThePinText() {
        // The user logs in before the screen opens so that nearby cars are requested; the third
        // driver's position belongs to the designated-driver tab and must be absent on this one.
        loggedIn("13900000612");
        MainActivity main = openMain();
        locate(main);
        // 快车: the two KC drivers within 5 km, the nearest some 450 m away
        assertTrue(waitFor(() -> markerAt(main, 39.1352, 117.2140) && markerAt(main, 39.1268, 117.2050), 2000));
        assertFalse(markerAt(main, 39.1372, 117.2095));
        assertTrue(waitFor(() -> pinTexts(main).contains("2辆车在附近，最快1分钟接驾"), 2000));

        // Switching to the designated-driver tab swaps the car markers and changes the pin text to
        // the nearest driver's distance and time.
        tab(main, "代驾");
        assertTrue(waitFor(() -> markerAt(main, 39.1372, 117.2095), 2000));
        assertFalse(markerAt(main, 39.1352, 117.2140));
        assertTrue(waitFor(() -> pinTexts(main).contains("最近司机0.6公里 2分钟"), 2000));
    }

    @Test
    public void locateButtonBringsTheMapBackToTheFix() {
        AMapLocationClient.setPosition(39.12960, 117.20460); // at 津湾广场
        MainActivity main = openMain();
        LatLng before = centre(main);
        // no fix yet: nothing to go back to
        click(main, R.id.iv_location);
        // Before any fix the button leaves the camera and the start address unchanged.
        assertEquals(before, centre(main));
        assertEquals("解放桥", text(main, R.id.tv_start_address));

        locate(main);
        assertEquals("津湾广场", text(main, R.id.tv_start_address));
        View mapView = main.findViewById(R.id.mapView);
        for (int i = 0; i < 3; i++) {
            drag(mapView, 0, 300); // the map follows the finger north
        }
        // Three 300 px downward drags move the centre more than 0.002 degrees north of the fix,
        // and the start address follows the new centre.
        assertTrue(centre(main).latitude > 39.12960 + 0.002);
        assertEquals("意式风情区", text(main, R.id.tv_start_address));

        click(main, R.id.iv_location);
        // The button brings the camera back to the fix exactly, and the address and city labels
        // return to the fix's values.
        assertEquals(39.12960, centre(main).latitude, 1e-6);
        assertEquals(117.20460, centre(main).longitude, 1e-6);
        assertEquals("津湾广场", text(main, R.id.tv_start_address));
        assertEquals("天津市", text(main, R.id.tv_local_city));
    }

    @Test
    public void cityLabelPicksACityAndTheMapMovesThere() {
        MainActivity main = openMain();
        locate(main);
        click(main, R.id.tv_local_city);
        Activity picker = follow(main);
        assertEquals(CityActivity.class, picker.getClass());
        ListView list = picker.findViewById(R.id.nslv);
        // The picker lists 49 rows and shows the current city from the fix.
        assertEquals(49, list.getAdapter().getCount());
        assertEquals("天津市", text(picker, R.id.tv_current_location));

        // a side letter jumps to its first city
        SideBar letters = picker.findViewById(R.id.sideBar);
        // Each letter gets an equal share of the sidebar's height, so a touch 18.5 cells down
        // lands in the middle of the letter at index 18.
        float cell = letters.getHeight() / (float) SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, cell * 18.5f, 0)); // S
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, cell * 18.5f, 0));
        idle();
        // The jump may set either a selection or only a scroll position, so whichever is present
        // is taken as the first city of the letter.
        int first = list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition();
        assertEquals("上海市", ((com.dratetix.passenger.view.city.SortModel) list.getAdapter().getItem(first)).getName());

        // a name that is no city, then the right one
        EditText search = picker.findViewById(R.id.filter_edit);
        // An unknown name empties the list, and the matching name leaves exactly one row; clicking
        // it finishes the picker.
        search.setText("火星");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0, 2000));
        search.setText("北京");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 2000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());

        returnTo(main, picker);
        // Back on the main screen, the city label, camera latitude, start address and tabs (four
        // for Beijing) all come from the picked city.
        assertEquals("北京市", text(main, R.id.tv_local_city));
        assertTrue(waitFor(() -> Math.abs(centre(main).latitude - 39.90872) < 1e-6, 2000));
        assertTrue(waitFor(() -> tabs(main).size() == 4, 2000));
        assertEquals("天安门", text(main, R.id.tv_start_address));

        // the picker keeps the pick as its history
        click(main, R.id.tv_local_city);
        // Reopening the picker shows the history section with one entry, the city just picked.
        Activity again = follow(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recycler_search_history)).getAdapter().getItemCount());
    }

    @Test
    public void aNewCitysTabsKeepNoAirportChoiceOfTheOldCity() {
        // Switches to Beijing, whose four tabs are shorter than Tianjin's six, so position 3 holds
        // intercity where Tianjin had the airport tab.
        MainActivity main = openMain();
        locate(main);
        click(main, R.id.tv_local_city);
        Activity picker = follow(main);
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("北京");
        ListView list = picker.findViewById(R.id.nslv);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 2000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        returnTo(main, picker);
        assertTrue(waitFor(() -> tabs(main).equals(java.util.Arrays.asList("快车", "专车", "出租车", "城际")), 3000));

        // 城际 sits where Tianjin had 接送机
        tab(main, "城际");
        // rgs stays hidden, so its visibility follows the service the tab now stands for, not the
        // tab's position.
        assertEquals(View.GONE, main.findViewById(R.id.rgs).getVisibility());
    }
}
