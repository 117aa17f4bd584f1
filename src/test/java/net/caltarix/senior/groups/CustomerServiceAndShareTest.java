package net.caltarix.senior.groups;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caltarix.mediaplayer.MediaService;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.main.ui.activity.LaunchActivity;
import net.caltarix.senior.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceAndShareTest {

    /**
     * Launches to MainActivity, selects the third bottom tab and polls until the customer-service
     * item exists in the view tree.
     */
    private static Activity personalTab() throws Exception {
        Activity main = StandIn.launch();
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        StandIn.waitFor(() -> main.findViewById(R.id.item_online_customer_service) != null);
        return main;
    }

    @Test
    public void customerServiceOpensWithTheUsersInfoOrAsksToLogIn() throws Exception {
        Activity main = personalTab();
        // Drains any earlier source, so the null check after this click shows that nothing was
        // recorded for it.
        Unicorn.takeLastSource();
        main.findViewById(R.id.item_online_customer_service).performClick();
        // Without a login the click ends on LoginActivity, and no consult source is recorded.
        assertTrue(StandIn.follow(main) instanceof LoginActivity);
        assertNull(Unicorn.takeLastSource());

        // After logging in, the same item opens customer service instead of the login screen.
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        main.findViewById(R.id.item_online_customer_service).performClick();
        ConsultSource source = Unicorn.takeLastSource();
        assertNotNull(source);
        assertEquals("个人中心", source.uri);
        assertEquals(main.getString(R.string.app_name), source.title);
        assertEquals("个人中心-客服统一入口", source.custom);
        // The user id "u1001" is the seeded id 1001 with a "u" in front.
        assertEquals("u1001", Unicorn.userInfo().userId);
        // The user data is a JSON array of 8 entries: entry 1 holds the phone and entry 3 the id
        // 1001.
        JsonArray data = new JsonParser().parse(Unicorn.userInfo().data).getAsJsonArray();
        assertEquals(8, data.size());
        assertEquals("13800000001", data.get(1).getAsJsonObject().get("value").getAsString());
        assertEquals("1001", data.get(3).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void dealDetailsContactLinkOpensCustomerService() throws Exception {
        // Resets the server, then buys a pack for 1200 coins directly with the seeded session, so
        // user 1001 has a trade to list.
        StandIn.call("POST", "/_test/reset");
        HttpURLConnection buy = (HttpURLConnection) new URL(StandIn.server() + "/discovery/app/v2/buy/sales-packs").openConnection();
        buy.setRequestMethod("PUT");
        buy.setRequestProperty("YQJ-APP-USER-SESSION-ID", "seed-session-1001");
        buy.setRequestProperty("Content-Type", "application/json");
        buy.setDoOutput(true);
        buy.getOutputStream().write("{\"productId\":\"p1001\",\"salesPacks\":[{\"salesPackType\":1,\"catalogIds\":[]}],\"payCoins\":1200}".getBytes("UTF-8"));
        // The purchase must succeed before the UI runs; otherwise the trade list would stay empty
        // and the wait below would time out.
        assertEquals(200, buy.getResponseCode());

        Activity main = personalTab();
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        main.findViewById(R.id.item_my_account_ev).performClick();
        // The wallet is started asynchronously, so the test waits for the intent before following
        // it.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity wallet = StandIn.follow(main);
        ViewPager pages = wallet.findViewById(R.id.deal_history_vp);
        // The second page of the pager holds the trades list.
        pages.setCurrentItem(1);
        RecyclerView trades = pages.getChildAt(1).findViewById(R.id.list_view);
        StandIn.waitFor(() -> {
            // RecyclerView creates child views only when laid out. Each poll measures it 720 wide
            // and at most 1280 high, then lays it out, until a loaded trade shows up as a child.
            trades.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            trades.layout(0, 0, 720, trades.getMeasuredHeight());
            return trades.getChildCount() > 0;
        });
        // Clicking the first trade opens its detail screen, which follow returns to find the hint
        // text.
        trades.getChildAt(0).performClick();
        TextView hint = StandIn.follow(wallet).findViewById(R.id.contact_customer_hint_view);
        Unicorn.takeLastSource();
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        ConsultSource source = Unicorn.takeLastSource();
        assertEquals("我的账户", source.uri);
        assertEquals("交易详情", source.custom);
    }

    /**
     * Writes the request into extras with toBundle and starts WXEntryActivity with them, so the
     * screen unpacks the request the same way it would unpack one from the WeChat SDK.
     */
    private static Activity fromWechat(com.tencent.mm.opensdk.modelbase.BaseReq req) {
        Bundle extras = new Bundle();
        req.toBundle(extras);
        Intent intent = new Intent().setClassName("net.caltarix.senior", WXEntryActivity.class.getName()).putExtras(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void wechatMessageOpensTheAppAndAnAppExtendMessageShowsItsInfo() throws Exception {
        // A GetMessageFromWX request starts LaunchActivity and finishes the entry screen.
        Activity entry = fromWechat(new GetMessageFromWX.Req());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        // The first constructor argument, "homework:42", is expected back as a toast, and nothing
        // is started.
        show.message = new WXMediaMessage(new WXAppExtendObject("homework:42", (String) null));
        entry = fromWechat(show);
        assertEquals("homework:42", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /** The player's share sheet (its head-bar menu button, which the player keeps hidden): moments go to moments. */
    @Test
    public void playerShareSheetSendsMomentsToMomentsAndToastsMissingClients() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds MediaService's own binder to the media-browser intent, so the player's bindService
        // connects inside Robolectric.
        ComponentName cn = new ComponentName(app, MediaService.class);
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(cn);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn,
                Robolectric.buildService(MediaService.class, bind).create().get().onBind(bind));
        BaseActivity main = (BaseActivity) StandIn.launch();
        StandIn.login(main, "13800000001", "123456");
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        StandIn.waitFor(() -> main.findViewById(R.id.tv_bought) != null);
        main.findViewById(R.id.tv_bought).performClick();
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity bought = StandIn.follow(main);
        RecyclerView list = bought.findViewById(R.id.lv_bought);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // measure(0, 0) uses unspecified specs; laying out at 720 by 1280 then creates the first
        // item view to click.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity play = StandIn.follow(bought);
        View menu = play.findViewById(R.id.define_btn_menu);
        // The menu button is usable only once it is enabled, so the test polls for that.
        StandIn.waitFor(menu::isEnabled);

        // Gives WechatMoments a user so that sharing to moments can proceed. The finally block
        // resets it so the setting does not stay for other tests.
        ShareSDK.setPlatformUser(WechatMoments.NAME, "{}");
        try {
            int toasts = ShadowToast.shownToastCount();
            menu.performClick();
            tapInSheet(R.id.share_to_wechat_zone);
            // Sharing to moments must show no new toast, so the toast count stays unchanged.
            assertEquals(toasts, ShadowToast.shownToastCount());
            menu.performClick();
            tapInSheet(R.id.share_to_wechat);
            // The WeChat and QQ targets each end with their own toast, which the test waits for as
            // the latest one.
            StandIn.waitFor(() -> "未安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast()));
            menu.performClick();
            tapInSheet(R.id.share_to_qq);
            StandIn.waitFor(() -> "未安装QQ，无法分享".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShareSDK.setPlatformUser(WechatMoments.NAME, null);
        }
    }

    /**
     * Waits for a showing dialog that contains the target, clicks it, then waits for the dialog to
     * close. This way the next menu click opens a new sheet rather than finding the old one.
     */
    private static void tapInSheet(int id) throws Exception {
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
