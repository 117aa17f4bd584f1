/*
 * Checks the server for a newer Android build and takes the user through updating. checkUpdate
 * fetches the configuration on an io thread and, back on the main thread, passes it to
 * showUpdateDialog. That method decides between a forced update, an optional update or no update.
 * Tapping update downloads the APK through DownloadManager with a progress notification.
 * installDownloadedApk installs the file only if its MD5 matches the server's value and deletes it
 * otherwise. The singleton keeps no state of its own; each call builds a new dialog and new
 * listeners.
 */
package net.caltarix.senior.main.biz;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.opencv.CvUtils;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.model.AppUpdateInfo;
import net.caltarix.senior.main.notification.AppDownloadingNotification;
import net.caltarix.senior.main.ui.view.OperationFragmentDialog;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.system.SystemConst;
import net.caltarix.senior.util.ApplicationUtil;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;
import xyz.talsadex.netlib.download.DownloadBean;
import xyz.talsadex.netlib.helper.DownloadManager;
import xyz.talsadex.netlib.helper.DownloadTaskListener;

public class AppUpdateBiz {

    /**
     * volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile AppUpdateBiz instance;

    private AppUpdateBiz() {
    }

    /**
     * Double-checked locking: once the instance exists, the lock is skipped; the second check
     * inside the lock stops a racing thread from creating a second one.
     */
    public static AppUpdateBiz getInstance() {
        if (instance == null) {
            synchronized (AppUpdateBiz.class) {
                if (instance == null) {
                    instance = new AppUpdateBiz();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when a dialog was shown. Missing info or a missing version returns false
     * without notifying anyone. A version that is neither forced nor optional counts as no update:
     * it is passed to checkUpdateObserver, if one was given, and false is returned.
     */
    public synchronized boolean showUpdateDialog(final BaseActivity activity, final AppUpdateInfo updateInfo, SimpleObserver<AppUpdateInfo> checkUpdateObserver) {

        if (updateInfo == null) {
            return false;
        }

        if (updateInfo.updateInfo == null || updateInfo.updateInfo.version == null) {
            return false;
        }

        final AppUpdateInfo.Version versionInfo = updateInfo.updateInfo.version;

        boolean force;

        // The minimum check runs first, so a version matching both checks is treated as a forced
        // update.
        if (versionInfo.matchesMinimumVersion()) {
            force = true;
        } else {
            if (versionInfo.matchesMaximumVersion()) {
                force = false;
            } else {
                if (checkUpdateObserver != null) {
                    checkUpdateObserver.onNext(updateInfo);
                }
                return false;
            }
        }

        final AppDownloadingNotification downloadNotification = AppDownloadingNotification.getInstance();

        final OperationFragmentDialog updateDialog = OperationFragmentDialog.newInstance();
        updateDialog.inflateContent(activity, R.layout.dialog_update_layout);

        final TextView updateNowView = (TextView) updateDialog.findContentViewById(R.id.update_now);
        View notUpdateNow = updateDialog.findContentViewById(R.id.not_update_now);

        final TextView titleView = (TextView) updateDialog.findContentViewById(R.id.title_view);
        final TextView contentTitleView = (TextView) updateDialog.findContentViewById(R.id.content_title_view);
        final TextView contentView = (TextView) updateDialog.findContentViewById(R.id.content_view);

        // Copied into an effectively final local so the anonymous click listener can read it.
        final boolean force2 = force;

        // A single listener serves both buttons and tells them apart by view id; the dismiss check
        // at its end applies to both.
        View.OnClickListener dialogsClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.not_update_now) {

                } else if (id == R.id.update_now) {
                    // Switches the dialog to a downloading state, shows the notification with its
                    // progress reset, and starts fetching the version's URL.
                    updateNowView.setText(R.string.updating);
                    titleView.setText(R.string.downloading_app_title_str);
                    contentTitleView.setVisibility(View.GONE);
                    contentView.setText(R.string.downloading_app_content_str);
                    downloadNotification.show(activity);
                    downloadNotification.resetProgress();

                    // The bean chooses where the file lands; see DownloadInfoBean.
                    DownloadInfoBean downInfoBean = new DownloadInfoBean(updateInfo.updateInfo.version.url);

                    DownloadManager.getInstance()
                            .download(downInfoBean, new DownloadTaskListener() {
                                @Override
                                public void onSuccess(DownloadBean bean) {
                                    // complete() runs before the MD5 check in
                                    // installDownloadedApk, so it is called even when that check
                                    // then rejects and deletes the file.
                                    downloadNotification.complete();
                                    installDownloadedApk(activity, bean.getFilePath(), versionInfo.md5Verify);
                                }

                                @Override
                                public void onProgress(long alreadyDownloaded, long totalSize) {
                                    downloadNotification.updateProgress(alreadyDownloaded, totalSize);
                                }

                                @Override
                                public void onFailure(DownloadBean bean) {
                                    // As a file that fails its check in installDownloadedApk.
                                    downloadNotification.cancel();
                                    activity.showToast(activity.getString(R.string.app_download_error_str));
                                }
                            });
                }
                // 非强制更新时点击后关闭对话框
                if (updateDialog != null && updateDialog.getDialog() != null && updateDialog.getDialog().isShowing() && !force2) {
                    // Skipped in forced mode, so the dialog stays open and shows the downloading
                    // text. The getDialog and isShowing checks avoid dismissing a dialog that is
                    // not attached or already closed.
                    updateDialog.dismiss();
                }
            }
        };

        updateNowView.setOnClickListener(dialogsClick);
        notUpdateNow.setOnClickListener(dialogsClick);


        OperationFragmentDialog updateDialogWrapper = updateDialog;
        // Cancelable by default; only a forced update turns this off, alongside hiding the not-now
        // button.
        updateDialogWrapper.setCancelableOption(true);
        if (force) {
            updateDialogWrapper.setCancelableOption(false);
            // 强制更新版本
            titleView.setText(activity.getString(R.string.find_new_version_str2));
            notUpdateNow.setVisibility(View.GONE);
            updateNowView.setTextColor(Color.WHITE);
            updateNowView.setBackgroundResource(R.drawable.bg_oval_blue);
            // With the not-now button hidden, the update button becomes the only button: its left
            // margin is dropped and it is widened to 200dp. The cast requires the button's parent
            // to be a LinearLayout.
            LinearLayout.LayoutParams lp333 = (LinearLayout.LayoutParams) updateNowView.getLayoutParams();
            lp333.leftMargin = 0;
            lp333.width = ScreenUtil.dpToPx(activity, 200.0F);
            updateNowView.setLayoutParams(lp333);
        }
        updateDialogWrapper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });


