/*
 * Base for the login fragments. It holds the AccountPasswordPresenter that subclasses call, and in
 * initViews it attaches a soft-keyboard watcher to contentView that forwards the shown height to
 * onSoftKeyboardChanged and a hide to onKeyboardHidden. The four hooks are empty here for
 * subclasses to override. onDestroyView detaches the watcher and hides the keyboard.
 */
package net.caltarix.senior.login.fragment;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.login.presenter.AccountPasswordPresenter;
import net.caltarix.senior.main.ui.view.KeyboardRelativeLayout;
import net.caltarix.senior.util.ScreenUtil;

public abstract class BaseLoginFragment extends BaseFragment {
    protected AccountPasswordPresenter presenter;
    protected KeyboardRelativeLayout.SoftKeyboardStateWatcher keyboardWatcher;

    /**
     * The presenter starts null, so subclass code that uses it depends on this having been called
     * first.
     */
    public void setPresenter(AccountPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        keyboardWatcher = new KeyboardRelativeLayout.SoftKeyboardStateWatcher(contentView);
        keyboardWatcher.addListener(new KeyboardRelativeLayout.SoftKeyboardStateListener() {
            @Override
            public void onKeyboardShown(int height) {
                onSoftKeyboardChanged(height);
            }

            @Override
            public void onKeyboardHidden() {
                BaseLoginFragment.this.onKeyboardHidden();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before initViews ran, and nulling the field
        // prevents a second detach.
        if (null != keyboardWatcher) {
            keyboardWatcher.detach();
            keyboardWatcher = null;
        }
        ScreenUtil.hideKeyboard(activity);
    }

    protected void onKeyboardHidden() {

    }

    protected void onSoftKeyboardChanged(int height) {

    }

    protected void showLoading() {

    }

    protected void hideLoading() {
    }

}
