/*
 * Returns greenrobot's default EventBus, the same instance on every call.
 */
package com.fennonor.utils;

/**
 * Hands out the app's one event bus.
 */
public class EventBus {

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
