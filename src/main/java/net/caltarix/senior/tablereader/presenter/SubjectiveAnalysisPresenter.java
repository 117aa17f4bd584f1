/*
 * Holds one shared presenter for a single subjective-answer scan. It turns the cropped table image
 * into a preview bitmap and a JPEG file, asks the server whether evaluation already ran for the
 * scanned marker values, submits them for evaluation if it has not, and finally uploads the answer
 * JSON together with the image URL. Calls share state through fields: answerTable feeds
 * requestCheck and submitAnswers, imagePath feeds uploadAnswer, and answerJson/checkResult are
 * filled by a check or submit response before confirmResult or uploadAnswer use them. The expected
 * order is setAnswerTable, bindView, saveAnswerImage, requestCheck, then confirmResult, with
 * releaseResources at the end.
 */
package net.caltarix.senior.tablereader.presenter;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.caltarix.opencv.CvUtils;
import net.caltarix.opencv.Mat;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.tablereader.biz.AnswerProcessBiz;
import net.caltarix.senior.tablereader.contract.SubjectiveAnalysisContract;
import net.caltarix.senior.tablereader.event.SubjectiveAnswerUploaded;
import net.caltarix.senior.tablereader.event.SubjectiveAnswerUploadedToast;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.SubjectiveEvaluationProgress;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewAbnormalFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewNetAbnormalFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveReviewAbnormalFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveReviewNotFoundFragment;
import net.caltarix.senior.thirdparty.aliyun.AliYunOSSHelper;
import net.caltarix.senior.thirdparty.aliyun.FileUploadCallback;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.image.PictureUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.tablereader.ImageReader;

public class SubjectiveAnalysisPresenter implements SubjectiveAnalysisContract.Presenter {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed presenter.
     */
    private static volatile SubjectiveAnalysisPresenter instance = null;

    /**
     * Double-checked locking creates the presenter lazily. setAnswerTable and releaseResources set
     * instance to null, so the next call returns a fresh presenter with every field empty.
     */
    public static SubjectiveAnalysisPresenter getInstance() {
        if(instance == null) {
            synchronized (SubjectiveAnalysisPresenter.class) {
                if(instance == null) {
                    instance = new SubjectiveAnalysisPresenter();
                }
            }
        }
        return instance;
    }

    private SubjectiveAnalysisContract.View view;
    /**
     * Supplies rectImage for saveAnswerImage and markerValues for requestCheck and submitAnswers.
     */
    private ImageReader.AnswerTable answerTable;
    private Bitmap previewBitmap;

    /**
     * Remote URL of the uploaded image; while it is empty, uploadAnswer first uploads imagePath
     * and then re-enters itself.
     */
    private String imageUrl;
    private String imagePath;

    /**
     * Set from the check response's data and again from each upload callback.
     */
    private UploadAnswerResult uploadResult;
    private SubjectiveEvaluationProgress evaluationProgress;

    private CheckResult checkResult;
    /**
     * Request body for uploadAnswer; it comes from the check response's answerData or from
     * parseCheckResult, and gets an imgUrl property added before sending.
     */
    private JsonObject answerJson;

    /**
     * Taken in bindView; requestCheck and uploadAnswer return without doing anything while it is
     * null.
     */
    private Application application;

    private SubjectiveAnalysisPresenter() {

    }

    /**
     * Dropping the singleton first means the table lands on a presenter with no view, image or
     * results, so bindView must be called again afterwards.
     */
    public static final void setAnswerTable(ImageReader.AnswerTable answerTable) {

        instance = null;

        getInstance().answerTable = answerTable;

    }

    /**
     * The view must already return an activity here, because the application is read from it at
     * once.
     */
    @Override
    public void bindView(SubjectiveAnalysisContract.View view) {

        this.view = view;
        this.view.setPresenter(this);

        application = this.view.getActivity().getApplication();
    }

    /**
     * Copies the Mat into an ARGB_8888 bitmap of the same width and height, and writes it as a
     * JPEG named from the current time, e.g. subjective_<millis>.jpg in the photo directory.
     */
    @Override
    public void saveAnswerImage() {

        if(answerTable != null && answerTable.rectImage != null) {

            Mat mat = answerTable.rectImage;

            previewBitmap = Bitmap.createBitmap(
                    mat.width(),
                    mat.height(),
                    Bitmap.Config.ARGB_8888);
            CvUtils.matToBitmap(mat, previewBitmap);

            imagePath = PictureUtil.getPhotoDir()
                    + "/subjective_" + System.currentTimeMillis() + ".jpg";
            CvUtils.saveToJpg(mat, imagePath);
            // Released only after both the bitmap copy and the JPEG write, since both read its
            // pixels.
            mat.release();
        }

        // Also shows a bitmap made by an earlier call when the current table has no image.
        if(view != null && previewBitmap != null) {
            view.showBitmap(previewBitmap);
        }
    }

