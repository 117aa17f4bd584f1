/*
 * Sends usage statistics to the v1/public/statistics endpoint at the second API base URL. Each
 * method builds a Gson JsonObject on the calling thread, then posts it inside an RxJava map on the
 * io scheduler so the caller never waits on the network. reportScanInfo and postStatistics wrap
 * their payload under an outer "data" key and post it as a JSON body. reportVideoAction instead
 * sends the flat object's text as a form field named data. None of the methods returns the
 * server's reply to its caller.
 */
package net.caltarix.senior.main.biz;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.SystemVal;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class AppStatisticsBiz {

    /**
     * Guards creation of the shared instance; the instance is held only weakly.
     */
    private static final Object lock = new Object();
    private static WeakReference<AppStatisticsBiz> instanceRef;

    /**
     * Returns the existing instance while something else still references it strongly; once the
     * garbage collector clears the weak reference, the next call builds a fresh one. The lock
     * stops two threads from each creating and publishing their own instance.
     */
    public static AppStatisticsBiz getInstance() {
        synchronized (lock) {
            AppStatisticsBiz instance = instanceRef == null ? null : instanceRef.get();
            if (instance == null) {
                instance = new AppStatisticsBiz();
                instanceRef = new WeakReference<>(instance);
            }
            return instance;
        }
    }

    /**
     * Posts one scan record tagged with index s-ai_qscan_info: device info, picture URL, scan text
     * and the current epoch milliseconds. A null context ends the call before anything is built or
     * sent.
     */
    public void reportScanInfo(Context mContext, String picUrl, String scanInfo) {

        Context appContext = mContext;

        if (appContext == null) {
            return;
        }

        JsonObject subObj = new JsonObject();
        subObj.addProperty("index", "s-ai_qscan_info");
        // Concatenating with an empty string turns the device info into text, so a null result is
        // sent as the string "null" rather than a JSON null.
        subObj.addProperty("device_info", "" + SystemVal.getDeviceInfo(appContext));
        subObj.addProperty("picture_url", picUrl);
        subObj.addProperty("qscan_info", scanInfo);
        subObj.addProperty("time", System.currentTimeMillis());

        JsonObject jo = new JsonObject();

        jo.add("data", subObj);

        // The context is captured here and used on the io thread after this method has returned.
        Observable.just(jo)
                .map(new Function<JsonObject, Object>() {
                    @Override
                    public Object apply(JsonObject jsonObject) {
                        HttpRequester.getInstance().postJson(
                                appContext,
                                ApiConst.getApiUrl2(appContext),
                                "v1/public/statistics",
                                null,
                                jsonObject.toString()
                        );
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>());

    }

    /**
     * Records an action on a video, tagged with index s-topic_info. With no logged-in user the
     * account is sent as "0". A null video ends the call without sending.
     */
    public void reportVideoAction(Activity mActivity, final VideoInfo videoInfo, String action) {

        UserInfo user = UserBiz.getInstance().getUserInfo(mActivity);

        if (videoInfo == null) {
            return;
        }

        JsonObject jo = new JsonObject();

        jo.addProperty("index", "s-topic_info");
        jo.addProperty("time", System.currentTimeMillis());
        jo.addProperty("product_id", videoInfo.productId);
        jo.addProperty("catalog_name", videoInfo.videoName);
        jo.addProperty("add_from", "3");
        jo.addProperty("account", user != null ? user.userId : "0");
        jo.addProperty("action", action);


        Observable.just(jo)
                .map(new Function<JsonObject, Object>() {
                    @Override
                    public Object apply(JsonObject jsonObject) {

                        List<KeyValuePair<String, String>> postData = new ArrayList<>();
                        // Unlike reportScanInfo, the JSON text travels as the value of a form
                        // field named data rather than as the request body.
                        postData.add(new KeyValuePair("data", jsonObject.toString()));

                        HttpRequester.getInstance().postAsString(
                                mActivity,
                                ApiConst.getApiUrl2(mActivity),
                                "v1/public/statistics",
                                null,
                                postData
                        );
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>());

    }

    /**
     * Posts a caller-built object wrapped under a "data" key as a JSON body. Subscribing and
     * observing both stay on io, and subscribe() is given no callbacks, so the response string
     * returned by the map is dropped.
     */
    public void postStatistics(final Activity mActivity, JsonObject jo) {

        Observable.just(jo)
                .map(new Function<JsonObject, String>() {
                    @Override
                    public String apply(JsonObject jsonObject) {

                        JsonObject j = new JsonObject();

                        j.add("data", jsonObject);

                        return HttpRequester.getInstance().postJson(
                                mActivity,
                                ApiConst.getApiUrl2(mActivity),
                                "v1/public/statistics",
                                null,
                                j.toString()
                        );
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe();

    }

}
