package net.caltarix.senior;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.ui.activity.LaunchActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.ui.activity.SessionOverdueAct;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;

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

        EventBus.getDefault().register(this);
        tabs.getTabAt(2).select();
        EventBus.getDefault().unregister(this);
        ViewPager pages = main.findViewById(R.id.main_view_layout);
        assertEquals(2, pages.getCurrentItem());
        assertEquals(1, changes.size());
    }

    /** The activity that MainActivity starts for a link, 300 ms after its first layout. */
    private static String opened(Activity main) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next;
        while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private static Activity relay(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        return StandIn.follow(Robolectric.buildActivity(LaunchActivity.class, view).setup().get());
    }

    private static String appLink(String json) {
        return "yqjseniorweb://" + Base64.getEncoder().encodeToString(json.getBytes());
    }

    @Test
    public void linksRelayedByTheLauncherOrArrivingLaterOpenTheirPages() throws Exception {
        Activity main = relay(appLink("{\"type\":1,\"data\":{\"url\":\"" + StandIn.server() + "/static/discover\"}}"));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(WebViewActivity.class.getName(), opened(main));

        assertEquals(PlayMainActivity.class.getName(),
                opened(relay(appLink("{\"type\":2,\"data\":{\"productId\":\"p1\",\"audioId\":\"a1\"}}"))));
        assertEquals(WebViewActivity.class.getName(), opened(relay("https://example.org/page")));
        assertNull(opened(relay(appLink("{\"type\":3,\"data\":{}}"))));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened(controller.get());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink("{\"type\":2,\"data\":{\"productId\":\"p1\"}}"))));
        assertEquals(PlayMainActivity.class.getName(), opened(controller.get()));
    }

    @Test
    public void anExpiredSessionLeadsToTheOverduePageWhoseButtonLogsOut() throws Exception {
        UserInfo user = new UserInfo();
        user.sessionId = "expired-session";
        UserBiz.getInstance().saveUserInfo(org.robolectric.RuntimeEnvironment.getApplication(), user);

        final Activity[] top = {StandIn.launch()};
        StandIn.waitFor(() -> (top[0] = StandIn.follow(top[0])) instanceof SessionOverdueAct);

        Activity overdue = top[0];
        overdue.findViewById(R.id.btn_negative).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overdue.isFinishing());
        assertNull(UserBiz.getInstance().getUserInfo(overdue));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(overdue).getNextStartedActivity().getComponent().getClassName());
    }
}
