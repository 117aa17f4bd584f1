/*
 * Image loader that QiyuCS hands to Unicorn.init. It keeps the context it was built with, and
 * QiyuCS passes the Application there, so the loader does not hold an activity.
 */
package net.caltarix.senior.thirdparty.qiyucs;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 七鱼SDK使用的图像加载类
 */
public class UnicornGlideLoader implements UnicornImageLoader
{
    Context context = null;

    public UnicornGlideLoader(Context context)
    {
        this.context = context;
    }

    @Override
    public void loadImage(String uriString, final int width, final int height, final ImageLoaderListener listener)
    {
        // 未实现异步加载
    }

    @Nullable
    @Override
    public Bitmap loadImageSync(String s, int i, int i1)
    {
        // 未实现同步加载
        return null;
    }
}
