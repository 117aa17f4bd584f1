/*
 * Full-screen confirmation screen driven by the ObjectiveAnswerConfirmPresenter singleton. The
 * activity attaches in onCreate. Once layout completes it asks the presenter to load the image
 * from the confirm parameter, and the presenter answers through showBitmap. That call schedules
 * buildAnswerRects, whose rectangles come back through showMarkerRects and are drawn as yellow
 * points with a magnifier. A hint view shows the count of quizzes and opens the not-recognized
 * help screen; onDestroy clears the presenter.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.caltarix.opencv.Rect;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.contract.ObjectiveAnswerConfirmContract;
import net.caltarix.senior.tablereader.model.ObjectiveConfirmParameter;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnswerConfirmPresenter;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveAnswerConfirmFragment;
import net.caltarix.senior.tablereader.ui.view.ScanResultView;
import net.caltarix.senior.util.ActivityUtil;

public class ObjectiveScanConfirmAct extends BaseActivity implements ObjectiveAnswerConfirmContract.View {

    @BindView(R.id.scan_result_comment_view)
    ScanResultView scanResultCommentView;

    @BindView(R.id.can_not_read_hint_view)
    TextView canNotReadHintView;

    private ObjectiveConfirmParameter confirmParameter;

    /**
     * Starts this screen with request code 1008 and no extras.
     */
    public static final void startConfirm(Activity act) {

        ActivityUtil.startActivity(act, ObjectiveScanConfirmAct.class
                , null
                , 1008
                , false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen();
        setContentView(R.layout.activity_scan_result_confirm);
        ButterKnife.bind(this);
        ObjectiveAnswerConfirmPresenter.getInstance().attachView(this);

        scanResultCommentView.setDrawShadow(true);
        scanResultCommentView.setPointColor(getResources().getColor(R.color.point_yellow));
        scanResultCommentView.setMagnifierColor(getResources().getColor(R.color.point_yellow));
    }

    /**
     * The presenter must already hold a parameter; its imgUrl starts the image load, and its
     * quizzes size drives the hint.
     */
    @Override
    public void onGlobalLayoutComplete(View lyLayout) {
        super.onGlobalLayoutComplete(lyLayout);

        confirmParameter = ObjectiveAnswerConfirmPresenter.getInstance().getParameter();
        ObjectiveAnswerConfirmPresenter.getInstance().loadImage(confirmParameter.imgUrl);

        replaceFragment(R.id.opt_board_view, new ObjectiveAnswerConfirmFragment());

        // The text is the count followed by the topic string, and the tag keeps the same count as
        // an Integer for clickNotRecognizeHelp.
        canNotReadHintView.setText(confirmParameter.quizzes.size() + getString(R.string.topic_str));
        canNotReadHintView.setTag(confirmParameter.quizzes.size());
    }

    @Override
    public void setPresenter(ObjectiveAnswerConfirmContract.Presenter presenter) {

    }

    /**
     * Shows the image-load error toast and leaves the screen 1000 ms later.
     */
    @Override
    public void confirmAnswers() {
        showToast(getString(R.string.load_img_error_str));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goBack();
            }
        }, 1000);
    }

    /**
     * Both steps go through the handler. The bitmap is set first, and the answer rectangles are
     * requested 500 ms later.
     */
    @Override
    public void showBitmap(final Bitmap loadedBitmap) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(scanResultCommentView != null)
                    scanResultCommentView.setSourceBitmap(loadedBitmap);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectiveAnswerConfirmPresenter.getInstance().buildAnswerRects();
            }
        }, 500);
    }

    @Override
    public void showMarkerRects(List<Rect> pointMarks) {

        // Null or empty lists leave the view unchanged.
        if(pointMarks == null || pointMarks.size() == 0) {
            return;
        }

        if(scanResultCommentView != null) {
            scanResultCommentView.setPointRects(pointMarks);
            scanResultCommentView.setMagnifierRectList(pointMarks);
        }
        // The magnifier starts at the index given by the parameter's findAnswerIndex.
        scanResultCommentView.setMagnifierIndex(confirmParameter.findAnswerIndex());
    }
    @OnClick(R.id.can_not_read_hint_view)
    void clickNotRecognizeHelp(View v) {
        // The tag is set in onGlobalLayoutComplete; before that it is null and the count falls
        // back to 0. The cast unboxes the stored Integer.
        Object notRecognizeCountObj = v.getTag();
        int notRecognizeCount = notRecognizeCountObj == null ? 0 : (int)notRecognizeCountObj;
        NotRecognizeHelpAct.start(this, notRecognizeCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the presenter singleton lets the next startConfirm begin with a fresh
        // presenter.
        ObjectiveAnswerConfirmPresenter.clearInstance();
    }
}