    /**
     * Sends the marker values, joined into one string, to selfCheck; the reply arrives as a JSON
     * string in handleCheckResponse.
     */
    @Override
    public void requestCheck() {

        if(application == null || answerTable.markerValues == null) {
            return ;
        }

        AnswerProcessBiz.getInstance().selfCheck(application
                , StringUtil.join(answerTable.markerValues)
                , new SimpleObserver() {
                    @Override
                    public void onNext(Object json) {
                        handleCheckResponse((String)json);
                    }
                });
    }

    /**
     * An empty or unparsable reply shows the network-error fragment, and a failed reply or missing
     * data shows the general error fragment. Otherwise the same data element is read both as
     * evaluation progress and as an upload result. If evaluation has not started, the answers are
     * submitted. If it has, the stored answer data becomes checkResult and answerJson, and the
     * view shows the result when finished, or loading when not.
     */
    public void handleCheckResponse(String json) {

        HttpRequester.HttpOptMessage msg = HttpRequester.parseMessage(json);

        if(TextUtils.isEmpty(json) || msg == null) {

            if(view != null)
                view.showFragment(new ObjectiveReviewNetAbnormalFragment());

            return;

        } else if(!msg.isSuccess() || msg.data == null || msg.data.isJsonNull()) {

            if(view != null)
                view.showFragment(new ObjectiveReviewAbnormalFragment());

            return;
        }

        SubjectiveEvaluationProgress progress = GsonHelper.fromJsonElement(
                SubjectiveEvaluationProgress.class, msg.data);

        this.uploadResult = GsonHelper.fromJsonElement(
                UploadAnswerResult.class, msg.data);

        if(progress != null) {

            this.evaluationProgress = progress;

            if(!progress.started) {

                submitAnswers();

            } else {

                this.checkResult = GsonHelper.fromJsonElement(
                        CheckResult.class, progress.answerData);

                // answerData must be a JSON object here; answerJson shares that object, so later
                // imgUrl edits change it too.
                answerJson = progress.answerData.getAsJsonObject();

                if(progress.finished) {

                    if(view != null)
                        view.showCheckResult(checkResult, false);

                } else {

                    if(view != null)
                        view.showLoading();
                }
            }

            // The upload summary is shown only when at least one group was already synced.
            if(uploadResult != null && uploadResult.getSyncedGroupCount() > 0 && view != null) {
                view.showUploadResult(uploadResult);
            }
        }
    }

    /**
     * Unlike requestCheck, this needs a bound activity, which is passed to evaluateCodes in place
     * of the application.
     */
    @Override
    public void submitAnswers() {

        BaseActivity act = view != null ? view.getActivity() : null;

        if(act == null || answerTable.markerValues == null) {
            return ;
        }

        AnswerProcessBiz.getInstance().evaluateCodes(act
                , StringUtil.join(answerTable.markerValues)
                , new SimpleObserver() {
                    @Override
                    public void onNext(Object json) {
                        handleSubmitResponse((String)json);
                    }
                });
    }

    /**
     * Failure codes 901 and 1600 show the not-found fragment, and any other failure shows the
     * general error fragment. On success the data is parsed into checkResult and answerJson, and a
     * result with no answers shows the subjective error fragment. Otherwise only the loading state
     * is shown here.
     */
    private void handleSubmitResponse(String json) {

        HttpRequester.HttpOptMessage msg = HttpRequester.parseMessage(json);

        if(TextUtils.isEmpty(json) || msg == null) {

            if(view != null)
                view.showFragment(new ObjectiveReviewNetAbnormalFragment());

            return ;

        } else if(!msg.isSuccess()) {

            if(901 == msg.code || 1600 == msg.code) {

                if(view != null)
                    view.showFragment(new SubjectiveReviewNotFoundFragment());

            } else {

                if(view != null)
                    view.showFragment(new ObjectiveReviewAbnormalFragment());
            }

            return ;
        }

        parseCheckResult(msg.getDataString());

        if(checkResult == null || checkResult.answers == null || checkResult.answers.size() == 0) {

            if(view != null)
                view.showFragment(new SubjectiveReviewAbnormalFragment());

            return ;
        }

        if(view != null)
            view.showLoading();
    }

