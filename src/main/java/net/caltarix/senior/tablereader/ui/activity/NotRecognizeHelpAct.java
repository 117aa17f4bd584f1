/*
 * Shows a window, as wide as the screen and only as tall as its content, that states how many
 * quizzes could not be recognized and closes when OK is pressed. Opening and closing both use the
 * none animation.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.util.IntentKey;

public class NotRecognizeHelpAct extends BaseActivity {

    @BindView(R.id.table_read_help_title_view)
    TextView tableReadHelpTitleView;

    /**
     * A negative request code starts the screen normally; zero or more starts it for a result. The
     * count travels in the intent under IntentKey.dataKey.
     */
    public static final void startWithRequestCode(Activity act, int notRecognizeQuizCount, int requestCode) {

        Intent intent = new Intent();
        intent.putExtra(IntentKey.dataKey, notRecognizeQuizCount);
        intent.setClass(act, NotRecognizeHelpAct.class);

        if(requestCode < 0) {
            act.startActivity(intent);
        } else {
            act.startActivityForResult(intent, requestCode);
        }
    }

    public static final void start(Activity act, int notRecognizeQuizCount) {
        startWithRequestCode(act, notRecognizeQuizCount, -1);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that opening uses the none animation.
        overridePendingTransition(R.anim.none, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_recognize_help);

        // Applied after setContentView: full width, height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        ButterKnife.bind(this);

        // Falls back to 0 when the intent carries no count.
        int notRecognizeCount = getIntent().getIntExtra(IntentKey.dataKey, 0);
        tableReadHelpTitleView.setText(getString(R.string.table_read_help_title, notRecognizeCount));
    }

    @OnClick(R.id.ok_btn)
    void clickOkBtn(View v) {
        goBack();
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish so that closing also uses the none
        // animation.
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.none);
    }
}
