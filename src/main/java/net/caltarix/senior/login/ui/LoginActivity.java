/*
 * Hosts the login screens as fragments inside R.id.rl_root and serves as the presenter's view.
 * onCreate builds one AccountPasswordPresenter and adds StartFragment on a fresh start; on
 * re-creation it rebinds the presenter to the fragments the manager restored. The ILoginView
 * callbacks become navigation: showError and showLoading toggle the start screen's spinner, while
 * hideLoading, onLoginSuccess, onLoginFailed and onLoginCancelled open the code login,
 * forgot-password, registration and password login screens. Each later screen replaces the current
 * one and is pushed on the back stack, so goBack pops one screen at a time until the start screen
 * remains, then defers to BaseActivity.
 */
package net.caltarix.senior.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.login.contract.ILoginView;
import net.caltarix.senior.login.fragment.AccountForgetPwdFragment;
import net.caltarix.senior.login.fragment.AccountLoginCodeFragment;
import net.caltarix.senior.login.fragment.AccountLoginPwdFragment;
import net.caltarix.senior.login.fragment.AccountRegistFragment;
import net.caltarix.senior.login.fragment.BaseLoginFragment;
import net.caltarix.senior.login.fragment.StartFragment;
import net.caltarix.senior.login.presenter.AccountPasswordPresenter;
import net.caltarix.senior.util.ActivityUtil;

/**
 * 登录 界面
 */
public class LoginActivity extends BaseActivity implements ILoginView {

    @BindView(R.id.rl_root)
    View rootView;

    /**
     * Set on each showFragment call; null until the first switch and again after re-creation.
     */
    private BaseLoginFragment currentFragment2;//当前显示的 fragment
    /**
     * Cached so repeated switches reuse one instance; bindFragment refills these fields after
     * re-creation.
     */
    private StartFragment startFragment;
    private AccountRegistFragment registFragment;//验证码注册
    private AccountForgetPwdFragment forgetPwdFragment;//忘记密码
    private AccountLoginPwdFragment loginPwdFragment;//密码登录
    private AccountLoginCodeFragment loginCodeFragment;//验证码登录
    private AccountPasswordPresenter presenter;

    private String mainPath = "/main/main";

