package net.caltarix.senior;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.caltarix.senior.main.ui.activity.LaunchActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: the stand-in server on this machine (the app's setting senior.server points at it), the app
 * started the way Android starts it, and waiting for the app's background work.
 */
public final class StandIn {

    private StandIn() {
    }

    /** The stand-in server that ServerListener (or AppStart) started before the application was created. */
    public static String server() {
        return System.getProperty("senior.server");
    }

    /** A test's own call on the server, e.g. "/_test/sms?phone=..."; returns the body. */
    public static String call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("senior.server") + path).openConnection();
        c.setRequestMethod(method);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The last code the server "sent by SMS" to this phone. */
    public static String sms(String phone) throws Exception {
        return call("GET", "/_test/sms?phone=" + phone).trim();
    }

    /**
     * Starts the manifest's MAIN/LAUNCHER activity and follows every activity the app starts from it;
     * returns the activity on top (MainActivity).
     */
    public static Activity launch() throws Exception {
        server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.caltarix.senior", LaunchActivity.class.getName());
        return follow(Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get());
    }

    /** Navigations that ARouter's thread pool (its interceptors) has not finished; see FreshAppState. */
    static final AtomicInteger routing = new AtomicInteger();

    /** The next activity the app started, once ARouter's interceptors let it through. */
    private static Intent nextStarted(Activity activity) throws Exception {
        waitFor(() -> routing.get() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Builds each activity that this one started (in the app), and returns the last one. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = nextStarted(activity)) != null) {
            if (next.getComponent() == null) {
                System.out.println("started outside the app: " + next);
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return activity;
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile); 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Logs in through the app's own UserBiz.loginByPassword against the stand-in server and stores the user the
     * way the login screen does (saveUserInfo, then the cache re-read); later requests carry its session id.
     * E.g. login(main, "13800000001", "123456"). Returns the stored user.
     */
    public static UserInfo login(BaseActivity activity, String phone, String password) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        UserBiz.getInstance().loginByPassword(activity, phone, password, new SimpleObserver<UserInfo>() {
            @Override
            public void onNext(UserInfo user) {
                result.set(user);
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }
        });
        waitFor(() -> result.get() != null);
        if (!(result.get() instanceof UserInfo)) {
            throw new AssertionError("login failed for " + phone, (Throwable) result.get());
        }
        UserBiz.getInstance().saveUserInfo(activity, (UserInfo) result.get());
        return UserBiz.getInstance().loadUserInfo(activity, true);
    }
}
