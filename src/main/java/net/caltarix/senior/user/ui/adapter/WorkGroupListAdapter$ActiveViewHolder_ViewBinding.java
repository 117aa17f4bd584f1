/*
 * Connects an ActiveViewHolder to the views inside one inflated row: it fills each view field of
 * the holder from the row, sends taps on the more icon to the holder's click method, and undoes
 * all of that in unbind. The constructor runs before unbind, and unbind may run only once, because
 * a second call finds the target cleared and throws.
 */
package net.caltarix.senior.user.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;

public class WorkGroupListAdapter$ActiveViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here marks the bindings as already
   * released.
   */
  private WorkGroupListAdapter.ActiveViewHolder target;

  private View moreView;

  @UiThread
  public WorkGroupListAdapter$ActiveViewHolder_ViewBinding(final WorkGroupListAdapter.ActiveViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.iv_more);
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    // A row without this id gets no click listener, and moreView stays null, so unbind skips
    // clearing it.
    if (view != null) {
      moreView = view;
      // The debouncing listener filters quick repeat taps before it calls the holder.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked();
        }
      });
    }
    // Optional lookups: a missing id leaves the field null instead of failing.
    target.tvWorkGroupTitle = Utils.findOptionalViewAsType(source, R.id.tv_work_group_title, "field 'tvWorkGroupTitle'", TextView.class);
    target.tvWorkGroupNum = Utils.findOptionalViewAsType(source, R.id.tv_work_group_num, "field 'tvWorkGroupNum'", TextView.class);
    target.ivHead = Utils.findOptionalViewAsType(source, R.id.iv_head, "field 'ivHead'", AdmireImageView.class);
    target.tvTeacherAttention = Utils.findOptionalViewAsType(source, R.id.tv_teacher_attention, "field 'tvTeacherAttention'", TextView.class);
    target.llBookList = Utils.findOptionalViewAsType(source, R.id.ll_book_list, "field 'llBookList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkGroupListAdapter.ActiveViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call reaches the exception above.
    this.target = null;

    target.ivMore = null;
    target.tvWorkGroupTitle = null;
    target.tvWorkGroupNum = null;
    target.ivHead = null;
    target.tvTeacherAttention = null;
    target.llBookList = null;

    if (moreView != null) {
      moreView.setOnClickListener(null);
      moreView = null;
    }
  }
}