        // The content shows the upgrade notes under the version name prefixed with "v"; for
        // example, versionName 2.1.0 displays as v2.1.0.
        contentView.setText(versionInfo.upgradeIntro);
        contentTitleView.setText("v" + versionInfo.versionName);

        // Shown with a null fragment tag.
        updateDialogWrapper.show(activity.getSupportFragmentManager(), null);

        return true;

    }


    /**
     * isHandleForUser marks a check the user asked for. In that case the dialog is offered
     * whenever the version warrants it, and otherwise the observer passed to showUpdateDialog
     * shows an is-latest toast. For a background check the dialog appears only when the server
     * sets version.alert, and no toast is shown.
     */
    @SuppressWarnings("unchecked")
    public final void checkUpdate(final BaseActivity activity, final boolean isHandleForUser) {
        Observable<AppUpdateInfo> oav = Observable.just(activity)
                .map(new Function<Context, AppUpdateInfo>() {
                    @Override
                    public AppUpdateInfo apply(Context context) {

                        List<KeyValuePair<String, String>> postData = new ArrayList<>();
                        postData.add(new KeyValuePair("type", "android"));

                        String responseString = HttpRequester.getInstance().getAsString(
                                context,
                                ApiConst.getApiUrl2(context),
                                "v1/students/configs/{type}",
                                postData,
                                (List<KeyValuePair<String, String>>) null
                        );
                        if (TextUtils.isEmpty(responseString)) {
                            return null;
                        }

                        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(responseString);
                        // Only the data part of the parsed response envelope is mapped to
                        // AppUpdateInfo.
                        return GsonHelper.fromJsonElement(AppUpdateInfo.class, message.data);
                    }
                });

        oav.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {

                    @Override
                    public void onNext(Object o) {

                        // The cast relies on the map above emitting AppUpdateInfo; a null value is
                        // ignored by handleUpdateInfo.
                        AppUpdateInfo updateInfo = (AppUpdateInfo) o;

                        handleUpdateInfo(updateInfo);

                    }

                    // Reached only through the observer built in the user-initiated branch below,
                    // when showUpdateDialog finds the version neither forced nor optional.
                    public void onNoUpdate(AppUpdateInfo updateInfo) {
                        // 没有更新
                        activity.showToast(activity.getString(R.string.is_latest_version_str));
                    }

                    public void handleUpdateInfo(AppUpdateInfo updateInfo) {
                        if (updateInfo == null) {
                            return;
                        }
                        if (isHandleForUser) {
                            showUpdateDialog(activity, updateInfo, new SimpleObserver() {
                                @Override
                                public void onNext(Object o) {
                                    onNoUpdate((AppUpdateInfo) o);
                                }
                            });
                        } else {
                            if (updateInfo.updateInfo != null && updateInfo.updateInfo.version != null && updateInfo.updateInfo.version.alert) {
                                showUpdateDialog(activity, updateInfo, null);
                            }
                        }
                    }

                });
    }


    /**
     * The APK is installed only when the file exists and its MD5 matches. Otherwise the user sees
     * the error toast and any file present is deleted, so a corrupt download is not left in the
     * app directory. Each download gets a fresh timestamp name, so a retry never reuses the
     * rejected file.
     */
    private void installDownloadedApk(BaseActivity activity, String downloadPath, String md5) {

        File appFile = new File(downloadPath);

        if (appFile.exists()
                && verifyFileMd5(downloadPath, md5)) {
            ApplicationUtil.installApk(activity, appFile);
        } else {
            // 应用下载出错
            activity.showToast(activity.getString(R.string.app_download_error_str));
            if (appFile.exists()) {
                appFile.delete();
            }
        }
    }

    /**
     * The comparison ignores case, so "AB12" matches "ab12". An empty or null hash from CvUtils
     * counts as a failure, and so does a null expected md5, because equalsIgnoreCase(null) is
     * false.
     */
    private boolean verifyFileMd5(String filePath, String md5) {
        String soFileMd5 = CvUtils.fileMd5(filePath);
        if (TextUtils.isEmpty(soFileMd5)) {
            return false;
        }
        if (soFileMd5.equalsIgnoreCase(md5)) {
            return true;
        }

        return false;
    }


    /**
     * Sets the download target to SystemConst.appDir, with a file name made of the current epoch
     * milliseconds plus ".apk".
     */
    public static class DownloadInfoBean extends DownloadBean {

        public DownloadInfoBean(String fileUrl) {
            super(null, fileUrl);
        }

        @Override
        protected void init() {
            directory = SystemConst.appDir;
            fileName = System.currentTimeMillis() + ".apk";
        }
    }


}
