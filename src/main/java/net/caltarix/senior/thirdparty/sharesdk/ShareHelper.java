/*
 * Sends share content to WeChat friends, WeChat Moments or QQ through ShareSDK. getInstance keeps
 * a single ShareHelper through a weak reference, so it lives only as long as some caller holds it.
 * A caller sets a result listener and then calls one of the shareTo methods, which fill
 * ShareParams from the non-empty arguments and start the share. When no listener is set, the
 * helper receives the results itself and shows a toast for a missing WeChat or QQ client.
 * showShareError and ShareActionListener are for callers that handle results themselves.
 */
package net.caltarix.senior.thirdparty.sharesdk;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.util.ToastHelper;

/**
 * 专门解决分享的问题
 */
public class ShareHelper implements PlatformActionListener {
    /**
     * This is the activity from the call that created the instance. Later getInstance calls with
     * another activity still get this one.
     */
    private BaseActivity activity;

    /**
     * The reference is weak, so the helper can be collected once no caller holds it. The next
     * getInstance then builds a new one with the activity it is given.
     */
    private static WeakReference<ShareHelper> instanceRef;

    private static final Object LOCK = new Object();

    // 分享结果的监听器

    private ShareActionListener actionListener;

    public static ShareHelper getInstance(BaseActivity activity) {
        // The lock makes the check and the creation one step, so two threads cannot each build
        // their own instance.
        synchronized (LOCK) {
            ShareHelper resultInstance = instanceRef == null ? null : instanceRef.get();
            if (resultInstance == null) {
                resultInstance = new ShareHelper(activity);

                instanceRef = new WeakReference<>(resultInstance);
            }

            return resultInstance;
        }
    }

    /**
     * @param activity 用来当ui线程的
     */
    private ShareHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 分享结果监听器的设置，默认使用此类当监听器
     *
     * @param actionListener
     */
    public ShareHelper setActionListener(ShareActionListener actionListener) {
        // The listener stays on the shared instance until it is replaced. With null, the shareTo
        // methods fall back to this helper's own callbacks.
        this.actionListener = actionListener;
        return this;
    }

    /**
     * 分享到微信朋友
     *
     * @param title
     * @param text
     * @param url
     */
    public void shareToWechat(String title, String text, String imageUrl, String url) {
        Platform.ShareParams sp = new Platform.ShareParams();

        // Null or empty fields are left unset rather than sent as empty values. The same rule
        // applies to text, url and imageUrl below.
        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }

        if (!TextUtils.isEmpty(text)) {
            sp.setText(text);
        }

        if (!TextUtils.isEmpty(url)) {
            sp.setUrl(url);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }

        // Always shares a web page card, whichever fields were filled.
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

        // The listener is read when the share starts, so the one set just before this call is the
        // one used.
        wechat.setPlatformActionListener(this.actionListener == null ? this : this.actionListener);

        wechat.share(sp);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param title
     * @param text
     * @param url
     */
    public void shareToWechatZone(String title, String text, String imageUrl, String url) {
        Platform.ShareParams sp = new Platform.ShareParams();

        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }

        if (!TextUtils.isEmpty(text)) {
            sp.setText(text);
        }

        if (!TextUtils.isEmpty(url)) {
            sp.setUrl(url);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }

        sp.setShareType(Platform.SHARE_WEBPAGE);

        // Uses the same parameters as shareToWechat; only the platform differs, Moments instead of
        // friends.
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);

        wechat.setPlatformActionListener(this.actionListener == null ? this : this.actionListener);

        wechat.share(sp);
    }

    /**
     * 分享到QQ
     *
     * @param title
     * @param text
     * @param url
     */
    public void shareToQq(String title, String text, String imageUrl, String url) {
        Platform.ShareParams sp = new Platform.ShareParams();

        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }

        if (!TextUtils.isEmpty(text)) {
            sp.setText(text);
        }

        if (!TextUtils.isEmpty(url)) {
            // For QQ the link is set as the title link, not through setUrl as in the WeChat
            // methods.
            sp.setTitleUrl(url);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }

        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform qq = ShareSDK.getPlatform(QQ.NAME);

        qq.setPlatformActionListener(this.actionListener == null ? this : this.actionListener);

        qq.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Only the two missing-client errors produce a toast here; other errors get no message.
        // runOnUiThread makes the toast run on the UI thread, whichever thread delivers the
        // callback.
        if (throwable instanceof WechatClientNotExistException) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(ShareHelper.this.activity, ShareHelper.this.activity.getString(R.string.wechat_install_tips2));
                }
            });
        } else if (throwable instanceof QQClientNotExistException) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(ShareHelper.this.activity, ShareHelper.this.activity.getString(R.string.qq_not_install_tips2));
                }
            });
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 外部分享公用的分享错误提示
     */
    public static final void showShareError(final BaseActivity hostActivity, Throwable throwable) {
        // Unlike onError above, any other error still gets the generic failure toast. All three
        // toasts are posted through the activity's handler.
        if (throwable instanceof WechatClientNotExistException) {
            hostActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(hostActivity, hostActivity.getString(R.string.wechat_install_tips2));
                }
            });
        } else if (throwable instanceof QQClientNotExistException) {
            hostActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(hostActivity, hostActivity.getString(R.string.qq_not_install_tips2));
                }
            });
        } else {
            hostActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(hostActivity, hostActivity.getString(R.string.opt_fail_str));
                }
            });
        }
    }

    /**
     * Base listener with empty callbacks that carries a data value. Subclasses override only the
     * callbacks they need, as ShareBusiness does.
     */
    public static class ShareActionListener<T> implements PlatformActionListener {
        public ShareActionListener(T data) {
            this.data = data;
        }

        public T data;

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }
}
