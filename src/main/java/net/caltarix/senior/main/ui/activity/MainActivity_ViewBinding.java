/*
 * Binds MainActivity's tab layout and pager fields to views found in the given source, throwing if
 * either id is missing or has the wrong type. unbind nulls both fields and may run only once; a
 * second call throws because the target reference is already cleared.
 */
package net.caltarix.senior.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.SolidViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.bottomTabLayout = Utils.findRequiredViewAsType(source, R.id.bottom_tab_layout, "field 'bottomTabLayout'", TabLayout.class);
    target.mainViewLayout = Utils.findRequiredViewAsType(source, R.id.main_view_layout, "field 'mainViewLayout'", SolidViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomTabLayout = null;
    target.mainViewLayout = null;
  }
}
