/*
 * Shows a list of check-history records followed by one footer row. Each record row gives a title,
 * a book name and up to three entries, and shows all of them on request. getItemCount and
 * getItemViewType add the footer, and onBindViewHolder hands each data position's HistoryBean to a
 * HistoryViewHolder. Every bind clears the row and rebuilds its entry views. Tapping an entry
 * opens that record's detail screen, and its sync button can ask the server to sync it, with a
 * loading dialog shown around the request.
 */
package net.caltarix.senior.homework.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.homework.biz.CheckHistoryBiz;
import net.caltarix.senior.homework.model.HistoryBean;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.util.DateUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class CheckHistoryListAdapter extends BaseRecyclerViewAdapter<HistoryBean> {

    private BaseActivity activity;

    public CheckHistoryListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is a history row and type 2 the footer; any other value also gets a footer.
        switch (viewType) {
            case 1:
                return HistoryViewHolder.create(activity, parent);
            case 2:
            default:
                return FooterViewHolder.create(activity, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only positions below items.size() reach case 1, because the last position is the footer,
        // so items.get stays inside the list.
        int itemType = this.getItemViewType(position);
        switch (itemType) {
            case 1:
                HistoryBean bean = items.get(position);
                ((HistoryViewHolder) holder).bind(bean);
                break;
            case 2:
            default:
                ((FooterViewHolder) holder).bind(null);
        }
    }

    // 最后一项为底部提示项，其余为历史记录项
    @Override
    public int getItemViewType(int position) {
        // With 4 items getItemCount is 5, so position 4 is the footer and positions 0 to 3 are
        // records.
        if (position == this.getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer, so an empty list still shows the footer alone, while a
        // null list shows nothing at all.
        return items == null ? 0 : items.size() + 1;
    }

    public static class HistoryViewHolder extends BaseViewHolder<HistoryBean> {

        @BindView(R.id.tv_catalog)
        TextView tvCatalog;
        @BindView(R.id.tv_book_name)
        TextView tvBookName;
        @BindView(R.id.ll_history)
        LinearLayout llHistory;
        @BindView(R.id.tv_extend_all)
        TextView tvExtendAll;

        public static HistoryViewHolder create(BaseActivity activity, ViewGroup parent) {
            return new HistoryViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_history_layout, parent, false));
        }

        private BaseActivity activity;

        public HistoryViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            ButterKnife.bind(this, itemView);
        }

        private HistoryBean bean;

        /**
         * Resets every view this holder fills so a recycled row carries nothing over, and
         * collapses it by hiding the expand text.
         */
        public void clear() {
            bean = null;
            tvCatalog.setText("");
            tvBookName.setText("");
            llHistory.removeAllViews();
            tvExtendAll.setVisibility(View.GONE);
        }

        /**
         * bean.items must be non-null, and the expand text appears only above three entries.
         * Example: 5 entries show 3 rows plus the text formatted with 5, and rebinding collapses
         * the row again because clear hid the text.
         */
        public void bind(HistoryBean bean) {
            clear();
            this.bean = bean;

            tvCatalog.setText(bean.title);
            tvBookName.setText(bean.bookName);
            int itemsCount = bean.items.size();
            if (itemsCount > 3) {
                tvExtendAll.setVisibility(View.VISIBLE);
                tvExtendAll.setText(activity.getString(R.string.extend_all, itemsCount));
            }

            // Must follow the assignment of this.bean, because showHistoryItems reads its entries.
            showHistoryItems(false);
        }

        /**
         * Shows every entry and then hides the text, so the row stays expanded until the next
         * bind.
         */
        @OnClick(R.id.tv_extend_all)
        public void onViewClicked() {
            showHistoryItems(true);
            tvExtendAll.setVisibility(View.GONE);
        }

        private void showHistoryItems(boolean showAll) {
            // Removes the earlier rows so that switching from three entries to all of them
            // replaces the list rather than appending to it.
            llHistory.removeAllViews();

            int itemsCount = bean.items.size();

            // With 7 entries and showAll false the loop adds rows for indexes 0 to 2; with showAll
            // true it adds all 7.
            if (!showAll && itemsCount > 3)
                itemsCount = 3;

            for (int i = 0; i < itemsCount; i++) {
                llHistory.addView(createItemView(bean.items.get(i)));
            }
        }

        private View createItemView(HistoryBean.ItemsBean item) {
            // A fresh row is inflated for each entry, so the visibility and icons set below never
            // carry over from another entry.
            View itemView = activity.getLayoutInflater().inflate(R.layout.item_history_layout, null);
            TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            TextView tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            TextView tvType = (TextView) itemView.findViewById(R.id.tv_type);
            TextView tvAll = (TextView) itemView.findViewById(R.id.tv_all);
            ImageView ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
            ImageView ivSyncStatus = (ImageView) itemView.findViewById(R.id.iv_sync_status);

            tvDate.setText(DateUtil.formatIsoDate(item.updatedAt));
            // Only the category "objective", in any letter case, counts as objective; anything
            // else, null included, takes the subjective branch with page counts.
            if ("objective".equalsIgnoreCase(item.category)) {
                tvType.setText(R.string.type_table);
                tvAll.setText(activity.getString(R.string.all_topic_count, item.totalTopics));
                if (item.mistakeTopics > 0)
                    tvStatus.setText(activity.getString(R.string.error_topic_count, item.mistakeTopics));
                else
                    tvStatus.setText(R.string.no_error_topic);
                // Entries that need no sync hide the sync button; among those that do, a canceled
                // status gets the backout icon and any other status the sync icon.
                if (!item.needSync) {
                    ivSyncStatus.setVisibility(View.GONE);
                    ivStatus.setImageResource(R.mipmap.icon_check_normal);
                } else if (!"canceled".equalsIgnoreCase(item.status)) {
                    ivStatus.setImageResource(R.mipmap.icon_check_sync);
                } else {
                    ivStatus.setImageResource(R.mipmap.icon_check_backout);
                }

            } else {
                tvType.setText(R.string.type_subjective);
                tvAll.setText(activity.getString(R.string.all_page, item.totalPages));
                tvStatus.setText(activity.getString(R.string.checked_page, item.alreadyCheckPages));
                if (!item.hasGroup) {
                    ivSyncStatus.setVisibility(View.GONE);
                    ivStatus.setImageResource(R.mipmap.icon_check_normal);
                } else {
                    ivStatus.setImageResource(R.mipmap.icon_check_sync);
                }
            }
            // Follows the same split as the icons: a syncable entry sends the sync request, a
            // canceled objective entry or an ungrouped subjective one shows the cancel notice, and
            // an objective entry with needSync false does nothing.
            ivSyncStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("objective".equalsIgnoreCase(item.category)) {
                        if (item.needSync) {
                            if (!"canceled".equalsIgnoreCase(item.status)) {
                                syncHistory(item.itemId);
                            } else
                                showSyncCancelDialog();
                        }
                    } else {
                        if (!item.hasGroup)
                            showSyncCancelDialog();
                        else
                            syncHistory(item.itemId);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Normalizes the category so the detail screen only receives "objective" or
                    // "subjective".
                    String checkType = "objective".equalsIgnoreCase(item.category) ? "objective" : "subjective";
                    CheckHistoryBiz.openHomeworkCondition(activity, item.itemId, checkType);
                }
            });

            return itemView;
        }

        private void syncHistory(String chsId) {
            // The loading dialog shown here is hidden again in both handleSyncResult and onError.
            activity.showLoadingDialog();
            CheckHistoryBiz.getInstance().loadSyncResult(activity, chsId, new SimpleObserver<HttpRequester.HttpOptMessage>() {
                @Override
                public void onNext(HttpRequester.HttpOptMessage message) {
                    handleSyncResult(message);
                }

                public void handleSyncResult(HttpRequester.HttpOptMessage message) {
                    super.onNext(message);
                    activity.hideLoadingDialog();
                    // Failures go to the activity's common HTTP message handling on the UI thread;
                    // a success opens a dialog only when its data object has a "message" key, and
                    // shows that text.
                    if (!message.isSuccess()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.handleHttpMessage(message);
                            }
                        });
                    } else {
                        JsonObject dataObj = message.data.getAsJsonObject();
                        if (dataObj.has("message")) {
                            CustomDialog2.showSingleTextDialog(activity, activity.getString(R.string.sync_ok_title), dataObj.get("message").getAsString(), activity.getString(R.string.good), null);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    activity.hideLoadingDialog();
                }
            });
        }

        private void showSyncCancelDialog() {
            CustomDialog2.showSingleResDialog(activity, R.string.sync_cancel_title, R.string.sync_cancel_content, R.string.good, null);
        }
    }

    /**
     * Footer row with a fixed layout and nothing to fill, so bind and clear do nothing.
     */
    public static class FooterViewHolder extends BaseViewHolder<Object> {

        public static FooterViewHolder create(BaseActivity activity, ViewGroup parent) {
            return new FooterViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nomore_layout, parent, false));
        }

        private BaseActivity activity;

        public FooterViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            ButterKnife.bind(this, itemView);
        }

        public void clear() {
        }

        public void bind(Object bean) {
            clear();

        }

    }
}
