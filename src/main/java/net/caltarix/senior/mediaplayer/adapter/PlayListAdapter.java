/*
 * Feeds a RecyclerView play list of mixed rows: header rows built from PlayTitleBean and audio
 * rows built from AudioInfo, chosen per item by its view type. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder records the flagged row as currentPosition before binding,
 * so that row highlights itself in the same pass. The inner audio holder reads the adapter's
 * currentPosition, playStatus and optListener directly. Taps on a row or its status icon go to the
 * OptListener, if one is set.
 */
package net.caltarix.senior.mediaplayer.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltarix.mediaplayer.model.AudioInfo;

import java.util.ArrayList;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.mediaplayer.bean.PlayTitleBean;

/**
 * Media List Adapter
 *
 * @see AudioInfo
 */
public class PlayListAdapter extends BaseRecyclerViewAdapter<BaseRecyclerView.SimpleTypeListItem<Object, Boolean>> {
    /**
     * View type for header rows; any other view type is treated as an audio row.
     */
    public static final int TYPE_TITLE = 1;
    private BaseActivity activity;
    private ArrayList<AudioInfo> audioList;
    /**
     * Adapter index of the highlighted row; -1 matches no row, so nothing is highlighted until a
     * flagged item is bound or the caller sets a position.
     */
    private int currentPosition = -1;
    /**
     * Read by updatePlayingIndicator; -1 means no known status, so the equalizer is stopped.
     */
    private int playStatus = -1;

    public void setAudioList(ArrayList<AudioInfo> mediaList) {
        this.audioList = mediaList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public PlayListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    private OptListener optListener;

    public void setOptListener(OptListener optListener) {
        this.optListener = optListener;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's position field is used as its view type, so an item with position 1 gets a
        // header holder.
        return items.get(position).position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The label is cast to Boolean without a check, so every item must carry a non-null label
        // or binding throws.
        BaseRecyclerView.SimpleTypeListItem item = items.get(position);
        // The flagged item becomes the current position
        if ((Boolean) item.label) {
            currentPosition = position;
        }
        // The holder's class decides the cast, so an item's value must be a PlayTitleBean when its
        // view type is TYPE_TITLE and an AudioInfo otherwise.
        if (holder instanceof PlayTitleViewHolder) {
            ((PlayTitleViewHolder) holder).bind((PlayTitleBean) item.value);
        } else {
            PlayListAdapter.PlayItemViewHolder viewHolder = (PlayListAdapter.PlayItemViewHolder) holder;
            viewHolder.bind((AudioInfo) item.value);
        }
    }

    @Override
    public int getItemCount() {
        // A null item list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (TYPE_TITLE == viewType) {
            viewHolder = PlayTitleViewHolder.create(activity, parent);
            return viewHolder;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_play_item, parent, false);
        return new PlayListAdapter.PlayItemViewHolder(activity, itemView);
    }

    /**
     * Non-static so bind and the click handlers can read the adapter's currentPosition, playStatus
     * and optListener.
     */
    public class PlayItemViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<AudioInfo> {

        private AudioInfo audioInfo;

        @BindView(R.id.rl_root)
        RelativeLayout rlRoot;
        @BindView(R.id.iv_left)
        ImageView ivLeft;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_duration)
        TextView tvDuration;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        private BaseActivity activity;

        /**
         * Restores every view to its idle look, because a recycled holder would otherwise keep the
         * previous row's highlight, colour or equalizer.
         */
        public void clear() {
            audioInfo = null;
            tvDuration.setText("");
            tvTitle.setText("");
            tvTitle.setTextColor(Color.BLACK);
            ivLeft.clearAnimation();
            ivLeft.setBackgroundResource(R.mipmap.list_item_audio_disable);
            rlRoot.setBackgroundResource(R.drawable.cell_selector);
        }

