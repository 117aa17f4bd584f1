/*
 * Static shortcuts to EventBus.getDefault(), so every caller registers on and posts to the same
 * bus. postSticky also keeps the last event of its type for subscribers that register later.
 */
package net.caltarix.senior.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    public static void unregister(Object subscribe){
        EventBus.getDefault().unregister(subscribe);
    }

    public static void register(Object subscribe){
        EventBus.getDefault().register(subscribe);
    }

    public static void post(Object event){
        EventBus.getDefault().post(event);
    }

    public static boolean isRegistered(Object subscribe){
        return EventBus.getDefault().isRegistered(subscribe);
    }

    public static void postSticky(Object event){
        EventBus.getDefault().postSticky(event);
    }
}
