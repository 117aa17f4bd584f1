/*
 * Shows the summary after an objective check, extending the sliding base so the header bar and
 * arrow animation come from there. initViews reads the check result and counts from the
 * ObjectiveAnalysisPresenter singleton, sets the header and result card texts, and hides rows
 * whose count is zero. onLayoutReady aligns the hint arrow under the not-recognised count. The
 * click handlers open the home screen, the report detail or the wrong-answer book.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.caltarix.senior.R;
import net.caltarix.senior.homework.biz.CheckHistoryBiz;
import net.caltarix.senior.homework.ui.activity.WrongBookSubjectListActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnalysisPresenter;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;

public class ObjectiveCompleteFragment extends BaseSlidingFragment {

    @BindView(R.id.anser_result_card_hint)
    TextView anserResultCardHint;
    @BindView(R.id.anser_result_card_not_recognize)
    TextView anserResultCardNotRecognize;
    @BindView(R.id.anser_result_card_error)
    TextView anserResultCardError;
    @BindView(R.id.anser_result_card_count_info)
    TextView anserResultCardCountInfo;
    @BindView(R.id.head_info_icon_view)
    ImageView headInfoIconView;
    @BindView(R.id.head_info_primary_title_view)
    TextView headInfoPrimaryTitleView;
    @BindView(R.id.head_info_secondary_title_view)
    TextView headInfoSecondaryTitleView;
    @BindView(R.id.anser_result_card_title)
    TextView anserResultCardTitle;
    @BindView(R.id.anser_result_card_right)
    TextView anserResultCardRight;
    @BindView(R.id.hint_arrow_view)
    View hintArrowView;

    @BindString(R.string.topic_str)
    String topicStr;

    protected CheckResult checkResult;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_review_complete, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        return contentView;
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    protected void initViews() {
        // super.initViews must run first, because it looks up barTitleView, which both branches
        // below set.
        super.initViews();
        ViewHelper.fitStatusBar(contentView.findViewById(R.id.sliding_content_layout));
        ObjectiveAnalysisPresenter presenter = ObjectiveAnalysisPresenter.getInstance();
        checkResult = presenter.getCheckResult();

        // With no check result the title and total stay as laid out, and rightCount below becomes
        // 0.
        if (checkResult != null) {
            anserResultCardTitle.setText(checkResult.getLastCatalogName());
            anserResultCardCountInfo.setText(getString(R.string.total_objective_num_str, checkResult.questionCount));
        }

        int errorCount = presenter.getErrorCount();
        // The not-recognised count is the size of the presenter's getRecognizedRects list.
        int notRecognizeCount = presenter.getRecognizedRects().size();

        if (errorCount > 0) {
            headInfoIconView.setImageResource(R.mipmap.icon_review_down);
            headInfoPrimaryTitleView.setText(getString(R.string.error_review_complete));
            headInfoSecondaryTitleView.setText(getString(R.string.current_error_answer_save_hint_str));
            barTitleView.setText(getString(R.string.error_review_complete));
            // The count is followed by the topic string, e.g. 3 errors shows "3" plus topicStr.
            anserResultCardError.setText(errorCount + topicStr);
        } else {
            anserResultCardError.setVisibility(View.GONE);
            headInfoIconView.setImageResource(R.mipmap.icon_correct_applaud);
            headInfoPrimaryTitleView.setText(getString(R.string.all_right_str));
            headInfoSecondaryTitleView.setText(getString(R.string.all_right_hint_str));
            barTitleView.setText(getString(R.string.all_right_str));
        }

        // Right answers are whatever is neither wrong nor unrecognised, e.g. 20 questions with 3
        // errors and 2 unrecognised gives 15; a zero result hides the row.
        int rightCount = checkResult == null ? 0 : checkResult.questionCount - errorCount - notRecognizeCount;
        if (rightCount == 0) {
            anserResultCardRight.setVisibility(View.GONE);
        } else {
            anserResultCardRight.setText(rightCount + topicStr);
        }
        // With nothing unrecognised, the count, its hint and the hint arrow are all hidden;
        // otherwise all three are shown.
        if (notRecognizeCount == 0) {
            anserResultCardNotRecognize.setVisibility(View.GONE);
            anserResultCardHint.setVisibility(View.GONE);
            hintArrowView.setVisibility(View.GONE);
        } else {
            hintArrowView.setVisibility(View.VISIBLE);
            anserResultCardHint.setVisibility(View.VISIBLE);
            anserResultCardHint.setText("你可以在报告详情中修改“无法识别” 的结果");
            anserResultCardNotRecognize.setText(notRecognizeCount + topicStr);
        }

        // Runs after the error or all-right branch so its texts replace theirs when every cell is
        // unrecognised; it also matches when both counts are 0.
        if (presenter.getCells().size() == notRecognizeCount) {
            headInfoPrimaryTitleView.setText(activity.getString(R.string.all_not_recognize_str));
            headInfoSecondaryTitleView.setText(activity.getString(R.string.all_not_recognize_hint_str));
            headInfoIconView.setImageResource(R.mipmap.icon_recognize);
        }
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

        // The arrow is moved only while visible; getLeft of the count label is known only after
        // layout, hence here rather than initViews.
        if (hintArrowView.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams hintArrowLayoutParams = (LinearLayout.LayoutParams) hintArrowView.getLayoutParams();
            // The cast requires the arrow's parent to be a LinearLayout; the arrow sits 5 dp right
            // of the label's left edge.
            hintArrowLayoutParams.leftMargin = anserResultCardNotRecognize.getLeft() + ScreenUtil.dip2px(activity, 5);
            hintArrowView.setLayoutParams(hintArrowLayoutParams);
        }
    }

    @OnClick(R.id.back_to_home)
    public void onBackToHomeClick(View backToHomeView) {
        MainActivity.start(activity);
    }

    @OnClick(R.id.result_info_card_view)
    public void toHomeworkReportDetailPage(View resultInfoCardView) {
        UploadAnswerResult uploadResult = ObjectiveAnalysisPresenter.getInstance().getUploadResult();
        // The report opens only when the upload result and its history are both present; otherwise
        // a toast is shown instead.
        if (null != uploadResult && null != uploadResult.history) {
            CheckHistoryBiz.openHomeworkCondition(activity, uploadResult.history.historyId, "objective");
        } else {
            activity.showToast("");
        }
    }

    @OnClick(R.id.open_wrong_book_layout)
    public void onOpenWrongBookLayoutClick() {
        // Returns without navigating when there is no result or no subject; otherwise the first
        // subject opens the wrong-answer book and this activity closes.
        if (checkResult == null || checkResult.subjects == null || checkResult.subjects.size() == 0)
            return;
        WrongBookSubjectListActivity.start(activity, checkResult.subjects.get(0));
        activity.finish();
    }
}
