package com.vpapps.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus the screens and the player service share.
 */
public class BusProvider {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
