package net.caltarix.senior;

import android.os.Looper;
import android.os.MessageQueue;

import com.alibaba.android.arouter.launcher.ARouter;

import net.caltarix.senior.database.UserDbHelper;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.schedulers.Schedulers;

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons and background
 * threads live on in the sandbox: before each application is created, this stops RxJava's threads and drops
 * the logged-in user's cache, the database helper of the last test's (deleted) user.db, the EventBus
 * subscribers and the activity stack of the last test's screens, ARouter's one-time initialisation and
 * ButterKnife's click debouncer, as a new process would have them. ARouter gets a thread pool whose unfinished
 * work StandIn.follow waits for.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {

    /** ARouter's thread pool (where its interceptors run), counting in StandIn.routing what it has not finished. */
    private static final ThreadPoolExecutor ROUTER_POOL = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
        @Override
        public void execute(final Runnable task) {
            StandIn.routing.incrementAndGet();
            super.execute(() -> {
                try {
                    task.run();
                } finally {
                    StandIn.routing.decrementAndGet();
                }
            });
        }
    };

    @Override
    public void onSetupApplicationState() {
        // the last test's background work (its requests, with the last test's user and session) ends here
        Schedulers.shutdown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Rx")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // and what it handed to the main thread meanwhile
        if (Looper.getMainLooper() != null) {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            synchronized (queue) {
                set(queue, "mMessages", null);
            }
        }
        Schedulers.start();
        clear(UserBiz.class, "instance");
        clear(UserDbHelper.class, "instance");
        clear(EventBus.class, "defaultInstance");
        ActivityUtil.getActivityStack().clear();
        // ARouter initialises once per process: this test's AppSenior initialises it again with its own context
        set(ARouter.class, "hasInit", false);
        set(ARouter.class.getPackage().getName() + "._ARouter", "hasInit", false);
        ARouter.setExecutor(ROUTER_POOL);
        // a test that ended right after an @OnClick leaves ButterKnife's debouncer off until the looper ran
        set(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void clear(Class<?> type, String name) {
        set(type, name, null);
    }

    /** Sets a static field (of a class, or of a class named by a string) or a field of an object. */
    private static void set(Object owner, String name, Object value) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner instanceof String ? Class.forName((String) owner) : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class || owner instanceof String ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
