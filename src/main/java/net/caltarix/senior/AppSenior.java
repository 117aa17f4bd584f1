package net.caltarix.senior;

import android.app.Activity;
import android.app.Application;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.event.NetReqCommCheck;
import net.caltarix.senior.main.event.SeesionOverdueMessage;
import net.caltarix.senior.system.ConfigBiz;
import net.caltarix.senior.thirdparty.fresco.FrescoUtil;
import net.caltarix.senior.thirdparty.paycenter.payment.AbstractPayManager;
import net.caltarix.senior.thirdparty.qiyucs.QiyuCS;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.SystemVal;
import net.caltarix.senior.util.telephone.TelephoneUtil;

/**
 * Process start-up, and the state shared by all screens: the mini player's position and
 * playback, and the pay manager waiting for a wallet callback.
 */
public class AppSenior extends Application {
    /** Route root that arouter-compiler generates for this module ("app"). */
    private static final String ROUTE_ROOT = "com.alibaba.android.arouter.routes.ARouter$$Root$$app";

    /** Last position of the mini player; (-1, -1) while none is saved. */
    public float floatX = -1;
    public float floatY = -1;
    public MediaMetadataCompat mediaMetadata;
    public PlaybackStateCompat playbackState;
    public MediaSessionCompat.Token sessionToken;
    public boolean mediaPlaying;
    public AbstractPayManager payManager;
    /** Set after a login. */
    public boolean firstLaunch;

    public static AppSenior fromActivity(Activity activity) {
        return (AppSenior) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SystemVal.versionName = TelephoneUtil.getVersionName(this);
        // Fresco must be ready before the first SimpleDraweeView is inflated.
        FrescoUtil.initFresco(this);
        registerRoutes();
        ARouter.init(this);
        ConfigBiz.init(this);
        QiyuCS.init(this);
        // The app key comes from the manifest's UMENG_APPKEY meta-data.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        EventBusHelper.register(this);
    }

    /**
     * ARouter.init finds the generated route classes by scanning the APK's dex files; hosts without
     * them get the groups and the interceptors added here (after which init scans no dex files).
     */
    private void registerRoutes() {
        try {
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            ((IRouteRoot) Class.forName(ROUTE_ROOT).newInstance()).loadInto(groups);
            // ARouter's own services (the interceptor service every activity route passes through).
            ((IRouteRoot) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi").newInstance()).loadInto(groups);
            // ARouter.addRouteGroup refuses a group whose paths start with another name; this adds it as init would.
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
            // The interceptors (the login check of group "needLogin"), as ARouter's register plugin adds them.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app");
        } catch (ReflectiveOperationException e) {
            LogUtil.error("ARouter", "no generated routes: " + e);
        }
    }

    /**
     * A request refused with 401 while a user is logged in means the session has expired;
     * MainActivity then offers to log in again.
     */
    @Subscribe
    public void onNetReqCommCheck(NetReqCommCheck check) {
        if (check.code == HttpURLConnection.HTTP_UNAUTHORIZED && UserBiz.getInstance().getUserInfo(this) != null) {
            EventBusHelper.post(new SeesionOverdueMessage());
        }
    }
}