    public static void start(BaseActivity activity) {
        ActivityUtil.startActivity(activity, LoginActivity.class, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, keeping the form visible
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_login_new);

        // The presenter must exist before binding. Fragments restored during super.onCreate hit
        // bindFragment while presenter is still null, so the loop below rebinds them once it is
        // set.
        this.presenter = new AccountPasswordPresenter(this, this);
        this.presenter.setExtras(getIntent().getExtras());

        // Only a fresh start adds StartFragment; after re-creation the manager already holds the
        // restored fragments, and adding again would put a second copy in rl_root.
        if (savedInstanceState == null) {
            showStartFragment();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                bindFragment(fragment);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Binds fragments attached later, such as each new screen committed by showFragment.
        super.onAttachFragment(fragment);
        bindFragment(fragment);
    }

    private void bindFragment(Fragment fragment) {
        // Skips while presenter is null, which covers attaches during super.onCreate and after
        // onDestroy.
        if (presenter == null) return;
        // Fragment types not listed here are left unbound.
        if (fragment instanceof StartFragment) {
            startFragment = (StartFragment) fragment;
            startFragment.setPresenter(presenter);
        } else if (fragment instanceof AccountRegistFragment) {
            registFragment = (AccountRegistFragment) fragment;
            registFragment.setPresenter(presenter);
        } else if (fragment instanceof AccountForgetPwdFragment) {
            forgetPwdFragment = (AccountForgetPwdFragment) fragment;
            forgetPwdFragment.setPresenter(presenter);
        } else if (fragment instanceof AccountLoginPwdFragment) {
            loginPwdFragment = (AccountLoginPwdFragment) fragment;
            loginPwdFragment.setPresenter(presenter);
        } else if (fragment instanceof AccountLoginCodeFragment) {
            loginCodeFragment = (AccountLoginCodeFragment) fragment;
            loginCodeFragment.setPresenter(presenter);
        }
    }

    /* ---------------------- Activity 登录 选择 fragment 界面 -------------------------*/
    private FragmentTransaction initHeadBar() {
        FragmentTransaction transation = getSupportFragmentManager().beginTransaction();

        // Arguments are enter, exit, pop-enter and pop-exit: forward switches slide in from the
        // right, and popping the back stack reverses the slide.
        transation.setCustomAnimations(R.anim.in_from_right,
                R.anim.out_to_left,
                R.anim.in_from_left,
                R.anim.out_to_right);
        return transation;
    }

    /**
     * 切换到指定的登录 fragment，并加入返回栈
     */
    private synchronized void showFragment(BaseLoginFragment fragment) {
        if (fragment == null) return;
        this.currentFragment2 = fragment;

        FragmentTransaction transaction = initHeadBar();
        // replace removes the current screen from rl_root, and the back stack entry lets goBack
        // bring it back.
        transaction.replace(R.id.rl_root, fragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets a switch triggered by a network reply run even after state
        // is saved, at the cost of that switch possibly being lost on re-creation.
        transaction.commitAllowingStateLoss();
    }

    /* ---------------------- 显示 起始登录界面 -------------------------*/

    private void showStartFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (startFragment == null) {
            startFragment = new StartFragment();
            startFragment.setPresenter(presenter);
        }
        // add without a back stack entry makes the start screen the bottom of the stack, so goBack
        // from it reaches BaseActivity.
        transaction.add(R.id.rl_root, startFragment);

        // A plain commit suffices here because it runs inside onCreate, before any state save.
        transaction.commit();
    }

    /* ---------------------- 继续 loading 等待 服务器返回判断 用户登录方式 -------------------------*/
    @Override
    public void showError(String phone) {
        // Relies on startFragment being set, either by showStartFragment or by bindFragment after
        // re-creation.
        startFragment.showLoading();
    }

    /* ---------------------- 隐藏 Loading -------------------------*/

    @Override
    public void showLoading() {
        startFragment.hideLoading();
    }

    /* ---------------------- 跳到 验证码 登录 页面 -------------------------*/

    @Override
    public void hideLoading() {
        // Reached from the presenter's showCodeLogin.
        showLoginCodeFragment();
    }

    /* ---------------------- 跳到 修改密码(忘记密码) 页面 -------------------------*/

    @Override
    public void onLoginSuccess() {
        showForgetPwdFragment();
    }

    /* ---------------------- 跳到 验证码 注册 页面 -------------------------*/

    @Override
    public void onLoginFailed() {
        showRegistFragment();
    }

    /* ---------------------- 跳到 密码 登录 页面 -------------------------*/

    @Override
    public void onLoginCancelled() {
        showLoginPwdFragment();
    }

    /**
     * Each show method creates its fragment on first use, gives it the presenter, and reuses it
     * afterwards.
     */
    private void showRegistFragment() {
        if (registFragment == null) {
            registFragment = new AccountRegistFragment();
            registFragment.setPresenter(presenter);
        }
        showFragment(registFragment);
    }

    private void showLoginPwdFragment() {
        if (loginPwdFragment == null) {
            loginPwdFragment = new AccountLoginPwdFragment();
            loginPwdFragment.setPresenter(presenter);
        }
        showFragment(loginPwdFragment);
    }

    private void showLoginCodeFragment() {
        if (loginCodeFragment == null) {
            loginCodeFragment = new AccountLoginCodeFragment();
            loginCodeFragment.setPresenter(presenter);
        }
        showFragment(loginCodeFragment);
    }

    private void showForgetPwdFragment() {
        if (forgetPwdFragment == null) {
            forgetPwdFragment = new AccountForgetPwdFragment();
            forgetPwdFragment.setPresenter(presenter);
        }
        showFragment(forgetPwdFragment);
    }

    /**
     * 返回上一个登录界面（验证码登录的"密码登录"、返回键）；起始界面时关闭登录
     */
    @Override
    public void goBack() {
        // Pops one screen while any pushed screen remains. After start then password login, the
        // first goBack returns to the start screen and the second, with count 0, goes to
        // BaseActivity.goBack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing clears the presenter's view and activity so in-flight requests skip UI work;
        // nulling the field then makes bindFragment ignore later attaches.
        presenter.release();
        presenter = null;
    }
}
