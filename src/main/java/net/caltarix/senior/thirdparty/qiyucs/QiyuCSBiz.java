/*
 * Opens the Qiyu customer-service chat for the logged-in user and keeps the SDK's copy of that
 * user current. openService sends a user who is not logged in to LoginActivity. Otherwise it calls
 * syncUserInfo, which reads the user from UserBiz and gives Unicorn a YSFUserInfo whose data is
 * the JSON built by buildUserInfoJson. clearUserInfo removes that user from the SDK again.
 */
package net.caltarix.senior.thirdparty.qiyucs;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.SystemVal;
import net.caltarix.senior.util.telephone.TelephoneUtil;

public final class QiyuCSBiz
{
    /**
     * 打开客服服务，未登录时跳转到登录页
     *
     * @param hostActivity 用于打开客服的页面
     * @param url
     * @param extra
     */
    public static final void openService(BaseActivity hostActivity, String pageTitle, String url, String extra)
    {
        // A null user means no login. In that case the chat is not opened and the caller is taken
        // to the login screen instead.
        if (UserBiz.getInstance().getUserInfo(hostActivity) == null)
        {
            LoginActivity.start(hostActivity);
            return;
        }

        String sourceTitle = pageTitle;

        // 来源标题，为空时使用应用名称

        if (TextUtils.isEmpty(sourceTitle))
        {
            // A null or empty page title falls back to the app name, so the consult source always
            // carries a title.
            sourceTitle = hostActivity.getString(R.string.app_name);
        }

        // The user is pushed again on every open, so the agent sees the current name, phone and
        // device data. The boolean result is ignored because the login check above has already
        // run.
        syncUserInfo(hostActivity);

        // 咨询来源页面信息
        ConsultSource source = new ConsultSource(url, sourceTitle, extra);

        // When the service is not available, nothing happens and the user gets no message.
        if (Unicorn.isServiceAvailable())
        {
            // 启动七鱼客服

            Unicorn.openServiceActivity(hostActivity, hostActivity.getString(R.string.online_cs_label_str), source);
        }
    }

    /**
     * 清除七鱼的用户信息
     */
    public static void clearUserInfo()
    {
        Unicorn.setUserInfo(null);
    }

    /**
     * 同步七鱼的用户信息
     *
     * @param context
     * @return 没有登录用户时返回false
     */
    public static final boolean syncUserInfo(Context context)
    {
        UserInfo userInfo = UserBiz.getInstance().getUserInfo(context);

        if (userInfo == null)
        {
            return false;
        }

        YSFUserInfo qiyuUserInfo = new YSFUserInfo();

        qiyuUserInfo.userId = userInfo.userId;

        qiyuUserInfo.data = buildUserInfoJson(context, userInfo);

        Unicorn.setUserInfo(qiyuUserInfo);

        return true;
    }

    /**
     * 构建七鱼用户信息
     *
     * @param userInfo
     * @return 用户信息的json
     */
    private static String buildUserInfoJson(Context context, UserInfo userInfo)
    {
        // Builds eight entries numbered 1 to 8. The email entry is sent with no value, and the
        // device and network fields are read fresh on every call.
        List<QiyuUserInfoBean> userInfoList = new ArrayList<>();

        userInfoList.add(new QiyuUserInfoBean(1, "real_name", null, userInfo.name, null, false));
        userInfoList.add(new QiyuUserInfoBean(2, "mobile_phone", null, userInfo.phone, null, false));
        userInfoList.add(new QiyuUserInfoBean(3, "email", null, null, null, false));

        userInfoList.add(new QiyuUserInfoBean(4, "numId", "numId", userInfo.numId, null, false));

        // 设备信息

        userInfoList.add(new QiyuUserInfoBean(5, "phone",
                "手机型号", StringUtil.replace(TelephoneUtil.getDeviceBrand(), "/", "") + " " + TelephoneUtil.getDeviceModel(), null, false));
        // Name and version are joined with two spaces, then every "/" is removed. The brand above
        // gets the same treatment, so brand "A/B" with model "X" becomes "AB X".
        userInfoList.add(new QiyuUserInfoBean(6, "system",
                "手机系统", StringUtil.replace(TelephoneUtil.getSystemName() + "  " + TelephoneUtil.getSystemVersion(), "/", ""), null, false));
        userInfoList.add(new QiyuUserInfoBean(7, "appversion",
                "app版本", context.getString(R.string.app_name) + "_" + TelephoneUtil.getAppVersion(context), null, false));

        // 当前网络环境

        userInfoList.add(new QiyuUserInfoBean(8, "interstate",
                "当前网络环境", SystemVal.getNetworkType(context)+" "+SystemVal.getNetworkOperator(context), null, false));

        // Serializes the list as a JSON array. The date format applies only to Date values inside
        // the beans.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(userInfoList);
    }
}