    /**
     * checkResult is overwritten even when parsing yields null, but answerJson is replaced only by
     * a non-null result. Each object in the answers array then gets notRecognize set to 1, e.g.
     * [{...},{...}] becomes two objects each carrying "notRecognize":1.
     */
    private final synchronized void parseCheckResult(String data) {

        if(TextUtils.isEmpty(data)) {
            return;
        }

        final Class<CheckResult> checkResultClass = CheckResult.class;
        // The data string must hold a JSON object; Gson throws for malformed text or any other
        // JSON type.
        JsonObject answerJsonObj = new JsonParser().parse(data).getAsJsonObject();

        checkResult = GsonHelper.fromJsonElement(checkResultClass, answerJsonObj);

        if(checkResult == null) {
            return;
        }

        answerJson = answerJsonObj;

        // mark every answer as not recognized
        JsonArray answerArray = answerJson.getAsJsonArray("answers");
        JsonObject answerPoint;
        for(int i = 0; answerArray != null && i < answerArray.size(); i++) {
            answerPoint = answerArray.get(i).getAsJsonObject();
            if(answerPoint != null && !answerPoint.isJsonNull()) {
                answerPoint.addProperty("notRecognize", 1);
            }
        }
    }

    /**
     * Runs in two passes. When no image URL exists yet, it uploads the saved JPEG and calls itself
     * again from the success callback with imageUrl set, so the second pass goes straight to
     * sending the answers. Nothing continues past the upload unless that callback fires.
     */
    @Override
    public void uploadAnswer(final boolean finishAfterUpload) {

        if(application == null) {
            return;
        }

        if(TextUtils.isEmpty(imageUrl)) {

            AliYunOSSHelper.getInstance(application).uploadFile(
                    imagePath, new FileUploadCallback() {
                        @Override
                        public void onUploadSuccess(String imgUrl) {

                            imageUrl = imgUrl;
                            uploadAnswer(finishAfterUpload);
                        }
                    });

            return;
        }

        // Leaves exactly one imgUrl key, carrying the current URL.
        if(answerJson.has("imgUrl")) {
            answerJson.remove("imgUrl");
        }
        answerJson.addProperty("imgUrl", imageUrl);

        // The observer for uploadAnswers delivers an UploadAnswerResult, which is cast and handled
        // together with the finish flag.
        AnswerProcessBiz.getInstance().uploadAnswers(application
                , answerJson.toString()
                , new SimpleObserver() {
                    @Override
                    public void onNext(Object result) {
                        handleUploadResult((UploadAnswerResult)result, finishAfterUpload);
                    }
                });
    }

    /**
     * The uploaded event is posted even when no view is bound. View updates, and with
     * finishAfterUpload the activity close plus the toast event, happen only while a view is
     * attached.
     */
    public void handleUploadResult(UploadAnswerResult result, boolean finishAfterUpload) {

        EventBusHelper.post(new SubjectiveAnswerUploaded(result));

        if(view != null) {

            this.uploadResult = result;
            if(this.uploadResult != null) {

                view.showUploadResult(uploadResult);
            }

            if(finishAfterUpload) {
                BaseActivity act = view.getActivity();
                if(act != null)
                    ActivityUtil.finishActivity(act);
                EventBusHelper.post(new SubjectiveAnswerUploadedToast(result));
            }
        }
    }

    /**
     * Shows the result with true, where handleCheckResponse passes false, then uploads without
     * closing the activity.
     */
    @Override
    public void confirmResult() {
        if(view != null) {
            view.showCheckResult(checkResult, true);
        }
        uploadAnswer(false);
    }

    /**
     * Also clears the singleton, so any later getInstance starts over. The view is detached before
     * the bitmap is recycled.
     */
    @Override
    public void releaseResources() {

        this.view = null;
        if(previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }

        instance = null;
    }

    public String getImagePath() {
        return imagePath;
    }

    public CheckResult getCheckResult() {
        return checkResult;
    }

    public JsonObject getAnswerJson() {
        return answerJson;
    }

    public UploadAnswerResult getUploadResult() { return uploadResult; }

    public SubjectiveEvaluationProgress getEvaluationProgress() {
        return evaluationProgress;
    }
}
