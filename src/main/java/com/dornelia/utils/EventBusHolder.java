/*
 * Returns EventBus.getDefault, the process-wide bus, so all registrations and posts meet on one
 * instance.
 */
package com.dornelia.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus the player, the lists and the player panel share.
 */
public class EventBusHolder {

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
