/*
 * Builds a test screen of buttons inside a FlexboxLayout created in code, with each button running
 * one experiment. Two experiments pick an image file through FileChooseHelper. The chooser result
 * comes back through onActivityResult, and the helper hands it as a path to the listener set just
 * before the chooser opened. One of these reads a marked answer sheet with ImageReader and passes
 * the table to ObjectiveAnalysisPresenter before it opens the result screen; the other writes gray
 * and black-white copies next to the image. The other buttons open a web page and exercise the
 * video play record store.
 */
package net.caltarix.senior.main.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import net.caltarix.opencv.CvUtils;
import net.caltarix.opencv.Mat;
import net.caltarix.opencv.Point;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.mediaplayer.biz.VideoPlayRecordBiz;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnalysisPresenter;
import net.caltarix.senior.tablereader.ui.activity.ObjectiveScanResultAct;
import net.caltarix.senior.util.FileChooseHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.tablereader.ImageReader;


/**
 * 实验功能Activity. 主要用于一些试验/测试 的小功能.
 */
public class ExperimentActivity extends BaseActivity {

    /**
     * Root view of the screen; addButton appends to it, so it must be set in onCreate before any
     * addButton call.
     */
    FlexboxLayout flexboxLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flexboxLayout = new FlexboxLayout(this);
        setContentView(flexboxLayout);
        // Created before the buttons so their listeners and onActivityResult find a helper. One
        // instance is shared, and each button replaces its listener.
        fileChooseHelper = new FileChooseHelper();
        flexboxLayout.setFlexDirection(0);
        flexboxLayout.setAlignContent(2);
        flexboxLayout.setAlignItems(0);
        flexboxLayout.setJustifyContent(0);
        flexboxLayout.setDividerDrawable(getDrawable(R.drawable.flexbox_divider_32px));

