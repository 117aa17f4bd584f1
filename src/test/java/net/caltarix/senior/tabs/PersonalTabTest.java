/*
 * Checks the personal tab, index 2 of the bottom tabs, logged in and logged out. Logged in, the
 * user card, coin balance and group count come from the server, and each entry is tapped through
 * Screens.open to check the activity it starts. Logged out, the login card shows and the customer
 * service, wallet and group entries lead to LoginActivity.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.main.AppData;
import net.caltarix.senior.main.ui.activity.AboutActivity;
import net.caltarix.senior.main.ui.activity.SettingActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.user.ui.activity.MyAccountAct;
import net.caltarix.senior.user.ui.activity.UserInfoSettingActivity;
import net.caltarix.senior.user.ui.activity.WorkGroupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static net.caltarix.senior.tabs.Screens.open;
import static net.caltarix.senior.tabs.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    @After
    public void cleanUp() throws Exception {
        Screens.cleanUp();
    }

    @Test
    public void userCardWalletAndGroupsShowAndEachEntryOpensItsScreen() throws Exception {
        Activity main = Screens.launch();
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        // Stores 2 under key 1L in AppData before the tab is selected; with this value the group
        // red dot is expected visible, and after the group screen opens the stored value reads 1.
        AppData.putIntegerValue(main, 1L, 2);
        Screens.select(main, 2);
        // Balance and group count come from separate requests, so the wait holds until both texts
        // are set.
        StandIn.waitFor(() -> "50.00".equals(text(main, R.id.item_my_account_balance)) && "1个".equals(text(main, R.id.item_my_work_group_count)));
        assertEquals("小明", text(main, R.id.name_view));
        assertEquals("用户ID : 1001", text(main, R.id.num_id_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_count_red_dot).getVisibility());
        assertTrue(open(main, R.id.user_info_view) instanceof UserInfoSettingActivity);
        assertTrue(open(main, R.id.item_my_account_ev) instanceof MyAccountAct);
        assertTrue(open(main, R.id.item_homework_group) instanceof WorkGroupActivity);
        assertEquals(Integer.valueOf(1), AppData.getIntegerValue(main, 1L));
        assertTrue(open(main, R.id.item_about) instanceof AboutActivity);
        assertTrue(open(main, R.id.btn_setting_view) instanceof SettingActivity);
        WebViewActivity help = (WebViewActivity) open(main, R.id.item_helper);
        // The help entry opens a WebViewActivity loading the server's help centre path.
        assertEquals(StandIn.server() + "/static/helps/center", Shadows.shadowOf(help.webView).getLastLoadedUrl());
    }

    @Test
    public void loggedOutShowsLoginCardAndCustomerServiceWalletAndGroupsAskToLogIn() throws Exception {
        Activity main = Screens.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_regist_layout).getVisibility());
        assertTrue(open(main, R.id.item_online_customer_service) instanceof LoginActivity);
        assertTrue(open(main, R.id.item_my_account_ev) instanceof LoginActivity);
        assertTrue(open(main, R.id.item_homework_group) instanceof LoginActivity);
    }
}
