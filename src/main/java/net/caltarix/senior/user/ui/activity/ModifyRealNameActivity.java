/*
 * Edits the user's real name by reusing the nickname screen's layout, field, header button and
 * enable rule. onGlobalLayoutComplete runs the parent setup first, then replaces the title and
 * puts realName in the field, and that text flows through textChange into name. submitName sends
 * name in the real-name slot of updateUserInfo and copies only realName back into the cached user
 * info.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class ModifyRealNameActivity extends ModifyNameActivity {

    public static void startModifyRealName(BaseActivity activity) {
        ActivityUtil.startActivity(activity, ModifyRealNameActivity.class, null, -1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_name);

        ButterKnife.bind(this);
    }

    @Override
    public void onGlobalLayoutComplete(View headBar) {
        // The parent fills the field with the nickname first. The setText below overwrites it, and
        // the text watcher then sets name to the real name.
        super.onGlobalLayoutComplete(headBar);
        setHeadTitle(getString(R.string.modify_hw_group_name));
        if (userInfo != null) {
            etNameView.setText(userInfo.realName);
        }

    }

    @Override
    protected void submitName() {

        if (userInfo == null) {
            return;
        }

        UserBiz.getInstance().updateUserInfo(this, null, name, -1, null, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onResult((UserInfo) o);
            }

            public void onResult(UserInfo uInfo) {

                if (uInfo == null) {
                    showToast(getString(R.string.opt_fail_str));
                } else {
                    UserInfo userInfo = UserBiz.getInstance().getUserInfo((Context) ModifyRealNameActivity.this);
                    // Only realName is taken from the reply, so the cached nickname is kept.
                    userInfo.realName = uInfo.realName;
                    UserBiz.getInstance().saveUserInfo(ModifyRealNameActivity.this, userInfo);
                    showToast(getString(R.string.opt_success_str));
                    goBack();
                }
            }
        });

    }
}
