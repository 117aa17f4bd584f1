/*
 * Builds a full-screen frame that holds a content layout plus a draggable mini-player bar, and
 * drives the bar from a media session. A MediaControllerCompat callback saves each metadata and
 * playback-state change into AppSenior fields, updates this view, then notifies the shared
 * PositionObservable. Every FloatingDragger still registered with it then restores the bar
 * position and refreshes from those same fields, so bars in different activities stay in step.
 * Child views are looked up only in onAttachedToWindow, so updates that arrive earlier return
 * without effect. ViewDragHelper moves the bar, saves its position on every step and snaps it
 * toward an edge on release.
 */
package net.caltarix.senior.mediaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltarix.mediaplayer.model.AudioInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.main.ui.view.MarqueeView;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * Manage the player mini and expand state.
 *
 */

public class FloatingDragger implements Observer {

    /**
     * Root returned by getView. Child 0 is the content layout and child 1 is the mini layout, in
     * the order the constructor adds them; hideCloseView, showCloseView and the touch methods rely
     * on index 1.
     */
    FloatingDraggedView draggedView;
    /**
     * Process-wide singleton. Each instance registers in the constructor and unregisters when its
     * view detaches.
     */
    PositionObservable positionObservable = PositionObservable.getInstance();
    /**
     * Stays null until attachSession gets a non-null token, and is replaced on each later call.
     */
    private MediaControllerCompat mediaController;

