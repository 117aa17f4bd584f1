/*
 * Runs the camera scan screen, which reads answer tables in an objective or a subjective mode, or
 * decodes QR codes when launched for codes only. The SCAN_TYPE extra picks the carousel items, and
 * selecting an item swaps the recognition object, the tip texts and the light prompt. Every
 * seventh preview frame gets a throttled brightness check and is then either decoded as a QR code
 * or fed to an ImageReaderHelper. That helper reports markers, a read table or a failure: a table
 * goes to a result presenter and its result screen opens, while a failure shows an error tip and
 * restarts the mode.
 */
package net.caltarix.senior.main.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.cameraview.CameraView;
import com.google.zxing.Result;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.opencv.CvUtils;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.PermissionsManager;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.event.TableReadDebug;
import net.caltarix.senior.main.scan.IRecognition;
import net.caltarix.senior.main.scan.QRRecogntion;
import net.caltarix.senior.main.scan.SubjectiveRecogntion;
import net.caltarix.senior.main.scan.TableRecogntion;
import net.caltarix.senior.main.ui.fragment.ScanHelpDialogFragment;
import net.caltarix.senior.main.ui.view.CarouselPicker;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.MarkView;
import net.caltarix.senior.system.SystemConst;
import net.caltarix.senior.tablereader.ImageReaderHelper;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnalysisPresenter;
import net.caltarix.senior.tablereader.presenter.SubjectiveAnalysisPresenter;
import net.caltarix.senior.tablereader.ui.activity.ObjectiveScanResultAct;
import net.caltarix.senior.tablereader.ui.activity.SubjectiveScanResultAct;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.DateFormatHelper;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.SoundPoolUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.VibratorUtil;
import net.caltarix.senior.util.ZXingHelper;
import net.caltarix.tablereader.ImageReader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描页面
 */

@Route(path = "/scan/scanMain", group = "needLogin")
public class MainScanActivity extends BaseActivity {

    @BindView(R.id.iv_close)
    ImageView ivClose;
  @BindView(R.id.carousel) CarouselPicker carouselPicker;
  private SoundPoolUtil soundPool;
  private VibratorUtil vibrator;
  @BindView(R.id.mark_view) MarkView markView;
  @BindView(R.id.root) FrameLayout root;
  @BindView(R.id.iv_light) ImageView ivLight;
  @BindView(R.id.fl_flashlight_tips) FrameLayout flFlashlightTips;
  @BindView(R.id.tv_flashlight_tips) TextView tvFlashlightTips;
  /**
   * Created on the first dark frame and then reused; it pulses the alpha of the light tip text and
   * the light icon together.
   */
  private ValueAnimator lightTipAnimator;
  /**
   * Counts preview frames so that only every seventh one is processed; it is reset to 0 each time
   * a frame is used.
   */
  private int frameCounter;
  /**
   * Replaced on every mode change. A QRRecogntion instance sends frames to its decode; any other
   * value, including null before the first mode, sends them to imageReaderHelper.
   */
  private IRecognition recognition;
  /**
   * Rebuilt on each camera open from the preview size; the old one is released before replacement
   * and again in onDestroy.
   */
  private ImageReaderHelper imageReaderHelper;
  @BindView(R.id.iv_tips) ImageView ivTips;
  @BindView(R.id.tv_tips) TextView tvTips;
  @BindView(R.id.ll_tips) LinearLayout llTips;
  @BindView(R.id.fl_scan) FrameLayout flScan;
  @BindView(R.id.camera) CameraView mCameraView;
  @BindView(R.id.point) View point;
  /**
   * Hold the preview size with width and height swapped (see onCameraOpened); used for the
   * brightness check and the helper size.
   */
  private int previewWidth;
  private int previewHeight;
  @BindView(R.id.iv_help) ImageView ivHelp;

  /**
   * Index of the current carousel item: 0 is the table mode and 1 the subjective mode; in QR mode
   * the only item is 0. Fling, page selection, the help button and the tip runnables all read it.
   */
  private int selectedPosition;
  private GestureDetector gestureDetector;
  private ZXingHelper zxingHelper;

