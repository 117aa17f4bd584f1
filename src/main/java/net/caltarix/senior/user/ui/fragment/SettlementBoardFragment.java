/*
 * Shows the purchase board for a pre-selected product and keeps it in step with the singleton
 * SettlementBoardPresenter, which holds the shared state: the product, online book, coin account,
 * sales packs and chosen payment method. Once layout is ready, the fragment registers itself as
 * the presenter's view and asks it to load the coin account and the book. showOnlineBook then
 * requests pay info, and showPayInfo redraws the purchase items, payment method and amounts.
 * Coupon, pay-way and pay actions stay unclickable until showPayInfo has both pay info and a coin
 * account, and the choice screens open in the opt_board_view container.
 */
package net.caltarix.senior.user.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.user.event.CoinBalanceChangedMessage;
import net.caltarix.senior.user.model.PaymentMethodBean;
import net.caltarix.senior.user.model.PreProductBean;
import net.caltarix.senior.user.model.ProductPayInfoBean;
import net.caltarix.senior.user.model.SettlementBookDirBean;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.view.ISettlementBoardView;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettlementBoardFragment extends BaseFragment implements ISettlementBoardView{

    @BindView(R.id.define_title)
    TextView titleView;
    @BindView(R.id.buy_hint_view)
    TextView buyHintView;

    @BindView(R.id.purchase_item_content_view)
    LinearLayoutCompat purchaseItemContentView;
    @BindView(R.id.purchase_item_content_layout)
    View purchaseItemContentLayout;

    @BindView(R.id.tv_good_des)
    TextView tvGoodDesView;
    @BindView(R.id.tv_pay_way)
    TextView tvPayWayView;
    @BindView(R.id.tv_discount)
    TextView couponInfoView;
    @BindView(R.id.need_pay_number_label_view)
    TextView needPayNumberLabelView;
    @BindView(R.id.need_pay_number_des_view)
    TextView needPayNumberDesView;

    @BindView(R.id.item_coupon_view)
    View itemCouponView;
    @BindView(R.id.item_pay_way_view)
    View itemPayWayView;
    @BindView(R.id.pay_way_right_arrow)
    View payWayRightArrow;
    /**
     * The marker shown next to the purchase items only when tapping them opens a chooser.
     */
    @BindView(R.id.sp_choose_flag_view)
    View spChooseFlagView;

    @BindView(R.id.btn_pay_view)
    View btnPayView;
    @BindView(R.id.coupon_item_arrow)
    View couponItemArrow;
    /**
     * showLoading shows this view together with disableClickLayerView, and hideLoading hides both;
     * initViews intercepts touches on each.
     */
    @BindView(R.id.settlement_loading_view)
    View settlementLoadingView;
    @BindView(R.id.define_btn_back)
    ImageView defineBtnBack;

    @BindView(R.id.disable_click_layer_view)
    View disableClickLayerView;


    @BindString(R.string.total_label_str)
    String totalLabelStr;
    @BindString(R.string.discount_label_str)
    String discountLabelStr;
    @BindString(R.string.total_price_label_str)
    String totalPriceLabelStr;
    @BindString(R.string.coins_label_str)
    String coinsLabelStr;
    @BindString(R.string.voucher_str)
    String voucherStr;
    @BindString(R.string.discount_no_available)
    String discountNoAvailable;
    @BindString(R.string.non_use_coupon_str)
    String nonUseCouponStr;
    /**
     * A format string that receives the count of selected top-level dirs in showPayInfo.
     */
    @BindString(R.string.has_selected_dir_count_hint_str)
    String hasSelectedDirCountHintStr;

    /**
     * The coupon row is hidden outright, and the three actions are disabled at the end, so nothing
     * can be tapped before pay info is shown.
     */
    @Override
    protected void initViews() {
        super.initViews();
        itemCouponView.setVisibility(View.GONE);
        ViewHelper.interceptTouch(settlementLoadingView);
        ViewHelper.interceptTouch(disableClickLayerView);

        titleView.setText(getString(R.string.buy_str));
        defineBtnBack.setRotation(-90);

        // A transparent highlight keeps the tapped link from drawing a colored background.
        buyHintView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        buyHintView.setTextColor(Color.parseColor("#A2ACB6"));
        SpannableString spannableString = new SpannableString("你将购买的为虚拟内容，请确保已了解 购买须知 的内容。");
        // Indices 18 to 22 cover exactly the four characters between the two spaces of the notice,
        // so changing the text means recounting them. Tapping the span pushes the purchase-notice
        // fragment onto opt_board_view.
        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                activity.addFragment(R.id.opt_board_view, new SettlementPrecautionsFragment(), true);
            }

            //可以更改点击部分的颜色
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(false);
            }
        }, 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyHintView.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        buyHintView.setMovementMethod(LinkMovementMethod.getInstance());


        // The pay button submits through the presenter, but it stays unclickable until
        // enableClickables runs.
        ViewHelper.setClickObserver(btnPayView, new SimpleObserver<Object>(activity) {
            @Override
            public void onNext(Object o) {
                SettlementBoardPresenter.getInstance().submitPayment(activity, true);
            }
        });

        disableClickables();
    }

    @Override
    public boolean goBack() {
        return super.goBack();
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_settlement_board, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    /**
     * Registers this fragment with the presenter before starting any load, so results have a view
     * to reach. The book load needs a pre-product; without one, only the coin account is
     * requested.
     */
    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

        SettlementBoardPresenter.getInstance().setBoardView(this);
        SettlementBoardPresenter.getInstance().loadCoinAccount(activity);

        PreProductBean preProduct = SettlementBoardPresenter.getInstance().getPreProduct();
        if (preProduct != null) {
            SettlementBoardPresenter.getInstance().loadOnlineBook(activity, preProduct.productId);
        }
    }

    /**
     * Clears the presenter's reference to this fragment once its views are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettlementBoardPresenter.getInstance().setBoardView((ISettlementBoardView)null);
    }

    /**
     * The book argument is not read here; showPayInfo later reads the book back from the presenter
     * through getOnlineBook.
     */
    @Override
    public void showOnlineBook(SettlementOnlineBookBean onlineBook) {
        SettlementBoardPresenter.getInstance().fetchPayInfo(activity, true);
    }

    @OnClick(R.id.item_pay_way_view)
    public void onPayWayItemClick(View clickedView) {
        activity.addFragment(R.id.opt_board_view, new SettlementChoosePaymentMethodFragment(), true);
    }

    /**
     * Toggles the coupon row, the pay-way row and the pay button together; enableClickables is its
     * mirror.
     */
    private void disableClickables() {
        itemCouponView.setClickable(false);
        itemPayWayView.setClickable(false);
        btnPayView.setClickable(false);
    }

    private void enableClickables() {
        itemCouponView.setClickable(true);
        itemPayWayView.setClickable(true);
        btnPayView.setClickable(true);
    }

    @Override
    public void showPayInfo(ProductPayInfoBean payInfo) {
        // Disabling first means null pay info (or no coin account yet) leaves the coupon, pay-way
        // and pay actions all unclickable.
        disableClickables();
        // The shortage needs the coin account too; its arrival refreshes the board again.
        if (payInfo == null || SettlementBoardPresenter.getInstance().getCoinAccount() == null) {
            return;
        }
        enableClickables();

        // From here on, onlineBook, its basicInfo and preProduct are dereferenced without checks,
        // so the presenter must already hold them when pay info arrives.
        SettlementBoardPresenter instance = SettlementBoardPresenter.getInstance();
        SettlementOnlineBookBean onlineBook = instance.getOnlineBook();
        final PreProductBean preProduct = instance.getPreProduct();

        // 绑定数据
        tvGoodDesView.setText(onlineBook.basicInfo.title);

        UserCoinAccount coinAccount = instance.getCoinAccount();
        // Every branch below hinges on this value: zero selects the coin-only layout, and a
        // positive value selects the external-payment layout.
        int coinShortage = instance.calculateCoinShortage(payInfo, coinAccount);

        // 章节购买信息
        List<SettlementOnlineBookBean.SalesPacksBean> salesPacks = onlineBook.salesPacks;
        final int salesPackCount = instance.getSalesPackCount();
        // Reset to unclickable on each redraw; only the itemClickable branch turns it back on.
        purchaseItemContentLayout.setClickable(false);
        if ( salesPackCount > 0 ) {
            // A chooser is offered when there are two or more sales packs or when any pack has
            // catalogs. For example, one pack without catalogs leaves the items static with the
            // marker hidden.
            boolean itemClickable = salesPackCount >= 2;
            // Old rows are removed so that repeated calls do not stack duplicates.
            purchaseItemContentView.removeAllViews();
            for ( SettlementOnlineBookBean.SalesPacksBean salesPackInfo : salesPacks ) {
                if (salesPackInfo.hasCatalogs()) {
                    itemClickable = true;
                }
                // Packs that are not selected still count toward itemClickable above, but they get
                // no row.
                if (!salesPackInfo.isSelected()) {
                    continue;
                }
                View component = createPurchaseItemView(purchaseItemContentView);
                TextView itemNameView = (TextView)component.findViewById(R.id.item_name_view);
                TextView itemPriceView = (TextView)component.findViewById(R.id.item_price_view);
                TextView itemDesView = (TextView)component.findViewById(R.id.item_des_view);

                itemNameView.setText(salesPackInfo.name);
                itemPriceView.setText(UserCoinAccount.formatDisplayCoins(salesPackInfo.getSelectedPrice()));
                // For sourcePoint 1, the row notes how many top-level dirs are chosen; a count of
                // 3 fills the hint string with 3. A count of 0, or any other sourcePoint, clears
                // the line.
                if ( 1 == preProduct.sourcePoint ) {
                    int selectedCount = salesPackInfo.countSelectedTopLevel();
                    itemDesView.setText( selectedCount > 0 ? String.format(hasSelectedDirCountHintStr, selectedCount) : null );
                }
                else {
                    itemDesView.setText(null);
                }
                purchaseItemContentView.addView(component);
            }

            spChooseFlagView.setVisibility(View.INVISIBLE);
            if (itemClickable) {
                purchaseItemContentLayout.setClickable(true);
                spChooseFlagView.setVisibility(View.VISIBLE);
                // Clicks are throttled to one per 300 ms. sourcePoint 2 opens the topic dir
                // chooser. Otherwise a single pack first loads its catalog dirs and then opens the
                // dir chooser without passing the list to it, and several packs open the
                // sales-pack chooser.
                ViewHelper.setThrottledClickObserver(purchaseItemContentLayout, 300L, new SimpleObserver<Object>(activity) {
                    @Override
                    public void onNext(Object o) {
                        if ( preProduct.sourcePoint == 2 ) {
                            activity.addFragment(R.id.opt_board_view, new SettlementTopicDirChooseFragment(), true);
                        }
                        else if ( salesPackCount == 1 ) {
                            final SettlementOnlineBookBean.SalesPacksBean salesPackInfo = SettlementBoardPresenter.getInstance().copySalesPacks().get(0);
                            SettlementBoardPresenter.getInstance().loadCatalogDirs(salesPackInfo, new SimpleObserver<ArrayList<SettlementBookDirBean>>(activity) {
                                @Override
                                public void onNext(ArrayList<SettlementBookDirBean> dirs) {
                                    onDirsLoaded(dirs);
                                }

                                public void onDirsLoaded(ArrayList<SettlementBookDirBean> obj) {
                                    activity.addFragment(R.id.opt_board_view, new SettlementDirChooseFragment(), true);
                                }
                            });
                        }
                        else {
                            activity.addFragment(R.id.opt_board_view, new SettlementSalePackChooseFragment(), true);
                        }
                    }
                });
            }
        }

        // 支付方式
        if (coinShortage == 0) {
            // With no shortage, the coin balance is shown as the payment and the pay-way row is
            // locked with its arrow hidden; this overrides the earlier enableClickables for that
            // row.
            tvPayWayView.setCompoundDrawables(null, null, null, null);
            tvPayWayView.setText(coinsLabelStr + ' ' + UserCoinAccount.formatDisplayCoins(coinAccount.coins));

            itemPayWayView.setClickable(false);
            payWayRightArrow.setVisibility(View.INVISIBLE);
        }
        else {
            // The selected method's icon is drawn at 80% of its minimum size, truncated, so a
            // 50x40 icon becomes 40x32. getSelectedPaymentMethod must not return null while there
            // is a shortage.
            PaymentMethodBean selectedMethod = instance.getSelectedPaymentMethod();
            Drawable drawable = activity.getResources().getDrawable(selectedMethod.iconResId);
            drawable.setBounds(0, 0, (int)(drawable.getMinimumWidth() * 0.8f), (int)(drawable.getMinimumHeight() * 0.8f));
            tvPayWayView.setCompoundDrawables(drawable, null, null, null);
            tvPayWayView.setText(selectedMethod.name);

            itemPayWayView.setClickable(true);
            payWayRightArrow.setVisibility(View.VISIBLE);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(totalPriceLabelStr);
        sb.append(":");
        sb.append(UserCoinAccount.formatDisplayCoins(payInfo.totalPrice));
        // Marks where the optional coin part starts. For example, if the first part is 10
        // characters long, index 10 onward turns red, but only when the coin deduction is
        // appended.
        int coinLabelStartIdx = sb.length();
        // The " coins:-N" deduction is appended only when there is a shortage and the balance is
        // above zero.
        if (coinAccount != null && coinShortage > 0 && coinAccount.coins > 0) {
            sb.append(" ");
            sb.append(coinsLabelStr);
            sb.append(":-");
            sb.append(UserCoinAccount.formatDisplayCoins(coinAccount.coins));
        }
        SpannableString spannableString = new SpannableString(sb);
        if (sb.length() > coinLabelStartIdx) {
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), coinLabelStartIdx, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        needPayNumberDesView.setText(spannableString);
        needPayNumberDesView.setVisibility(View.VISIBLE);
        // The breakdown is shown only when there is a shortage and the balance is not zero.
        if (coinShortage == 0 || coinAccount.coins == 0) {
            needPayNumberDesView.setVisibility(View.GONE);
        }

        StringBuilder totalLabelBuilder = new StringBuilder();
        totalLabelBuilder.append(totalLabelStr);
        totalLabelBuilder.append("  ");
        // The headline amount is the shortage when there is one; otherwise it is the coins that
        // payInfo computes to pay.
        if (coinShortage > 0) {
            totalLabelBuilder.append(UserCoinAccount.formatDisplayCoins(coinShortage));
        }
        else {
            totalLabelBuilder.append(UserCoinAccount.formatDisplayCoins(payInfo.calculatePayCoins()));
        }
        SpannableString totalLabelSpanStr = new SpannableString(totalLabelBuilder);
        // The amount part, from the end of the label through the two spaces and the number, is
        // drawn at 16 dp; with a 2-character label, indices 2 to the end are enlarged.
        totalLabelSpanStr.setSpan(new AbsoluteSizeSpan(16, true), totalLabelStr.length(), totalLabelSpanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        needPayNumberLabelView.setText(totalLabelSpanStr);
    }

    private View createPurchaseItemView(ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.view_settlement_board_purchase_item, parent, false);
    }

    /**
     * Runs on the main thread, and a message without an account is ignored. The new account is
     * stored before the refresh so that the refresh sees the new balance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinBalanceChangedMessage(CoinBalanceChangedMessage message) {
        if (message != null && message.account != null) {
            SettlementBoardPresenter.getInstance().setCoinAccount(message.account);

            SettlementBoardPresenter.getInstance().refreshBoard();
        }
    }

    /**
     * Posted through the handler rather than run inline. Each view is null-checked because unbind
     * clears these fields, and the post may run after that.
     */
    @Override
    public void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != disableClickLayerView) {
                    disableClickLayerView.setVisibility(View.VISIBLE);
                }
                if (null != settlementLoadingView) {
                    settlementLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != disableClickLayerView) {
                    disableClickLayerView.setVisibility(View.GONE);
                }
                if (null != settlementLoadingView) {
                    settlementLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces the board in opt_board_view with the completed-settlement fragment rather than
     * redrawing this one.
     */
    @Override
    public void refreshBoard() {
        activity.replaceFragment(R.id.opt_board_view, new SettlementCompletedFragment());
    }
}
