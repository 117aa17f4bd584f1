/*
 * Base screen for trade-detail pages: a header amount, a hint line, a customer-service prompt and
 * a board of label/value rows. onCreate inflates the shared layout, binds the views and makes the
 * "contact customer service" text clickable. Subclasses then call setBalanceHint and the
 * add…DetailItem methods, and rows appear in the order they are added. formatDate turns epoch
 * milliseconds into the display text used for those rows.
 */
package net.caltarix.senior.user.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireTextView;
import net.caltarix.senior.thirdparty.qiyucs.QiyuCSBiz;

/**
 * 交易详情基类
 */

public abstract class DealDetailAct extends BaseActivity {
    /**
     * Public so subclasses fill the amount directly, as ConsumeDealDetailAct does with the pay
     * coins.
     */
    @BindView(R.id.my_account_balance)
    public TextView myAccountBalance;
    @BindView(R.id.balance_hint_view)
    public TextView balanceHintView;
    @BindView(R.id.contact_customer_hint_view)
    public TextView contactCustomerHintView;
    @BindView(R.id.deal_detail_info_board)
    public LinearLayout dealDetailInfoBoard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deal_detail);

        ButterKnife.bind(this);

        setupContactCustomerHint(contactCustomerHintView);
    }

    protected void setBalanceHint(String tip) {
        balanceHintView.setText(tip);
    }

    /**
     * 设置联系客户提醒
     */
    public final void setupContactCustomerHint(TextView customerHintView) {
        // The span runs from length − 4 to the end, which covers exactly the four characters of
        // the second appended text. Changing that text means changing the offset.
        StringBuilder ss = new StringBuilder();
        ss.append("如有疑问，点击 ");
        ss.append("联系客服");
        SpannableString sp = new SpannableString(ss);
        sp.setSpan(new AdmireTextView.CustomClickableSpan(
                        customerHintView.getResources().getColor(R.color.bg_color_primary),
                        new AdmireTextView.CustomClickableSpan.OptListener() {
                            @Override
                            public void onOptionClick(View v) {
                                // Casts the clicked view's context to BaseActivity, so this hint
                                // only works inside a BaseActivity.
                                QiyuCSBiz.openService(
                                        (BaseActivity) v.getContext(),
                                        "",
                                        "我的账户",
                                        "交易详情");
                            }
                        })
                , ss.length() - 4, ss.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customerHintView.setText(sp);
        // Without LinkMovementMethod, the ClickableSpan would never receive the tap.
        customerHintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null value becomes an empty string, so a missing field still produces a row.
     */
    public final void addTextDetailItem(String name, String value) {
        addSpannableDetailItem(name, new SpannableString(value == null ? "" : value));
    }

    /**
     * The row is inflated against the board with attachToRoot false, so it gets the board's layout
     * params and is then added once, at the end.
     */
    public final void addSpannableDetailItem(String name, SpannableString value) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.view_deal_detail_item_view, dealDetailInfoBoard, false);

        TextView labelTitleView = (TextView) itemView.findViewById(R.id.label_title_view);
        TextView contentView = (TextView) itemView.findViewById(R.id.content_view);

        // A null name shows an empty label, which the link row in ConsumeDealDetailAct relies on.
        labelTitleView.setText(name);
        contentView.setText(value);
        // Selectable text is combined with LinkMovementMethod, so values can be copied and spans
        // in them still respond to taps.
        contentView.setTextIsSelectable(true);

        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        dealDetailInfoBoard.addView(itemView);
    }

    /**
     * 0 means no time and gives "". Any other value is shown in the device's default time zone as
     * "yyyy-MM-dd HH:mm:ss" using a new formatter per call.
     */
    public final String formatDate(long millisecond) {
        if (0 == millisecond) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(millisecond);
    }
}
