/*
 * Shows the details of one consumption trade, passed in as a Parcelable under IntentKey.dataKey.
 * The parent onCreate inflates the shared detail layout, binds its views and sets the contact
 * hint; this class then sets the title and balance hint. initHeadBar fills the amount and appends
 * the detail rows in a fixed order: content, an optional details link, validity date, trade date,
 * order number, source platform, and the balance payment line.
 */
package net.caltarix.senior.user.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.user.model.ConsumeHistoryBean;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.IntentKey;

public class ConsumeDealDetailAct extends DealDetailAct {
    /**
     * The bean travels as a Parcelable in the bundle, where initHeadBar reads it back with the
     * same key.
     */
    public static void launch(final BaseActivity act, ConsumeHistoryBean.TradesBean tradesBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentKey.dataKey, tradesBean);
        ActivityUtil.startActivity(act, ConsumeDealDetailAct.class, bundle, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle(getString(R.string.consume_deal_detail_str));

        setBalanceHint(getString(R.string.consume_deal_detail_pay_str));

        initHeadBar();
    }

    private void initHeadBar() {
        // Not null-checked: the screen relies on launch having put the bean into the intent.
        ConsumeHistoryBean.TradesBean tradesBean = getIntent().getParcelableExtra(IntentKey.dataKey);

        myAccountBalance.setText(tradesBean.getPayCoins());

        addTextDetailItem(getString(R.string.deal_content_str), tradesBean.content);
        if (tradesBean.hasExtTradeId()) {
            // Adds a row with no label whose whole content is a tappable link to the trade's
            // order-detail page.
            addSpannableDetailItem(null, createDetailLinkSpan(tradesBean.tradeId));
        }

        String validTimeStr = tradesBean.getValidTimeShowStr();
        // The validity row appears only when the bean gives a non-empty string.
        if (!TextUtils.isEmpty(validTimeStr)) {
            addTextDetailItem(getString(R.string.valid_date_str), validTimeStr);
        }
        // formatDate shows an empty value when createdAt is 0.
        addTextDetailItem(getString(R.string.deal_date_str), formatDate(tradesBean.createdAt));
        addTextDetailItem(getString(R.string.deal_order_number_str), tradesBean.tradeId);
        addTextDetailItem(getString(R.string.deal_order_from_platform_str), tradesBean.fromPlatform);
        // 0: paid from balance
        if (tradesBean.payMethod == 0) {
            // The pay-way row repeats the coin amount already shown at the top.
            addTextDetailItem(getString(R.string.deal_pay_way_str), "余额 " + tradesBean.getPayCoins());
        }
    }

    /**
     * Builds a clickable span over the entire link text. For tradeId "T1" the tap opens the H5
     * base address followed by "/appopen/order-detail?tradeId=T1" in a WebView.
     */
    private SpannableString createDetailLinkSpan(final String tradeId) {
        StringBuilder ss = new StringBuilder();
        ss.append("查看明细");
        SpannableString sp = new SpannableString(ss);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the primary colour with an underline, replacing the default
                // link style.
                ds.setColor(getResources().getColor(R.color.bg_color_primary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View v) {
                String webPrefixUrl = ApiConst.getSmartFactoryH5Url2(ConsumeDealDetailAct.this);
                String appAddressUrl = String.format("/appopen/order-detail?tradeId=%s", tradeId);
                String url = webPrefixUrl + appAddressUrl;
                WebViewActivity.start(ConsumeDealDetailAct.this, new WebViewContract.OpenNewWebPage(url, false));
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }
}
