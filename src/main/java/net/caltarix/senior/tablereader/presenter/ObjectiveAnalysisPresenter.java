/*
 * Drives one scan of an objective answer sheet through recognition, server checking and upload,
 * keeping all scan state in a process-wide singleton. setAnswerTable starts a scan on a fresh
 * instance. prepareRectImage turns the rectified image into a bitmap and a JPEG file, and
 * parseAnswerCells sorts the recognized cells. submitAnswers sends the cells' normalized text for
 * evaluation, and applyCheckResult records the reply and the wrong answers. uploadAnswerSheet then
 * uploads the JPEG and the annotated check JSON, and deleteHistory acts on the returned history
 * record; each step reads fields that the earlier steps fill.
 */
package net.caltarix.senior.tablereader.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.opencv.CvUtils;
import net.caltarix.opencv.Mat;
import net.caltarix.opencv.Rect;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.main.biz.AppStatisticsBiz;
import net.caltarix.senior.tablereader.biz.AnswerProcessBiz;
import net.caltarix.senior.tablereader.contract.ObjectiveAnalysisContract;
import net.caltarix.senior.tablereader.model.CheckResult;
import net.caltarix.senior.tablereader.model.ErrorAnswer;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewAbnormalFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewNetAbnormalFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewNotFoundFragment;
import net.caltarix.senior.thirdparty.aliyun.AliYunOSSHelper;
import net.caltarix.senior.thirdparty.aliyun.FileUploadCallback;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.image.PictureUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.tablereader.ImageReader;

public class ObjectiveAnalysisPresenter implements ObjectiveAnalysisContract.Presenter {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance;
     * setAnswerTable and releaseBitmap set it to null to drop all scan state.
     */
    private static volatile ObjectiveAnalysisPresenter instance;

    /**
     * submitAnswers and uploadAnswerSheet read the activity through this field without a null
     * check, so a view must be attached before they are called.
     */
    private ObjectiveAnalysisContract.View view;

    // 图像分析出来的答案数据
    private ImageReader.AnswerTable answerTable;

    // 图片矩形
    private Bitmap bitmap;
    // 图片储存路径
    private String imagePath;
    // 图片的url
    private String imageUrl;
    // 答案识别出来的框
    private List<Rect> recognizedRects = new ArrayList<>();
    // 答案为空白的框
    private List<Rect> blankRects = new ArrayList<>();
    // 通过答案识别算法，找到的cell，获取相关的信息
    private ArrayList<ImageReader.AnswerCell> cells = new ArrayList<>();
    // 图片被划掉的答案数量
    private int slashCount = 0;
    // 答案数据转换成服务器可以接受的字符串
    private String answerValues;
    // 检测结果
    private CheckResult checkResult;
    // 答案的Gson
    private JsonObject checkResultJson;
    /**
     * 通过服务器检查出来的错误答案
     */
    private ErrorAnswer errorAnswer;
    private UploadAnswerResult uploadResult;

    /**
     * Holds one JSON entry per non-slashed cell, added by recordCellInfo and sent in the scan
     * report after upload; parseAnswerCells does not clear it, so the list only starts empty on a
     * new instance.
     */
    private JsonArray cellInfos = new JsonArray();

    private ObjectiveAnalysisPresenter() {}

    /**
     * The unsynchronized check skips the lock once an instance exists, and the second check inside
     * the lock stops two threads from each building one.
     */
    public static ObjectiveAnalysisPresenter getInstance() {
        if (instance == null) {
            synchronized (ObjectiveAnalysisPresenter.class) {
                if (instance == null) {
                    instance = new ObjectiveAnalysisPresenter();
                }
            }
        }

        return instance;
    }

    /**
     * Setting instance to null first makes getInstance build a new presenter, so every field from
     * an earlier scan is dropped before the table is stored; attach the view after this call.
     */
    public static final void setAnswerTable(ImageReader.AnswerTable table) {
        instance = null;
        getInstance().answerTable = table;
    }

