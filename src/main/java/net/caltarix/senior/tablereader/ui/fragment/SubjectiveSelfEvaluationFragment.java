/*
 * Lets the user grade each subjective answer by hand. initViews builds the web page helper, wires
 * three evaluation buttons and takes the answer array, check result and progress counters from the
 * shared SubjectiveAnalysisPresenter; onLayoutReady then loads the detail web page. The page asks
 * for the current answer through event 21. Each button press writes a correct value into that
 * answer, bumps a counter, advances the index and calls the page with event 21 again. After the
 * last answer, the presenter's confirmResult is called instead of advancing.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.webengine.H5Json;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.SubjectiveEvaluationProgress;
import net.caltarix.senior.tablereader.presenter.SubjectiveAnalysisPresenter;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubjectiveSelfEvaluationFragment extends BaseSlidingFragment {
    @BindView(R.id.define_sliding_desc_layout)  public      CustomWebView       webView     ;
    @BindView(R.id.progress_bar)                public      ProgressBar         progressBar ;
    @BindView(R.id.head_info_icon_view)                     ImageView           headInfoIconView;
    @BindView(R.id.head_info_primary_title_view)            TextView            headInfoPrimaryTitleView;
    @BindView(R.id.head_info_secondary_title_view)          TextView            headInfoSecondaryTitleView;
    @BindView(R.id.evaluation_right)                        View                btnEvaluationRight;
    @BindView(R.id.evaluation_error)                        View                btnEvaluationError;
    @BindView(R.id.evaluation_not_sure)                     View                btnEvaluationNotSure;
    @BindView(R.id.header_info_board_layout)                View                headerInfoBoardLayout;
    @BindView(R.id.board_help_icon_view)                    ImageView           boardHelpIconView;

    /**
     * Created in initViews and used by onLayoutReady, onActivityResult and the purchase event, so
     * initViews must run before onLayoutReady.
     */
    private WebViewHelper webViewHelper;
    private SubjectiveAnalysisPresenter presenter;
    /**
     * The answers array inside the presenter's answer JSON; recordEvaluation edits these objects
     * in place.
     */
    private JsonArray answers;
    private int answerCount;
    private JsonObject currentAnswer;
    /**
     * Index of currentAnswer in answers; it only moves forward and stays on the last index once
     * the end is reached.
     */
    private volatile int answerIndex = 0;
    /**
     * Guards currentAnswer, answerIndex and the progress counters across recordEvaluation and
     * moveToNextAnswer.
     */
    private final Object lock = new Object();
    private CheckResult checkResult;
    /**
     * The presenter's progress object, which the completion page reads later to show these counts.
     */
    private SubjectiveEvaluationProgress evaluationProgress;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_subjective_self_evaluation, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        boardHelpIconView.setVisibility(View.VISIBLE);

        webViewHelper = new WebViewHelper(activity, webView);

        webViewHelper.setPageLoadListener(pageLoadListener);
        webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public String handleEvent(int eventCode, JsonObject data) {
                // event 21: the page asks for the detail of the current answer
                if (21 == eventCode) {
                    if (currentAnswer == null) {
                        return "";
                    }
                    // Copies the current answer into an H5Json and adds book fields from
                    // checkResult; subject is the first subject, or an empty string when the list
                    // is null or empty.
                    H5Json h5Json = new H5Json(currentAnswer);
                    h5Json.put("extBookId", checkResult.extBookId);
                    h5Json.put("subject", checkResult.subjects != null && checkResult.subjects.size() != 0 ? checkResult.subjects.get(0) : "");
                    h5Json.put("coverUrl", checkResult.coverUrl);
                    h5Json.put("name", checkResult.bookName);
                    h5Json.put("category", checkResult.category);
                    h5Json.put("catalogId", checkResult.catalogId);
                    return h5Json.toString();
                }
                return "";
            }

            @Override
            public BaseFragment getFragment() {
                return SubjectiveSelfEvaluationFragment.this;
            }

            @Override
            public void onUrlChanged(String url) {
                if (webView != null) {
                    // Pads the page top by 91dp in screen pixels divided by the web view's scale;
                    // at 2 px per dp and a scale of 2.0 that is 182 / 2 = 91.
                    CustomWebView.setContentTopPadding(webView, (int) (ScreenUtil.dpToPx(activity, 91f) / webView.getScale()));
                }
            }
        });

        // Right records 1, error 0 and not-sure 2, each followed by a move to the next answer; the
        // clicks go through ViewHelper.setThrottledOnClick with 500 ms.
        ViewHelper.setThrottledOnClick(btnEvaluationRight, 500L, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                recordEvaluation(1);
                moveToNextAnswer();
            }
        });

        ViewHelper.setThrottledOnClick(btnEvaluationError, 500L, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                recordEvaluation(0);
                moveToNextAnswer();
            }
        });

        ViewHelper.setThrottledOnClick(btnEvaluationNotSure, 500L, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                recordEvaluation(2);
                moveToNextAnswer();
            }
        });

        presenter = SubjectiveAnalysisPresenter.getInstance();
        checkResult = presenter.getCheckResult();
        // With an empty array, currentAnswer stays null and answerCount is 0, so recordEvaluation
        // and moveToNextAnswer both return without doing anything.
        answers = presenter.getAnswerJson().getAsJsonArray("answers");
        answerCount = answers.size();
        if (answerCount > 0) {
            currentAnswer = answers.get(answerIndex).getAsJsonObject();
        }
        evaluationProgress = presenter.getEvaluationProgress();
    }

    WebViewContract.PageLoadListener pageLoadListener = new WebViewContract.PageLoadListener() {
        @Override
        public void onLoadProgress(int progress) {
            if (progressBar == null) {
                return;
            }
            progressBar.setProgress(progress);
            // Hides the bar at 100 and shows it again when a later load reports less than 100.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Overwrites notRecognize with 0 and correct with the given value in the current answer, then
     * bumps the matching counter: 0 is wrong, 1 is right, 2 is unsure. Any other value is written
     * to the answer but counted nowhere.
     */
    private final void recordEvaluation(int evaluationResult) {
        synchronized (lock) {
            if (currentAnswer == null || currentAnswer.isJsonNull()) {
                return;
            }

            if (currentAnswer.has("notRecognize")) {
                currentAnswer.remove("notRecognize");
            }
            currentAnswer.addProperty("notRecognize", 0);

            if (currentAnswer.has("correct")) {
                currentAnswer.remove("correct");
            }
            currentAnswer.addProperty("correct", evaluationResult);
            if (evaluationResult == 0) {
                evaluationProgress.wrongTopics++;
            } else if (1 == evaluationResult) {
                evaluationProgress.rightTopics++;
            } else if (2 == evaluationResult) {
                evaluationProgress.unsureTopics++;
            }
        }
    }

    private void moveToNextAnswer() {
        synchronized (lock) {
            if (answerCount == 0) {
                return;
            }

            int nextIndex = answerIndex + 1;
            // With 3 answers, a press at index 1 moves to 2 and calls the page with event 21; at
            // index 2 the next index 3 is out of range, so confirmResult is called and the index
            // stays at 2.
            if (nextIndex >= answerCount) {
                if (presenter != null) {
                    presenter.confirmResult();
                }
                return;
            }
            answerIndex = nextIndex;
            currentAnswer = answers.get(answerIndex).getAsJsonObject();

            webViewHelper.callJs(21, "");
        }
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        ViewHelper.setupSlidingContent(contentView.findViewById(R.id.sliding_content_layout));
        headInfoIconView.setImageResource(R.mipmap.icon_subjective);
        if (checkResult != null) {
            barTitleView.setText(checkResult.getLastCatalogName());
            headInfoPrimaryTitleView.setText(checkResult.getLastCatalogName());
            // The total shown is progress.totalTopics once the run has started, otherwise the size
            // of the check result's answers list.
            headInfoSecondaryTitleView.setText(getString(R.string.total_subjective_answer_num_str, evaluationProgress.started ? evaluationProgress.totalTopics : checkResult.answers.size()));
        }
        webViewHelper.loadUrl(ApiConst.getSmartFactoryH5Url2(activity) + "/homework-condition/detail");
    }

    @Override
    public void onSlideOffset(int offset) {
        super.onSlideOffset(offset);
        // Moves the header up by the slide offset, so a slide of 40 px gives a translationY of
        // -40.
        headerInfoBoardLayout.setTranslationY(-offset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webViewHelper != null) {
            // Forwards each result to the web helper once initViews has created it.
            webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick
    public void toHelpPage() {
        WebViewActivity.startWithUrl(activity, ApiConst.getSmartFactoryH5Url2(activity) + "/helps/tag?name=" + "主观题识别");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductBuySucceedMessage(ProductBuySucceedMessage msg) {
        // Ignored until initViews has created the helper; after that the message is passed to the
        // helper on the main thread.
        if (webViewHelper == null) {
            return;
        }
        webViewHelper.onProductBought(activity, msg);
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }
}
