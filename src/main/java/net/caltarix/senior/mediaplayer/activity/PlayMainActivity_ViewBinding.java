/*
 * Connects a PlayMainActivity layout to the activity's fields and click handlers, and later undoes
 * the connection. The constructor looks up each view in source by resource id, casts it to the
 * field's type and stores it on target. Seven clickable views are also kept in private fields so
 * that unbind can detach their listeners. Clicks on the previous, play/pause, next, lyric and
 * speed views go to onViewClicked. Clicks on the info board and the refresh button go to
 * onViewClickEvent. unbind works once after construction; a second call throws.
 */
package net.caltarix.senior.mediaplayer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.main.ui.view.AdmireListView;

public class PlayMainActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private PlayMainActivity target;

  /**
   * Each of these seven fields holds one clickable view, kept only so that unbind can remove the
   * listener attached in the constructor.
   */
  private View previousView;

  private View playOrPauseView;

  private View nextView;

  private View lrcView;

  private View speedView;

  private View headInfoBoardView;

  private View refreshView;

  /**
   * This runs on the UI thread. Each required lookup fails here if its id is missing from source,
   * and the quoted text names the field and method in the error. A layout without any of these
   * views therefore fails at bind time, not at first use.
   */
  @UiThread
  public PlayMainActivity_ViewBinding(final PlayMainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found once as a plain View, cast for the activity's
    // field and stored for unbind.
    View view;
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", SeekBar.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_previous, "field 'ivPrevious' and method 'onViewClicked'");
    target.ivPrevious = Utils.castView(view, R.id.iv_previous, "field 'ivPrevious'", ImageView.class);
    previousView = view;
    // The debouncing listener ignores further clicks until the current one has been processed on
    // the main thread, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_or_pause, "field 'ivPlayOrPause' and method 'onViewClicked'");
    target.ivPlayOrPause = Utils.castView(view, R.id.iv_play_or_pause, "field 'ivPlayOrPause'", ImageView.class);
    playOrPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'onViewClicked'");
    target.ivNext = Utils.castView(view, R.id.iv_next, "field 'ivNext'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_lrc, "field 'llLrc' and method 'onViewClicked'");
    target.llLrc = Utils.castView(view, R.id.ll_lrc, "field 'llLrc'", LinearLayout.class);
    lrcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_speed, "field 'llSpeed' and method 'onViewClicked'");
    target.llSpeed = Utils.castView(view, R.id.ll_speed, "field 'llSpeed'", LinearLayout.class);
    speedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.ivSpeed = Utils.findRequiredViewAsType(source, R.id.iv_speed, "field 'ivSpeed'", ImageView.class);
    target.playList = Utils.findRequiredViewAsType(source, R.id.play_list, "field 'playList'", AdmireListView.class);
    target.ivAlbumCover = Utils.findRequiredViewAsType(source, R.id.iv_album_cover, "field 'ivAlbumCover'", AdmireImageView.class);
    target.tvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'tvAlbumTitle'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The info board and the refresh button route to onViewClickEvent rather than onViewClicked,
    // so the activity handles these two apart from the playback controls.
    view = Utils.findRequiredView(source, R.id.head_info_board, "field 'headInfoBoard' and method 'onViewClickEvent'");
    target.headInfoBoard = Utils.castView(view, R.id.head_info_board, "field 'headInfoBoard'", RelativeLayout.class);
    headInfoBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickEvent(v);
      }
    });
    target.headInfoEmpty = Utils.findRequiredViewAsType(source, R.id.head_info_empty, "field 'headInfoEmpty'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btnRefresh' and method 'onViewClickEvent'");
    target.btnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'btnRefresh'", Button.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClickEvent(v);
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    // lrcBoardView is bound as a plain View with no cast, so any view type is accepted for this
    // id.
    target.lrcBoardView = Utils.findRequiredView(source, R.id.lrc_board_view, "field 'lrcBoardView'");
    target.lrcOpenStatusView = Utils.findRequiredViewAsType(source, R.id.lrc_open_status_view, "field 'lrcOpenStatusView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before any field is cleared, so a
    // second call hits the exception instead of touching a released activity.
    PlayMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to views of the old layout.
    target.progress = null;
    target.tvCurrent = null;
    target.tvEnd = null;
    target.ivPrevious = null;
    target.ivPlayOrPause = null;
    target.ivNext = null;
    target.llLrc = null;
    target.llSpeed = null;
    target.tvSpeed = null;
    target.ivSpeed = null;
    target.playList = null;
    target.ivAlbumCover = null;
    target.tvAlbumTitle = null;
    target.tvType = null;
    target.tvCount = null;
    target.tvTime = null;
    target.headInfoBoard = null;
    target.headInfoEmpty = null;
    target.btnRefresh = null;
    target.llEmpty = null;
    target.lrcBoardView = null;
    target.lrcOpenStatusView = null;

    // Each anonymous listener holds the activity as target, so the listeners are removed from the
    // stored views; otherwise those views would keep the activity reachable.
    previousView.setOnClickListener(null);
    previousView = null;
    playOrPauseView.setOnClickListener(null);
    playOrPauseView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    lrcView.setOnClickListener(null);
    lrcView = null;
    speedView.setOnClickListener(null);
    speedView = null;
    headInfoBoardView.setOnClickListener(null);
    headInfoBoardView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
