package net.caltarix.senior;

import net.caltarix.senior.database.UserDbHelper;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live on in the
 * sandbox: before each application is created, this drops the logged-in user's cache, the database helper of
 * the last test's (deleted) user.db, the EventBus subscribers and the activity stack of the last test's screens,
 * as a new process would have them.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        clear(UserBiz.class, "instance");
        clear(UserDbHelper.class, "instance");
        clear(EventBus.class, "defaultInstance");
        ActivityUtil.getActivityStack().clear();
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
