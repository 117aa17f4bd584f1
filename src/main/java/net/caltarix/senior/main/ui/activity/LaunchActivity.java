/*
 * Takes the launch intent, forwards its data URI to MainActivity and finishes at once, in every
 * branch. If the intent's flags say the task was brought to the front, the URI is forwarded only
 * for a browsable intent; otherwise nothing is started. A null intent launches MainActivity
 * without a URI.
 */
package net.caltarix.senior.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Design purpose: 接受第三方应用打开本app时的数据
 */

public class LaunchActivity extends AppCompatActivity {

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();

        if (null != intent) {
            // 从后台切换到前台
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                if (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                    MainActivity.launchWithUri(this, intent.getData());
                }
            } else {
                MainActivity.launchWithUri(this, intent.getData());
            }
        } else {
            MainActivity.launch(this);
        }

        finish();
    }


}
