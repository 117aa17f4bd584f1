/*
 * Settings screen reached through the router path declared on the class. It offers one switch
 * persisted under the auto_open_light preference, plus account management and logout entries. The
 * switch listener is attached in onCreate, but the saved value is loaded only once global layout
 * completes. Logout tears down the user session, the floating window and media playback before
 * leaving the screen.
 */
package net.caltarix.senior.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caltarix.mediaplayer.MediaService;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.ui.activity.AccountManagerActivity;
import net.caltarix.senior.util.PreferenceUtil;

@Route(path = "/needLogin/setting")
public class SettingActivity extends BaseActivity {
    @BindView(R.id.switch_open_light_auto)
    Switch switchOpenLightAuto;

    public static final void startSettingPage(BaseActivity activity) {
        // Navigation uses only the path string, which has to match the @Route value on this class
        // for the router to resolve it.
        ARouter.getInstance().build("/needLogin/setting").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // 标题栏
        String title = getString(R.string.setting_str);
        setHeadTitle(title);

        switchOpenLightAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putBoolean(SettingActivity.this, "auto_open_light", isChecked);
            }
        });
    }

    @Override
    public void onGlobalLayoutComplete(View root) {
        super.onGlobalLayoutComplete(root);
        boolean open = PreferenceUtil.getBoolean(this, "auto_open_light", false);
        // When the saved value differs from the switch's current state, setChecked fires the
        // listener set in onCreate, which writes that same value back. When the two match, nothing
        // fires and nothing is written.
        switchOpenLightAuto.setChecked(open);
    }

    @OnClick({R.id.item_account_manager, R.id.item_login_out})
    public void onClick(View view) {
        switch (view.getId()) {
            // 账号管理
            case R.id.item_account_manager:
                AccountManagerActivity.launch(this);
                break;
            // 退出
            case R.id.item_login_out:
                UserBiz.logout(this);
                stopFloating(true);
                // 退出时停止播放：音视频 and 通知栏，并将播放状态设为false
                ((AppSenior) getApplication()).mediaPlaying = false;
                Intent intent = new Intent();
                // Sent as an implicit broadcast carrying only an action, so any receiver
                // registered for this action string gets it. The media service is stopped
                // separately right after.
                intent.setAction("com.caltarix.mediaplayer.stop");
                sendBroadcast(intent);
                stopService(new Intent(this, MediaService.class));
                goBack();
                break;
        }
    }

}
