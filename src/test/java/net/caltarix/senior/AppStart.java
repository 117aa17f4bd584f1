/*
 * Runs the app's launch under Robolectric from a plain main method. main starts a local StubServer
 * unless the senior.server property already names one, runs this class through JUnitCore and exits
 * with the outcome. The start test launches the first activity and advances the main looper two
 * seconds. It then prints the activity's name and the text of each tab in the first TabLayout
 * found, lays the window out at 720x1280 and saves it as a PNG.
 */
package net.caltarix.senior;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app the way Android does: the stand-in server on this machine, then the manifest's
 * MAIN/LAUNCHER activity under Robolectric (through its JUnit runner), following each activity it
 * starts. Prints what the screen shows and writes target/start.png.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        StubServer server = null;
        if (System.getProperty("senior.server") == null) {
            server = StubServer.start(0);
            // The URL is stored in the system property before JUnit runs the test in this same
            // JVM, and it is printed just below.
            System.setProperty("senior.server", server.url());
        }
        System.out.println("server: " + System.getProperty("senior.server"));
        // JUnitCore honours the RunWith annotation, so the test runs inside Robolectric even
        // though main does not.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // server stays null when senior.server was already set, so only a server started here is
        // stopped.
        if (server != null) {
            server.stop();
        }
        // The exit status, 0 on success and 1 on any failure, tells the calling build step how the
        // run went.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = StandIn.launch();
        // Advancing the main looper two seconds lets posted and delayed tasks due in that span run
        // before the screen is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        TabLayout tabs = find(root, TabLayout.class);
        if (tabs != null) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                // Only each tab's custom view is searched for text; a tab without one prints an
                // empty string.
                System.out.println("tab " + i + ": " + texts(tab.getCustomView())
                        + (tab.isSelected() ? " (selected)" : ""));
            }
        }
        // EXACTLY specs force a 720x1280 layout whatever the emulated display is, so the
        // screenshot always has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the file in either case.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static String texts(View view) {
        // A TextView returns its own text without looking deeper, and a ViewGroup joins its
        // children's texts in child order with no separator.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Searches depth-first, checking the view itself before its children in order, and returns the
     * first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
