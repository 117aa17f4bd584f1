/*
 * Drives the first login screen, where the user enters a phone number or picks QQ or WeChat, and
 * each login path first requires the agreement checkbox. The phone field is reformatted while
 * typing, and Start is enabled only for eleven digits. Start stores the raw digits on the
 * presenter and, if StringUtil.isPhoneNumber accepts them, asks the presenter whether the number
 * is registered. The platform buttons record loginType, get a ShareSDK Platform, authorize it if
 * needed, and send its exported data to UserBiz.loginWithThirdPlatform, whose result goes to
 * presenter.onLoginSuccess. showLoading and hideLoading swap the Start button for a progress bar
 * and a mask.
 */
package net.caltarix.senior.login.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.login.model.ThirdPlatformUserInfo;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.AdmireEditTextView;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.thirdparty.sharesdk.LoginHelper;
import net.caltarix.senior.thirdparty.sharesdk.SimplePlatformActionListener;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class StartFragment extends BaseLoginFragment {

    @BindView(R.id.cb_agreement)
    CheckBox cbAgreement;
    /**
     * Holds the Unbinder from the most recent ButterKnife.bind call, which onDestroyView releases.
     */
    Unbinder unbinder3;
    @BindView(R.id.phone_number_view)
    EditText phoneNumberView;
    @BindView(R.id.ll_wechat)
    LinearLayout llWechat;
    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.btn_start)
    TextView btnStart;
    @BindView(R.id.loading)
    ProgressBar pbLoading;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.ll_qq)
    LinearLayout llQq;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    /**
     * loginWithThirdParty reads this field as the type sent with the platform data, and a Start
     * click resets it to 0.
     */
    private int loginType = 0;//1: qq; 2:wechat

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.start_layout, container, false);
        unbinder3 = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // setFlags replaces all paint flags with underline only, which is why anti-aliasing is
        // turned back on in the next step.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.getPaint().setAntiAlias(true);

        phoneNumberView.addTextChangedListener(new AdmireEditTextView.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When StringUtil.toFriendlyPhone changes the text, the field is rewritten and the cursor moved.
                // newStart begins at start + 1. If newStr has a space at start, it moves one
                // further when typing (before == 0) and one back when deleting. Otherwise it moves
                // back only when one char was deleted. Example: typing at start 3, with a space
                // now at index 3, puts the cursor at 5.
                if (s != null && s.length() != 0) {
                    String newStr = StringUtil.toFriendlyPhone(s.toString());
                    // When the text is already formatted, the field and the cursor are left
                    // exactly as the user set them.
                    if (!newStr.equals(s.toString())) {
                        int newStart = start + 1;
                        // The check start < newStr.length() keeps charAt in range when the edit
                        // happened at the end of the reformatted text.
                        if (start < newStr.length() && newStr.charAt(start) == ' ') {
                            if (before == 0) {
                                newStart++;
                            } else {
                                newStart--;
                            }
                        } else {
                            // With no space at start, a one-character deletion cancels the +1, so
                            // the cursor lands back at start; for example, a delete at start 5
                            // gives newStart 5.
                            if (before == 1) {
                                newStart--;
                            }
                        }

                        // setText fires this watcher again, so the recursion ends only when
                        // StringUtil.toFriendlyPhone returns its input unchanged.
                        phoneNumberView.setText(newStr);
                        // 光标跳到下一个空格之后或者下下一个空格之后
                        phoneNumberView.setSelection(Math.min(newStart, newStr.length()));
                    }
                }

                // The text is read back from the view because setText may have replaced s.
                // Start is enabled only when the digits of the text have length 11.
                String num = phoneNumberView.getText().toString();
                boolean isComplete = (StringUtil.fromFriendlyPhone(num).length() == 11);
                btnStart.setEnabled(isComplete);
            }
        });

        // ViewHelper.bindClick delivers each Start click to this observer's onNext.
        ViewHelper.bindClick(btnStart, new SimpleObserver<Object>(activity) {
            @Override
            public void onNext(Object event) {
                super.onNext(event);

                // The keyboard is hidden even when the agreement check then stops the submission.
                ScreenUtil.hideKeyboard(activity);

                if (!isAgreementChecked()) {
                    return;
                }
                // With no presenter set, the click does nothing beyond the analytics event below.
                if (presenter != null) {
                    loginType = 0;
                    // The presenter receives the digits without display spaces, so both
                    // isPhoneNumber and checkPhoneRegistered see the raw number.
                    presenter.setAccount(StringUtil.fromFriendlyPhone(phoneNumberView.getText().toString()));
                    submitPhoneNumber();
                }

                // Reached only when the agreement is checked, whether or not a presenter is set.
                UmengEventConst.logEvent(activity, "reg_continue");
            }
        });
    }

    @Override
    protected void onSoftKeyboardChanged(int height) {
        // Each time the keyboard appears, the scroll view jumps to its bottom and the phone field
        // takes focus again.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        phoneNumberView.requestFocus();
    }

    @Override
    protected void onKeyboardHidden() {

    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // Focus is requested one second after layout, and the null check covers a field that
        // unbind cleared before the runnable ran.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != phoneNumberView) {
                    phoneNumberView.requestFocus();
                }
            }
        }, 1000);
    }

    private void submitPhoneNumber() {
        // An invalid number only shows a toast: nothing is sent and no loading state is shown.
        if (StringUtil.isPhoneNumber(activity, presenter.getAccount())) {
            presenter.checkPhoneRegistered(presenter.getAccount());
        } else {
            Toast.makeText(activity, R.string.phone_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        btnStart.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        mask.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        btnStart.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder3 = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder3.unbind();
    }

    @OnClick({R.id.ll_wechat, R.id.ll_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_wechat:
                // Unlike Start, the analytics event below is logged even when the agreement check
                // fails.
                if (isAgreementChecked()) {
                    loginType = 2;
                    loginWithPlatform(loginType);
                }
                UmengEventConst.logEvent(activity, "reg_weixin");
                break;
            case R.id.ll_qq:
                if (isAgreementChecked()) {
                    loginType = 1;
                    loginWithPlatform(loginType);
                }
                UmengEventConst.logEvent(activity, "reg_qq");
                break;
        }
    }

    private boolean isAgreementChecked() {
        if (!cbAgreement.isChecked()) {
            activity.showToast(getString(R.string.agreement_warring));
            return false;
        }
        return true;
    }

    private void loginWithPlatform(final int loginType) {
        // Any loginType other than 1 or 2 leaves platform null, and the method returns before the
        // loading dialog is shown.
        Platform platform = null;
        switch (loginType) {
            case 1:
                platform = LoginHelper.getQqPlatform();
                break;
            case 2:
                platform = LoginHelper.getWechatPlatform();
                break;
            default:
                break;
        }

        if (platform == null) {
            return;
        }

        // The dialog is later dismissed by the empty-data branch and the result callbacks in
        // loginWithThirdParty, and by the authorization error and cancel callbacks.
        activity.showLoadingDialog();

        // With a still-valid stored authorization, the platform's saved data is used directly and
        // the authorize round trip is skipped.
        if (platform.isAuthValid()) {
            // the exported data holds the access token, so only the platform name is logged
            LogUtil.info("userInfo:" + platform.getName());
            loginWithThirdParty(platform.getDb().exportData());
        } else {
            LoginHelper.authorize(platform, new SimplePlatformActionListener(activity) {
                @Override
                public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                    LogUtil.info("授权成功：" + platform.getName());
                    LogUtil.info("平台原始数据：" + hashMap.toString());
                    loginWithThirdParty(platform.getDb().exportData());
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    super.onError(platform, i, throwable);
                    activity.hideLoadingDialog();
                    ToastHelper.showToast(activity, activity.getString(R.string.sdk_authorize_fail_str));
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    activity.hideLoadingDialog();
                    Toast.makeText(activity, "授权取消！", Toast.LENGTH_SHORT).show();
                    LogUtil.info("授权取消！");
                }
            });
        }
    }

    private void loginWithThirdParty(String userInfo) {
        // Empty exported data ends the attempt with the dialog dismissed and no toast.
        if (TextUtils.isEmpty(userInfo)) {
            activity.hideLoadingDialog();
            return;
        }
        // The platform's JSON is parsed into ThirdPlatformUserInfo and tagged with the loginType
        // field, which onViewClicked set before starting the flow.
        ThirdPlatformUserInfo in = GsonHelper.fromJson(ThirdPlatformUserInfo.class, userInfo);
        in.type = loginType;
        UserBiz.getInstance().loginWithThirdPlatform(activity, in, new SimpleObserver() {
            @Override
            public void onNext(Object object) {
                handleLoginResult((UserInfo) object);
            }

            public void handleLoginResult(UserInfo userInfo) {
                // onNext forwards here without calling super itself, so super.onNext still runs
                // exactly once per result.
                super.onNext(userInfo);
                activity.hideLoadingDialog();
                presenter.onLoginSuccess(userInfo);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                activity.hideLoadingDialog();
            }
        });
    }

    @OnClick(R.id.tv_agreement)
    public void onViewClicked() {
        // The agreement page URL is the H5 base from ApiConst plus a fixed path, and opening it
        // does not require the checkbox.
        WebViewActivity.startWithUrl(activity, ApiConst.getSmartFactoryH5Url2(activity) + "/appopen/agreement");
    }
}
