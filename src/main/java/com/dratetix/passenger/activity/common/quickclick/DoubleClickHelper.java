package com.dratetix.passenger.activity.common.quickclick;

import android.view.View;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * A helper to control double click.
 * <p>Usage example:
 * <pre class="prettyprint">
 * DoubleClickHelper.click(view, new Runnable(){
 *     public void run(){
 *
 *     }
 * }, seconds);
 * </pre>
 * or
 * <pre>
 * DoubleClickHelper.click(view, new View.OnClickListener() {
 *     @Override
 *     public void onClick(View v) {
 *
 *     }
 * }, seconds);
 * </pre>
 */
public class DoubleClickHelper {
    /**
     * Default throttle window, in seconds.
     */
    private static final int windowDuration = 1;

    /**
     * Send the click event to a view, set double click interval to 1 second.
     * @param clickView view
     * @param runnable executed runnable when click
     */
    public static void click(View clickView, Runnable runnable){
        click(clickView, runnable, windowDuration);
    }

    /**
     * Send the click event to a view, set double click interval.
     * @param clickView view
     * @param runnable executed runnable when click
     * @param windowDurationSeconds double click interval by seconds
     */
    public static void click(View clickView, Runnable runnable, int windowDurationSeconds){
        // A null view or action attaches nothing and returns silently.
        if(clickView == null || runnable == null){
            return;
        }

        // throttleFirst lets the first click through and drops the rest until the window ends.
        // With a 1 second window, clicks at 0 s, 0.4 s and 1.2 s run the action at 0 s and 1.2 s
        // only.
        Observable.create(new ClickObservable(clickView))
                .throttleFirst(windowDurationSeconds, TimeUnit.SECONDS)
                .subscribe(r -> runnable.run());
    }

    /**
     * Send the click event to a view, set double click interval to 1 second.
     * @param clickView view
     * @param onClickListener executed onClickListener when click
     */
    public static void click(View clickView, View.OnClickListener onClickListener){
        click(clickView, onClickListener, windowDuration);
    }

    /**
     * Send the click event to a view, set double click interval.
     * @param clickView view
     * @param onClickListener executed onClickListener when click
     * @param windowDurationSeconds double click interval by seconds
     */
    public static void click(View clickView, View.OnClickListener onClickListener, int windowDurationSeconds){
        // A null view or listener attaches nothing and returns silently.
        if(clickView == null || onClickListener == null){
            return;
        }

        // The listener is given clickView itself, and only the first click in each window reaches
        // it.
        Observable.create(new ClickObservable(clickView))
                .throttleFirst(windowDurationSeconds, TimeUnit.SECONDS)
                .subscribe(r -> onClickListener.onClick(clickView));
    }

    /**
     * Static use only.
     */
    private DoubleClickHelper() {
    }
}
