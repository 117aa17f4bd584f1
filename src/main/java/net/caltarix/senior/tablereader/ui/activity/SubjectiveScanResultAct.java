/*
 * Shows the scan of a subjective answer sheet, driven by the SubjectiveAnalysisPresenter instance
 * kept in a field. Once the first layout pass completes, it shows a loading animation, saves the
 * answer image and queues a check request. The presenter answers through the view methods, and the
 * activity swaps fragments in opt_board_view: a self-evaluation fragment, then a complete
 * fragment. A retry event with index 2 runs the check again. Back during self-evaluation asks
 * whether to save or discard.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.picturepreview.activity.PicturePreviewActivity;
import net.caltarix.senior.tablereader.contract.SubjectiveAnalysisContract;
import net.caltarix.senior.tablereader.event.RetryReviewEvent;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.presenter.SubjectiveAnalysisPresenter;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveCompleteFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveReviewLoadAnimFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveSelfEvaluationFragment;
import net.caltarix.senior.tablereader.ui.view.ScanResultView;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubjectiveScanResultAct extends BaseActivity implements SubjectiveAnalysisContract.View {

	@BindView(R.id.scan_result_comment_view)
	ScanResultView scanResultCommentView;

	@BindView(R.id.answer_sync_view)
	ImageView answerSyncView;

	/**
	 * Set in onCreate from getInstance; later uses still check it for null.
	 */
	private SubjectiveAnalysisPresenter presenter;

	public static final void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SubjectiveScanResultAct.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		setContentView(R.layout.activity_subjective_scan_result);
		ButterKnife.bind(this);
		pageName = "native_scan_result";
		presenter = SubjectiveAnalysisPresenter.getInstance();
		// Bound before layout so callbacks started in onGlobalLayoutComplete reach this view.
		presenter.bindView(this);
		scanResultCommentView.setDrawShadow(true);
	}

	@Override
	public void onGlobalLayoutComplete(android.view.View rootView) {
		super.onGlobalLayoutComplete(rootView);
		replaceFragment(R.id.opt_board_view, new SubjectiveReviewLoadAnimFragment());
		// The image is saved synchronously, and the check is queued with zero delay so it runs
		// after this method returns.
		presenter.saveAnswerImage();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				presenter.requestCheck();
			}
		}, 0L);
	}

	@Override
	public void showBitmap(final Bitmap bitmap) {
		if (scanResultCommentView != null) {
			scanResultCommentView.setSourceBitmap(bitmap);
		}
	}

	@Override
	public void showLoading() {
		// This view's "loading" callback moves the user into self-evaluation, and goBack keys its
		// save-or-discard prompt off that fragment.
		replaceFragment(R.id.opt_board_view, new SubjectiveSelfEvaluationFragment());
	}

	@Override
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	public void showFragment(BaseFragment fragment) {
		replaceFragment(R.id.opt_board_view, fragment);
	}

	@Override
	public void showUploadResult(UploadAnswerResult uploadAnswerResult) {
		// Shown only when at least one group was synced. The click rereads the upload result from
		// the presenter and shows an information dialog only.
		if (uploadAnswerResult != null && uploadAnswerResult.getSyncedGroupCount() > 0) {
			answerSyncView.setVisibility(android.view.View.VISIBLE);
			uploadAnswerResult.getSyncedGroupCount();
			uploadAnswerResult.getFirstGroupName();
			ViewHelper.setOnClickObserver(answerSyncView, new SimpleObserver<Object>() {
				@Override
				public void onNext(Object o) {
					SubjectiveAnalysisPresenter analysisPresenter = SubjectiveAnalysisPresenter.getInstance();
					final UploadAnswerResult uploadAnswerResult = analysisPresenter.getUploadResult();
					BaseActivity activity = SubjectiveScanResultAct.this;
					if (uploadAnswerResult != null && uploadAnswerResult.history != null) {
						CustomDialog2.showSingleTextDialog(activity,
								activity.getString(R.string.hw_sync_str),
								activity.getString(R.string.hw_sync_hint_str),
								activity.getString(R.string.good),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.releaseResources();
		}
	}

	@OnClick(R.id.show_big_image)
	public void onShowBigImageClick(android.view.View view) {
		ArrayList<String> pictureList = new ArrayList<>();
		pictureList.add("file://" + presenter.getImagePath());
		PicturePreviewActivity.start(this, pictureList, 0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRetryReviewEvent(final RetryReviewEvent retryReviewEvent) {
		// Index 2 is this screen's retry; the objective screen handles index 1.
		if (2 == retryReviewEvent.retryIndex) {
			if (presenter != null) {
				presenter.requestCheck();
			}
		}
	}

	@Override
	public void showCheckResult(CheckResult checkResult, boolean isForce) {
		SubjectiveCompleteFragment fragment = new SubjectiveCompleteFragment();
		// A forced result shows the complete fragment expanded.
		if (isForce) {
			fragment.setExpanded(true);
		}
		replaceFragment(R.id.opt_board_view, fragment);
	}

	@Override
	public void goBack() {
		// Save uploads the answer with true and Not save finishes the activity. The dialog is
		// closeable and cancels on an outside touch, and the positive button is restyled after
		// create.
		if (currentFragment != null && currentFragment instanceof SubjectiveSelfEvaluationFragment) {
			CustomDialog2.Builder builder = new CustomDialog2.Builder(SubjectiveScanResultAct.this);
			builder.setTitle(getString(R.string.quit_self_evaluation_title));
			builder.setMessage(getString(R.string.quit_self_evaluation_message));
			builder.setPositiveButton(getString(R.string.save_str), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (presenter != null) {
						presenter.uploadAnswer(true);
					}
				}
			});
			builder.setNegativeButton(getString(R.string.not_save_str), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.finishActivity(SubjectiveScanResultAct.this);
				}
			});

			builder.setCloseable();

			final CustomDialog2 customDialog = builder.create();
			TextView positiveBtn = builder.getPositiveButton();
			positiveBtn.setBackgroundResource(R.drawable.btn_selector_oval_blue);
			customDialog.setCanceledOnTouchOutside(true);
			customDialog.show();
		} else {
			super.goBack();
		}
	}

	@Override
	public void setPresenter(SubjectiveAnalysisContract.Presenter presenter) {

	}
}
