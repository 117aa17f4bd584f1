/*
 * Changes the account password using an SMS verification code sent to the stored phone number.
 * onGlobalLayoutComplete wires the views: the read-only phone field, the password visibility
 * toggle, the header done button and the get-code button. Text changes in the password and code
 * fields go through textChange into refreshOkButton, which decides whether submitPassword can be
 * reached. requestVerifyCode enforces a per-day request limit kept in preferences.
 * handleVerifyResult starts a 60 second MyCountDownTimer whose ticks relabel the get-code button
 * and keep it disabled until the timer finishes.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import java.util.Calendar;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.login.biz.VerificationBiz;
import net.caltarix.senior.login.view.EditRightBtnView;
import net.caltarix.senior.main.ui.view.AdmireEditTextView;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * 修改密码Activity
 */
public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Unformatted phone value, which the phone field's watcher derives from the formatted text
     * with fromFriendlyPhone.
     */
    protected String phone = "";
    protected String password = "";
    protected String verifyCode = "";

    UserInfo userInfo;

    @BindView(R.id.et_pwd_view)
    EditRightBtnView etPwdView;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    protected View okButton;

    /**
     * Seconds still to wait before another code request. It is -1 before any countdown and 0 once
     * a countdown ends, and refreshVerifyButton shows the count only while it is above 0.
     */
    protected long secondsLeft = -1;
    MyCountDownTimer countDownTimer;
    @BindString(R.string.reacquire)
    protected String reacquire;
    @BindString(R.string.get_verify)
    protected String getVerifyStr;

    @BindView(R.id.password_label_view)
    TextView passwordLabelView;
    @BindView(R.id.input_pwd_layout)
    View inputPwdLayoutView;
    @BindView(R.id.btn_get_verify_code)
    TextView btnGetVerifyCode;
    @BindView(R.id.phone_number_view)
    EditText phoneNumberView;
    HeadBarSimpleView headBar;
    /**
     * Today's number of code requests, loaded from preferences and written back to them by the
     * request flow.
     */
    private int requestCount = 0;

    public static void start(BaseActivity activity) {
        ActivityUtil.startActivity(activity, ModifyPasswordActivity.class, null, -1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        ButterKnife.bind(this);
        setHeadTitle(getString(R.string.modify_password));
        // 60000 ms with 1000 ms ticks gives a 60 second wait between code requests, with one label
        // update per second.
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(60000, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onGlobalLayoutComplete(View headBar) {
        userInfo = UserBiz.getInstance().getUserInfo((Context) this);
        // The phone field only displays the stored number. Codes are requested for userInfo.phone,
        // not for the field text.
        ViewHelper.setEditable(phoneNumberView, false);

        // onOpt receives one of these two icon ids, and the matching case either shows the
        // password as plain text or masks it again.
        etPwdView.setRightBtnRes(new int[]{R.mipmap.icon_input_eye_disable, R.mipmap.icon_input_eye});
        etPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPwdView.setOptListener(new EditRightBtnView.OptListener() {
            @Override
            public void onOpt(View view, int res) {
                switch (res) {
                    case R.mipmap.icon_input_eye:
                        etPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case R.mipmap.icon_input_eye_disable:
                        etPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
            }
        });
        this.headBar = (HeadBarSimpleView) getHeadBar();
        /** 初始化头部 */
        okButton = this.headBar.findHeaderChildView(R.id.define_btn_ok);
        // Stays disabled until refreshOkButton sees a valid password and code.
        okButton.setEnabled(false);
        ViewHelper.setClickObserver(okButton, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                submitPassword();
            }
        });
        this.headBar.setRightBtnVisibility(View.VISIBLE);
        this.headBar.setRightBtnText(getString(R.string.done));

        if (userInfo != null) {
            phoneNumberView.setText(StringUtil.toFriendlyPhone(StringUtil.getPhoneText(this, userInfo.phone)));
        }

        ViewHelper.setClickObserver(btnGetVerifyCode, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                getVerifyCode();
            }
        });

        // The watcher is added after the stored number is shown, so that first setText does not
        // pass through it.
        phoneNumberView.addTextChangedListener(new AdmireEditTextView.SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                super.onTextChanged(s, start, before, count);
                if (s == null || s.length() == 0) {
                    return;
                }
                String inputStr = s.toString();
                String friendlyStr = StringUtil.toFriendlyPhone(inputStr);

                // The text is reformatted only when it differs from the formatted form. The
                // setText below fires this watcher again, and on that pass the text already
                // matches, which ends the recursion.
                if (!friendlyStr.equals(s.toString())) {
                    // keep the cursor in place after the text was reformatted
                    int index = start + 1;
                    // Example: typing one digit at start (before is 0) puts the cursor after it,
                    // at start+1. If the formatted text has a space at start, the cursor skips
                    // past it to start+2. Deleting a character (before is 1) puts the cursor at
                    // start instead.
                    if (friendlyStr.charAt(start) == ' ') {
                        if (before == 0) {
                            index++; //添加内容了
                        } else {
                            index--; //删除内容了
                        }
                    } else {
                        if (before == 1) {
                            index--; //删除内容了
                        }
                    }
                    phoneNumberView.setText(friendlyStr);
                    phoneNumberView.setSelection(index);
                }
                // phone and the header are updated on every non-empty change, whether or not the
                // text was reformatted.
                phone = StringUtil.fromFriendlyPhone(friendlyStr);
                initHeadBar();
                refreshOkButton();
            }
        });
    }

    protected void getVerifyCode() {
        if (userInfo != null) {
            requestVerifyCode(userInfo.phone);
        }
    }

    @OnTextChanged({R.id.et_verify_code, R.id.et_pwd_view})
    void textChange() {

        // Both fields are read together because an edit to either of them calls this same method.
        password = etPwdView.getText().toString();
        verifyCode = etVerifyCode.getText().toString();
        refreshOkButton();
    }

    protected void refreshOkButton() {
        if (okButton == null) {
            return;
        }
        // Example: the password "abc123" (6 chars) with the code "1234" enables the button. A
        // 5-char password, or a 3- or 5-digit code, leaves it disabled.
        okButton.setEnabled((!TextUtils.isEmpty(password) && password.length() >= 6)
                && (!TextUtils.isEmpty(verifyCode) && verifyCode.length() == 4));
    }

    protected void submitPassword() {

        if (userInfo == null) {
            return;
        }

        UserBiz.getInstance().modifyPassword(this, verifyCode, password, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onResult((HttpRequester.HttpOptMessage) o);
            }

            public void onResult(HttpRequester.HttpOptMessage opt) {

                // A null reply or an unsuccessful request shows nothing. Only status 0 closes the
                // screen; 101 and 201 get their own error messages, and any other status gets a
                // generic one.
                if (opt != null && opt.isSuccess()) {
                    switch (opt.getStatusCode()) {
                        case 0:
                            ToastHelper.showToastTip(ModifyPasswordActivity.this, getString(R.string.modify_pwd_success));
                            goBack();
                            break;
                        case 101:
                            ToastHelper.showToastTip(ModifyPasswordActivity.this, getString(R.string.modify_pwd_phone_error));
                            break;
                        case 201:
                            ToastHelper.showToastTip(ModifyPasswordActivity.this, getString(R.string.modify_pwd_code_error));
                            break;
                        default:
                            ToastHelper.showToastTip(ModifyPasswordActivity.this, getString(R.string.modify_pwd_error));
                            break;
                    }

                }
            }
        });
    }

    /**
     * Counts down from the given time. counting is true from the first tick until onFinish, and
     * refreshVerifyButton uses it to keep the get-code button disabled in between.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            counting = false;
            secondsLeft = 0;
            // The null check skips view work once the button reference is gone. textChange
            // re-reads both fields and refreshes the done button.
            if (btnGetVerifyCode != null) {
                refreshVerifyButton();
                textChange();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left gives 59 seconds.
            secondsLeft = millisUntilFinished / 1000;
            counting = true;
            refreshVerifyButton();
        }

        private boolean counting = false;

        public boolean isCounting() {
            return counting;
        }
    }


    /**
     * Shows the remaining seconds with a fixed suffix while secondsLeft is above 0, and the
     * get-verify text otherwise. The enabled state follows the timer's counting flag rather than
     * secondsLeft.
     */
    private void refreshVerifyButton() {

        if (btnGetVerifyCode != null) {
            btnGetVerifyCode.setText(secondsLeft > 0 ?
                    new StringBuilder(String.valueOf(secondsLeft)).append("秒后再次获取").toString() : getVerifyStr);
            btnGetVerifyCode.setEnabled(!countDownTimer.isCounting());
        }
    }

    /**
     * Empty hook called by the phone watcher on every non-empty change.
     */
    protected void initHeadBar() {
    }

    protected void requestVerifyCode(final String phone) {

        if (StringUtil.isPhoneNumber(this, phone)) {
            // This is the day of the year, compared with the stored day. For example, a stored day
            // of 40 with today at 41 resets the count to 0.
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int requestDay = (int) PreferenceUtil.getPreference(this, "GLOBAL_SETTING", "verify_request_day", -1);
            requestCount = (int) PreferenceUtil.getPreference(this, "GLOBAL_SETTING", "verify_request_count", 0);

            // the request counter is reset once a day
            if (requestDay == -1 || currentDay != requestDay) {
                PreferenceUtil.putPreference(this, "GLOBAL_SETTING", "verify_request_day", currentDay);
                PreferenceUtil.putPreference(this, "GLOBAL_SETTING", "verify_request_count", 0);
                requestCount = 0;
            }

            // With 5 successful requests already counted today, a sixth is refused with a dialog
            // and nothing is sent.
            if (requestCount >= 5) {
                CustomDialog2.showSingleResDialog(this, R.string.warm_prompt_str, R.string.verifycode_request_max, R.string.know, null);
                return;
            }
            // The button is disabled while the request is in flight. handleVerifyResult then
            // either starts the countdown or enables the button again.
            btnGetVerifyCode.setEnabled(false);

            VerificationBiz.getInstance().requestVerificationCode(this, phone, new SimpleObserver() {
                @Override
                public void onNext(Object o) {
                    onCodeResult((HttpRequester.HttpOptMessage) o);
                }

                public void onCodeResult(HttpRequester.HttpOptMessage requestOpt) {
                    handleVerifyResult(requestOpt, phone);
                }
            });
        } else {
            CustomDialog2.showSingleResDialog(this, R.string.phone_error_title, R.string.phone_error, R.string.good,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    public void handleVerifyResult(HttpRequester.HttpOptMessage opt, String phone) {

        // On failure a dialog is shown and the button is usable again.
        if (!opt.isSuccess()) {
            CustomDialog2.showSingleResDialog(ModifyPasswordActivity.this, R.string.warm_prompt_str, R.string.verifycode_error, R.string.good, null);
            btnGetVerifyCode.setEnabled(true);
            return;
        }

        // Only status 0 shows the sent toast, counts towards the daily limit and starts the
        // countdown. Any other status enables the button again at once.
        if (opt.getStatusCode() == 0) {
            showToast(new StringBuilder(getString(R.string.v_code_has_send_str)).append("<").append(phone).append(">").toString());
            etVerifyCode.requestFocus();
            ScreenUtil.showSoftInput(etVerifyCode);
            // requestCount was loaded in requestVerifyCode, so the stored count rises by one only
            // for codes that were actually sent.
            requestCount++;
            PreferenceUtil.putPreference(this, "GLOBAL_SETTING", "verify_request_count", requestCount);
            // The button was already disabled before the request, and the timer's ticks keep it
            // disabled until onFinish.
            countDownTimer.start();
        } else {
            btnGetVerifyCode.setEnabled(true);
        }
    }
}
