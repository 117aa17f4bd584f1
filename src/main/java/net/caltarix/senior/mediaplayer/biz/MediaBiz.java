/*
 * Fetches a product's play list and video list from the backend and sends delete requests for
 * single media items. Each public method wraps a blocking HttpRequester call in
 * Observable.just("").map(...), runs it on the io scheduler and delivers the result to the
 * caller's SimpleObserver on the Android main thread. The subscription starts inside the method,
 * so the request goes out as soon as the method is called. Server errors go to the calling
 * BaseActivity on its UI thread, and a successful play list payload is also cached in preferences.
 */
package net.caltarix.senior.mediaplayer.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.mediaplayer.bean.PlayListResultBean;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class MediaBiz {

    /**
     * A soft reference lets the collector drop the instance under memory pressure; getInstance
     * then builds another, which costs nothing since MediaBiz holds no instance state.
     */
    private static SoftReference<MediaBiz> instance;
    private static final Object lock = new Object();

    /**
     * Synchronizing on lock makes the check and the creation a single step for concurrent callers.
     */
    public static MediaBiz getInstance() {
        synchronized (lock) {
            if (instance == null || instance.get() == null) {
                MediaBiz biz = new MediaBiz();
                instance = new SoftReference<>(biz);
            }
            return instance.get();
        }
    }

    /**
     * Performs a blocking GET of the product's medias and returns the body as text, so callers
     * must be off the main thread, as loadPlayList is. The id pair goes with the {id} placeholder
     * of the path, and no query pairs are sent.
     */
    private String fetchMedias(Activity activity, String deviceId) {
        List<KeyValuePair<String, String>> uriParams = new ArrayList<>();
        uriParams.add(new KeyValuePair<>("id", deviceId));
        String result = HttpRequester.getInstance().getAsString(activity, ApiConst.getSmartFactoryUrl2(activity), "/app/v2/products/{id}/medias", uriParams, (List<KeyValuePair<String, String>>) null);
        LogUtil.info("Medias:" + result);

        return result;
    }

    /**
     * The empty string given to just is only a trigger that map ignores; the network work runs on
     * the io thread chosen by subscribeOn, and observer receives the bean on the main thread.
     */
    public void loadPlayList(final BaseActivity activity, final String productId, SimpleObserver<PlayListResultBean> observer) {
        Observable.just("")
                .map(new Function<String, PlayListResultBean>() {
                    @Override
                    public PlayListResultBean apply(String s) throws Exception {
                        PlayListResultBean ret = null;
                        String result = fetchMedias(activity, productId);
                        LogUtil.info("result=" + result);

                        final HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(result);
                        if (message.isSuccess()) {
                            // The raw data string is cached under play_list_data before it is
                            // parsed into the bean.
                            PreferenceUtil.putString(activity, "play_list_data", message.getDataString());
                            ret = GsonHelper.fromJson(PlayListResultBean.class, message.getDataString());
                        } else {
                            // This code runs on an io thread, so dialog and error handling are
                            // posted to the UI thread; a failed response without an error flag
                            // shows nothing and yields null.
                            if (message.hasError()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoadingDialog();
                                        activity.handleHttpMessage(message);
                                    }
                                });
                            }
                        }
                        if (ret != null) {
                            return ret;
                        } else {
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Sends a blocking DELETE for one audio item of a product and hands the raw response text,
     * unparsed, to observer on the main thread; the productId and audioId pairs go with the two
     * placeholders of the path.
     */
    public void loadMedia(final Activity activity, final String productId, final String audioId, SimpleObserver<String> observer) {
        Observable.just("")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        List<KeyValuePair<String, String>> uri = new ArrayList<>();
                        uri.add(new KeyValuePair<>("productId", productId));
                        uri.add(new KeyValuePair<>("audioId", audioId));
                        String result = HttpRequester.getInstance().deleteAsString(activity, ApiConst.getSmartFactoryUrl2(activity), "/app/v2/products/{productId}/medias/{audioId}", uri, null);

                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void loadVideos(final BaseActivity activity, final String productId, final String salepackType, SimpleObserver<List<VideoInfo>> observer) {
        Observable.just("")
                .map(new Function<String, List<VideoInfo>>() {
                    @Override
                    public List<VideoInfo> apply(String s) throws Exception {
                        List<VideoInfo> ret = null;

                        List<KeyValuePair<String, String>> uriParams = new ArrayList<>();
                        uriParams.add(new KeyValuePair<>("id", productId));
                        List<KeyValuePair<String, String>> queryParams = new ArrayList<>();
                        queryParams.add(new KeyValuePair<>("salepackType", salepackType));
                        // salepackType goes out as a query parameter, while productId goes with
                        // the {id} placeholder of the path.
                        String result = HttpRequester.getInstance().getAsString(activity, ApiConst.getSmartFactoryUrl2(activity), "/app/v2/products/{id}/videos", uriParams, queryParams);
                        LogUtil.info("result=" + result);

                        // An empty response is treated as no network: the user sees the no-network
                        // toast and null is produced without parsing.
                        if (TextUtils.isEmpty(result)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoadingDialog();
                                    activity.showToast(activity.getString(R.string.net_client_no_network));
                                }
                            });
                            return null;
                        }

                        final HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(result);
                        if (message.isSuccess()) {
                            // The payload has to be a JSON object; the list comes from its videos
                            // array, and when that key is absent ret stays null.
                            JsonObject objectTemp = message.data.getAsJsonObject();
                            if (objectTemp.has("videos")) {
                                // The anonymous TypeToken subclass captures ArrayList<VideoInfo>
                                // as a full generic type for GsonHelper.
                                ret = GsonHelper.fromJsonList(objectTemp.get("videos").getAsJsonArray().toString(), new TypeToken<ArrayList<VideoInfo>>() {
                                });
                            }
                        } else {
                            if (message.hasError()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoadingDialog();
                                        activity.handleHttpMessage(message);
                                    }
                                });
                            }
                        }
                        if (ret != null) {
                            return ret;
                        } else {
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

}
