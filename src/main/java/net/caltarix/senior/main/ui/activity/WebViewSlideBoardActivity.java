/*
 * Opens a web page in a fragment inside a full-screen window that slides in from the bottom and
 * slides back out when closed. Only the URL travels from the OpenNewWebPage through the intent
 * into the fragment's arguments. backRefresh decides only whether the caller waits for a result
 * with request code 1008.
 */
package net.caltarix.senior.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.fragment.WebViewSlideBoardFragment;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.util.IntentKey;

public class WebViewSlideBoardActivity extends BaseActivity {
    public static final void start(BaseActivity activity, WebViewContract.OpenNewWebPage openNewWebPage) {
        Intent intent = new Intent(activity, WebViewSlideBoardActivity.class);
        intent.putExtra(IntentKey.urlKey, openNewWebPage.url);
        if (openNewWebPage.backRefresh) {
            activity.startActivityForResult(intent, 1008);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the bottom slide-in replaces the default enter transition,
        // with no animation for the screen underneath.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_slide_board);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle args = new Bundle();
        args.putString(IntentKey.urlKey, getIntent().getStringExtra(IntentKey.urlKey));
        WebViewSlideBoardFragment fragment = new WebViewSlideBoardFragment();
        fragment.setArguments(args);
        replaceFragment(R.id.fragment_target_layout, fragment);
    }

    @Override
    public void goBack() {
        // Routes back through finish so leaving by back also plays the slide-out animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out);
    }

}
