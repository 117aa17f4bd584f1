/*
 * Share or login listener that reacts only to failures. onError passes the error to
 * ShareHelper.showShareError, which posts a toast through the given activity's handler. Success
 * and cancel do nothing.
 */
package net.caltarix.senior.thirdparty.sharesdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import net.caltarix.senior.BaseActivity;

/**
 * 分享或者登陆的时候的简单处理，主要解决弹Toast的问题
 */
public class SimplePlatformActionListener implements PlatformActionListener
{
    BaseActivity activity;

    public SimplePlatformActionListener(BaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
    {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable)
    {
        ShareHelper.showShareError(activity, throwable);
    }

    @Override
    public void onCancel(Platform platform, int i)
    {

    }
}