    @Override
    public void attachView(ObjectiveAnalysisContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void prepareRectImage() {
        if (answerTable != null && answerTable.rectImage != null) {
            Mat rectImage = answerTable.rectImage;
            // The bitmap matches the Mat's width and height in ARGB_8888, and matToBitmap fills it
            // from the Mat.
            bitmap = Bitmap.createBitmap(rectImage.width(), rectImage.height(),
                    Bitmap.Config.ARGB_8888);
            CvUtils.matToBitmap(rectImage, bitmap);

            // A millisecond timestamp in the file name gives each scan its own JPEG, and
            // uploadAnswerSheet later uploads this path.
            imagePath = PictureUtil.getPhotoDir() + "/objective_" + System.currentTimeMillis() + ".jpg";
            CvUtils.saveToJpg(rectImage, imagePath);

            rectImage.release();
        }

        if (view != null && bitmap != null) {
            view.showBitmap(bitmap);
        }
    }

    // 解析答题卡答案块
    public void parseAnswerCells() {
        if (answerTable == null || answerTable.answerCells == null) {
            return;
        }

        // The lists and the slash count are reset so the method can run again on the same table.
        recognizedRects.clear();
        blankRects.clear();

        cells.clear();

        slashCount = 0;

        ImageReader.AnswerCell[][] answerCells = answerTable.answerCells;
        int rows = answerCells == null ? 0 : answerCells.length;

        for (int i = 0; i < rows; i++) {
            ImageReader.AnswerCell[] cellRow = answerCells[i];
            int cols = cellRow == null ? 0 : cellRow.length;
            for (int j = 0; j < cols; j++) {
                ImageReader.AnswerCell cell = answerTable.answerCells[i][j];
                if (cell == null) {
                    continue;
                }
                // Slashed cells only raise slashCount; they are not recorded, shown or submitted.
                if (cell.isSlashes) {
                    ++slashCount;
                } else {
                    recordCellInfo(cell);
                    // There are three cases. A prob of 0.5 or more goes to recognizedRects. A
                    // lower prob with non-empty text and a prob that is not negative is submitted
                    // but drawn in neither list. Anything else is blank, e.g. prob 0.3 with text
                    // "" or prob -1 with text "A". All three cases keep their place in cells, and
                    // that order is the order in which answers are submitted and matched back.
                    if (isRecognized(cell.prob)) {
                        recognizedRects.add(cell.rect);
                        cells.add(cell);
                    } else if (!TextUtils.isEmpty(cell.data) && !(cell.prob < 0.0F)) {
                        cells.add(cell);
                    } else {
                        blankRects.add(cell.rect.clone());
                        cells.add(cell);
                    }
                }
            }
        }

        // The loading state is shown only when prepareRectImage produced a bitmap; refreshView
        // hides it.
        if (view != null && bitmap != null) {
            view.showLoading();
        }

    }

    @Override
    public void releaseBitmap() {
        // Recycles the bitmap at most once, then sets instance to null so the next getInstance
        // starts with empty state.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        instance = null;
    }


    /**
     * Null or empty input gives "". Surrounding whitespace and any CR, LF or tab are removed, and
     * a lone v or x in either case becomes A or B; e.g. " v\n" gives "A", and "AB\t" gives "AB".
     */
    public static final String normalizeAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return "";
        }

        // 去掉空格、制表符等等
        String ans = answer.trim().replace("\r", "").replace("\n", "").replace("\t", "");

        if ("v".equalsIgnoreCase(ans)) {
            ans = "A";
        } else if ("x".equalsIgnoreCase(ans)) {
            ans = "B";
        }

