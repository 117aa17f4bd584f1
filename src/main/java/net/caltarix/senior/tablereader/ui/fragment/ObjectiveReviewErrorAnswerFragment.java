/*
 * Walks the user through each wrong objective answer shown in a web page inside a sliding panel.
 * initViews reads the error count and ErrorAnswer from the ObjectiveAnalysisPresenter singleton,
 * picks the first answer's JSON and registers a UI handler. onLayoutReady then loads the detail
 * page, whose data requests arrive as event 21. Each next-answer click advances currentIndex under
 * a lock, swaps answerJson and sends event 21 to the page; a click past the last answer posts
 * ErrorAnswerReviewComplete instead. The header moves with the slide offset, and purchase results
 * and activity results are forwarded to the web helper.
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

import com.google.gson.JsonObject;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.webengine.H5Json;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.tablereader.event.ErrorAnswerChanged;
import net.caltarix.senior.tablereader.event.ErrorAnswerReviewComplete;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.ErrorAnswer;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnalysisPresenter;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ObjectiveReviewErrorAnswerFragment extends BaseSlidingFragment {
	@BindView(R.id.define_sliding_desc_layout)
	public CustomWebView webView;

	@BindView(R.id.progress_bar)
	public ProgressBar progressBar;

	@BindView(R.id.head_info_icon_view)
	ImageView headInfoIconView;

	@BindView(R.id.head_info_primary_title_view)
	TextView headInfoPrimaryTitleView;

	@BindView(R.id.head_info_secondary_title_view)
	TextView headInfoSecondaryTitleView;

	@BindView(R.id.next_answer)
	TextView nextAnswerBtn;

	@BindView(R.id.header_info_board_layout)
	View headerInfoBoardLayout;

	private WebViewHelper webViewHelper;
	/**
	 * Holds the zero-based position among the wrong answers. It is volatile so that reads outside
	 * the lock, as in handleEvent, see the value last written by showNextAnswer.
	 */
	private volatile int currentIndex = 0;
	/**
	 * Holds the JSON of the current wrong answer. It stays null when there are no errors, and
	 * handleEvent then returns an empty string.
	 */
	private JsonObject answerJson;
	private final Object lock = new Object();

	private int wrongCount;
	private ErrorAnswer errorAnswer;

	/**
	 * Shows the progress bar while a page loads and hides it at 100. The null check covers
	 * callbacks that arrive after the views are unbound.
	 */
	WebViewContract.PageLoadListener pageLoadListener = new WebViewContract.PageLoadListener() {
		@Override
		public void onLoadProgress(int progress) {
			if(progressBar == null) {
				return;
			}

			progressBar.setProgress(progress);
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				// The bar is re-shown only if it is hidden, so a new load after a finished one
				// brings it back.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_review_webview, container, false);
		unbinder = ButterKnife.bind(this, contentView);
		return contentView;
	}

	@Override
	protected void initViews() {
		super.initViews();
		ViewHelper.bindClick(nextAnswerBtn, 300, new SimpleObserver<Object>() {
			@Override
			public void onNext(Object o) {
				showNextAnswer();
			}
		});

		// With zero errors, errorAnswer and answerJson stay null, so showNextAnswer does nothing
		// and event 21 returns an empty string.
		wrongCount = ObjectiveAnalysisPresenter.getInstance().getErrorCount();
		if(wrongCount > 0) {
			errorAnswer = ObjectiveAnalysisPresenter.getInstance().getErrorAnswer();
			// Both here and in showNextAnswer, currentIndex passes through errorAnswer.getIndex
			// before indexing answerArray, so the array position comes from that mapping.
			answerJson = errorAnswer.answerArray.get(errorAnswer.getIndex(currentIndex)).getAsJsonObject();
			// With a single wrong answer, the button reads done from the start. The posted
			// runnable sets the text after this call returns.
			if(1 == errorAnswer.answerBeans.size()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						nextAnswerBtn.setText(getString(R.string.done));
					}
				});
			}
		}

		webViewHelper = new WebViewHelper(activity, webView);
		webViewHelper.setPageLoadListener(pageLoadListener);
		webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
			@Override
			public String handleEvent(int type, JsonObject args) {
				// Event 21: the page asks for the data of the current wrong answer
				if (21 == type) {
					// Each data request first announces the current index on the event bus, before
					// the payload is built.
					EventBusHelper.post(new ErrorAnswerChanged(currentIndex));
					CheckResult checkResult = ObjectiveAnalysisPresenter.getInstance().getCheckResult();
					if (answerJson == null) {
						return "";
					}

					H5Json json = new H5Json(answerJson);
					json.put("extBookId", checkResult.extBookId);
					// Only the first subject is sent. An empty string is sent when the list is
					// null or empty.
					json.put("subject", checkResult.subjects == null || checkResult.subjects.size() == 0 ? "" : checkResult.subjects.get(0));
					json.put("coverUrl", checkResult.coverUrl);
					json.put("name", checkResult.bookName);
					json.put("category", checkResult.category);
					json.put("wrongCount", wrongCount);
					// The index is sent one-based, so with three wrong answers the page sees 1, 2
					// and 3.
					json.put("currentIndex", currentIndex + 1);
					json.put("catalogId", checkResult.catalogId);
					LogUtil.error("AAA", json.toString());
					return json.toString();
				}
				return "";
			}

			@Override
			public BaseFragment getFragment() {
				return ObjectiveReviewErrorAnswerFragment.this;
			}

			@Override
			public void onUrlChanged(String url) {
				if (webView != null) {
					// The top padding is 91 dp in pixels divided by the page scale. For example,
					// on a density-3 screen at scale 2.0, 273 px becomes 136 after the int cast.
					CustomWebView.setContentTopPadding(webView, (int) (ScreenUtil.dp2px(activity, 91) / webView.getScale()));
				}
			}
		});
	}

	private void showNextAnswer() {
		// The lock keeps two quick clicks from reading the same currentIndex, which would skip or
		// repeat an answer.
		synchronized (lock) {
			if(errorAnswer != null && errorAnswer.hasErrors()) {
				int nextIndex = currentIndex + 1;
				int size = errorAnswer.answerBeans.size();
				if(size == 0) {
					return;
				}
				// A click on the last answer ends the review instead of advancing. For example,
				// with size 3 and currentIndex 2, nextIndex is 3, so the completion event is
				// posted.
				if(nextIndex >= size) {
					EventBusHelper.post(new ErrorAnswerReviewComplete());
				} else {
					currentIndex = nextIndex;
					answerJson = errorAnswer.answerArray.get(errorAnswer.getIndex(currentIndex)).getAsJsonObject();
					// Reaching the final answer relabels the button to done, so the next click
					// takes the completion branch.
					if(currentIndex == (size - 1)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								nextAnswerBtn.setText(getString(R.string.done));
							}
						});
					}
					// Sends event 21 to the page with an empty payload. The answer data itself is
					// served when handleEvent receives type 21.
					webViewHelper.callJs(21, "");
				}
			}
		}
	}

	@Override
	public void onLayoutReady() {
		super.onLayoutReady();

		ViewHelper.consumeTouch(contentView.findViewById(R.id.sliding_content_layout));
		headInfoIconView.setImageResource(R.mipmap.icon_wrong_pen);
		// The header uses wrongCount as set in initViews, which needs to have run before this.
		headInfoPrimaryTitleView.setText(getString(R.string.total_error_objective_num_str, wrongCount));
		headInfoSecondaryTitleView.setText(getString(R.string.error_review_hint_str));
		barTitleView.setText(getString(R.string.error_review_str));


		// Loading uses the webViewHelper created in initViews, which needs to exist before this
		// line runs.
		webViewHelper.loadUrl(ApiConst.getSmartFactoryH5Url2(activity) + "/homework-condition/detail");
	}

	@Override
	public void onSlideOffset(int distance) {
		super.onSlideOffset(distance);
		// Moves the header up by the same distance the panel slides.
		headerInfoBoardLayout.setTranslationY(-distance);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != webViewHelper) {
			// Activity results reach the web helper only after initViews has created it; earlier
			// results are dropped.
			webViewHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs on the main thread. Purchase messages that arrive before the helper exists are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProductBuySucceedMessage(ProductBuySucceedMessage message) {
		if (null == webViewHelper) {
			return;
		}

		webViewHelper.onProductBought(activity, message);
	}

	@Override
	protected boolean needsStatusBarPadding() {
		return false;
	}
}
