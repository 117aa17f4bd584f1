/*
 * Binds a TabPersonalFragment's views and click handling to a root view, and later releases them
 * under ButterKnife's Unbinder contract. The constructor looks up thirteen required views by
 * resource id and writes them straight into the fragment's fields. It then finds eight clickable
 * views, keeps each in a private field, and sends their clicks through debouncing listeners to the
 * fragment's single onClick method. It also reads one string resource into the fragment. unbind
 * may run only once after construction; it nulls the fragment's view fields and detaches the eight
 * listeners.
 */
package net.caltarix.senior.main.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;

public class TabPersonalFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets this to null and uses that null as its already-cleared
   * marker.
   */
  private TabPersonalFragment target;

  /**
   * Clickable views are kept here rather than in the fragment so unbind can remove their
   * listeners. This binding assigns no fragment field for any of them.
   */
  private View itemOnlineCustomerServiceView;

  private View itemHelperView;

  private View itemMyAccountEvView;

  private View itemHomeworkGroupView;

  private View itemAboutView;

  private View btnSettingView;

  private View btnSettingView1;

  private View userInfoView;

  @UiThread
  public TabPersonalFragment_ViewBinding(final TabPersonalFragment target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is absent from source, and the description string
    // names the field in the error. The AsType variants also check the view's class, so a layout
    // that lacks an id or has the wrong widget type fails here rather than later with a null or a
    // bad cast.
    target.itemMyAccountBalance = Utils.findRequiredViewAsType(source, R.id.item_my_account_balance, "field 'itemMyAccountBalance'", TextView.class);
    target.mAppVersionView = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mAppVersionView'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // headerBarLayout, loginUserInfoLayout, groupCountRedDot and headShadowView are fetched
    // untyped, so any View subclass in the layout is accepted for them.
    target.headerBarLayout = Utils.findRequiredView(source, R.id.define_header_bar_layout, "field 'headerBarLayout'");
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.user_head_image_view, "field 'userHeadImageView'", AdmireImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextView.class);
    target.numIdView = Utils.findRequiredViewAsType(source, R.id.num_id_view, "field 'numIdView'", TextView.class);
    target.loginRegistLayout = Utils.findRequiredViewAsType(source, R.id.login_regist_layout, "field 'loginRegistLayout'", RelativeLayout.class);
    target.btnLoginRegistView = Utils.findRequiredViewAsType(source, R.id.btn_login_regist_view, "field 'btnLoginRegistView'", TextView.class);
    target.loginUserInfoLayout = Utils.findRequiredView(source, R.id.login_user_info_layout, "field 'loginUserInfoLayout'");
    target.groupCountRedDot = Utils.findRequiredView(source, R.id.group_count_red_dot, "field 'groupCountRedDot'");
    target.myWorkGroupCount = Utils.findRequiredViewAsType(source, R.id.item_my_work_group_count, "field 'myWorkGroupCount'", TextView.class);
    target.headShadowView = Utils.findRequiredView(source, R.id.head_shadow_view, "field 'headShadowView'");
    View view;
    view = Utils.findRequiredView(source, R.id.item_online_customer_service, "method 'onClick'");
    itemOnlineCustomerServiceView = view;
    // DebouncingOnClickListener drops a click that follows another debounced click, on any view,
    // before the main thread has run its next queued task. Rapid taps across these items therefore
    // reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_helper, "method 'onClick'");
    itemHelperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_my_account_ev, "method 'onClick'");
    itemMyAccountEvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_homework_group, "method 'onClick'");
    itemHomeworkGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_about, "method 'onClick'");
    itemAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_view, "method 'onClick'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_view_1, "method 'onClick'");
    btnSettingView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // All eight listeners call the same target.onClick, so the id of v is the only thing that
    // tells the sources apart.
    view = Utils.findRequiredView(source, R.id.user_info_view, "method 'onClick'");
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    // Resolved once, at bind time, through the source view's context. unbind leaves it in place
    // because it is a String and not a view.
    target.meStr = source.getContext().getResources().getString(R.string.me_str);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabPersonalFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first call nulled target on
    // the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemMyAccountBalance = null;
    target.mAppVersionView = null;
    target.appBarLayout = null;
    target.headerBarLayout = null;
    target.userHeadImageView = null;
    target.nameView = null;
    target.numIdView = null;
    target.loginRegistLayout = null;
    target.btnLoginRegistView = null;
    target.loginUserInfoLayout = null;
    target.groupCountRedDot = null;
    target.myWorkGroupCount = null;
    target.headShadowView = null;

    // Listeners are removed before the references are dropped. Each anonymous listener captures
    // the fragment, so a view that outlives this binding would otherwise keep the fragment
    // reachable.
    itemOnlineCustomerServiceView.setOnClickListener(null);
    itemOnlineCustomerServiceView = null;
    itemHelperView.setOnClickListener(null);
    itemHelperView = null;
    itemMyAccountEvView.setOnClickListener(null);
    itemMyAccountEvView = null;
    itemHomeworkGroupView.setOnClickListener(null);
    itemHomeworkGroupView = null;
    itemAboutView.setOnClickListener(null);
    itemAboutView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    btnSettingView1.setOnClickListener(null);
    btnSettingView1 = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
  }
}
