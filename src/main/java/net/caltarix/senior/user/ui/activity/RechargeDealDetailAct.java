/*
 * Shows the details of one recharge order passed in as a Parcelable extra, on top of
 * DealDetailAct's screen. onCreate sets the title and the amount hint, then initDetailItems reads
 * the order and fills the amount field plus one text row each for content, date, order number,
 * source platform and payment method.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.model.RechargeHistoryBean;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.IntentKey;

public class RechargeDealDetailAct extends DealDetailAct {

    /**
     * Stores the order under IntentKey.dataKey, the same key initDetailItems reads back.
     */
    public static void startDetail(BaseActivity activity, RechargeHistoryBean.Order paySource) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentKey.dataKey, paySource);
        ActivityUtil.startActivity(activity, RechargeDealDetailAct.class, bundle, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle(getString(R.string.recharge_deal_detail_str));
        setBalanceHint(getString(R.string.recharge_deal_detail_pay_str));

        // Rows are added after the title and hint are set, in the order the five addTextDetailItem
        // calls appear.
        initDetailItems();
    }

    private void initDetailItems() {
        Intent intent = getIntent();
        // The extra is required: the order is dereferenced right away, so the activity must be
        // started with one, as startDetail does.
        RechargeHistoryBean.Order order = (RechargeHistoryBean.Order) intent.getParcelableExtra(IntentKey.dataKey);
        myAccountBalance.setText(order.getPayMoney());

        addTextDetailItem(getString(R.string.deal_content_str), order.content);
        // createdAt is shown through DealDetailAct's formatDate rather than as its raw value.
        addTextDetailItem(getString(R.string.deal_date_str), formatDate(order.createdAt));
        addTextDetailItem(getString(R.string.deal_order_number_str), order.uuid);
        addTextDetailItem(getString(R.string.deal_order_from_platform_str), order.fromPlatform);
        addTextDetailItem(getString(R.string.deal_pay_way_str), order.paymentSpText);
    }
}