        addButton("H5测试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startWithUrl(ExperimentActivity.this, "http://10.0.0.87/tools");
            }
        });

        addButton("客观题-从文件", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOptListener replaces the listener set by any earlier button, so the last
                // button clicked decides what happens to the chosen file.
                fileChooseHelper.setOptListener(new FileChooseHelper.OptListener() {
                    @Override
                    public void onPathSelected(final String path) {
                        final ImageReader imageReader = new ImageReader();
                        final Mat enhanceMat = CvUtils.imageEnhancement(CvUtils.createMat(path));
                        final Mat peartree = new Mat();
                        // The sheet is processed only when peartree ends up with exactly 4
                        // elements; any other count shows the not-found toast.
                        imageReader.checkMarker(enhanceMat, peartree, new ArrayList<Point>(), 1);
                        if (4 == peartree.total()) {
                            int[] markBuff = imageReader.getMarkBuff(peartree);
                            //identify table
                            ImageReader.AnswerTable at = imageReader.readTableImage(enhanceMat);
                            if (at == null) {
                                ExperimentActivity.this.showToast("识别失败");
                                return;
                            }
                            at.markerValues = markBuff;
                            // The table is stored through the static setter before the result
                            // screen is started, so it is already in place when that screen opens.
                            ObjectiveAnalysisPresenter.setAnswerTable(at);
                            final Runnable pushResultAct = new Runnable() {
                                @Override
                                public void run() {
                                    ObjectiveScanResultAct.start(ExperimentActivity.this);
                                }
                            };
                            // Starting the result screen is posted to handler rather than called
                            // directly, so it runs on the thread that handler belongs to.
                            handler.post(pushResultAct);
                        } else {
                            ExperimentActivity.this.showToast("not found marker");
                        }
                    }
                });
                fileChooseHelper.openChooser(ExperimentActivity.this);
            }
        });

        addButton("二值化", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FileChooseHelper.OptListener optListener = new FileChooseHelper.OptListener() {
                    @Override
                    public void onPathSelected(final String path) {
                        final EditText editText = new EditText(ExperimentActivity.this);
                        editText.setHint("阈值");
                        DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empty or non-numeric input becomes -1 and fails the 0..255 range
                                // check. For example, 300 is rejected and 128 is used as the
                                // threshold.
                                int threshold;
                                try {
                                    threshold = Integer.parseInt(editText.getText().toString());
                                } catch (NumberFormatException e) {
                                    threshold = -1;
                                }
                                if (threshold < 0 || threshold > 255) {
                                    ExperimentActivity.this.showToast("阈值错误");
                                    return;
                                }

                                Mat origiMat = CvUtils.imageEnhancement(CvUtils.createMat(path));
                                Mat grayMat = new Mat();
                                // The gray conversion works on the enhanced image, not on the raw
                                // file.
                                CvUtils.cvtColor(origiMat, grayMat, 6 /* cv:: COLOR_BGR2GRAY*/, 0);
                                // Output names replace every ".jpg" in the path, e.g.
                                // /sdcard/a.jpg becomes /sdcard/a_gray.jpg. A path without ".jpg"
                                // gets the suffix appended instead.
                                String grayPath = path.replace(".jpg", "_gray.jpg");
                                if (grayPath.equals(path)) {
                                    grayPath = path + "_gray.jpg";
                                }
                                CvUtils.saveToJpg(grayMat, grayPath);

                                // The black-white image is derived from the enhanced colour image
                                // origiMat, not from grayMat.
                                Mat blckWhitMat = CvUtils.getBlackWhitePicture(origiMat, threshold);
                                // Same naming rule as the gray copy: /sdcard/a.jpg becomes
                                // /sdcard/a_blck.jpg.
                                String blckPath = path.replace(".jpg", "_blck.jpg");
                                if (blckPath.equals(path)) {
                                    blckPath = path + "_blck.jpg";
                                }
                                CvUtils.saveToJpg(blckWhitMat, blckPath);
                                ExperimentActivity.this.showToast("Complete.");
                            }
                        };
                        // The processing runs only when the dialog's confirm button is pressed;
                        // cancel has a null listener and just closes the dialog.
                        showDialog(editText, submitListener);
                    }
                };
                fileChooseHelper.setOptListener(optListener);
                fileChooseHelper.openChooser(ExperimentActivity.this);
            }
        });

        addButton("视频记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Round-trips a record through VideoPlayRecordBiz: save it, read it back by
                // productId, change videoUrl and save, then read and save once more. The last
                // value written for productId aaa is url-222.
                VideoInfo mediaInfo = new VideoInfo();
                mediaInfo.productId = "aaa";
                mediaInfo.videoUrl = "url--abc";

                VideoPlayRecordBiz.getInstance().saveRecord(ExperimentActivity.this, mediaInfo);
                VideoInfo videoInfo = VideoPlayRecordBiz.getInstance().getRecord(ExperimentActivity.this, mediaInfo.productId);

                videoInfo.videoUrl = "url-111";
                VideoPlayRecordBiz.getInstance().saveRecord(ExperimentActivity.this, videoInfo);
                VideoInfo videoInfo2 = VideoPlayRecordBiz.getInstance().getRecord(ExperimentActivity.this, videoInfo.productId);
                videoInfo2.videoUrl = "url-222";
                VideoPlayRecordBiz.getInstance().saveRecord(ExperimentActivity.this, videoInfo2);
            }
        });

    }


    /**
     * Each button is WRAP_CONTENT wide and 45dp tall, converted to pixels by ScreenUtil.dip2px,
     * and is appended after the buttons already added.
     */
    private void addButton(String title, View.OnClickListener onClickListener) {
        Button button = new Button(ExperimentActivity.this);
        button.setText(title);
        button.setOnClickListener(onClickListener);
        FlexboxLayout.LayoutParams libp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(this, 45.0F));
        flexboxLayout.addView(button, libp);
    }

    private FileChooseHelper fileChooseHelper;

    /**
     * This is the only place the activity passes results to the helper, which is where the chooser
     * opened by openChooser delivers the picked file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (fileChooseHelper != null) {
            fileChooseHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    /**
     * Wraps the given view in an info dialog with a confirm button bound to ok_clickListener and a
     * cancel button with no listener.
     */
    private void showDialog(View dialog_view, DialogInterface.OnClickListener ok_clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("内容")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(dialog_view)
                .setPositiveButton("确定", ok_clickListener)
                .setNegativeButton("取消", null);
        builder.show();
    }


}
