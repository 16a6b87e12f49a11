/*
 * Checks that DoubleClickHelper.click lets the first click through, drops a second click made at
 * once, and accepts another after the window has passed. The window argument is 1, and the test
 * sleeps for real time (1100 ms), so it runs for over a second.
 */
package com.dratetix.passenger.activity.common.quickclick;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickHelperTest {

    @Test
    public void secondClickInsideTheWindowIsDroppedAndALaterOneRuns() throws Exception {
        View button = new View(RuntimeEnvironment.getApplication());
        AtomicInteger runs = new AtomicInteger();
        DoubleClickHelper.click(button, runs::incrementAndGet, 1);

        button.performClick();
        button.performClick();
        assertEquals(1, runs.get());

        // The 1100 ms sleep is meant to go just past a 1-second window, so the third click is
        // counted as the second run.
        Thread.sleep(1100);
        button.performClick();
        assertEquals(2, runs.get());
    }
}
