/*
 * Third-party login with QQ and WeChat through ShareSDK. The two getters look up the platforms,
 * authorize attaches a listener and asks for the user's profile, and logout clears the stored
 * accounts of both.
 */
package net.caltarix.senior.thirdparty.sharesdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class LoginHelper
{

    /**
     * 获取QQ平台
     */
    public static final Platform getQqPlatform()
    {
        return ShareSDK.getPlatform(QQ.NAME);
    }

    public static final Platform getWechatPlatform()
    {
        return ShareSDK.getPlatform(Wechat.NAME);
    }

    /**
     * 授权
     *
     * @param qq
     * @param actionListener
     */
    public static final void authorize(Platform qq, PlatformActionListener actionListener)
    {
        // Any platform can be passed, despite the parameter name. A null platform is ignored and
        // the listener never fires.
        if (qq == null)
        {
            return;
        }

        // The listener is attached first so that it receives the result of the showUser request
        // below.
        qq.setPlatformActionListener(actionListener);

        // 使用客户端授权

        qq.SSOSetting(true);

        // 请求用户信息

        qq.showUser(null);
    }

    /**
     * 退出登录效果
     */
    public static void logout()
    {
        // Both accounts are removed, whichever platform was used to log in.
        getQqPlatform().removeAccount(true);
        getWechatPlatform().removeAccount(true);
    }
}
