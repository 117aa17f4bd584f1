/*
 * Interfaces only, for the subjective analysis screen: the view gets its presenter through
 * setPresenter and the presenter gets the view through bindView, then saves, checks, submits and
 * uploads answers.
 */
package net.caltarix.senior.tablereader.contract;

import android.graphics.Bitmap;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;

public interface SubjectiveAnalysisContract {
    /**
     * Unlike the objective contract, this view has only showLoading, with no hide or error
     * methods.
     */
    interface View {

        void showLoading();

        void showBitmap(Bitmap bitmap);

        void showCheckResult(CheckResult checkResult, boolean keepSilent);

        void showFragment(BaseFragment fragment);

        void showUploadResult(UploadAnswerResult result);

        BaseActivity getActivity();

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void bindView(View view);

        void saveAnswerImage();

        void requestCheck();

        void submitAnswers();

        void uploadAnswer(boolean finishAfterUpload);

        void confirmResult();

        void releaseResources();
    }
}