        return ans;
    }

    /**
     * 记录单元格的位置和识别文字
     */
    private void recordCellInfo(ImageReader.AnswerCell cell) {
        // Any exception, such as one from a cell without a rect, is swallowed; the object is added
        // only as the last step, so a failed cell leaves no partial entry.
        try {
            JsonObject object = new JsonObject();
            object.addProperty("column", cell.col);
            object.addProperty("row", cell.row);
            object.addProperty("positionX", cell.rect.x);
            object.addProperty("positionY", cell.rect.y);
            object.addProperty("cellHeight", cell.rect.height);
            object.addProperty("cellWidth", cell.rect.width);
            object.addProperty("text", cell.data);
            cellInfos.add(object);
        } catch (Exception e) {
        }
    }

    // 提交答案进行检查
    public void submitAnswers() {
        if (answerTable == null || answerTable.answerCells == null) {
            return;
        }

        // 提交到答案组合成字符串
        StringBuilder valueBuilder = new StringBuilder();
        // Each answer is preceded by a comma, and the first comma is cut afterwards; e.g. cells
        // "v", "B", "" give "A,B,". A null cell keeps an empty slot, so the slot count stays
        // cells.size().
        for (ImageReader.AnswerCell cell : cells) {
            // 使用逗号分割答案
            valueBuilder.append(",");
            valueBuilder.append(cell == null ? "" : normalizeAnswer(cell.data));
        }
        if (valueBuilder.length() > 0) {
            valueBuilder.delete(0, 1);
        }

        // 答案图片的值
        answerValues = valueBuilder.toString();

        // Sends the joined marker values, the answer string, the submitted count and the slash
        // count; the reply arrives in onNext as a JSON string.
        AnswerProcessBiz.getInstance().evaluateAnswers(view.getActivity(),
                StringUtil.join(answerTable.markerValues),
                answerValues, cells.size(), slashCount, new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        String json = (String) o;
                        handleEvaluateResult(json);
                    }

                    public void handleEvaluateResult(String json) {
                        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(json);
                        // An empty reply, or one that parseMessage cannot read, is shown as a
                        // network problem.
                        if (TextUtils.isEmpty(json) || message == null) {
                            if (view != null) {
                                view.showFragment(new ObjectiveReviewNetAbnormalFragment());
                            }
                            return;
                        }
                        // The labelled block lets each failure branch break out after showing its
                        // fragment, which skips the success path.
                        the:
                        {
                            // Failures with code 901 or 1600 show the not-found fragment, and
                            // every other failure shows the general abnormal fragment.
                            if (!message.isSuccess()) {
                                // 找不到这卷试卷
                                if (901 == message.code || 1600 == message.code) {
                                    if (view != null) {
                                        view.showFragment(new ObjectiveReviewNotFoundFragment());
                                    }
                                    break the;
                                }

                                if (view != null) {
                                    view.showFragment(new ObjectiveReviewAbnormalFragment());
                                }
                                break the;
                            }

                            String string = message.getDataString();

                            applyCheckResult(string);

                            if (view != null && bitmap != null) {
                                view.showCheckResult(checkResult, errorAnswer);
                            }
                        }
                    }
                });
    }

    public static final boolean isRecognized(float prob) {
        return prob >= 0.5F;
    }

    // 解析检查结果并记录错误答案
    private synchronized final void applyCheckResult(String json) {
        // An empty string leaves the earlier results untouched.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JsonParser parser = new JsonParser();
        JsonObject answer = parser.parse(json).getAsJsonObject();
        checkResult = GsonHelper.fromJsonElement(CheckResult.class, answer);
        if (checkResult == null) {
            return;
        }

        // The parsed tree is kept as checkResultJson, so the properties added below travel with it
        // when uploadAnswerSheet sends it.
        checkResultJson = answer;

        // Answer i is paired with cells[i], in the order submitAnswers sent them; cells.get(i)
        // sits outside the try, so the loop needs no more answers than there are cells.
        int size = checkResult.answers == null ? 0 : checkResult.answers.size();
        JsonArray answers = checkResultJson.getAsJsonArray("answers");

        for (int i = 0; i < size; i++) {
            ImageReader.AnswerCell cell = cells.get(i);
            try {
                JsonObject info = answers.get(i).getAsJsonObject();
                info.addProperty("column", cell.col);
                info.addProperty("row", cell.row);
                info.addProperty("positionX", cell.rect.x);
                info.addProperty("positionY", cell.rect.y);
                info.addProperty("cellHeight", cell.rect.height);
                info.addProperty("cellWidth", cell.rect.width);
                // notRecognize is set to 1 when isRecognized is true and to 0 otherwise.
                info.addProperty("notRecognize", isRecognized(cell.prob) ? 1 : 0);
            } catch (Exception e) {
                // A cell whose answer entry cannot be annotated is skipped entirely, including the
                // error check below.
                continue;
            }

            // 如果答案被识别为空，则不分析
            if (isRecognized(cell.prob)) {
                // Only cells below the 0.5 threshold reach the error check, so a cell recognized
                // with confidence is never listed as wrong here.
                continue;
            }

            CheckResult.AnswerBean answerBean = checkResult.answers.get(i);
            // A null bean or correct == 1 counts as right; any other value, such as 0, marks the
            // answer wrong.
            if (answerBean == null || 1 == answerBean.correct /*正确*/) {
                continue;
            }

            // errorAnswer is created only at the first wrong answer, so it stays null, and
            // getErrorCount returns 0, when none are found; it wraps the same annotated array.
            if (errorAnswer == null) {
                errorAnswer = new ErrorAnswer(answers);
            }

            // The three lists grow together, so position k stays aligned across them.
            errorAnswer.indexes.add(i);
            errorAnswer.answerBeans.add(answerBean);
            errorAnswer.rects.add(cell.rect);
        }
    }

    // 上传答案单
    public void uploadAnswerSheet() {
        // Nothing is uploaded without a check result, an activity and a saved JPEG.
        BaseActivity activity = view.getActivity();
        if (checkResult == null || activity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }

        // The first pass uploads the JPEG through AliYunOSSHelper; on success it stores the URL
        // and calls this method again, and that second call skips the file upload.
        if (TextUtils.isEmpty(imageUrl)) {
            AliYunOSSHelper.getInstance(activity.getApplication()).uploadFile(imagePath, new FileUploadCallback() {
                @Override
                public void onUploadSuccess(String url) {
                    if (checkResult != null) {
                        imageUrl = url;
                        // 重新调用本方法
                        uploadAnswerSheet();
                    }
                }
            });
            return;
        }

        // The image URL is written into the annotated check JSON, which is the payload that gets
        // uploaded.
        checkResultJson.addProperty("imgUrl", imageUrl);
        AnswerProcessBiz.getInstance().uploadAnswers(activity, checkResultJson.toString(), new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                 handleUploadResult((UploadAnswerResult) o);
            }

            public void handleUploadResult(UploadAnswerResult result) {
                // The result is kept for deleteHistory even when no view is attached to show it.
                uploadResult = result;
                if (view != null && uploadResult != null) {
                    view.showUploadResult(uploadResult);
                }

                if (view != null) {
                    AppStatisticsBiz.getInstance().reportScanInfo(view.getActivity(), imageUrl,
                            cellInfos.toString());
                }
            }
        });
    }

    // 删除历史答案单
    @Override
    public void deleteHistory() {
        // This needs an earlier upload reply whose history is non-null, because historyId is read
        // from it directly.
        if (uploadResult == null) {
            return;
        }
        if (view == null) {
            return;
        }

        // 删除答案单
        BaseActivity activity = view.getActivity();
        AnswerProcessBiz.getInstance().fetchHistory(activity, uploadResult.history.historyId, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                handleDeleteResult((HttpRequester.HttpOptMessage) o);
            }

            public void handleDeleteResult(HttpRequester.HttpOptMessage message) {
                if (message == null) {
                    return;
                }

                // On success the view's showError is called, and on failure the message goes to
                // the activity's handleHttpMessage; a null message, or a missing view or activity,
                // does nothing.
                if (message.isSuccess()) {
                    if (view == null) {
                        return;
                    }
                    view.showError();
                } else {
                    if (view == null) {
                        return;
                    }
                    BaseActivity activity = view.getActivity();
                    if (activity == null) {
                        return;
                    }
                    // 过程异常，错误提示
                    activity.handleHttpMessage(message);
                }
            }
        });
    }

    @Override
    public void refreshView() {
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * The getters return the live fields, so a later parseAnswerCells call clears and refills
     * lists that were already handed out.
     */
    public List<Rect> getBlankRects() {
        return blankRects;
    }

    public ArrayList<ImageReader.AnswerCell> getCells() {
        return cells;
    }

    public List<Rect> getRecognizedRects() {
        return recognizedRects;
    }

    public ErrorAnswer getErrorAnswer() {
        return errorAnswer;
    }

    public int getErrorCount() {
        return errorAnswer == null ? 0 : errorAnswer.answerBeans.size();
    }

    public CheckResult getCheckResult() {
        return checkResult;
    }

    public UploadAnswerResult getUploadResult() {
        return uploadResult;
    }
}
