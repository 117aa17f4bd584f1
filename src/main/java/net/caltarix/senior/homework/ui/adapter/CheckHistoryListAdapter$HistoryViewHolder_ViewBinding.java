/*
 * Connects a CheckHistoryListAdapter.HistoryViewHolder to its row layout. The constructor looks up
 * the row's four views by id, stores them in the holder's fields and sends clicks on the
 * expand-all text to onViewClicked. unbind later clears those fields and the listener, and it may
 * run only once.
 */
package net.caltarix.senior.homework.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class CheckHistoryListAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  private CheckHistoryListAdapter.HistoryViewHolder target;

  /**
   * Kept apart from the holder's field so unbind can still detach the click listener after
   * tvExtendAll has been nulled.
   */
  private View extendAllView;

  @UiThread
  public CheckHistoryListAdapter$HistoryViewHolder_ViewBinding(final CheckHistoryListAdapter.HistoryViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvCatalog = Utils.findRequiredViewAsType(source, R.id.tv_catalog, "field 'tvCatalog'", TextView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'tvBookName'", TextView.class);
    target.llHistory = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'llHistory'", LinearLayout.class);
    // One lookup serves both the field and the click handler; a missing view makes the required
    // lookup throw, with the quoted text naming what needed it.
    view = Utils.findRequiredView(source, R.id.tv_extend_all, "field 'tvExtendAll' and method 'onViewClicked'");
    target.tvExtendAll = Utils.castView(view, R.id.tv_extend_all, "field 'tvExtendAll'", TextView.class);
    extendAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckHistoryListAdapter.HistoryViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCatalog = null;
    target.tvBookName = null;
    target.llHistory = null;
    target.tvExtendAll = null;

    extendAllView.setOnClickListener(null);
    extendAllView = null;
  }
}
