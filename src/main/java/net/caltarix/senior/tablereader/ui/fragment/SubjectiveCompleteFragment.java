/*
 * Shows the summary page after a subjective self-evaluation run, with every value taken from the
 * shared SubjectiveAnalysisPresenter instance. onLayoutReady reads the presenter's check result,
 * evaluation progress and upload result once, then fills the header and the result card. It hides
 * each wrong, right or unsure count that is zero. The upload result may arrive later, so
 * onSubjectiveAnswerUploaded repeats the sync and continue-scan steps from the event. The click
 * handlers leave this page for home, a new subjective scan, the homework report or the
 * wrong-question book.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.caltarix.senior.R;
import net.caltarix.senior.homework.biz.CheckHistoryBiz;
import net.caltarix.senior.homework.ui.activity.WrongBookSubjectListActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.tablereader.event.SubjectiveAnswerUploaded;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.SubjectiveEvaluationProgress;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.presenter.SubjectiveAnalysisPresenter;
import net.caltarix.senior.util.ViewHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubjectiveCompleteFragment extends BaseSlidingFragment {
    /**
     * Suffix appended to each non-zero count in the result card, so a right count of 3 shows as 3
     * followed by this text.
     */
    @BindString(R.string.topic_str)                   String topicStr;

    @BindView(R.id.head_info_icon_view)               ImageView       headInfoIconView          ;
    @BindView(R.id.head_info_primary_title_view)      TextView        headInfoPrimaryTitleView  ;
    @BindView(R.id.head_info_secondary_title_view)    TextView        headInfoSecondaryTitleView;
    @BindView(R.id.anser_result_card_title)           TextView        anserResultCardTitle      ;
    @BindView(R.id.anser_result_card_count_info)      TextView        anserResultCardCountInfo  ;
    @BindView(R.id.anser_result_card_error)           TextView        anserResultCardError      ;
    @BindView(R.id.anser_result_card_right)           TextView        anserResultCardRight      ;
    @BindView(R.id.anser_result_card_not_recognize)   TextView        anserResultCardNotRecognize;
    @BindView(R.id.sync_info_card_view)               View            syncInfoCardView          ;
    @BindView(R.id.sync_info_view)                    TextView        syncInfoView              ;
    @BindView(R.id.continue_scan_hint_view)           TextView        continueScanHintView      ;
    @BindView(R.id.continue_scan_card_view)           View            continueScanCardView      ;

    /**
     * Cached from the presenter in onLayoutReady and read again by onOpenWrongBookLayoutClick;
     * null before that or when the presenter holds no result.
     */
    protected CheckResult checkResult;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_self_evaluation_complete, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        ViewHelper.setupSlidingContent(contentView.findViewById(R.id.sliding_content_layout));
        // This is the same singleton the self-evaluation page writes its right, wrong and unsure
        // counts into, so the counts shown here come from that run.
        SubjectiveAnalysisPresenter presenter = SubjectiveAnalysisPresenter.getInstance();
        headInfoIconView.setImageResource(R.mipmap.icon_correct_applaud);
        headInfoPrimaryTitleView.setText(getString(R.string.very_good_str));
        headInfoSecondaryTitleView.setText(getString(R.string.subjective_complete_hint_str));
        checkResult = presenter.getCheckResult();
        if (checkResult != null) {
            barTitleView.setText(checkResult.getLastCatalogName());
            anserResultCardTitle.setText(checkResult.getLastCatalogName());
        }
        SubjectiveEvaluationProgress progress = presenter.getEvaluationProgress();
        if(progress != null) {
            // Once progress has started, the total comes from progress.totalTopics; otherwise it
            // is the number of answers in the check result, so 5 answers and no started run format
            // the string with 5.
            anserResultCardCountInfo.setText(getString(R.string.total_subjective_num_str, progress.started ? progress.totalTopics : checkResult.answers.size()));
            // Each category label is hidden rather than showing a zero count, so 0 unsure leaves
            // only the right and wrong labels.
            if (progress.unsureTopics == 0) {
                anserResultCardNotRecognize.setVisibility(View.GONE);
            } else {
                anserResultCardNotRecognize.setText(progress.unsureTopics + topicStr);
            }
            if (progress.rightTopics == 0) {
                anserResultCardRight.setVisibility(View.GONE);
            } else {
                anserResultCardRight.setText(progress.rightTopics + topicStr);
            }
            if (progress.wrongTopics == 0) {
                anserResultCardError.setVisibility(View.GONE);
            } else {
                anserResultCardError.setText(progress.wrongTopics + topicStr);
            }
        }

        // Null while the upload is still pending; the same display then runs from
        // onSubjectiveAnswerUploaded.
        UploadAnswerResult uploadResult = presenter.getUploadResult();
        if (uploadResult != null) {
            showSyncInfo(uploadResult.getFirstGroupName(), uploadResult.getSyncedGroupCount());
            // Without a history, (0, 0) is passed, which leaves the continue-scan card hidden
            // because showContinueScanHint needs a second argument of at least 1.
            if (uploadResult.history == null) {
                showContinueScanHint(0, 0);
            } else {
                showContinueScanHint(uploadResult.history.getPageCount(), uploadResult.history.countPagesWithoutImage());
            }
        }
    }

    @OnClick
    public void onBackToHomeClick(View view) {
        MainActivity.start(activity);
    }

    @OnClick
    public void onContinueScanBtnViewClick(View view) {
        // Starts a new subjective scan, then finishes the host activity so this page closes.
        MainScanActivity.startSubjectiveScan();
        activity.finish();
    }

    @OnClick
    public void toHomeworkReportDetailPage(View view) {
        // Reads the presenter on each click instead of a field, so a result that arrived later
        // through the upload event is also seen.
        UploadAnswerResult uploadResult = SubjectiveAnalysisPresenter.getInstance().getUploadResult();
        // Opens the report for the uploaded history id with the type subjective; without a history
        // only a toast is shown.
        if(uploadResult != null && uploadResult.history != null) {
            CheckHistoryBiz.openHomeworkCondition(activity, uploadResult.history.historyId, "subjective");
            return;
        }
        activity.showToast("");
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the views below can be changed
     * directly; an event without a result changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubjectiveAnswerUploaded(SubjectiveAnswerUploaded subjectiveAnswerUploaded) {
        if(subjectiveAnswerUploaded.result != null) {
            showSyncInfo(subjectiveAnswerUploaded.result.getFirstGroupName(), subjectiveAnswerUploaded.result.getSyncedGroupCount());
            if (subjectiveAnswerUploaded.result.history == null) {
                showContinueScanHint(0, 0);
            } else {
                showContinueScanHint(subjectiveAnswerUploaded.result.history.getPageCount(), subjectiveAnswerUploaded.result.history.countPagesWithoutImage());
            }
        }
    }

    /**
     * With zero synced groups it returns early and the sync card keeps its layout visibility;
     * otherwise the card is shown and the text is formatted with the first group name and the
     * count.
     */
    private void showSyncInfo(String firstGroupName, int syncedGroupCount) {
        if (syncedGroupCount == 0) {
            return;
        }
        syncInfoCardView.setVisibility(View.VISIBLE);
        syncInfoView.setText(getString(R.string.sync_success_info_hint_str, firstGroupName, syncedGroupCount));
    }

    /**
     * The card appears only when groupNum is 1 or more, while the text uses sheetNum: a history
     * with 4 pages and 2 pages without an image shows the card with 4, while 4 pages and 0 such
     * pages keeps it hidden.
     */
    private void showContinueScanHint(int sheetNum, int groupNum) {
        if (groupNum < 1) {
            return;
        }
        continueScanCardView.setVisibility(View.VISIBLE);
        continueScanHintView.setText(getString(R.string.continue_scan_hint_str, sheetNum));
    }

    @OnClick
    public void onOpenWrongBookLayoutClick() {
        // 跳转到错题本查看
        if (checkResult == null || checkResult.subjects == null || checkResult.subjects.size() == 0) {
            return;
        }
        // Uses only the first subject of the check result and returns silently when there is no
        // result or no subject; the host activity is finished after starting the wrong-book list.
        WrongBookSubjectListActivity.start(activity, checkResult.subjects.get(0));
        activity.finish();
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }
}
