/*
 * A single shared instance keeps weak references to open screens, so it never holds a screen alive
 * by itself. Every method is synchronized on that instance, so add, remove and exit never change
 * the list at the same time.
 */
package com.dratetix.passenger.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open screens (weakly, so finished ones can go) to close them all at once.
 */
public class ActivityUtil {

    private static final ActivityUtil instance = new ActivityUtil();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityUtil() {
    }

    public static ActivityUtil getInstance() {
        return instance;
    }

    /**
     * Before appending, drops references whose screen is gone or finishing, and any earlier entry
     * for this same screen. This keeps each screen in the list at most once and stops dead entries
     * from piling up.
     */
    public synchronized void add(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Removes this screen and any cleared references on the way; a screen that is not in the list
     * is simply ignored.
     */
    public synchronized void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    /**
     * Finishes every screen that is still open.
     */
    public synchronized void exit() {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            // Skips screens that are already closing, so finish is not called twice.
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // Cleared after the loop rather than inside it, because removing during a for-each loop
        // would throw ConcurrentModificationException.
        activities.clear();
    }
}
