/*
 * Shared form behind the login, code-login and password screens: it binds the phone, code,
 * password and submit views, keeps the typed password and code in fields, and recomputes whether
 * submit is enabled on every edit. Pressing submit calls hideKeyboard, which subclasses extend to
 * send their own request. The verify button requests an SMS code under a daily cap of five kept in
 * preferences, and a sixty-second timer then keeps it disabled while its label counts down. A help
 * line can place a call to a support number, finished in onRequestPermissionsResult.
 */
package net.caltarix.senior.login.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import java.util.Calendar;

import net.caltarix.senior.PermissionsManager;
import net.caltarix.senior.R;
import net.caltarix.senior.login.biz.VerificationBiz;
import net.caltarix.senior.login.view.EditRightBtnView;
import net.caltarix.senior.main.ui.view.AdmireTextView;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.senior.util.telephone.TelephoneUtil;

public abstract class AccountPasswordFragment extends BaseLoginFragment {

    @BindString(R.string.get_verify)
    protected String getVerifyStr;
    @BindString(R.string.reacquire)
    protected String reacquire;

    @BindString(R.string.help_phone)
    protected String helpPhone;

    @BindView(R.id.ll_password)
    protected View llPasswordView;
    @BindView(R.id.pwd_line)
    protected View pwdLine;
    @BindView(R.id.ll_verify)
    protected View llVerifyView;
    @BindView(R.id.verify_line)
    protected View verifyLine;
    @BindView(R.id.phone_number_hint_view)
    protected TextView phoneNumberHintView;
    @BindView(R.id.phone_number_view)
    protected TextView phoneNumberView;
    @BindView(R.id.et_verify)
    protected EditText etVerifyView;
    @BindView(R.id.btn_verify)
    protected TextView btnVerify;

    @BindView(R.id.code_faq_hint_view)
    protected TextView codeFaqHintView;
    @BindView(R.id.et_pwd_view)
    protected EditRightBtnView etPwdView;
    @BindView(R.id.btn_ok)
    protected TextView btnOk;
    @BindView(R.id.btn_ok_hint_view)
    protected TextView btnOkHintView;
    @BindView(R.id.page_title)
    protected TextView pageTitleView;
    @BindView(R.id.loading)
    ProgressBar pbLoading;
    @BindView(R.id.mask)
    protected View mask;

    @BindView(R.id.sub_fun_layout)
    protected View subFunLayoutView;
    @BindView(R.id.sub_fun_tv_left)
    protected TextView subFunTvLeftView;
    @BindView(R.id.sub_fun_tv_right)
    protected TextView subFunTvRightView;

    Unbinder unbinder2;

    /**
     * Copy of the stored daily count, reloaded from preferences on each request and incremented
     * only after a status-0 reply.
     */
    private int requestCount = 0;

    protected String phoneNumber;

    /**
     * Package-visible so subclasses can cancel it; it is created once and then reused.
     */
    MyCountDownTimer countDownTimer;

    /**
     * Latest text of the password and code fields, refreshed by textChange and written back into
     * the fields by initViews when set.
     */
    protected String password;
    protected String verifyCode;

