/*
 * Starts the Qiyu customer-service SDK for the whole app. init passes the Application, the options
 * from buildOptions and a UnicornGlideLoader to Unicorn.init. buildOptions sets the notification,
 * power-saving and UI settings, and takes the UI part from buildUiCustomization. The context is
 * used only to read strings and colors while the options are built. QiyuCSBiz later works with the
 * same SDK through Unicorn's static calls.
 */
package net.caltarix.senior.thirdparty.qiyucs;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.MainActivity;

/**
 * 七鱼的初始化
 */
public final class QiyuCS
{
    /**
     * 初始化七鱼
     *
     * @param context 必须是  appContext；
     */
    public static void init(Application context)
    {
        // 调用SDK的初始化方法

        boolean init = Unicorn.init(context, "YOUR_QIYU_APP_KEY", buildOptions(context),
                new UnicornGlideLoader(context));

        // 提示：初始化失败！

        if (!init)
        {
            // A false result from Unicorn.init is only logged, not thrown, so app startup
            // continues either way.
            Log.e("", "Qiyu init failed!");
        }
    }

    /**
     * 构建SDK的一些配置选项
     */
    private static YSFOptions buildOptions(Context context)
    {
        // A tap on a notification opens MainActivity. The notification title is the same
        // online-service label that QiyuCSBiz uses as the chat window title.
        YSFOptions options = new YSFOptions();

        /**
         * 状态栏和通知栏的通知配置
         */
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();

        /**
         * 状态栏和通知栏的通知的小图标
         */
        options.statusBarNotificationConfig.notificationSmallIconId = R.mipmap.ic_launcher;

        /**
         * 通知栏标题
         */
        options.statusBarNotificationConfig.contentTitle = context.getString(R.string.online_cs_label_str);

        /**
         * 通知栏点击跳转的入口
         */
        options.statusBarNotificationConfig.notificationEntrance = MainActivity.class;

        /**
         * 省电配置
         */
        options.savePowerConfig = new SavePowerConfig();

        /**
         * 设置ui风格，例如背景色等
         */
        options.uiCustomization = buildUiCustomization(context);

        return options;
    }

    /**
     * 快捷设置
     */
    private static UICustomization buildUiCustomization(Context context)
    {
        // 详见类 UICustomization
        UICustomization uiCustomization = new UICustomization();

        uiCustomization.titleBarStyle = 0;// 标题栏样式

        // Takes a color resource id, not a resolved color, while the text colors below are first
        // resolved through getResources().getColor.
        uiCustomization.titleBackgroundResId = R.color.white;// 标题栏背景颜色或背景图片ID，配合titleBarStyle使用

        // 顶部轮播条文本字体大小（单位：sp）
        uiCustomization.topTipBarTextSize = 16;

        /*
         * 顶部轮播条文本颜色
         */
        uiCustomization.topTipBarTextColor = context.getResources().getColor(R.color.black);

        /**
         * 文字提示颜色
         */
        uiCustomization.tipsTextColor = context.getResources().getColor(R.color.black);

        uiCustomization.buttonTextColor = context.getResources().getColor(R.color.font_color_secondary);// 按钮文字颜色
        // Like titleBackgroundResId, this is a resource id, unlike buttonTextColor on the line
        // above, which is a resolved color value.
        uiCustomization.buttonBackgroundColorList = R.color.font_color_tertiary;// 按钮背景颜色

        return uiCustomization;
    }
}
