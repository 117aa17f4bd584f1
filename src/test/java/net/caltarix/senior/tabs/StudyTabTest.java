/*
 * Checks the study tab, index 1, whose content is a WebView loading the server's discover page
 * with the nativeBridge JavaScript interface. The tests cover the bought dot for a stored login
 * and for an in-place login. They also check the grade dialog for the second seed user and the
 * offline empty view, whose retry reloads once a network is reported again.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.ui.activity.PurchasedProductsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudyTabTest {

    @After
    public void cleanUp() throws Exception {
        Screens.cleanUp();
    }

    @Test
    public void loadsDiscoverPageWithBridgeAndBoughtDotOpensPurchases() throws Exception {
        // Logging in on a first launch and launching again starts the tab with a user already
        // stored, unlike the in-place login of the next test.
        StandIn.login((BaseActivity) Screens.launch(), "13800000001", "123456");
        Activity main = Screens.launch();
        Screens.select(main, 1);
        WebView web = main.findViewById(R.id.define_sliding_desc_layout);
        // The dot appears once purchase data arrives; tapping bought must hide it again.
        StandIn.waitFor(() -> main.findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE);
        assertEquals(StandIn.server() + "/static/discover", Shadows.shadowOf(web).getLastLoadedUrl());
        assertNotNull(Shadows.shadowOf(web).getJavascriptInterface("nativeBridge"));
        assertTrue(Screens.open(main, R.id.tv_bought) instanceof PurchasedProductsActivity);
        assertEquals(View.GONE, main.findViewById(R.id.iv_dot).getVisibility());
    }

    @Test
    public void loginInPlaceShowsTheNewUsersBoughtDot() throws Exception {
        Activity main = Screens.launch();
        Screens.select(main, 1);
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        StandIn.waitFor(() -> main.findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void gradeDialogSavesTheChosenGrade() throws Exception {
        // The reset puts the server back to its seed data before the grade dialog is awaited.
        StandIn.call("POST", "/_test/reset");
        Activity main = Screens.launch();
        StandIn.login((BaseActivity) main, "13800000002", "abc123");
        Screens.select(main, 1);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Shadows.shadowOf(dialog).clickOnItem(0);
        // Choosing the first item must save grade number 10; user info is loaded again on each
        // poll until it shows that grade.
        StandIn.waitFor(() -> UserBiz.getInstance().loadUserInfo(main, true).gradeNumber == 10);
    }

    @Test
    public void offlineShowsEmptyViewAndRetryReloadsOnceOnline() throws Exception {
        Activity main = Screens.launch();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline part.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the tab show its empty view instead of loading.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Screens.select(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        main.findViewById(R.id.tv_retry).performClick();
        // Retry while still offline only shows the no-network toast.
        assertEquals(main.getString(R.string.net_client_no_network), ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // Retry is clicked on every poll until the empty view is gone; performClick returns true
        // only when a click listener ran, so the visibility check follows a real click.
        StandIn.waitFor(() -> main.findViewById(R.id.tv_retry).performClick() && main.findViewById(R.id.ll_empty).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.define_sliding_desc_layout).getVisibility());
    }
}
