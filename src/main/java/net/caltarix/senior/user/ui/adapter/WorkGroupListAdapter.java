/*
 * Shows a mixed list of work groups in a RecyclerView, where each item is either an
 * ActiveGroupInfo or a LeaveGroupInfo. getItemViewType maps the item class to type 1 or 2, and
 * onCreateViewHolder inflates the matching row layout for that type. onBindViewHolder then casts
 * the item to the holder's model and fills the row. The adapter copies its OptListener into each
 * holder when the holder is created, so setListener must be called before rows are created for the
 * listener to reach them. A tap on a row's icon reports the bound item and its adapter position to
 * that listener.
 */
package net.caltarix.senior.user.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import butterknife.Optional;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.user.model.ActiveGroupInfo;
import net.caltarix.senior.user.model.BookBean;
import net.caltarix.senior.user.model.LeaveGroupInfo;

public class WorkGroupListAdapter extends BaseRecyclerViewAdapter<Object> {

    private BaseActivity activity;
    /**
     * Handed to each holder in onCreateViewHolder. Changing it later does not reach holders that
     * already exist.
     */
    private OptListener listener;

    public void setListener(OptListener listener) {
        this.listener = listener;
    }

    public WorkGroupListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the active row. Every other value, including 2, falls through to the leave
        // row.
        if (1 == viewType) {
            ActiveViewHolder holder = ActiveViewHolder.create(activity, parent);
            holder.setListener(listener);
            return holder;
        }

            LeaveViewHolder holder = LeaveViewHolder.create(activity, parent);
            holder.setListener(listener);
            return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemViewType already matched the holder type to the item class, so the casts below
        // fit the item at this position.
        Object o = items.get(position);
        if (holder instanceof ActiveViewHolder)
            ((ActiveViewHolder) holder).bind((ActiveGroupInfo) o);
        else
            ((LeaveViewHolder) holder).bind((LeaveGroupInfo) o);
    }

    // 1: active work group, 2: work group that was left
    @Override
    public int getItemViewType(int position) {
        // Any item that is not an ActiveGroupInfo gets type 2 and is later cast to LeaveGroupInfo.
        Object o = items.get(position);
        if (o instanceof ActiveGroupInfo)
            return 1;
        else
            return 2;
    }

    /**
     * Row for a group the user has left or that was disbanded. It shows one message and a close
     * icon.
     */
    public static class LeaveViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<LeaveGroupInfo> {

        public static LeaveViewHolder create(BaseActivity activity, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exit_work_group_layout, parent, false);
            return new LeaveViewHolder(activity, view);
        }

        private BaseActivity activity;
        @Nullable
        @BindView(R.id.iv_close)
        ImageView ivClose;
        @Nullable
        @BindView(R.id.tv_exit_msg)
        TextView tvExitMsg;

        /**
         * The item last bound, passed back to the listener on a close tap. It is null between
         * reset and bind.
         */
        private LeaveGroupInfo groupInfo;
        private OptListener listener;

        public LeaveViewHolder(BaseActivity activity, View view) {
            super(view);
            this.activity = activity;
            ButterKnife.bind(this, view);
        }

        public void setListener(OptListener listener) {
            this.listener = listener;
        }

        /**
         * Clears the previous item's data so a recycled row shows none of it.
         */
        public void reset() {
            this.groupInfo = null;
            tvExitMsg.setText("");
        }

        public void bind(LeaveGroupInfo groupInfo) {
            reset();

            this.groupInfo = groupInfo;

            // If leaveType equals disband ignoring case (for example DISBAND), the message uses
            // only the group name. Any other value, including null, uses the removal text with the
            // teacher's real name and the group name.
            String exitMsg = "disband".equalsIgnoreCase(groupInfo.leaveType) ?
                    activity.getString(R.string.work_group_disband, groupInfo.fullname) :
                    activity.getString(R.string.remove_str, groupInfo.teacher.realName, groupInfo.fullname);

            tvExitMsg.setText(exitMsg);
        }

        @Optional
        @OnClick(R.id.iv_close)
        public void onViewClicked() {
            // getAdapterPosition is read at tap time, so it gives the row's current place in the
            // adapter.
            if (null != listener)
                listener.onLeaveItemClick(groupInfo, getAdapterPosition());
        }
    }

    /**
     * Row for a group the user is in: title, number, the teacher's avatar and attention line, and
     * one child view per book.
     */
    public static class ActiveViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<ActiveGroupInfo> {

        public static ActiveViewHolder create(BaseActivity activity, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_group_layout, parent, false);
            return new ActiveViewHolder(activity, view);
        }

        private BaseActivity activity;

        @Nullable
        @BindView(R.id.iv_more)
        ImageView ivMore;
        @Nullable
        @BindView(R.id.tv_work_group_title)
        TextView tvWorkGroupTitle;
        @Nullable
        @BindView(R.id.tv_work_group_num)
        TextView tvWorkGroupNum;
        @Nullable
        @BindView(R.id.iv_head)
        AdmireImageView ivHead;
        @Nullable
        @BindView(R.id.tv_teacher_attention)
        TextView tvTeacherAttention;
        @Nullable
        @BindView(R.id.ll_book_list)
        LinearLayout llBookList;

        private ActiveGroupInfo groupInfo;
        private OptListener listener;

        public ActiveViewHolder(BaseActivity activity, View view) {
            super(view);
            this.activity = activity;
            ButterKnife.bind(this, view);
        }

        public void setListener(OptListener listener) {
            this.listener = listener;
        }

        /**
         * Empties every field and removes the book views added by the last bind, because recycled
         * rows keep their children.
         */
        public void reset() {
            this.groupInfo = null;
            tvTeacherAttention.setText("");
            tvWorkGroupNum.setText("");
            tvWorkGroupTitle.setText("");
            ivHead.clearImage();
            llBookList.removeAllViews();
        }

        public void bind(ActiveGroupInfo groupInfo) {
            reset();

            this.groupInfo = groupInfo;

            tvWorkGroupTitle.setText(groupInfo.fullname);
            tvWorkGroupNum.setText(String.valueOf(groupInfo.identityNo));
            tvTeacherAttention.setText(activity.getString(R.string.attention_str, groupInfo.teacher.realName));
            ivHead.setImage(groupInfo.teacher.headImage);

            // With no book list the row stops after the teacher data and shows no book entries.
            if (null == groupInfo.books)
                return;

            // Adds one inflated entry per book, in list order. An empty list adds none.
            for (int i = 0; i < groupInfo.books.size(); i++) {
                BookBean book = groupInfo.books.get(i);
                View view = createBookView(book);

                llBookList.addView(view);
            }
        }

        /**
         * Inflates a standalone book entry with no parent and sets only its name text. The
         * LinearLayout's addView supplies default layout params when the entry is added.
         */
        private View createBookView(BookBean book) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_attention_layout, null);

            TextView tvBookname = (TextView) view.findViewById(R.id.tv_book_name);
            tvBookname.setText(book.name);

            return view;
        }

        @Optional
        @OnClick(R.id.iv_more)
        public void onViewClicked() {
            // Reports the bound group and the current position. A tap with no listener set does
            // nothing.
            if (null != listener)
                listener.onActiveItemClick(groupInfo, getAdapterPosition());
        }
    }

    /**
     * Callback for the icon tap on each kind of row, giving the item and its adapter position.
     */
    public interface OptListener {

        void onActiveItemClick(ActiveGroupInfo groupInfo, int position);

        void onLeaveItemClick(LeaveGroupInfo groupInfo, int position);
    }
}