    /**
     * Seconds left on the resend countdown: -1 before any countdown, 0 after one ends, and any
     * value not above 0 shows the default label.
     */
    protected long countdownSeconds = -1;

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.account_password_layout, container, false);
        unbinder2 = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 1 * 60 * 1000 is 60 000 ms with a tick every 1000 ms; creating it only when null keeps
        // an existing timer when initViews runs again.
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(1 * 60 * 1000, 1000);
        }
        if (presenter != null) {
            phoneNumber = presenter.getAccount();
            showPhoneNumber(presenter.getAccount());
            updateVerifyButton();
        }

        // Restores kept values, for example after the view is rebuilt, since a freshly inflated
        // layout starts empty.
        if (!TextUtils.isEmpty(verifyCode)) {
            etVerifyView.setText(verifyCode);
        }
        if (!TextUtils.isEmpty(password)) {
            etPwdView.setText(password);
        }

        subFunLayoutView.setVisibility(View.GONE);

        // Two icon states for the right button; the listener maps the tapped icon id to plain or
        // masked text, and the field starts masked.
        etPwdView.setRightBtnRes(new int[]{R.mipmap.icon_input_eye_disable, R.mipmap.icon_input_eye});
        etPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPwdView.setOptListener(new EditRightBtnView.OptListener() {
            @Override
            public void onOpt(View view, int imgId) {
                switch (imgId) {
                    case R.mipmap.icon_input_eye:
                        etPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case R.mipmap.icon_input_eye_disable:
                        etPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    default:
                        break;
                }
            }
        });

        // Submit goes through hideKeyboard, which each subclass overrides to call super and then
        // send its request.
        ViewHelper.bindClick(btnOk, new SimpleObserver<Object>(activity) {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                hideKeyboard();
            }
        });
    }

    /**
     * For VISIBLE the help phone is formatted into the hint and only that substring becomes
     * clickable; indexOf finds it because the format call inserted the same string. Other values
     * only change visibility and keep earlier text.
     */
    protected final void showCodeFaqHint(int visibility) {
        if (visibility == View.VISIBLE) {
            String fullHint = activity.getString(R.string.code_faq_hint_str, helpPhone);
            int pos = fullHint.indexOf(helpPhone);
            SpannableString ss = new SpannableString(fullHint);
            AdmireTextView.CustomClickableSpan clickableSpan = new AdmireTextView.CustomClickableSpan(getResources().getColor(R.color.bg_color_primary),
                    new AdmireTextView.CustomClickableSpan.OptListener() {
                        @Override
                        public void onOptionClick(View v) {
                            // Request code 1000 must match the check in
                            // onRequestPermissionsResult.
                            TelephoneUtil.requestCall(AccountPasswordFragment.this, helpPhone, true, 1000);
                        }
                    });
            ss.setSpan(clickableSpan, pos, pos + helpPhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            codeFaqHintView.setText(ss);
            codeFaqHintView.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod lets the span receive taps; the transparent highlight hides the
            // press color.
            codeFaqHintView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        codeFaqHintView.setVisibility(visibility);
    }

    protected void showPhoneNumber(String phoneNumber) {
        phoneNumberView.setVisibility(View.VISIBLE);
        StringBuilder stringBuilder = new StringBuilder()
                .append(activity.getString(R.string.phone)).append("   ").append(StringUtil.formatPhoneNumber(phoneNumber));
        phoneNumberView.setText(stringBuilder);
    }

    /**
     * Height is one text line, bottom minus top of the font metrics (top -30 and bottom 8 give 38
     * px), or 0 to collapse; the cast needs the view's parent to be a LinearLayout.
     */
    protected final void setPhoneNumberHintHeight(int visibility) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) phoneNumberHintView.getLayoutParams();
        if (visibility == View.VISIBLE) {
            Paint.FontMetrics fm = phoneNumberHintView.getPaint().getFontMetrics();
            params.height = (int) (fm.bottom - fm.top);
        } else {
            params.height = 0;
        }
        phoneNumberHintView.setLayoutParams(params);
    }

    /**
     * Returns true so the back action counts as handled once the activity has acted on it.
     */
    @Override
    public boolean goBack() {
        activity.goBack();
        return true;
    }

    @OnClick(R.id.btn_verify)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verify:
                requestVerifyCode();
                // Logged for every tap, including taps stopped by the daily cap or an invalid
                // number.
                UmengEventConst.logEvent(activity, "reg_code");
                break;

            default:
                break;
        }
    }

    /**
     * Also the submit hook: the base only hides the keyboard, and subclasses add their request
     * after calling super.
     */
    protected void hideKeyboard() {
        ScreenUtil.hideSoftInput(activity);
    }

    /**
     * Order matters: the stored day and count are read, reset if the day changed, checked against
     * the cap of 5, and only then is the button disabled and the request sent. With five sends
     * today the count is 5 and a sixth tap shows the limit dialog; the first tap on a new day
     * writes 0 and goes ahead.
     */
    protected void requestVerifyCode() {
        if (StringUtil.isValidPhoneNumber(activity, phoneNumber)) {
            // Only day-of-year numbers are compared; -1 means no day has been stored yet.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int lastRequestDay = PreferenceUtil.getValue(activity, "GLOBAL_SETTING", "verify_request_day", -1);
            requestCount = PreferenceUtil.getValue(activity, "GLOBAL_SETTING", "verify_request_count", 0);
            // The request counter is reset once per day.
            if (lastRequestDay == -1 || today != lastRequestDay) {
                PreferenceUtil.putValue(activity, "GLOBAL_SETTING", "verify_request_day", today);
                PreferenceUtil.putValue(activity, "GLOBAL_SETTING", "verify_request_count", 0);
                requestCount = 0;
            }
            if (requestCount >= 5) {
                CustomDialog2.showSingleResDialog(activity, R.string.warm_prompt_str,
                        R.string.verifycode_request_max, R.string.know, null);
                return;
            }
            // Disabled before sending; it is enabled again by onError, by a reply that starts no
            // countdown, or when the countdown finishes.
            btnVerify.setEnabled(false);
            activity.showLoadingDialog();
            VerificationBiz.getInstance().requestVerificationCode(activity,
                    phoneNumber, new SimpleObserver<HttpRequester.HttpOptMessage>() {
                        @Override
                        public void onNext(HttpRequester.HttpOptMessage httpOptMessage) {
                            super.onNext(httpOptMessage);
                            onVerifyCodeResult(httpOptMessage);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            activity.hideLoadingDialog();
                            // ButterKnife's unbind in onDestroyView clears bound fields, so a late
                            // reply finds the view null.
                            if (btnVerify != null) {
                                btnVerify.setEnabled(true);
                            }
                        }
                    });
        } else {
            // Invalid number: a dialog whose button does nothing; no request is sent and the count
            // is unchanged.
            CustomDialog2.showSingleResDialog(getActivity(), R.string.phone_error_title,
                    R.string.phone_error, R.string.good,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    /**
     * Fires for edits in either field and re-reads both, so the submit rule always sees the
     * current pair.
     */
    @OnTextChanged({R.id.et_verify, R.id.et_pwd_view})
    void textChange() {
        password = etPwdView.getText().toString();
        verifyCode = etVerifyView.getText().toString();
        updateSubmitButton();
    }

    /**
     * Default rule when both fields are shown: a password of at least 6 characters and a code of
     * exactly 4, so "abcdef" with "123" stays disabled.
     */
    protected void updateSubmitButton() {
        btnOk.setEnabled(!TextUtils.isEmpty(password) && password.length() >= 6
                && !TextUtils.isEmpty(verifyCode) && verifyCode.length() == 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder2 = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder2.unbind();
    }

    /**
     * Needs countDownTimer, which initViews creates before the first call. The label shows the
     * seconds while countdownSeconds is positive, for example 42, and the enabled state follows
     * the timer, not the label.
     */
    private void updateVerifyButton() {
        if (btnVerify == null) {
            return;
        }
        btnVerify.setText(countdownSeconds > 0 ? (countdownSeconds + "秒后再次获取") : getVerifyStr);
        btnVerify.setEnabled(!countDownTimer.isRunning());
    }

    /**
     * Always closes the loading dialog first; a failed reply shows the error dialog and re-enables
     * the button for a retry.
     */
    public void onVerifyCodeResult(HttpRequester.HttpOptMessage message) {
        activity.hideLoadingDialog();
        if (message.isSuccess()) {
            // Only status 0 shows the sent toast, counts toward the daily cap and starts the
            // countdown; any other success status leaves the button usable at once.
            if (message.getStatusCode() == 0) {
                activity.showToast(new StringBuilder(activity.getString(R.string.v_code_has_send_str))
                        .append("<").append(phoneNumber).append(">").toString());
                if (etVerifyView != null) {
                    etVerifyView.requestFocus();
                    ScreenUtil.showSoftInput(etVerifyView);
                }
                requestCount++;
                // Written back at once so the next requestVerifyCode, in this or another of these
                // screens, reads the new total from the same keys.
                PreferenceUtil.putValue(activity, "GLOBAL_SETTING", "verify_request_count", requestCount);
                countDownTimer.start();
            } else if (btnVerify != null) {
                btnVerify.setEnabled(true);
            }
        } else {
            CustomDialog2.showSingleResDialog(activity, R.string.warm_prompt_str,
                    R.string.verifycode_error, R.string.good, null);
            if (btnVerify != null) {
                btnVerify.setEnabled(true);
            }
        }

    }

    /**
     * The whole text becomes one clickable span in the primary color, with a transparent
     * background span and highlight so no press color shows; LinkMovementMethod routes taps to the
     * span.
     */
    protected final void setClickableText(TextView textView, String text, AdmireTextView.CustomClickableSpan.OptListener optListener) {
        SpannableString spanString = new SpannableString(text);
        AdmireTextView.CustomClickableSpan span = new AdmireTextView.CustomClickableSpan(getResources().getColor(R.color.bg_color_primary),
                optListener);
        spanString.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#00000000"));
        spanString.setSpan(backgroundColorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the code given to requestCall in showCodeFaqHint; the call is placed only if
        // CALL_PHONE is granted now.
        if (1000 == requestCode && PermissionsManager.checkPermission((Context) activity, Manifest.permission.CALL_PHONE)) {
            TelephoneUtil.call(activity, helpPhone, false, 0);
        }
    }

    /**
     * Mask and spinner take the button's place until hideLoading swaps them back; subclasses pair
     * the two around each submit request.
     */
    @Override
    protected void showLoading() {
        btnOk.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        mask.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {
        btnOk.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
    }

    /**
     * Inner class so the ticks can update the fragment's countdownSeconds and verify button
     * directly.
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * Set true on the first tick rather than at start(), and false in onFinish.
         */
        private boolean isRunning = false;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isRunning = false;
            countdownSeconds = 0;
            if (btnVerify != null) {
                updateVerifyButton();
                textChange();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42 700 ms left shows 42.
            countdownSeconds = millisUntilFinished / 1000;
            isRunning = true;
            updateVerifyButton();
        }

        public boolean isRunning() {
            return isRunning;
        }
    }
}
