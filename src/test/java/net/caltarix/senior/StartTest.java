/*
 * Two start-up paths are checked under Robolectric. StandIn.launch follows the launcher chain to
 * MainActivity, where selecting a bottom tab must move the ViewPager and post one MainTabChanged
 * that this test instance receives as an EventBus subscriber. The second test builds MainActivity
 * directly and hands it a VIEW intent carrying an app link through newIntent. It then reads which
 * activity the screen starts after its delay.
 */
package net.caltarix.senior;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Filled by onTab only while this instance is registered, between the register and unregister
     * calls in the first test.
     */
    private final List<MainTabChanged> changes = new ArrayList<>();

    @Subscribe
    public void onTab(MainTabChanged event) {
        changes.add(event);
    }

    @Test
    public void launcherOpensMainWithThreeTabsAndTabsSwitchPages() throws Exception {
        Activity main = StandIn.launch();
        assertTrue(main instanceof MainActivity);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).isSelected());

        // Registering just around the tab selection means only the event posted by selecting tab 2
        // is counted. Unregistering before the asserts keeps this instance out of the bus if an
        // assert fails.
        EventBus.getDefault().register(this);
        tabs.getTabAt(2).select();
        EventBus.getDefault().unregister(this);
        ViewPager pages = main.findViewById(R.id.main_view_layout);
        assertEquals(2, pages.getCurrentItem());
        // Moving from tab 0 to tab 2 must post exactly one MainTabChanged.
        assertEquals(1, changes.size());
    }

    /** The activity that MainActivity starts for a link, 300 ms after its first layout. */
    private static String opened(Activity main) {
        // Advancing the main looper's clock by 400 ms runs past the 300 ms delay after first
        // layout.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next;
        // Drains every started intent and skips those without a component, returning the first
        // explicit class name, or null if there is none.
        while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private static String appLink(String json) {
        // The link is the scheme followed by the Base64 of the JSON's bytes in the platform
        // charset, so the screen has to decode the host part to get type and data.
        return "yqjseniorweb://" + Base64.getEncoder().encodeToString(json.getBytes());
    }

    @Test
    public void aLinkArrivingWhileTheMainScreenIsOpenOpensItsPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing may open without a link. This call also consumes anything already started, so
        // the check after newIntent sees only what the link caused.
        assertNull(opened(controller.get()));
        // newIntent delivers the link to the running screen rather than a new one; type 2 with
        // productId "p1" is expected to open the player.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink("{\"type\":2,\"data\":{\"productId\":\"p1\"}}"))));
        assertEquals(PlayMainActivity.class.getName(), opened(controller.get()));
    }
}
