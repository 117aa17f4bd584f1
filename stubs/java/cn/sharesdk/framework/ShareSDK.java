// Stand-in for the ShareSDK social SDK (not served by any registry): one Platform per name; none counts as installed.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments();
            } else {
                return null;
            }
            platforms.put(name, p);
        }
        return p;
    }

    /**
     * Test control: sets the user (exported account JSON) a platform's client hands back on authorize;
     * null makes the platform not installed again.
     */
    public static void setPlatformUser(String name, String userData) {
        getPlatform(name).user = userData;
    }
}