        /**
         * audioInfo must be non-null, since its title is read at once; clear runs first so only
         * this row's state remains.
         */
        public void bind(AudioInfo audioInfo) {
            clear();
            this.audioInfo = audioInfo;
            tvTitle.setText(this.audioInfo.title);
            // formatElapsedTime takes seconds, so a duration of 125 shows as 02:05.
            tvDuration.setText(DateUtils.formatElapsedTime(this.audioInfo.duration));
            int idRes;
            // Compares against the holder's live adapter position; rows other than the current one
            // show a lock or a grey play icon and keep the default colours.
            if (currentPosition != getAdapterPosition()) {
                idRes = audioInfo.isLock ? R.mipmap.ic_media_lock : R.mipmap.ic_media_play_gray;
                ivLeft.setBackgroundResource(idRes);
            } else {
                tvTitle.setTextColor(Color.parseColor("#35c2f5"));
                rlRoot.setBackgroundColor(Color.parseColor("#f1f4f4"));
                // A locked current row is highlighted but shows the lock instead of the equalizer.
                if (audioInfo.isLock) {
                    ivLeft.setBackgroundResource(R.mipmap.ic_media_lock);
                } else {
                    updatePlayingIndicator();
                }
            }
        }

        public PlayItemViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            ButterKnife.bind(this, itemView);
        }

        /**
         * 更新
         */
        public void updatePlayingIndicator() {
            // The equalizer drawable has to be an animation list, because the background is cast
            // to AnimationDrawable on the next line.
            ivLeft.setBackgroundResource(R.drawable.ic_equalizer);
            AnimationDrawable animationDrawable = (AnimationDrawable) ivLeft.getBackground();
            // The animation runs only while the play status is 3
            if (3 == playStatus) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }

        @OnClick(R.id.iv_status)
        void click() {
            // Taps are ignored until setOptListener has been called.
            if (optListener != null) {
                optListener.onStatusClicked(this.audioInfo);
            }
        }

        @Override
        public void onItemClick(View view) {
            // Runs the base item handling first, then reports this row's audio as the selection.
            super.onItemClick(view);
            if (optListener != null) {
                optListener.onAudioSelected(this.audioInfo);
            }
        }
    }

    /**
     * 条目操作回调
     */
    public interface OptListener {
        /**
         * 点击条目
         *
         * @param audioInfo 信息
         */
        void onAudioSelected(AudioInfo audioInfo);

        /**
         * 点击状态图标
         *
         * @param audioInfo 信息
         */
        void onStatusClicked(AudioInfo audioInfo);
    }

    /**
     * Static, so unlike the audio holder it cannot read adapter state and depends only on the bean
     * it binds.
     */
    static class PlayTitleViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<PlayTitleBean> {
        private BaseActivity activity;

        public static PlayTitleViewHolder create(BaseActivity activity, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout parameters come from it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_play_item_title, parent, false);
            return new PlayTitleViewHolder(activity, itemView);
        }

        @BindView(R.id.tv_title1)
        TextView tvTitle1;
        @BindView(R.id.tv_title2)
        TextView tvTitle2;

        /**
         * Makes both lines visible again, since binding an earlier bean may have hidden one with
         * GONE.
         */
        public void clear() {
            tvTitle1.setText("");
            tvTitle2.setText("");
            tvTitle1.setVisibility(View.VISIBLE);
            tvTitle2.setVisibility(View.VISIBLE);
        }

        public void bind(PlayTitleBean titleBean) {
            clear();
            // An empty or null title hides its line; for example, title1 "" with title2 "Part 2"
            // shows only the second line.
            if (TextUtils.isEmpty(titleBean.title1)) {
                tvTitle1.setVisibility(View.GONE);
            } else {
                tvTitle1.setText(titleBean.title1);
            }
            if (TextUtils.isEmpty(titleBean.title2)) {
                tvTitle2.setVisibility(View.GONE);
            } else {
                tvTitle2.setText(titleBean.title2);
            }
        }

        public PlayTitleViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            ButterKnife.bind(this, itemView);
        }
    }
}
