/*
 * Hosts the three main tabs: a bottom TabLayout drives a SolidViewPager whose pages come from
 * createFragment for page ids 0, 1 and 2. Launches go through launchWithUri, which carries an
 * optional URI that OutsideOpenAppHelper handles after the first layout and again on each new
 * intent. onCreate sets up storage folders, directly before Android M and otherwise only after the
 * storage permissions are granted. EventBus subscribers refresh the user, open the session-expired
 * screen and show toasts for upload results. onDestroy detaches the tab listener and stops media
 * playback.
 */
package net.caltarix.senior.main.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltarix.mediaplayer.MediaService;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.PermissionsManager;
import net.caltarix.senior.R;
import net.caltarix.senior.main.OutsideOpenAppHelper;
import net.caltarix.senior.main.biz.AppUpdateBiz;
import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.event.SeesionOverdueMessage;
import net.caltarix.senior.main.event.ShowGradeSelectDialog;
import net.caltarix.senior.main.ui.fragment.BaseTabFragment;
import net.caltarix.senior.main.ui.fragment.TabHomeWorkFragment;
import net.caltarix.senior.main.ui.fragment.TabPersonalFragment;
import net.caltarix.senior.main.ui.fragment.TabStudyResourceFragment;
import net.caltarix.senior.main.ui.view.SolidViewPager;
import net.caltarix.senior.main.ui.view.TabView;
import net.caltarix.senior.system.SystemConst;
import net.caltarix.senior.tablereader.event.SubjectiveAnswerUploadedToast;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.event.SyncLoginUserInfo;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.bottom_tab_layout)
    TabLayout bottomTabLayout;
    @BindView(R.id.main_view_layout)
    SolidViewPager mainViewLayout;
    private Intent intent;

    public static final void start(BaseActivity activity) {
        ActivityUtil.startActivity(activity, MainActivity.class, null, -1, false);
    }

    public static final void launch(Activity activity) {
        launchWithUri(activity, null);
    }


    /**
     * A null intentUri starts MainActivity with no data; in both cases the enter and exit
     * animations are replaced with R.anim.none.
     */
    public static final void launchWithUri(Activity activity, Uri intentUri) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (intentUri != null) {
            intent.setData(intentUri);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.none, R.anim.none);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Clears the fullscreen flag so the status bar shows on this screen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Before Android M, permissions are granted at install, so the folders are created at
        // once; from M on, creation waits for onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            SystemConst.initDirs(this);
        } else {
            PermissionsManager.requestPermissionsWithCode(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        intent = getIntent();
        initHeadBar();
    }

    private void initHeadBar() {
        // The tab distinct ids 0, 1 and 2 match the page ids given to MemberPagerAdapter, and the
        // tabs are added in that order, so a tab's position equals its pager position.
        TabView.addToLayout(bottomTabLayout, TabView.createTab(bottomTabLayout, 0, getString(R.string.homework_label_str), new int[]{R.mipmap.icon_tab_diagnose_disabled, R.mipmap.icon_tab_diagnose_pressed}, null));
        TabView.addToLayout(bottomTabLayout, TabView.createTab(bottomTabLayout, 1, getString(R.string.study_resource_label_str), new int[]{R.mipmap.icon_tab_book_disabled, R.mipmap.icon_tab_book_pressed}, null));
        TabView.addToLayout(bottomTabLayout, TabView.createTab(bottomTabLayout, 2, getString(R.string.personal_label_str), new int[]{R.mipmap.icon_tab_mine_disabled, R.mipmap.icon_tab_mine_pressed}, null));

        mainViewLayout.setAdapter(new MemberPagerAdapter(getSupportFragmentManager(), new int[]{0, 1, 2}));
        // Pager changes move the tab indicator, and the listener below moves the pager when a tab
        // is selected; together they keep the two in step.
        mainViewLayout.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(bottomTabLayout));
        tabSelectedListener = new ViewPagerOnTabSelectedListener(mainViewLayout) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                TabView tabView = (TabView) tab.getCustomView();
                // Selecting the study resource tab, distinct id 1, also posts
                // ShowGradeSelectDialog.
                if (1 == tabView.getDistinctId()) {
                    EventBusHelper.post(new ShowGradeSelectDialog());
                }
                EventBusHelper.post(new MainTabChanged(tabView.getDistinctId(), 1, tabView.getBundle()));
                // The tab's bundle is sent once with MainTabChanged and then cleared, so a later
                // selection posts a null bundle unless a new one is set.
                tabView.setBundle(null);
            }
        };
        bottomTabLayout.addOnTabSelectedListener(tabSelectedListener);
        // With three pages, an offscreen limit of 2 keeps both other page fragments alive from any
        // position.
        mainViewLayout.setOffscreenPageLimit(2);
        mainViewLayout.setCanScroll(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 授权成功之后，回调
        if (PermissionsManager.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionsManager.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The requestCode is not checked. Folders are created only when both storage
            // permissions are now held; a denial leaves them uncreated.
            SystemConst.initDirs(this);
        }
    }

    public static class MemberPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds page ids rather than positions; getItem maps a position to its id and then to a
         * fragment through createFragment.
         */
        int[] pageIds;

        public MemberPagerAdapter(FragmentManager fm, int[] pageIds) {
            super(fm);
            this.pageIds = pageIds;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(pageIds[position]);
        }

        @Override
        public int getCount() {
            return pageIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty; the visible tab labels come from the TabViews.
            return "";
        }
    }


    private TabLayout.OnTabSelectedListener tabSelectedListener;

    public static class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager vp) {
            this.viewPager = vp;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // smoothScroll is false, so a tab tap jumps straight to its page without animation.
            viewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    @Override
    public void onGlobalLayoutComplete(View rootView) {
        super.onGlobalLayoutComplete(rootView);
        // Calling the subscriber with null refreshes the user once at startup, just as a
        // SyncLoginUserInfo event would, because the bean is never read.
        onSyncLoginUserInfo(null);
        // Handling of outside links and the automatic update check wait 300 ms after the first
        // layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OutsideOpenAppHelper.openFromIntent(MainActivity.this, MainActivity.this.getIntent());

                AppUpdateBiz.getInstance().checkUpdate(MainActivity.this, false);
            }
        }, 300L);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncLoginUserInfo(SyncLoginUserInfo bean) {
        // The refresh runs only when a user is stored; the result goes to a plain SimpleObserver.
        if (UserBiz.getInstance().getUserInfo(MainActivity.this) != null) {
            UserBiz.getInstance().refreshUserInfo(this, new SimpleObserver<UserInfo>());
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        // Handles URIs from intents that reach this already-running instance, for example through
        // LaunchActivity.
        OutsideOpenAppHelper.openFromIntent(this, intent);
    }

    public static BaseTabFragment createFragment(int pageId) {
        switch (pageId) {
            case 0:
                return new TabHomeWorkFragment();
            case 1:
                return new TabStudyResourceFragment();
            case 2:
                return new TabPersonalFragment();
        }
        // Any id other than 0, 1 or 2 yields null.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSeesionOverdueMessage(SeesionOverdueMessage bean) {
        SessionOverdueAct.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabSelectedListener != null) {
            // Removing the anonymous listener, which references this activity, means the TabLayout
            // no longer points back to it after destroy.
            bottomTabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabSelectedListener = null;
        }
        stopFloating(true);
        ((AppSenior) getApplication()).mediaPlaying = false;
        Intent intent = new Intent();
        intent.setAction("com.caltarix.mediaplayer.stop");
        sendBroadcast(intent);
        stopService(new Intent(MainActivity.this, MediaService.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SubjectiveAnswerUploadedToast(SubjectiveAnswerUploadedToast bean) {
        final SubjectiveAnswerUploadedToast result = bean;
        // No toast is shown when the event carries no result.
        if (result.result == null) {
            return;
        }
        // The synced group count picks the message. A count of 0 or less gives the general text,
        // and 1 names the first group. A count of 3 names the first group and also passes the
        // number 3.
        int thId = result.result.getSyncedGroupCount();
        if (thId > 0) {
            if (1 == thId) {
                showToast(getString(R.string.subjective_self_evaluation_result_str3, result.result.getFirstGroupName()));
            } else {
                showToast(getString(R.string.subjective_self_evaluation_result_str2, result.result.getFirstGroupName(), thId));
            }
        } else {
            showToast(getString(R.string.subjective_self_evaluation_result_str));
        }
    }
}