    /**
     * Both layouts are inflated without a parent, so the layout params given to addView decide
     * their size inside the frame.
     */
    public FloatingDragger(Context context, @LayoutRes int layoutId) {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        View miniView = LayoutInflater.from(context).inflate(R.layout.media_floating_layout, null);
        draggedView = new FloatingDraggedView(context);
        draggedView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        draggedView.addView(miniView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registering here lets a change seen by any instance's callback also refresh this
        // instance's bar.
        positionObservable.addObserver(this);
    }

    /**
     * This builds a new controller on every call, and the play button calls it on every tap; the
     * callback moves from the old controller to the new one. The view's context must be an Activity for the cast below.
     */
    public void attachSession(MediaSessionCompat.Token sessionToke) {

        LogUtil.info("sessionToke=" + sessionToke);
        if (sessionToke != null) {
            try {
                // The callback leaves the old controller before a new one is built, so each
                // session event reaches it once.
                if (mediaController != null) {
                    mediaController.unregisterCallback(callback);
                }
                mediaController = new MediaControllerCompat(getView().getContext(), sessionToke);
                // Makes the new controller the activity's controller as well as this object's.
                MediaControllerCompat.setMediaController(((Activity) getView().getContext()), mediaController);
                mediaController.registerCallback(callback);
            } catch (
                    RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 150 dp gives
     * 393.75 + 0.5 = 394.25, which becomes 394.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public View getView() {
        return draggedView;
    }

    /**
     * Runs on every PositionObservable notification. Position is restored first, then metadata and
     * playback state are reapplied from the application fields.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (draggedView != null) {
            draggedView.restorePosition();
            draggedView.refreshFromApp();
        }
    }

    /**
     * 隐藏mini态视图
     */
    public void hideCloseView() {
        // The view at index 1 is the mini layout. Once it is GONE, onInterceptTouchEvent and
        // onTouchEvent stop handling drags.
        final View closeView = draggedView.getChildAt(1);
        if (View.GONE == closeView.getVisibility()) {
            return;
        }
        closeView.setVisibility(View.GONE);
    }

    /**
     * 显示mini态视图
     */
    public void showCloseView() {
        // Resetting playbackState to 0 clears the "same state" check in updatePlaybackState, so
        // the saved state is reapplied unless it is also 0 (STATE_NONE).
        final View closeView = draggedView.getChildAt(1);
        if (closeView.getVisibility() == View.VISIBLE) {
            return;
        }
        closeView.setVisibility(View.VISIBLE);
        draggedView.playbackState = 0;
        draggedView.refreshFromApp();


    }

    /**
     * Reads the JSON stored under "AUDIO_INFO" into an AudioInfo and returns its isLock flag. If
     * the parse yields null, the item counts as unlocked.
     */
    public boolean isLocked(MediaMetadataCompat metaData) {
        AudioInfo audioInfo = GsonHelper.fromJson(AudioInfo.class, metaData.getString("AUDIO_INFO"));
        if (audioInfo == null) {
            return false;
        }
        return audioInfo.isLock;
    }


    /**
     * A simple drag layout that lets the mini state view be dragged and snaps it to the edges when released.
     */
    public class FloatingDraggedView extends FrameLayout {
        /**
         * These view references are filled in onAttachedToWindow and are null before then. The
         * update methods treat a null linearLayout as "not attached yet".
         */
        ImageView playButton;
        ImageView closeButton;
        AdmireImageView cover;
        LinearLayout linearLayout;
        /**
         * 是否处于播放状态
         */
        boolean playing = false;
        /**
         * 是否往左边移动过
         */
        boolean slidAside = false;
        /**
         * Last metadata shown. It stays null until the first non-null update, and
         * updatePlaybackState does nothing while it is null.
         */
        MediaMetadataCompat metadata;
        ViewDragHelper dragHelper;
        MarqueeView titleText;

        /* 播放状态 */
        int playbackState;

        /**
         * The drag helper exists from construction, before any child is looked up.
         */
        public FloatingDraggedView(Context context) {
            super(context);
            initDragHelper();
        }

        /**
         * super.onLayout places children by their layout params, which would undo a dragged
         * position. restorePosition lays the bar out again at the saved coordinates, and the
         * refresh reapplies the shared state.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            restorePosition();
            refreshFromApp();


        }

        void initDragHelper() {
            // 1.0f is the helper's normal touch sensitivity.
            dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return child == linearLayout;
                }

                @Override
                public int clampViewPositionVertical(View child, int top, int dy) {
                    if (top > getHeight() - child.getMeasuredHeight()) {

                        top = getHeight() - child.getMeasuredHeight();
                    } else if (top < 0) {
                        top = 0;
                    }
                    return top;
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    if (left > getWidth() - child.getMeasuredWidth()) {

                        left = getWidth() - child.getMeasuredWidth();
                    } else if (left < 0) {
                        left = 0;
                    }
                    return left;
                }

                // A positive drag range lets the helper claim a drag that starts on the bar's
                // clickable children instead of leaving it as a click.
                @Override
                public int getViewVerticalDragRange(View child) {
                    return getMeasuredHeight() - child.getMeasuredHeight();
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getMeasuredWidth() - child.getMeasuredWidth();
                }

                // Saves into the application on every step, settle frames included, so the stored
                // position ends at the snapped spot.
                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    super.onViewPositionChanged(changedView, left, top, dx, dy);
                    savePosition();

                }

                // When the release snap begins, all registered draggers are told to restore from
                // the saved position and refresh.
                @Override
                public void onViewDragStateChanged(int state) {
                    super.onViewDragStateChanged(state);
                    if (state == ViewDragHelper.STATE_SETTLING) {
                        positionObservable.notifyChanged();

                    }
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    // Snapping rules: a bar near its side's edge goes to that edge, one near the
                    // top or bottom docks there and keeps its x, and any other bar goes to its
                    // side's edge.
                    if (releasedChild == linearLayout) {
                        final float curX = linearLayout.getX();
                        final float curY = linearLayout.getY();
                        float finalLeft = curX;
                        float finalTop = curY;
                        // Worked example with a 1080x1920 frame and a 300x150 bar. The left half
                        // means x < 540 − 150 = 390. At x = 50 (< 100) the bar snaps to x 0. At x
                        // = 200 it docks at top 0 if y < 450, and at bottom 1770 if y > 1470;
                        // otherwise it goes to x 0. On the right half, x > 680 snaps to x 780.
                        if (curX < getMeasuredWidth() / 2.f - releasedChild.getMeasuredWidth() / 2.f) {
                            /* 位置在左半边了*/
                            if (curX < releasedChild.getMeasuredWidth() / 3.f) {
                                /* 贴靠左边 */
                                finalLeft = 0;
                            } else if (curY < releasedChild.getMeasuredHeight() * 3) {
                                /* 靠近上边则贴靠上边 */
                                finalTop = 0;
                            } else if (curY > getMeasuredHeight() - releasedChild.getMeasuredHeight() * 3) {
                                // Aligns the bar's bottom with the frame's bottom.
                                finalTop = getMeasuredHeight() - releasedChild.getMeasuredHeight();
                            } else {
                                finalLeft = 0;
                            }
                        } else {
                            /*右半边*/
                            if (curX > getMeasuredWidth() - releasedChild.getMeasuredWidth() / 3.f - releasedChild.getMeasuredWidth()) {
                                /* 贴靠右边 */
                                finalLeft = getMeasuredWidth() - releasedChild.getMeasuredWidth();

                            } else if (curY < releasedChild.getMeasuredHeight() * 3) {
                                /* 靠近上边则贴靠上边 */
                                finalTop = 0;
                            } else if (curY > getMeasuredHeight() - releasedChild.getMeasuredHeight() * 3) {
                                // Same bottom docking for the right half.
                                finalTop = getMeasuredHeight() - releasedChild.getMeasuredHeight();
                            } else {
                                finalLeft = getMeasuredWidth() - releasedChild.getMeasuredWidth();
                            }
                        }
                        // This only starts the settle. The invalidate leads to computeScroll,
                        // which advances it frame by frame.
                        dragHelper.smoothSlideViewTo(releasedChild, (int) finalLeft, (int) finalTop);
                        invalidate();
                    }
                }
            });
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Storing the last position lets the next bar attached anywhere start from it.
            savePosition();
            // Unregisters so a detached view no longer gets restore or refresh calls.
            positionObservable.deleteObserver(FloatingDragger.this);
        }

        /**
         * The context must be a BaseActivity whose application is AppSenior. floatX and floatY are
         * read back by restorePosition, where -1 for both means nothing saved.
         */
        void savePosition() {
            float x, y;
            x = linearLayout.getX();
            y = linearLayout.getY();

            BaseActivity activity = (BaseActivity) getContext();
            AppSenior app = (AppSenior) activity.getApplication();
            app.floatX = x;
            app.floatY = y;
        }

        /**
         * Cached in the application so other instances, and later refreshes, can show the same
         * item.
         */
        void saveMetadata(MediaMetadataCompat currentMetaData) {
            BaseActivity activity = (BaseActivity) getContext();
            AppSenior app = (AppSenior) activity.getApplication();
            app.mediaMetadata = currentMetaData;

        }

        /**
         * Cached like the metadata, for the same reason.
         */
        void savePlaybackState(PlaybackStateCompat playbackState) {
            BaseActivity activity = (BaseActivity) getContext();
            AppSenior app = (AppSenior) activity.getApplication();
            app.playbackState = playbackState;

        }

        void refreshFromApp() {
            BaseActivity activity = (BaseActivity) getContext();
            final AppSenior app = (AppSenior) activity.getApplication();
            // Metadata goes first because updatePlaybackState returns early while metadata is
            // null.
            updateMetadata(app.mediaMetadata);
            updatePlaybackState(app.playbackState);

        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Views are looked up only now, so every update method checks for null before this
            // runs.
            linearLayout = (LinearLayout) findViewById(R.id.ll_media_float);
            playButton = (ImageView) findViewById(R.id.iv_float_play);
            titleText = (MarqueeView) findViewById(R.id.tv_float_title);
            closeButton = (ImageView) findViewById(R.id.iv_float_close);
            cover = (AdmireImageView) findViewById(R.id.iv_float_cover);

            // Repeated taps within 1000 ms are dropped. Locked items ignore the tap. Otherwise the
            // session token in the application is reattached, then the `playing` flag decides
            // between pause and play.
            ViewHelper.throttleClicks(playButton, 1000, new SimpleObserver<Object>(getContext()) {
                @Override
                public void onNext(Object s) {
                    super.onNext(s);
                    LogUtil.info("mini态点击播放！");
                    if (isLocked(metadata)) {
                        return;
                    }
                    AppSenior application = (AppSenior) ((BaseActivity) FloatingDraggedView.this.getContext()).getApplication();

                    attachSession(application.sessionToken);


                    if (playing) {

                        mediaController.getTransportControls().pause();

                    } else {
                        // Playback resumes by the media id of the metadata currently shown.
                        mediaController.getTransportControls().playFromMediaId(metadata.getDescription().getMediaId(), null);
                    }
                }
            });

            // Cover taps open the play screen for the media id currently shown.
            ViewHelper.clicks(cover, new SimpleObserver<Object>(getContext()) {
                @Override
                public void onNext(Object object) {
                    super.onNext(object);

                    /* 点击封面进入播放页面 */
                    PlayMainActivity.startWithProductAndAudio((BaseActivity) FloatingDraggedView.this.getContext(), null, metadata.getDescription().getMediaId());
                }
            });

            // Title taps do the same as cover taps.
            ViewHelper.clicks(titleText, new SimpleObserver<Object>(getContext()) {
                @Override
                public void onNext(Object object) {
                    super.onNext(object);

                    /* 点击标题进入播放页面 */
                    PlayMainActivity.startWithProductAndAudio((BaseActivity) FloatingDraggedView.this.getContext(), null, metadata.getDescription().getMediaId());
                }
            });

            ViewHelper.clicks(closeButton, new SimpleObserver<Object>(getContext()) {
                @Override
                public void onNext(Object s) {
                    super.onNext(s);
                    // Stopping is requested by broadcast. The mini layout is then hidden, which
                    // also turns off dragging, and the application's mediaPlaying flag is cleared.
                    Intent i = new Intent();
                    i.setAction("com.caltarix.mediaplayer.stop");
                    FloatingDraggedView.this.getContext().sendBroadcast(i);
                    hideCloseView();
                    BaseActivity activity = (BaseActivity) FloatingDraggedView.this.getContext();
                    final AppSenior app = (AppSenior) activity.getApplication();
                    app.mediaPlaying = false;
                }
            });
        }

        private void updateMetadata(MediaMetadataCompat data) {
            // Does nothing before attach, for null data, or when the data equals what is already
            // shown.
            if (data == null || linearLayout == null) {
                return;
            }
            if (metadata != null && metadata.equals(data)) {
                return;
            }
            metadata = data;
            LogUtil.info("更新MINI态信息");
            // New media clears slidAside, so a later hide of the close button will not slide the
            // bar back right.
            slidAside = false;

            // The bar's title text is the album field, not the track title.
            titleText.setContent(data.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
            // A locked item gets a lock overlay on its cover, and a pause broadcast is sent one
            // second later.
            if (isLocked(metadata)) {
                /* 显示上锁的封面 */

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setAction("com.caltarix.mediaplayer.pause");
                        getContext().sendBroadcast(i);
                    }
                }, 1000);
                cover.getHierarchy().setOverlayImage(
                        getResources().getDrawable(R.mipmap.ic_mini_player_lock));

            } else {
                // Unlocked items get a transparent overlay, which removes any lock left from
                // earlier media.
                cover.getHierarchy().setOverlayImage(
                        getResources().getDrawable(R.color.transparent));
            }
            cover.setImage(data.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));

            // Requesting layout triggers onLayout, which restores the saved bar position.
            requestLayout();
            invalidate();
        }

        private void updatePlaybackState(PlaybackStateCompat data) {

            // Repeats of the current state are skipped. The caller's callback saves the state
            // first, so even skipped states reach the application.
            if (data == null || playbackState == data.getState() || linearLayout == null || metadata == null) {
                return;
            }

            LogUtil.info("state===" + data.getState() + "--context:" + getContext().toString());

            playbackState = data.getState();

            switch (data.getState()) {

                // On stop, the close button's visibility depends on where the stopped item sits in
                // the queue.
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                    playing = false;
                    titleText.stopScroll();
                    playButton.clearAnimation();
                    boolean closeBtnShow = true;
                    List<MediaSessionCompat.QueueItem> queue = mediaController == null ? null : mediaController.getQueue();
                    if (queue != null && !queue.isEmpty()) {
                        // The close button shows on stop only when the stopped item is the last
                        // one in the queue. Without a controller (or a queue) it always shows.
                        // 判断当前播放的是否是列表或播放队列的尾元素
                        closeBtnShow = metadata.getDescription().getMediaId().equalsIgnoreCase(queue.get(queue.size() - 1).getDescription().getMediaId());
                    }

                    setCloseShow(closeBtnShow);
                    playButton.setImageResource(R.mipmap.ic_media_play);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    playing = false;
                    titleText.stopScroll();
                    playButton.clearAnimation();
                    setCloseShow(true);
                    playButton.setImageResource(R.mipmap.ic_media_play);

                    break;
                // While playing, the title is reset to the album and scrolls, the button shows
                // pause, and the close button is hidden.
                case PlaybackStateCompat.STATE_PLAYING:
                    playing = true;
                    titleText.setContent(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
                    titleText.startScroll();
                    playButton.setImageResource(R.mipmap.ic_media_pause);
                    playButton.clearAnimation();
                    setCloseShow(false);
                    break;
                // Buffering shows loading text and a spinning loading icon. The rotation keeps
                // running until a later state clears it.
                case PlaybackStateCompat.STATE_BUFFERING:
                    playing = false;
                    setCloseShow(false);
                    titleText.setContent(getContext().getString(R.string.loading_music));
                    titleText.stopScroll();
                    playButton.setImageResource(R.mipmap.ic_media_loading);
                    startRotateAnimation();

                    break;
                // Any other state is treated like a pause, but the button image is left as it was.
                default:
                    playing = false;
                    titleText.stopScroll();
                    playButton.clearAnimation();
                    setCloseShow(true);
                    break;
            }
        }

        /**
         * Grows or shrinks the close button's width and the bar's width together over 300 ms.
         * Example: with a 400 px bar and a 120 px high button, showing animates the button 0→120
         * and the bar 400→520, and hiding animates 120→0 and 400→280.
         */
        private void setCloseShow(boolean isShow) {

            // Nothing animates while the bar is hidden or before the views are found.
            if (closeButton == null || linearLayout.getVisibility() != VISIBLE) {
                return;
            }
            final ViewGroup.LayoutParams params = closeButton.getLayoutParams();
            final ViewGroup.LayoutParams params1 = linearLayout.getLayoutParams();
            ViewWrapper w = new ViewWrapper(closeButton);
            ViewWrapper w1 = new ViewWrapper(linearLayout);
            // A positive width already means shown and zero means hidden, so a request for the
            // current state is ignored.
            if (isShow && params.width > 0) {
                return;
            }
            if (!isShow && params.width == 0) {
                return;
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            ObjectAnimator oa1, oa2;
            final int mediaFloatWidth = linearLayout.getMeasuredWidth();
            final int closeHeight = closeButton.getMeasuredHeight();
            if (isShow) {
                LogUtil.info("mediaFloatWidth=" + mediaFloatWidth + "--closeHeight=" + closeHeight);
                oa1 = ObjectAnimator.ofInt(w, "width", 0, closeHeight);
                oa2 = ObjectAnimator.ofInt(w1, "width", mediaFloatWidth, mediaFloatWidth + closeHeight);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Making the width equal the layout height keeps the button square once
                        // the animation ends.
                        params.width = params.height;
                        closeButton.setLayoutParams(params);
                        closeButton.requestLayout();
                        int mediaWidth = linearLayout.getMeasuredWidth();
                        // If the bar did not grow by at least the button's height, that width is
                        // set on it directly.
                        if (mediaWidth - mediaFloatWidth < params.height) {
                            params1.width = mediaFloatWidth + params.height;
                            linearLayout.setLayoutParams(params1);
                            linearLayout.requestLayout();

                        }
                        LogUtil.info(FloatingDragger.this.getView().getContext().toString());

                        LogUtil.info("isShow=" + isShow + "-params.width=" + params.width + "--params1.width=" + params1.width);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // A bar not at the left edge slides left by the button's height as it
                        // widens, and slidAside records the move.
                        if (linearLayout.getX() > 0) {
                            dragHelper.smoothSlideViewTo(linearLayout, (int) linearLayout.getX() - params.height, (int) linearLayout
                                    .getY());
                            slidAside = true;
                        }
                    }

                });
            } else {
                LogUtil.info("mediaFloatWidth=" + mediaFloatWidth);
                oa1 = ObjectAnimator.ofInt(w, "width", closeHeight, 0);
                oa2 = ObjectAnimator.ofInt(w1, "width", mediaFloatWidth, mediaFloatWidth - closeHeight);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        params.width = 0;
                        closeButton.setLayoutParams(params);
                        closeButton.requestLayout();
                        // WRAP_CONTENT lets the bar size itself to its children again once the
                        // button is gone.
                        params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        linearLayout.setLayoutParams(params1);
                        linearLayout.requestLayout();

                        // The bar slides back right only if it was slid left earlier for this
                        // media.
                        if (linearLayout.getX() > 0 && slidAside) {
                            dragHelper.smoothSlideViewTo(linearLayout, (int) linearLayout.getX() + params.height, (int) linearLayout.getY());

                        }

                    }

                });
            }


            animatorSet.play(oa1).with(oa2);
            animatorSet.start();
        }

        private void startRotateAnimation() {
            Animation tranFlip = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            // A linear interpolator keeps the rotation speed constant.
            tranFlip.setInterpolator(new LinearInterpolator());
            if (tranFlip != null) {
                playButton.startAnimation(tranFlip);
            }
        }

        /**
         * Reads the saved coordinates. For (-1, -1) it uses x 0 and y = screen height − 150 dp, so
         * on a 1920 px screen at density 3 the bar goes to y 1470. Calling layout directly lasts
         * only until the next layout pass, which onLayout repeats.
         */
        public void restorePosition() {
            if (linearLayout == null) {
                return;
            }
            float x, y;
            BaseActivity activity = (BaseActivity) getContext();
            AppSenior app = (AppSenior) activity.getApplication();
            x = app.floatX;
            y = app.floatY;
            if (x == -1 && y == -1) {
                x = 0;
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(dm);
                y = dm.heightPixels - dpToPx(getContext(), 150);
            }

            linearLayout.layout((int) x, (int) y, (int) x + linearLayout.getMeasuredWidth(), (int) y + linearLayout.getMeasuredHeight());

        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            // With the mini layout gone, touches pass through to the content.
            if (View.GONE == draggedView.getChildAt(1).getVisibility()) {
                return false;
            }


            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        /*
         * 必须添加此方法，否则不产生拖动效果
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true after feeding the helper keeps the rest of the gesture coming here.
            if (View.GONE == draggedView.getChildAt(1).getVisibility()) {
                return false;
            }
            dragHelper.processTouchEvent(event);
            return true;
        }


        @Override
        public void computeScroll() {
            // Each frame moves the settling bar one step and schedules the next frame until the
            // snap ends.
            if (dragHelper.continueSettling(true)) {
                invalidate();
            }
        }

    }

    /**
     * Each change follows the same order: save it to the application, update this view, then
     * notify all other registered draggers.
     */
    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            LogUtil.info("playState:" + state);
            draggedView.savePlaybackState(state);
            draggedView.updatePlaybackState(state);
            positionObservable.notifyChanged();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {

            LogUtil.info("onMetadataChanged:" + (metadata == null ? "metadata is null" : metadata.getString("AUDIO_INFO")));
            draggedView.saveMetadata(metadata);
            draggedView.updateMetadata(metadata);
            positionObservable.notifyChanged();
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
            if (extras == null) {
                return;
            }
            // A "LAST_COMPLETION" extra makes the controller ask the session to skip to the first
            // item.
            if (extras.containsKey("LAST_COMPLETION")) {
                mediaController.getTransportControls().sendCustomAction("com.caltarix.mediaplayer.SKIP_TO_FIRST", null);

            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // The callback is removed once its session is gone.
            mediaController.unregisterCallback(callback);
        }
    };
    /**
     * Single shared instance, created lazily on first use.
     */
    static class PositionObservable extends Observable {
        public static PositionObservable instance;

        public static PositionObservable getInstance() {
            if (instance == null) {
                instance = new PositionObservable();
            }
            return instance;
        }

        public void notifyChanged() {
            // Observable delivers only after setChanged, so both calls are needed for observers to
            // run.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * The target for the ObjectAnimators in setCloseShow, which find setWidth through the "width"
     * property name.
     */
    private static class ViewWrapper {
        private View view;

        public ViewWrapper(View view) {
            this.view = view;
        }

        /** The "width" property the animators in setCloseShow run on. */
        public void setWidth(int width) {
            view.getLayoutParams().width = width;
            view.requestLayout();
        }
    }
}
