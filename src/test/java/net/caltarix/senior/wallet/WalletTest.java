/*
 * Robolectric tests that drive the wallet, recharge centre and outside-payment screens against a
 * test server, then check view text, dialogs, toasts and started intents. start() resets the
 * server and logs in, openWallet() goes from the main activity to MyAccountAct, and openRecharge()
 * goes from that wallet to RechargeCenterActivity, so they must be called in that order. api()
 * writes test data through the server's own endpoints under a fixed session, while StandIn.call
 * drives the /_test endpoints. row, text and texts read lists and views once their data arrives.
 * Tests that change process-wide state, such as the senior.server property, the channel flag or
 * OpenApiFactory's installed flag, set it back before they end.
 */
package net.caltarix.senior.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.thirdparty.paycenter.activity.OutsidePayActivity;
import net.caltarix.senior.thirdparty.paycenter.activity.RechargeCenterActivity;
import net.caltarix.senior.thirdparty.paycenter.bean.OutsidePayInfoBean;
import net.caltarix.senior.thirdparty.paycenter.payment.alipay.AlipayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.qqwallet.CallbackActivity;
import net.caltarix.senior.thirdparty.paycenter.payment.qqwallet.QQWalletPayManager;
import net.caltarix.senior.user.ui.activity.ConsumeDealDetailAct;
import net.caltarix.senior.user.ui.activity.MyAccountAct;
import net.caltarix.senior.user.ui.activity.RechargeDealDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet (balance, deal history, details), recharge and outside payment. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** Resets the server and what earlier tests left in the app's process, starts the app and logs in u1001 (50.00). */
    static Activity start() throws Exception {
        // The balances the tests expect are worked out from these credentials' 50.00: plus a 6.00
        // recharge gives 56.00, and minus a 12.00 purchase then gives 44.00.
        return start("13800000001", "123456");
    }

    static Activity start(String phone, String password) throws Exception {
        // The reset runs before launch, so whatever the app loads on start already sees the seeded
        // data rather than what an earlier test changed.
        StandIn.call("POST", "/_test/reset");
        Activity main = StandIn.launch();
        // StandIn.login takes a BaseActivity, so the launched activity must be one, or this cast
        // throws ClassCastException.
        StandIn.login((BaseActivity) main, phone, password);
        return main;
    }

    /** Opens the personal tab's wallet row. */
    static MyAccountAct openWallet(Activity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        // The row exists only once the tab switch has been handled, so clicking before this wait
        // would hit a null view.
        StandIn.waitFor(() -> main.findViewById(R.id.item_my_account_ev) != null);
        main.findViewById(R.id.item_my_account_ev).performClick();
        // ARouter hands the navigation back to the main looper.
        StandIn.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // The cast fails if the click navigated anywhere other than MyAccountAct.
        return (MyAccountAct) StandIn.follow(main);
    }

    /** The wallet's recharge centre with the goods loaded and the first tile (6元) chosen. */
    static RechargeCenterActivity openRecharge(MyAccountAct wallet) throws Exception {
        wallet.findViewById(R.id.go_to_pay).performClick();
        RechargeCenterActivity center = (RechargeCenterActivity) StandIn.follow(wallet);
        ViewGroup tiles = center.findViewById(R.id.flexbox_amount);
        // The goods come from the server, so the tiles appear later; three is what the seeded
        // server offers, and the wait runs out on any other count.
        StandIn.waitFor(() -> tiles.getChildCount() == 3);
        // Tile 0 is the 6.00 good, which raises the balance from 50.00 to 56.00 once its order is
        // paid.
        tiles.getChildAt(0).findViewById(R.id.ctv_amount).performClick();
        return center;
    }

    /** The message of the dialog on top once one shows (CustomDialog2). */
    static String dialogMessage() throws Exception {
        // A loading dialog can be the latest one before the result arrives; requiring tv_message
        // keeps a dialog without that view from ending the wait.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // Title and message are joined as "title/message", so a test compares both in one
        // assertion.
        return ((TextView) d.findViewById(R.id.tv_title)).getText() + "/" + ((TextView) d.findViewById(R.id.tv_message)).getText();
    }

    /** A call on the server's own API as seeded user u1001 (test data setup). */
    static String api(String method, String path, String body) throws Exception {
        // The call goes straight to the server with a fixed session header, so data is written for
        // u1001 no matter who the app logged in.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("YQJ-APP-USER-SESSION-ID", "seed-session-1001");
        if (body != null) {
            c.setDoOutput(true);
            // A body starting with "{" goes out as JSON and any other as a form, e.g. the
            // sales-packs PUT is JSON and the alipay POST is a form.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // The "\A" delimiter makes the whole body one token; an empty body throws
        // NoSuchElementException, and a status of 400 or above makes getInputStream throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static View row(ViewPager pages, int page) throws Exception {
        pages.setCurrentItem(page);
        // Page 0 holds the recharge history and page 1 the trade history, as the first test reads
        // them.
        return row((RecyclerView) pages.getChildAt(page).findViewById(R.id.list_view), 0);
    }

    /** Row i of a list once its data is there (lays the list out as a frame would). */
    static View row(RecyclerView list, int i) throws Exception {
        StandIn.waitFor(() -> {
            // Each poll measures the list at exactly 720 wide and at most 1280 high, then lays it
            // out. RecyclerView creates children only for rows that fit that height, so a row
            // further down never appears.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, list.getMeasuredHeight());
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    static String text(View view, int id) {
        // The id must name a TextView in this view, or this throws ClassCastException or
        // NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String texts(View view) {
        // Texts are collected depth-first, each followed by "|", so checking for "value|" proves
        // some TextView's text ends with that value.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void walletShowsBalanceHistoriesAndTheirDetails() throws Exception {
        Activity main = start();
        // This pulls orderId out of the JSON; if the pattern does not match, replaceAll returns
        // the whole body unchanged.
        String order = api("GET", "/order/payment/order/id", null).replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        // Registering an alipay payment for goods 1 ties the 6.00 good to the order; /_test then
        // marks it paid, and the balance reads 56.00.
        api("POST", "/order/channel/alipay/payment", "out_trade_no=" + order + "&goods_id=1&goods_from=1");
        StandIn.call("POST", "/_test/orders/" + order + "/paid");
        // payCoins 1200 is shown as 12.00, so coins count hundredths: 56.00 − 12.00 = 44.00 on the
        // wallet.
        api("PUT", "/discovery/app/v2/buy/sales-packs", "{\"productId\":\"p1001\",\"salesPacks\":[{\"salesPackType\":1,\"catalogIds\":[]}],\"payCoins\":1200}");

        MyAccountAct wallet = openWallet(main);
        TextView balance = wallet.findViewById(R.id.my_account_balance);
        // The balance loads after the screen opens, so it is polled until it reads 44.00.
        StandIn.waitFor(() -> "44.00".equals(balance.getText().toString()));
        ViewPager pages = wallet.findViewById(R.id.deal_history_vp);

        View rechargeRow = row(pages, 0);
        assertEquals("￥6.00 6元", text(rechargeRow, R.id.sum_consumption_view) + " " + text(rechargeRow, R.id.name_view));
        rechargeRow.performClick();
        Activity detail = StandIn.follow(wallet);
        assertTrue(detail instanceof RechargeDealDetailAct);
        // The recharge detail shows the recharged amount, 6.00, in a view with the same id as the
        // wallet's balance.
        assertEquals("6.00", ((TextView) detail.findViewById(R.id.my_account_balance)).getText().toString());
        assertTrue(texts(detail.findViewById(R.id.deal_detail_info_board)).contains(order + "|"));

        View tradeRow = row(pages, 1);
        assertEquals("-12.00 购买 高一数学同步练习 音频讲解", text(tradeRow, R.id.sum_consumption_view) + " " + text(tradeRow, R.id.name_view));
        tradeRow.performClick();
        detail = StandIn.follow(wallet);
        assertTrue(detail instanceof ConsumeDealDetailAct);
        // The trade detail's board lists the 12.00 paid from the balance.
        assertTrue(texts(detail.findViewById(R.id.deal_detail_info_board)).contains("余额 12.00|"));
        TextView contact = detail.findViewById(R.id.contact_customer_hint_view);
        ((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);

        // The menu button opens help; getNextStartedActivity also consumes that intent.
        wallet.findViewById(R.id.define_btn_menu).performClick();
        Intent help = Shadows.shadowOf(wallet).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
    }

    @Test
    public void rechargeUnpaidEndsInFailureDialogAndPaidOrderRaisesBalanceAndHistory() throws Exception {
        Activity main = start();
        MyAccountAct wallet = openWallet(main);
        RechargeCenterActivity center = openRecharge(wallet);
        // Choosing alipay before tv_ok sends this attempt through AlipayManager, whose getOrderId
        // is checked below.
        center.findViewById(R.id.rl_alipay).performClick();
        center.findViewById(R.id.tv_ok).performClick();
        // Alipay's SDK, without its app, answers that nothing was paid.
        assertEquals(center.getString(R.string.recharge_fail) + "/" + center.getString(R.string.recharge_fail_tips), dialogMessage());
        assertTrue(StandIn.call("GET", "/order/order/status/paid?out_trade_no=" + AlipayManager.instance.getOrderId()).contains("\"paid\":false"));

        // The order is paid after all (the test's own call); back in the app, the balance shows it everywhere.
        StandIn.call("POST", "/_test/orders/" + AlipayManager.instance.getOrderId() + "/paid");
        // Pausing and resuming the centre runs its resume path again, which this test relies on to
        // load the new balance.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(center);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(center);
        TextView balance = center.findViewById(R.id.tv_balance);
        StandIn.waitFor(() -> "56.00".equals(balance.getText().toString()));
        // The wallet still open below the centre must already show 56.00, with no wait.
        assertEquals("56.00", ((TextView) wallet.findViewById(R.id.my_account_balance)).getText().toString());
        // A fresh wallet is opened from main, and its first recharge row is the order just paid.
        View order = row((ViewPager) openWallet(main).findViewById(R.id.deal_history_vp), 0);
        assertEquals("￥6.00", text(order, R.id.sum_consumption_view));
    }

    @Test
    public void rechargeWithoutServerTakesItsLoadingDialogDown() throws Exception {
        MyAccountAct wallet = openWallet(start());
        String server = StandIn.server();
        // Port 1 on the local host normally has no listener, so the app's requests fail; finally
        // restores the saved address for the tests that follow.
        System.setProperty("senior.server", "http://127.0.0.1:1");
        try {
            wallet.findViewById(R.id.go_to_pay).performClick();
            RechargeCenterActivity center = (RechargeCenterActivity) StandIn.follow(wallet);
            // The centre's loading dialog must close even when the goods request fails.
            StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // With no goods loaded, no amount tiles are drawn.
            assertEquals(0, ((ViewGroup) center.findViewById(R.id.flexbox_amount)).getChildCount());
        } finally {
            System.setProperty("senior.server", server);
        }
    }

    @Test
    public void channelSuccessCountsOnlyWhenTheServerSaysPaid() throws Exception {
        MyAccountAct wallet = openWallet(start());
        RechargeCenterActivity center = openRecharge(wallet);
        // The channel answers "applied" (success, code 0): the helper still asks /order/status/paid, which says unpaid.
        StandIn.call("POST", "/_test/channel?applied=true");
        center.findViewById(R.id.rl_alipay).performClick();
        center.findViewById(R.id.tv_ok).performClick();
        assertEquals(center.getString(R.string.recharge_fail) + "/" + center.getString(R.string.recharge_fail_tips), dialogMessage());
        // This sets the channel back so later tests get its default answer.
        StandIn.call("POST", "/_test/channel?applied=false");
    }

    @Test
    public void wechatAndQqNotInstalledToastAndQqWalletCancelComesBackThroughItsScheme() throws Exception {
        MyAccountAct wallet = openWallet(start());
        RechargeCenterActivity center = openRecharge(wallet);
        // Without choosing a channel, tv_ok pays by WeChat, which is reported as not installed.
        center.findViewById(R.id.tv_ok).performClick();
        assertEquals(center.getString(R.string.wechat_install_tips), ShadowToast.getTextOfLatestToast());
        center.findViewById(R.id.rl_qq).performClick();
        Thread.sleep(600);
        center.findViewById(R.id.tv_ok).performClick();
        assertEquals(center.getString(R.string.qq_not_install_tips), ShadowToast.getTextOfLatestToast());

        // Once Mobile QQ reports installed, the next tv_ok gets past the check and starts an
        // activity; finally sets it back for other tests.
        OpenApiFactory.setMobileQQInstalled(true);
        try {
            Thread.sleep(600);
            center.findViewById(R.id.tv_ok).performClick();
            StandIn.waitFor(() -> Shadows.shadowOf(center).peekNextStartedActivity() != null);
        } finally {
            OpenApiFactory.setMobileQQInstalled(false);
        }
        // Mobile QQ's answer (cancelled) comes back on the qwallet scheme, which the manifest gives to CallbackActivity.
        Intent back = Shadows.shadowOf(center).getNextStartedActivity();
        // The intent is resolved through the package manager, so this checks that the manifest
        // gives the qwallet scheme to CallbackActivity.
        ResolveInfo target = center.getPackageManager().resolveActivity(back, 0);
        assertEquals(CallbackActivity.class.getName(), target.activityInfo.name);
        // Building CallbackActivity with this intent delivers the cancelled answer, which must end
        // in the same failure dialog.
        Robolectric.buildActivity(CallbackActivity.class, back).setup();
        assertEquals(center.getString(R.string.recharge_fail) + "/" + center.getString(R.string.recharge_fail_tips), dialogMessage());
        assertTrue(StandIn.call("GET", "/order/order/status/paid?out_trade_no=" + QQWalletPayManager.instance.getOrderId()).contains("\"paid\":false"));
    }

    @Test
    public void outsidePayShowsTheAmountAndAnUnpaidOrderEndsInFailure() throws Exception {
        Activity main = start();
        OutsidePayInfoBean info = OutsidePayInfoBean.arrayOutsidePayInfoBeanFromData(
                "[{\"amount\":990,\"ext_order_id\":\"E100\",\"goods_name\":\"高一数学同步练习\",\"from_id\":\"1\"}]").get(0);
        Intent intent = new Intent(main, OutsidePayActivity.class).putExtra("outside_pay_info", info);
        OutsidePayActivity pay = Robolectric.buildActivity(OutsidePayActivity.class, intent).setup().get();
        // The amount 990 is shown as 9.90, so amounts count hundredths.
        assertEquals("9.90", ((TextView) pay.findViewById(R.id.tv_pay_value)).getText().toString());
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_ok).performClick();
        assertEquals(pay.getString(R.string.recharge_fail) + "/" + pay.getString(R.string.recharge_fail_tips), dialogMessage());
    }

    @Test
    public void outsidePayWithoutLoginEndsInFailure() throws Exception {
        // Unlike start(), nobody logs in after the reset.
        StandIn.call("POST", "/_test/reset");
        Activity main = StandIn.launch();
        OutsidePayInfoBean info = OutsidePayInfoBean.arrayOutsidePayInfoBeanFromData(
                "[{\"amount\":990,\"ext_order_id\":\"E100\",\"goods_name\":\"高一数学同步练习\",\"from_id\":\"1\"}]").get(0);
        Intent intent = new Intent(main, OutsidePayActivity.class).putExtra("outside_pay_info", info);
        OutsidePayActivity pay = Robolectric.buildActivity(OutsidePayActivity.class, intent).setup().get();
        pay.findViewById(R.id.rl_alipay).performClick();
        // Nobody is logged in, so the server refuses the order id.
        pay.findViewById(R.id.tv_ok).performClick();
        assertEquals(pay.getString(R.string.recharge_fail) + "/" + pay.getString(R.string.recharge_fail_tips), dialogMessage());
    }
}
