/*
 * Recognizes QR codes and EAN-13 barcodes in frames and lets the server decide what the content
 * means. attach stores the activity, puts a ScanBoxView in the scan box and prepares vibration and
 * sound; it must run before decode, since the activity is needed for decoding and for the request.
 * decode hands each frame to a ZXingHelper, and the first result sets handled, which blocks later
 * frames. handleScanData sends the content to the dispatcher on an IO thread and acts on the
 * returned QrReqBean on the main thread, clearing handled on failure so scanning resumes.
 */
package net.caltarix.senior.main.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.model.QrReqBean;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.ScanBoxView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.SoundPoolUtil;
import net.caltarix.senior.util.VibratorUtil;
import net.caltarix.senior.util.ZXingHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.senior.util.telephone.TelephoneUtil;

import xyz.talsadex.netlib.KeyValuePair;

public class QRRecogntion implements IRecognition {
    private BaseActivity activity;
    private SoundPoolUtil soundPool;
    private VibratorUtil vibrator;
    private ScanBoxView scanBoxView;
    /**
     * Set when a result is accepted and cleared only on failure or an unhandled bizType; while it
     * is true, decode and the callback drop frames.
     */
    private boolean handled = false;
    @Override
    public void attach(Context context, ViewGroup flScanBox) {
        activity = (BaseActivity)context;

        scanBoxView = new ScanBoxView(context);
        scanBoxView.setIsBarcode(false);
        scanBoxView.setBorderSize(0);
        scanBoxView.setScanLineColor(Color.parseColor("#7fca27"));
        scanBoxView.setScanLineReverse(true);
        // The top offset is 150 dp converted to pixels for this screen's density.
        int mScreenWidth = ScreenUtil.dip2px(context, 150.0F);
        scanBoxView.setTopOffset(mScreenWidth);
        scanBoxView.setScanLineBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.cam_scan_light));

        // Clearing first leaves only this overlay when attach runs again or another mode was
        // shown.
        flScanBox.removeAllViews();
        flScanBox.addView(scanBoxView);

        initFeedback();
    }

    @Override
    public void decode(byte[] data, int width, int height) {
        // Null frames are skipped, and so is every frame once a result has been taken.
        if (data == null || handled)
            return;

        // Feedback objects are built here too if they are missing, so the callback has a vibrator
        // and sound pool to use.
        if (soundPool == null)
            initFeedback();

        // A new helper and callback are made per frame; the callback checks handled again, so a
        // second result after one is accepted is ignored.
        ZXingHelper zXingHelper = new ZXingHelper(activity);
        zXingHelper.setDataCallback(new ZXingHelper.DataCallback() {
            @Override
            public void onDataResult(Result result) {
                if (result != null && !handled) {
                    handled = true;
                    vibrator.vibrate();
                    soundPool.play("scan_completed", false);

                    // EAN-13 results are sent as qrType 1, every other format as 2.
                    if (BarcodeFormat.EAN_13 == result.getBarcodeFormat()) { // 条形码
                        handleScanData(result.getText(), 1);
                    } else {
                        handleScanData(result.getText(), 2);
                    }

                    Log.i("zxing", "Contents = " + result.getText() + ", Format = " + result.getBarcodeFormat().toString());
                }
            }
        });
        zXingHelper.decode(data, width, height);
    }

    /**
     * Both the sound pool and the vibrator are tied to the stored activity, so attach must have
     * set it first.
     */
    private void initFeedback() {
        soundPool = new SoundPoolUtil(4, 3).setMaxStreams(4)
                .loadSound(activity, "scan_completed", R.raw.scan_completed);
        vibrator = new VibratorUtil(activity);
    }

    /**
     * spfm is the raw scanned text and type is 1 or 2 as chosen in decode; the loading dialog
     * stays up until the reply or an error arrives.
     */
    public void handleScanData(String spfm, int type) {
        activity.showLoadingDialog();

        Observable
                .just(spfm)
                .map(new Function<String, QrReqBean>() {
                    @Override
                    public QrReqBean apply(String s) {
                        List<KeyValuePair<String, String>> params = new ArrayList<>();
                        params.add(new KeyValuePair("qrType", ""+ type));
                        params.add(new KeyValuePair("rawContent", s));
                        // Blocking GET to the dispatcher path with qrType and rawContent; an empty
                        // reply ends with no bean.
                        String json =  HttpRequester.getInstance().getAsString(activity, ApiConst.getSmartFactoryUrl2(activity), "/app/qrcodes/dispatcher", null, params);
                        if(TextUtils.isEmpty(json))
                            return null;

                        // Only the data part of the parsed reply is mapped to QrReqBean.
                        String content = HttpRequester.parseMessage(json).getDataString();
                        if (TextUtils.isEmpty(content))
                            return null;

                        LogUtil.debug("handleScanData" + content);
                        return GsonHelper.fromJson(QrReqBean.class, content);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        handleBean((QrReqBean)o);
                    }

                    public void handleBean(QrReqBean bean) {
                        // Any exception here, such as a null params object for bizType 30, lands
                        // in the catch and resumes scanning.
                        try {
                            ((BaseActivity) toastContext).hideLoadingDialog();
                            if(null == bean){
                                handled = false;
                                return;
                            }
                            // 0 and 10 open redirect as a web page, 11 dials redirect, and 30
                            // opens the player. Type 20 and unknown types resume scanning.
                            if(bean.bizType == 0) {
                                WebViewActivity.start((BaseActivity) toastContext, new WebViewContract.OpenNewWebPage(bean.redirect, false));
                                // Each handled route finishes the scan activity after starting the
                                // next screen.
                                QRRecogntion.this.activity.finish();
                            }else if (10 == bean.bizType) {
                                WebViewActivity.start((BaseActivity) toastContext, new WebViewContract.OpenNewWebPage(bean.redirect, false));
                                QRRecogntion.this.activity.finish();
                            } else if (11 == bean.bizType) {
                                TelephoneUtil.dial(toastContext, bean.redirect);
                                QRRecogntion.this.activity.finish();
                            } else if (30 == bean.bizType) {
                                PlayMainActivity.start(QRRecogntion.this.activity,
                                        bean.params.productId, bean.params.audioId, bean.params.site);
                                QRRecogntion.this.activity.finish();
                            } else {
                                handled = false;
                            }
                        } catch (Exception ignored) {
                            handled = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing handled lets the next frame be decoded again.
                        super.onError(e);
                        QRRecogntion.this.activity.hideLoadingDialog();
                        handled = false;
                    }
                });
    }
}