  private Intent intent;

  private UserInfo userInfo;
  /**
   * 1 普通扫描（客观题）
   * 2 主观题扫描
   */
  private int recognitionType;

  /**
   * A preview whose computed light value is at or below this counts as dark.
   */
  int lightThreshold = 100;
  /**
   * Minimum number of milliseconds between two brightness checks.
   */
  int lightCheckInterval = 300;
  /**
   * -1 gives QR-only scanning; 1 starts on the subjective item and any other value on item 0. It
   * stays 1 when the intent has no SCAN_TYPE extra.
   */
  private int scanType = 1;

  private boolean scanBusy = false;

  //最后一次检测预览亮度的时间(system)，防止频繁检测
  long lastLightCheckTime = System.currentTimeMillis();

  /**
   * 启动普通扫描
   */
  public static final void startTableScan() {
    // Routes through ARouter with the same path and group as the @Route annotation; SCAN_TYPE 0
    // makes the carousel start on the table item.
    ActivityUtil.finishAllToMain();
    Bundle extras = new Bundle();
    extras.putInt("SCAN_TYPE", 0);
    ARouter.getInstance()
      .build("/scan/scanMain", "needLogin")
      .with(extras)
      .navigation();
  }

  /**
   * 启动主观题扫描
   */
  public static final void startSubjectiveScan() {
    // Same route as startTableScan; SCAN_TYPE 1 makes the carousel start on the subjective item.
    ActivityUtil.finishAllToMain();
    Bundle extras = new Bundle();
    extras.putInt("SCAN_TYPE", 1);
    ARouter.getInstance()
      .build("/scan/scanMain", "needLogin")
      .with(extras)
      .navigation();
  }

