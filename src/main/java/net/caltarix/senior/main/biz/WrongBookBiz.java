/*
 * Loads the student's mistake-book groups from the server. loadWrongBooks issues a GET on an io
 * thread and parses the response envelope. It then maps the subjectHistoryGroup array to a list of
 * WrongBookBean, which reaches the caller's observer on the main thread. A failed response is
 * handed to the activity's handleHttpMessage on the UI thread and becomes an empty list. The
 * observer therefore gets an empty list both on a server error and when the array is absent.
 */
package net.caltarix.senior.main.biz;

import android.app.Activity;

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
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.model.WrongBookBean;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class WrongBookBiz {

    /**
     * Guards creation of the shared instance, which is held through a soft reference.
     */
    private static final Object lock = new Object();
    private static SoftReference<WrongBookBiz> instanceRef;

    /**
     * Builds a new instance when none exists or when the soft reference has been cleared under
     * memory pressure; the lock keeps concurrent callers from each replacing the reference.
     */
    public static WrongBookBiz getInstance() {
        synchronized (lock) {
            if (instanceRef == null || instanceRef.get() == null) {
                WrongBookBiz biz = new WrongBookBiz();
                instanceRef = new SoftReference<>(biz);
            }
            return instanceRef.get();
        }
    }

    public void loadWrongBooks(final BaseActivity activity, SimpleObserver<List<WrongBookBean>> observer) {

        // The empty string only starts the chain; the request does not use it.
        Observable.just("")
                .map(new Function<String, HttpRequester.HttpOptMessage>() {
                    @Override
                    public HttpRequester.HttpOptMessage apply(String s) {
                        String responseString = HttpRequester.getInstance().getAsString(
                                (Activity) activity,
                                "v1/students/mistakes/history_group",
                                (List) null,
                                (List) null);
                        // Logs the full raw response before it is parsed.
                        LogUtil.info("getAllWrongBooks=" + responseString);
                        return HttpRequester.parseMessage(responseString);
                    }
                })
                .map(new Function<HttpRequester.HttpOptMessage, List<WrongBookBean>>() {
                    @Override
                    public List<WrongBookBean> apply(
                            final HttpRequester.HttpOptMessage message) {
                        if (!message.isSuccess()) {
                            // Posted to the UI thread because this map runs on the io scheduler.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.handleHttpMessage(message);
                                }
                            });
                            return new ArrayList<WrongBookBean>();
                        }
                        // Requires data to be a JSON object; Gson's getAsJsonObject throws
                        // otherwise, and that exception reaches the observer's onError.
                        JsonObject jo = message.data.getAsJsonObject();
                        if (jo.has("subjectHistoryGroup")) {
                            // The array is serialized back to text and parsed with a TypeToken so
                            // Gson can build the generic list type.
                            return GsonHelper.fromJsonList(
                                    jo.get("subjectHistoryGroup").getAsJsonArray().toString(),
                                    new TypeToken<ArrayList<WrongBookBean>>() {
                                    });
                        }
                        return new ArrayList<WrongBookBean>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

}
