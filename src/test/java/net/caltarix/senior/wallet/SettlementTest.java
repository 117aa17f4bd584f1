/*
 * Tests the settlement board that the study tab's H5 page opens through the pay event, with coin
 * balances and orders on the test server. openBoard selects tab 1, waits for the page and its
 * bridge, passes the pre-product JSON as type 11 and follows the started SettlementBoardActivity.
 * total reads the board's amount, while top and list read the fragment shown in its opt_board_view
 * container. The tests buy with enough coins, show the empty purchases state and recharge a
 * shortfall through Alipay. They also change packs and catalogues and make the board wait for the
 * coin account before paying. ProductBuySucceedMessage events are collected through EventBus while
 * this instance is registered.
 */
package net.caltarix.senior.wallet;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.activity.VideoPlayActivity;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.thirdparty.paycenter.payment.alipay.AlipayManager;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.activity.PurchasedProductsActivity;
import net.caltarix.senior.user.ui.activity.SettlementBoardActivity;
import net.caltarix.senior.user.ui.fragment.SettlementChoosePaymentMethodFragment;
import net.caltarix.senior.user.ui.fragment.SettlementCompletedFragment;
import net.caltarix.senior.user.ui.fragment.SettlementPrecautionsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settlement board (H5 pay event), its choosers, buying with and without enough coins, bought products. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    /**
     * Pre-product for the whole of p1001 as one sales pack of type 1; the tests expect the board
     * to price it at 20.00.
     */
    static final String ALL_OF_P1001 = "{\"productId\":\"p1001\",\"sourcePoint\":1,\"tradeTitle\":\"高一数学同步练习\","
            + "\"salesPacks\":[{\"salesPackType\":\"1\"}]}";

    /**
     * Filled by onBought while this instance is registered with EventBus, which only the
     * enough-coins test does.
     */
    private final List<ProductBuySucceedMessage> bought = new ArrayList<>();

    @Subscribe
    public void onBought(ProductBuySucceedMessage message) {
        bought.add(message);
    }

    /** The study tab's H5 page sends the pay event (11) with its PreProductBean through the page's bridge. */
    static SettlementBoardActivity openBoard(Activity main, String preProduct) throws Exception {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        // Waits for the tab's WebView to exist, then for its bridge to be attached, before sending
        // the pay event.
        StandIn.waitFor(() -> main.findViewById(R.id.define_sliding_desc_layout) != null);
        WebView page = main.findViewById(R.id.define_sliding_desc_layout);
        StandIn.waitFor(() -> Shadows.shadowOf(page).getJavascriptInterface("nativeBridge") != null);
        ((WebViewContract.BridgeOfH5AndApp) Shadows.shadowOf(page).getJavascriptInterface("nativeBridge"))
                .passDataToApp(11, preProduct);
        // The board starts after the bridge call returns, so the wait only peeks at the started
        // intent without consuming it, leaving it for follow.
        StandIn.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return (SettlementBoardActivity) StandIn.follow(main);
    }

    static String total(SettlementBoardActivity board) {
        return ((TextView) board.findViewById(R.id.need_pay_number_label_view)).getText().toString();
    }

    static void waitTotal(SettlementBoardActivity board, String amount) throws Exception {
        // The label and the amount are separated by two spaces, so waitTotal(board, "20.00") waits
        // for "合计  20.00".
        StandIn.waitFor(() -> total(board).equals("合计  " + amount));
    }

    static Fragment top(SettlementBoardActivity board) throws Exception {
        StandIn.waitFor(() -> true);
        return board.getSupportFragmentManager().findFragmentById(R.id.opt_board_view);
    }

    static RecyclerView list(SettlementBoardActivity board, int id) throws Exception {
        // Reads a list from the top fragment's view, so the fragment must already have created its
        // view.
        return top(board).getView().findViewById(id);
    }

    @Test
    public void buyingWithEnoughCoinsCompletesAndShowsInPurchasedProducts() throws Exception {
        Activity main = WalletTest.start();
        SettlementBoardActivity board = openBoard(main, ALL_OF_P1001);
        waitTotal(board, "20.00");
        assertEquals("高一数学同步练习", ((TextView) board.findViewById(R.id.tv_good_des)).getText().toString());
        // With a 50.00 balance the pay way shows the coin balance instead of an external method.
        assertEquals("余额 50.00", ((TextView) board.findViewById(R.id.tv_pay_way)).getText().toString());

        // Unregistering in finally keeps a failed wait from leaving this instance subscribed.
        EventBus.getDefault().register(this);
        try {
            board.findViewById(R.id.btn_pay_view).performClick();
            StandIn.waitFor(() -> top(board) instanceof SettlementCompletedFragment);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one success event is posted for the single purchase.
        assertEquals(1, bought.size());
        // Two seconds of looper time let the completed view finish the board.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(board.isFinishing());
        // The coin count after paying is read straight from the server's API.
        assertTrue(WalletTest.api("GET", "/order/users/coins", null).contains("\"coins\":3000"));

        // The study tab's bought button lists the new packs first; the video pack opens the video player.
        main.findViewById(R.id.title_iv_bought).performClick();
        StandIn.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        PurchasedProductsActivity products = (PurchasedProductsActivity) StandIn.follow(main);
        RecyclerView grid = products.findViewById(R.id.lv_bought);
        WalletTest.row(grid, 2);
        assertTrue(WalletTest.texts(grid).startsWith("高一数学同步练习|"));
        assertTrue(WalletTest.texts(grid).contains("高二物理同步练习|"));
        WalletTest.row(grid, 0).performClick();
        assertEquals(VideoPlayActivity.class.getName(), Shadows.shadowOf(products).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBoughtProductsShowsTheEmptyStateThatLeadsHome() throws Exception {
        // The second seed user has no bought products, so the purchases list shows its empty
        // state.
        Activity main = WalletTest.start("13800000002", "abc123");
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        StandIn.waitFor(() -> main.findViewById(R.id.title_iv_bought) != null);
        main.findViewById(R.id.title_iv_bought).performClick();
        StandIn.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        PurchasedProductsActivity products = (PurchasedProductsActivity) StandIn.follow(main);
        StandIn.waitFor(() -> products.findViewById(R.id.ll_empty).isShown());
        products.findViewById(R.id.tv_home).performClick();
        // The home button of the empty state starts MainActivity.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(products).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortOfCoinsRechargesTheShortageThroughTheChosenMethodAndEndsUnpaid() throws Exception {
        Activity main = WalletTest.start("13800000002", "abc123");
        SettlementBoardActivity board = openBoard(main, ALL_OF_P1001);
        waitTotal(board, "20.00");
        TextView way = board.findViewById(R.id.tv_pay_way);

        // Tapping the pay-way item shows the payment method chooser; row 1 selects Alipay, whose
        // name then appears as the pay way.
        board.findViewById(R.id.item_pay_way_view).performClick();
        StandIn.waitFor(() -> top(board) instanceof SettlementChoosePaymentMethodFragment);
        WalletTest.row(list(board, R.id.payment_method_list_view), 1).performClick();
        StandIn.waitFor(() -> way.getText().toString().equals(board.getString(R.string.alipay)));

        board.findViewById(R.id.btn_pay_view).performClick();
        // The shortage (20.00) is recharged through Alipay, whose SDK answers unpaid: the code's failure dialog.
        assertEquals(board.getString(R.string.recharge_fail) + "/" + board.getString(R.string.recharge_fail_tips), WalletTest.dialogMessage());
        // The order id the Alipay manager holds is checked on the server, which must report it
        // unpaid.
        String status = StandIn.call("GET", "/order/order/status/paid?out_trade_no=" + AlipayManager.instance.getOrderId());
        assertTrue(status, status.contains("\"paid\":false"));
        // After the failure the board stays open with a fragment still in its container.
        assertTrue(board.getSupportFragmentManager().findFragmentById(R.id.opt_board_view) != null && !board.isFinishing());
    }

    @Test
    public void packAndCatalogueChoosersChangeTheBoardAndThePrecautionsOpen() throws Exception {
        SettlementBoardActivity board = openBoard(WalletTest.start(), ALL_OF_P1001);
        waitTotal(board, "20.00");
        board.findViewById(R.id.purchase_item_content_layout).performClick();
        RecyclerView packs = list(board, R.id.list_view);
        WalletTest.row(packs, 0).performClick();           // the fixed-price audio pack: off
        WalletTest.row(packs, 1).performClick();           // the video pack, sold by catalogue: its chooser
        StandIn.waitFor(() -> top(board).getView().findViewById(R.id.hint_view) != null);
        TextView hint = top(board).getView().findViewById(R.id.hint_view);
        // The hint is filled with (catalogues, chosen): 2 of 2 when the chooser opens, 0 after
        // select-all turns all off, 1 after the first chapter is turned back on.
        assertEquals(board.getString(R.string.settlement_choose_dir_hint_str, 2, 2), hint.getText().toString());
        top(board).getView().findViewById(R.id.btn_select_all_layout).performClick();   // all off
        assertEquals(board.getString(R.string.settlement_choose_dir_hint_str, 2, 0), hint.getText().toString());
        WalletTest.row(list(board, R.id.list_view), 0).performClick();   // 第一章: on
        assertEquals(board.getString(R.string.settlement_choose_dir_hint_str, 2, 1), hint.getText().toString());
        // The first OK closes the catalogue chooser, and the wait sees its hint view go; the
        // second OK closes the pack chooser. With only one chapter of the video pack chosen, the
        // total falls from 20.00 to 3.00.
        top(board).getView().findViewById(R.id.define_btn_ok).performClick();
        StandIn.waitFor(() -> top(board).getView().findViewById(R.id.hint_view) == null);
        top(board).getView().findViewById(R.id.define_btn_ok).performClick();
        waitTotal(board, "3.00");

        TextView hintLink = board.findViewById(R.id.buy_hint_view);
        ((Spanned) hintLink.getText()).getSpans(0, hintLink.length(), ClickableSpan.class)[0].onClick(hintLink);
        assertTrue(top(board) instanceof SettlementPrecautionsFragment);
    }

    @Test
    public void topicChooserPicksACatalogueOrTheWholePackEvenWhenTheCatalogueIsMissing() throws Exception {
        Activity main = WalletTest.start();
        // Pack type 3 with catalogue c2 prices a single topic, and the tests expect 5.00.
        SettlementBoardActivity board = openBoard(main, "{\"productId\":\"p1001\",\"sourcePoint\":2,\"tradeTitle\":\"第二章 函数\","
                + "\"salesPacks\":[{\"salesPackType\":\"3\",\"catalogIds\":[\"c2\"]}]}");
        waitTotal(board, "5.00");
        board.findViewById(R.id.purchase_item_content_layout).performClick();
        RecyclerView rows = list(board, R.id.list_view);
        // Picking row 1 of the two-row chooser raises the total from 5.00 to 8.00.
        WalletTest.row(rows, 1).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());
        waitTotal(board, "8.00");
        // The first board is finished before the second pay event opens a new one.
        board.finish();

        // The fixed-price pack has no catalogue c9: the chooser lists the whole pack alone.
        board = openBoard(main, "{\"productId\":\"p1001\",\"sourcePoint\":2,\"tradeTitle\":\"?\","
                + "\"salesPacks\":[{\"salesPackType\":\"1\",\"catalogIds\":[\"c9\"]}]}");
        // c9 is not among the fixed-price pack's catalogues, so the board prices the whole pack at
        // 12.00.
        waitTotal(board, "12.00");
        board.findViewById(R.id.purchase_item_content_layout).performClick();
        rows = list(board, R.id.list_view);
        WalletTest.row(rows, 0).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        // board is reassigned above, so the lambdas below need this final copy.
        SettlementBoardActivity last = board;
        // Picking the only row closes the chooser; the wait holds until the top fragment no longer
        // holds a list_view.
        StandIn.waitFor(() -> !(top(last).getView().findViewById(R.id.list_view) instanceof RecyclerView));
        waitTotal(board, "12.00");

        // Pay info without the coin account yet: the board waits (pay off) until the balance arrives.
        SettlementBoardPresenter.getInstance().setCoinAccount(null);
        // With the coin account cleared, the refresh leaves pay unclickable; loading the account
        // again makes it clickable.
        SettlementBoardPresenter.getInstance().refreshBoard();
        assertTrue(!board.findViewById(R.id.btn_pay_view).isClickable());
        SettlementBoardPresenter.getInstance().loadCoinAccount(board);
        StandIn.waitFor(() -> last.findViewById(R.id.btn_pay_view).isClickable());
    }
}
