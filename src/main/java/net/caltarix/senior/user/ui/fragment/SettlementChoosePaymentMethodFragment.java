/*
 * Shows the payment methods held by the shared SettlementBoardPresenter singleton as a list with
 * the stored choice marked, and a line with the coins that will be deducted. initViews registers
 * this fragment with the presenter as its payment method view, and onDestroyView removes it again,
 * so the presenter only calls back while the views exist. When the presenter calls
 * refreshPaymentMethods, the page closes instead of redrawing the list.
 */
package net.caltarix.senior.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.user.model.PaymentMethodBean;
import net.caltarix.senior.user.model.ProductPayInfoBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.adapter.PaymentMethodAdapter;
import net.caltarix.senior.user.ui.view.ISettlementPaymentMethodView;

/**
 * 选择支付方式
 */
public class SettlementChoosePaymentMethodFragment extends BaseFragment implements ISettlementPaymentMethodView {

    @BindView(R.id.payment_method_list_view)
    AdmireListView paymentMethodListView;
    @BindView(R.id.define_title)
    TextView titleView;
    @BindView(R.id.coin_info_view)
    TextView coinInfoView;

    /**
     * Created in initViews and filled with the presenter's payment method list.
     */
    private PaymentMethodAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_settlement_choose_payment_method, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Adds spacing between rows; the same decoration is used by the other settlement lists.
        paymentMethodListView.addItemDecoration(new BaseRecyclerView.SimpleListItemDecoration(activity, 8.0f).setEdges(6));

        SettlementBoardPresenter presenter = SettlementBoardPresenter.getInstance();
        presenter.setPaymentMethodView(this);

        // 支付方式列表
        PaymentMethodBean checkedRef = SettlementBoardPresenter.getInstance().getSelectedPaymentMethod();
        ArrayList<PaymentMethodBean> payWays = SettlementBoardPresenter.getInstance().getPaymentMethods();
        // Marks only the method equal to the presenter's stored choice and clears the rest; with
        // no stored choice the beans keep whatever selected flags they already had.
        if (checkedRef != null) {
            for (PaymentMethodBean bean : payWays) {
                bean.selected = bean.equals(checkedRef);
            }
        }
        titleView.setText(getString(R.string.pay_way_str2));
        adapter = new PaymentMethodAdapter();
        paymentMethodListView.setAdapter(adapter);
        adapter.setItems(payWays);


        // 金币优惠信息
        int coinToSavedCount, coinsReallyPay;
        // Derives the coin figure: when calculateCoinShortage returns a positive value the
        // deduction is every coin in the account, otherwise it is payInfo.calculatePayCoins(). For
        // example, a shortage of 20 with 80 coins held shows 80, while no shortage and a pay
        // figure of 150 shows 150.
        ProductPayInfoBean payInfo = presenter.getProductPayInfo();
        UserCoinAccount coinAccount = presenter.getCoinAccount();
        int coinShortage = presenter.calculateCoinShortage(payInfo, coinAccount);
        if (coinShortage > 0) {
            coinsReallyPay = coinToSavedCount = coinAccount.coins;
        } else {
            coinsReallyPay = payInfo.calculatePayCoins();
            coinToSavedCount = coinsReallyPay;
        }
        // A figure of zero hides the line with GONE so it takes no space; otherwise the text is
        // the deduction hint, a colon and the formatted coins.
        if (coinToSavedCount > 0) {
            coinInfoView.setVisibility(View.VISIBLE);
            coinInfoView.setText(new StringBuilder()
                    .append(activity.getString(R.string.coin_has_deduction_hint_str)).append(":")
                    .append(UserCoinAccount.formatDisplayCoins(coinsReallyPay)));
        } else {
            coinInfoView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the presenter no longer holds or calls this fragment once its views are
        // gone.
        SettlementBoardPresenter.getInstance().setPaymentMethodView(null);
    }


    @Override
    public void refreshPaymentMethods() {
        // A refresh from the presenter closes this page rather than reloading the list.
        goBack();
    }
}
