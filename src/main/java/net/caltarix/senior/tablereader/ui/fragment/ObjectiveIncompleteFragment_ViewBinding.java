/*
 * Binds and releases the views of ObjectiveIncompleteFragment for ButterKnife. The constructor
 * looks up each required view by id in the inflated source, casts it and stores it in the
 * fragment's fields. It also wires a debounced click listener on the back button to onBtnClick.
 * unbind reverses all of this and may run only once.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class ObjectiveIncompleteFragment_ViewBinding implements Unbinder {
  private ObjectiveIncompleteFragment target;

  private View backToHomeView;

  @UiThread
  public ObjectiveIncompleteFragment_ViewBinding(final ObjectiveIncompleteFragment target,
      View source) {
    this.target = target;

    View view;
    target.continueRecognizeBtn = Utils.findRequiredViewAsType(source, R.id.continue_recognize, "field 'continueRecognizeBtn'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    // The view is looked up untyped first so that the same View can be cast into the field and
    // also keep the click listener. findRequiredView throws if the id is absent, and the quoted
    // text names what needed it.
    view = Utils.findRequiredView(source, R.id.back_to_home, "field 'backToHome' and method 'onBtnClick'");
    target.backToHome = Utils.castView(view, R.id.back_to_home, "field 'backToHome'", TextView.class);
    backToHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectiveIncompleteFragment target = this.target;
    // Clearing target marks the bindings as gone, so a second unbind fails here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.continueRecognizeBtn = null;
    target.iconView = null;
    target.titleView = null;
    target.backToHome = null;

    // Detaching the listener drops the anonymous listener's captured reference to the fragment, so
    // the view no longer holds it.
    backToHomeView.setOnClickListener(null);
    backToHomeView = null;
  }
}
