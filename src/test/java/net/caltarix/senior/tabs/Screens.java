package net.caltarix.senior.tabs;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import butterknife.internal.DebouncingOnClickListener;

/** Steps the tab tests share: start, tab selection, taps that open screens, clean-up. */
final class Screens {

    private Screens() {
    }

    /** The app's start, with ARouter routing in this test's Application. */
    static Activity launch() throws Exception {
        return StandIn.launch();
    }

    /** After a test: the server's seed state back (uploads, grades). */
    static void cleanUp() throws Exception {
        StandIn.call("POST", "/_test/reset");
    }

    /** Selects a bottom tab and lets its delayed refresh (2 s) run. */
    static void select(Activity main, int tab) {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(tab).select();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the view (ButterKnife's debouncer on again first), then builds the activity the app started from it. */
    static Activity open(Activity from, int id) throws Exception {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        from.findViewById(id).performClick();
        return StandIn.follow(from);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