  /**
   * 启动二维码扫描
   *
   */
  public static final void launchCodeScan(BaseActivity activity) {
    // SCAN_TYPE -1 gives a hidden one-item carousel and QR decoding; unlike the other two
    // launchers this one starts from the caller directly, without finishAllToMain or ARouter.
    Bundle extras = new Bundle();
    extras.putInt("SCAN_TYPE", -1);
    ActivityUtil.startActivity(activity, MainScanActivity.class, extras, -1, false);
  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
      setContentView(R.layout.activity_main_scan);
        ButterKnife.bind(this);

        // initData must run before initViews, which reads scanType to build the carousel items and
        // choose the start item.
        initData();
        initViews();

      zxingHelper = new ZXingHelper(this);

      zxingHelper.setDataCallback(new ZXingHelper.DataCallback() {
          @Override
          public void onDataResult(final Result result) {
              // A null result means nothing was decoded and is ignored.
              if (result == null) {
                  return;
              }
              // The Toast goes through runOnUiThread so it is shown from the main thread whatever
              // thread delivers the result; the vibration and sound below run directly on the
              // delivering thread.
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      Toast.makeText(MainScanActivity.this, "Contents = " + result.getText() +
                              ", Format = " + result.getBarcodeFormat().toString(), Toast.LENGTH_SHORT).show();
                  }
              });

              vibrator.vibrate();
              soundPool.play("scan_completed", false);
              Log.i("zxing", "Contents = " + result.getText() +
                      ", Format = " + result.getBarcodeFormat().toString());
          }
      });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only when all three permissions are granted; otherwise the screen is
        // left. requestCode is not checked, so any permission result runs this test.
        boolean isPermissionLegal = PermissionsManager.checkPermission((Context) this, "android.permission.CAMERA")
                && PermissionsManager.checkPermission((Context) this, "android.permission.READ_EXTERNAL_STORAGE")
                && PermissionsManager.checkPermission((Context) this, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (isPermissionLegal) {
            SystemConst.initDirs(this);
            startCamera();
        } else {
          goBack();
        }
    }

    private void initData() {
      userInfo = UserBiz.getInstance().getUserInfo((Context) this);
        //得到Intent
        intent = getIntent();
        //得到标志位
        if (intent.hasExtra("SCAN_TYPE")) {
          // When the extra is present but holds no int this yields 0, a table start; without the
          // extra scanType keeps its field value 1.
          scanType = intent.getIntExtra("SCAN_TYPE", 0);
        }

    }

    private void initViews() {
      /**
       * 添加摄像机回调
       */
      if (mCameraView != null) {
        // cameraCallback receives camera open and close and each preview frame; without it no
        // frame would be processed.
        mCameraView.addCallback(cameraCallback);
      }
      //gesture detection 手势识别
      gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {//滑动
          // In QR mode the carousel is hidden and holds one item, so swipes are ignored.
          if (scanType == -1) {//二维码，不响应
            return false;
          }

          // A swipe counts only beyond 50 pixels of horizontal travel; a left swipe raises
          // selectedPosition to at most 1, a right swipe lowers it to at least 0. Example: moving
          // from x=300 to x=200 is a 100-pixel left swipe, so position 0 becomes 1.
          if (e1.getX() - e2.getX() > 50.0F) {
            if (selectedPosition < 1) {
              selectedPosition++;
              carouselPicker.setCurrentItem(selectedPosition, true);
            }
            Log.i("MYTAG", "向左滑..." + "selectedPosition=" + selectedPosition);
            // Returns true for a qualifying swipe even when the position was already at its end.
            return true;
          } else if (e2.getX() - e1.getX() > 50.0F) {
            if (selectedPosition >= 1) {
              selectedPosition--;
              carouselPicker.setCurrentItem(selectedPosition, true);
            }
            Log.i("MYTAG", "向右滑..." + "selectedPosition=" + selectedPosition);
            return true;

          }

          return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

          return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
          return false;
        }

      });

      //建立一个链表
      final List<CarouselPicker.PickerItem> switchitem = new ArrayList<CarouselPicker.PickerItem>();

      // The single item only gives the adapter something to hold; the picker and its point marker
      // are hidden.
      if (scanType == -1) {//二维码
        carouselPicker.setVisibility(View.GONE);
        point.setVisibility(View.GONE);
        //添加一个item
        switchitem.add(new CarouselPicker.TextItem(getString(R.string.type_code), 12));
      } else {//普通扫描 || 主观题扫描
        point.setVisibility(View.VISIBLE);
        carouselPicker.setVisibility(View.VISIBLE);
        //添加一个item
        switchitem.add(new CarouselPicker.TextItem(getString(R.string.type_table), 12));
        switchitem.add(new CarouselPicker.TextItem(getString(R.string.type_subjective), 12));
      }


      //监听ViewPage滑动
      final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
              // Keeps selectedPosition in step with taps and swipes on the picker itself, not only
              // with onFling.
              selectedPosition = position;
                LogUtil.info("position=" + position);

              // Each child carries its item index as an Integer tag; the selected item is drawn
              // white and the others in translucent white.
              if (carouselPicker.getChildCount() > 0) {
                for (int i = 0; i < carouselPicker.getChildCount(); i++) {
                  View view = carouselPicker.getChildAt(i);
                  TextView tv = (TextView) view.findViewById(R.id.tv);

                  if (position == ((Integer) view.getTag()).intValue()) {
                    tv.setTextColor(Color.WHITE);
                  } else {
                    tv.setTextColor(Color.parseColor("#88ffffff"));
                  }
                }
              }

              // QR mode ignores position; the other modes map 1 to subjective and any other
              // position to table.
              if (-1 == scanType) {
                switchToQrMode();
              } else {
                applyRecognitionMode(position);
              }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
      CarouselPicker.CarouselViewAdapter carouselViewAdapter = new CarouselPicker.CarouselViewAdapter(this, switchitem, 0);
      carouselViewAdapter.setClickListener(new CarouselPicker.CarouselViewAdapter.ClickEvent() {
        @Override
        public void onItemClick(int position) {
          // A tap selects the item, which then reaches onPageSelected through the listener.
          carouselPicker.setCurrentItem(position);
        }
      });

      carouselPicker.setAdapter(carouselViewAdapter);

      //设置滑动监听器
      carouselPicker.addOnPageChangeListener(listener);
      // The listener is already added at this point, so a change of item is reported to it.
      carouselPicker.setCurrentItem(scanType == 1 ? 1 : 0);

      //延迟触发一次选中回调
     handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          listener.onPageSelected(carouselPicker.getCurrentItem());
        }
      }, 100);

      // Loads the sound under the key that the QR callback and onMarkersDetected play.
      soundPool = new SoundPoolUtil(4, 3)
          .setPriority(4)
          .load(this, "scan_completed", R.raw.scan_completed);
      vibrator = new VibratorUtil(this);

    }

    private void switchToQrMode() {
      // QR mode has no help content here, so the help button is hidden.
      ivHelp.setVisibility(View.GONE);
      startQrRecognition();
    }

    //应用识别模式
    private void applyRecognitionMode(int position) {
      // Shown again because QR mode hides it.
      ivHelp.setVisibility(View.VISIBLE);

      if (1 == position) {//主观题扫描
        startSubjectiveRecognition();
      } else {//普通扫描
        startTableRecognition();
      }

    }

    /**
     * Touches no child view consumed reach the gesture detector, so a horizontal fling on the
     * screen switches modes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      boolean flag = gestureDetector.onTouchEvent(event);
      return flag;
    }

  /**
   * 二维码扫描识别
   */
  private void startQrRecognition() {
    // A fresh QRRecogntion replaces the previous mode's object and is attached to flScan.
    recognition = null;
    recognition = new QRRecogntion();
    recognition.attach(this, flScan);

    //更换扫描提示
    ivTips.setImageResource(R.mipmap.ic_camera_qrcode);
    tvTips.setText(R.string.qr_tips);
    // Stops the tip loop and any pending light dialog; QR mode keeps its tip fixed and gets no
    // light prompt.
    handler.removeCallbacks(emptyTipsRunnable);
    handler.removeCallbacks(showTipsRunnable);
    handler.removeCallbacks(flashDialogRunnable);

    //开启自动聚焦
    mCameraView.setAutoFocus(true);
  }

  /**
   * 普通扫描识别
   */
  private void startTableRecognition() {
    // A fresh table recognition replaces the previous mode's object and is attached to flScan.
    recognition = null;
    recognition = new TableRecogntion();
    recognition.attach(this, flScan);

    //更换扫描提示
    ivTips.setImageResource(R.mipmap.ic_camera_table);
    tvTips.setText(R.string.table_tips);
    // Removing both tip runnables before posting restarts the loop (5000 ms of the mode tip, then
    // 2000 ms of the empty tip) without leaving a second loop running.
    handler.removeCallbacks(emptyTipsRunnable);
    handler.removeCallbacks(showTipsRunnable);
    handler.postDelayed(emptyTipsRunnable, 5000);
    // Read by onPreviewTaken and passed to feedFrame, which hands it back in onTableRead to pick
    // the result screen.
    recognitionType = 1;
    //开启自动聚焦
    mCameraView.setAutoFocus(true);
    // 自动打开闪光灯
    autoOpenLightIfNeeded();
  }

  /**
   * 主观题扫描识别
   */
  private void startSubjectiveRecognition() {
    // Same steps as startTableRecognition, with the paper tip and recognitionType 2.
    recognition = null;
    recognition = new SubjectiveRecogntion();
    recognition.attach(this, flScan);

    //更换扫描提示
    ivTips.setImageResource(R.mipmap.ic_camera_paper);
    tvTips.setText(R.string.subjective_tips);
    handler.removeCallbacks(emptyTipsRunnable);
    handler.removeCallbacks(showTipsRunnable);
    handler.postDelayed(emptyTipsRunnable, 5000);
    recognitionType = 2;
    //开启自动聚焦
    mCameraView.setAutoFocus(true);
    // 自动打开闪光灯
    autoOpenLightIfNeeded();
  }

  @Override
    protected void onResume() {
      super.onResume();
      //清空MarkView
      if (mCameraView != null) {
        // Clears the frame left in markView by an earlier read, so the live preview is visible on
        // return.
        markView.setBitmap(null);
        markView.postInvalidate();
      }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopFloating(true);

        // Below API 23 permissions are granted at install, so the camera starts at once; from 23
        // on it starts in onRequestPermissionsResult once the request with code 0 is answered.
        if (Build.VERSION.SDK_INT < 23) {
            startCamera();
        } else {
            //请求权限 （读写模块，相机模块）
            PermissionsManager.requestPermissionsWithCode(this, new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"}, 0);
        }
    }

    //定时自动聚焦
    private void scheduleAutoFocus() {
        handler.postDelayed(autoFocusRunnable, 1000);
    }

    //自动聚焦的Runnable
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Once this runs, it and scheduleAutoFocus repost each other, re-enabling autofocus
            // every 1000 ms.
            if (mCameraView != null) {
                mCameraView.setAutoFocus(true);
            }
            scheduleAutoFocus();
        }
    };

    //启动相机
    private void startCamera() {
        // Removing before posting keeps a single pending open when both onStart and the permission
        // result call this; the camera then opens 100 ms later on the handler.
        handler.removeCallbacks(openCameraRunnable);
        handler.postDelayed(openCameraRunnable, 100);
    }

    Runnable openCameraRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          mCameraView.start();
          // onPause only calls stop() when this flag is set, that is, after start() returned without
          // throwing.
          cameraOpened = true;
        } catch (Exception e) {
          // A failed start is treated as missing permission: a hint is shown and the screen is
          // left.
          e.printStackTrace();
          showToast(getString(R.string.check_camera_permission));
          cameraOpened = false;
          goBack();
        }
      }
    };

    //相机是否启动
    private boolean cameraOpened = false;



    @Override
    protected void onPause() {
      super.onPause();
      // Only a camera that openCameraRunnable started is stopped, and clearing the flag also keeps
      // onReadFailed from restarting it.
      if (cameraOpened) {
        mCameraView.stop();
        cameraOpened = false;
      }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart posts the open again.
        handler.removeCallbacks(openCameraRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is only created in onCameraOpened, so it can still be null here.
        if (imageReaderHelper != null) {
            imageReaderHelper.release();
        }

        if (lightTipAnimator != null) {
            // Cancels the endless pulse so it stops updating the views.
            lightTipAnimator.cancel();
        }
    }

    private void toggleFlashlight() {
        // Mode 2 is what this class treats as light on; toggling switches between 2 and 0.
        if (2 == mCameraView.getFlash()) {
            ivLight.setImageResource(R.mipmap.ic_camera_lightoff);
            mCameraView.setFlash(0);
        } else {
            // Turning the light on hides the dark-preview tip; the pulse stops even when setFlash
            // throws.
            flFlashlightTips.setVisibility(View.GONE);

            try {
              mCameraView.setFlash(2);
              ivLight.setImageResource(R.mipmap.ic_camera_lighton);
            } catch (Exception e) {
              // The icon keeps its old image when setFlash fails, because the icon change comes
              // after that call.
              showToast(getString(R.string.check_light_permission));
            }

            stopLightTipAnimation();
        }
    }

    private void autoOpenLightIfNeeded() {
        if (2 == mCameraView.getFlash()) {//闪光灯已打开，就不需要打开了
            return;
        }

        // Once the user has confirmed the light dialog with the box ticked, the light opens
        // directly with no prompt.
        boolean autoOpen = PreferenceUtil.getBoolean(this, "auto_open_light", false);

        if (autoOpen) {
            toggleFlashlight();
            return;
        }

        // Above API 23 no dialog is scheduled, so the brightness tip is the only light hint there.
        if (Build.VERSION.SDK_INT > 23) {
            return;
        }

        // Removing first keeps one pending dialog when modes switch within 3000 ms.
        handler.removeCallbacks(flashDialogRunnable);
        handler.postDelayed(flashDialogRunnable, 3000);
    }

    Runnable flashDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // The checks repeat because 3000 ms have passed: the light may be on by now or the
            // activity closing.
            if (Build.VERSION.SDK_INT > 23) {
                return;
            }

            if (2 == mCameraView.getFlash() || isFinishing()) {
                return;
            }
          CustomDialog2.Builder builder = new CustomDialog2.Builder(MainScanActivity.this);
          builder.setTitle(R.string.open_light_str);
          View view = getLayoutInflater().inflate(R.layout.open_light_content_layout, null);
          final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_auto_open);
          builder.setCustomView(view);
          builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              toggleFlashlight();
              // The box state is stored only on confirm; cancel leaves the preference as it was.
              PreferenceUtil.putBoolean(MainScanActivity.this, "auto_open_light", checkBox.isChecked());
            }
          });
          builder.setNegativeButton(R.string.cancel, null);
          CustomDialog2 dialog = builder.create();
          dialog.setCanceledOnTouchOutside(false);
          dialog.show();

        }
    };

    private void checkPreviewBrightness(int width, int height, byte[] data) {
        // The frame is copied into a direct buffer, which CvUtils receives together with the
        // swapped preview size.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).put(data);
        long now = System.currentTimeMillis();

        // Returns until lightCheckInterval ms have passed since the last check. Example: a check
        // at t=1000 skips frames until t=1300.
        if (now - lastLightCheckTime < lightCheckInterval) {
            return;
        }

        // With the light on no tip is needed, and lastLightCheckTime is not updated, so the first
        // frame after the light goes off is checked at once.
        if (2 == mCameraView.getFlash()) {
            return;
        }

        lastLightCheckTime = now;
        long result = CvUtils.calcPreviewLight(width, height, buffer);
        // Example: a value of 100 counts as dark, 101 as bright.
        final boolean dark = result <= lightThreshold;

        if (isFinishing()) {
            return;
        }

        // Dark shows the pulsing tip; bright restores the off icon and full alpha.
        if (dark) {
            ivLight.setImageResource(R.mipmap.ic_camera_light_tip);
            flFlashlightTips.setVisibility(View.VISIBLE);
            startLightTipAnimation();
        } else {
            ivLight.setImageResource(R.mipmap.ic_camera_lightoff);
            flFlashlightTips.setVisibility(View.GONE);
            stopLightTipAnimation();
        }
    }

    private void startLightTipAnimation() {
        if (lightTipAnimator == null) {
            // Built once: alpha runs from 1 to 0.3 over 1700 ms and back, repeating until
            // cancelled.
            lightTipAnimator = ValueAnimator.ofFloat(1f, 0.3f);
            lightTipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    tvFlashlightTips.setAlpha(value);
                    ivLight.setAlpha(value);
                }
            });
            lightTipAnimator.setDuration(1700);
            lightTipAnimator.setRepeatCount(ValueAnimator.INFINITE);
            lightTipAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }

        // Calling again on each dark check does not restart a pulse that is already running.
        if (!lightTipAnimator.isRunning()) {
            lightTipAnimator.start();
        }
    }

    private void stopLightTipAnimation() {
        if (lightTipAnimator != null) {
            lightTipAnimator.cancel();
        }
        // Alpha is reset because cancel leaves the views at whatever value the pulse last set.
        tvFlashlightTips.setAlpha(1f);
        ivLight.setAlpha(1f);
    }

  @OnClick({R.id.fl_flashlight_tips, R.id.iv_light, R.id.iv_help, R.id.iv_close})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      // The tip banner and the light icon both toggle the light.
      case R.id.fl_flashlight_tips:
      case R.id.iv_light:
        toggleFlashlight();
        break;
      case R.id.iv_help:
        // helpDialog is one instance reused across clicks; the visibility check keeps it from
        // being shown while already up.
        if (!helpDialog.isVisible()) {
          if (selectedPosition == 0) {//普通扫描帮助文件
            helpDialog.setMode(0);
          } else {//主观题扫描帮助文件
            helpDialog.setMode(1);
          }
          helpDialog.show(getFragmentManager(), "");
        }
        break;
      case R.id.iv_close:
        finish();
        break;
    }
  }

  /**
   * Created with the activity and reused; setMode picks table (0) or subjective (1) help before
   * each show.
   */
  private ScanHelpDialogFragment helpDialog = new ScanHelpDialogFragment();

    Runnable showTipsRunnable = new Runnable() {
        @Override
        public void run() {
          // Restores the current mode's tip and schedules emptyTipsRunnable in 5000 ms; with it
          // this forms a loop that runs until both are removed. For a selectedPosition other than
          // 0 or 1 the tip is left as is, but the loop continues.
          if (selectedPosition == 0){
            ivTips.setImageResource(R.mipmap.ic_camera_table);
            tvTips.setText(R.string.table_tips);
          } else if (1 == selectedPosition) {
            ivTips.setImageResource(R.mipmap.ic_camera_paper);
            tvTips.setText(R.string.subjective_tips);
          }
          handler.postDelayed(emptyTipsRunnable, 5000);
        }
    };

    Runnable emptyTipsRunnable = new Runnable() {
        @Override
        public void run() {
          // Keeps the mode's icon but shows the shared empty text, then returns to the mode tip
          // after 2000 ms.
          if (selectedPosition == 0) {
            ivTips.setImageResource(R.mipmap.ic_camera_table);
          } else if (1 == selectedPosition) {
            ivTips.setImageResource(R.mipmap.ic_camera_paper);
          }
          tvTips.setText(R.string.table_empty_tips);
          handler.postDelayed(showTipsRunnable, 2000);

        }
    };

    Runnable errorTipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the error icon and text for 2000 ms, after which showTipsRunnable restarts the
            // normal tip loop.
            ivTips.setImageResource(R.mipmap.ic_camera_table_wrong);
            tvTips.setText(R.string.table_error_tips);
            handler.postDelayed(showTipsRunnable, 2000);
        }
    };

  /**
   * 清除表格标记
   */
  private void clearTableOverlay() {
    // QR mode keeps its view and its camera running.
    if (recognition instanceof QRRecogntion) {
      return;
    }

    // Removes flScan's last child, the most recently added one; with no children getChildAt(-1)
    // returns null and nothing is removed.
    int n = flScan.getChildCount();
    View v = flScan.getChildAt(n - 1);

    if (v != null) {
      flScan.removeView(v);
    }

    if (mCameraView != null) {
      mCameraView.stop();
    }


  }

    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            LogUtil.debug("onCameraOpened" + cameraView.getPreviewSize().toString());
            // Width and height are swapped here. Example: a 1920x1080 preview gives previewWidth
            // 1080 and previewHeight 1920. The QR decode in onPreviewTaken reads the unswapped
            // size instead.
            previewWidth = cameraView.getPreviewSize().getHeight();
            previewHeight = cameraView.getPreviewSize().getWidth();

            final DisplayMetrics metrics = getResources().getDisplayMetrics();

            // For a height of 0 no helper is built, so table-mode frames are not fed anywhere
            // until a later open.
            if (previewHeight > 0) {
                // Each camera start builds a new helper, so the one of the previous start is released.
                if (imageReaderHelper != null) {
                    imageReaderHelper.release();
                }
                imageReaderHelper = new ImageReaderHelper(previewWidth, previewHeight, new ImageReaderHelper.ReadListener() {
                    @Override
                    public void onMarkersDetected(final Bitmap bitmap, int[] marks, final int[][] markPositions) {
                        // Posted to handler, so the view changes run on the handler's thread
                        // whichever thread reports the markers.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                soundPool.play("scan_completed", false);
                                vibrator.vibrate();

                                markView.setBitmap(bitmap);
                                markView.setMarks(markPositions);
                                markView.reset();
                                markView.postInvalidate();

                                // Stops the tip loop and any pending light dialog so the reading
                                // tip stays until a result or failure arrives.
                                handler.removeCallbacks(emptyTipsRunnable);
                                handler.removeCallbacks(showTipsRunnable);
                                handler.removeCallbacks(flashDialogRunnable);
                                tvTips.setText(R.string.table_reading_tips);

                                // This ends with mCameraView.stop(), the call onPause makes, so the
                                // frame shown in markView stays while the table is read.
                                clearTableOverlay();
                            }
                        });
                    }

                    @Override
                    public void onTableRead(ImageReader.AnswerTable table, int recognitionType) {
                        // The recognitionType parameter, not the field, selects the screen; a
                        // value other than 1 or 2 leaves runnable null and nothing happens.
                        Runnable runnable = null;

                        if (1 == recognitionType) {//非主观题
                          // The table is handed to the presenter through a static setter before
                          // the result screen opens.
                          ObjectiveAnalysisPresenter.setAnswerTable(table);
                          runnable = new Runnable() {
                            @Override
                            public void run() {
                              // 跳转到普通扫描结果页
                              ObjectiveScanResultAct.start(MainScanActivity.this);
                              // finish closes the scan screen, so the result screen takes its
                              // place.
                              finish();
                            }
                          };
                        } else if (2 == recognitionType) {// 主观题
                          SubjectiveAnalysisPresenter.setAnswerTable(table);
                          runnable = new Runnable() {
                            @Override
                            public void run() {
                              //这里是主观题的扫描结果
                              SubjectiveScanResultAct.start(MainScanActivity.this);
                              finish();
                            }
                          };
                        }

                        if (runnable != null) {
                            handler.post(runnable);
                        }
                    }

                    @Override
                    public void onReadFailed() {
                        handler.post(errorTipsRunnable);

                        // The error tip shows at once. After 2000 ms the mark view is cleared,
                        // mCameraView.start() is called again (the same call openCameraRunnable makes)
                        // and the current mode is reattached.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                markView.setBitmap(null);

                                if (cameraOpened) {
                                    mCameraView.start();
                                }
                                // Only the helper path reaches here, as QR frames go to decode, so
                                // re-applying the table or subjective mode also restarts the tip
                                // loop and light prompt that onMarkersDetected stopped.
                                applyRecognitionMode(selectedPosition);
                            }
                        }, 2000);
                    }
                });

                // Scale from preview height to screen height. Example: a 2160-pixel-high screen
                // with previewHeight 1440 gives 1.5.
                imageReaderHelper.setScale(metrics.heightPixels / (float)previewHeight);
            }
        }

        @Override
        public void onCameraClosed(com.google.android.cameraview.CameraView cameraView) {
            LogUtil.debug("onCameraClosed");
        }

        @Override
        public void onPreviewTaken(com.google.android.cameraview.CameraView cameraView, byte[] data) {
          LogUtil.info("onPreviewTaken");

          // Only every seventh frame is used: the counter reaches 7, resets to 0 and that frame
          // goes on, while the six before it are dropped.
          frameCounter++;

          if (frameCounter < 7) {
            return;
          }

          frameCounter = 0;
          checkPreviewBrightness(previewWidth, previewHeight, data);

          //如果识别二维码
          if (recognition instanceof QRRecogntion) {
            // The decode gets the preview size as reported, not the swapped fields.
            recognition.decode(data, mCameraView.getPreviewSize().getWidth(), mCameraView.getPreviewSize().getHeight());
          } else {//普通扫描，主观题扫描
            if (imageReaderHelper != null) {
              // recognitionType is 1 or 2 once a mode has been applied; before that it is still 0.
              imageReaderHelper.feedFrame(data, recognitionType);
            }
          }

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableReadDebug(TableReadDebug event) {
        // Shows the duration carried by the debug event as a toast, on the main thread per the
        // subscription's thread mode.
        ToastHelper.show(this, "识别用时: " + DateFormatHelper.getInstance().formatDuration(event.debugTime));
    }
}
