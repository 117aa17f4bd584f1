/*
 * Shows a full-width, content-height window saying the session has expired. The user can leave it
 * only through the negative button, which closes the window and then logs the user out. Every key
 * press, not only back, is consumed.
 */
package net.caltarix.senior.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class SessionOverdueAct extends BaseActivity {
    @BindView(R.id.btn_negative)
    TextView btnNegative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_overdue);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Binding must follow setContentView, or btnNegative would still be null when the click
        // observer is attached below.
        ButterKnife.bind(this);

        ViewHelper.setClickObserver(btnNegative, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                SessionOverdueAct.this.finish();
                UserBiz.logout(SessionOverdueAct.this);
            }
        });
    }

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SessionOverdueAct.class));
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the bottom slide animations replace the default exit
        // transition. goBack reuses finish to get the same animation.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;//拦截back事件
    }
}
