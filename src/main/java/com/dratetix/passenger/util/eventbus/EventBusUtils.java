/*
 * Wraps the default greenrobot EventBus; register and unregister check isRegistered first, so
 * calling either one twice does nothing instead of EventBus rejecting a second registration.
 */
package com.dratetix.passenger.util.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's default EventBus; see EventCode for the event codes.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The bus also keeps a sticky event, the latest one per event class, and delivers it to
     * subscribers that register later.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
