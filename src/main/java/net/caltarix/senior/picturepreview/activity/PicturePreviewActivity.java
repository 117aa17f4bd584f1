/*
 * Full-screen activity that pages through image paths passed in its launch intent, with a dot
 * indicator following the current page. onCreate binds the indicator, then calls initHeadBar,
 * initPictureList and setupPager in that order. The first finds the views, the second reads the
 * extras and builds the adapter and save dialog, and the third wires the pager, which needs all of
 * these. displayMode decides what a tap on an image does: in mode 1 it slides the title bar up or
 * down, and in mode 0 it closes the screen.
 */
package net.caltarix.senior.picturepreview.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.IndicatorView;
import net.caltarix.senior.main.ui.view.OperationDialog;
import net.caltarix.senior.picturepreview.adapter.PicPreviewAdapter;
import net.caltarix.senior.picturepreview.view.HackyViewPager;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ScreenUtil;

public class PicturePreviewActivity extends BaseActivity {

    @BindView(R.id.indicator_view)
    IndicatorView mIndicatorView;

    /**
     * Read from the PATH_LIST extra; the adapter pages through this list, and its size sets the
     * indicator's point count.
     */
    private List<String> pathList;



    private HackyViewPager viewPager;
    private PicPreviewAdapter picPreviewAdapter;
    /**
     * 1 shows the title bar with the select icon, and taps toggle the bar; 0 hides the title bar,
     * shows the download icon, and taps finish the activity. Any other value leaves the layout's
     * own visibility and ignores taps.
     */
    private int displayMode;
    private OperationDialog operationDialog;
    private View titleLayout;
    private ImageView selectPicView;  //选择照片
    private ImageView downloadView;   //下载
    /**
     * Flipped before each animation, so the first tap in mode 1 makes it true and slides the bar
     * off screen.
     */
    private boolean barsVisible = false;
    /**
     * Updated from the adapter's onPathSelected callback.
     */
    private String currentPath = "";
    private int currentIndex;

    /**
     * @note 启动图片展示界面
     */
    public static void start(BaseActivity activity, ArrayList<String> list, int currentIndex) {
        // The list and start index are passed under PATH_LIST and CUR_INDEX, which initPictureList
        // reads back. The index should lie within the list.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PATH_LIST", list);
        bundle.putInt("CUR_INDEX", currentIndex);
        ActivityUtil.startActivity(activity, PicturePreviewActivity.class, bundle, 0, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_picture_preview);
        // Binding must come before initPictureList, which uses mIndicatorView.
        ButterKnife.bind(this);
        initHeadBar();
        initPictureList();
        setupPager();
    }

    /**
     * 初始化顶部栏的状态
     */
    public void initHeadBar() {
        titleLayout = findViewById(R.id.layout_pic_preview_title);
        viewPager = (HackyViewPager) findViewById(R.id.vPagerPics);
        selectPicView = (ImageView) findViewById(R.id.iv_is_select_pic);
        downloadView = (ImageView) findViewById(R.id.iv_download);
    }

    /**
     * 初始化图片列表、选中下标，当前页
     */
    public void initPictureList() {
        // PATH_LIST must be in the intent; if it is missing, getStringArrayListExtra returns null
        // and the size() call below throws.
        pathList = getIntent().getStringArrayListExtra("PATH_LIST");
        // Falls back to the first image when CUR_INDEX is absent.
        currentIndex = getIntent().getIntExtra("CUR_INDEX", 0);
        mIndicatorView.setPointNumber(pathList.size());
        mIndicatorView.setSelPointIndex(currentIndex);
        // With one image there is nothing to track, so the indicator is hidden; with 3 paths and
        // index 1, three points show with the second one selected.
        if (1 == mIndicatorView.getPointNumber()) {
            mIndicatorView.setVisibility(View.INVISIBLE);
        }
        picPreviewAdapter = new PicPreviewAdapter(this, pathList);
        operationDialog = new OperationDialog(this);
        // The save entry's handler only dismisses the dialog.
        operationDialog.addOperation(getString(R.string.save_str), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operationDialog.dismiss();
            }
        });
    }

    /**
     * @note 设置viewpager
     */
    public void setupPager() {
        // With an empty list this returns before the pager gets its adapter and before any click
        // or page listener is set.
        if (0 == pathList.size()) {
            return;
        }
        // Keeps one page on each side of the current one loaded.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.space_24px)); //设置每页之间的间距
        viewPager.setAdapter(picPreviewAdapter);
        // Must come after setAdapter, because the pager has no pages to select before that.
        viewPager.setCurrentItem(currentIndex);
        picPreviewAdapter.setOnItemClickListener(new PicPreviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (displayMode == 1) {
                    barsVisible = !barsVisible;
                    if (barsVisible) {
                        // When the bar becomes visible-flagged it moves from 0 to minus 49.5 dp in
                        // pixels over 300 ms, sliding up out of view; the else branch runs the
                        // reverse to bring it back.
                        ObjectAnimator.ofFloat(titleLayout, "translationY", 0,
                                -ScreenUtil.dpToPx(PicturePreviewActivity.this, 49.5f)).setDuration(300).start();
                    } else {
                        ObjectAnimator.ofFloat(titleLayout, "translationY",
                                -ScreenUtil.dpToPx(PicturePreviewActivity.this, 49.5f), 0).setDuration(300).start();
                    }
                } else if (displayMode == 0) {
                    ActivityUtil.finishActivity(PicturePreviewActivity.this);
                }
            }

            @Override
            public void onPathSelected(String imgPath) {
                currentPath = imgPath;
            }
        });
        // Chooses which title icon and bar state match the mode.
        if (displayMode == 1) {
            selectPicView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        } else if (displayMode == 0) {
            downloadView.setVisibility(View.VISIBLE);
            selectPicView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the indicator's selected point in step with swipes.
                mIndicatorView.setSelPointIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        findViewById(R.id.layout_pic_preview_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The close area finishes the activity whatever displayMode is, once setupPager has passed
        // the empty-list check.
        findViewById(R.id.layout_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.finishActivity(PicturePreviewActivity.this);
            }
        });

    }

    /**
     * @note 设置全屏效果
     */
    private void setFullScreen(boolean fullScreen) {
        // true sets FLAG_FULLSCREEN to hide the status bar and FLAG_LAYOUT_NO_LIMITS to let
        // content extend past the screen edges; false clears both flags.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


}
