package com.dratetix.passenger.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.Store;

/** What the tests of the account screens share. */
abstract class AccountTestBase extends AppTestBase {
    /** The main screen of a logged-in user who allows location when Android asks. */
    static MainActivity mainScreen(String phone) {
        agreed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        loggedIn(phone);
        return start(MainActivity.class);
    }

    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** A picture file as the system's picker hands it back. */
    static File picture(String content) throws IOException {
        File file = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Taps the screen's picture view, then 相册 in ImagePopup; the picker answers with the file (null: cancelled). */
    static void pickPicture(Activity screen, int id, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(id).performClick();
        popup().getContentView().findViewById(R.id.tv_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        if (file == null) {
            shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the screen's SmartRefreshLayout down (refresh) or up at the list's end (load more). */
    static void pull(Activity screen, int layoutId, boolean down) {
        View layout = screen.findViewById(layoutId);
        // the user first scrolls the list to that end
        ListView list = listIn(layout);
        int direction = down ? -1 : 1;
        for (int i = 0; i < 100 && list.canScrollVertically(direction); i++) {
            list.scrollListBy(direction * list.getHeight());
        }
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        float distance = (down ? 1 : -1) * 300 * layout.getResources().getDisplayMetrics().density;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 176, MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The text of a view in row `position` of a list, as the list's adapter draws it. */
    static String rowText(Activity screen, int listId, int position, int viewId) {
        ListView list = screen.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    static int rows(Activity screen, int listId) {
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    /** A trip of the user (project 1 快车, 3 专车...) from 天津站 to 天津西站, driven, and paid from the balance topped up first. */
    static String paidTrip(Store.User user, String project, double km, int minutes) {
        String id = orderMade(user.uid, project).orderId;
        server.console.accept(id);
        server.console.arrive(id);
        server.console.start(id);
        server.console.end(id, km, minutes);
        user.balance += 1000;
        server.console.orders.pay(server.console.orders.get(id), 3, user.payPassword);
        return id;
    }
}
