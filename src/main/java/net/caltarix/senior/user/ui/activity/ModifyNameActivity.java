/*
 * Lets the user edit their nickname, with a header save button that is enabled only while the
 * field holds non-blank text. onCreate inflates the layout and binds the views.
 * onGlobalLayoutComplete then loads the cached user info, wires the header button to submitName
 * and fills the field, and each later edit flows through textChange into name and the button
 * state. submitName sends name to UserBiz, and on a non-null reply it copies the returned name
 * into the cached user info before closing the screen.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * 修改昵称Activity
 */
public class ModifyNameActivity extends BaseActivity {

    /**
     * Holds the latest field text, which textChange keeps current and submitName reads. It starts
     * empty, so trim in isNameNotBlank never sees null.
     */
    protected String name = "";
    UserInfo userInfo;

    @BindView(R.id.et_name_view)
    EditText etNameView;
    protected View okButton;
    HeadBarSimpleView headBar;

    public static void start(BaseActivity activity) {
        ActivityUtil.startActivity(activity, ModifyNameActivity.class, null, -1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_name);

        ButterKnife.bind(this);
    }


    @Override
    public void onGlobalLayoutComplete(View headBar) {
        setHeadTitle(getString(R.string.modify_nick_name));
        userInfo = UserBiz.getInstance().getUserInfo((Context) this);
        this.headBar = (HeadBarSimpleView) getHeadBar();
        /** 初始化头部 */
        okButton = this.headBar.findHeaderChildView(R.id.define_btn_ok);
        okButton.setEnabled(false);
        ViewHelper.setClickObserver(okButton, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                submitName();
            }
        });
        this.headBar.setRightBtnVisibility(View.VISIBLE);
        this.headBar.setRightBtnText(getString(R.string.save_str));

        // Setting the text fires textChange, so a stored non-blank name leaves the save button
        // enabled. okButton is already assigned at this point, so initHeadBar does not return
        // early.
        if (userInfo != null) {
            etNameView.setText(userInfo.name);
        }
    }

    @OnTextChanged(R.id.et_name_view)
    void textChange() {

        name = etNameView.getText().toString();
        initHeadBar();
    }

    protected void initHeadBar() {

        // Edits made before onGlobalLayoutComplete has found the header button change name but not
        // the button.
        if (okButton == null) {
            return;
        }
        okButton.setEnabled((!TextUtils.isEmpty(name)) && isNameNotBlank());
    }

    protected boolean isNameNotBlank() {
        // A name made only of spaces, for example "  ", trims to length 0 and keeps the button
        // disabled.
        return name.trim().length() > 0;
    }

    protected void submitName() {

        if (userInfo == null) {
            return;
        }

        UserBiz.getInstance().updateUserInfo(this, name, null, -1, null, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onResult((UserInfo) o);
            }

            public void onResult(UserInfo uInfo) {

                if (uInfo == null) {
                    showToast(getString(R.string.opt_fail_str));
                } else {
                    // Only the name is copied from the reply into freshly read cached info, so the
                    // other cached fields stay as stored.
                    UserInfo userInfo = UserBiz.getInstance().getUserInfo((Context) ModifyNameActivity.this);
                    userInfo.name = uInfo.name;
                    UserBiz.getInstance().saveUserInfo(ModifyNameActivity.this, userInfo);
                    showToast(getString(R.string.opt_success_str));
                    goBack();
                }
            }
        });

    }
}
