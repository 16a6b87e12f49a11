/*
 * Integer codes naming event kinds: location updates and socket messages.
 */
package com.dratetix.passenger.util.eventbus;

public class EventCode {
    /**
     * 定位事件
     */
    public static final int EVENT_LOCATION = 1000;
    /**
     * socket事件
     */
    public static final int EVENT_SOCKET = 1001;
}
