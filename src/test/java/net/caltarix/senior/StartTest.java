package net.caltarix.senior;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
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
}
