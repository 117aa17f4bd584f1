/*
 * Shows the scan of a multiple-choice answer sheet and runs its review flow, with the
 * ObjectiveAnalysisPresenter from getInstance doing the work. Once the first layout pass
 * completes, the activity asks the presenter to prepare the image and parse the answer cells. The
 * presenter then calls back through the contract's view methods, and the activity answers each
 * call by swapping a fragment into opt_board_view and drawing marks on the scan view. The marks
 * come from the presenter's cells, rect lists and upload result. EventBus events from the
 * fragments move the magnifier, retry submission and show the final fragment.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.caltarix.opencv.Rect;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.KeyboardRelativeLayout;
import net.caltarix.senior.tablereader.contract.ObjectiveAnalysisContract;
import net.caltarix.senior.tablereader.event.ErrorAnswerChanged;
import net.caltarix.senior.tablereader.event.ErrorAnswerReviewComplete;
import net.caltarix.senior.tablereader.event.RetryReviewEvent;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.ErrorAnswer;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnalysisPresenter;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveCompleteFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveIncompleteFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewErrorAnswerFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewLoadAnimFragment;
import net.caltarix.senior.tablereader.ui.view.ScanResultView;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择题解答页
 */
public class ObjectiveScanResultAct extends BaseActivity implements ObjectiveAnalysisContract.View {

	/**
	 * Request code used when every cell fails recognition; onActivityResult matches it and shows
	 * the complete fragment whatever result code comes back.
	 */
	private static final int REQUEST_CODE_NOT_RECOGNIZE_HELP_RETRY_SUBMIT = 1009;

	@BindView(R.id.scan_result_comment_view)
	ScanResultView scanResultCommentView;

	@BindView(R.id.can_not_read_hint_view)
	TextView canNotReadHintView;

	@BindView(R.id.answer_sync_view)
	ImageView answerSyncView;

	/**
	 * Created in onGlobalLayoutComplete and detached and nulled in onDestroy; it stays null if
	 * layout never completed.
	 */
	protected KeyboardRelativeLayout.SoftKeyboardStateWatcher keyboardWatcher;

