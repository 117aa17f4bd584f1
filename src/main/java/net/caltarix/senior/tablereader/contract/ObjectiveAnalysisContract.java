/*
 * Declares, with no behaviour, how the objective analysis screen and its logic talk: setPresenter
 * and attachView give each side a reference to the other, and the presenter drives the view's
 * display, loading and error methods.
 */
package net.caltarix.senior.tablereader.contract;

import android.graphics.Bitmap;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.ErrorAnswer;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;

/**
 * View and Presenter pair for the objective analysis screen.
 */
public interface ObjectiveAnalysisContract {
    interface View {
        void setPresenter(Presenter presenter);

        void showBitmap(Bitmap bitmap);

        /**
         * Check and error details arrive together in a single call.
         */
        void showCheckResult(CheckResult checkResult, ErrorAnswer errorAnswer);

        void showFragment(BaseFragment fragment);

        void showUploadResult(UploadAnswerResult result);

        BaseActivity getActivity();

        void showLoading();

        void hideLoading();

        void showError();

    }

    interface Presenter {
        void attachView(View view);

        void prepareRectImage();

        void releaseBitmap();

        void deleteHistory();

        void refreshView();
    }
}
