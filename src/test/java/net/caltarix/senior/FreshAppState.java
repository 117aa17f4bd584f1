package net.caltarix.senior;

import com.alibaba.android.arouter.launcher.ARouter;

import net.caltarix.senior.database.UserDbHelper;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live on in the
 * sandbox: before each application is created, this drops the logged-in user's cache, the database helper of
 * the last test's (deleted) user.db, the EventBus subscribers and the activity stack of the last test's screens,
 * ARouter's one-time initialisation and ButterKnife's click debouncer, as a new process would have them.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        clear(UserBiz.class, "instance");
        clear(UserDbHelper.class, "instance");
        clear(EventBus.class, "defaultInstance");
        ActivityUtil.getActivityStack().clear();
        // ARouter initialises once per process: this test's AppSenior initialises it again with its own context
        set(ARouter.class, "hasInit", false);
        set(ARouter.class.getPackage().getName() + "._ARouter", "hasInit", false);
        // a test that ended right after an @OnClick leaves ButterKnife's debouncer off until the looper ran
        set(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void clear(Class<?> type, String name) {
        set(type, name, null);
    }

    private static void set(Object type, String name, Object value) {
        try {
            Field field = (type instanceof Class ? (Class<?>) type : Class.forName((String) type)).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