	/**
	 * The intent carries no extras, so everything shown here is read from the presenter instance,
	 * which must already hold the scan.
	 */
	public static final void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ObjectiveScanResultAct.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		setContentView(R.layout.activity_scan_result);
		ButterKnife.bind(this);
		pageName = "native_scan_result";
		// Attached before layout so the callbacks triggered from onGlobalLayoutComplete reach this
		// view.
		ObjectiveAnalysisPresenter.getInstance().attachView(this);
		scanResultCommentView.setDrawShadow(true);
		scanResultCommentView.setPointColor(getResources().getColor(R.color.point_yellow));
		scanResultCommentView.setMagnifierColor(Color.RED);
	}

	@Override
	public void onGlobalLayoutComplete(android.view.View rootView) {
		keyboardWatcher = new KeyboardRelativeLayout.SoftKeyboardStateWatcher(getContentChild());
		keyboardWatcher.addListener(new KeyboardRelativeLayout.SoftKeyboardStateListener() {
			@Override
			public void onKeyboardShown(int keyboardSize) {
			}

			@Override
			public void onKeyboardHidden() {
			}
		});
		// Image preparation and cell parsing start only after the whole view tree has been laid
		// out, and run in this order.
		ObjectiveAnalysisPresenter.getInstance().prepareRectImage();
		ObjectiveAnalysisPresenter.getInstance().parseAnswerCells();
	}

	@Override
	public void showBitmap(final Bitmap bitmap) {
		if (scanResultCommentView != null) {
			scanResultCommentView.setSourceBitmap(bitmap);
		}
	}

	@Override
	public void showCheckResult(CheckResult checkResult, ErrorAnswer errorAnswer) {
		final ObjectiveAnalysisPresenter presenter = ObjectiveAnalysisPresenter.getInstance();
		// The upload is queued on handler rather than called directly, so it runs after this
		// method has picked the fragment below.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (presenter != null) {
					presenter.uploadAnswerSheet();
				}
			}
		});

		// When the presenter reports wrong answers with rects, the review fragment is shown and
		// the rects are drawn both as lines and as the magnifier list; onErrorAnswerChanged later
		// moves the magnifier through that list.
		if (errorAnswer != null && errorAnswer.rects.size() > 0) {
			replaceFragment(R.id.opt_board_view, new ObjectiveReviewErrorAnswerFragment());
			if (scanResultCommentView != null && errorAnswer.rects != null) {
				scanResultCommentView.setLineRects(errorAnswer.rects);
				scanResultCommentView.setMagnifierRectList(errorAnswer.rects);
			}
		} else {
			// With no wrong answers, every cell matching a rect means nothing on the sheet could
			// be read. For example, 20 cells and 20 rects opens the help screen, while 20 cells
			// and 3 rects shows the collapsed complete fragment. The count passed comes from the
			// hint view's tag, or 0 when showLoading never set it.
			int cellCount = presenter.getCells().size();
			int recognizedCount = presenter.getRecognizedRects().size();
			if (cellCount == recognizedCount) {
				// 若无法正确识别的题目数量与题目数量相同，说答案纸中的所有题目均无法识别
				NotRecognizeHelpAct.startWithRequestCode(this, canNotReadHintView.getTag() != null ? (int) canNotReadHintView.getTag() : 0, REQUEST_CODE_NOT_RECOGNIZE_HELP_RETRY_SUBMIT);
			} else {
				showCompleteFragment(false);
			}
		}
	}

	@Override
	public void showLoading() {
		final ObjectiveAnalysisPresenter presenter = ObjectiveAnalysisPresenter.getInstance();
		List<Rect> recognizedRects = presenter.getRecognizedRects();

		// When rects exist, they are marked as points, the hint shows "N " plus the topic string,
		// and N is stored in the tag for later clicks. All of this happens only if the scan view
		// is bound.
		if (recognizedRects != null && recognizedRects.size() > 0) {
			if (scanResultCommentView != null) {
				scanResultCommentView.setPointRects(recognizedRects);
				String textStr = recognizedRects.size() + " " + getString(R.string.topic_str);
				canNotReadHintView.setText(textStr);
				canNotReadHintView.setTag(recognizedRects.size());
				canNotReadHintView.setVisibility(android.view.View.VISIBLE);
			}
		}

		// Blank cells hold back submission: they are animated and the incomplete fragment is shown
		// instead. With no blank cells, initHeadBar submits at once.
		List<Rect> blankRects = presenter.getBlankRects();
		if (blankRects != null && blankRects.size() > 0) {
			if (scanResultCommentView != null) {
				scanResultCommentView.startScanAnimation(blankRects);
			}
			replaceFragment(R.id.opt_board_view, new ObjectiveIncompleteFragment());
		} else {
			initHeadBar();
		}
	}

	@Override
	public void hideLoading() {
		// Clears every overlay from the scan before moving on to submission.
		scanResultCommentView.clearAll();
		initHeadBar();
	}

	/**
	 * Shows the loading-animation fragment, then queues submitAnswers with zero delay so it runs
	 * after the current message, once the fragment replacement has been issued. Reached from
	 * showLoading, hideLoading and a retry event with index 1.
	 */
	public void initHeadBar() {
		replaceFragment(R.id.opt_board_view, new ObjectiveReviewLoadAnimFragment());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectiveAnalysisPresenter.getInstance().submitAnswers();
			}
		}, 0L);
	}

	@Override
	public void showUploadResult(UploadAnswerResult uploadAnswerResult) {
		// The sync icon appears only when the upload history says it needs syncing. The click
		// handler reads the upload result from the presenter again at click time instead of using
		// this parameter.
		if (uploadAnswerResult != null && uploadAnswerResult.history != null && uploadAnswerResult.history.needSync) {
			answerSyncView.setVisibility(android.view.View.VISIBLE);
			uploadAnswerResult.getSyncedGroupCount();
			ViewHelper.setOnClickObserver(answerSyncView, new SimpleObserver<Object>() {
				@Override
				public void onNext(Object o) {
					final UploadAnswerResult uploadAnswerResult = ObjectiveAnalysisPresenter.getInstance().getUploadResult();
					final BaseActivity activity = ObjectiveScanResultAct.this;
					if (uploadAnswerResult != null && uploadAnswerResult.history != null) {
						// 5 * 60 * 1000 is 300000 ms. If the history was updated more than five
						// minutes ago, only an information dialog is shown. Otherwise the user may
						// cancel the sync: an update two minutes old (120000 ms) gets the cancel
						// option.
						if (System.currentTimeMillis() - uploadAnswerResult.history.getUpdatedTimeMillis() > 5 * 60 * 1000) {
							CustomDialog2.showSingleTextDialog(activity,
									activity.getString(R.string.hw_sync_str),
									activity.getString(R.string.hw_sync_hint_str),
									activity.getString(R.string.good),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
						} else {
							CustomDialog2.showTextDialog(activity,
									activity.getString(R.string.hw_sync_str),
									activity.getString(R.string.hw_sync_hint_str),
									activity.getString(R.string.hw_cancel_sync_str),
									activity.getString(R.string.close_str),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// A second confirmation; only its confirm button calls
											// deleteHistory, and its cancel button does nothing.
											CustomDialog2.showTextDialog(activity, activity.getString(R.string.hw_cancel_req_sync_str),
													activity.getString(R.string.hw_cancel_sync_hint2_str), activity.getString(R.string.sure_do_opt_str),
													activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															ObjectiveAnalysisPresenter.getInstance().deleteHistory();
														}
													}, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {

														}
													}, false);
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}, false);
						}
					}
				}
			});
		}
	}

	@OnClick(R.id.can_not_read_hint_view)
	void clickNotRecognizeHelp(View view) {
		// The tag holds the rect count stored in showLoading; without it the help screen gets 0.
		Object tag = canNotReadHintView.getTag();
		int recognizedRectsCount = tag == null ? 0 : (int) tag;
		NotRecognizeHelpAct.start(this, recognizedRectsCount);
	}

	@Override
	public void goBack() {
		// While wrong answers are being reviewed, back asks for confirmation: continue keeps the
		// screen and exit finishes it. Every other fragment falls through to the base handling.
		if (currentFragment != null && currentFragment instanceof ObjectiveReviewErrorAnswerFragment) {
			CustomDialog2.showTextDialog(this, getString(R.string.back_dialog_title),
					getString(R.string.back_dialog_message),
					getString(R.string.continue_review_error_str),
					getString(R.string.exit_str), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtil.finishActivity(ObjectiveScanResultAct.this);
						}
					});
		} else {
			super.goBack();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter comes from getInstance and is not owned by this activity, so its bitmap is
		// released explicitly here.
		ObjectiveAnalysisPresenter.getInstance().releaseBitmap();
		if (keyboardWatcher != null) {
			keyboardWatcher.detach();
			keyboardWatcher = null;
		}
	}

	@Override
	public void showFragment(BaseFragment fragment) {
		replaceFragment(R.id.opt_board_view, fragment);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onErrorAnswerReviewComplete(final ErrorAnswerReviewComplete event) {
		// Reaching the end of the wrong-answer review shows the complete fragment expanded.
		showCompleteFragment(true);
	}

	/**
	 * Expanded only after a review; the direct path and the help-screen return pass false.
	 */
	private void showCompleteFragment(boolean hasReview) {
		ObjectiveCompleteFragment fragment = new ObjectiveCompleteFragment();
		if (hasReview) {
			fragment.setExpanded(true);
		}
		replaceFragment(R.id.opt_board_view, fragment);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onErrorAnswerChanged(final ErrorAnswerChanged errorAnswerChanged) {
		// The index selects within the magnifier list set in showCheckResult.
		scanResultCommentView.setMagnifierIndex(errorAnswerChanged.answerIndex);
	}

	/**
	 * Ignored; the presenter is always reached through getInstance.
	 */
	@Override
	public void setPresenter(ObjectiveAnalysisContract.Presenter presenter) {

	}

	@Override
	public void showError() {
		// On error the sync icon is swapped and disabled.
		answerSyncView.setImageResource(R.mipmap.icon_nav_backout);
		answerSyncView.setEnabled(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRetryReviewEvent(final RetryReviewEvent retryReviewEvent) {
		// Index 1 restarts submission on this screen; the subjective screen reacts to index 2 of
		// the same event.
		if (1 == retryReviewEvent.retryIndex) {
			initHeadBar();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_NOT_RECOGNIZE_HELP_RETRY_SUBMIT == requestCode) {
			showCompleteFragment(false);
		}
	}

	@Override
	public BaseActivity getActivity() {
		// Lets the presenter reach this activity as a BaseActivity.
		return this;
	}
}
