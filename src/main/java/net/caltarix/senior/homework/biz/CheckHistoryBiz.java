/*
 * Loads homework check histories and per-history sync results from the server, and opens the
 * homework-condition web page. Each load wraps a blocking HTTP GET in an RxJava map step that runs
 * on the io scheduler, then delivers the result to the caller's observer on the main thread. A
 * shared instance sits behind a soft reference under a lock, and the constructor is public as
 * well.
 */
package net.caltarix.senior.homework.biz;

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
import net.caltarix.senior.homework.model.HistoryBean;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class CheckHistoryBiz  {
    /**
     * A soft reference lets the instance be reclaimed under memory pressure; getInstance then
     * builds a fresh one, which costs nothing because the class keeps no state.
     */
    private static SoftReference<CheckHistoryBiz> instance;
    private static final Object LOCK = new Object();
    public CheckHistoryBiz(){
    }

    public static CheckHistoryBiz getInstance(){
        synchronized (LOCK){
            if (instance == null || instance.get() == null){
                CheckHistoryBiz dataLoader = new CheckHistoryBiz();
                instance = new SoftReference<CheckHistoryBiz>(dataLoader);
            }
            return instance.get();
        }
    }

    public void loadHistories(final BaseActivity baseActivity, final SimpleObserver<List<HistoryBean>> subscriber) {

        // Observable.just emits one placeholder item whose value is ignored; it only starts the
        // chain so the HTTP call can run inside map.
        Observable.just("").map(new Function<String, HttpRequester.HttpOptMessage>() {
            @Override
            public HttpRequester.HttpOptMessage apply(String input) {
                // Sends a GET with no parameters; the call returns synchronously, which is why the
                // chain subscribes on Schedulers.io.
                String content = HttpRequester.getInstance().getAsString(baseActivity,"v1/students/histories", null, null);
                LogUtil.info("getCheckHistories=" + content);
                return HttpRequester.parseMessage(content);
            }
        }).map(new Function<HttpRequester.HttpOptMessage, List<HistoryBean>>() {
            @Override
            public List<HistoryBean> apply(final HttpRequester.HttpOptMessage msg) {
                // A failed response is handed to the activity on the UI thread, because this step
                // runs on an io thread, and the observer still receives an empty list from the
                // final return.
                if (!msg.isSuccess()) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            baseActivity.handleHttpMessage(msg);
                        }
                    });
                } else {
                    // If data is not a JSON object, getAsJsonObject throws and the observer's
                    // onError receives the exception instead of a list.
                    JsonObject jsonObject = msg.data.getAsJsonObject();
                    // Stays empty when the response has no histories key.
                    List<HistoryBean> items = new ArrayList<HistoryBean>();
                    if (jsonObject.has("histories")) {
                        // The histories array is turned back into a JSON string and parsed with a
                        // type token, so each element's keys must match the SerializedName names
                        // in HistoryBean.
                        items = GsonHelper.fromJsonList(jsonObject.get("histories").getAsJsonArray().toString(), new TypeToken<ArrayList<HistoryBean>>() {
                        });
                    }
                    return items;
                }
                return new ArrayList<HistoryBean>();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber);
    }


    public void loadSyncResult(final BaseActivity baseActivity, final String id, final SimpleObserver<HttpRequester.HttpOptMessage> subscriber) {
        Observable.just("")
        .map(new Function<String, HttpRequester.HttpOptMessage>() {
            @Override
            public HttpRequester.HttpOptMessage apply(String input) {
                List<KeyValuePair<String, String>> params = new ArrayList<>();
                // The id travels in the parameter list next to a path holding an {id} placeholder,
                // and the parsed message goes straight to the observer, success or not, without
                // the failure handling loadHistories does.
                params.add(new KeyValuePair("id", id));
                String content = HttpRequester.getInstance().getAsString(baseActivity,"v1/students/histories/{id}/sync_text", params, null);
                LogUtil.info("getSyncResult=" + content);
                return HttpRequester.parseMessage(content);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber);
    }

    /**
     * Does nothing for a null historyId. The category objective, compared without case, opens the
     * list page, and any other category, null included, opens list-sub. For example, historyId abc
     * with category Objective gives the H5 base URL plus /homework-condition/list?historyId=abc.
     */
    public final static void openHomeworkCondition(BaseActivity baseActivity, String historyId, String category) {
        if (historyId == null) {
            return;
        }
        String subpageUrl = "";
        if ("objective".equalsIgnoreCase(category)) {
            subpageUrl = "/homework-condition/list?historyId=";
        } else {
            subpageUrl = "/homework-condition/list-sub?historyId=";
        }
        WebViewActivity.start(baseActivity, new WebViewContract.OpenNewWebPage(ApiConst.getSmartFactoryH5Url2(baseActivity) + subpageUrl + historyId, false));
    }

}
