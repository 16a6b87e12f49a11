package com.dratetix.passenger.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One shared repeating timer; a new interval replaces the running one.
 */
public class RxTimerUtil {

    private static Disposable disposable;

    public interface IRxNext {
        /**
         * @param number ticks so far, 1 on the first
         */
        void doNext(long number);
    }

    /**
     * Calls next on the main thread every milliseconds until cancel().
     */
    public static void interval(long milliseconds, final IRxNext next) {
        cancel();
        disposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(n -> {
                    if (next != null) {
                        next.doNext(n + 1);
                    }
                });
    }

    public static void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
